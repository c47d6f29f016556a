/*
 * Shows an inflated tip layout with a fade-in and hides it with a fade-out 15000 ms later. The
 * view is itself the Runnable it posts for that delayed hide, so removeCallbacks(this) cancels the
 * pending hide.
 */
package com.tencent.qcloud.timchat.ui.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout

import com.laolaiyue.dating.R

class ChatAuthTipView @JvmOverloads constructor(context: Context,
                      attrs: AttributeSet? = null,
                      defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), Runnable {

    init {
        inflate(context, R.layout.view_chat_auth_tip, this)
    }

    override fun run() {
        hide()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels any pending hide so it does not run after the view leaves the window.
        removeCallbacks(this)
    }

    fun show() {
        var animation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        visibility = View.VISIBLE
        this.startAnimation(animation)
        // Dropping the earlier post restarts the timer, so a second show() 10 s after the first
        // still keeps the tip up for a full 15000 ms.
        removeCallbacks(this)
        postDelayed(this, 15000);
    }

    private fun hide() {
        var animation = AnimationUtils.loadAnimation(context, R.anim.fade_out)
        visibility = View.GONE
        this.startAnimation(animation)
    }
}
