/* Stand-in for Realm (see Realm.java): only the members the app calls. Each condition filters the rows
 * by the named field's value. */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final Class<E> clazz;
    private final List<E> rows;

    RealmQuery(Class<E> clazz, List<E> rows) {
        this.clazz = clazz;
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return filter(fieldName, v -> value == null ? v == null : v instanceof Number && ((Number) v).longValue() == value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return filter(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return filter(fieldName, v -> !Objects.equals(v, value));
    }

    /** Both ends included. */
    public RealmQuery<E> between(String fieldName, int from, int to) {
        return filter(fieldName, v -> v instanceof Number && ((Number) v).longValue() >= from && ((Number) v).longValue() <= to);
    }

    /** Keeps the first row of each value. */
    public RealmQuery<E> distinct(String fieldName) {
        Set<Object> seen = new HashSet<>();
        return filter(fieldName, seen::add);
    }

    public long count() {
        return rows.size();
    }

    /** A Long for whole-number fields, a Double for the others. */
    public Number sum(String fieldName) {
        Field field = Realm.field(clazz, fieldName);
        long whole = 0;
        double fraction = 0;
        boolean floating = false;
        for (E row : rows) {
            Object value = Realm.get(field, row);
            if (value instanceof Double || value instanceof Float) {
                floating = true;
                fraction += ((Number) value).doubleValue();
            } else if (value instanceof Number) {
                whole += ((Number) value).longValue();
            }
        }
        return floating ? (Number) (whole + fraction) : (Number) whole;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(clazz, new ArrayList<>(rows));
    }

    public RealmResults<E> findAllAsync() {
        // Loads at once on the calling thread, unlike Realm, whose async results start empty and
        // fill in later on a looper thread.
        return findAll();
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    public E findFirstAsync() {
        // Gives null when no row matches, unlike Realm, which always returns a placeholder object
        // that is loaded later and is invalid if nothing matched.
        return findFirst();
    }

    private RealmQuery<E> filter(String fieldName, Predicate<Object> test) {
        Field field = Realm.field(clazz, fieldName);
        rows.removeIf(row -> !test.test(Realm.get(field, row)));
        return this;
    }
}
