package com.pelvonor.chat.modules.avchat.widgets;

import android.view.View;

/**
 * Told when a ToggleView is switched on or off, or tapped while disabled.
 */
public interface ToggleListener {
    void toggleOn(View v);

    void toggleOff(View v);

    void toggleDisable(View v);
}
