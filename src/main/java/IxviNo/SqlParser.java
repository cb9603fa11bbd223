package IxviNo;

/**
 * Reads the tokens of an SQL statement one by one. The position is the offset in the
 * statement text of the next token (whitespace and comments before it are skipped; a MySQL
 * executable comment is a token).
 */
public class SqlParser {
    /**
     * These are read as pairs: "<=", ">=", "<>", "!=", "||", "::". Every entry must be exactly two
     * characters, or the pairs shift. "<=>" is read as "<=" and then ">".
     */
    private static final String TWO_CHAR_OPERATORS = "<=>=<>!=||::";

    private final String text;
    private int position;
    private SqlToken current;

    public SqlParser(String text) {
        this.text = text;
        // Leading whitespace and comments are skipped, so position is always at a token or at the
        // end of the text.
        setPosition(0);
    }

    public String getCommandText() {
        return text;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = skipSpace(position);
        // Every move of position goes through here. Otherwise peek() would keep returning the
        // token cached for the old position.
        this.current = null;
    }

    /**
     * The next token, without consuming it; an End token at the end of the statement.
     */
    public SqlToken peek() throws SqlException {
        if (current == null) {
            current = read(position);
        }
        return current;
    }

    /**
     * Consumes and returns the next token.
     */
    public SqlToken next() throws SqlException {
        SqlToken token = peek();
        if (token.isEnd()) {
            throw error("Unexpected end of statement.");
        }
        // token.end is the offset just past the token; setPosition then skips the space after it.
        setPosition(token.end);
        return token;
    }

    /**
     * Consumes the next token, which must be s.
     */
    public SqlToken expect(String s) throws SqlException {
        SqlToken token = peek();
        if (!token.is(s)) {
            throw error(MessageFormatter.format("Expected {0} but found {1}.", s,
                    token.isEnd() ? "the end of the statement" : "'" + token.text + "'"));
        }
        return next();
    }

    public boolean isEnd() throws SqlException {
        return peek().isEnd();
    }

    /**
     * An error at the current position, for the caller to throw.
     */
    public SqlException error(String message) {
        return new SqlException("SqlParser", message + " (position " + position + ")");
    }

    private int skipSpace(int i) {
        while (i < text.length()) {
            char ch = text.charAt(i);
            if (Character.isWhitespace(ch)) {
                i++;
            } else if (text.startsWith("--", i)) {
                int eol = text.indexOf('\n', i);
                i = eol < 0 ? text.length() : eol + 1;
            } else if (text.startsWith("/*", i) && !text.startsWith("/*!", i)) {
                int close = text.indexOf("*/", i + 2);
                i = close < 0 ? text.length() : close + 2;
            } else {
                break;
            }
        }
        return i;
    }

    private SqlToken read(int i) throws SqlException {
        if (i >= text.length()) {
            return new SqlToken("", SqlTokenType.End, false, i);
        }
        char ch = text.charAt(i);
        if (text.startsWith("/*!", i)) {
            // a MySQL executable comment is a token; its text starts with '!'
            int close = text.indexOf("*/", i + 3);
            int end = close < 0 ? text.length() : close;
            return new SqlToken(text.substring(i + 2, end), SqlTokenType.Comment, false, close < 0 ? end : end + 2);
        }
        if (ch == '\'') {
            return quoted(i, '\'', SqlTokenType.Str);
        }
        if (ch == '"' || ch == '`') {
            return quoted(i, ch, SqlTokenType.Identifier);
        }
        if (ch == '[') {
            return quoted(i, ']', SqlTokenType.Identifier);
        }
        if (Character.isDigit(ch)
                || (ch == '.' || ch == '-' && signsNumber(i)) && i + 1 < text.length() && Character.isDigit(text.charAt(i + 1))) {
            int j = ch == '-' ? i + 1 : i;
            // Digits and dots are taken without counting dots, so "1.2.3" is one token.
            while (j < text.length() && (Character.isDigit(text.charAt(j)) || text.charAt(j) == '.')) {
                j++;
            }
            // The exponent is taken only when a digit follows: "2E-3" is one token, but "1e" gives
            // "1" and then the word "e".
            if (j < text.length() && (text.charAt(j) == 'e' || text.charAt(j) == 'E')) {
                int k = j + 1;
                if (k < text.length() && (text.charAt(k) == '+' || text.charAt(k) == '-')) {
                    k++;
                }
                if (k < text.length() && Character.isDigit(text.charAt(k))) {
                    j = k;
                    while (j < text.length() && Character.isDigit(text.charAt(j))) {
                        j++;
                    }
                }
            }
            return new SqlToken(text.substring(i, j), SqlTokenType.Number, false, j);
        }
        // "@x", "@@x" and ":x" are read as words. A ':' counts only before a word character, so
        // "::" falls through to the operators.
        if (isWordChar(ch) || ch == '@' || ch == ':' && i + 1 < text.length() && isWordChar(text.charAt(i + 1))) {
            int j = i;
            while (j < text.length() && (text.charAt(j) == '@' || text.charAt(j) == ':' && j == i)) {
                j++;
            }
            // Digits may follow the first character. A leading digit was already taken as a number
            // above.
            while (j < text.length() && (isWordChar(text.charAt(j)) || Character.isDigit(text.charAt(j)))) {
                j++;
            }
            String word = text.substring(i, j);
            // A word that begins with '@' or ':' is a Parameter. NULL, TRUE and FALSE match in any
            // case. Keywords stay Identifier tokens and are compared with is().
            SqlTokenType type = j > i && !isWordChar(ch) ? SqlTokenType.Parameter
                    : word.equalsIgnoreCase("NULL") ? SqlTokenType.Null
                    : word.equalsIgnoreCase("TRUE") || word.equalsIgnoreCase("FALSE") ? SqlTokenType.Bool
                    : SqlTokenType.Identifier;
            return new SqlToken(word, type, false, j);
        }
        if (ch == '?') {
            return new SqlToken("?", SqlTokenType.Parameter, false, i + 1);
        }
        if (ch == '(') {
            return new SqlToken("(", SqlTokenType.Open, false, i + 1);
        }
        if (ch == ')') {
            return new SqlToken(")", SqlTokenType.Close, false, i + 1);
        }
        // Any other character, such as ';' or ',', becomes a one-character Operator.
        int len = 1;
        for (int k = 0; k < TWO_CHAR_OPERATORS.length(); k += 2) {
            if (text.startsWith(TWO_CHAR_OPERATORS.substring(k, k + 2), i)) {
                len = 2;
            }
        }
        return new SqlToken(text.substring(i, i + len), SqlTokenType.Operator, false, i + len);
    }

