package IxviNo;

/**
 * One action of an ALTER statement.
 */
public abstract class AlterAction {
}
