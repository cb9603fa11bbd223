/*
 * Turns a parsed AlterContext back into statement text. load must run before build, which reads
 * the stored context. ALTER USER text is written by CreateUserBuilder; database text by
 * CreateDatabaseBuilder.
 */
package IxviNo;

/**
 * Writes the MySQL ALTER DATABASE or ALTER USER statement of an AlterContext.
 */
public class AlterBuilder {
    private AlterContext context;

    public void load(ExpressionContext context) {
        // The cast throws ClassCastException for any other context type.
        this.context = (AlterContext) context;
    }

    public String build() {
        StringBuilder sb = new StringBuilder("ALTER ").append(context.getObjectType());
        // USER returns early, so the name and character set, unset for ALTER USER, are never
        // written.
        if (context.getObjectType().equals("USER")) {
            sb.append(context.isIfExists() ? " IF EXISTS " : " ");
            return CreateUserBuilder.appendUsers(sb, context.getUsers(), context.getOptions()).toString();
        }
        if (context.getName() != null) {
            sb.append(" ").append(CreateDatabaseBuilder.quote(context.getName()));
        }
        return CreateDatabaseBuilder.appendCharset(sb, context.getCharacterSet(), context.getCollation()).toString();
    }
}
