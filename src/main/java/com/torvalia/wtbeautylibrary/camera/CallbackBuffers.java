/*
 * Keeps a fixed number of byte arrays, each sized for one YUV preview frame, and queues all of
 * them on a Camera for buffered preview callbacks. The arrays are rebuilt only when the frame's
 * YUV byte count changes, so repeated calls with the same size re-queue the same arrays.
 */
package com.torvalia.wtbeautylibrary.camera;

import android.hardware.Camera;

import com.benqu.wutasdk.util.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理 Camera 的 callback buffer
 */
class CallbackBuffers {

    /**
     * Count of arrays created each time the frame size changes.
     */
    private final int mBufferLimit;
    private final List<byte[]> mBuffers;
    private final Size mSingleBufferSize = new Size();

    CallbackBuffers(int bufferLimit) {
        this.mBufferLimit = bufferLimit;
        this.mBuffers = new ArrayList<>();
    }

    void addCallbackBuffers(Camera camera, Size size) {
        // Only the YUV byte count is compared, so two sizes with equal byte totals keep and reuse
        // the existing arrays.
        if (size.getYUVSize() != mSingleBufferSize.getYUVSize()) {
            //尺度变化
            mSingleBufferSize.set(size);
            //尺度不一致，清除
            mBuffers.clear();
            //新建 Buffer
            for (int i = 0; i < mBufferLimit; i++) {
                mBuffers.add(new byte[size.getYUVSize()]);
            }
        }
        //添加尺度一致的buffer
        for (byte[] bf : mBuffers) {
            camera.addCallbackBuffer(bf);
        }
        System.gc();
    }

    void release() {
        mBuffers.clear();
        // Resetting to a fresh Size makes the next add compare against that value instead of the
        // old frame size.
        mSingleBufferSize.set(new Size());
    }
}
