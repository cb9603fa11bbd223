package IxviNo;

/**
 * Base of the commands that work on Reckon transactions: keeps track on the request of the query
 * a command runs, and deletes a transaction.
 */
public abstract class AbstractCommand implements Command {

  /**
   * Marks the query the request runs; with no query, the one that ran is over and state is the
   * status it ended with. Both are kept as the request's "query" and "queryState" attributes.
   */
  protected void enterQuery(Request request, String query, String state) {
    request.setAttribute("query", query);
    if (query == null) {
      request.setAttribute("queryState", state);
    }
  }

  /**
   * Keeps the result of a finished query on the request, under the query's name.
   */
  protected void exitQuery(Request request, String query, String result) {
    request.setAttribute(query, result);
  }

  /**
   * Deletes the context's transaction (a QBXML TxnDelRq of its type and TxnID).
   */
  protected void deleteTransaction(Request request, AdjustmentContext context)
      throws ProviderException {
    context.send("TxnDelRq", "TxnDelType", context.getTxnType(), "TxnID", context.getTxnId());
  }
}
