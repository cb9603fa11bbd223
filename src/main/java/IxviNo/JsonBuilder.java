package IxviNo;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/*
 * Builds a JSON document (with gson) from values put at paths: "/json" is the root object,
 * "/json/A/B" the member B of its object A, made on the way when missing.
 */
public class JsonBuilder {
	private final JsonObject root = new JsonObject();
	private boolean formatted = true;

	public void put(String path, String value, JsonType type) {
		String[] names = path.replaceFirst("^/?json/", "").split("/");
		JsonObject node = root;
		for (int i = 0; i < names.length - 1; i++) {
			JsonElement child = node.get(names[i]);
			if (child == null || !child.isJsonObject()) {
				child = new JsonObject();
				node.add(names[i], child);
			}
			node = child.getAsJsonObject();
		}
		node.add(names[names.length - 1], type.toJson(value));
	}

	// Indented over several lines, or all on one line.
	public void setFormatted(boolean formatted) {
		this.formatted = formatted;
	}

	@Override
	public String toString() {
		GsonBuilder gson = new GsonBuilder().disableHtmlEscaping().serializeNulls();
		if (formatted)
			gson.setPrettyPrinting();
		return gson.create().toJson(root);
	}
}
