package IxviNo;

/**
 * The area an error belongs to.
 */
public enum ErrorType {
    STMT
}
