/*
 * Parses a PIVOT or UNPIVOT clause that follows an already parsed source query, and returns a new
 * query that carries the pivot description in place of the source table. parsePivot reads the
 * keyword and then the parenthesized body in a fixed order: a column list up to FOR, a list of
 * names after FOR, the IN list, the closing parenthesis and an optional alias. How the IN list is
 * read depends on how many names follow FOR. The two IN routines fill an alias list that the
 * caller passes in. PivotClause keeps the full lists and rewrites bare column references in the IN
 * values as string literals.
 */
package IxviNo;

public class PivotParser
{
    // ============================================================
    // PUBLIC API
    // ============================================================

    public SelectQuery parsePivot(
            SelectQuery source,
            ParseContext context,
            SqlParser parser,
            BaseDialect dialect) throws Exception
    {
        // The keyword token is consumed here, and any keyword other than PIVOT is treated as
        // UNPIVOT.
        PivotType type = parser.next().is("PIVOT")
                ? PivotType.PIVOT
                : PivotType.UNPIVOT;

        parser.expect(SqlToken.LPAREN.text);

        // Columns read before FOR are stored as forCols, and the identifiers read after FOR are
        // stored as aggregates.
        ColumnList<Column> forCols = parseForColumns(context, parser);
        ColumnList<Column> aggregates = parseAggregates(parser, dialect);

        ColumnList<Expression[]> inValues = null;
        ColumnList<String> aliases = new ColumnList<String>();

        // With two or more names after FOR, each IN item becomes its own tuple, so IN ((1, 2) x,
        // (3, 4) y) gives two arrays. With a single name, every item goes into one array.
        if (aggregates.size() > 1)
            inValues = parseInValues(context, parser, aliases, dialect);
        else
            inValues = parseInSingle(context, parser, aliases, dialect);

        parser.expect(SqlToken.RPAREN.text);

        // sourceName turns the NESTED_QUERY placeholder alias into an empty string.
        String sourceAlias = sourceName(source);
        String tableAlias = parseOptionalAlias(parser, dialect);

        PivotClause clause = new PivotClause(
                type, forCols, aggregates, inValues, aliases,
                sourceAlias, tableAlias);

        // Columns, filter, grouping and ordering are copied from the source, but table and source
        // are cleared, so the pivot clause becomes the query's only input. The alias may be null.
        return SelectQuery
                .builder(source.getQueryType(), source.getColumns(), source.getContext())
                .table(null)
                .alias(tableAlias)
                .filter(source.getFilter())
                .grouping(source.getGrouping())
                .ordering(source.getOrdering())
                .source(null)
                .pivot(clause)
                .build();
    }

    // ============================================================
    // FOR / AGGREGATES / IN
    // ============================================================

    private static ColumnList<Column> parseForColumns(
            ParseContext context,
            SqlParser parser) throws Exception
    {
        // The start offset is kept so the text can be parsed again if the column parser consumes
        // FOR.
        int start = parser.getPosition();
        ColumnList<Column> cols = ColumnParser.parseColumnList(parser, context);

        Column last = cols.get(cols.size() - 1);
        // The column parser can read FOR as part of the last column, as in "amount FOR". In that
        // case the text from start to the current position is cut out, the trailing FOR is
        // dropped, and the rest is parsed again with a fresh parser.
        if (PlatformInfo.endsWith(last.getText(), "FOR"))
        {
            // The column list swallowed the FOR keyword: re-parse the text in front of it
            int end = parser.getPosition();
            String raw = parser.getCommandText().substring(start, end).trim();
            // This assumes the trimmed text ends with FOR, as the last column's text did, so
            // exactly three characters are removed.
            raw = raw.substring(0, raw.length() - "FOR".length());
            cols = ColumnParser.parseColumnList(new SqlParser(raw), context);
        }
        else
        {
            // In this branch FOR has not been consumed yet, so it must be the next token.
            parser.expect("FOR");
        }
        return cols;
    }

