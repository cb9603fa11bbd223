package IxviNo;

/*
 * A command for ProtocolParser: its type, its text (rows of delimited values), the context it
 * belongs to and the database it runs in ("" for the parser's own).
 */
public class ProtocolCommand {
	final int type;
	final String text;
	final String context;
	final String database;

	/** A plain text command (type 0) in the parser's database. */
	public ProtocolCommand(String text) {
		this(0, text, "", "");
	}

	public ProtocolCommand(int type, String text, String context, String database) {
		this.type = type;
		this.text = text == null ? "" : text;
		this.context = context == null ? "" : context;
		this.database = database == null ? "" : database;
	}
}
