/*
 * Adapts the base SQL dialect to Oracle DDL syntax. It parses and formats ALTER TABLE actions
 * (ADD, MODIFY, DROP COLUMN, RENAME TO, RENAME COLUMN), column definitions with PRIMARY KEY, NOT
 * NULL and identity clauses, and SYSDATE expressions, and it reads select sources through
 * PivotParser. Parsing pulls tokens from a SqlParser into ColumnInfo or action objects, and
 * formatting turns them back into SQL text, quoting names through the configurable Quoter. Forms
 * not recognized here fall through to BaseDialect. ColumnInfo.extra links the two directions, so
 * an AUTOINCREMENT read on input is written back as GENERATED ALWAYS AS IDENTITY.
 */
package IxviNo;

/**
 * An sql dialect for OracleDdl
 *
 */
public class OracleDdlDialect extends BaseDialect {

  /**
   * Type names handed to SqlTypes when parsing column and MODIFY types; multi-word names such as
   * INTERVAL DAY and DOUBLE PRECISION are single entries.
   */
  private static final String[] sqlTypeNames = new String[] {
      "VARCHAR2", "NVARCHAR2",
      "NUMBER", "FLOAT", "LONG", "DATE", "BINARY_FLOAT", "BINARY_DOUBLE",
      "TIMESTAMP", "INTERVAL YEAR", "INTERVAL DAY", "RAW", "LONG RAW", "ROWID",
      "UROWID", "CLOB", "NCLOB", "BLOB", "BFILE",
      "NATIONAL CHARACTER VARYING", "NATIONAL CHAR VARYING",
      "NATIONAL CHARACTER", "NATIONAL CHAR", "CHARACTER VARYING", "CHARACTER",
      "CHAR VARYING", "NCHAR VARYING", "VARCHAR", "NUMERIC", "DECIMAL", "DEC",
      "INTEGER", "INT", "SMALLINT", "DOUBLE PRECISION", "REAL", "CHAR", "NCHAR"
  };
  /**
   * Used by every quote call in this class and passed to the expression converter for NEGATE, so
   * setQuoter changes the quoting of all later output.
   */
  private Quoter quoter = Quoter.DEFAULT;

  public void setQuoter(Quoter quoter) {
    this.quoter = quoter;
  }

  @Override
  public Quoter getQuoter() {
    return quoter;
  }

  @Override
  public String formatQueryTail(SelectQuery query) throws Exception {
    StringBuilder sb = new StringBuilder();
    if (query.hasAlias()) {
      sb.append(" ").append(quote(query.getAlias()));
    }
    return sb.toString();
  }

  @Override
  public String normalizeIdentifier(SqlToken token) throws Exception {
    String str = "";
    if (token.quoted) {
      str = token.text;
    } else {
      str = StringUtils.normalizeCase(token.text);
    }
    return str;
  }

  @Override
  public String formatObjectName(SqlToken token) throws Exception {
    String str = "";
    if (token.quoted) {
      str = token.text;
    } else {
      str = StringUtils.normalizeCase(token.text);
    }
    return str;
  }

