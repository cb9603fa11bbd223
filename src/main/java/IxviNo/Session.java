package IxviNo;

/**
 * The session a statement runs in.
 */
public class Session {
}
