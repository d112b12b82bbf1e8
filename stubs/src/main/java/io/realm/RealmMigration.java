/* Stand-in for Realm (see Realm.java): only the members the app calls. */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
