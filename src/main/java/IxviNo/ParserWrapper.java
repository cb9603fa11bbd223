/*
 * Wraps a ProtocolHandler so its configuration and input calls throw the unchecked
 * ServiceRuntimeException in place of the checked ServiceException. The wrapper registers itself
 * as the handler's SessionListener and forwards each callback to the current ParserListener,
 * dropping events while none is set. Text enters through setText or writeChars, finishDocument
 * ends input, and the attribute and child getters read whatever the handler currently holds.
 */
package IxviNo;

/**
  A wrapper around a ProtocolHandler that forwards its events to a ParserListener.
*/
public class ParserWrapper implements SessionListener {
  /**
   * Created in the constructor and not reassigned elsewhere, so later methods use it without null
   * checks.
   */
  private ProtocolHandler parser = null;
  /**
   * May be null; each callback checks it and drops the event when it is.
   */
  private ParserListener listener = null;  

  public ParserWrapper() {
    this(null);
  }

  public ParserWrapper(ParserListener listener) {
    this(listener, null);
  }

  public ParserWrapper(ParserListener listener, Object env) {
    this.listener = listener;
    try {
      // The wrapper is the event sink, and when env is null it also serves as the environment
      // object.
      parser = new ProtocolHandler(this, env == null ? this : env);
      // Configuration runs while the handler's initializing flag is true; the flag is cleared once
      // the try block completes.
      parser.initializing = true;
      // Later calls to setPreserveWhitespace and setCoalescing can change two of these defaults.
      parser.setValidating(false);
      parser.setPreserveWhitespace(true);
      parser.setExpandEntities(true);
      parser.setCoalescing(true);
      parser.setText("");
    } catch (ServiceException e) {
      throw new ServiceRuntimeException(e);
    }
    parser.initializing = false;
  }

  /**
   * Callbacks arriving after this call go to the new listener, and null stops forwarding.
   */
  public void setListener(ParserListener listener) {
    this.listener = listener;
  }

  public void setPreserveWhitespace(boolean preserveSpace) {
    try {
      parser.setPreserveWhitespace(preserveSpace);
    } catch (ServiceException e) {
      throw new ServiceRuntimeException(e);
    }
  }
  
  public void setCoalescing(boolean coalescing) {
    try {
      parser.setCoalescing(coalescing);
    } catch (ServiceException e) {
      throw new ServiceRuntimeException(e);
    }
  }

  public int getAttributeCount() {
    // The indexed getters below pass i straight to the handler's collections, so i should be below
    // getAttributeCount() or getChildCount(); no range check is done here.
    return parser.getAttributes().size();
  }

  public String getAttributeName(int i) {
    return parser.getAttributes().get(i).getName();
  }

  public String getAttributeNamespace(int i) {
    return parser.getAttributes().get(i).getNamespace();
  }

  public String getAttributeValue(int i) {
    return parser.getAttributes().get(i).getValue();
  }
  
  public int getChildCount() {
    return parser.getChildren().size();
  }

  public String getChildName(int i) {
    return parser.getChildren().get(i).getName();
  }

  public String getChildValue(int i) {
    return parser.getChildren().get(i).getValue();
  }

  public String getChildText(int i) {
    return parser.getChildren().get(i).getText();
  }

  public String getSystemId() {
    return parser.getSystemId();
  }

  public String getPublicId() {
    return parser.getPublicId();
  }

  public String getEncoding() {
    return parser.getEncoding();
  }

  public void setText(String s) {	
    try {
      parser.setText(s);
    } catch (ServiceException e) {
      throw new ServiceRuntimeException(e);
    }
  }

  public String getLocalName() {
    return parser.getLocalName();
  }

  public String getPrefix() {
    return parser.getPrefix();
  }

  public String getVersion() {
    return parser.getVersion();
  }
  
  /**
   * Write a chunk of characters to the parser.
   * @param ch The array of characters to write 
   * @param start the position in the array from where to start 
   * @param length number of characters to write
   */
  public void writeChars(char ch[], int start, int length) {
    try {
      parser.writeChars(ch, start, length);
    } catch (ServiceException e) {
      throw new ServiceRuntimeException(e);
    }
  }

  public String resolveEntity(String name) {
    try {
      return parser.resolveEntity(name);
    } catch (ServiceException e) {
      throw new ServiceRuntimeException(e);
    }
  }

  public String expandEntity(String text) {
    try {
      return parser.expandEntity(text);
    } catch (ServiceException e) {
      throw new ServiceRuntimeException(e);
    }
  }

  public boolean isDeclared(String name) {
    try {
      return parser.isDeclared(name);
    } catch (ServiceException e) {
      throw new ServiceRuntimeException(e);
    }
  }

  public void declare(String name) {
    try {
      parser.declare(name);
    } catch (ServiceException e) {
      throw new ServiceRuntimeException(e);
    }
  }

  public void finishDocument() {
    try {
      parser.finishDocument();
    } catch (ServiceException e) {
      throw new ServiceRuntimeException(e);
    }
  }

  /**
   * Close the underlying parser
   */
  public void close() {
    try {
      if (parser != null) {
        parser.close();
      }
    } catch (ServiceException e) {
      throw new ServiceRuntimeException(e);
    }
  }

  // ------------------------
  // SessionListener methods
  // ------------------------
  
  @Override
  public void onStartElement(String name) {
    // Each callback below forwards its arguments unchanged to the matching ParserListener method,
    // or does nothing when no listener is set.
    if (listener != null) {
      listener.startElement(name);
    }
  }

  @Override
  public void onEndElement(String name) {
    if (listener != null) {
      listener.endElement(name);
    }
  }

  @Override
  public void onAttribute(String name, String value, String spec, boolean id) {
    if (listener != null) {
      listener.addAttribute(name, value, spec, id);
    }
  }

  @Override
  public void onCharacters(String text) {
    if (listener != null) {
      listener.characters(text);
    }
  }

  @Override
  public void onError(int severity, String message) {
    if (listener != null) {
      listener.error(severity, message);
    }   
  }

  @Override
  public void onDeclaration(String name, String[] detail) {
    if (listener != null) {
      listener.declaration(name, detail);
    }
  }

  @Override
  public void onCdata(String text) {
    if (listener != null) {
      listener.cdata(text);
    }
  }

  @Override
  public void onComment(String text) {
    if (listener != null) {
      listener.comment(text);
    }
  }

  @Override
  public void onProcessingInstruction(String text) {
    if (listener != null) {
      listener.processingInstruction(text);
    }
  }

  @Override
  public void onNamespace(String name, String uri) {
    if (listener != null) {
      listener.namespace(name, uri);
    }
  }

  @Override
  public void onEntityReference(String type, String name, String path, boolean parsed) {
    if (listener != null) {
      listener.entityReference(type, name, path, parsed);
    }
  }

  @Override
  public void onNotation(String name, String spec) {
    if (listener != null) {
      listener.notation(name, spec);
    }
  }
}
