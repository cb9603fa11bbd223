/*
 * Steps through the given keys in list order; hasNext guards each next, which advances index.
 */
package IxviNo;

import java.util.List;

/*
 * Walks a list of table keys.
 */
class KeyEnumerator {
	private final List<String> keys;
	private int index = 0;

	KeyEnumerator(List<String> keys) {
		this.keys = keys;
	}

	public boolean hasNext() {
		return index < keys.size();
	}

	public String next() {
		return keys.get(index++);
	}
}
