/*
 * Parses XML pushed in by the caller and reports each piece to a SessionListener. The outer class
 * keeps the settings, the entity tables and the current element, and creates one Document per
 * document. A Document is the Reader that a parser thread of its own reads from. write() hands
 * characters to that thread and blocks until the thread has consumed them. The nested Events
 * handler turns SAX callbacks into listener calls through emit, and keeps the open-element stack,
 * so tree, ids and entities can be read between writes. A document is started by writeChars and
 * ended by finishDocument or close; setText runs that whole sequence.
 */
package IxviNo;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;
import org.xml.sax.ext.Locator2;

/*
 * A push XML parser for the service components. XML written in (setText, or writeChars in pieces
 * closed by finishDocument) is parsed by the JDK's SAX parser on a thread of its own; each write
 * returns once the parser has read all it was given, so the events of what was written (elements,
 * attributes, text, CDATA, comments, PIs, namespaces, DTD declarations, errors) have reached the
 * SessionListener by then. Between writes the current element (the innermost open one, or the
 * root once the document is done) can be read: its name, attributes and children.
 */
public class ProtocolHandler {
    /** Set by the owner while it sets the handler up; no events are raised meanwhile. */
    public boolean initializing;

    /**
     * May be null; emit then raises nothing.
     */
    private final SessionListener listener;
    /**
     * Read once, when a Document's parser thread builds its factory, so a change takes effect only
     * for documents started afterwards.
     */
    private boolean validating;
    private boolean preserveWhitespace = true;
    private boolean expandEntities = true;
    private boolean coalescing = true;
    private boolean embedded;
    private String userName = "";

    // entities by name: the predefined ones, those the document declares, those given to declare()
    private final Map<String, String> entities = new LinkedHashMap<>();
    /**
     * Entities given to declare(); unlike the document's own declarations, reset copies these back
     * into entities, so they outlast each document.
     */
    private final Map<String, String> declared = new LinkedHashMap<>();
    /**
     * System ids of the external and unparsed entities the document declares, by name; an entity
     * listed here is reported as "external".
     */
    private final Map<String, String> externalPaths = new HashMap<>();

    /**
     * The document in progress, or null; writeChars creates one when null.
     */
    private Document doc;
    private String systemId = "";
    private String publicId = "";
    private String encoding = "";
    private String version = "";
    /**
     * The innermost open element; after the root closes it stays on the root, so the whole tree is
     * readable once the document ends.
     */
    private XmlNode current;

    /** Reports to listener; env is the owner's, the handler needs nothing from it. */
    public ProtocolHandler(SessionListener listener, Object env) {
        this.listener = listener;
        // Seeds entities with the five predefined ones before any document is written.
        reset();
    }

    public void setValidating(boolean validating) throws ServiceException {
        this.validating = validating;
    }

    /** When false, text that is only whitespace is not reported. */
    public void setPreserveWhitespace(boolean preserveWhitespace) throws ServiceException {
        this.preserveWhitespace = preserveWhitespace;
    }

    // amp, lt, gt, quot and apos stand for text of the document, not for entity references
    private static boolean isPredefined(String name) {
        // Used by startEntity and endEntity to ignore these references, so they raise no entity
        // events and do not change the skip depth.
        return name.equals("amp") || name.equals("lt") || name.equals("gt") || name.equals("quot") || name.equals("apos");
    }

    /** When false, entity references are reported but their content is not. */
    public void setExpandEntities(boolean expandEntities) throws ServiceException {
        this.expandEntities = expandEntities;
    }

    /** When true, adjacent pieces of text are reported as one. */
    public void setCoalescing(boolean coalescing) throws ServiceException {
        this.coalescing = coalescing;
    }

    /** Marks the handler as working inside another component. */
    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** Drops any document in progress and parses s as a whole document ("" only resets). */
    public void setText(String s) throws ServiceException {
        // Any document in progress is dropped silently first; a null or empty s then leaves the
        // handler reset with no document.
        close();
        if (s != null && !s.isEmpty()) {
            writeChars(s.toCharArray(), 0, s.length());
            finishDocument();
        }
    }

    /** Writes the next piece of the document; its events are raised before this returns. */
    public void writeChars(char[] ch, int start, int length) throws ServiceException {
        // Each new document begins from a reset: only the predefined and declare() entities, empty
        // ids, no current element. Creating the Document also starts its parser thread.
        if (doc == null) {
            reset();
            doc = new Document();
        }
        // Blocks until the parser thread has taken every character written and asks for more, or
        // has stopped. A RuntimeException caught on that thread is rethrown here.
        doc.write(ch, start, length, false);
    }

