package IxviNo;

/**
 * The kinds of token that SqlParser reads from a statement.
 */
public enum SqlTokenType {
    Identifier, Str, Number, Bool, Null, Parameter, Open, Close, Operator, End
}
