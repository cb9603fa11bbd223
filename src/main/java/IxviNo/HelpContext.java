package IxviNo;

/**
 * HELP 'topic' (or HELP topic words), read in the MySQL dialect.
 */
public class HelpContext extends ExpressionContext {
    private final String topic;

    public HelpContext(SqlParser parser, BaseDialect dialect) throws Exception {
        super(dialect);
        int start = parser.mark();
        parser.expect("HELP");
        topic = parser.currentToken().type == SqlTokenType.Str ? parser.next().text : parser.readUntil();
        text = parser.textFrom(start);
    }

    public String getTopic() {
        return topic;
    }
}
