/*
 * Shows one dynamic as a thumbnail: the inflated layout supplies a picture view and a play-icon
 * overlay. bindData loads the item's image URL and toggles the icon. It also keeps the item in the
 * public data field, which a click handler such as the one in ChatItemUserCardView reads.
 */
package com.pelvonor.chat.common.im.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.drawee.view.SimpleDraweeView
import com.laolaiyue.dating.R
import com.pelvonor.chat.common.im.model.ChatUserCardDynamic
import com.pelvonor.chat.utils.OtherUtils

class ChatItemUserCardDynamicView(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    var data: ChatUserCardDynamic? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_chat_item_dynamic, this, true)
    }

    /**
     * Property initializers and init blocks run in source order, so these lookups run after the
     * inflate above. Moving them above the init block would make findViewById return null into
     * non-null fields and throw during construction.
     */
    private val sdvPic: SimpleDraweeView = findViewById(R.id.sdv_pic_chat_card)
    private val ivPlay: ImageView = findViewById(R.id.iv_video_play_chat_card)

    fun bindData(dynamic: ChatUserCardDynamic) {
        this.data = dynamic
        sdvPic.setImageURI(OtherUtils.getFileUrl(dynamic.img))
        // The play icon is only shown for non-photo dynamics
        ivPlay.visibility = if (dynamic.type == "photo") {
            GONE
        } else {
            VISIBLE
        }
    }
}
