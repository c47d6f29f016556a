// Stand-in for Realm's io.realm.Realm (the real Realm needs native code and a Gradle-only bytecode transform):
// a handle on the in-memory store of a RealmConfiguration (RealmStore), with the queries and writes the app calls.
// Async transactions run on the store's writer thread; their callbacks come back on the calling thread's Looper.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the configuration's in-memory store; each getDefaultInstance call makes a new handle, and
 * close only marks that handle unusable, where the library returns one reference-counted instance
 * per thread.
 */
public class Realm {

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The app's files directory once init has run, else null. */
    static synchronized File directory() {
        return applicationContext == null ? null : applicationContext.getFilesDir();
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
            if (applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        return new Realm(RealmStore.open(configuration));
    }

    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkOpen();
        return store.create(clazz, primaryKeyValue);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return store.copyOrUpdate(object);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkOpen();
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            result.add(copyToRealmOrUpdate(object));
        }
        return result;
    }

    /**
     * These return nothing, where the library returns a RealmAsyncTask that can cancel the
     * transaction.
     */
    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    /**
     * Runs the transaction on the store's writer thread, one at a time; a transaction that throws is undone and
     * its error goes to onError. The callbacks run on the Looper of the calling thread.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        Looper looper = Looper.myLooper();
        if (looper == null && (onSuccess != null || onError != null)) {
            throw new IllegalStateException("Your Realm is opened from a thread without a Looper. Async transaction callbacks must be invoked on a thread with a Looper.");
        }
        final Handler handler = looper == null ? null : new Handler(looper);
        store.writer.execute(() -> {
            Realm bgRealm = new Realm(store);
            Throwable failure = null;
            try {
                store.write(bgRealm, transaction);
            } catch (Throwable e) {
                failure = e;
            } finally {
                bgRealm.close();
            }
            final Throwable error = failure;
            // With no onError, the failure is only logged here, where the library rethrows it on
            // the caller's Looper thread.
            if (error != null && onError == null) {
                Log.e("Realm", "Async transaction failed", error);
            }
            if (handler != null) {
                handler.post(() -> {
                    if (error == null) {
                        if (onSuccess != null) {
                            onSuccess.onSuccess();
                        }
                    } else if (onError != null) {
                        onError.onError(error);
                    }
                });
            }
        });
    }

    public interface Transaction {

        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
