/* Stand-in for Realm (see Realm.java): only the members the app calls. */
package io.realm;

public enum FieldAttribute {
    REQUIRED
}
