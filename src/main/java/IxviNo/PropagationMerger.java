/*
 * Builds a new Propagation from two, keeping their OR-of-AND form: union joins the alternatives,
 * intersect pairs them.
 */
package IxviNo;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges propagations: a union holds where either does, an intersection where both do.
 */
public class PropagationMerger {
    public static Propagation union(Propagation a, Propagation b, PropagationKind kind, EvaluationContext env) {
        // When one side is null the other is returned as is; both null gives null.
        if (a == null || b == null) {
            return a == null ? b : a;
        }
        List<List<SelectConstraint>> all = new ArrayList<List<SelectConstraint>>(a.getAlternatives());
        all.addAll(b.getAlternatives());
        return new Propagation(all);
    }

    public static Propagation intersect(Propagation a, Propagation b, PropagationKind kind, EvaluationContext env) {
        if (a == null || b == null) {
            return null;
        }
        List<List<SelectConstraint>> all = new ArrayList<List<SelectConstraint>>();
        // Distributes AND over OR: each alternative of a is joined with each of b, so 2 and 3
        // alternatives give 6.
        for (List<SelectConstraint> x : a.getAlternatives()) {
            for (List<SelectConstraint> y : b.getAlternatives()) {
                List<SelectConstraint> both = new ArrayList<SelectConstraint>(x);
                both.addAll(y);
                all.add(both);
            }
        }
        return new Propagation(all);
    }
}
