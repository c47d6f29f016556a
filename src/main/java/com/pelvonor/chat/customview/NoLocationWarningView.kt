/*
 * Shows a warning banner with a fade-in and acts as its own Runnable, posted to hide the banner
 * again after a delay. show() removes any pending hide before posting a new one, so calling it
 * again restarts the 15-second countdown. onDetachedFromWindow removes the pending hide so it
 * cannot run after the view leaves the window.
 */
package com.pelvonor.chat.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes

import com.laolaiyue.dating.R

class NoLocationWarningView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), Runnable {

    init {
        inflate(context, R.layout.view_no_location_warnig, this)
    }

    /**
     * Initializers run in declaration order, so this lookup happens after the init block above has
     * inflated the layout that contains tv_content.
     */
    private val tvContent = findViewById<TextView>(R.id.tv_content)

    fun setText(@StringRes res: Int) {
        setText(context.getString(res))
    }

    fun setText(text: String) {
        tvContent.text = text
    }

    fun show() {
        val animIn = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        visibility = View.VISIBLE
        startAnimation(animIn)
        // hides itself again after 15 seconds
        this.removeCallbacks(this)
        // The delay is in milliseconds, so 15000 is the 15 seconds.
        this.postDelayed(this, 15000)
    }

    private fun hide() {
        val animIn = AnimationUtils.loadAnimation(context, R.anim.fade_out)
        visibility = View.GONE
        startAnimation(animIn)
    }

    override fun run() {
        hide()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.removeCallbacks(this)
    }


}
