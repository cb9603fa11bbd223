/*
 * Query that returns a new empty row list on each call and keeps only the QuerySource given to its
 * constructor, so reset has no state to clear.
 */
package IxviNo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** A query that always returns no records */
class EmptyCollectionQuery extends AbstractQuery {
  private final QuerySource source;

  public EmptyCollectionQuery(Session session, Request request,
      Object owner, Hashtable options, QuerySource source) {
    super(session, request, owner, options);
    this.source = source;
  }

  @Override
  protected QuerySource getSource() {
    return source;
  }

  @Override
  public List<Record> getRows() {
    return new ArrayList<Record>();
  }

  @Override
  public void reset() {
    // Nothing to do
  }
}
