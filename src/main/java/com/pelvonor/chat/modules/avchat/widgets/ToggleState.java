package com.pelvonor.chat.modules.avchat.widgets;

/**
 * State of a call control: switched off, switched on, or not usable (yet).
 */
public enum ToggleState {
    OFF,
    ON,
    DISABLE
}
