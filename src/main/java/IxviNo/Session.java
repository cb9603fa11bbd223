package IxviNo;

/**
 * A session of a connection, in which queries run; known by its id.
 */
public class Session {
    private final String id;

    public Session(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
