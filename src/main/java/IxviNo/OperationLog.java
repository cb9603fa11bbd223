package IxviNo;

import java.util.function.Consumer;
import java.util.function.Supplier;

/*
 * The log an operation writes to: entries at or below its verbosity go to the sink, tagged with
 * the area they are filed under, or with their error code when recorded as failures.
 */
public class OperationLog {
    private final int verbosity;
    private final Consumer<String> sink;

    public OperationLog(int verbosity, Consumer<String> sink) {
        this.verbosity = verbosity;
        this.sink = sink;
    }

    public void log(int level, ErrorCodes area, String format, Object... args) {
        // Lower levels matter more. With verbosity 2, levels 2 and below are written.
        if (level <= verbosity) {
            sink.accept(area + " " + ErrorFactory.format(format, args));
        }
    }

    // Records an entry with its code; the message is only built when the entry is written.
    public void record(int level, int code, Supplier<String> message) {
        if (level <= verbosity) {
            // The message is only built for an entry that is written.
            sink.accept(code + " " + message.get());
        }
    }
}
