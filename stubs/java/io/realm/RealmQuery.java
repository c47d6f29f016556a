// Stand-in for Realm's io.realm.RealmQuery (the real Realm needs native code): filters and sorts the objects of one
// class in the in-memory store (RealmStore), comparing field values read by reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each condition as a predicate, tests it on every stored row of the class in findAll, then
 * sorts; unlike the library, running a query does not check that its Realm is still open.
 */
public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(Object row);
    }

    private final RealmStore store;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    private static boolean same(Object fieldValue, Object value) {
        if (fieldValue == null || value == null) {
            return fieldValue == value;
        }
        return RealmStore.compare(fieldValue, value) == 0;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        final Field f = RealmStore.field(clazz, fieldName);
        conditions.add(row -> same(RealmStore.get(row, f), value));
        return this;
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        final Field f = RealmStore.field(clazz, fieldName);
        conditions.add(row -> !same(RealmStore.get(row, f), value));
        return this;
    }

    /**
     * Only a long bound exists here; the library also has int, float, double and Date overloads.
     */
    public RealmQuery<E> lessThan(String fieldName, long value) {
        final Field f = RealmStore.field(clazz, fieldName);
        conditions.add(row -> {
            Object v = RealmStore.get(row, f);
            return v != null && RealmStore.compare(v, value) < 0;
        });
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        RealmStore.field(clazz, fieldName);
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> result = new ArrayList<>();
        for (E row : store.rows(clazz)) {
            boolean ok = true;
            for (Condition c : conditions) {
                if (!c.matches(row)) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                result.add(row);
            }
        }
        RealmResults<E> results = new RealmResults<>(store, clazz, result);
        return sortField == null ? results : results.sort(sortField, sortOrder);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    /** The largest value of a numeric field (Long for whole numbers, Double otherwise), or null if nothing matches. */
    public Number max(String fieldName) {
        Field f = RealmStore.field(clazz, fieldName);
        Number max = null;
        for (E row : findAll()) {
            Number v = (Number) RealmStore.get(row, f);
            if (v != null && (max == null || RealmStore.compare(v, max) > 0)) {
                max = v;
            }
        }
        if (max == null) {
            return null;
        }
        return (max instanceof Double || max instanceof Float) ? (Number) max.doubleValue() : (Number) max.longValue();
    }
}