    /** Ends the document written so far; a document cut short is reported as an error. */
    public void finishDocument() throws ServiceException {
        if (doc != null) {
            Document d = doc;
            // Cleared before the final write, so the handler has no document even if that write
            // throws.
            doc = null;
            // The end flag makes the reader return end of stream. The call waits until parsing has
            // finished, so a cut-short document raises its fatal error before this returns.
            d.write(new char[0], 0, 0, true);
        }
    }

    /** Drops the document in progress without reporting anything more about it. */
    public void close() throws ServiceException {
        if (doc != null) {
            // Set before finishing, so emit drops the remaining events, including the fatal error
            // a truncated document would raise.
            doc.quiet = true;
            finishDocument();
        }
        reset();
    }

    private void reset() {
        entities.clear();
        externalPaths.clear();
        entities.put("lt", "<");
        entities.put("gt", ">");
        entities.put("amp", "&");
        entities.put("quot", "\"");
        entities.put("apos", "'");
        entities.putAll(declared);
        systemId = publicId = encoding = version = "";
        current = null;
    }

    public List<XmlNode> getAttributes() {
        // Returns the node's own list, so changes to it change the node; with no element a fresh
        // empty list is returned.
        return current == null ? new ArrayList<>() : current.attributes;
    }

    public List<XmlNode> getChildren() {
        return current == null ? new ArrayList<>() : current.children;
    }

    public String getSystemId() {
        return systemId;
    }

