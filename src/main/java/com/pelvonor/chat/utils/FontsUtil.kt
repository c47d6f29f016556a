/*
 * Loads one bundled typeface from assets the first time the object is used and returns that same
 * instance on every call, so the application instance must already exist by then.
 */
package com.pelvonor.chat.utils

import android.graphics.Typeface

import com.pelvonor.chat.MyApplication

object FontsUtil {
    private val dinCondensedBoldWof: Typeface =
        Typeface.createFromAsset(MyApplication.getInstance().assets, "DINCondensedBold.woff.ttf")

    fun getDINCondensedBoldWoff(): Typeface = dinCondensedBoldWof
}
