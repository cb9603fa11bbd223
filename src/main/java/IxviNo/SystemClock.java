package IxviNo;

/*
 * The clock the driver reads the time from. now() counts whole seconds since the epoch:
 * timeouts such as AsyncTimeout are set in seconds and added to it.
 */
public class SystemClock {
    private static final SystemClock INSTANCE = new SystemClock();

    public static SystemClock getInstance() {
        return INSTANCE;
    }

    public long now() {
        return System.currentTimeMillis() / 1000;
    }

    // The current year, for the pages the driver shows.
    public int getYear() {
        return java.time.Year.now().getValue();
    }
}
