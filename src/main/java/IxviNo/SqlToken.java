package IxviNo;

/**
 * One token of an SQL statement: its text (unquoted), its type and whether it was quoted.
 */
public class SqlToken {
    public static final SqlToken LPAREN = new SqlToken("(", SqlTokenType.Open, false);
    public static final SqlToken RPAREN = new SqlToken(")", SqlTokenType.Close, false);

    public final String text;
    public final SqlTokenType type;
    public final boolean quoted;
    // Offset in the statement just past the token.
    final int end;

    public SqlToken(String text, SqlTokenType type, boolean quoted) {
        this(text, type, quoted, -1);
    }

    SqlToken(String text, SqlTokenType type, boolean quoted, int end) {
        this.text = text;
        this.type = type;
        this.quoted = quoted;
        this.end = end;
    }

    /**
     * Whether this is the unquoted word or symbol s (case-insensitive).
     */
    public boolean is(String s) {
        return !quoted && text.equalsIgnoreCase(s);
    }

    public boolean matches(Object o) {
        return o != null && is(o.toString());
    }

    public boolean isEnd() {
        return type == SqlTokenType.End;
    }

    public static final SqlToken DOT = new SqlToken(".", SqlTokenType.Operator, false);

    /**
     * Whether this is an unquoted word: a name or keyword, or a variable such as @x or @@name.
     */
    public boolean isWord() {
        return !quoted && (type == SqlTokenType.Identifier || type == SqlTokenType.Null || type == SqlTokenType.Bool
                || type == SqlTokenType.Parameter && text.length() > 1 && text.charAt(0) == '@');
    }

    /**
     * Whether this names a column or other object.
     */
    public boolean isReference() {
        return type == SqlTokenType.Identifier;
    }

    /**
     * Whether this ends a statement or an argument list: ';' or ')'.
     */
    public boolean isTerminator() {
        return is(";") || type == SqlTokenType.Close;
    }
}
