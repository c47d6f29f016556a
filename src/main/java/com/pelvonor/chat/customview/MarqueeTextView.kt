package com.pelvonor.chat.customview

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * Always reports being focused and selected so the marquee keeps scrolling.
 */
class MarqueeTextView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatTextView(context, attributeSet, defStyleAttr) {
    /**
     * A TextView scrolls its marquee only while focused or selected, so both always report true.
     */
    override fun isFocused() = true

    override fun isSelected() = true
}
