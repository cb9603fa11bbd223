package IxviNo;

/**
 * An operation that can be run and reports the time its runs took.
 */
interface TimedOperation {
  void run() throws RuntimeException;

  long getElapsed();
}
