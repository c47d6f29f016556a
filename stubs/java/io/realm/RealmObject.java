// Stand-in for Realm's io.realm.RealmObject (the real Realm needs native code and a bytecode transform): the base
// of the app's models. The in-memory io.realm store keeps the model objects themselves; this remembers the store.
package io.realm;

public abstract class RealmObject {

    /** The store that holds this object, or null while it is unmanaged. */
    transient RealmStore store;

    /** Removes this object from the Realm that holds it. */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        store.delete(this);
    }
}
