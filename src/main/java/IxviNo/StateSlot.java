package IxviNo;

/**
 * StateSlot is a slot registered with an ExecutionState; it is signalled when the sequence runs out.
 */
public interface StateSlot {
    
    long getId();
    
    
    
    void signal(int signal);
}
