package IxviNo;

/**
 * A command whose plan is built by a plan builder.
 */
public class QueryCommand extends PlannedCommand {
	/**
	 * Builds a query plan.
	 * 
	 * @return a query plan.
	 * @exception Exception if the plan cannot be created.
	 */
	@Override
	public QueryPlan buildPlan() throws Exception {
		// Build the source plan first, then the full plan on top of it.
		PlanBuilder builder = new PlanBuilder(session, getScope());
		// The source plan is kept in a field. The full plan is then built on top of it by the same
		// builder.
		sourcePlan = builder.buildSource(new SourceSpec(source, getFilter(), null, null));
		return builder.build(sourcePlan, outputs, getOrdering());
	}
}
