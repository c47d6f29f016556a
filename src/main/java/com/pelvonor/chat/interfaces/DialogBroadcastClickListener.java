/*
 * Single-method callback, with no arguments and no result, that a caller invokes to report a
 * checked click.
 */
package com.pelvonor.chat.interfaces;

public interface DialogBroadcastClickListener {
    void onCheckedClick();
}
