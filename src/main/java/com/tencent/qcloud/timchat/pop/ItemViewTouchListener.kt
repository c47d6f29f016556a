/*
 * Lets the user drag an overlay view. Each move shifts the window's layout params by how far the
 * finger travelled since the previous event, then hands them back to the window manager.
 */
package com.tencent.qcloud.timchat.pop

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

class ItemViewTouchListener(
    val wl: WindowManager.LayoutParams,
    val windowManager: WindowManager
) : View.OnTouchListener {
    /**
     * Last raw screen position of the touch; it is reset on every move, so each delta counts only
     * new travel.
     */
    private var x = 0
    private var y = 0

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                x = motionEvent.rawX.toInt()
                y = motionEvent.rawY.toInt()
            }

            MotionEvent.ACTION_MOVE -> {
                val nowX = motionEvent.rawX.toInt()
                val nowY = motionEvent.rawY.toInt()
                val movedX = nowX - x
                val movedY = nowY - y
                x = nowX
                y = nowY
                // E.g. a finger moving from rawX 100 to 130 changes wl.x from 0 to 30.
                wl.x = wl.x + movedX
                wl.y = wl.y + movedY
                // 更新悬浮窗控件布局
                windowManager?.updateViewLayout(view, wl)
            }
        }
        // Returning false passes each event on to the view's own touch handling, so its clicks
        // still work; move events keep arriving only if the view consumes the down event.
        return false
    }
}
