/*
 * Shows a user's card in a chat: avatar, nickname, gender and age, a level badge, a one-line
 * description and up to four dynamic thumbnails. Clicking the card opens HomepageActivity with the
 * user's uid. Clicking a thumbnail that has been bound opens DynamicDetailActivity with that
 * dynamic's id. bindData must run before the card can be clicked, because the card's click
 * listener reads the lateinit data field.
 */
package com.pelvonor.chat.common.im.widgets

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.drawee.view.SimpleDraweeView
import com.laolaiyue.dating.R
import com.pelvonor.chat.common.im.model.ChatUserCard
import com.pelvonor.chat.customview.GenderAndAgeView
import com.pelvonor.chat.customview.LevelView
import com.pelvonor.chat.modules.dynamic.DynamicDetailActivity
import com.pelvonor.chat.modules.homepage.HomepageActivity
import com.pelvonor.chat.utils.OtherUtils

import java.util.Random

class ChatItemUserCardView(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * True until the first bindData call; together with isNewCard it decides whether the
     * description is picked again.
     */
    private var isFromLocal = true

    init {
        LayoutInflater.from(context).inflate(R.layout.view_chat_item_userinfo, this, true)
    }

    private val sdvAvatar: SimpleDraweeView = findViewById(R.id.sdv_avatar_card)
    private val tvNickname: TextView = findViewById(R.id.tv_name_card)
    private val genderView: GenderAndAgeView = findViewById(R.id.genderview_card)
    private val levelView: LevelView = findViewById(R.id.levelview_card)
    private val tvDesc: TextView = findViewById(R.id.tv_desc_card)
    private val dynamicsContainer: View = findViewById(R.id.ll_dynamic_container_card)
    /**
     * The four thumbnail slots are kept in a fixed order and matched to dynamics by index in
     * bindData. Their listeners are registered once here, and a slot whose data was never set
     * ignores clicks.
     */
    private val dynamicViews = mutableListOf<ChatItemUserCardDynamicView>().apply {
        add(findViewById(R.id.dynamic_view_1))
        add(findViewById(R.id.dynamic_view_2))
        add(findViewById(R.id.dynamic_view_3))
        add(findViewById(R.id.dynamic_view_4))
        forEach { view ->
            view.setOnClickListener {
                if (view.data != null) {
                    context.startActivity(Intent(context, DynamicDetailActivity::class.java).apply {
                        putExtra("id", view.data!!.id)
                    })
                }
            }
        }
    }
    /**
     * The init blocks only use this inside click lambdas, which run after construction, so
     * declaring it after them is allowed.
     */
    private lateinit var data: ChatUserCard

    init {
        setOnClickListener {
            context.startActivity(Intent(context, HomepageActivity::class.java).apply {
                putExtra("uid", this@ChatItemUserCardView.data.uid)
            })
        }
    }

    fun bindData(info: ChatUserCard) {
        // The isInitialized check short-circuits, so uid is never read before the first bind. For
        // example, a first bind gives true, binding uid 5 again gives false, and then binding uid
        // 7 gives true.
        val isNewCard = !this::data.isInitialized || this.data.uid != info.uid
        this.data = info
        sdvAvatar.setImageURI(OtherUtils.getFileUrl(info.avatar))
        tvNickname.setText(info.nickname)
        genderView.setData(info.gender.toString(), info.age.toString())

        // Gender 1 shows the wealth level; any other value shows the live level.
        if (info.gender == 1){
            levelView.setWealthLevel(info.wealthLevel)
        } else {
            levelView.setLiveLevel(info.liveLevel)
        }

        // The description is chosen on the first bind and whenever the card's user changes: randomly either the interests or the signature
        if (isFromLocal || isNewCard) {
            // Later binds for the same user leave the old description in place.
            isFromLocal = false
            if (info.interests.size > 0) {
                // nextInt(2) returns 0 or 1, so interests and signature each have a 50% chance.
                if (Random().nextInt(2) == 0) {
                    val builder = StringBuilder(resources.getString(R.string.interests_))
                    // For interests named A, B and C this builds the interests_ prefix followed by
                    // "A, B, C"; no separator follows the last index.
                    info.interests.forEachIndexed { index, item ->
                        builder.append(item.name)
                        if (index < info.interests.size - 1){
                            builder.append(", ")
                        }
                    }
                    tvDesc.text = builder.toString()
                } else {
                    tvDesc.text = info.sign
                }
            } else {
                tvDesc.text = info.sign
            }
        }

        if (info.dynamics.size > 0) {
            dynamicsContainer.visibility = VISIBLE
            // With 2 dynamics, slots 0 and 1 are bound and slots 2 and 3 become INVISIBLE, which
            // keeps their space in the row. Dynamics beyond the fourth are not shown.
            dynamicViews.forEachIndexed { index, item -> 
                if (index < info.dynamics.size) {
                    item.visibility = VISIBLE
                    item.bindData(info.dynamics[index])
                } else {
                    item.visibility = INVISIBLE
                }
            }
        } else {
            // With no dynamics the whole row collapses, and the slots keep whatever they last
            // showed.
            dynamicsContainer.visibility = GONE
        }
    }

}
