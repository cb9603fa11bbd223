package IxviNo;

/**
 * A custom message sink used to log output to an implementation-defined
 * data set or table.
 */
public interface TableSink extends MessageSink {
    
    /**
     * Writes a record header.
     */
    public void writeTableRecord(
        String format, String encoding,
        String label, String table,
        String segment, int index,
        String domain, String[] tag,
        String extension, int length);
    
    /**
     * Writes pending simple string content.
     * 
     * @param mode the encoding of the content.
     * @param value the pending string content.
     */
    public void setRecordText(int mode, String value);
   
    /**
     * Writes a type-specific record header.
     */
    public void writeRecordDetail(
            int type, String recordName,
            String format, String label,
            String array, String value,
            int index, String domain,
            long m, String encoding, boolean[] array2);
    
    /**
     * Writes a type-specific list header.
     */
    public void writeRecordList(
        int type, String[] value,
        String label, String recordName,
        String array, String domain);
    
    /**
     * Sets the number of records in an array.
     * 
     * @param field the array to which this value applies.
     * @param size the number of records in the array.
     */
    public void setRecordCount(String field, int size);
    
    /**
     * Writes a type-specific binary record.
     */
    public void writeRecordBytes(
            int type, String label,
            String extension, String recordName,
            String value, String format,
            long index, byte[] bytes);
    
    /**
     * Writes a record matrix.
     */
    public void writeRecordMatrix(
        String field, String format,
        String table, String value,
        boolean[] index, String[] domain,
        boolean[] domain2, int[] domain3, String[] bitCount);
    
    /**
     * Writes record binary content.
     */
    public void writeRecordBlock(int limit, byte[] extension, int index, String writeCount);
    
    /**
     * Writes a record pair to the output.
     */
    public void writeRecordPair(
    	int recordType, String recordName,
    	String value);
}
