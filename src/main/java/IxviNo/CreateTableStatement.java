/*
 * Reads a CREATE TABLE statement: the keywords, the table name, then the parenthesised items
 * separated by commas. Constraint items are passed to ColumnParser.parseConstraint and not kept,
 * while each column definition goes through toColumn into the columns list, which getColumns
 * returns as an array.
 */
package IxviNo;

/**
 * CREATE TABLE name (column definitions and table constraints), read with a dialect's
 * column definitions.
 */
public class CreateTableStatement implements SqlStatement {
    private final SelectQuery table;
    private final ColumnList<Column> columns = new ColumnList<Column>();

    public CreateTableStatement(SqlParser parser, BaseDialect dialect) throws Exception {
        parser.expect("CREATE");
        parser.expect("TABLE");
        table = ColumnParser.parseTableName(parser, dialect);
        parser.expect("(");
        ParseContext context = new ParseContext(dialect);
        do {
            SqlToken token = parser.peek();
            if (token.is("CONSTRAINT")) {
                // Passes CONSTRAINT and the constraint's name before the constraint itself.
                parser.next();
                parser.next();
                ColumnParser.parseConstraint(parser, new ConstraintHelper(dialect));
            } else if (token.is("PRIMARY") || token.is("UNIQUE") || token.is("CHECK")) {
                ColumnParser.parseConstraint(parser, new ConstraintHelper(dialect));
            } else {
                columns.add(toColumn(dialect.parseColumnDefinition(parser), context));
            }
        } while (parser.peek().is(",") && parser.next() != null);
        parser.expect(")");
    }

    // A default that is not a constant (a function, a special name) has no value here.
    private Column toColumn(ColumnInfo info, ParseContext context) throws Exception {
        Column column = new ColumnRef(table, info.name);
        // A non-blank identity or extra text marks the column auto-increment.
        column.setAutoIncrement(!StringUtils.isBlank(info.identity) || !StringUtils.isBlank(info.extra));
        if (info.defaultValue != null) {
            Expression value = BaseDialect.parseExpression(new SqlParser(info.defaultValue), context);
            // A parsed ColumnDefault is kept; any other expression becomes a ColumnDefault of the
            // column's name.
            column.setDefault(value instanceof ColumnDefault ? value : new ColumnDefault(info.name));
        }
        return column;
    }

    public Column[] getColumns() {
        return columns.toArray(new Column[columns.size()]);
    }
}
