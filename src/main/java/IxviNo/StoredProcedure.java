package IxviNo;

/**
 * A stored procedure that CALL / EXEC statements run.
 */
public interface StoredProcedure {
    /**
     * Runs the procedure against context; any exception passes to the caller.
     */
    void execute(ExecutionContext context) throws Exception;
}
