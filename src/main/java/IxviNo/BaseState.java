package IxviNo;

/**
 * BaseState is the common base type of an executor's state objects.
 */
public abstract class BaseState {
}
