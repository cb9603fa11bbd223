package IxviNo;

/**
 * SessionEntry is a session registered with an ExecutionState, which gives it its id.
 */
public class SessionEntry {
    private long id = -1;
    
    
    public long getId() {
        return id;
    }
    
    
    
    public void setId(long id) {
        this.id = id;
    }
}
