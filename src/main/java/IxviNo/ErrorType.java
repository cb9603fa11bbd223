package IxviNo;

/*
 * Where an error of the driver comes from.
 */
public enum ErrorType {
    // the SQL a caller gave
    SQL,
    // a statement the parser could not read
    STMT,
    // the driver itself
    CORE,
    // the data source (the remote service) or its answer
    DATA_SOURCE
}
