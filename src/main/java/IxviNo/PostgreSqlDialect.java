/*
 * Adds PostgreSQL-specific parsing and formatting on top of BaseDialect. parseStatement recognizes
 * COPY statements, and parseAlterAction reads the ADD, ALTER, DROP and RENAME forms of ALTER TABLE
 * into action objects. formatAlterAction, formatColumnDefinition and formatPrimaryKey turn action
 * and column objects back into SQL text. They escape each identifier with escapeQuotes, which
 * doubles the closing quote, and then wrap it with the quoter. normalizeIdentifier lowercases
 * unquoted names, and input these methods do not handle is passed to the base class.
 */
package IxviNo;

/**
 * Represents the PostgreSQL database SQL dialect.
 */
public class PostgreSqlDialect extends BaseDialect {
    /**
     * Represents a PostgreSQL quoter.
     */
    protected Quoter quoter = Quoter.POSTGRESQL;

    /**
     * Gets a PostgreSQL quoter.
     * @return A PostgreSQL quoter.
     */
    @Override
    public Quoter getQuoter() {
        return quoter;
    }

    /**
     * Parses a Copy query.
     * @param parser A SQL parser.
     * @return A Postgres Copy statement, or null if the statement is not a COPY.
     */
    @Override
    public SqlStatement parseStatement(SqlParser parser) throws Exception {
        // The token is peeked without being consumed, so for any other statement the parser
        // position is unchanged when null is returned.
        SqlToken token = parser.peek();
        if (token.type == SqlTokenType.Identifier && token.is("COPY")) {
            parser.next();
            // This consumes the possibly qualified table name that follows COPY.
            SelectQuery query = ColumnParser.parseTableName(parser, this);

            String tableName = query.getName();
            if (StringUtils.isEmpty(tableName)) {
                throw parser.error(MessageFormatter.format("Expected table name but statement ended prematurely."));
            }
            // The table reference is rebuilt from the normalized query, its schema and its name,
            // then normalized again. Every column reference and the resulting statement share this
            // one reference.
            SelectQuery table = SelectQuery.of(query.normalize(),
                    query.getSchema(), tableName).normalize();

            ColumnList columns = new ColumnList();

            // The column list is optional. Without it, a single TableColumn stands for all columns
            // of the table.
            if (parser.peek().is("(")) {
                parser.next();
                // Each pass reads one column token, skips a leading comma, and stops after
                // consuming ")". For "(a, b)" the first pass adds a and peeks ","; the second pass
                // consumes "," and adds b, then consumes ")" and breaks.
                while (true) {
                    // Skip the comma.
                    SqlToken tokenColumn = parser.next();
                    if (tokenColumn.is(",")) {
                        tokenColumn = parser.next();
                    }

                    // formatToken keeps a quoted column name quoted, so its case and any inner
                    // quotes survive.
                    columns.add(new ColumnRef(table, formatToken(tokenColumn)));
                    if (parser.peek().is(")")) {
                        parser.next();
                        break;
                    }
                }
            } else {
                columns.add(new TableColumn(table));
            }

            parser.expect("FROM");

            // From here on, the path is read from the raw command text starting at the parser
            // position, not from tokens, so the text inside the quotes is kept exactly as written.
            String commandText = parser.getCommandText();
            int index = parser.getPosition();
            StringBuilder tableFilePath = new StringBuilder();

            // For a string literal, the scan moves the index to the first apostrophe (0x27), steps
            // past it, copies characters up to the next apostrophe, and steps past that one too.
            // For example, FROM 'data.csv' gives the path data.csv.
            if (parser.peek().type != SqlTokenType.Str) {
                // A source that is not a quoted file path, such as STDIN, is kept as written.
                tableFilePath.append(parser.next().text);
                // The index is moved past the source token so that the setPosition call below does
                // not rewind the parser.
                index = parser.getPosition();
            } else {
                // Locate the start sign.
                while (commandText.charAt(index) != 0x27) {
                    index++;
                }

                // Consume the start sign.
                index++;

                // The characters are copied as is, with no unescaping.
                while (commandText.charAt(index) != 0x27) {
                    tableFilePath.append(commandText.charAt(index));
                    index++;
                }

                // Consume the last sign.
                index++;
            }

            // Real parse the remainder.
            parser.setPosition(index);
            // An optional WITH is consumed so that the remainder starts at the option text itself.
            if (parser.peek().is("WITH")) {
                parser.next();
            }

            // The options that follow are kept as raw text rather than being parsed.
            String remainder = commandText.substring(parser.getPosition());

            // Skip the rest tokens.
            while (!parser.isEnd()) {
                parser.next();
            }

            return new CopyStatement(table, columns, tableFilePath.toString(), remainder, this);
        }

        // Null tells the caller that this dialect did not handle the statement.
        return null;
    }

