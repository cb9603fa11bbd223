package IxviNo;

public class Sha1Digest extends Digest
{
    /**
     * Initializes a new instance of the Sha1Digest class.
     */
    public Sha1Digest() {
        // 20-byte or 160-bit
        this.hashSize = 160;

        this.initialize();
    }

    /**
     * Gets a deep copy of this instance.
     *
     * @return A deep copy of this instance.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // The copy starts from a fresh instance, and its state, counters and buffer are then
        // overwritten, so both objects can go on hashing independently.
        Sha1Digest res = new Sha1Digest();

        for (int i = 0; i < 20; i++) {
            res.state[i] = this.state[i];
        }

        res.bufferLength = this.bufferLength;

        for (int i = 0; i < this.buffer.length; i++) {
            res.buffer[i] = this.buffer[i];
         }

        res.bitCountHigh = this.bitCountHigh;

        res.bitCountLow = this.bitCountLow;

        res.finished = this.finished;

        for (int i = 0; i < this.schedule.length; i++) {
            res.schedule[i] = this.schedule[i];
        }

        return res;
    }

    /**
     * Only indexes 0 to 4 are read or written by the hash.
     */
    private int[] state = new int[20];        // 160-bit integer (5 32-bits integers)

    /**
     * Initialize state and constants.
     */
    @Override
    public void initialize()
    {
        // Buffer bytes are not cleared here; each byte is overwritten before it is read again.
        this.bitCountLow = 0;
        this.bitCountHigh = 0;

        this.bufferLength = 0;

        this.state[0] = 0x67452301;
        this.state[1] = 0xefcdab89;
        this.state[2] = 0x98badcfe;
        this.state[3] = 0x10325476;
        this.state[4] = 0xc3d2e1f0;

        this.finished = false;
    }

    /**
     * Finish and perform post operations.
     *
     * @return The hash as byte array.
     *
     * @exception RpcException Thrown if SHA1 is not allowed.
     */
    @Override
    protected byte[] hashFinal()
    {
        // This check runs on every call, including calls after the hash has finished.
        if (!GlobalSettings.allowSha1) {
            throw new RpcException(702,
                "SHA1 is deprecated.");
        }

        // Padding runs once. Later calls rebuild the same bytes from the stored state, and the
        // counters can be zeroed because the length is already in the last block.
        if (this.finished == false) {
            // Padding
            this.padMessage();

            // Clear the buffer
            for (int i = 0; i < 64; i++) {
                this.buffer[i] = 0;
            }

            this.bitCountLow = 0;
            this.bitCountHigh = 0;

            this.finished = true;
        }

        // Process
        this.hashValue = new byte[20];
        for (int i = 0; i < 20; i++)
        {
            // The output is big-endian: byte i comes from word i/4, most significant byte first.
            // For example, i=5 takes bits 23..16 of state[1].
            this.hashValue[i] = (byte)(this.state[i >>> 2] >>> (8 * (3 - (i & 3))));
        }

        return this.hashValue;
    }

    private int[] schedule = new int[80];
    private int bufferLength = 0;
    private byte[] buffer = new byte[64];
    private int bitCountHigh = 0;
    private int bitCountLow = 0;
    private boolean finished = false;

    /**
     * Accept input and update the hash.
     *
     * @param input The given input.
     * @param offset The offset of the input.
     * @param count The count of the input.
     *
     * @exception RpcException Thrown if SHA1 is not allowed.
     */
    @Override
    protected void hashCore(byte[] input, int offset, int count)
    {
        if (!GlobalSettings.allowSha1) {
            throw new RpcException(702,
                "SHA1 is deprecated.");
        }

        // Validate the input
        if (input == null) {
            throw new IllegalArgumentException("data cannot be null.");
        }

        // Input is copied into the 64-byte buffer in pieces, and each full buffer is compressed at
        // once, so bufferLength stays below 64 between calls.
        int chunk = 0;
        int remain = count;

        // Process blocks
        while (remain > 0) {
            // Copy to buffer and analyze it
            chunk = Math.min(remain, 64 - this.bufferLength);
            System.arraycopy(input, offset, this.buffer, this.bufferLength, chunk);

            offset += chunk;
            remain -= chunk;

            // Update buffer length
            this.bufferLength += chunk;

            // Size
            int bitCount = this.bitCountLow + chunk * 8;
            // The 64-bit bit count is kept in two ints. A carry is detected when the low word goes
            // from negative to non-negative as unsigned. For example, -256 plus 512 gives 256 and
            // raises the high word by one. If the high word wraps to 0, the call returns and the
            // rest of the input is not hashed.
            if (this.bitCountLow < 0 && bitCount >= 0) {
                this.bitCountHigh += 1;

                if (this.bitCountHigh == 0) {
                    return;
                }
            }

            this.bitCountLow = bitCount;

            if (this.bufferLength == 64) {
                this.processBlock();
            }
        }
    }

