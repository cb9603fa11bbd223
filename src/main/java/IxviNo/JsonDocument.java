package IxviNo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.Strictness;

/*
 * A JSON document (parsed with gson) read by path: setXPath selects a node such as "/json/Data"
 * ("json" is the root; "name[n]" is the n-th item, from 1, of the array name), getXText gives its
 * text, null when there is no such node. The StringProcessingOptions setting says how a string comes
 * out: 0 as written in the JSON, 1 unquoted, 2 unescaped, 3 both. Other nodes come out as JSON text.
 */
public class JsonDocument {
	private static final Gson PARSER = new GsonBuilder().setStrictness(Strictness.STRICT).create();
	private static final Gson WRITER = new GsonBuilder().disableHtmlEscaping().create();

	private JsonElement root;
	private JsonElement current;
	private int stringProcessingOptions;

	// "Name=Value" sets a setting, "Name" reads it.
	public String config(String setting) throws ProviderException {
		RequestParameter parameter = new RequestParameter(setting);
		if (!parameter.is("StringProcessingOptions"))
			throw ErrorFactory.create(0, ErrorType.CORE, "Unknown setting: {0}", parameter.getName());
		if (!parameter.isGet())
			stringProcessingOptions = parameter.getIntValue();
		return String.valueOf(stringProcessingOptions);
	}

	public void load(String text) throws ProviderException {
		try {
			root = PARSER.fromJson(text, JsonElement.class);
			current = root;
		} catch (JsonParseException e) {
			throw ErrorUtils.wrap(e, 0, ErrorType.DATA_SOURCE, "The response is not valid JSON: " + text);
		}
	}

	public void setXPath(String path) {
		current = null;
		String[] steps = path.split("/");
		if (steps.length < 2 || !steps[1].equals("json"))
			return;
		JsonElement node = root;
		for (int i = 2; i < steps.length && node != null; i++) {
			String name = steps[i];
			int index = 0;
			if (name.endsWith("]") && name.indexOf('[') > 0) {
				index = Integer.parseInt(name.substring(name.indexOf('[') + 1, name.length() - 1));
				name = name.substring(0, name.indexOf('['));
			}
			node = node.isJsonObject() ? node.getAsJsonObject().get(name) : null;
			if (index > 0)
				node = node != null && node.isJsonArray() && index <= node.getAsJsonArray().size()
						? node.getAsJsonArray().get(index - 1) : null;
		}
		current = node;
	}

	public String getXText() {
		if (current == null)
			return null;
		if (!(current.isJsonPrimitive() && current.getAsJsonPrimitive().isString()))
			return current.toString();
		String written = WRITER.toJson(current);
		String text = (stringProcessingOptions & 2) != 0 ? current.getAsString() : written.substring(1, written.length() - 1);
		return (stringProcessingOptions & 1) != 0 ? text : "\"" + text + "\"";
	}
}
