package IxviNo;

import java.util.ArrayList;
import java.util.Hashtable;

/*
 * Hashtable helpers: a snapshot of the keys, so a table can change while they are walked.
 */
class HashtableUtil {
	static KeyEnumerator keys(Hashtable<String, ?> table) {
		return new KeyEnumerator(new ArrayList<String>(table.keySet()));
	}

	static Object lookup(Hashtable<String, ?> table, String key) {
		return table.get(key);
	}
}
