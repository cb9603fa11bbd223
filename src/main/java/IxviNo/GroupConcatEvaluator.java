package IxviNo;

/**
 * GROUP_CONCAT: the values as text, joined with commas; NULL when there are none.
 */
public class GroupConcatEvaluator extends ConcatEvaluator {
    public GroupConcatEvaluator(AggregateExpression aggregate, ColumnInfo column, EvaluationContext context) {
        super(aggregate, column, context);
    }

    @Override
    protected String getSeparator() {
        return ",";
    }
}
