// Part of the io.realm stand-in (the real Realm needs native code): the in-memory store behind one
// RealmConfiguration path. It holds the model objects themselves, per class, and reads and writes their fields by
// reflection, so models with plain field access work as written. Writes run one at a time; a failed one is undone.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class RealmStore {

    /**
     * Stores live only in this static map, keyed by configuration path, so their data lasts as
     * long as the process, unlike Realm, which keeps it in a file.
     */
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    final long schemaVersion;
    /** Runs the async transactions of this store one after another. */
    final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "realm-writer");
        t.setDaemon(true);
        return t;
    });
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

    private RealmStore(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    /** The store named by the configuration; a schema version change deletes it when the configuration allows. */
    static synchronized RealmStore open(RealmConfiguration config) {
        RealmStore store = STORES.get(config.path);
        // Only the version number is compared; Realm also asks for a migration when the schema
        // itself changed under an unchanged version.
        if (store != null && store.schemaVersion != config.schemaVersion) {
            if (!config.deleteRealmIfMigrationNeeded) {
                // Realm throws RealmMigrationNeededException here instead of
                // IllegalStateException.
                throw new IllegalStateException("Migration is required: schema version " + store.schemaVersion
                        + " is stored, " + config.schemaVersion + " is asked for");
            }
            store = null;
        }
        if (store == null) {
            store = new RealmStore(config.schemaVersion);
            STORES.put(config.path, store);
        }
        return store;
    }

    // ---- reflection over the models ----

    static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                        f.setAccessible(true);
                        fields.add(f);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'");
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static Object get(Object row, Field f) {
        try {
            return f.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object row, Field f, Object value) {
        try {
            f.set(row, coerce(f.getType(), value));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Converts a number to the field's numeric type (e.g. an int key for a long field). */
    private static Object coerce(Class<?> type, Object value) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number n = (Number) value;
        if (type == long.class || type == Long.class) return n.longValue();
        if (type == int.class || type == Integer.class) return n.intValue();
        if (type == short.class || type == Short.class) return n.shortValue();
        if (type == byte.class || type == Byte.class) return n.byteValue();
        if (type == double.class || type == Double.class) return n.doubleValue();
        if (type == float.class || type == Float.class) return n.floatValue();
        return value;
    }

    /** Orders two stored values: numbers by value, null first; equal means 0. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            boolean integral = !(x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float);
            return integral ? Long.compare(x.longValue(), y.longValue()) : Double.compare(x.doubleValue(), y.doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        throw new IllegalArgumentException("Cannot compare " + a.getClass().getSimpleName() + " with " + b.getClass().getSimpleName());
    }

    // ---- rows ----

    /** The stored objects of a class, in insertion order (a copy). */
    synchronized <E extends RealmObject> List<E> rows(Class<E> clazz) {
        List<E> result = new ArrayList<>();
        List<RealmObject> table = tables.get(clazz);
        if (table != null) {
            for (RealmObject row : table) {
                result.add(clazz.cast(row));
            }
        }
        return result;
    }

    private synchronized <E extends RealmObject> E findByKey(Class<E> clazz, Field key, Object value) {
        List<RealmObject> table = tables.get(clazz);
        if (table != null) {
            for (RealmObject row : table) {
                if (compare(get(row, key), coerce(key.getType(), value)) == 0) {
                    return clazz.cast(row);
                }
            }
        }
        return null;
    }

    private synchronized <E extends RealmObject> E add(Class<E> clazz) {
        E row;
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            row = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class " + clazz.getName() + " needs a no-argument constructor", e);
        }
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        table.add(row);
        row.store = this;
        return row;
    }

    /** A new stored object with the given primary key, which must not be stored yet. */
    synchronized <E extends RealmObject> E create(Class<E> clazz, Object primaryKeyValue) {
        Field key = primaryKey(clazz);
        if (key == null) {
            throw new IllegalArgumentException("'" + clazz.getSimpleName() + "' does not have a primary key defined");
        }
        if (findByKey(clazz, key, primaryKeyValue) != null) {
            // Realm throws RealmPrimaryKeyConstraintException for a duplicate key; this stub
            // throws IllegalArgumentException.
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
        }
        E row = add(clazz);
        set(row, key, primaryKeyValue);
        return row;
    }

    /** Stores a copy of the object, or copies it over the stored one with the same primary key. */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> E copyOrUpdate(E object) {
        if (object.store == this) {
            return object;
        }
        Class<E> clazz = (Class<E>) object.getClass();
        Field key = primaryKey(clazz);
        if (key == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
        }
        E row = findByKey(clazz, key, get(object, key));
        if (row == null) {
            row = add(clazz);
        }
        // The copy is shallow: a field holding another model object keeps pointing at that
        // unstored object, whereas Realm copies referenced objects into the Realm too.
        for (Field f : fields(clazz)) {
            set(row, f, get(object, f));
        }
        return row;
    }

    synchronized void delete(RealmObject row) {
        List<RealmObject> table = tables.get(row.getClass());
        if (table != null) {
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == row) {
                    table.remove(i);
                    break;
                }
            }
        }
        // The deleted object stays readable with its old values; in Realm, reading a deleted
        // object throws IllegalStateException.
        row.store = null;
    }

    /** Runs a write transaction; if it throws, the store is put back as it was and the error passed on. */
    synchronized void write(Realm realm, Realm.Transaction transaction) {
        Map<Class<?>, List<RealmObject>> tablesBefore = new HashMap<>();
        Map<RealmObject, Object[]> valuesBefore = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> e : tables.entrySet()) {
            tablesBefore.put(e.getKey(), new ArrayList<>(e.getValue()));
            List<Field> fields = fields(e.getKey());
            for (RealmObject row : e.getValue()) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = get(row, fields.get(i));
                }
                valuesBefore.put(row, values);
            }
        }
        try {
            transaction.execute(realm);
        } catch (RuntimeException | Error e) {
            for (List<RealmObject> table : tables.values()) {
                for (RealmObject row : table) {
                    row.store = null;
                }
            }
            tables.clear();
            tables.putAll(tablesBefore);
            for (Map.Entry<RealmObject, Object[]> before : valuesBefore.entrySet()) {
                RealmObject row = before.getKey();
                List<Field> fields = fields(row.getClass());
                for (int i = 0; i < fields.size(); i++) {
                    set(row, fields.get(i), before.getValue()[i]);
                }
                row.store = this;
            }
            throw e;
        }
    }
}
