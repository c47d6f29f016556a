package com.pelvonor.chat.modules.chatroom.module;

import android.text.TextUtils;

import com.torvalia.wtbeautylibrary.WTBeautyApiManager;

/**
 * Puts a face sticker on the own camera picture through the beauty SDK. current_effect_path is
 * the sticker the user chose himself; it is put back whenever a temporary one (a gift or PK
 * result sticker) ends.
 */
public class VideoEffectHelper {

    /**
     * Sticker chosen by the user, null or empty for none.
     */
    public static String current_effect_path;

    private static class SingletonHolder {
        private static final VideoEffectHelper INSTANCE = new VideoEffectHelper();
    }

    public static VideoEffectHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private VideoEffectHelper() {
    }

    /**
     * Shows the sticker of this name; null or empty takes any sticker off.
     */
    public void setSticker(String path) {
        if (TextUtils.isEmpty(path)) {
            WTBeautyApiManager.setStickerEnable(false);
            return;
        }
        WTBeautyApiManager.setStickerEnable(true);
        WTBeautyApiManager.setSticker(path, "");
    }
}
