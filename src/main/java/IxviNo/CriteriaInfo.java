package IxviNo;

/**
 * One criteria to send on: whether it was evaluated already, its SQL, its result when known,
 * whether it is one part of a split IN, and what it propagates.
 */
public class CriteriaInfo {
    private final boolean evaluated;
    private final String criteria;
    private final Boolean result;
    private final boolean part;
    private final Propagation propagation;

    public CriteriaInfo(boolean evaluated, String criteria, Boolean result, boolean part, Propagation propagation) {
        this.evaluated = evaluated;
        this.criteria = criteria;
        this.result = result;
        this.part = part;
        this.propagation = propagation;
    }

    public boolean isEvaluated() {
        return evaluated;
    }

    public String getCriteria() {
        return criteria;
    }

    public Boolean getResult() {
        return result;
    }

    public boolean isPart() {
        return part;
    }

    public Propagation getPropagation() {
        return propagation;
    }
}
