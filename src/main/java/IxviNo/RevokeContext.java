package IxviNo;

/**
 * REVOKE privilege [, ...] [ON level] FROM user [, ...], read in the MySQL dialect after REVOKE.
 */
public class RevokeContext extends GrantContext {
    public RevokeContext(SqlParser parser) throws Exception {
        super(parser, "REVOKE", "FROM");
    }
}
