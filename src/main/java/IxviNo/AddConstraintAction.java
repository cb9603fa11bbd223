/*
 * Holds one ADD CONSTRAINT action of ALTER TABLE: the constraint definition and an optional name.
 * It passes the base an empty column list and IF NOT EXISTS off.
 */
package IxviNo;

/**
 * ADD [CONSTRAINT name] constraint.
 */
public class AddConstraintAction extends AlterTableAction {
    private final SelectQuery name;
    private final ConstraintDef constraint;

    public AddConstraintAction(SelectQuery name, ConstraintDef constraint) {
        super(AlterType.ADD_CONSTRAINT, new ColumnList<ColumnInfo>(), false);
        this.name = name;
        this.constraint = constraint;
    }

    /**
     * Without a name, getName returns null.
     */
    public AddConstraintAction(ConstraintDef constraint) {
        this(null, constraint);
    }

    public SelectQuery getName() {
        return name;
    }

    public ConstraintDef getConstraint() {
        return constraint;
    }
}
