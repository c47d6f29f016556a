package com.pelvonor.chat.base;

/**
 * Where and how Dialog.setWindowAttributes (GlobalExtraKt) places a dialog: centred with the
 * universal dialog animation, or at the bottom sliding up like a sheet.
 */
public enum DialogStyle {
    STYLE_NORMAL_DIALOG,
    STYLE_BOTTOM_DIALOG
}
