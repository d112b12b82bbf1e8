/* Stand-in for Realm (realm-android-library needs its native library and Gradle plugin, not here): only the
 * members the app calls, over in-memory tables, one set per configuration name, for the life of the Application (its data directory). */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Objects are copied in (insert, copyToRealmOrUpdate); queries return the stored (managed) objects, so a
 * change made to one inside a transaction is kept. A failing transaction takes back the objects it added or
 * removed, not the field changes it made.
 */
public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private static final Map<String, Map<Class<?>, List<RealmModel>>> files = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;
    private static Context initializedFor;

    private final Map<Class<?>, List<RealmModel>> tables;
    private boolean inTransaction;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        synchronized (files) {
            Map<Class<?>, List<RealmModel>> file = files.get(configuration.name);
            if (file == null) {
                file = new HashMap<>();
                files.put(configuration.name, file);
            }
            tables = file;
        }
    }

    public static synchronized void init(Context context) {
        // a new Application (a test runner's next test) starts with its own empty data directory
        if (initializedFor != context.getApplicationContext()) {
            initializedFor = context.getApplicationContext();
            synchronized (files) {
                files.clear();
            }
        }
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(configuration);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        // Rows are gathered once, here, so writes made after where is called never reach this
        // query; Realm runs its query when a find method is called.
        List<E> rows = new ArrayList<>();
        synchronized (tables) {
            List<RealmModel> table = tables.get(clazz);
            if (table != null) {
                for (RealmModel row : table) {
                    rows.add(clazz.cast(row));
                }
            }
        }
        return new RealmQuery<>(clazz, rows);
    }

    public void insert(RealmModel object) {
        checkInTransaction();
        // No primary key check is made here, so inserting a second object with a key already
        // stored adds a duplicate row, where Realm throws a primary key constraint exception.
        table(object.getClass()).add(copyOf(object));
    }

    /** Needs a @PrimaryKey field: the stored object with the same key takes the new values, else a copy is added. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        Field key = null;
        for (Field field : fieldsOf(object.getClass())) {
            if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                key = field;
            }
        }
        if (key == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        List<RealmModel> table = table(object.getClass());
        Object keyValue = get(key, object);
        for (RealmModel row : table) {
            // A null key never matches here, so each object with a null key is added as a new row;
            // Realm treats null as a key value and updates that row.
            if (keyValue != null && keyValue.equals(get(key, row))) {
                copyFields(object, row);
                @SuppressWarnings("unchecked") E managed = (E) row;
                return managed;
            }
        }
        E copy = copyOf(object);
        table.add(copy);
        return copy;
    }

    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (tables) {
            if (inTransaction) {
                throw new IllegalStateException("The Realm is already in a write transaction");
            }
            Map<Class<?>, List<RealmModel>> before = new HashMap<>();
            for (Map.Entry<Class<?>, List<RealmModel>> entry : tables.entrySet()) {
                before.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            inTransaction = true;
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                tables.clear();
                tables.putAll(before);
                throw e;
            } finally {
                inTransaction = false;
            }
        }
    }

    /** Runs the transaction now; the callback comes through this thread's looper when it has one. */
    public void executeTransactionAsync(Transaction transaction, final Transaction.OnSuccess onSuccess,
                                       final Transaction.OnError onError) {
        Runnable result;
        try {
            // The transaction runs on the calling thread before this method returns, unlike Realm,
            // which runs it on a background thread.
            executeTransaction(transaction);
            result = () -> {
                if (onSuccess != null) {
                    onSuccess.onSuccess();
                }
            };
        } catch (final RuntimeException e) {
            result = () -> {
                if (onError != null) {
                    onError.onError(e);
                }
            };
        }
        Looper looper = Looper.myLooper();
        if (looper != null) {
            new Handler(looper).post(result);
        } else {
            result.run();
        }
    }

    @Override
    public void close() {
        closed = true;
    }

    /** Removes a stored object from whichever Realm holds it. */
    static void delete(RealmModel object) {
        // No write transaction is required here, while Realm throws IllegalStateException when
        // deleteFromRealm is called outside one.
        List<Map<Class<?>, List<RealmModel>>> all;
        synchronized (files) {
            all = new ArrayList<>(files.values());
        }
        for (Map<Class<?>, List<RealmModel>> file : all) {
            synchronized (file) {
                List<RealmModel> table = file.get(object.getClass());
                if (table != null) {
                    for (int i = 0; i < table.size(); i++) {
                        if (table.get(i) == object) {
                            table.remove(i);
                            return;
                        }
                    }
                }
            }
        }
        throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fieldsOf(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<RealmModel> table(Class<?> clazz) {
        List<RealmModel> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private static List<Field> fieldsOf(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field field : fieldsOf(from.getClass())) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The copy is shallow, so lists and linked objects are shared with the original, while Realm
     * copies the linked objects into the Realm too.
     */
    private static <E> E copyOf(E object) {
        try {
            @SuppressWarnings("unchecked") Constructor<E> constructor = (Constructor<E>) object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = constructor.newInstance();
            copyFields(object, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A Realm class needs a constructor without arguments: " + object.getClass(), e);
        }
    }
}
