/*
 * Shows a rounded gender badge: the constructor inflates the badge layout into this view,
 * onFinishInflate finds its icon, and setGender picks the icon and the background colour together.
 */
package com.pelvonor.chat.customview

import android.content.Context
import android.graphics.drawable.PaintDrawable
import android.util.AttributeSet
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.laolaiyue.dating.R
import com.pelvonor.chat.utils.OtherUtils

class GenderView : ConstraintLayout {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.gender_view, this)
    }

    private var ivGender: ImageView?=null

    /**
     * This runs only for XML inflation; when the view is built in code, ivGender stays null and
     * setGender returns without changing anything.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        ivGender = findViewById(R.id.iv_hx_gender)
    }

    fun setGender(gender: Int) {
        if (ivGender == null) return
        // Only 2 selects the female colour and icon; every other value, including 0, shows male.
        val dBgRes =
            if (gender == 2) R.color.gender_female_bg else R.color.gender_male_bg
        val gRes = if (gender == 2) R.drawable.icon_female else R.drawable.icon_male
        ivGender?.setImageResource(gRes)
        val dDrawable = PaintDrawable(ContextCompat.getColor(context, dBgRes))
        dDrawable.setCornerRadius(OtherUtils.dpToPx(100).toFloat())
        background = dDrawable
    }
}
