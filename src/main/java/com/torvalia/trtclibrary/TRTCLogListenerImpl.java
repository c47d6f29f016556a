/*
 * Receives TRTC SDK log callbacks and writes them to the app logger with the level and module in
 * the text. Levels 0 to 3 map to verbose, debug, info and warn, and every other value goes to
 * error.
 */
package com.torvalia.trtclibrary;

import com.pelvonor.common.log.Log;
import com.tencent.trtc.TRTCCloudListener;

/**
 *  TRTC实时音视频， SDK日志监听
 */

public class TRTCLogListenerImpl extends TRTCCloudListener.TRTCLogListener {

    private static final String TAG = TRTCLogListenerImpl.class.getSimpleName();

    /**
     * @param log 日志内容
     * @param level 本条log的等级
     * @param module 本条log的Tag信息
     */
    @Override
    public void onLog(String log, int level, String module) {
        // For example, level 3 and module "net" log "Lv[3] module [net]: " followed by the text,
        // at warn.
        String msg = "Lv[" + level + "] " + "module [" + module + "]: " + log;
        if (level == 0) {
            Log.v(TAG, msg);
        } else if ((level == 1)) {
            Log.d(TAG, msg);
        } else if (level == 2) {
            Log.i(TAG, msg);
        } else if (level == 3) {
            Log.w(TAG, msg);
        } else {
            Log.e(TAG, msg);
        }
    }
}
