/*
 * Turns a parsed CreateDatabaseContext back into MySQL text. load must come before build, which
 * reads the stored context's flag, name, character set and collation.
 */
package IxviNo;

/**
 * Writes the MySQL CREATE DATABASE statement of a CreateDatabaseContext.
 */
public class CreateDatabaseBuilder {
    private CreateDatabaseContext context;

    public void load(ExpressionContext context) {
        // A context of another ExpressionContext type makes this cast throw ClassCastException.
        this.context = (CreateDatabaseContext) context;
    }

    public String build() {
        StringBuilder sb = new StringBuilder("CREATE DATABASE ");
        if (context.isIfNotExists()) {
            sb.append("IF NOT EXISTS ");
        }
        sb.append(quote(context.getName()));
        return appendCharset(sb, context.getCharacterSet(), context.getCollation()).toString();
    }

    /**
     * A name in MySQL's back quotes.
     */
    static String quote(String name) {
        // Doubles any back quote inside the name, so a`b becomes `a``b`.
        return "`" + name.replace("`", "``") + "`";
    }

    /**
     * Writes each option only when it is not null, character set first; for example, utf8mb4 with
     * no collation adds " CHARACTER SET utf8mb4".
     */
    static StringBuilder appendCharset(StringBuilder sb, String charset, String collation) {
        if (charset != null) {
            sb.append(" CHARACTER SET ").append(charset);
        }
        if (collation != null) {
            sb.append(" COLLATE ").append(collation);
        }
        return sb;
    }
}
