package IxviNo;

/**
 * CONTAINS(text, part): whether the text holds the part, without case when the context says
 * so; NULL when either is NULL.
 */
public class ContainsFunction implements SqlFunction {
    private final EvaluationContext context;

    public ContainsFunction(EvaluationContext context) {
        this.context = context;
    }

    @Override
    public Object evaluate(Object[] args) throws Exception {
        if (args.length != 2) {
            throw new ParseException("CONTAINS takes two arguments.");
        }
        if (args[0] == null || args[1] == null) {
            return null;
        }
        String text = args[0].toString();
        String part = args[1].toString();
        if (context != null && context.isCaseInsensitive()) {
            text = text.toLowerCase();
            part = part.toLowerCase();
        }
        return text.contains(part);
    }
}
