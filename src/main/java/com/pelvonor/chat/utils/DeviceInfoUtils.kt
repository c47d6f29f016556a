/*
 * Reads the device model and Android build strings from android.os.Build.
 */
package com.pelvonor.chat.utils

import android.os.Build

object DeviceInfoUtils {
    /**
     * 获取手机型号
     */
    fun getOsModel(): String {
        return android.os.Build.MODEL
    }

    /**
     * 获取安卓版本
     */
    fun getOsVersion(): String {
        return Build.VERSION.RELEASE
    }

    /**
     * 获取UI版本
     */
    fun getUIVersion(): String {
        return Build.VERSION.INCREMENTAL
    }

    /**
     * Joins the release and incremental build strings with a dash, e.g. "13" and "V14.0.1" give
     * "13-V14.0.1".
     */
    fun getVersionInfo(): String {
        return getOsVersion() + "-" + getUIVersion()
    }
}
