/*
 * Callback pair that reports the outcome of a permission request: one method for granted, one for
 * denied.
 */
package com.pelvonor.chat.listener;

public interface OnPermissionReqListener {

    void onPermissionGranted();

    void onPermissionDenied();
}
