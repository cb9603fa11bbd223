package IxviNo;

/*
 * The local listener a connection has open for an OAuth redirect: where it listens, and the
 * certificate (with its password) it serves HTTPS with.
 */
public record CallbackListener(String host, int port, String certificate, String certificatePassword) {
}