  @Override
  public String formatAlterAction(AlterAction action) throws Exception {
    // Only AlterTableAction instances are handled here; any other action, or an alter type not
    // matched below, goes to BaseDialect.
    if (action instanceof AlterTableAction) {
      AlterTableAction aa = (AlterTableAction) action;
      AlterType alterType = aa.getAlterType();
      ColumnList<ColumnInfo> cols = aa.getColumns();
      // Each branch returns a clause fragment with a leading space. With one column, ADD gives "
      // ADD (" followed by formatColumnDefinition's text, which starts with its own space, and
      // then ")".
      if (alterType == AlterType.ADD_COLUMN) {
        if (cols.size() != 1)
          throw MessageFormatter
              .newError("Add column action must have one column definition.");
        StringBuffer sb = new StringBuffer();
        sb.append(" ADD (");
        sb.append(formatColumnDefinition(cols.get(0)));
        sb.append(")");
        return sb.toString();
      }
      if (alterType == AlterType.ALTER_COLUMN) {
        if (cols.size() != 1)
          throw MessageFormatter.newError(
              "Alter column action must have one column definition.");
        StringBuffer sb = new StringBuffer();
        // MODIFY writes only the quoted name and data type, so default, nullability and extra
        // settings on the column are not emitted.
        sb.append(" MODIFY (");
        ColumnInfo col = cols.get(0);
        sb.append(quote(col.name));
        sb.append(" ").append(SqlTypes.formatDataType(
            col.dataType, col.precision, col.scale));
        sb.append(")");
        return sb.toString();
      }
      if (alterType == AlterType.DROP_COLUMN) {
        StringBuffer sb = new StringBuffer();
        sb.append(" DROP COLUMN");
        if (cols.size() != 1)
          throw MessageFormatter
              .newError("Drop column action must have one column definition.");
        ColumnInfo col = cols.get(0);
        sb.append(" ").append(quote(col.name));
        return sb.toString();
      }
      if (alterType == AlterType.RENAME_TABLE) {
        // The cast expects a RENAME_TABLE action to be a RenameTableAction; any other subclass
        // would throw ClassCastException.
        RenameTableAction rta = (RenameTableAction) aa;
        StringBuffer sb = new StringBuffer();
        sb.append(" RENAME TO");
        sb.append(" ").append(quote(rta.getTable().getName()));
        return sb.toString();
      }
      if (alterType == AlterType.RENAME_COLUMN) {
        RenameColumnAction rca = (RenameColumnAction) aa;
        StringBuffer sb = new StringBuffer();
        sb.append(" RENAME COLUMN");
        sb.append(" ").append(quote(rca.getSourceColumn().getName()));
        sb.append(" TO ").append(quote(rca.getTargetColumn().getName()));
        return sb.toString();
      }
    }
    return super.formatAlterAction(action);
  }

  @Override
  public AlterAction parseAlterAction(SqlParser parser) throws Exception {
    SqlToken token = parser.peek();

    // ADD reads one column definition; parseColumnDefinition consumes an optional opening
    // parenthesis and its matching close.
    if (token.matches("ADD")) {
      ColumnList<ColumnInfo> addCols = new ColumnList();
      parser.next();
      addCols.add(parseColumnDefinition(parser));
      return new AddColumnAction(addCols, false, false);
    }

    // Up to two type arguments become precision and scale, e.g. NUMBER(10,2) gives precision 10
    // and scale 2; further arguments are not kept.
    if (token.matches("MODIFY")) {
      ColumnList<ColumnInfo> modCols = new ColumnList();
      parser.next();
      parser.expect("(");
      SqlToken nameToken = parser.next();
      ColumnInfo ti = new ColumnInfo();
      ti.name = SqlTypes.getIdentifier(nameToken, this);
      DdlDataType dt = SqlTypes.parseDataType(parser, sqlTypeNames);
      ti.dataType = dt.getTypeName();
      if (dt.getArguments().length >= 1) { ti.precision = dt.getArguments()[0]; }
      if (dt.getArguments().length >= 2) { ti.scale = dt.getArguments()[1]; }
      modCols.add(ti);
      parser.expect(")");
      return new AlterColumnTypeAction(modCols);
    }

    // Reads DROP COLUMN followed by a single column name.
    if (token.matches("DROP")) {
      ColumnList<ColumnInfo> dropCols = new ColumnList();
      parser.next();
      parser.expect("COLUMN");
      SqlToken nameToken = parser.next();
      ColumnInfo ti = new ColumnInfo();
      ti.name = SqlTypes.getIdentifier(nameToken, this);
      dropCols.add(ti);
      return new DropColumnAction(dropCols, false);
    }

    if (token.matches("RENAME")) {
      // The mark lets an unmatched RENAME form rewind to the RENAME token, so BaseDialect parses
      // it from the start.
      int start = parser.mark();
      parser.next();

      token = parser.peek();
      if (token.matches("TO")) {
        parser.next();
        String name = SqlTypes.getIdentifier(parser.next(), this);
        // The new name is parsed as a select source only to obtain a table reference from it.
        return new RenameTableAction(SelectQuery.parse(name).getTable());
      } else if (token.matches("COLUMN")) {
        parser.next();
        ColumnRef old = ColumnParser.parseColumnRef(parser, this);
        parser.expect("TO");
        String name = SqlTypes.getIdentifier(parser.next(), this);
        return new RenameColumnAction(old, new ColumnRef(name));
      }
      parser.reset(start);
    }
    return super.parseAlterAction(parser);
  }

