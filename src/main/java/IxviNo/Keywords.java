package IxviNo;

/**
 * The keyword names an element type answers to.
 */
public class Keywords {
    private final String[] names;

    public Keywords(String... names) {
        this.names = names;
    }

    public boolean matches(String name) {
        for (String n : names) {
            if (n.equalsIgnoreCase(name)) return true;
        }
        return false;
    }
}
