/*
 * Inflates a title layout and fills its text view from the TitleTipView attributes given in XML.
 */
package com.pelvonor.chat.customview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.laolaiyue.dating.R

class TitleTipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.view_title_tip, this)
    }

    /**
     * Sits between the two init blocks so it runs after inflation and before the second block
     * writes the text.
     */
    private val textView = findViewById<TextView>(R.id.tv_title_tip)

    init {
        gravity = Gravity.CENTER_VERTICAL
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.TitleTipView, 0, 0)
        try {
            // Index 0 of the TitleTipView styleable; when that attribute is not set, getString
            // returns null and the text stays empty.
            textView.text = ta.getString(0)
        } finally {
            ta.recycle()
        }
    }

}
