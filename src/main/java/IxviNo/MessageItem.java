package IxviNo;

/**
 * One message in a driver event's message list.
 */
class MessageItem {
  private final String message;

  MessageItem(String message) {
    this.message = message;
  }
}
