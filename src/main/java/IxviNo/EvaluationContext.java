package IxviNo;

/**
 * What expressions and conditions are evaluated in: how text compares, and the date
 * comparison switched on while a date is compared with a constant. (The part of the
 * context that Value reads; issue 8 gives the full context.)
 */
public class EvaluationContext {
    private boolean caseInsensitive;
    private boolean dateComparison;

    public boolean isCaseInsensitive() {
        return caseInsensitive;
    }

    public boolean isDateComparison() {
        return dateComparison;
    }
}
