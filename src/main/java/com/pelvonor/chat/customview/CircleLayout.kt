package com.pelvonor.chat.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * 原理：记录下view的宽和高为正方形的数据Path，然后绘制显示
 *
 */
class CircleLayout : ConstraintLayout {


    //裁剪路径
    private lateinit var mClipPath: Path
    private var circle: Boolean = true

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun toggleCircle(circle: Boolean) {
        this.circle = circle
        setPathValue()
        requestLayout()
    }


    /**
     * Clips to a circle of radius half the height, centred in the view. For 200×200 that is centre
     * (100,100), radius 100. For 300×200 the radius is still 100, so the sides are cut off. With
     * circle off the rect spans the whole view, so nothing is cut off; with it on the rect is empty.
     */
    private fun setPathValue() {
        mClipPath = Path()
        val top = if (circle) measuredHeight else 0;
        val rect = RectF(
            0f,
            top.toFloat(),
            measuredWidth.toFloat(),
            measuredHeight.toFloat()
        )
        mClipPath.addCircle(
            (measuredWidth / 2).toFloat(),
            (measuredHeight / 2).toFloat(),
            (measuredHeight / 2).toFloat(),
            Path.Direction.CCW
        )
        mClipPath.addRect(rect, Path.Direction.CCW)
        mClipPath.close()
    }

    /**
     * The path depends on the measured size, so it is rebuilt on every size change. This runs
     * before the first draw, so mClipPath is set by then.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        setPathValue()
    }

    /**
     * 重写dispatchDraw方法
     * 画布的高宽 == 记录分割区的高宽，则不影响剪裁
     */
    public override fun dispatchDraw(canvas: Canvas?) {
        // Clipping before super.dispatchDraw limits only the children to the circle. The own
        // background is drawn earlier and is not clipped.
        canvas!!.clipPath(mClipPath)
        super.dispatchDraw(canvas)
    }

}
