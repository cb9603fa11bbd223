/*
 * Event whose addMessage wraps each text in a MessageItem and appends it to the inherited messages
 * collection.
 */
package IxviNo;

class MessageCollector extends DriverEvent {
  MessageCollector(Object src, String driverName, String license, String custom, String aux, int errcode, int rows, int type) {
    super(src, driverName, license, custom, aux, errcode, rows, type);
  }

  @Override
  public void addMessage(String message) {
    messages.add(new MessageItem(message));
  }
}
