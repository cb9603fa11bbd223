package IxviNo;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The values of one row: the data in column order and where each column sits in it.
 */
class RowValues {
    private final boolean partial;
    private final Map<String, Integer> index;
    private final Vector data;
    private final RowValues next;

    public RowValues(boolean partial, HashMap index, Vector data, RowValues next) {
        this.partial = partial;
        this.index = index;
        this.data = data;
        this.next = next;
    }

    public Map<String, Integer> getIndex() {
        return index;
    }

    public Vector getData() {
        return data;
    }
}
