package IxviNo;

import java.util.Vector;

/**
 * A Class used to parse a sequence of ParseElements of the same type.
 */
abstract class ContainerParser extends ParseElement
{
    // The total number of bytes consumed by the children
	private int consumedLength = 0;
	/**
	 * Holds ParseElement instances; the last one may still be partly parsed.
	 */
	Vector children = new Vector();

	public ContainerParser() {
		tag = 49;
	}

    /**
     * Adds a ParseElement to the end of the list of children.
     * @param element The element to be added.
     */
	public void addChild(ParseElement element) {
		children.add(element);
	}

	/*
	 * @return The total number of child ParseElement objects.
	 */
	public int childCount() {
		return children.size();
	}

	/**
     * Gets a child, specified by index
     * @param index The index of the child to retrieve
     * @return The child element referenced by index.
     */
	public ParseElement getChild(int index) {
		return (ParseElement) children.get(index);
	}

	// The actual parsing method
	@Override
	protected int parseContent(byte[] line, int consumed) {
		// Input can end mid-child. The unfinished last child is resumed on the next call instead
		// of a new one being created.
		while (!done) {
			ParseElement element;
			int childSize = children.size();

			/* Check the last element of children to see if it's
			 * still being parsed; if so, just continue where we
			 * left off before.
			 */
			if (childSize > 0 && !getChild(childSize - 1).done) {
				element = getChild(childSize - 1);
			} else { // Otherwise, create a new element.
				element = createChild();
				children.add(element);
			}
			element.setStrict(false);
			int result = element.parse(line, consumed);

			// The child needs more bytes; it stays in children and the container stays not done.
			if (!element.done) {
				return result;
			}

			element.finish();
			// In indefinite-length content, a finished child with tag 0 is the end marker. It is
			// dropped, not kept as data, and its length is not added.
			if (indefiniteLength && element.tag == 0) { // the end-of-contents octets, read as a child when not right after one
				children.remove(element);
				done = true;
				return result;
			}

			consumed = advanceConsumed(
					element.headerLength + element.contentLength,
					line,
					result);
		}
		
		return consumed;
	}

	/**
	 * @return A new instance of the derived type of ParseElement which is parsed
	 *     by the container.
	 */
	abstract protected ParseElement createChild();

	/**
	 * Updates the state of the Container after the child parsing has finished.
	 * @param len The number of bytes taken by the finished child.
	 * @param line The current line being parsed.
	 * @param consumed The current position in line.
	 * @return The position in line after the child.
	 */
	protected int advanceConsumed(int len, byte[] line, int consumed) {
		// For a definite length, parsing ends once the children's total reaches contentLength.
		// With contentLength 10 and children of 4 and 6 bytes, it is done after the second.
		consumedLength += len;
		if (indefiniteLength) {
			/* Two zero bytes mark the end of the contents,
			 * so there isn't any more data to parse, and we are done.
			 */
			if (line.length > consumed + 1
					&& readByte(line, consumed) == 0
					&& readByte(line, consumed + 1) == 0)
			{
				done = true;
				consumed += 2;
			}
		} else if (consumedLength >= contentLength) {
			done = true;
		}

		return consumed;
	}
}
