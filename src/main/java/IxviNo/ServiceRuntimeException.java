package IxviNo;

/*
 * A ServiceException carried out of calls that declare none (the parser wrapper's setters).
 */
public class ServiceRuntimeException extends RuntimeException {
    public ServiceRuntimeException(ServiceException cause) {
        super(cause.getMessage(), cause);
    }
}