    private static ColumnList<Column> parseAggregates(SqlParser parser, BaseDialect dialect) throws Exception
    {
        ColumnList<Column> aggregates = new ColumnList<Column>();
        // The parentheses are optional, so both "(a, b)" and a bare "a" are accepted.
        boolean hasParen = parser.peek().is(SqlToken.LPAREN.text);

        if (hasParen) parser.next();

        // Each token is taken as one identifier. The loop stops after a name followed by a closing
        // parenthesis or IN, or at the end of input. Any other following token is read as the next
        // name.
        while (!parser.isEnd())
        {
            SqlToken tk = parser.next();
            aggregates.add(new ColumnRef(dialect.normalizeIdentifier(tk)));

            SqlToken peek = parser.peek();
            if (peek.is(",")) { parser.next(); continue; }
            if (peek.is(SqlToken.RPAREN.text) || peek.is("IN")) break;
        }

        // The closing parenthesis is required only when an opening one was consumed.
        if (hasParen) parser.expect(SqlToken.RPAREN.text);
        return aggregates;
    }

    private ColumnList<Expression[]> parseInValues(
            ParseContext context,
            SqlParser parser,
            ColumnList<String> aliases,
            BaseDialect dialect) throws Exception
    {
        parser.expect("IN");
        parser.expect(SqlToken.LPAREN.text);

        ColumnList<Expression[]> inValues = new ColumnList<Expression[]>();
        while (!parser.isEnd())
        {
            // Each item is either a parenthesized tuple or a bare comma-separated list of
            // expressions.
            boolean hasParen = parser.peek().is(SqlToken.LPAREN.text);
            if (hasParen) parser.next();

            ColumnList<Expression> exprs = new ColumnList<Expression>();
            ColumnList<SqlToken> rawTokens = new ColumnList<SqlToken>();
            while (!parser.isEnd())
            {
                // The first token of each expression is recorded to build a default alias.
                rawTokens.add(parser.peek());
                Expression expr = BaseDialect.parseExpression(parser, context);
                if (expr == null) throw ErrorUtils.wrap(new ParseException(ErrorType.STMT, "Invalid expression."));
                exprs.add(expr);

                if (!parser.peek().is(",")) break;
                parser.next();
            }

            if (hasParen) parser.expect(SqlToken.RPAREN.text);

            inValues.add(exprs.toArray(new Expression[exprs.size()]));

            String alias = "";
            SqlToken next = parser.peek();
            // Any token other than a comma or a closing parenthesis starts an alias, and a leading
            // AS is skipped.
            boolean hasAlias = !next.is(",") && !next.is(SqlToken.RPAREN.text);

            if (hasAlias)
            {
                if (next.is("AS")) parser.next();
                alias = dialect.normalizeIdentifier(parser.next());
            }
            else
            {
                // Without an alias, the first tokens are joined with underscores, so tokens with
                // text A and 1 give "A_1".
                alias = joinNames(rawTokens);
            }

            aliases.add(alias);

            // A comma means another item follows; anything else ends the list, and the next line
            // closes it.
            if (!parser.peek().is(",")) break;
            parser.next();
        }

        parser.expect(SqlToken.RPAREN.text);
        return inValues;
    }

    private ColumnList<Expression[]> parseInSingle(
            ParseContext context,
            SqlParser parser,
            ColumnList<String> aliases,
            BaseDialect dialect) throws Exception
    {
        parser.expect("IN");
        parser.expect(SqlToken.LPAREN.text);

        ColumnList<Expression[]> inValues = new ColumnList<Expression[]>();
        // All items accumulate into one expression array, with exactly one alias recorded per
        // item.
        ColumnList<Expression> exprs = new ColumnList<Expression>();

        while (!parser.isEnd())
        {
            SqlToken raw = parser.peek();
            Expression expr = BaseDialect.parseExpression(parser, context);
            if (expr == null) throw ErrorUtils.wrap(new ParseException(ErrorType.STMT, "Invalid expression."));
            exprs.add(expr);

            String alias = "";
            SqlToken next = parser.peek();
            boolean hasAlias = !next.is(",") && !next.is(SqlToken.RPAREN.text);
            if (hasAlias)
            {
                if (next.is("AS")) parser.next();
                alias = dialect.normalizeIdentifier(parser.next());
            }
            else
            {
                // The default alias is the text of the item's first token, so IN (x, y) gives the
                // aliases x and y.
                alias = raw.text;
            }

            aliases.add(alias);

            if (!parser.peek().is(",")) break;
            parser.next();
        }

        // The result always holds exactly one element.
        inValues.add(exprs.toArray(new Expression[exprs.size()]));
        parser.expect(SqlToken.RPAREN.text);
        return inValues;
    }

