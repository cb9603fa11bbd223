/*
 * Maps the ReportMetadataExceptions property to a mode by case-insensitive name.
 */
package IxviNo;

/*
 * Reads the metadata settings of a connection.
 */
class MetadataSettings {
    static MetadataExceptionMode readExceptionMode(ConfigProperties config) {
        String value = config.getProperty("ReportMetadataExceptions");
        for (MetadataExceptionMode mode : MetadataExceptionMode.values()) {
            if (mode.name().equalsIgnoreCase(value)) {
                return mode;
            }
        }
        // A missing property (null) or any text matching no mode name, such as "fatal " with a
        // trailing space, gives None.
        return MetadataExceptionMode.None;
    }
}
