/*
 * Parses a MySQL SET statement into Assignment records, one for each comma-separated item after
 * SET. A GLOBAL, SESSION or LOCAL word sets the scope for its item and for all later ones, with
 * LOCAL counted as SESSION. The @@prefix.name form sets the scope for one item only, and @name
 * user variables get a null scope. NAMES, CHARACTER SET, COLLATE and TRANSACTION are stored under
 * those fixed names, and the statement's text is kept from the mark.
 */
package IxviNo;

/**
 * SET assignment [, ...], read in the MySQL dialect. An assignment is [GLOBAL | SESSION | LOCAL]
 * name = value, @@[scope.]name = value, @name := value, NAMES charset [COLLATE collation],
 * CHARACTER SET charset, or [scope] TRANSACTION characteristics.
 */
public class SetContext extends ExpressionContext {
    /**
     * One assignment: the scope (GLOBAL or SESSION; null for a user variable @name), the name
     * and the value.
     */
    public static class Assignment {
        public final String scope;
        public final String name;
        public final Expression value;

        Assignment(String scope, String name, Expression value) {
            this.scope = scope;
            this.name = name;
            this.value = value;
        }
    }

    private final ColumnList<Assignment> assignments = new ColumnList<Assignment>();

    public SetContext(SqlParser parser, BaseDialect dialect) throws Exception {
        super(dialect);
        int start = parser.mark();
        ParseContext context = new ParseContext(dialect);
        parser.expect("SET");
        // This is the scope used when none is written; a scope word changes it for the rest of the
        // statement.
        String scope = "SESSION";
        // Each pass reads one item, and the loop goes on while a comma follows, stepping past the
        // comma in its condition.
        do {
            SqlToken token = parser.nextToken();
            if (token.is("GLOBAL") || token.is("SESSION") || token.is("LOCAL")) {
                scope = token.is("GLOBAL") ? "GLOBAL" : "SESSION";
                token = parser.nextToken();
            }
            String name;
            String itemScope = scope;
            if (token.is("NAMES") || token.is("CHARSET") || token.is("CHARACTER")) {
                if (token.is("CHARACTER")) {
                    parser.expect("SET");
                }
                name = token.is("NAMES") ? "NAMES" : "CHARACTER SET";
            } else if (token.is("TRANSACTION")) {
                // TRANSACTION takes the text readUntil() returns as one string value and ends the
                // loop, so nothing after it is read as another item.
                String characteristics = parser.readUntil();
                assignments.add(new Assignment(scope, "TRANSACTION", new ColumnDefault(DataType.STRING, characteristics)));
                break;
            } else if (token.text.startsWith("@@")) {
                name = token.text.substring(2);
                if (parser.currentToken().is(".")) {
                    // For @@prefix.name, the prefix sets the scope of this item only: @@GLOBAL.x
                    // is GLOBAL, and any other prefix is SESSION.
                    itemScope = name.equalsIgnoreCase("GLOBAL") ? "GLOBAL" : "SESSION";
                    parser.nextToken();
                    name = parser.next().text;
                }
            } else if (token.text.startsWith("@")) {
                itemScope = null;
                name = token.text.substring(1);
            } else if (token.isWord()) {
                name = token.text;
            } else {
                throw parser.error("Expected a variable but found '" + token.text + "'.");
            }
            // NAMES and CHARACTER SET take their value directly. Other names need =, and := is
            // accepted by skipping the colon first.
            if (!name.equals("NAMES") && !name.equals("CHARACTER SET")) {
                if (parser.currentToken().is(":")) {
                    parser.nextToken();
                }
                parser.expect("=");
            }
            Expression value = BaseDialect.parseExpression(parser, context);
            if (value == null) {
                throw parser.error("Expected a value for " + name + " but found '" + parser.currentToken().text + "'.");
            }
            assignments.add(new Assignment(itemScope, name, value));
            // SET NAMES x COLLATE y adds a second assignment named COLLATE with the same scope.
            if (name.equals("NAMES") && parser.currentToken().is("COLLATE")) {
                parser.nextToken();
                assignments.add(new Assignment(itemScope, "COLLATE", BaseDialect.parseExpression(parser, context)));
            }
        } while (parser.currentToken().is(",") && parser.nextToken() != null);
        text = parser.textFrom(start);
    }

    public ColumnList<Assignment> getAssignments() {
        return assignments;
    }
}
