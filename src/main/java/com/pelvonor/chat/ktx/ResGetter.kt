/*
 * Fragment string helpers that do nothing, or return "", when the fragment has no activity, rather
 * than reading resources.
 */
package com.pelvonor.chat.ktx

import android.widget.TextView

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

fun Fragment.setTextViewContent(textView: TextView, @StringRes strRes: Int) {
    if (activity == null) return
    textView.text = this.getString(strRes)
}

fun Fragment.loadString(@StringRes strRes: Int) = if (activity == null) "" else getString(strRes)
