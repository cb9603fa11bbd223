package IxviNo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Defines a view of the different system instructions related to operations with the ReckonAccountsHosted driver.
 */
class SysInstructionsTable extends SystemTable {
	public SysInstructionsTable() {
		super("sys_instructions");
	}

	/*
	* Updates the internal state of the object after its creation, is used afterwards.
	* When this method is overridden, make sure SystemTable's defineColumns() method is called,
	* after necessary changes have been performed. Otherwise the changes might not take effect.
	*/
	@Override
	public void defineColumns() throws Exception {
		// The column must be assigned before super.defineColumns runs, or the change does not take
		// effect.
		super.columns = new Column[1];
/** The instruction column */
columns[0] = stringColumn(0, "Instruction", 4000);
        super.defineColumns();

	}

	/**
	 * Gets the table's data
	 *
	 * @param request  The request that is being executed.<br><br>
	 * @param session  The current state for this request<br><br>
	 *
	 * @return The data of table, as a list of Result objects.
	 */
	@Override
	public List<PropertySet> listRows(Session session, Request request, PropertySet inputMap, RequestContext context) throws Exception {
/** Get the connection object */
		Connection connection = ((ConnectionRequest)request).getConnection();
    List list = new ArrayList();
		Column[] cols = filterColumns(columns, null);
		HashMap map = indexColumns(cols);
/** Prepare the resultset to hold the return data for this Table */
String value;
		try {
  			// Any failure while building the text, including reading the resource, is reported as
  			// a resource-read error.
  			value = StringUtils.format("Applies to: {0} Driver for {1} build {2}.{3}{4}", new String[] {"Acme", "ReckonAccountsHosted", "26.0.9770.0", StringUtils.NEWLINE, ResourceLoader.getInstance().readResource("instructions.md")});
		} catch (Exception e) {
      			throw ErrorFactory.create(ErrorType.CORE, e, "Error reading the resource file : '{0}'", new Object[] {"instructions.md"});
		}
		Vector values = new Vector(cols.length);
		// setSize fills the vector with nulls so set(0) has a slot; set on an empty Vector would
		// throw.
		values.setSize(cols.length);
		values.set(0, value);
		/** Bulk returning data */
list.add(new TableRow(new RowSource("", new RowValues(false, map, values, null)), true));

		return list;
	}
}
