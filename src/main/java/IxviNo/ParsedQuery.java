package IxviNo;

/**
 * A query as the parser gave it, which fixers may change.
 */
public interface ParsedQuery {
}
