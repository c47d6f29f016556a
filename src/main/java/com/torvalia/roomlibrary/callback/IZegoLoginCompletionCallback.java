package com.torvalia.roomlibrary.callback;

import com.torvalia.roomlibrary.entity.ZegoStreamInfo;

/**
 * Answer to a room login: errorCode 0 is success, streamList the streams already in the room.
 */
public interface IZegoLoginCompletionCallback {
    void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamList);
}
