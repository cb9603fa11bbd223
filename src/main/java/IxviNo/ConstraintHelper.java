package IxviNo;

/**
 * Reads and writes the names in constraints the way a dialect does.
 */
public class ConstraintHelper {
    private final BaseDialect dialect;

    public ConstraintHelper(BaseDialect dialect) {
        this.dialect = dialect;
    }

    public String identifier(SqlToken token) throws Exception {
        return SqlTypes.getIdentifier(token, dialect);
    }

    /**
     * The constraint as DDL, e.g. PRIMARY KEY ("a", "b").
     */
    public String format(ConstraintDef constraint) throws Exception {
        if (constraint.condition != null) {
            return constraint.kind + " (" + constraint.condition + ")";
        }
        StringBuilder sb = new StringBuilder(constraint.kind).append(" (");
        for (int i = 0; i < constraint.columns.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(dialect.quoted(constraint.columns.get(i)));
        }
        return sb.append(")").toString();
    }
}
