package IxviNo;

/*
 * Core helpers of the driver that are not about strings (those are in StringUtils).
 */
public class CoreUtils {

	// Waits the given milliseconds on lock (a notify on it ends the wait early); an interrupt raises an error.
	public static void sleep(Object lock, int milliseconds) throws ProviderException {
		synchronized (lock) {
			try {
				// A wait of 0 milliseconds has no timeout and lasts until a notify; a negative
				// value throws IllegalArgumentException.
				lock.wait(milliseconds);
			} catch (InterruptedException e) {
				// Restores the interrupt flag before wrapping, so callers further up still see the
				// interrupt.
				Thread.currentThread().interrupt();
				throw ErrorUtils.wrap(e);
			}
		}
	}

	// The name an object is known by in errors: the simple name of its class.
	public static String nameOf(Object o) {
		return o.getClass().getSimpleName();
	}
}
