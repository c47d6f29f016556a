/*
 * Sets up dialog windows and shows long toasts. The Dialog, View, Activity and Fragment extensions
 * all end in toast(Context, CharSequence), and each resource-id overload resolves its string
 * before it delegates.
 */
@file:JvmName("GlobalExtraKt")

package com.pelvonor.chat.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.laolaiyue.dating.R

/**
 * Gives the window a transparent background and zero decor padding, so only the content layout is
 * visible, sized to wrap its content. Gravity and animation follow the style, and any other style
 * keeps the window defaults.
 */
fun Dialog.setWindowAttributes(style: DialogStyle) {
    window?.run {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        decorView.setPadding(0, 0, 0, 0)
        with(attributes) {
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            // Assigning the changed params back to the window is what makes the new width and
            // height take effect.
            attributes = this
        }
        when (style) {
            DialogStyle.STYLE_NORMAL_DIALOG -> {
                setGravity(Gravity.CENTER)
                setWindowAnimations(R.style.UniversalDialogAnimationStyle)
            }
            DialogStyle.STYLE_BOTTOM_DIALOG -> {
                setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                setWindowAnimations(R.style.BSheetDialog)
            }
            else -> {
            }
        }
        // The 0.4 dim applies to every style, including those that fall to else.
        setDimAmount(0.4f)
    }
}

fun toast(context: Context, message: CharSequence) {
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}

fun toast(context: Context, @StringRes messageResId: Int) {
    toast(context, context.getString(messageResId))
}

fun View.toast(message: CharSequence) {
    toast(context, message)
}

fun View.toast(@StringRes messageResId: Int) {
    toast(context.getString(messageResId))
}

fun Activity.toast(message: CharSequence) {
    toast(this, message)
}

fun Activity.toast(@StringRes messageResId: Int) {
    toast(getString(messageResId))
}

fun Fragment.toast(message: CharSequence) {
    // Call only while the fragment is attached, since activity!! throws when it is null.
    toast(activity!!, message)
}

fun Fragment.toast(@StringRes messageResId: Int) {
    toast(activity!!.getString(messageResId))
}

fun Dialog.toast(message: CharSequence) {
    toast(context, message)
}

fun Dialog.toast(@StringRes messageResId: Int) {
    toast(context.getString(messageResId))
}
