/* Stand-in for Realm (see Realm.java): only the members the app calls. The stored rows of a migration, by class name. */
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema(this);
    private final Map<String, List<DynamicRealmObject>> rows = new HashMap<>();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }

    List<DynamicRealmObject> rows(String className) {
        List<DynamicRealmObject> list = rows.get(className);
        if (list == null) {
            list = new ArrayList<>();
            rows.put(className, list);
        }
        return list;
    }
}
