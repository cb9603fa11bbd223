package IxviNo;

/**
 * Writes the MySQL CREATE USER statement of a CreateUserContext.
 */
public class CreateUserBuilder {
    private CreateUserContext context;

    public void load(ExpressionContext context) {
        // The cast requires a CreateUserContext; any other context throws ClassCastException here.
        this.context = (CreateUserContext) context;
    }

    public String build() {
        StringBuilder sb = new StringBuilder("CREATE USER ");
        if (context.isIfNotExists()) {
            sb.append("IF NOT EXISTS ");
        }
        return appendUsers(sb, context.getUsers(), context.getOptions()).toString();
    }

    /**
     * Appends the users separated by commas, then the options if there are any.
     */
    static StringBuilder appendUsers(StringBuilder sb, ColumnList<CreateUserContext.User> users, String options) {
        for (int i = 0; i < users.size(); i++) {
            // Two users give "u1, u2", and any options follow after one space.
            sb.append(i > 0 ? ", " : "").append(users.get(i).toSql());
        }
        // Null or empty options add nothing, not even the space.
        if (!StringUtils.isEmpty(options)) {
            sb.append(" ").append(options);
        }
        return sb;
    }
}
