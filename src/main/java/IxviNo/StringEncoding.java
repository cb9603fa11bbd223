package IxviNo;

import java.nio.charset.StandardCharsets;

/**
 * Text encoding of the console output.
 */
class StringEncoding {
	static byte[] toBytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
