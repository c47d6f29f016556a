// Stand-in for Realm's io.realm.RealmResults (the real Realm needs native code): the objects a RealmQuery found in
// the in-memory store, as a list; sorting gives new results, deleteAllFromRealm removes them from the store.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(RealmStore store, Class<E> clazz, List<E> rows) {
        this.store = store;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    private RealmResults<E> sort(String[] fieldNames, final Sort[] sortOrders) {
        final Field[] fields = new Field[fieldNames.length];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = RealmStore.field(clazz, fieldNames[i]);
        }
        List<E> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, (a, b) -> {
            for (int i = 0; i < fields.length; i++) {
                int c = RealmStore.compare(RealmStore.get(a, fields[i]), RealmStore.get(b, fields[i]));
                if (c != 0) {
                    return sortOrders[i] == Sort.DESCENDING ? -c : c;
                }
            }
            return 0;
        });
        return new RealmResults<>(store, clazz, sorted);
    }

    /** Removes every object of these results from the store. */
    public boolean deleteAllFromRealm() {
        for (E row : rows) {
            if (row.store == store) {
                store.delete(row);
            }
        }
        return !rows.isEmpty();
    }
}
