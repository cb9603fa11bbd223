/*
 * Encrypts data with a block cipher that a subclass supplies through processBlock, chaining blocks
 * in CBC, ECB or CFB mode. encryptInto streams: it puts held-back bytes in front of the new input,
 * transforms only whole units and keeps the rest in pending for the next call. encrypt finishes a
 * message: it pads, transforms everything, then clears register and pending so the next call
 * starts again from the IV. transform seeds the register on its first block and keeps it across
 * encryptInto calls.
 */
package IxviNo;

import java.util.Arrays;

/**
 * Runs a block cipher in a chaining mode with padding. A subclass sets the key and
 * encrypts {@link #block} in place in processBlock().
 *
 * Modes (numbered as in .NET's CipherMode): 1 CBC, 2 ECB, 4 CFB with bitCount feedback bits.
 * Padding: 1 none, 2 PKCS#7 (PKCS#5 for 8-byte blocks), 3 zeros.
 */
abstract class BlockProcessor implements CipherEngine {
  static final int MODE_CBC = 1;
  static final int MODE_ECB = 2;
  static final int MODE_CFB = 4;
  static final int PADDING_NONE = 1;
  static final int PADDING_PKCS7 = 2;
  static final int PADDING_ZEROS = 3;

  protected byte[] block;
  protected boolean hasKey;
  protected boolean hasIv;

  private final byte[] iv;
  private final int inputBlockSize;
  private final int outputBlockSize;
  private final int bitCount;
  private final int mode;
  private final int padding;

  // Chaining value (CBC) or shift register (CFB); null before the first block
  private byte[] register;
  // Input held back until a whole unit is there
  private byte[] pending = new byte[0];

  BlockProcessor(byte[] iv, int inputBlockSize, int outputBlockSize, int bitCount,
      int mode, int padding) {
    this.iv = iv;
    this.inputBlockSize = inputBlockSize;
    this.outputBlockSize = outputBlockSize;
    this.bitCount = bitCount;
    this.mode = mode;
    this.padding = padding;
    this.block = new byte[inputBlockSize];
    if (mode != MODE_CBC && mode != MODE_ECB && mode != MODE_CFB) {
      throw new IllegalArgumentException("Unsupported cipher mode: " + mode);
    }
  }

  /** Encrypts block in place. */
  protected abstract void processBlock() throws Exception;

  @Override
  public int getInputBlockSize() {
    return inputBlockSize;
  }

  @Override
  public int getOutputBlockSize() {
    return outputBlockSize;
  }

  @Override
  public int encryptInto(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
    byte[] data = withPending(in, off, len);
    // A CFB unit is bitCount / 8 bytes. For example, with 16-byte blocks in CBC and 37 bytes in,
    // whole is 32, 5 bytes stay pending, and 32 bytes are written and returned.
    int unit = mode == MODE_CFB ? bitCount / 8 : inputBlockSize;
    int whole = data.length - data.length % unit;
    pending = Arrays.copyOfRange(data, whole, data.length);
    return transform(data, whole, out, outOff);
  }

  @Override
  public byte[] encrypt(byte[] in, int off, int len) throws Exception {
    byte[] data = pad(withPending(in, off, len));
    if (mode != MODE_CFB && data.length % inputBlockSize != 0) {
      throw new IllegalArgumentException("Length of the data to encrypt is not a whole number of blocks.");
    }
    byte[] out = new byte[data.length];
    transform(data, data.length, out, 0);
    register = null;
    pending = new byte[0];
    return out;
  }

  private byte[] withPending(byte[] in, int off, int len) {
    byte[] data = Arrays.copyOf(pending, pending.length + len);
    System.arraycopy(in, off, data, pending.length, len);
    return data;
  }

  private byte[] pad(byte[] data) {
    int rest = data.length % inputBlockSize;
    if (padding == PADDING_PKCS7) {
      // PKCS#7 always adds bytes: rest 0 adds a full block of value inputBlockSize, and 13 bytes
      // with 8-byte blocks get 3 bytes of value 3.
      int n = inputBlockSize - rest;
      byte[] padded = Arrays.copyOf(data, data.length + n);
      Arrays.fill(padded, data.length, padded.length, (byte) n);
      return padded;
    }
    // Zero padding adds nothing to a length that already fits; with no padding the length check in
    // encrypt rejects a partial block.
    if (padding == PADDING_ZEROS && rest != 0) {
      return Arrays.copyOf(data, data.length + inputBlockSize - rest);
    }
    return data;
  }

  // Encrypts len bytes of data into out; returns len.
  private int transform(byte[] data, int len, byte[] out, int outOff) throws Exception {
    if (register == null) {
      if (!hasKey) {
        throw new IllegalStateException("No key has been set.");
      }
      // The IV is cut or zero-filled to inputBlockSize; with no IV the register starts all zero.
      register = hasIv && iv != null ? Arrays.copyOf(iv, inputBlockSize) : new byte[inputBlockSize];
    }
    int bs = inputBlockSize;
    if (mode == MODE_CFB) {
      int segment = bitCount / 8;
      for (int i = 0; i < len; i += segment) {
        // The final segment from encrypt may be shorter than a full one.
        int n = Math.min(segment, len - i);
        System.arraycopy(register, 0, block, 0, bs);
        processBlock();
        // Shifts the register left by n bytes; the ciphertext just made fills the freed end, so
        // each keystream block depends on earlier ciphertext.
        System.arraycopy(register, n, register, 0, bs - n);
        for (int j = 0; j < n; j++) {
          out[outOff + i + j] = (byte) (data[i + j] ^ block[j]);
          register[bs - n + j] = out[outOff + i + j];
        }
      }
      return len;
    }
    for (int i = 0; i < len; i += bs) {
      for (int j = 0; j < bs; j++) {
        // CBC XORs each block with the previous ciphertext block, or with the IV for the first
        // block.
        block[j] = mode == MODE_CBC ? (byte) (data[i + j] ^ register[j]) : data[i + j];
      }
      processBlock();
      System.arraycopy(block, 0, out, outOff + i, bs);
      if (mode == MODE_CBC) {
        // The ciphertext becomes the chaining value for the next block.
        System.arraycopy(block, 0, register, 0, bs);
      }
    }
    return len;
  }
}
