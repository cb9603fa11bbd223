package IxviNo;

/*
 * Events of a service session. The XML events come from ProtocolHandler (ParserWrapper hears them);
 * the HTTP events belong to web sessions (IdcrlClient). Each implementor overrides its own events.
 */
public interface SessionListener {
    // XML parsing
    default void onStartElement(String name) {}
    default void onEndElement(String name) {}
    default void onAttribute(String name, String value, String spec, boolean id) {}
    default void onCharacters(String text) {}
    default void onError(int severity, String message) {}
    default void onDeclaration(String name, String[] detail) {}
    default void onCdata(String text) {}
    default void onComment(String text) {}
    default void onProcessingInstruction(String text) {}
    default void onNamespace(String name, String uri) {}
    default void onEntityReference(String type, String name, String path, boolean parsed) {}
    default void onNotation(String name, String spec) {}

    // HTTP sessions
    default void onStarted(String s) {}
    default void onLog(String s) {}
    default void onHeader(String name, String value, String s2, boolean b) {}
    default void onRedirect(String location) {}
    default void onSetCookies(String s, String[] cookies) {}
    default void onError(String message) {}
    default void onStatus(String status) {}
    default void onEnd(String s) {}
    default void onCookie(String name, String value) {}
    default void onResponseHeader(String name, String value, String s2, boolean b) {}
    default void onTransfer(String s, String s1) {}
}
