package com.pelvonor.chat.common.util.storage;

/**
 * Kinds of files the app writes, each with its folder under the app's storage and the free space
 * it needs before a write starts.
 */
public enum StorageType {
    TYPE_LOG("log/", 5L * 1024 * 1024),
    TYPE_TEMP("temp/", 10L * 1024 * 1024),
    TYPE_FILE("file/", 10L * 1024 * 1024),
    TYPE_AUDIO("audio/", 10L * 1024 * 1024),
    TYPE_IMAGE("image/", 20L * 1024 * 1024),
    TYPE_VIDEO("video/", 50L * 1024 * 1024);

    private final String storageDirectoryName;
    private final long storageMinSize;

    StorageType(String dirName, long storageMinSize) {
        this.storageDirectoryName = dirName;
        this.storageMinSize = storageMinSize;
    }

    public String getStoragePath() {
        return storageDirectoryName;
    }

    public long getStorageMinSize() {
        return storageMinSize;
    }
}
