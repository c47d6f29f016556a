/*
 * Callback that receives the path of a successfully saved bitmap.
 */
package com.pelvonor.chat.modules.face;

public interface OnSaveBitmapListener {
    void onSaveBitmapSucceed(String path);
}
