package IxviNo;

/**
 * The kinds of ALTER TABLE action.
 */
public enum AlterType {
    ADD_COLUMN, ADD_CONSTRAINT, ALTER_COLUMN, DROP_COLUMN, RENAME_COLUMN, RENAME_TABLE
}
