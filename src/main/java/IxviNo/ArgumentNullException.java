package IxviNo;

/*
 * Thrown when a required argument is null; the message names the argument.
 */
public class ArgumentNullException extends IllegalArgumentException {
    public ArgumentNullException(String argument) {
        super(argument + " cannot be null.");
    }
}
