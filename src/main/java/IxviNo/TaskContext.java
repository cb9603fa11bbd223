package IxviNo;

/**
 * The task a table operation runs for, handed on to the statements it runs.
 */
public class TaskContext {
}