    // ============================================================
    // HELPERS
    // ============================================================

    protected String sourceName(SelectQuery source)
    {
        // A source whose alias is the NESTED_QUERY placeholder has no usable name, so an empty
        // string is returned.
        if (PlatformInfo.stringEquals(source.getAlias(), "NESTED_QUERY", true))
            return "";
        return source.getAlias();
    }

    protected String parseOptionalAlias(SqlParser parser, BaseDialect dialect) throws Exception
    {
        SqlToken tk = parser.peek();
        // The next token becomes the alias only if it is a reference and not a clause keyword.
        // Otherwise nothing is consumed and null is returned.
        if (tk.isReference() && !ColumnParser.isClause(tk))
        {
            parser.next();
            return dialect.normalizeIdentifier(tk);
        }
        return null;
    }

    protected String joinNames(ColumnList<SqlToken> tokens)
    {
        StringBuilder sb = new StringBuilder();
        // The separator goes before every token except the first, and an empty list gives an empty
        // string.
        boolean needSeparator = false;
        for (SqlToken tk : tokens)
        {
            if (needSeparator) sb.append("_");
            sb.append(tokenText(tk));
            needSeparator = true;
        }
        return sb.toString();
    }

    /**
     * This is a protected hook, so a subclass can override it to change how default IN aliases are
     * spelled.
     */
    protected String tokenText(SqlToken tk)
    {
        return tk.text;
    }

    // ============================================================
    // PIVOT MODEL
    // ============================================================

    static class PivotClause extends PivotBase
    {
        /**
         * These fields hold the complete lists, while the base class receives only the first
         * element of each.
         */
        private final ColumnList<Column> forColumns;
        private final ColumnList<Column> aggregates;
        private final ColumnList<Expression[]> inValues;
        private final ColumnList<String> aliases;
        private final String alias;

        public PivotClause(
                PivotType type,
                ColumnList<Column> forColumns,
                ColumnList<Column> aggregates,
                ColumnList<Expression[]> inValues,
                ColumnList<String> aliases,
                String source,
                String alias)
        {
            // Calling get(0) requires forColumns, aggregates and inValues to each hold at least
            // one entry.
            super(
                    type,
                    forColumns.get(0),
                    aggregates.get(0),
                    inValues.get(0),
                    source
            );

            this.forColumns = forColumns;
            this.aggregates = aggregates;
            // wrapLiterals changes the arrays in place and returns the same list.
            this.inValues = wrapLiterals(inValues);
            this.aliases = aliases;
            this.alias = alias;
        }

        // Column references inside the IN list are treated as string literals
        private ColumnList<Expression[]> wrapLiterals(ColumnList<Expression[]> inValues)
        {
            for (int i = 0; i < inValues.size(); i++) {
                Expression[] exprs = inValues.get(i);
                if (exprs == null) continue;
                for (int j = 0; j < exprs.length; j++) {
                    if (exprs[j] instanceof ColumnRef) {
                        // A bare name such as north in the IN list becomes the string value of
                        // that name rather than a column lookup.
                        exprs[j] = new ColumnDefault(new Literal(DataType.STRING, ((ColumnRef) exprs[j]).getName()));
                    }
                }
            }
            return inValues;
        }
    }
}
