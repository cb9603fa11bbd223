/*
 * Base64-encodes bytes for an authorization value. Callers set the format, line length and input,
 * call run with the encode action, then read getOutput. output starts empty and each successful
 * run replaces it. Any other format or action raises ProtocolException 101 and leaves output as it
 * was.
 */
package IxviNo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/*
 * Encodes bytes for an authorization value: Base64 (format 1), lines of at most
 * maxLineLength characters.
 */
class AuthEncoder {
    static final int FORMAT_BASE64 = 1;
    static final int ACTION_ENCODE = 2;

    private final Object listener;
    private final Object owner;
    private int format = FORMAT_BASE64;
    private int maxLineLength = 76;
    private byte[] input = new byte[0];
    private byte[] output = new byte[0];

    AuthEncoder(Object listener, Object owner) {
        this.listener = listener;
        this.owner = owner;
    }

    void setFormat(int format) {
        this.format = format;
    }

    void setMaxLineLength(int maxLineLength) {
        this.maxLineLength = maxLineLength;
    }

    void setInput(byte[] input) {
        this.input = input;
    }

    byte[] getOutput() {
        return output;
    }

    // Runs the action (2: encode) on the input.
    void run(int action) throws ProtocolException {
        if (format != FORMAT_BASE64 || action != ACTION_ENCODE) {
            throw new ProtocolException(101, "Unsupported format " + format + " or action " + action + ".");
        }
        // Lines are split with CRLF. The MIME encoder rounds the line length down to a multiple of
        // 4, so 76 gives lines of 76 characters and 75 gives 72.
        output = Base64.getMimeEncoder(maxLineLength, "\r\n".getBytes(StandardCharsets.US_ASCII)).encode(input);
    }
}