  /**
   * Reads one token, or a whole parenthesized group when the first token is "(", and joins their
   * text; words get a leading space and parentheses do not. For example, ( START WITH 1 ) yields
   * "( START WITH 1)", because paren returns to 0 at the closing parenthesis.
   */
  private String readBalancedTokens(SqlParser parser) throws Exception {
    String ret = "";
    int paren = 0;
    do {
      SqlToken token = parser.peek();
      if (token.matches("(")) {
        paren++;
      } else if (token.matches(")")) {
        paren--;
      } else {
        ret += " ";
      }
      ret += token.text;
      parser.next();
    } while (paren > 0);
    return ret;
  }

  @Override
  public ColumnInfo parseColumnDefinition(SqlParser parser) throws Exception {
    ColumnInfo ti;
    /*
    Oracle Example:
    NAME VARCHAR2(50) default null PRIMARY KEY not null
    NAME VARCHAR2(50) GENERATED ALWAYS AS IDENTITY(START WITH LIMIT VALUE)
    */
    int paren = 0;

    // paren counts the opening parentheses this method has consumed; a ")" at depth 0 belongs to
    // the caller and stops the loop without being consumed.
    if (parser.peek().matches("(")) {
      parser.next();
      paren++;
    }

    // SqlTypes.parseColumn reads the name and type; the loop then accepts trailing constraint
    // keywords in any order.
    ti = SqlTypes.parseColumn(parser, sqlTypeNames, this);

    // Any token not matched below ends the loop without being consumed and is left for the caller.
    while (true) {
      SqlToken token = parser.peek();
      if (token.matches("(")) {
        parser.next();
        paren++;
      } else if (token.matches(")")) {
        if (paren == 0) {
          break;
        }
        parser.next();
        paren--;
      } else {
        if (token.matches("PRIMARY")) {
          parser.next();
          parser.expect("KEY");
          ti.primaryKey = true;
          continue;
        }
        if (token.matches("NOT")) {
          parser.next();
          parser.expect("NULL");
          ti.nullable = false;
          continue;
        }
        if (token.matches("AUTOINCREMENT")) {
          parser.next();
          ti.extra = "AUTOINCREMENT";
          continue;
        }
        if (token.matches("GENERATED")) {
          parser.next();
          ti.extra = "GENERATED";
          continue;
        }
        // ALWAYS and IDENTITY extend extra only once GENERATED or AUTOINCREMENT has set it. For
        // example, GENERATED ALWAYS AS IDENTITY(START WITH 1) leaves extra as "GENERATED ALWAYS AS
        // IDENTITY( START WITH 1)".
        if (token.matches("ALWAYS")) {
          parser.next();
          if (!StringUtils.isBlank(ti.extra)) {
            parser.expect("AS");
            ti.extra += " ALWAYS AS";
          }
          continue;
        }
        if (token.matches("IDENTITY")) {
          parser.next();
          if (!StringUtils.isBlank(ti.extra)) {
            ti.extra += " IDENTITY";
            if (parser.peek().matches("(")) {
              ti.extra += readBalancedTokens(parser);
            }
          }
          continue;
        }
        break;
      }
    }

    return ti;
  }

