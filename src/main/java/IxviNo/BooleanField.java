package IxviNo;

/**
 * Boolean field stored as 0 (unset), 1 (true) or 2 (false).
 */
class BooleanField extends BaseField {
    
    private int value = 0;
    private int originalValue = 0;
    
    BooleanField() {
    }
    
    BooleanField(Object parent, int value, String fid, String ns, int dlevel, int mlevel, int visible) {
        super(parent, fid, ns, dlevel, mlevel, visible);
        this.value = value;
        originalValue = value;
    }
    
    /**
     * Accepts only 0, 1 or 2; any other value throws and leaves the current value unchanged.
     */
    void setValue(int value) {
        if ((value >= 0) && (value < 3)) {
            this.value = value;
            setSpecified(isSpecified());

        } else {
            throw new FieldException(104, "Illegal value " + value + " for enumerated field " + getFieldName());
        }
    }
    
    @Override
    void parse(String v) {
        // Null or empty text clears the field to 0 (unset). Only the first character is examined,
        // so "T", "1" and "true" all parse as 1, and "F", "0" and "false" all parse as 2.
        if ((v==null) || (v.length()==0)) {
            value = 0;
            
        } else {
            switch (v.charAt(0)) {
                case 't': case 'T': case '1':
                    value = 1;
                    break;
                case 'f': case 'F': case '0':
                    value = 2;
                    break;
                default:
                    throw new FieldException(107, "Failure to parse " + v + " as boolean (must be 'true' or 'false')");
            }
        }
    }
    
    @Override
    String getText() {
        switch (value) {
            case 0: return "";
            case 1: return "true";
            case 2: return "false";
        default:
            return "";
        }
    }
    
    int getValue() {
        return value;
    }
    
    @Override
    boolean isSpecified() {
        return (value > 0);
    }
    
    @Override
    String toXml() {
        return "<" +getFieldName()+ ">"+getText()+"</" +getFieldName()+ ">";
    }
}
