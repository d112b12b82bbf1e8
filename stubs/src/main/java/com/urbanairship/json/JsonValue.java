/* Stand-in for the Urban Airship SDK (not served here): only the members the app calls, on org.json. */
package com.urbanairship.json;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** One JSON value: a JSONObject, JSONArray, String, Number, Boolean or JSONObject.NULL. */
public class JsonValue {

    private final Object value;

    private JsonValue(Object value) {
        this.value = value == null ? JSONObject.NULL : value;
    }

    public static JsonValue wrap(Object value) {
        return new JsonValue(value);
    }

    public static JsonValue parseString(String json) throws JSONException {
        if (json == null || json.isEmpty()) {
            return new JsonValue(JSONObject.NULL);
        }
        // Bad JSON throws org.json's JSONException, where the SDK throws its own JsonException.
        return new JsonValue(new JSONTokener(json).nextValue());
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value instanceof String ? JSONObject.quote((String) value) : value.toString();
    }
}
