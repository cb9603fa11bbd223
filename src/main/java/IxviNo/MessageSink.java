package IxviNo;

/*
 * A destination for the driver's output messages; TableSink writes them as records.
 */
public interface MessageSink {
}
