package IxviNo;

/**
 * A MySQL executable comment, !version statement (written slash-star!40101 ... star-slash): the
 * minimum server version and the statement it holds, as written.
 */
public class CommentContext extends ExpressionContext {
    private final String version;
    private final String statement;

    public CommentContext(String text) {
        super(MySqlStatementParser.getInstance());
        this.text = "/*" + text + "*/";
        int i = 1;
        while (i < text.length() && Character.isDigit(text.charAt(i))) {
            i++;
        }
        version = text.substring(1, i);
        statement = text.substring(i).trim();
    }

    /**
     * The version digits, empty when there are none.
     */
    public String getVersion() {
        return version;
    }

    public String getStatement() {
        return statement;
    }
}
