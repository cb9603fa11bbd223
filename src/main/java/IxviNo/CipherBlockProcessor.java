/*
 * Runs each block held by the base BlockProcessor through CipherCore.encrypt, using a key schedule
 * expanded once from the key.
 */
package IxviNo;

class CipherBlockProcessor extends BlockProcessor {
  private int[] keySchedule;
  
  CipherBlockProcessor(byte[] key, byte[] iv, int bitCount,
      int mode, int padding) {
    super(iv, 8, 8, bitCount, mode, padding);
    keySchedule = CipherCore.expandKey(key);
    hasKey = true;
    hasIv = true;
  }

  @Override
  protected void processBlock() throws Exception {
      CipherCore.encrypt(block, keySchedule);
  }
}
