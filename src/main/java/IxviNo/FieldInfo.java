package IxviNo;

/**
 * What a record field name says: its kind (the prefix before ':', such as "rss") and its label.
 */
public class FieldInfo {
	public final String kind;

	public final String label;

	public FieldInfo(String kind, String label) {
		this.kind = kind;
		this.label = label;
	}
}
