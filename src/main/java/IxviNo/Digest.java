package IxviNo;

/**
 * Base of the message digests: a subclass feeds input to hashCore and finishes with
 * hashFinal; computeHash runs both over a byte array and makes the digest ready again.
 */
public abstract class Digest
{
    // Size of the hash in bits
    protected int hashSize;

    // The last hash computed
    protected byte[] hashValue;

    /**
     * Resets the digest to its initial state.
     */
    public abstract void initialize();

    /**
     * Adds count bytes of input, from offset, to the running hash.
     */
    protected abstract void hashCore(byte[] input, int offset, int count);

    /**
     * Finishes the running hash and returns it.
     */
    protected abstract byte[] hashFinal();

    /**
     * Computes the hash of the given bytes, continuing any running hash, and
     * leaves the digest initialized for the next input.
     *
     * @param data The bytes to hash.
     * @return The hash, hashSize / 8 bytes.
     */
    public byte[] computeHash(byte[] data)
    {
        this.hashCore(data, 0, data == null ? 0 : data.length);
        byte[] result = this.hashFinal();
        this.initialize();
        return result;
    }
}
