/* Stand-in for Realm (see Realm.java): only the members the app calls. One stored row, by field name. */
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject {

    final Map<String, Object> values = new HashMap<>();

    public long getLong(String fieldName) {
        return ((Number) values.get(fieldName)).longValue();
    }

    public void set(String fieldName, Object value) {
        values.put(fieldName, value);
    }
}
