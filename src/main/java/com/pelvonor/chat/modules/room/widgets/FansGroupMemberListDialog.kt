/*
 * Shows a bottom sheet listing the members of one fans group, fetched from the fans-club rank
 * endpoint, and lets the current user join that group. show(uid, fansGroup, activity, created_in)
 * must be used: it stores the group, resets the joined flag and the list, sets up the join button
 * and starts the member request before the dialog appears. The join button opens a confirmation
 * dialog, and confirming sends the join request. On success the user is marked as joined, the
 * button is hidden, the list is reloaded and the listener given to setOnJoinedFansGroupListener is
 * called.
 */
package com.pelvonor.chat.modules.room.widgets

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.JsonObjectRequest
import com.laolaiyue.dating.R
import com.pelvonor.chat.PreferenceManager
import com.pelvonor.chat.base.DialogStyle
import com.pelvonor.chat.base.setWindowAttributes
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.model.FansGroup
import com.pelvonor.chat.model.FansGroupListData
import com.pelvonor.chat.modules.room.adapter.RoomFansGroupListAdapter
import com.pelvonor.chat.modules.room.manager.RoomController
import com.pelvonor.chat.modules.widgets.SelectDialog
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.ToastUtils

/**
 * The members of an anchor's fans group, ranked by contribution, opened from [FansGroupDialog].
 * A user who is neither the anchor nor a member can join from here; the listener is told after a
 * successful join so the group dialog can reload.
 */
@SuppressLint("SetTextI18n")
class FansGroupMemberListDialog(private var mContext: Context) : AppCompatDialog(mContext) {
    /**
     * The anchor's user id given to show(). It is the uid of the rank query and the to_uid of the
     * join request, and it is compared with the logged-in user to detect the anchor.
     */
    private var uid = ""
    private var activity: Activity? = null
    private var created_in = ""
    private var fansGroup: FansGroup? = null
    /**
     * Set only by a successful join and reset by each show(). This keeps the button hidden after
     * joining even while fansGroup still reports is_join other than 1.
     */
    private var joined = false
    private var onJoinedFansGroupListener: (() -> Unit)? = null

    private val titleView: TextView
    private val memberListView: RecyclerView
    private val emptyView: TextView
    private val joinButton: TextView
    private val adapter: RoomFansGroupListAdapter

    init {
        setWindowAttributes(DialogStyle.STYLE_BOTTOM_DIALOG)
        // Widens the window to the full screen width after the bottom style is applied.
        window!!.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT

        setContentView(R.layout.dialog_fans_group_member_list)

        titleView = findViewById<TextView>(R.id.memberListTitle)!!
        memberListView = findViewById<RecyclerView>(R.id.memberList)!!
        emptyView = findViewById<TextView>(R.id.memberListEmpty)!!
        joinButton = findViewById<TextView>(R.id.memberListJoinButton)!!
        memberListView.layoutManager = LinearLayoutManager(mContext)
        adapter = RoomFansGroupListAdapter(mContext)
        memberListView.adapter = adapter
        joinButton.setOnClickListener { joinFansGroup() }
    }

    fun setOnJoinedFansGroupListener(listener: () -> Unit): FansGroupMemberListDialog {
        onJoinedFansGroupListener = listener
        return this
    }

    /**
     * True when the logged-in user's id, turned into a string, equals uid. The anchor therefore
     * never sees a join button for their own group.
     */
    private val isFansGroupAnchor: Boolean
        get() = PreferenceManager.getInstance().userId.toString() == uid

    private fun getDataFromServer() {
        val url = ApiUtils.getApiFansClubRank("&uid=$uid")
        val request = JsonObjectRequest(url, null, { response ->
            if (!MySingleton.showErrorCode(mContext, response)) {
                val data = JSON.parseObject(response.toString(), FansGroupListData::class.java)
                // Cleared before adding, so a reload after joining replaces the rows instead of
                // appending to them.
                adapter.clear()
                // A null body or a null or empty list leaves the adapter empty, which switches to
                // the empty view below.
                if (data?.list != null && data.list.isNotEmpty())
                    adapter.addAll(data.list)
                val empty = adapter.itemCount == 0
                memberListView.visibility = if (empty) View.GONE else View.VISIBLE
                emptyView.visibility = if (empty) View.VISIBLE else View.GONE
            }
        }, { error ->
            MySingleton.showVolleyError(mContext, error)
        })
        // Volley policy with a 5000 ms first timeout, up to 3 retries and a backoff multiplier of
        // 1.
        request.setRetryPolicy(DefaultRetryPolicy(5000, 3, 1f))
        MySingleton.getInstance().requestQueue.add(request)
    }

