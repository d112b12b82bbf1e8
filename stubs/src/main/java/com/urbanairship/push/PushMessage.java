/* Stand-in for the Urban Airship SDK (not served here): only the members the app calls. */
package com.urbanairship.push;

import android.os.Bundle;

import com.urbanairship.json.JsonValue;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** A push payload: string extras, the alert under "com.urbanairship.push.ALERT". */
public class PushMessage {

    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_NOTIFICATION_TAG = "com.urbanairship.notification_tag";

    private final Map<String, String> data = new HashMap<>();

    public PushMessage(Bundle pushBundle) {
        for (String key : pushBundle.keySet()) {
            Object value = pushBundle.get(key);
            if (value != null) {
                data.put(key, String.valueOf(value));
            }
        }
    }

    public String getAlert() {
        return data.get(EXTRA_ALERT);
    }

    public String getExtra(String key) {
        return data.get(key);
    }

    public String getExtra(String key, String defaultValue) {
        String value = data.get(key);
        return value == null ? defaultValue : value;
    }

    public String getNotificationTag() {
        return data.get(EXTRA_NOTIFICATION_TAG);
    }

    public Bundle getPushBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    public JsonValue toJsonValue() {
        return JsonValue.wrap(new JSONObject(data));
    }

    /** The members of a JSON object become the extras (non-string values as their JSON text). */
    public static PushMessage fromJsonValue(JsonValue jsonValue) {
        Bundle bundle = new Bundle();
        if (jsonValue.getValue() instanceof JSONObject) {
            JSONObject json = (JSONObject) jsonValue.getValue();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.opt(key);
                if (value != null && value != JSONObject.NULL) {
                    bundle.putString(key, value.toString());
                }
            }
        }
        return new PushMessage(bundle);
    }
}
