/*
 * Scrolls a single TextView child sideways when its text is wider than this layout, and centres
 * the child otherwise. onMeasure measures the child at its natural width and, if that overflows,
 * replaces the text with two copies joined by spaces. onLayout then places the child and calls
 * marquee, which sizes one shared translationX animator and starts it after a delay. Each finished
 * run is followed by a pause and a restart. Hiding the window, detaching, or text that fits
 * cancels the run.
 */
package com.pelvonor.chat.customview

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView

import java.lang.ref.WeakReference

class MarqueeLayout : ViewGroup, Animator.AnimatorListener {

    private val TAG = "MarqueeLayout"

    private val BLANK_SPACE = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
    private val RE_DO_TIME = 1500L
    private val FIRST_ANIMATION_DELAY = 1000L
    private val ANIMATION_TIME = 5000L

    private var animator: ObjectAnimator? = null
    private lateinit var textView: TextView
    /**
     * This is the width of a single copy of the text, taken before doubling; marquee subtracts it
     * from the doubled width to get the scroll distance.
     */
    private var tvRealWidth: Int = 0
    private var listener: MarqueeTextListener? = null
    var textDouble: CharSequence = ""
    var originalText: String = ""
    var text: CharSequence = ""
        set(value) {
            field = value
            textDouble = this.text
            textView.text = text
            requestLayout()
        }


    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attributeSet, defStyleAttr) {
    }

    /**
     * buildText doubles originalStr when a listener is set, while value is what shows when the
     * text fits.
     */
    fun updateText(originalStr: String, value: CharSequence, listener: MarqueeTextListener) {
        originalText = originalStr
        text = value
        textView.text = value
        this.listener = listener
        requestLayout()
    }

    /**
     * Example: a single copy 300 px wide plus 40 px of spaces gives a doubled width of 640, so the
     * text moves 640 − 300 − 8 = 332 px and the second copy ends 8 px right of the left edge.
     */
    private fun marquee() {
        if (!needMarquee()) {
            reset()
            return
        }
        // 计算位移距离
        val distanceX = (textView.measuredWidth - tvRealWidth - 8).toFloat()
        // The animator is built once; its distance is refreshed on every layout.
        if (animator != null) {
            animator!!.setFloatValues(0f, -distanceX)
        } else {
            animator = ObjectAnimator.ofFloat(textView, "translationX", 0f, -distanceX)
            animator!!.duration = ANIMATION_TIME
            animator!!.interpolator = LinearInterpolator()
            animator!!.addListener(this)
        }
        // Only a stopped animator gets scheduled, so relayouts during a run do not restart it.
        if (!animator!!.isRunning) textView.postDelayed(
            startRunnable,
            FIRST_ANIMATION_DELAY
        )// 固定延迟一段时间后第一次开始滚动
    }

    private fun startMarquee() {
        animator!!.start()
    }

    private fun redoMarquee() {
        // The posted call may arrive after things have changed, so this rechecks that the window
        // is visible, the text still overflows and no run is active.
        if (windowVisibility == View.VISIBLE && needMarquee() && !animator!!.isRunning) animator!!.start()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mode = MeasureSpec.getMode(heightMeasureSpec)
        // With an AT_MOST height the layout sizes itself further down; in other modes the default
        // ViewGroup measure sets its size first.
        if (mode != MeasureSpec.AT_MOST) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

        // Restoring the single copy keeps doubled text from an earlier pass from being measured as
        // the real width.
        textView.text = text
        // A width spec of 0 is UNSPECIFIED, so the child measures to its natural text width
        // instead of being squeezed to this layout.
        measureChild(textView, 0, heightMeasureSpec)
        // 测量原文字长度
        tvRealWidth = textView.measuredWidth

        if (mode == MeasureSpec.AT_MOST) {
            val w = MeasureSpec.getSize(widthMeasureSpec)
            setMeasuredDimension(w, textView.measuredHeight)
        }

        // 是否需要滚动
        if (needMarquee()) {// 构建"文字+空格+文字"，有助于流畅的循环播放
            buildText()
            // The child is measured again so its width covers the doubled text that onLayout and
            // marquee use.
            measureChild(textView, 0, heightMeasureSpec)
        }

    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Overflowing text is pinned to the left edge so scrolling starts there; fitting text is
        // centred, e.g. a 400 px layout and 300 px of text give left = 100 shr 1 = 50.
        val left = if (needMarquee()) 0 else (measuredWidth - textView.measuredWidth) shr 1
        val right = left + textView.measuredWidth
        val top = (measuredHeight - textView.measuredHeight) shr 1
        val bottom = top + textView.measuredHeight

        if (measuredWidth < textView.measuredWidth) textView.layout(
            left,
            top,
            right,
            bottom
        )
        else textView.layout(left, top, right, bottom)
        marquee()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // textView is assigned only here, so the layout must be inflated with its one TextView
        // child before it is measured or given text; with no child, getChildAt(0) is null and the
        // second exception is thrown.
        if (childCount > 1) throw Exception("Child count can't greater than 1")
        if (getChildAt(0) is TextView) {
            textView = getChildAt(0) as TextView
            text = textView.text
        } else {
            throw Exception("Child view must be a TextView instance")
        }
    }

    private fun buildText() {
        // Html.fromHtml turns the &nbsp; entities into non-breaking spaces; with a listener the
        // copies come from originalText and pass through formatMarqueeText, otherwise they come
        // from text.
        if (listener != null)
            textView.text = listener!!.formatMarqueeText(
                (originalText
                        + Html.fromHtml(BLANK_SPACE) + originalText)
            )
        else
            textView.text = "" + text + Html.fromHtml(BLANK_SPACE) + text
    }

    private fun needMarquee(): Boolean {
        return measuredWidth < textView.measuredWidth
    }

    override fun onAnimationRepeat(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {
        // Each finished run schedules another after RE_DO_TIME.
        textView.postDelayed(reDoRunnable, RE_DO_TIME)
        //延迟后再重新滚动
    }

    override fun onAnimationCancel(animation: Animator?) {
        textView.removeCallbacks(reDoRunnable)
    }

    override fun onAnimationStart(animation: Animator?) {}

    protected override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (animator != null) {
            animator!!.cancel()
        }
    }

    interface MarqueeTextListener {
        fun formatMarqueeText(text: CharSequence): CharSequence
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // There is nothing to stop or resume before the first measure or before marquee has built
        // the animator.
        if (measuredWidth == 0 || animator == null) {
            return
        }
        if (visibility == View.VISIBLE) {
            if (!animator!!.isRunning) {
                redoMarquee()
            }
        } else {
            // Hiding the window stops the run, snaps the text back to its start and drops any
            // pending start or restart.
            animator!!.cancel()
            textView.translationX = 0f
            textView.removeCallbacks(reDoRunnable)
            textView.removeCallbacks(startRunnable)
        }
    }

    /**
     * marquee also calls this when the text fits, so text that no longer overflows returns to an
     * unscrolled position.
     */
    fun reset() {
        if (animator != null) {
            animator!!.cancel()
        }
        textView.translationX = 0f
        textView.removeCallbacks(reDoRunnable)
        textView.removeCallbacks(startRunnable)
    }

    private val reDoRunnable = RestartRunnable(this)

    class RestartRunnable(marqueeLayout: MarqueeLayout) : Runnable {

        // Holding the layout weakly lets a pending post skip its call once the layout is gone,
        // instead of keeping the layout reachable.
        private val weakRef = WeakReference(marqueeLayout)

        override fun run() {
            if (weakRef.get() != null) {
                weakRef.get()!!.redoMarquee()
            }
        }
    }

    private val startRunnable = StartRunnable(this)

    class StartRunnable(marqueeLayout: MarqueeLayout) : Runnable {
        private val weakRef = WeakReference(marqueeLayout)

        override fun run() {
            if (weakRef.get() != null) {
                weakRef.get()!!.startMarquee()
            }
        }
    }
}