    // Round constants
    private static final int[] roundConstants =
    {
        0x5a827999, 0x6ed9eba1, 0x8f1bbcdc, 0xca62c1d6,
    };

    private void processBlock()
    {
        // Create a scheduling
        for (int t = 0; t < 16; t++) {
            // Java bytes are signed, so each byte is masked before it is combined; otherwise sign
            // extension would set the high bits.
            this.schedule[t] = (this.buffer[t * 4] << 24) & ~0xffffff;
            this.schedule[t] |= (this.buffer[t * 4 + 1] << 16) & 0xff0000;
            this.schedule[t] |= (this.buffer[t * 4 + 2] << 8) & 0xff00;
            this.schedule[t] |= this.buffer[t * 4 + 3] & 0xff;
        }
        
        // Expands the 16 message words to 80, each rotated left by one bit.
        for (int t = 16; t < 80; t++) {
            // x = W_(t-3) xor W_(t-8) xor W_(t-14) xor W_(t-16)
            int x = this.schedule[t - 3] ^ this.schedule[t - 8] ^ this.schedule[t - 14] ^ this.schedule[t - 16];
            this.schedule[t] = (x << 1) | (x >>> 31);   // ROTL^1 (32-bit)
        }

        // Initialize A, B, C, D, E.
        int a = this.state[0];
        int b = this.state[1];
        int c = this.state[2];
        int d = this.state[3];
        int e = this.state[4];
        int temp;

        // Run the function
        // 0 <= t <= 19
        for (int t = 0; t < 20; t++) {
            // Rounds 0-19 use the choose function, 20-39 and 60-79 use parity, and 40-59 use
            // majority. The int additions wrap modulo 2^32 as SHA-1 requires.
            temp = (a << 5 | (a >>> 27)) + ((b & c) | ((~b) & d)) + e + this.schedule[t] + roundConstants[0];
            // Rotation
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;

            a = temp;
        }

        // 20 <= t <= 39
        for (int t = 20; t < 40; t++) {
            temp = (a << 5 | (a >>> 27)) + (b ^ c ^ d) + e + this.schedule[t] + roundConstants[1];
            // Rotation
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;

            a = temp;
        }

        // 40 <= t <= 59
        for (int t = 40; t < 60; t++) {
            temp = (a << 5 | (a >>> 27)) + ((b & c) | (b & d) | (c & d)) + e + this.schedule[t] + roundConstants[2];
            // Rotation
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;

            a = temp;
        }

        // 60 <= t <= 79
        for (int t = 60; t < 80; t++) {
            temp = (a << 5 | (a >>> 27)) + (b ^ c ^ d) + e + this.schedule[t] + roundConstants[3];
            // Rotation
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;

            a = temp;
        }

        // Update the state
        this.state[0] = this.state[0] + a;
        this.state[1] = this.state[1] + b;
        this.state[2] = this.state[2] + c;
        this.state[3] = this.state[3] + d;
        this.state[4] = this.state[4] + e;
        // The buffer is marked empty after each block, and padMessage relies on this.
        this.bufferLength = 0;
    }

    private void padMessage()
    {
        // 512-bit chunk. The last block should have 64-bit as the length of total message.
        // In case the last block fewer than 64 bits, padding is required.
        if (this.bufferLength > 55) {
            // Add a '1' bit and append with '0' bits to 512-bit.
            // No matter how, input message size will always be added with the length at the end
            // Last 64-bit is always the length of the message, thus, max. message bits to buffer is 447
            // as 512 bits is already used, and at least the minimal '1' bit is needed.
            this.buffer[this.bufferLength++] = (byte) 0x80;
            while (this.bufferLength < 64) {
                this.buffer[this.bufferLength++] = 0x00;
            }

            // With more than 55 bytes buffered, the length no longer fits after the 0x80 byte, so
            // one extra block is compressed. For example, 60 buffered bytes finish in two blocks.
            this.processBlock();

            // processBlock reset bufferLength to 0, so this zero-fills bytes 0 to 55 of the new
            // block.
            while (this.bufferLength < 56) {
                this.buffer[this.bufferLength++] = 0x00;
            }
        }
        else {
            this.buffer[this.bufferLength++] = (byte) 0x80;

            while (this.bufferLength < 56) {
                this.buffer[this.bufferLength++] = 0x00;
            }
        }

        // The bit length is written big-endian, high word first, into bytes 56 to 63.
        this.buffer[56] = (byte)(this.bitCountHigh >>> 24);
        this.buffer[57] = (byte)(this.bitCountHigh >>> 16);
        this.buffer[58] = (byte)(this.bitCountHigh >>> 8);
        this.buffer[59] = (byte)(this.bitCountHigh);
        this.buffer[60] = (byte)(this.bitCountLow >>> 24);
        this.buffer[61] = (byte)(this.bitCountLow >>> 16);
        this.buffer[62] = (byte)(this.bitCountLow >>> 8);
        this.buffer[63] = (byte)(this.bitCountLow);

        this.processBlock();
    }
}
