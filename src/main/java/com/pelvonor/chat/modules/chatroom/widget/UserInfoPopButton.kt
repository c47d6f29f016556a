/*
 * Framed image button that switches between a focused and a normal look. Two image resources come
 * from the UserInfoPopButton styleable attributes, and toggle swaps both the image and the
 * background drawable.
 */
package com.pelvonor.chat.modules.chatroom.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView

import com.laolaiyue.dating.R

class UserInfoPopButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val imageView: ImageView
    private var isFocus = true
    private var imgFocus: Int
    private var imgNormal: Int

    init {
        LayoutInflater.from(context).inflate(R.layout.user_info_pop_button, this, true)
        imageView = findViewById(R.id.image_view)
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.UserInfoPopButton, 0, 0)
        try {
            // Reads styleable indexes 0 and 1; either one stays 0 when the attribute is not set.
            imgFocus = typedArray.getResourceId(0, 0)
            imgNormal = typedArray.getResourceId(1, 0)
        } finally {
            typedArray.recycle()
        }
        // The view starts with the focused image if one was given, while the background stays as
        // the layout defines it.
        if (imgFocus != 0) {
            imageView.setImageResource(imgFocus)
        }
    }

    fun toggle(focus: Boolean) {
        // Focused shows the purple background, normal shows the red one.
        if (focus) {
            imageView.setImageResource(imgFocus)
            setBackgroundResource(R.drawable.room_purple_btn_bg)
        } else {
            imageView.setImageResource(imgNormal)
            setBackgroundResource(R.drawable.room_red_btn_bg)
        }
        isFocus = focus
    }
}
