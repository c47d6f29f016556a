/*
 * Declares four no-argument callbacks that an implementer supplies to hear about accept success,
 * accept failure, dismissal and cancel clicks.
 */
package com.pelvonor.chat.modules.speeddating.listener;

public interface RobToChatDialogListener {
    void onAcceptSucceed();

    void onAcceptFailed();

    void onDialogDismiss();

    void onCancelClick();
}
