/*
 * Lists friends as avatar, nickname and level badge, and reports a tapped friend through a
 * callback. setListener wraps a Kotlin lambda in a ChargeToUserListener, and each bound row's
 * click calls it with that row's BriefUserInfo. refresh either replaces the list or appends a page
 * to it. It sends a full redraw or a range-insert notification to match.
 */
package com.pelvonor.chat.modules.recharge.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.laolaiyue.dating.R
import com.pelvonor.chat.customview.LevelView
import com.pelvonor.chat.model.BriefUserInfo
import com.pelvonor.chat.modules.recharge.listener.ChargeToUserListener
import com.pelvonor.chat.utils.OtherUtils

class RechargeToFriendAdapter : RecyclerView.Adapter<RechargeToFriendAdapter.RechargeFriendViewHolder>() {
    private var listener: ChargeToUserListener? = null
    private val data = mutableListOf<BriefUserInfo>()

    /**
     * Click handlers read this field at tap time, so replacing the listener also changes what taps
     * on already bound rows do.
     */
    fun setListener(action: (data: BriefUserInfo) -> Unit) {
        listener = object : ChargeToUserListener {
            override fun onChargeToUser(toUser: BriefUserInfo) {
                action(toUser)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RechargeFriendViewHolder =
        RechargeFriendViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_redcharege_friend,
                parent,
                false)
        )

    override fun onBindViewHolder(holder: RechargeFriendViewHolder, position: Int) {
        val friend = data[position]
        holder.sdvAvatar.setImageURI(OtherUtils.getFileUrl(friend.avatar))
        holder.tvName.text = friend.nickname
        // Gender 2 shows the live level and any other value shows the wealth level. The badge is
        // INVISIBLE, still keeping its space, when the chosen level is null.
        holder.levelView.visibility = if ((if (2 == friend.gender) friend.liveLevel else friend.wealthLevel) == null) View.INVISIBLE else View.VISIBLE
        if (2 == friend.gender) {
            if (friend.liveLevel != null) {
                // parseInt throws NumberFormatException if the level string is not a decimal
                // integer.
                var level = Integer.parseInt(friend.liveLevel)
                holder.levelView.setLiveLevel(level)
            }
        } else {
            if (friend.wealthLevel != null) {
                var level = Integer.parseInt(friend.wealthLevel)
                holder.levelView.setWealthLevel(level)
            }
        }
        // The callback gets the BriefUserInfo captured when this row was bound.
        holder.itemView.setOnClickListener { listener?.onChargeToUser(friend) }
    }

    override fun getItemCount(): Int = data.size

    /**
     * With refresh false the new items go after the existing ones. For example, 20 held plus 10
     * loaded notifies an insert of 10 rows starting at 20.
     */
    fun refresh(refresh: Boolean, data: List<BriefUserInfo>) {
        if (refresh)
            this.data.clear()
        val start = this.data.size
        this.data.addAll(data)
        if (refresh)
            notifyDataSetChanged()
        else
            notifyItemRangeInserted(start, data.size)
    }

    inner class RechargeFriendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val sdvAvatar: SimpleDraweeView = itemView.findViewById(R.id.sdv_avatar)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val levelView: LevelView = itemView.findViewById(R.id.levelview)
    }

}
