/* Stand-in for Realm (see Realm.java): only the members the app calls. Field changes apply to the stored rows too. */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema {

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final DynamicRealm realm;
    private final String className;
    private final Map<String, Object> fields = new LinkedHashMap<>();

    RealmObjectSchema(DynamicRealm realm, String className) {
        this.realm = realm;
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        fields.put(fieldName, fieldType);
        return this;
    }

    /**
     * No duplicate check here, so an existing field is replaced, while Realm throws for a field
     * name already in use.
     */
    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        fields.put(fieldName, objectSchema);
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (DynamicRealmObject row : realm.rows(className)) {
            function.apply(row);
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        fields.remove(fieldName);
        for (DynamicRealmObject row : realm.rows(className)) {
            row.values.remove(fieldName);
        }
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        // A missing current field is not caught here and null lands under the new name; Realm
        // throws when the current field does not exist.
        fields.put(newFieldName, fields.remove(currentFieldName));
        for (DynamicRealmObject row : realm.rows(className)) {
            row.values.put(newFieldName, row.values.remove(currentFieldName));
        }
        return this;
    }
}
