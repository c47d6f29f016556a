/*
 * Callback that reports whether a login succeeded, along with a code.
 */
package com.pelvonor.chat.thridparty.ilive;

public interface OnLoginListener {

    void onComplete(boolean success, int code);
}
