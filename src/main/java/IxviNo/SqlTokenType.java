package IxviNo;

/**
 * The kinds of token that SqlParser reads from a statement. Comment is a MySQL executable
 * comment; SqlParser reads keywords as Identifier, Keyword marks a token made as one.
 */
public enum SqlTokenType {
    Identifier, Str, Number, Bool, Null, Parameter, Open, Close, Operator, End, Comment, Keyword
}
