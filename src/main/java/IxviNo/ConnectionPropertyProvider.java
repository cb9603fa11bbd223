package IxviNo;

/*
 * Supplies the connection property catalog: one flat string array, 19 entries per property.
 */
interface ConnectionPropertyProvider {
    String[] getPropertyMetadata();
}
