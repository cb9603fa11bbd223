package IxviNo;

/*
 * An error of the driver's crypto and call parts, with its numeric code.
 */
public class RpcException extends RuntimeException {
    private final int code;

    public RpcException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
