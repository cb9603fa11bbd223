package IxviNo;

/**
 * A data type as written in DDL: its name and its numeric arguments, e.g. NUMBER(10,2).
 */
public class DdlDataType {
    private final String typeName;
    /**
     * Held as given, not copied; NUMBER(10,2) has the arguments {10, 2}.
     */
    private final int[] arguments;

    public DdlDataType(String typeName, int[] arguments) {
        this.typeName = typeName;
        this.arguments = arguments;
    }

    public String getTypeName() {
        return typeName;
    }

    public int[] getArguments() {
        return arguments;
    }
}
