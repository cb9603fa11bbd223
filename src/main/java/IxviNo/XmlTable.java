package IxviNo;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/*
 * An XML document read element by element (javax.xml DOM): setPath selects an element by its
 * absolute path ("/QBXML/QBXMLMsgsRs"), getChildName and getValue read its child elements and its
 * attributes by position, toXml writes the whole document back.
 */
public class XmlTable {
	private String input;
	private Document document;
	private Element current;

	public void setInput(String xml) {
		input = xml;
	}

	public void parse() throws XmlException {
		if (input == null)
			throw new XmlException("No XML to parse.", null);
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external entities and DTDs are not read
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException e) { }
				// Errors and fatal errors abort the parse; warnings are dropped.
				public void error(SAXParseException e) throws SAXParseException { throw e; }
				public void fatalError(SAXParseException e) throws SAXParseException { throw e; }
			});
			document = builder.parse(new InputSource(new StringReader(input)));
			current = document.getDocumentElement();
		} catch (Exception e) {
			throw new XmlException("The input is not XML: " + e.getMessage(), e);
		}
	}

	// Selects the element at the path: each step is the first child element of that name.
	public void setPath(String path) throws XmlException {
		Node node = document;
		// The leading "/" gives an empty first step, which is skipped. The first real step is
		// matched against the root element.
		for (String name : path.split("/")) {
			if (name.isEmpty())
				continue;
			Node child = node == null ? null : node.getFirstChild();
			while (child != null && !(child instanceof Element && child.getNodeName().equals(name)))
				child = child.getNextSibling();
			// Once a step finds nothing, node stays null for the rest of the path and the check
			// below throws.
			node = child;
		}
		if (!(node instanceof Element))
			throw new XmlException("No element at " + path, null);
		current = (Element) node;
	}

	// Name of the selected element's index-th child element, from 0.
	public String getChildName(int index) throws XmlException {
		int count = 0;
		for (Node child = current.getFirstChild(); child != null; child = child.getNextSibling()) {
			// Only element children are counted; text and comments between them are skipped.
			if (child instanceof Element && count++ == index)
				return child.getNodeName();
		}
		throw new XmlException("The element " + current.getNodeName() + " has no child " + index, null);
	}

	// Value of the selected element's index-th attribute, from 0, in the order of its start tag (the
	// DOM keeps them sorted by name); "" when it has none there.
	public String getValue(int index) {
		// getElementsByTagName("*") lists elements in document order, root included, so position
		// is the index of current's start tag.
		NodeList elements = document.getElementsByTagName("*");
		int position = 0;
		while (elements.item(position) != current)
			position++;
		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
			// The input is parsed again with a stream reader to get attribute order. This relies
			// on input still being the text that parse read.
			XMLStreamReader reader = factory.createXMLStreamReader(new StringReader(input));
			// The loop stops at the start tag whose index equals position: for position 2, that is
			// the third START_ELEMENT.
			while (reader.next() != XMLStreamReader.START_ELEMENT || position-- > 0) {
			}
			return index < reader.getAttributeCount() ? reader.getAttributeValue(index) : "";
		} catch (XMLStreamException e) {
			return "";
		}
	}

	public String toXml() throws ProviderException {
		try {
			StringWriter out = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw ErrorUtils.wrap(e);
		}
	}
}
