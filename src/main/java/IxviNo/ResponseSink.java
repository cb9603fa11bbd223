package IxviNo;

/**
 * A destination that response records are written to.
 */
public interface ResponseSink {
	void configure(OutputContext context) throws ResponseException;

	void report(OutputContext context, RecordSet values) throws ResponseException;
}
