/*
 * Turns a tap on the list into an empty-place click: the touch listener stores the down position
 * and, when the gesture ends in up or cancel within the touch slop of that point on both axes,
 * calls the registered listener.
 */
package com.pelvonor.chat.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.abs

/**
 * 解决点击非Item区域不触发RecyclerView的点击事件
 */
class EmptyClickRecyclerView : RecyclerView {

    /**
     * This must be set before the first such tap ends, since the touch listener unwraps it with
     * !!.
     */
    private var listener: OnRvEmptyPlaceClickListener ?=null
    private var startX = 0f
    private var startY = 0f

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {

        /**
         * 为RecyclerView设置触屏监听，点在Item上时事件由Item对应的子视图处理，
         * 否则触发RecyclerView的空白位置点击事件
         */
        setOnTouchListener{_, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                //记录开始坐标
                startX = event.x
                startY = event.y
            } else if ((event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL)) {
                //判断如果抬起时坐标与按下时坐标距离不超过触摸阈值则触发空白位置点击事件
                if (abs(startX - event.x) <= ViewConfiguration.getTouchSlop() && abs(startY - event.y) <= ViewConfiguration.getTouchSlop()) {
                    listener!!.onEmptyPlaceClick()
                }
            }
            // Returning false passes the event on to RecyclerView's own handling, so scrolling
            // still works.
            false
        }

    }

    interface OnRvEmptyPlaceClickListener {
        fun onEmptyPlaceClick()
    }

    fun setOnRvEmptyPlaceClickListener(listener: OnRvEmptyPlaceClickListener) {
        this.listener = listener
    }
}
