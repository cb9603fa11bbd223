package IxviNo;

/**
 * A pair of objects with a scope.
 */
public class ObjectPair {
	private final Object first;
	private final Object second;
	private int scope;

	public ObjectPair(Object a, Object b) {
		this.first = a;
		this.second = b;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}
}
