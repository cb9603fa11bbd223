package IxviNo;

/*
 * Which metadata exceptions are reported: the values of the ReportMetadataExceptions property.
 */
public enum MetadataExceptionMode {
    None,
    Fatal,
    All
}
