/*
 * Runs each component in array order and adds up their elapsed times; the sum is reset at the
 * start of every run, so getElapsed reports only the latest run.
 */
package IxviNo;

final class CompositeTiming implements TimedOperation {
  private final TimedOperation[] components;
  private long total;

  public CompositeTiming(TimedOperation[] components) {
    this.components = components;
    this.total = 0;
  }

  @Override
  public void run() throws RuntimeException {
    total = 0;
    for (TimedOperation comp : components) {
      comp.run();
      total += comp.getElapsed();
    }
  }

  @Override
  public long getElapsed() {
    return this.total;
  }
}
