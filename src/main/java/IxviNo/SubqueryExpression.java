package IxviNo;

import java.util.List;

/**
 * A subquery in a condition: its SQL text and, once it has run, its rows.
 */
public class SubqueryExpression implements Expression {
    private final String text;
    private final List<Object[]> rows;

    public SubqueryExpression(String text, List<Object[]> rows) {
        this.text = text;
        this.rows = rows;
    }

    public String getText() {
        return text;
    }

    /**
     * The rows the subquery gave, or null when it has not run.
     */
    public List<Object[]> getRows() {
        return rows;
    }
}
