package com.tencent.qcloud.timchat.pop

import android.app.Activity
import android.os.Build
import android.provider.Settings

object Utils {

    fun isNull(any: Any?): Boolean = any == null

    /**
     * Runs block when the app may draw over other apps (always below API 23); otherwise asks the
     * user for the permission and does not run it.
     */
    fun checkSuspendedWindowPermission(activity: Activity, block: () -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
            block()
        } else {
            DrawOverlaysPermissionDialog(activity).show()
        }
    }
}
