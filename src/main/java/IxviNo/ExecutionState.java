package IxviNo;

import java.util.Vector;

/**
 * ExecutionState tracks the counters, sessions and slots of a statement executor.
 */
public class ExecutionState extends BaseState {
    /**
     * These initial values are overwritten by reset() in the constructor.
     */
    private long    rowsRemaining = -1;
    private long    pendingCount = -1;
    private long    sequenceRemaining = -1;
    private long    sizeLeft = -1;
    private String  label = "";
    private long    rowsSent = -1;
    private long    statementsRun = -1;    
    private long    maxSize = -1;
    private int     typeCode = -1;
    private int     subType = -1;
    private int     level = -1;
    private long    nextIdValue = 0;
    private Vector  sessions = new Vector();
    private Vector  slots = new Vector();
            
    
    public ExecutionState() {
        reset();
    }
    
    
    public long getRowsRemaining() {
        return rowsRemaining;
    }
    
    
    
    public String getLabel() {
        return label;
    }
    
    
    
    public long getPendingCount() {
        return pendingCount;
    }
    
    
    
    public int getLevel() {
        return level;
    }
    
    
    
    public long getRowsSent() {
        return rowsSent;
    }
    
    
    
    
    public long getStatementsRun() {
        return statementsRun;
    }
    
    
    
    public long getMaxSize() {
        return maxSize;
    }
    
    
    
    public long getSequenceRemaining() {
        return sequenceRemaining;
    }
    
    
    
    public int getTypeCode() {
        return typeCode;
    }
    
    
    
    public int getSubType() {
        return subType;
    }
    
    
    
    public void setRowsRemaining(long rowsRemaining) {
        this.rowsRemaining = rowsRemaining;
    }
    
    
    
    public void setLabel(String label) {
        this.label = label;
    }
    
    
    
    public void setPendingCount(long pendingCount) {
        this.pendingCount = pendingCount;
    }
    
    
    
    public void setLevel(int level) {
        this.level = level;
    }
    
    
    
    public void setRowsSent(long rowsSent) {
        this.rowsSent = rowsSent;
    }
    
    
    
    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }
    
    
    
    
    public void setSequenceRemaining(long sequenceRemaining) {
        this.sequenceRemaining = sequenceRemaining;
    }
    
    
    
    public void setSizeLeft(long sizeLeft) {
        this.sizeLeft = sizeLeft;
    }
    
    
    
    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }
    
    
    
    public void setSubType(int subType) {
        this.subType = subType;
    }
    
    
    
    /**
     * Copies only counters, codes and the label; the id counter, sessions and slots of this state
     * are left unchanged.
     */
    public void copyFrom(ExecutionState state) {
        this.rowsRemaining = state.rowsRemaining;
        this.pendingCount = state.pendingCount;
        this.sequenceRemaining = state.sequenceRemaining;
        this.sizeLeft = state.sizeLeft;
        this.label = state.label;
        this.rowsSent = state.rowsSent;
        this.statementsRun = state.statementsRun;                            
        this.maxSize = state.maxSize;
        this.typeCode = state.typeCode;
        this.subType = state.subType;
        this.level = state.level;
    }
    
    
    
    /**
     * Restores defaults and drops all sessions and slots; ids start again at 0.
     */
    public void reset() {
        rowsRemaining = 0x7DE;
        pendingCount = 0x7DE;
        sequenceRemaining = -1;
        sizeLeft = -1;
        label = "";
        rowsSent = 0;
        statementsRun = 0;
        maxSize = 0x40000;      // default size 256k
        typeCode = -1;
        subType = -1;
        level = -1;      
        nextIdValue=0;
        sessions.clear();
        slots.clear();
    }
    
    
    
    /**
     * Counts one executed statement. After reset sequenceRemaining is -1, so every tick signals
     * all slots until setSequenceRemaining gives a positive count; once the count falls to 0,
     * every further tick signals again.
     */
    public void tick() {
        sequenceRemaining--;
        pendingCount--;
        statementsRun++;
        if(sequenceRemaining <= 0) {
            // sequence exhausted: signal every registered slot
            int c = slots.size();
            for(int i=0; i<c; i++) {
                StateSlot p = getSlot(i);
                p.signal(1);
            }
        }
    }
    
    
    
    public void recordRow() {
        rowsRemaining--;
        rowsSent++;
    }
    
    
    
    /**
     * Returns the current id, then advances; after Long.MAX_VALUE is handed out the counter wraps
     * to 0, so ids can repeat.
     */
    public long nextId() {
        long result = nextIdValue;
        if (nextIdValue>=Long.MAX_VALUE) {
            nextIdValue=0;
        }
        else {
            nextIdValue++;
        }
        return result; 
    }
    
    
    
    public void addSession(SessionEntry session) {
        // Any id the session already had is replaced by the next id.
        session.setId(nextId());
        sessions.add(session);
    }
    
    
    
    /**
     * An unknown id is ignored.
     */
    public void removeSession(long id) {
        SessionEntry session = findSession(id);
        if(session == null) {
            return;
        }
        sessions.remove(session);
    }
    
    
    
    /**
     * Linear search; returns the first session with the id, or null.
     */
    public SessionEntry findSession(long id) {
        int c = sessions.size();
        for(int i=0; i<c; i++) {
            SessionEntry session = (SessionEntry)sessions.get(i);
            if(session.getId() == id) {
                return session;
            }
        }
        return null;
    }
    
    
    
    public void addSlot(StateSlot p) {
        slots.add(p);
    }
    
    
    
    public void removeSlot(StateSlot p) {
        slots.remove(p);
    }
    
    
    
    public int getSlotCount() {
        return slots.size();
    }
    
    
    /**
     * The index must be in 0..getSlotCount()-1; otherwise Vector.get throws
     * ArrayIndexOutOfBoundsException.
     */
    public StateSlot getSlot(int idx) {
        return (StateSlot)slots.get(idx);
    }
    
    
    
    public StateSlot findSlot(long id) {
        int c = slots.size();
        for(int i=0; i<c; i++) {
            StateSlot p = (StateSlot)slots.get(i);
            if(p.getId() == id) {
                return p;
            }
        }
        return null;
    }
}
