package com.torvalia.roomlibrary.callback;

/**
 * Receiver of camera and microphone device events. The app only ever clears it (passes null),
 * so it declares no event.
 */
public interface IZegoDeviceEventCallback {
}
