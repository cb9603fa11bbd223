package IxviNo;

/**
 * The context a query's parts are read in.
 */
public class ParseContext extends ExpressionContext implements QueryContext {
    public ParseContext(BaseDialect dialect) {
        super(dialect);
    }
}