    // Whether a '-' at i is a number's sign: it starts the text or follows '(', ',' or a comparison.
    private boolean signsNumber(int i) {
        int k = i - 1;
        while (k >= 0 && Character.isWhitespace(text.charAt(k))) {
            k--;
        }
        return k < 0 || "(,=<>".indexOf(text.charAt(k)) >= 0;
    }

    private static boolean isWordChar(char ch) {
        return Character.isLetter(ch) || ch == '_' || ch == '$' || ch == '#';
    }

    // A quoted string or name; a doubled closing quote stands for one.
    private SqlToken quoted(int i, char close, SqlTokenType type) throws SqlException {
        StringBuilder sb = new StringBuilder();
        int j = i + 1;
        while (true) {
            if (j >= text.length()) {
                position = i;
                throw error("Unterminated quoted text.");
            }
            char ch = text.charAt(j++);
            if (ch == close) {
                // A doubled closing quote stands for one: 'it''s' gives it's, and [a]]b] gives
                // a]b.
                if (j < text.length() && text.charAt(j) == close) {
                    j++;
                } else {
                    break;
                }
            }
            sb.append(ch);
        }
        // The flag marks that the text is the unquoted content.
        return new SqlToken(sb.toString(), type, true, j);
    }

    private SqlToken previous;

    /**
     * The token at the current position (an End token at the end of the statement).
     */
    public SqlToken currentToken() throws SqlException {
        return peek();
    }

    /**
     * Consumes the current token and returns it; at the end of the statement it stays there.
     */
    public SqlToken nextToken() throws SqlException {
        // Unlike next(), this does not throw at the end of the statement.
        SqlToken token = peek();
        if (!token.isEnd()) {
            setPosition(token.end);
        }
        previous = token;
        return token;
    }

    /**
     * The token that nextToken() consumed last, or null.
     */
    public SqlToken previousToken() {
        return previous;
    }

    public void advance() throws SqlException {
        nextToken();
    }

    public int mark() {
        return getPosition();
    }

    /**
     * Restores a position taken by mark() and drops the cached token, so parsing can back up.
     */
    public void reset(int position) {
        setPosition(position);
    }

    /**
     * Reads tokens up to one of the stop words or symbols, a ';', an unmatched ')' or the end,
     * outside parentheses; returns their text.
     */
    public String readUntil(String... stops) throws SqlException {
        // start is where the first token begins, so the text has no leading whitespace.
        int start = position;
        int depth = 0;
        // A ';' stops the read at any depth. Parentheses inside quoted text are part of one token
        // and are not counted.
        while (!isEnd() && !peek().is(";")) {
            SqlToken token = peek();
            // An unmatched ')' is left unconsumed, for the caller that opened it. Stop words match
            // only at depth 0.
            if (depth == 0 && (token.type == SqlTokenType.Close || matchesAny(token, stops))) {
                break;
            }
            depth += token.type == SqlTokenType.Open ? 1 : token.type == SqlTokenType.Close ? -1 : 0;
            next();
        }
        return textFrom(start);
    }

    private static boolean matchesAny(SqlToken token, String[] words) {
        for (String word : words) {
            if (token.is(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The statement text from start up to the current position, trimmed.
     */
    public String textFrom(int start) {
        // position is past any comment after the last token, so such a comment is part of the
        // text. For example, reading "a" in "a -- c\n b" gives "a -- c".
        return text.substring(start, position).trim();
    }
}
