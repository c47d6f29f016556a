/*
 * Stand-in for Fresco's NativeMemoryChunk (memory-type-native), whose memory comes from the
 * native library libimagepipeline.so, which cannot load on the JVM. This one keeps the chunk's
 * bytes in a Java array; the rest of Fresco's memory pools (NativeMemoryChunkPool,
 * MemoryPooledByteBuffer...) are the served classes and use it unchanged. getByteBuffer hands out
 * a view of the array, so decoders take their byte-buffer path instead of a native address.
 */
package com.facebook.imagepipeline.memory;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

public class NativeMemoryChunk implements MemoryChunk, Closeable {

    private static final AtomicLong NEXT_ADDRESS = new AtomicLong(0x1000);

    private final long mNativePtr;
    private final int mSize;
    private byte[] mBytes;

    public NativeMemoryChunk(int size) {
        if (size <= 0) throw new IllegalArgumentException("size " + size);
        mSize = size;
        mBytes = new byte[size];
        mNativePtr = NEXT_ADDRESS.getAndAdd(size + 16L);
    }

    public NativeMemoryChunk() {
        mSize = 0;
        mNativePtr = 0;
        mBytes = null;
    }

    @Override
    public synchronized void close() {
        mBytes = null;
    }

    @Override
    public synchronized boolean isClosed() {
        return mBytes == null;
    }

    @Override
    public int getSize() {
        return mSize;
    }

    @Override
    public synchronized int write(int memoryOffset, byte[] byteArray, int byteArrayOffset, int count) {
        checkOpen();
        int n = Math.min(Math.max(0, mSize - memoryOffset), count);
        checkBounds(memoryOffset, byteArray.length, byteArrayOffset, n);
        System.arraycopy(byteArray, byteArrayOffset, mBytes, memoryOffset, n);
        return n;
    }

    @Override
    public synchronized int read(int memoryOffset, byte[] byteArray, int byteArrayOffset, int count) {
        checkOpen();
        int n = Math.min(Math.max(0, mSize - memoryOffset), count);
        checkBounds(memoryOffset, byteArray.length, byteArrayOffset, n);
        System.arraycopy(mBytes, memoryOffset, byteArray, byteArrayOffset, n);
        return n;
    }

    @Override
    public synchronized byte read(int offset) {
        checkOpen();
        if (offset < 0 || offset >= mSize) throw new ArrayIndexOutOfBoundsException(offset);
        return mBytes[offset];
    }

    @Override
    public long getNativePtr() {
        return mNativePtr;
    }

    @Override
    public synchronized ByteBuffer getByteBuffer() {
        checkOpen();
        return ByteBuffer.wrap(mBytes).asReadOnlyBuffer();
    }

    @Override
    public long getUniqueId() {
        return mNativePtr;
    }

    @Override
    public void copy(int offset, MemoryChunk other, int otherOffset, int count) {
        if (other == this) throw new IllegalArgumentException("copying to itself");
        // Lock both in one order so that two copies the other way round cannot deadlock.
        MemoryChunk first = other.getUniqueId() < getUniqueId() ? other : this;
        MemoryChunk second = first == this ? other : this;
        synchronized (first) {
            synchronized (second) {
                checkOpen();
                if (other.isClosed()) throw new IllegalStateException("other chunk closed");
                int n = Math.min(Math.min(mSize - offset, other.getSize() - otherOffset), count);
                other.write(otherOffset, mBytes, offset, n);
            }
        }
    }

    private void checkOpen() {
        if (mBytes == null) throw new IllegalStateException("chunk closed");
    }

    private void checkBounds(int memoryOffset, int arrayLength, int arrayOffset, int count) {
        if (count < 0 || memoryOffset < 0 || arrayOffset < 0 || memoryOffset + count > mSize
                || arrayOffset + count > arrayLength) {
            throw new ArrayIndexOutOfBoundsException("offset " + memoryOffset + " count " + count);
        }
    }
}
