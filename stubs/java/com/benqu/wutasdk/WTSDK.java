// Stand-in for the WuTa beauty SDK's com.benqu.wutasdk.WTSDK, a native camera beautification engine: every call
// succeeds; it keeps the settings it is given, and renders, encodes and converts nothing.
package com.benqu.wutasdk;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

import com.benqu.wutasdk.view.WTTextureView;

import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Map;

public class WTSDK {

    public static final WTSDK sdk = new WTSDK();

    private final Map<FaceType, Integer> faceArgs = new EnumMap<>(FaceType.class);
    private boolean started;
    private boolean paused;
    private boolean debug;
    private int renderFPS;
    private WTTextureView displayView;
    private Surface encodeSurface;
    private boolean imageStyleEnabled;
    private String imageStyle;
    private int imageStyleAlpha;
    private boolean stickerEnabled;
    private String sticker;
    private String stickerParam;

    private WTSDK() {
    }

    public void start(Context context, int[] validateCode) {
        started = true;
        paused = false;
    }

    public void resume(Context context, int[] validateCode) {
        started = true;
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        started = false;
        displayView = null;
        encodeSurface = null;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setRenderFPS(int fps) {
        this.renderFPS = fps;
    }

    public void setBackgroundColor(float red, float green, float blue, float alpha) {
    }

    public void registerEncodeSurface(Surface surface, int width, int height) {
        this.encodeSurface = surface;
    }

    public void unregisterEncodeSurface(Surface surface) {
        if (encodeSurface == surface) {
            encodeSurface = null;
        }
    }

    public void updateDisplayView(WTTextureView view) {
        this.displayView = view;
    }

    public void startPreview(Camera camera, int cameraId, RenderCallback renderCallback) {
    }

    public void resetFaceValues() {
        faceArgs.clear();
    }

    /** Puts each face parameter's default value into values. */
    @SuppressWarnings("unchecked")
    public void getFaceArgDefaultValues(Map values) {
        for (FaceType type : FaceType.values()) {
            values.put(type, 0);
        }
    }

    public void setFaceArg(FaceType faceType, int value) {
        faceArgs.put(faceType, value);
    }

    public void setImageStyleEnable(boolean enabled) {
        this.imageStyleEnabled = enabled;
    }

    public void setImageStyle(String keyWords) {
        this.imageStyle = keyWords;
    }

    public void setImageStyleAlpha(int alpha) {
        this.imageStyleAlpha = alpha;
    }

    /** Whether the image style (the beauty filter) is on, as last set. */
    public boolean isImageStyleEnabled() {
        return imageStyleEnabled;
    }

    /** The image style's strength, as last set. */
    public int getImageStyleAlpha() {
        return imageStyleAlpha;
    }

    public void colorToI420(ByteBuffer buffer, int format, byte[] data, int width, int height, int rotation) {
    }

    public void setStickerEnable(boolean enable) {
        this.stickerEnabled = enable;
    }

    public void setSticker(String style, String param) {
        this.sticker = style;
        this.stickerParam = param;
    }
}
