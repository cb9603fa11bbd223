package IxviNo;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * An event the driver raises: its source, the driver's name, licence, custom and
 * auxiliary text, error code, row count and type, and the messages added to it.
 */
abstract class DriverEvent extends EventObject {
  private final String driverName;
  private final String license;
  private final String custom;
  private final String aux;
  private final int errcode;
  private final int rows;
  private final int type;
  protected final List<MessageItem> messages = new ArrayList<MessageItem>();

  DriverEvent(Object src, String driverName, String license, String custom, String aux, int errcode, int rows, int type) {
    super(src);
    this.driverName = driverName;
    this.license = license;
    this.custom = custom;
    this.aux = aux;
    this.errcode = errcode;
    this.rows = rows;
    this.type = type;
  }

  public abstract void addMessage(String message);
}
