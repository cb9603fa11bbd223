package IxviNo;

/**
 * What to read from a source: its filter, the columns to read (null for all) and the order to
 * read them in (null for none).
 */
public class SourceSpec {
    final QuerySource source;
    final Expression filter;
    final ColumnList<Expression> columns;
    final ColumnList<Expression> ordering;

    public SourceSpec(QuerySource source, Expression filter, ColumnList<Expression> columns,
            ColumnList<Expression> ordering) {
        this.source = source;
        this.filter = filter;
        this.columns = columns;
        this.ordering = ordering;
    }
}
