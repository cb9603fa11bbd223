/*
 * An output target addressed by index that opens streams, writes byte ranges, stores an error
 * value per index and reports whether an index is enabled.
 */
package IxviNo;

import java.io.OutputStream;

interface ByteStreamSink extends OutputBase {
    OutputStream openStream(int outputIndex, boolean isErrorStream);
    void writeBytes(int outputIndex, byte[] buffer, int offset, int length);
    void setValue(int outputIndex, int error);
    boolean isEnabled(int outputIndex);
}
