/* Stand-in for Realm (see Realm.java): only the members the app calls. The results of a query when it ran. */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Never updates after later writes, unlike Realm's live results.
 */
public class RealmResults<E> extends AbstractList<E> {

    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Class<E> clazz, List<E> rows) {
        this.clazz = clazz;
        this.rows = rows;
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(clazz, new ArrayList<>(rows));
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }
}
