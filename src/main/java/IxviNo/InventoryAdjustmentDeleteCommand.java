/*
 * Deletes an inventory adjustment named by the request's id parameter in two steps, each bracketed
 * by enterQuery and exitQuery calls. The first step queries by TxnID so the AdjustmentContext
 * holds the transaction, and the second deletes that transaction. On success the id and a success
 * flag are written back and the request is finished; failures are rethrown through
 * ErrorUtils.wrap.
 */
package IxviNo;

/**
 * Command to delete an InventoryAdjustment.
 */
public class InventoryAdjustmentDeleteCommand extends AbstractCommand
    implements Command {

  /**
   * Execute the command.
   * @param request A Request.
   */
  @Override
  public void execute(Request request) throws CommandException {
    AdjustmentContext context = new AdjustmentContext(request);
    try {
      deleteAdjustment(request, context);
      return;
    } catch (Exception e) {
      throw ErrorUtils.wrap(e);
    }
  }

  @Override
  public String getName() {
    return "";
  }

  private void deleteAdjustment(Request request, AdjustmentContext context)
      throws CommandException {
    String id = request.getParameter("id");
    // A blank id fails before any query is entered, so no enterQuery or exitQuery call is made.
    if (StringUtils.isBlank(id)) {
      throw ErrorFactory.create(393218,
          ErrorType.SQL, "Please enter the ID of the {0} you want to delete.",
          "InventoryAdjustment");
    }
    enterQuery(request, "InventoryAdjustmentQuery", null);
    try {
      queryAdjustment(request, context, id);
    } catch (Exception e) {
      throw ErrorUtils.wrap(e);
    } finally {
      // Runs in finally, so the context's query state reaches enterQuery even when the query step
      // throws.
      enterQuery(request, null, context.getQueryState());
    }
    exitQuery(request, "InventoryAdjustmentQuery", context.getQueryResult());

    enterQuery(request, "TxnDel", null);
    try {
      deleteTransaction(request, context);
    } catch (Exception e) {
      throw ErrorUtils.wrap(e);
    } finally {
      enterQuery(request, null, context.getQueryState());
    }
    exitQuery(request, "TxnDel", context.getQueryResult());

    request.setValue("id", id);
    request.setValue("success", "true");
    request.finish();
  }

  // Queries the InventoryAdjustment by its TxnID: the context keeps the transaction to delete.
  private void queryAdjustment(Request request, AdjustmentContext context, String id)
      throws ProviderException {
    context.send("InventoryAdjustmentQueryRq", "TxnID", id);
  }
}
