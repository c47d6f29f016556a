package stubserver;

/** For tests: what the object store stand-in (OssStore) holds under a key, as an upload left it. */
public final class StoredObjects {

    private StoredObjects() {
    }

    /** The bytes stored under key, or null while nothing is. */
    public static byte[] get(String key) {
        return OssStore.OBJECTS.get(key);
    }
}
