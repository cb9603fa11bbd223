package IxviNo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Constraints a condition puts on columns, to be passed on to the other queries reading them:
 * alternatives (OR), each a set of constraints that all hold (AND).
 */
public class Propagation {
    private final List<List<SelectConstraint>> alternatives;

    public Propagation(ColumnSelect select, SelectConstraint where, EvaluationContext env) {
        this(Collections.singletonList(Collections.singletonList(where)));
    }

    Propagation(List<List<SelectConstraint>> alternatives) {
        this.alternatives = alternatives;
    }

    List<List<SelectConstraint>> getAlternatives() {
        return alternatives;
    }

    /**
     * The constraints as SQL: a = 1 OR (a = 2 AND b = 3).
     */
    public String getText() {
        List<String> parts = new ArrayList<String>();
        for (List<SelectConstraint> all : alternatives) {
            List<String> terms = new ArrayList<String>();
            for (SelectConstraint c : all) {
                terms.add(c.getText());
            }
            String text = String.join(" AND ", terms);
            parts.add(alternatives.size() > 1 && terms.size() > 1 ? "(" + text + ")" : text);
        }
        return String.join(" OR ", parts);
    }
}
