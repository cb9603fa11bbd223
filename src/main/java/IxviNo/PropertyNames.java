package IxviNo;

/*
 * Names of the connection properties that code reads by constant.
 */
public class PropertyNames {
    // The path of the company file the Reckon requests work on.
    public static final String FILE_NAME = "CompanyFile";
}
