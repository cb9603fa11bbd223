package IxviNo;

public class ScopedPair extends ObjectPair {
	/**
	 * Creates a paired object with the objects specified as
	 * members.
	 * 
	 * @param a the first member.
	 * @param b the second member.
	 */
	public ScopedPair(Object a, Object b) {
		super(a, b);
		// Every ScopedPair is created with scope 1.
		setScope(1);
	}
}
