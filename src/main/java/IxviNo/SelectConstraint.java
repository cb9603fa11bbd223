package IxviNo;

/**
 * A column with the constraints on it: column op value [AND column op value ...].
 */
public class SelectConstraint {
    private final ColumnSelect select;
    private final ConstraintList constraints;

    public SelectConstraint(ColumnSelect select, ConstraintList constraints) {
        this.select = select;
        this.constraints = constraints;
    }

    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (ValueConstraint c : constraints) {
            sb.append(sb.length() > 0 ? " AND " : "").append(select.getText()).append(" ").append(c.getText());
        }
        return sb.toString();
    }
}
