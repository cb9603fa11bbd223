package IxviNo;

import java.util.Collections;
import java.util.List;

/**
 * The criteria a condition gives a query: one, or several when an IN is split; multiple when
 * they may be sent together.
 */
public class CriteriaResult {
    private final List<CriteriaInfo> infos;
    private final boolean multiple;

    public CriteriaResult(boolean evaluated, String criteria, Boolean result, Propagation propagation, boolean multiple,
            EvaluationContext env) {
        this(Collections.singletonList(new CriteriaInfo(evaluated, criteria, result, false, propagation)), multiple, env);
    }

    public CriteriaResult(List<CriteriaInfo> infos, boolean multiple, EvaluationContext env) {
        this.infos = infos;
        this.multiple = multiple;
    }

    public List<CriteriaInfo> getInfos() {
        return infos;
    }

    public boolean isMultiple() {
        return multiple;
    }
}