  @Override
  public String formatColumnDefinition(ColumnInfo colInfo) throws Exception {
    // The primaryKey flag is not written here; formatPrimaryKey emits it as a separate clause. The
    // result starts with a space.
    StringBuilder sb = new StringBuilder();
    sb.append(" ").append(quote(colInfo.name));
    sb.append(" ").append(SqlTypes.formatDataType(
        colInfo.dataType, colInfo.precision, colInfo.scale));
    if (!StringUtils.isBlank(colInfo.defaultValue)) {
      sb.append(" DEFAULT ").append(colInfo.defaultValue);
    }
    if (!StringUtils.isBlank(colInfo.extra)) {
      // AUTOINCREMENT, in any letter case, is written as an identity clause; any other extra text
      // is copied as parsed.
      if (StringUtils.equalsIgnoreCase(colInfo.extra, "AUTOINCREMENT"))
        sb.append(" GENERATED ALWAYS AS IDENTITY");
      else
        sb.append(" ").append(colInfo.extra);
    }
    if (!colInfo.nullable) {
      sb.append(" NOT NULL");
    }
    return sb.toString();
  }

  @Override
  public String formatPrimaryKey(ColumnList<ColumnInfo> cols) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (ColumnInfo ci : cols) {
      if (ci.primaryKey) {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        sb.append(quote(ci.name));
      }
    }
    if (sb.length() > 0) {
      sb.insert(0, "PRIMARY KEY(");
      sb.append(")");
      return sb.toString();
    }
    return super.formatPrimaryKey(cols);
  }

  @Override
  public String formatTableName(SelectQuery query) throws Exception {
    StringBuffer sb = new StringBuffer();
    if (query.getSchema() != null) {
      sb.append(quote(query.getSchema()));
    }
    if (!StringUtils.isBlank(query.getName())) {
      if (sb.length() > 0) {
        sb.append(".");
      }
      sb.append(quote(query.getName()));
    }
    return sb.toString();
  }

  @Override
  public String formatExpression(Expression expression) throws Exception {
    if (expression instanceof UnaryExpression) {
      UnaryExpression exp = (UnaryExpression) expression;
      if (StringUtils.equalsIgnoreCase(exp.getName(), "NEGATE")) {
        ExpressionConverter converter = ExpressionConverter.create(this);
        converter.setQuoter(quoter);
        return SqlTypes.formatUnary(exp, converter);
      } else if (StringUtils.equalsIgnoreCase(exp.getName(), "SYSDATE")) {
        return "SYSDATE";
      }
    }
    return super.formatExpression(expression);
  }

  @Override
  public Expression parseExpression(SqlParser parser) throws Exception {

    SqlToken token = parser.peek();

    // Unquoted SYSDATE in any letter case becomes a UnaryExpression with no arguments, and an
    // empty "()" after it is consumed, so SYSDATE and SYSDATE() parse alike. The token's own
    // spelling becomes the name, which formatExpression matches case-insensitively.
    if (!token.quoted && StringUtils.equalsIgnoreCase(token.text, "SYSDATE")) {
      parser.next();

      if (parser.peek().type == SqlTokenType.Open) {
        parser.expect(SqlToken.LPAREN.text);
        parser.expect(SqlToken.RPAREN.text);
      }

      return new UnaryExpression(token.text, new ColumnList<Expression>());
    }

    return super.parseExpression(parser);
  }

  @Override
  public String formatExpressionContext(ExpressionContext context) {
    // A zero-argument EmptyArgsFunction keeps its empty parentheses.
    if (context instanceof EmptyArgsFunction
        && context.getArguments().size() == 0) {
      return "()";
    }
    return super.formatExpressionContext(context);
  }

  @Override
  public SelectQuery parseSelectSource(SelectQuery parentQuery,
      ParseContext parseContext, SqlParser sqlParser) throws Exception {
    // Every select source is parsed by PivotParser, which is given this dialect.
    return new PivotParser().parsePivot(parentQuery, parseContext,
        sqlParser, this);
  }

  private String quote(String name) {
    return quoter.quote(name);
  }

  @Override
  public String formatTableFunction(TableFunction tableFunction)
      throws Exception {
    // Returns an empty string for a blank function name, otherwise a space followed by the quoted
    // name.
    return StringUtils.isBlank(tableFunction.getName()) ? ""
           : " " + quote(tableFunction.getName());
  }

}