    private fun updateJoinButton() {
        // Does nothing before show() has given a group.
        val group = fansGroup ?: return
        joinButton.text = group.club.join_price
        // The join price is the button's label. The button is hidden in three cases: the viewer is
        // the anchor, the viewer joined in this dialog, or the group reports is_join == 1.
        joinButton.visibility = if (isFansGroupAnchor || joined || group.club.is_join == 1)
            View.GONE
        else
            View.VISIBLE
    }

    /**
     * Same confirmation and request as the group dialog's join button. On success the list is
     * reloaded, the join button goes away and the listener is told.
     */
    private fun joinFansGroup() {
        val group = fansGroup ?: return
        SelectDialog.Builder(context)
                .setTitle(group.club.renew_title)
                .setMessageGravity(Gravity.START)
                .setMessage(group.club.renew_content)
                .setOnSelectedListener(object : SelectDialog.OnSelectedListener {
                    override fun onSelected(which: Int, isChecked: Boolean) {
                        // Only choice 1 of the confirmation sends the request; any other choice
                        // does nothing here.
                        if (which == 1) {
                            // Disabled while the request runs so a second tap cannot send another
                            // join. Both the response handler and the error handler enable it
                            // again.
                            joinButton.isEnabled = false
                            // For example, uid 42 with created_in room_9 gives
                            // &to_uid=42&created_in=room_9. An empty created_in is left out.
                            var request = "&to_uid=$uid"
                            if (!TextUtils.isEmpty(created_in))
                                request += "&created_in=$created_in"
                            val url = ApiUtils.getApiFansClubJoin(request)
                            val jsonObjectRequest = JsonObjectRequest(url, null, { response ->
                                if (!MySingleton.showErrorCode(activity, response)) {
                                    try {
                                        // Tells local receivers of fans_club_join and marks the
                                        // room state as joined. An exception here is caught, so
                                        // the toast, button update and reload still happen.
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("fans_club_join"))
                                        RoomController.getInstance().roomManager.roomStateInfo.fans_club_isJoin = 1
                                    } catch (e: Exception) {
                                    }
                                    ToastUtils.getInstance().showToast(context, context.getString(R.string.join_fans_group_success))
                                    // joined must be set before updateJoinButton so the button is
                                    // hidden, and the reload then shows the new member.
                                    joined = true
                                    updateJoinButton()
                                    getDataFromServer()
                                    onJoinedFansGroupListener?.invoke()
                                }
                                joinButton.isEnabled = true
                            }, { error ->
                                MySingleton.showVolleyError(activity, error)
                                joinButton.isEnabled = true
                            })
                            jsonObjectRequest.setRetryPolicy(DefaultRetryPolicy(5000, 3, 1f))
                            MySingleton.getInstance().requestQueue.add(jsonObjectRequest)
                        }
                    }
                })
                .build()
                .show()
    }

    /**
     * Plain show() does nothing: the group to list must be given.
     */
    @Deprecated("")
    override fun show() {}

    fun show(uid: String, fansGroup: FansGroup, activity: Activity, created_in: String) {
        this.uid = uid
        this.fansGroup = fansGroup
        this.activity = activity
        this.created_in = created_in
        // Reset on every show, so a dialog object reused for another group decides its join button
        // afresh.
        joined = false
        titleView.text = context.getString(R.string.fans_group_count_title, fansGroup.club.member_count.toString())
        // Old rows are cleared, and the list rather than the empty view is shown until the new
        // response arrives.
        adapter.clear()
        emptyView.visibility = View.GONE
        memberListView.visibility = View.VISIBLE
        updateJoinButton()
        getDataFromServer()
        // The parent show() runs last, after the fields that the button and the request need are
        // in place.
        super.show()
    }
}
