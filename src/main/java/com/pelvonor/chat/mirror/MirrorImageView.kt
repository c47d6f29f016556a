/*
 * Image view that mirrors its content in right-to-left layouts by rotating 180 degrees around the
 * Y axis.
 */
package com.pelvonor.chat.mirror

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

//镜像图片
class MirrorImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {
    override fun getLayoutDirection(): Int {

        val originalLayoutDirection = super.getLayoutDirection()
        if(originalLayoutDirection == LAYOUT_DIRECTION_LTR){
            rotationY = 0f
        }else{
            rotationY = 180f
        }
        // The rotation is only a side effect of this query; callers still get the unmodified
        // direction.
        return originalLayoutDirection
    }

}
