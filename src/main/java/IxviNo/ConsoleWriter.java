package IxviNo;

import java.util.Arrays;
import java.util.Vector;

/**
 * <p>
 * This class writes response records to the console, either one field per
 * line or as table rows.
 * </p>
 */
public class ConsoleWriter implements ResponseSink {
	/**
	 * The width of each output column.
	 */
	private int maxWidth = 20;
	
	/**
	 * The display mode (zero if each field is output on its own line and one if
	 * records should be output as table rows).
	 */
	private int mode = 0;
	
	/**
	 * The number of columns added for the current item.
	 */
	private int columnCount = 0;
	
	/**
	 * The names of the columns chosen from the first record.
	 */
	private Vector columns = null;
	
	/**
	 * The current buffer of pending output.
	 */
	private StringBuffer output = new StringBuffer();
	
	/**
	 * A counter of records encountered by this object.
	 */
	private int itemCount = 0;
	
	/**
	 * The current header line for row output.
	 */
	private String headerLine = "";
	
	/**
	 * The current body of the response being written.
	 */
	private String body = "";
	
    /**
	 * Appends the items specified to an in-memory buffer for
	 * in-memory or streamed output.
	 * 
	 * @param values the record set to be output.
	 */
	private void appendItems(RecordSet values) {
		// Read all the record names, sorted alphabetically.
		Vector v = values.getNames(null, false);
		String[] names = new String[v.size()];
		for (int i = 0; i < v.size(); i++) names[i] = (String) v.elementAt(i);
		// Sorting fixes the field order, so the one-field-per-line output and the column order
		// chosen from the first record are repeatable.
		Arrays.sort(names);
		
		// Are we displaying one field per line, or table rows?
		if (mode == 0) {
			// This is one field per output line.
			body += "\n  ##### Item " + itemCount + "#####\n";
			for (int i = 0; i < names.length; i++) {
				String name = names[i];
				if (RecordUtils.findField(name) == null) continue;
				body += "\n" + pad(name) + " : " + joinValues(values.getValues(name, true));
			}
		}
		else {
			// The columns are chosen from the first record.
			if (columns == null) {
				// Determine which columns to display.
				columns = new Vector();
				for (int i = 0; i < names.length; i++) {
					String name = names[i];
					FieldInfo record = RecordUtils.findField(name);
					if (record == null) continue;
					
					// Skip fields of the "rss" kind.
					if (record.kind != null && record.kind.equals("rss")) continue;
					columns.add(name);
					headerLine += pad(record.label);
					body += pad(joinValues(values.getValues(name, true)));
					columnCount++;
				}
				
				// If no column was chosen, use all of them.
				if (columnCount == 0) {
					for (int i = 0; i < names.length; i++) {
						String name = names[i];
						FieldInfo record = RecordUtils.findField(name);
						if (record == null) continue;
						columns.add(name);
						headerLine += pad(record.label);
						body += pad(joinValues(values.getValues(name, true)));
						columnCount++;
					}
				}
			}
			else {
				// Get the column values in a repeatable order.
				for (int i = 0; i < columns.size(); i++) {
					String name = (String) columns.elementAt(i);
					body += pad(joinValues(values.getValues(name, true)));
				}
			}
		}
	}
	
	/**
	 * Writes the items specified to the location specified.
	 * 
	 * @param context the target to which results will be written.
	 * @param values the record set to output.
	 * @exception ResponseException if an I/O error occurs.
	 */
	@Override
	public void report(OutputContext context, RecordSet values) throws ResponseException {
		columnCount = 0;
		itemCount++;
		headerLine = "";
		body = "";
		
		// Append the items.
		appendItems(values);
		
		// The header is shown once for the entire response.
		if (itemCount == 1) output.append(headerLine + "\n");
		output.append(body + "\n");

		// Write the output generated for the last response.
		flushOutput(context);
	}
	
	/**
	 * Flushes the current output buffer to the console stream.
	 * 
	 * @exception ResponseException if an I/O error occurs.
	 */
	private void flushOutput(OutputContext context) throws ResponseException {
		try {
			byte[] b = StringEncoding.toBytes(output.toString());
			if (context.stream != null) {
				context.stream.write(b);
				context.stream.flush();
			}
			// The buffer is cleared only after a successful write, or when there is no stream. If
			// the write fails, the text stays pending for the next flush.
			output = new StringBuffer();
		}
		catch (Exception e) {
			throw new ResponseException("rsb:console_repsonse", "Unable to write to the console." + "The write failed because of the following error." + AppException.describe(e));
		}
	}
	
	/**
	 * Joins all values in the string vector provided, using commas as the separator.
	 * 
	 * @param v the vector to join.
	 * @return the joined string.
	 */
	private String joinValues(Vector v) {
		String value = "";
		if (v != null) {
			// Add each value.
			if (v.size() == 1) {
				value = (String) v.elementAt(0);
			}
			else {
				for (int i = 0; i < v.size(); i++) {
					// Add a comma if this is not the first value.
					if (i != 0) value += ',';
					value += RecordUtils.escape((String) v.elementAt(i), new char[] { ',' }, '/');
				}
			}
		}
		return value;
	}
	
	/**
	 * Pads the string specified to fill out the current column width.
	 * 
	 * @param data the data to pad.
	 * @return the padded string.
	 */
	private String pad(String data) {
		// Truncate the string if it is too long.
		if (data.length() > (maxWidth - 1)) data = data.substring(0, maxWidth - 6) + " ...";
		
		// Pad the string to fill out the line.
		for (;;) {
			if (maxWidth - data.length() > 0) {
				// Mode 0 pads on the right, which left-aligns the value. Table mode pads on the
				// left, which right-aligns it.
				if (mode == 0)
					data += " ";
				else
					data = " " + data;
			}
			else
				break;
		}
		return data;
	}
	
	/**
	 * Configures this console writer object with the environment specified. 
	 * 
	 * @param context the output context.
	 * @exception ResponseException if the output stream encapsulated by the context cannot be
	 * initialized.
	 */
	@Override
	public void configure(OutputContext context) throws ResponseException {
		// Get the display mode.
		if (!context.options.singleColumn) mode = 1;
		
		// Get the column width.
		String s = context.options.width;
		if (s != null) {
			int i = RecordUtils.toInt(s);
			// A value of zero keeps the current width. The floor of 10 keeps maxWidth - 6 positive
			// for the cut in pad.
			if (i != 0) maxWidth = i;
			if (maxWidth < 10) maxWidth = 10;
		}
	}
}
