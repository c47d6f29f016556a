/*
 * Start an activity by building an explicit Intent to the given class and running the caller's
 * lambda on it first, so extras or flags can be added.
 */
package com.pelvonor.chat.ktx

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

fun <T> Context.navTo(clazz: Class<T>, action: Intent.() -> Unit = {}) {
    startActivity(Intent(this, clazz).apply(action))
}

fun <T> Activity.navToForResult(clazz: Class<T>, reqCode: Int, action: Intent.() -> Unit = {}) {
    startActivityForResult(Intent(this, clazz).apply(action), reqCode)
}

/**
 * Started through the Fragment, so the result comes back to this fragment's onActivityResult, not
 * only the host activity's.
 */
fun <T> Fragment.navToForResult(clazz: Class<T>, reqCode: Int, action: Intent.() -> Unit = {}) {
    startActivityForResult(Intent(context, clazz).apply(action), reqCode)
}
