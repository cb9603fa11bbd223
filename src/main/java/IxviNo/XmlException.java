package IxviNo;

/*
 * The XML given to XmlTable cannot be read, or holds no element at the asked place.
 */
public class XmlException extends Exception {

    public XmlException(String message, Throwable cause) {
        super(message, cause);
    }
}