    public String getPublicId() {
        return publicId;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getVersion() {
        return version;
    }

    public String getLocalName() {
        return current == null ? "" : current.localName;
    }

    public String getPrefix() {
        return current == null ? "" : current.prefix;
    }

    /** The text an entity stands for. */
    public String resolveEntity(String name) throws ServiceException {
        String value = entities.get(name);
        if (value == null) {
            // The same code is thrown by expandEntity for any unknown name it meets.
            throw new ServiceException(103, "Entity '" + name + "' is not declared.");
        }
        return value;
    }

    /** text with each entity and character reference replaced. */
    public String expandEntity(String text) throws ServiceException {
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        int amp;
        // Example: "a&lt;b&#x41;c" gives "a<bAc". The name is everything between '&' and the next
        // ';'. An '&' with no ';' after it ends the scan, and the rest is copied unchanged.
        while ((amp = text.indexOf('&', pos)) >= 0) {
            int semi = text.indexOf(';', amp);
            if (semi < 0) {
                break;
            }
            sb.append(text, pos, amp);
            String name = text.substring(amp + 1, semi);
            if (name.startsWith("#x")) {
                // Hex references such as &#x41; are decoded here; a malformed number throws
                // NumberFormatException from parseInt.
                sb.appendCodePoint(Integer.parseInt(name.substring(2), 16));
            } else if (name.startsWith("#")) {
                sb.appendCodePoint(Integer.parseInt(name.substring(1)));
            } else {
                sb.append(resolveEntity(name));
            }
            pos = semi + 1;
        }
        return sb.append(text.substring(pos)).toString();
    }

    public boolean isDeclared(String name) throws ServiceException {
        // True for predefined entities, for those given to declare(), and for the internal
        // entities the current document has declared.
        return entities.containsKey(name);
    }

    /** Declares an entity for resolveEntity and expandEntity: "name=text" ("name" alone: no text). */
    public void declare(String name) throws ServiceException {
        // Split at the first '=': "a=b=c" declares a as "b=c"; a repeated name replaces the
        // earlier text.
        int eq = name.indexOf('=');
        String key = eq < 0 ? name : name.substring(0, eq);
        String value = eq < 0 ? "" : name.substring(eq + 1);
        declared.put(key, value);
        // Written to both maps, so the name resolves at once and also survives later resets.
        entities.put(key, value);
    }

    private void emit(Document d, Consumer<SessionListener> event) {
        // No event is raised while the owner is initializing, for a document dropped by close, or
        // with no listener.
        if (!initializing && !d.quiet && listener != null) {
            event.accept(listener);
        }
    }

    /** An element, attribute or child as the handler reports it. */
    public static class XmlNode {
        private final String name;
        private final String namespace;
        private final String localName;
        private final String prefix;
        private final StringBuilder value = new StringBuilder(); // all text inside
        private final StringBuilder text = new StringBuilder();  // the node's own text
        private final List<XmlNode> attributes = new ArrayList<>();
        private final List<XmlNode> children = new ArrayList<>();

        XmlNode(String name, String namespace, String localName) {
            this.name = name;
            this.namespace = namespace == null ? "" : namespace;
            // Without namespace processing the parser may give an empty local name; the qualified
            // name stands in then.
            this.localName = localName == null || localName.isEmpty() ? name : localName;
            int colon = name.indexOf(':');
            // The part of the qualified name before ':' ("rsb:title" gives "rsb"), or "" when
            // there is none.
            this.prefix = colon < 0 ? "" : name.substring(0, colon);
        }

        public String getName() {
            return name;
        }

        public String getNamespace() {
            return namespace;
        }

        /** An attribute's value; for an element, all the text inside it. */
        public String getValue() {
            return value.toString();
        }

        /** An attribute's value; for an element, the text directly inside it. */
        public String getText() {
            return text.toString();
        }
    }

    /**
     * One document being parsed: the characters written wait here until the parser thread reads
     * them, and write() waits until it has (or until the parse has stopped).
     */
    private class Document extends Reader {
        private final StringBuilder pending = new StringBuilder();
        /**
         * At most the first 200 characters written; startElement looks in it for the encoding of
         * the XML declaration.
         */
        private final StringBuilder prolog = new StringBuilder(); // the first characters, for the XML declaration
        private boolean ended;
        /**
         * True while the parser thread is blocked in read with nothing pending; write may return
         * only then.
         */
        private boolean waiting;
        private boolean done;
        private volatile boolean quiet;
        /**
         * A RuntimeException from the parser thread, handed to the writing thread, which throws it
         * once.
         */
        private RuntimeException failure;

        /**
         * Open elements, innermost at the head (push and peek use the head).
         */
        private final Deque<XmlNode> open = new ArrayDeque<>();
        /**
         * Text held back while coalescing, flushed before any other event so events keep document
         * order.
         */
        private final StringBuilder chars = new StringBuilder();
        /**
         * Non-null only inside a CDATA section; its text is gathered here for a single onCdata.
         */
        private StringBuilder cdata;
        /**
         * How many unexpanded entity references the parser is inside; events are dropped while it
         * is above 0.
         */
        private int skipped;
        private Locator locator;

        Document() {
            Thread t = new Thread(this::parse, "xml-parser");
            // Daemon, so a document that is never finished does not keep the JVM running.
            t.setDaemon(true);
            t.start();
        }

        synchronized void write(char[] ch, int start, int length, boolean end) {
            pending.append(ch, start, length);
            // Example: with 150 characters kept and 100 written, min(100, max(0, 50)) adds 50;
            // once 200 are kept, nothing more is added.
            prolog.append(ch, start, Math.min(length, Math.max(0, 200 - prolog.length())));
            ended |= end;
            notifyAll();
            try {
                // Without end, the write returns once the parser waits with nothing pending. With
                // end, ended keeps the loop going until the parser is done.
                while (!done && (ended || !waiting || pending.length() > 0)) {
                    wait();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag before reporting the interruption as error 104.
                Thread.currentThread().interrupt();
                throw new ServiceException(104, "Interrupted while parsing.");
            }
            if (failure != null) {
                RuntimeException e = failure;
                failure = null;
                throw e;
            }
        }

        @Override
        public synchronized int read(char[] buf, int off, int len) throws IOException {
            // The waiting flag and notifyAll wake a writer blocked in write, which may now return.
            while (pending.length() == 0 && !ended) {
                waiting = true;
                notifyAll();
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            waiting = false;
            if (pending.length() == 0) {
                // End of stream, only after the final write and once every pending character is
                // read.
                return -1;
            }
            // Example: with 10 characters pending and len 8192, all 10 are copied and removed.
            int n = Math.min(len, pending.length());
            pending.getChars(0, n, buf, off);
            pending.delete(0, n);
            return n;
        }

        @Override
        public void close() {
        }

        private void parse() {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                factory.setValidating(validating);
                XMLReader reader = factory.newSAXParser().getXMLReader();
                Events events = new Events();
                reader.setContentHandler(events);
                reader.setErrorHandler(events);
                reader.setDTDHandler(events);
                reader.setProperty("http://xml.org/sax/properties/lexical-handler", events);
                reader.setProperty("http://xml.org/sax/properties/declaration-handler", events);
                if (!validating) {
                    // Without validation, the external DTD is not fetched at all.
                    reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                }
                // external entities are reported (skippedEntity), never read
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.parse(new InputSource(this));
            } catch (SAXParseException e) {
                // reported through fatalError
            } catch (RuntimeException e) {
                failure = e;
            } catch (Exception e) {
                // Other failures, such as an interrupted read or a parser that cannot be
                // configured, are reported as severity 2.
                emit(this, l -> l.onError(2, ServiceException.describe(e)));
            } finally {
                synchronized (this) {
                    // Set under the lock with notifyAll, so a writer still waiting wakes even when
                    // the parse stopped before reading all it was given.
                    done = true;
                    notifyAll();
                }
            }
        }

        private void text(String s) {
            // With preserveWhitespace off, text made only of whitespace is dropped.
            if (preserveWhitespace || !s.isBlank()) {
                emit(this, l -> l.onCharacters(s));
            }
        }

        private void flush() {
            if (chars.length() > 0) {
                String s = chars.toString();
                chars.setLength(0);
                text(s);
            }
        }

        private String where(SAXParseException e) {
            return "Line " + e.getLineNumber() + ", column " + e.getColumnNumber() + ": " + e.getMessage();
        }

        /** The SAX handler of this document. */
        private class Events extends DefaultHandler2 {
            @Override
            public void setDocumentLocator(Locator l) {
                locator = l;
            }

            @Override
            public void startPrefixMapping(String prefix, String uri) {
                if (skipped == 0) {
                    flush();
                    emit(Document.this, l -> l.onNamespace(prefix, uri));
                }
            }

            @Override
            public void startElement(String uri, String localName, String qName, Attributes atts) {
                if (skipped > 0) {
                    return;
                }
                flush();
                // Only at the root: the version comes from Locator2, and the encoding from the
                // prolog, e.g. encoding="UTF-8" gives UTF-8. Without a declaration it is "".
                if (open.isEmpty() && locator instanceof Locator2) {
                    version = ((Locator2) locator).getXMLVersion();
                    Matcher m = Pattern.compile("^\\s*<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']*)").matcher(prolog);
                    encoding = m.find() ? m.group(1) : "";
                }
                XmlNode node = new XmlNode(qName, uri, localName);
                for (int i = 0; i < atts.getLength(); i++) {
                    XmlNode a = new XmlNode(atts.getQName(i), atts.getURI(i), atts.getLocalName(i));
                    // An attribute's value and text are both its value.
                    a.value.append(atts.getValue(i));
                    a.text.append(atts.getValue(i));
                    node.attributes.add(a);
                }
                if (!open.isEmpty()) {
                    // Linked to its parent before the push; the root has no parent.
                    open.peek().children.add(node);
                }
                open.push(node);
                current = node;
                emit(Document.this, l -> l.onStartElement(qName));
                for (int i = 0; i < atts.getLength(); i++) {
                    String name = atts.getQName(i);
                    String value = atts.getValue(i);
                    String ns = atts.getURI(i);
                    // True only when a DTD declares the attribute of type ID.
                    boolean id = "ID".equals(atts.getType(i));
                    emit(Document.this, l -> l.onAttribute(name, value, ns, id));
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                if (skipped > 0) {
                    return;
                }
                flush();
                emit(Document.this, l -> l.onEndElement(qName));
                XmlNode node = open.pop();
                // After the root is popped, current keeps it.
                current = open.isEmpty() ? node : open.peek();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                if (skipped > 0) {
                    return;
                }
                boolean own = true;
                // Iteration starts at the innermost element. For <a>x<b>y</b></a>, a's value is
                // "xy" and its text "x"; b's value and text are both "y".
                for (XmlNode n : open) {
                    n.value.append(ch, start, length);
                    if (own) {
                        n.text.append(ch, start, length);
                        own = false;
                    }
                }
                // CDATA text still goes into value and text above, but is reported only by
                // endCDATA.
                if (cdata != null) {
                    cdata.append(ch, start, length);
                } else if (coalescing) {
                    chars.append(ch, start, length);
                } else {
                    text(new String(ch, start, length));
                }
            }

            @Override
            public void ignorableWhitespace(char[] ch, int start, int length) {
                // Ignorable whitespace is handled exactly like other text.
                characters(ch, start, length);
            }

            @Override
            public void processingInstruction(String target, String data) {
                if (skipped == 0) {
                    flush();
                    // A target with empty data is reported alone; otherwise the target, a space
                    // and the data.
                    String pi = data == null || data.isEmpty() ? target : target + " " + data;
                    emit(Document.this, l -> l.onProcessingInstruction(pi));
                }
            }

            @Override
            public void startCDATA() {
                if (skipped == 0) {
                    flush();
                    cdata = new StringBuilder();
                }
            }

            @Override
            public void endCDATA() {
                if (skipped == 0) {
                    String s = cdata.toString();
                    cdata = null;
                    emit(Document.this, l -> l.onCdata(s));
                }
            }

            @Override
            public void comment(char[] ch, int start, int length) {
                if (skipped == 0) {
                    flush();
                    String s = new String(ch, start, length);
                    emit(Document.this, l -> l.onComment(s));
                }
            }

            @Override
            public void startDTD(String name, String pubId, String sysId) {
                publicId = pubId == null ? "" : pubId;
                systemId = sysId == null ? "" : sysId;
            }

            @Override
            public void elementDecl(String name, String model) {
                emit(Document.this, l -> l.onDeclaration(name, new String[] {"ELEMENT", model}));
            }

            @Override
            public void attributeDecl(String eName, String aName, String type, String mode, String value) {
                emit(Document.this, l -> l.onDeclaration(eName, new String[] {"ATTLIST", aName, type, mode, value}));
            }

            @Override
            public void internalEntityDecl(String name, String value) {
                // Parameter entities (names starting with "%") are reported but not added; the
                // others resolve until the next reset.
                if (!name.startsWith("%")) {
                    entities.put(name, value);
                }
                emit(Document.this, l -> l.onDeclaration(name, new String[] {"ENTITY", value}));
            }

            @Override
            public void externalEntityDecl(String name, String pubId, String sysId) {
                externalPaths.put(name, sysId);
                emit(Document.this, l -> l.onDeclaration(name, new String[] {"ENTITY", pubId, sysId}));
            }

            @Override
            public void unparsedEntityDecl(String name, String pubId, String sysId, String notation) {
                externalPaths.put(name, sysId);
                emit(Document.this, l -> l.onDeclaration(name, new String[] {"ENTITY", pubId, sysId, notation}));
            }

            @Override
            public void notationDecl(String name, String pubId, String sysId) {
                emit(Document.this, l -> l.onNotation(name, sysId != null ? sysId : pubId));
            }

            @Override
            public void startEntity(String name) {
                // Parameter entities, the DTD subset pseudo-entities (bracketed names) and
                // predefined ones raise no events.
                if (name.startsWith("%") || name.startsWith("[") || isPredefined(name)) {
                    return;
                }
                // Only a reference outside every unexpanded entity is reported; expandEntities
                // goes out as its "parsed" flag.
                if (skipped == 0) {
                    flush();
                    String type = externalPaths.containsKey(name) ? "external" : "internal";
                    emit(Document.this, l -> l.onEntityReference(type, name, externalPaths.get(name), expandEntities));
                }
                if (!expandEntities) {
                    // Counts the depth, so the entity's content raises nothing until the matching
                    // endEntity.
                    skipped++;
                }
            }

            @Override
            public void endEntity(String name) {
                // Same conditions as startEntity, so each increment there gets its decrement here.
                if (!name.startsWith("%") && !name.startsWith("[") && !isPredefined(name) && !expandEntities && skipped > 0) {
                    skipped--;
                }
            }

            @Override
            public void skippedEntity(String name) {
                // External entities are never read (see the features set in parse), so each
                // reference arrives here and is reported as external and not parsed.
                if (skipped == 0) {
                    flush();
                    emit(Document.this, l -> l.onEntityReference("external", name, externalPaths.get(name), false));
                }
            }

            @Override
            public void warning(SAXParseException e) {
                // Severities: 0 for warnings, 1 for errors, 2 for fatal errors.
                emit(Document.this, l -> l.onError(0, where(e)));
            }

            @Override
            public void error(SAXParseException e) {
                emit(Document.this, l -> l.onError(1, where(e)));
            }

            @Override
            public void fatalError(SAXParseException e) throws SAXException {
                flush();
                emit(Document.this, l -> l.onError(2, where(e)));
                // Stops the parse; parse() catches it without reporting it again.
                throw e;
            }

            @Override
            public void endDocument() {
                // Reports any text still held when the document ends.
                flush();
            }
        }
    }
}
