package IxviNo;

/*
 * One operation a handler runs through RequestContext.execute: it reads its inputs from the
 * context and writes its results to the context's outputs.
 */
public interface Operation {
    void execute(OperationContext context) throws ProviderException;
}
