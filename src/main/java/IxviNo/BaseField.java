package IxviNo;

/**
 * Base of the typed fields of a record: a named field in a namespace that is
 * parsed from text, written back as text and XML, and marked when specified.
 */
abstract class BaseField {
    
    private Object parent;
    private String fieldName;
    private String namespace;
    private int dataLevel;
    private int modifyLevel;
    private int visible;
    private boolean specified = false;
    
    BaseField() {
    }
    
    BaseField(Object parent, String fid, String ns, int dlevel, int mlevel, int visible) {
        this.parent = parent;
        this.fieldName = fid;
        this.namespace = ns;
        this.dataLevel = dlevel;
        this.modifyLevel = mlevel;
        this.visible = visible;
    }
    
    String getFieldName() {
        return fieldName;
    }
    
    void setSpecified(boolean specified) {
        this.specified = specified;
    }
    
    boolean isSpecified() {
        return specified;
    }
    
    abstract void parse(String v);
    
    abstract String getText();
    
    abstract String toXml();
}
