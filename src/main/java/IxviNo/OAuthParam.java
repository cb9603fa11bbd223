package IxviNo;

/*
 * One parameter an OAuth server returned: its name and value.
 */
public class OAuthParam {
    /**
     * Both fields are set once in the constructor and never changed.
     */
    private final String name;
    private final String value;

    public OAuthParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
