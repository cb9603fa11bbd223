package IxviNo;

/**
 * Joins the names of selected columns of a CREATE TABLE statement.
 */
public class ColumnNameJoiner {
    /**
    * Returns the comma separated names of the columns that are auto-increment or have a
    * default without a value.
    * @return The comma separated column names if the statement is a CREATE TABLE statement.
    * Otherwise, an empty string.
    */
    public String joinColumnNames(SqlStatement statement) throws SqlException {
        StringBuffer sb = new StringBuffer(200);
        if(statement instanceof CreateTableStatement) {
            Column[] columns = ((CreateTableStatement)statement).getColumns();
            for(Column column : columns) {
                boolean needCrossReference = false;
                if(column.isAutoIncrement()) {
                    needCrossReference = true;
                } 
                else if(column.hasDefault()) {
                    ColumnDefault columnDefault = (ColumnDefault)column.getDefault();
                    // A default that has no object, or whose value is null, counts the same as an
                    // auto-increment column.
                    if(columnDefault == null || columnDefault.getValue() == null) {
                        needCrossReference = true;
                    }
                }
                if(needCrossReference) {
                    // The comma goes before every name except the first, so there is no trailing
                    // comma. With no matching column, or a statement that is not CREATE TABLE, the
                    // result is an empty string.
                    if(sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(column.getName());
                }
            }            
        } 
        return sb.toString(); 
    }    
}
