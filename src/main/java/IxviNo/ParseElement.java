package IxviNo;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * One BER element (tag, length, content) read from bytes that may arrive in several pieces:
 * parse is called with each piece and returns the position after what it took.
 * The content goes to parseContent; this class keeps it as bytes, a subclass may read
 * structured content there. finish is called once the element is done.
 */
class ParseElement
{
	int tag;
	boolean done;
	int headerLength;
	int contentLength;
	boolean indefiniteLength;
	// The content, set by finish (without the end-of-contents octets)
	byte[] content = Defaults.EMPTY_BYTES;

	// Strict: the tag read must be the one set in tag. Otherwise any tag is taken.
	private boolean strict = true;
	private boolean headerDone;
	private int lengthBytes;
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	// The element being read inside indefinite-length content
	private ParseElement nested;

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	/**
	 * Parses from pos in bytes, going on from where the last piece ended.
	 * @return The position in bytes after what was parsed.
	 */
	public int parse(byte[] bytes, int pos) {
		while (!headerDone && pos < bytes.length) {
			int b = readByte(bytes, pos++);
			headerLength++;
			if (headerLength == 1) {
				if (strict && b != tag) {
					throw new IllegalArgumentException("Expected BER tag " + tag + ", found " + b);
				}
				tag = b;
			} else if (headerLength == 2 && b == 0x80) {
				indefiniteLength = true;
				headerDone = true;
			} else if (headerLength == 2 && b > 0x80) {
				lengthBytes = b & 0x7F;
				if (lengthBytes > 4) {
					throw new IllegalArgumentException("BER length of " + lengthBytes + " bytes");
				}
			} else {
				contentLength = (contentLength << 8) | b;
				headerDone = headerLength == 2 || --lengthBytes == 0;
			}
		}
		if (!headerDone) {
			return pos;
		}
		if (!indefiniteLength && contentLength == 0) {
			done = true;
		}
		if (done || pos >= bytes.length) {
			return pos;
		}
		int start = pos;
		pos = parseContent(bytes, pos);
		if (indefiniteLength) {
			contentLength += pos - start;
		}
		return pos;
	}

	/**
	 * Takes content from consumed in line; sets done once the content has all been read.
	 * @return The position in line after what was taken.
	 */
	protected int parseContent(byte[] line, int consumed) {
		if (!indefiniteLength) {
			int n = Math.min(contentLength - buffer.size(), line.length - consumed);
			buffer.write(line, consumed, n);
			done = buffer.size() == contentLength;
			return consumed + n;
		}
		// Content of unknown length: the elements in it, up to the end-of-contents octets
		while (!done && consumed < line.length) {
			if (nested == null || nested.done) {
				nested = new ParseElement();
				nested.setStrict(false);
			}
			int start = consumed;
			consumed = nested.parse(line, consumed);
			buffer.write(line, start, consumed - start);
			done = nested.done && nested.tag == 0;
		}
		return consumed;
	}

	// The byte at pos, from 0 to 255
	protected int readByte(byte[] line, int pos) {
		return line[pos] & 0xFF;
	}

	// Called once the element is done: keeps its content.
	public void finish() {
		byte[] all = buffer.toByteArray();
		// Indefinite-length content read here ends with the end-of-contents octets
		content = nested != null ? Arrays.copyOf(all, all.length - 2) : all;
	}
}
