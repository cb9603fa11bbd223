package IxviNo;

import java.util.ArrayList;

/**
 * An ordered list of columns, column definitions, names or value groups.
 */
public class ColumnList<T> extends ArrayList<T> {
}
