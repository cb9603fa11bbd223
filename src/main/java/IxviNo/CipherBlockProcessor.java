package IxviNo;

class CipherBlockProcessor extends BlockProcessor {
  private int[] keySchedule;
  
  CipherBlockProcessor(byte[] key, byte[] init, int bitCount,
      int collatingMode, int sharedHandleThreshold) {
    super(init, 8, 8, bitCount, collatingMode, sharedHandleThreshold);
    keySchedule = CipherCore.expandKey(key);
    hasKey = true;
    hasIv = true;
  }

  @Override
  protected void processBlock() throws Exception {
      CipherCore.encrypt(block, keySchedule);
  }
}
