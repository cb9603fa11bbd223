package IxviNo;

import java.util.Vector;

/**
 * The context a query's parts are read in; for a document keyword, the context it is parsed in:
 * its name as written, its attributes, its parent context, and the element made for it.
 */
public class ParseContext extends ExpressionContext implements QueryContext {
    public Element element;

    public Vector<Attribute> attributes = new Vector<Attribute>();

    private String rawName;

    private ParseContext parent;

    public ParseContext(BaseDialect dialect) {
        super(dialect);
    }

    public ParseContext(String rawName, ParseContext parent) {
        super(null);
        this.rawName = rawName;
        this.parent = parent;
    }

    public String getRawName() {
        return rawName;
    }

    /**
     * The keyword name, lower case, without a "prefix:" (rsb:Title is title).
     */
    public String getName() {
        return rawName.substring(rawName.indexOf(':') + 1).toLowerCase();
    }

    public ParseContext getParent() {
        return parent;
    }

    private SelectQuery selectQuery;
    private ColumnList<Column> columns;
    // Clauses the select query does not hold, set by the parser that reads them.
    ColumnList<SelectQuery> cte;
    Expression having;
    ColumnList<Column> outputColumns;
    ColumnList<Column> partition;

    /**
     * The query read in this context.
     */
    public SelectQuery getSelectQuery() {
        return selectQuery;
    }

    public void setSelectQuery(SelectQuery selectQuery) {
        this.selectQuery = selectQuery;
    }

    /**
     * The select list: the one set here, else the query's.
     */
    public ColumnList<Column> getColumns() {
        return columns != null || selectQuery == null ? columns : selectQuery.getColumns();
    }

    public void setColumns(ColumnList<Column> columns) {
        this.columns = columns;
    }

    public SelectQuery getFromList() {
        return selectQuery == null ? null : selectQuery.getTable();
    }

    public Expression getWhereElement() {
        return selectQuery == null ? null : selectQuery.getFilter();
    }

    public ColumnList<Column> getGroupByColumns() {
        return selectQuery == null ? null : selectQuery.getGrouping();
    }

    public Expression getHavingColumns() {
        return having;
    }

    public ColumnList<Column> getOrderByColumns() {
        return selectQuery == null ? null : selectQuery.getOrdering();
    }

    public ColumnList<Column> getOutputColumns() {
        return outputColumns;
    }

    public ColumnList<SelectQuery> getCTE() {
        return cte;
    }

    public PivotBase getPivot() {
        return selectQuery == null ? null : selectQuery.getPivot();
    }

    public ColumnList<Column> getPartition() {
        return partition;
    }
}
