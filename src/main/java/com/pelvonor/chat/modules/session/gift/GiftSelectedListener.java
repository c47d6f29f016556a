/*
 * Callback carrying a chosen gift's list position, intro and name.
 */
package com.pelvonor.chat.modules.session.gift;

public interface GiftSelectedListener {
    void onGiftSelected(int position, String intro, String name);
}
