package IxviNo;

/*
 * Base of the operation handlers: the connection the request being handled runs on.
 */
public abstract class BaseOperationHandler {
    protected Connection connection;
}