    private String formatToken(SqlToken token) throws Exception {
        // Unquoted text is returned unchanged. Quoted text is wrapped in double quotes with inner
        // double quotes doubled, so a"b becomes "a""b".
        return !token.quoted ? token.text :
                        "\"" + escapeQuotes(token.text, "\"", "\"") + "\"";
    }

    /**
     * Doubles each closing quote character in a text.
     * @param text The text to escape.
     * @param quote1 The opening quote character.
     * @param quote2 The closing quote character.
     * @return The escaped text.
     */
    @Override
    public String escapeQuotes(String text, String quote1, String quote2)
            throws Exception {
        // Empty text is returned as is.
        if (StringUtils.isEmpty(text)) {
            return text;
        }

        // A quote given as an empty string turns escaping off, so the text comes back unchanged.
        if ((quote1 != null && 0 == quote1.length()) ||
                (quote2 != null && 0 == quote2.length())) {
            return text;
        }

        // If either quote is null, both fall back to a double quote.
        if (null == quote1 || null == quote2) {
            quote1 = "\"";
            quote2 = "\"";
        }
        // Only the first character of the closing quote is doubled. For example, it's with the
        // quote "'" becomes it''s.
        char right = quote2.charAt(0);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == right) {
                sb.append(ch);
            }
            sb.append(ch);
        }

        return sb.toString();
    }

    /**
     * Formats a token.
     * @param token A SQL token.
     * @return A string format of the token.
     */
    @Override
    public String normalizeIdentifier(SqlToken token) throws Exception {
        // Unquoted names are lowercased, so MyTable becomes mytable, while quoted names keep their
        // case.
        if (token.quoted) {
            // Escaped, keep it.
            return token.text;
        }

        return StringUtils.lower(token.text);
    }

    /**
     * Gets a ALTER TABLE action.
     * @param action Database action.
     * @return String presentation of the action.
     */
    @Override
    public String formatAlterAction(AlterAction action)
            throws Exception {
        // Each handled branch returns a fragment that begins with a space, such as " DROP COLUMN
        // IF EXISTS" followed by the quoted name.
        if (action instanceof AlterTableAction) {
            AlterTableAction alterTableAction = (AlterTableAction)action;

            ColumnList colDefs = alterTableAction.getColumns();
            AlterType alterType = alterTableAction.getAlterType();
            if (alterType == AlterType.ADD_COLUMN) {
                // ADD, ALTER and DROP each require exactly one column definition and throw
                // SqlException otherwise.
                if (colDefs.size() != 1) {
                    throw new SqlException("PostgreSqlDialect", "Add column action must have one column definition.");
                }

                StringBuffer sb = new StringBuffer();
                sb.append(" ADD COLUMN");
                sb.append(" ").append(formatColumnDefinition((ColumnInfo) colDefs.get(0)));

                return sb.toString();
            }
            else if (alterType == AlterType.ALTER_COLUMN) {
                if (colDefs.size() != 1) {
                    throw new SqlException("PostgreSqlDialect", "Drop column action must have one column definition.");
                }

                StringBuffer sb = new StringBuffer();
                sb.append(" ALTER COLUMN");
                ColumnInfo colDef = (ColumnInfo) colDefs.get(0);
                sb.append(" ").append(quoter.quote(this.escapeQuotes(colDef.name, "\"", "\"")));
                // The type text is built from the column's data type, precision and scale.
                sb.append(" SET DATA TYPE ").append(SqlTypes.formatDataType(
                        colDef.dataType, colDef.precision, colDef.scale));

                return sb.toString();
            }
            else if (alterType == AlterType.DROP_COLUMN) {
                if (colDefs.size() != 1) {
                    throw new SqlException("PostgreSqlDialect", "Drop column action must have one column definition.");
                }

                StringBuffer sb = new StringBuffer();
                sb.append(" DROP COLUMN");
                // The IF EXISTS flag comes from the DROP branch of parseAlterAction.
                if (alterTableAction.isIfExists()) {
                    sb.append(" IF EXISTS");
                }

                ColumnInfo colDef = (ColumnInfo) colDefs.get(0);
                sb.append(" ").append(quoter.quote(this.escapeQuotes(colDef.name, "\"", "\"")));

                return sb.toString();
            }
            else if (alterType == AlterType.RENAME_TABLE) {
                // This branch assumes that an action of type RENAME_TABLE is a RenameTableAction,
                // or the cast throws.
                RenameTableAction renameTa =
                        (RenameTableAction)alterTableAction;
                StringBuffer sb = new StringBuffer();
                sb.append(" RENAME TO");

                // Only the name part of the new table is written, and no schema is emitted.
                sb.append(" ").append(quoter.quote(this.escapeQuotes(renameTa.getTable().getName(), "\"", "\"")));

                return sb.toString();
            }
            else if (alterType == AlterType.RENAME_COLUMN) {
                RenameColumnAction renameCa =
                        (RenameColumnAction)alterTableAction;
                StringBuffer sb = new StringBuffer();
                sb.append(" RENAME COLUMN");

                sb.append(" ").append(quoter.quote(this.escapeQuotes(renameCa.getSourceColumn().getName(), "\"", "\"")));

                // Both the source name and the target name are escaped and quoted in the same way.
                sb.append(" TO ").append(quoter.quote(this.escapeQuotes(renameCa.getTargetColumn().getName(), "\"", "\"")));

                return sb.toString();
            }
        }

        return super.formatAlterAction(action);
    }

    /**
     * Parses a ALTER TABLE action.
     * @param parser A SQL parser.
     * @return A database action.
     */
    @Override
    public AlterAction parseAlterAction(SqlParser parser)
    throws Exception {
        // The first token is peeked to choose a form. Each branch then consumes its own tokens,
        // and a null return means this form is not supported here.
        SqlToken firstToken = parser.peek();
        if (firstToken.is("ADD")) {
            ColumnList colDefs = new ColumnList();
            // Skip the "ADD".
            parser.next();
            SqlToken token = parser.peek();
            // ADD CONSTRAINT reads the constraint name first and then the constraint body.
            if (token.is("CONSTRAINT")) {
                // Skip the "CONSTRAINT".
                parser.next();

                SelectQuery constraintName = ColumnParser.parseTableName(parser, this);         

                ConstraintDef constraint = ColumnParser.parseConstraint(parser, new ConstraintHelper(this));
                return new AddConstraintAction(constraintName, constraint);
            }
            else if (token.is("PRIMARY") ||
                token.is("UNIQUE") ||
                token.is("CHECK")) {
                // The keyword is not consumed here, so parseConstraint still sees PRIMARY, UNIQUE
                // or CHECK.
                ConstraintDef constraint = ColumnParser.parseConstraint(parser, new ConstraintHelper(this));
                return new AddConstraintAction(constraint);
            }

            // Skip the "COLUMN".
            if (token.is("COLUMN")) {
                parser.next();
            }

            // Any other ADD is read as a single column definition, with or without the COLUMN
            // keyword.
            colDefs.add(parseColumnDefinition(parser));
            return new AddColumnAction(colDefs, false, false);
        }
        else if (firstToken.is("ALTER")) {
            // Skip the "ALTER".
            parser.next();
            // This token is either the COLUMN keyword or the column name itself.
            SqlToken secondToken = parser.next();

            // Skip the optional "COLUMN"
            if (secondToken.is("COLUMN")) {
                secondToken = parser.next();
            }

            ColumnList colDefs = new ColumnList();
            ColumnInfo colDef = new ColumnInfo();
            colDef.name = SqlTypes.getIdentifier(secondToken, this);

            SqlToken thirdToken = parser.peek();
            // "SET DATA TYPE" and plain "TYPE" are both accepted. SET followed by anything other
            // than DATA, such as SET DEFAULT, returns null after SET has already been consumed.
            if (thirdToken.is("SET")) {
                parser.next();
                if (!parser.peek().is("DATA")) {
                    return null;
                }

                parser.next();
                thirdToken = parser.peek();
            }

            if (thirdToken.is("TYPE")) {
                parser.next();
                // The first type argument becomes the precision and the second becomes the scale,
                // so numeric(10,2) gives precision 10 and scale 2. A type with no arguments leaves
                // both unset.
                DdlDataType dataType = SqlTypes.parseDataType(
                        parser, null);
                colDef.dataType = dataType.getTypeName();
                if (dataType.getArguments().length >= 1) {
                    colDef.precision = dataType.getArguments()[0];
                }
                if (dataType.getArguments().length >= 2) { colDef.scale = dataType.getArguments()[1]; }

                colDefs.add(colDef);

                return new AlterColumnTypeAction(colDefs);
            }
            else {
                // Any other clause after the column name is not supported and returns null.
                return null;
            }
        }
        else if (firstToken.is("DROP")) {
            // Skip the "DROP".
            parser.next();
            SqlToken secondToken = parser.next();

            // Skip the optional "COLUMN".
            if (secondToken.is("COLUMN")) {
                secondToken = parser.next();
            }

            // Parse the optional "IF[ EXISTS]".
            boolean ifExists = false;
            // IF must be followed by EXISTS, or expect fails. The column name is the token after
            // EXISTS.
            if (secondToken.is("IF")) {
                // Skip the "EXISTS".
                parser.expect("EXISTS");
                secondToken = parser.next();
                ifExists = true;
            }

            ColumnList colDefs = new ColumnList();
            ColumnInfo colDef = new ColumnInfo();
            colDef.name = SqlTypes.getIdentifier(secondToken, this);

            colDefs.add(colDef);

            return new DropColumnAction(colDefs, ifExists);
        }
        else if (firstToken.is("RENAME")) {
            // Skip the "RENAME".
            parser.next();
            // RENAME TO renames the table. Otherwise the column form is parsed, with an optional
            // COLUMN keyword.
            if (parser.peek().is("TO")) {
                // Skip the "TO".
                parser.next();
                String newTableName = SqlTypes.getIdentifier(parser.next(), this);
                // The new table name is parsed from the identifier text and normalized.
                SelectQuery tableName = SelectQuery.parse(newTableName).normalize();

                return new RenameTableAction(tableName);
            }
            else {
                // Skip the optional "COLUMN".
                if (parser.peek().is("COLUMN")) {
                    parser.next();
                }

                // The source column is parsed as a reference, and TO must come before the new
                // name.
                ColumnRef srcColName = ColumnParser.parseColumnRef(parser, this);
                parser.expect("TO");

                String newColName = SqlTypes.getIdentifier(parser.next(), this);

                return new RenameColumnAction(srcColName,
                        new ColumnRef(newColName));
            }
        }
        else {
            // Any other first token is handed to the base dialect.
            return super.parseAlterAction(parser);
        }
    }

    /**
     * Gets definition of a column.
     * @param colInfo Column information.
     * @return String format of the column.
     */
    @Override
    public String formatColumnDefinition(ColumnInfo colInfo)
            throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append(quoter.quote(this.escapeQuotes(colInfo.name, "\"", "\"")));

        // Without an identity, the declared type is written. With an identity, integer becomes
        // serial and bigint becomes bigserial, ignoring case, and any other type throws
        // SqlException.
        if (StringUtils.isEmpty(colInfo.identity)) {
            sb.append(" ").append(SqlTypes.formatDataType(colInfo.dataType,
                    colInfo.precision, colInfo.scale));
        }
        else if (StringUtils.equalsIgnoreCase(colInfo.dataType, "integer")) {
            sb.append(" serial");
        }
        else if (StringUtils.equalsIgnoreCase(colInfo.dataType, "bigint")) {
            sb.append(" bigserial");
        }
        else {
            throw new SqlException("PostgreSQLDialect",
                    "The datatype \"" + colInfo.dataType + "\" does not support auto increment.");
        }

        // The default value is appended verbatim, with no quoting.
        if (!StringUtils.isEmpty(colInfo.defaultValue)) {
            sb.append(" DEFAULT ").append(colInfo.defaultValue);
        }

        return sb.toString();
    }

    /**
     * Gets the primary key definition for the given columns.
     * @param components The columns to generate the constraint from.
     * @return The primary key definition.
     */
    @Override
    public String formatPrimaryKey(ColumnList<ColumnInfo> components)
            throws Exception {
        StringBuilder sb = new StringBuilder();

        // Only columns flagged as primary key are collected, so columns a and b give PRIMARY
        // KEY(a, b) with the names quoted. If none are flagged, the base class builds the result.
        for (ColumnInfo colInfo : components) {
            if (colInfo.primaryKey) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }

                sb.append(quoter.quote(this.escapeQuotes(colInfo.name, "\"", "\"")));
            }
        }

        if (sb.length() > 0) {
            sb.insert(0, "PRIMARY KEY(");
            sb.append(")");
            return sb.toString();
        }

        return super.formatPrimaryKey(components);
    }

    /**
     * Parses a column definition.
     * @param parser A SQL parser.
     * @return A column definition.
     */
    @Override
    public ColumnInfo parseColumnDefinition(SqlParser parser) throws Exception {
        // Column parsing is delegated to SqlTypes, which receives this dialect and null for its
        // second argument.
        return SqlTypes.parseColumn(parser, null, this);
    }

    /**
     * Formats an expression.
     * @param expr An expression.
     * @return String presentation of a expression.
     */
    @Override
    public String formatExpression(Expression expr) throws Exception {
        // Only NEGATE unary expressions are formatted here, using a converter that carries this
        // dialect's quoter. Every other expression goes to the base class.
        if (expr instanceof UnaryExpression) {
            UnaryExpression unaryExpr = (UnaryExpression)expr;
            if (StringUtils.equalsIgnoreCase(unaryExpr.getName(), "NEGATE")) {
                ExpressionConverter converter = ExpressionConverter.create(this);
                converter.setQuoter(quoter);
                return SqlTypes.formatUnary(unaryExpr, converter);
            }
        }

        return super.formatExpression(expr);
    }
}
