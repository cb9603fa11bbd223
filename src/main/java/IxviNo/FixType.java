package IxviNo;

/**
 * The fixes made to parsed queries.
 */
public enum FixType {
    FixUniqueAlias
}
