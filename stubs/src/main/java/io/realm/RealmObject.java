/* Stand-in for Realm (see Realm.java): only the members the app calls. */
package io.realm;

public abstract class RealmObject implements RealmModel {

    public final void deleteFromRealm() {
        Realm.delete(this);
    }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        Realm.delete(object);
    }
}
