/* Stand-in for Realm (see Realm.java): the marker of classes Realm stores. */
package io.realm;

public interface RealmModel {
}
