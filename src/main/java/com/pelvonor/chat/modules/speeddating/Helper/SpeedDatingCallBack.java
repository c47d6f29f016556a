package com.pelvonor.chat.modules.speeddating.Helper;

/**
 * Told once a running speed dating has been ended (streams stopped, room left).
 */
public interface SpeedDatingCallBack {
    void endDatingSuccess();
}
