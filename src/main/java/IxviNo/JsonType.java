package IxviNo;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

/*
 * The JSON type a JsonBuilder writes a value as.
 */
public enum JsonType {
	STRING {
		@Override
		JsonElement toJson(String value) {
			return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value);
		}
	};

	// The value as a JSON node of this type; null is JSON null.
	abstract JsonElement toJson(String value);
}
