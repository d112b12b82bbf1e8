/* Stand-in for Realm (see Realm.java): only the members the app calls. */
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {

    private final DynamicRealm realm;
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema(DynamicRealm realm) {
        this.realm = realm;
    }

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema schema = new RealmObjectSchema(realm, className);
        classes.put(className, schema);
        return schema;
    }

    public RealmObjectSchema get(String className) {
        // Null for any class not created through this schema, while Realm's schema also holds the
        // classes already in the file.
        return classes.get(className);
    }
}
