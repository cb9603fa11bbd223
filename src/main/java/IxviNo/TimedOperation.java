package IxviNo;

/**
 * An operation that can be run and reports the time its last run took.
 */
interface TimedOperation {
  /**
   * No checked exception can escape; failures surface unchecked.
   */
  void run() throws RuntimeException;

  long getElapsed();
}
