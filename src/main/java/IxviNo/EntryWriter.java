/*
 * Declares the callbacks a producer uses to write named values into an output entry: scalar and
 * array setters, setters and an adder addressed by index, binary and table writers, and two ways
 * to drop an entry by name.
 */
package IxviNo;

/**
 * Defines the interface for setting response data for an entry being output. 
 */
public interface EntryWriter {
  /**
   * Every method keys its data by entry name and returns nothing.
   */
  public void setBoolean(String name, boolean value);
  public void setBooleanArray(String name, boolean[] v);
  public void setIndexedString(String name, int index, String v);
  public void setIndexedBooleanArray(String name, int index, boolean[] v);
  public void addIndexedString(String name, int index, String v);
  public void removeEntry(String name);
  public void setIndexedValue(String name, int index, String v);
  public void setIndexedTriple(String name, int index, String v1, String v2);
  public void setBinaryEntry(String name, byte[] v, String extension, String v2, String encoding, boolean[] v3);
  public void setTableEntry(String name, String v1, String v2, int[] v3, String[] v4, String[] v5, String[] v6);
  public void setStringPair(String name, String v1);
  public void clearEntry(String name);
  public void setLongBinary(String name, long v1, byte[] v2);
}
