// Stand-in for the WuTa beauty SDK demo's com.benqu.demo.wutasdk.WTBeautyController, the beauty panel's controller:
// it holds the panel and hands gift stickers (an effect id and its file path) to the WTSDK stand-in.
package com.benqu.demo.wutasdk;

import androidx.fragment.app.DialogFragment;

import com.benqu.wutasdk.WTSDK;

public class WTBeautyController {

    private DialogFragment beautyPanel;

    public void set(DialogFragment beautyPanel) {
        this.beautyPanel = beautyPanel;
    }

    public void onStickerChanged(int id, String path) {
        WTSDK.sdk.setStickerEnable(path != null);
        WTSDK.sdk.setSticker(path, String.valueOf(id));
    }
}
