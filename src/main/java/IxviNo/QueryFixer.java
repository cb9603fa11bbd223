package IxviNo;

import java.util.List;

/**
 * A fix made to parsed queries when the settings switch it on; errors go to the list given.
 */
public abstract class QueryFixer {
    protected final FixType type;
    protected final FixerSettings config;
    protected final List<Exception> errors;

    protected QueryFixer(FixType type, FixerSettings config, List<Exception> errors) {
        this.type = type;
        this.config = config;
        this.errors = errors;
    }

    /**
     * Fixes the query when the fix applies to it.
     */
    public void apply(ParsedQuery query, DriverContext driver) {
        if (appliesTo(query)) {
            keep(query, driver);
        }
    }

    public abstract void keep(ParsedQuery query, DriverContext driver);

    protected abstract boolean appliesTo(ParsedQuery query);

    /**
     * Whether the fix is on and the query is a statement.
     */
    protected boolean isSupported(ParsedQuery query) {
        return config.isEnabled(type) && query instanceof SqlStatement;
    }
}
