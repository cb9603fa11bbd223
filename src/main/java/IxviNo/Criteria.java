package IxviNo;

/**
 * The criteria of a condition as written in a query, to be sent on as SQL.
 */
public abstract class Criteria implements Expression {
}
