/* Stand-in for Realm (see Realm.java): only the members the app calls. A model's to-many link. */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
