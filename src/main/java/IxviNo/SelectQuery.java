package IxviNo;

/**
 * A query, or a qualified table name: [catalog.][schema.]name with an optional alias. A
 * query also carries its type, select list, context, filter, grouping, ordering, source
 * and pivot clause.
 */
public class SelectQuery implements TableRef, Source {
    private String catalog;
    private String schema;
    private String name;
    private String alias;
    private String queryType;
    private ColumnList<Column> columns;
    private ParseContext context;
    private TableRef tableRef;
    private Source source;
    private Expression filter;
    private ColumnList<Column> grouping;
    private ColumnList<Column> ordering;
    private PivotBase pivot;

    public SelectQuery(String catalog, String schema, String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    /**
     * The name of base's catalog with the given schema and name.
     */
    public static SelectQuery of(SelectQuery base, String schema, String name) {
        // With no base, the name has no catalog.
        return new SelectQuery(base == null ? null : base.catalog, schema, name);
    }

    /**
     * The table of a name that a statement gave (a name token's text, already unquoted: it
     * may hold spaces and dots).
     */
    public static SelectQuery parse(String text) throws Exception {
        // The text is kept whole as the name and is never split at dots.
        return new SelectQuery(null, null, text);
    }

    /**
     * The same name with blank parts dropped and the rest trimmed.
     */
    public SelectQuery normalize() {
        // Only the name parts and the alias are copied; type, columns, clauses and target are
        // dropped. " x " becomes "x", and "  " becomes null.
        SelectQuery query = new SelectQuery(clean(catalog), clean(schema), clean(name));
        query.alias = clean(alias);
        return query;
    }

    private static String clean(String part) {
        return part == null || part.trim().isEmpty() ? null : part.trim();
    }

    /**
     * The table that this query names, without its alias.
     */
    public SelectQuery getTable() {
        // Also drops the alias and all query parts.
        return new SelectQuery(catalog, schema, name);
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The qualified name: catalog, schema and name joined by dots, blank parts left out.
     */
    public String getFullName() {
        StringBuilder sb = new StringBuilder();
        // Example: catalog null, schema "dbo", name "t" gives "dbo.t"; all parts blank gives "".
        for (String part : new String[] {catalog, schema, name}) {
            if (!StringUtils.isEmpty(part)) {
                sb.append(sb.length() > 0 ? "." : "").append(part);
            }
        }
        return sb.toString();
    }

    public String getAlias() {
        return alias;
    }

    public boolean hasAlias() {
        return !StringUtils.isEmpty(alias);
    }

    public String getQueryType() {
        return queryType;
    }

    public ColumnList<Column> getColumns() {
        return columns;
    }

    public ParseContext getContext() {
        return context;
    }

    public Expression getFilter() {
        return filter;
    }

    public ColumnList<Column> getGrouping() {
        return grouping;
    }

    public ColumnList<Column> getOrdering() {
        return ordering;
    }

    public PivotBase getPivot() {
        return pivot;
    }

    public static Builder builder(String queryType, ColumnList<Column> columns, ParseContext context) {
        return new Builder(queryType, columns, context);
    }

    /**
     * Builds a query from its parts.
     */
    public static class Builder {
        /**
         * build() returns this same instance, so calls made after build() change the query it
         * returned.
         */
        private final SelectQuery query = new SelectQuery(null, null, null);

        Builder(String queryType, ColumnList<Column> columns, ParseContext context) {
            query.queryType = queryType;
            query.columns = columns;
            query.context = context;
        }

        public Builder table(TableRef table) {
            query.tableRef = table;
            // Catalog and schema come only from a SelectQuery; for another TableRef they keep
            // their earlier values.
            if (table instanceof SelectQuery) {
                SelectQuery named = (SelectQuery) table;
                query.catalog = named.catalog;
                query.schema = named.schema;
            }
            query.name = table == null ? null : table.getName();
            return this;
        }

        public Builder alias(String alias) {
            query.alias = alias;
            return this;
        }

        public Builder filter(Expression filter) {
            query.filter = filter;
            return this;
        }

        public Builder grouping(ColumnList<Column> grouping) {
            query.grouping = grouping;
            return this;
        }

        public Builder ordering(ColumnList<Column> ordering) {
            query.ordering = ordering;
            return this;
        }

        public Builder source(Source source) {
            query.source = source;
            return this;
        }

        public Builder pivot(PivotBase pivot) {
            query.pivot = pivot;
            return this;
        }

        public SelectQuery build() {
            return query;
        }
    }

    /**
     * Shared by all queries; defining a key again replaces its procedure.
     */
    private static final java.util.Map<String, StoredProcedure> PROCEDURES =
            new java.util.concurrent.ConcurrentHashMap<String, StoredProcedure>();
    /**
     * Set only by lookup; null on every other query.
     */
    private StoredProcedure target;

    private static String procedureKey(String catalog, String schema, String name) {
        // Keys ignore case, and a missing catalog or schema is an empty part: (null, "dbo",
        // "Proc") gives ".dbo.proc".
        return ((catalog == null ? "" : catalog) + "." + (schema == null ? "" : schema) + "." + name).toLowerCase();
    }

    /**
     * Makes a stored procedure known under [catalog.][schema.]name.
     */
    public static void define(String catalog, String schema, String name, StoredProcedure procedure) {
        PROCEDURES.put(procedureKey(catalog, schema, name), procedure);
    }

    /**
     * The stored procedure of that name; an error when none is known.
     */
    public static SelectQuery lookup(String catalog, String schema, String name) throws SqlException {
        SelectQuery query = new SelectQuery(catalog, schema, name);
        query.target = PROCEDURES.get(procedureKey(catalog, schema, name));
        // The error names only the procedure, not its catalog or schema.
        if (query.target == null) {
            throw MessageFormatter.newError("Stored procedure {0} does not exist.", name);
        }
        return query;
    }

    public StoredProcedure getTarget() {
        return target;
    }
}
