package IxviNo;

/*
 * The areas the driver's log entries and errors are filed under.
 */
public enum ErrorCodes {
    OAUTH
}
