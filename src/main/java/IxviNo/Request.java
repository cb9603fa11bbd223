package IxviNo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A command's request: its input parameters and the output rows the command fills.
 * It runs in its own context (connection, url), so it is a RequestContext.
 */
public class Request extends RequestContext {
  private final Map<String, String> parameters;
  private Map<String, String> row = new LinkedHashMap<>();
  private final List<Map<String, String>> results = new ArrayList<>();

  public Request(Map<String, String> parameters) {
    this.parameters = parameters;
  }

  public String getParameter(String name) {
    return parameters.get(name);
  }

  // Sets a value of the output row being built.
  public void setValue(String name, String value) {
    row.put(name, value);
  }

  // Ends the output row being built: it joins the results.
  public void finish() {
    results.add(row);
    row = new LinkedHashMap<>();
  }

  public List<Map<String, String>> getResults() {
    return results;
  }
}
