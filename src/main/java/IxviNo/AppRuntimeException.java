package IxviNo;

/*
 * An AppException carried out of calls that declare none (the protocol parser wrapper).
 */
public class AppRuntimeException extends RuntimeException {
    public AppRuntimeException(AppException cause) {
        super(cause.getMessage(), cause);
    }
}
