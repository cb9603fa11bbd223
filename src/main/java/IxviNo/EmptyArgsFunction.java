package IxviNo;

/**
 * A function that is called without arguments, written name().
 */
public class EmptyArgsFunction extends ExpressionContext {
    public EmptyArgsFunction(BaseDialect dialect) {
        super(dialect);
    }
}
