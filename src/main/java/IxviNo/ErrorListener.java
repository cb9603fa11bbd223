/*
 * Callback contract for reporting an error as a numeric code with message text.
 */
package IxviNo;

public interface ErrorListener {

	void onError(int code, String message);

}
