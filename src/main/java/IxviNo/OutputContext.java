package IxviNo;

import java.io.OutputStream;

/**
 * The environment a response is written in: the target stream and the output options.
 */
public class OutputContext {
	/**
	 * The output options.
	 */
	public static class Options {
		/**
		 * True (the default) to write one field a line, false to write records as table rows.
		 */
		public boolean singleColumn = true;

		/**
		 * The column width, as text; null keeps the default.
		 */
		public String width;
	}

	/**
	 * The stream is public and can be replaced after construction.
	 */
	public OutputStream stream;

	/**
	 * Each context has its own Options: one field a line, default width.
	 */
	public Options options = new Options();

	public OutputContext(OutputStream stream) {
		this.stream = stream;
	}
}
