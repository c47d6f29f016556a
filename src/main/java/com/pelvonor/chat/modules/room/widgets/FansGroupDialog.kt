/*
 * Shows a bottom dialog with one user's fans club, loaded from the server for the uid given to
 * show. show(uid, activity, created_in) resets the views, stores its arguments, starts the detail
 * request and opens the dialog; the no-argument show() does nothing. Each successful response
 * replaces fansGroup and refills every view. The join, help, rename and member-list handlers read
 * fansGroup with non-null assertions, so they rely on a load having finished. When the logged-in
 * user's id equals uid the dialog works in anchor mode: the bottom bar is hidden and the name's
 * review status and edit button appear.
 */
package com.pelvonor.chat.modules.room.widgets

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.JsonObjectRequest
import com.facebook.drawee.view.SimpleDraweeView
import com.laolaiyue.dating.R
import com.pelvonor.chat.PreferenceManager
import com.pelvonor.chat.base.DialogStyle
import com.pelvonor.chat.base.setWindowAttributes
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.model.FansGroup
import com.pelvonor.chat.modules.homepage.HomepageActivity
import com.pelvonor.chat.modules.room.manager.RoomController
import com.pelvonor.chat.modules.widgets.AlertDialog
import com.pelvonor.chat.modules.widgets.SelectDialog
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.FontsUtil
import com.pelvonor.chat.utils.JSONUtil
import com.pelvonor.chat.utils.OtherUtils
import com.pelvonor.chat.utils.ToastUtils

@SuppressLint("SetTextI18n")
class FansGroupDialog(private var mContext: Context) : AppCompatDialog(mContext) {
    /**
     * Empty until show() sets it; used in every request URL and compared with the logged-in user
     * id to decide anchor mode.
     */
    private var uid = ""
    private var activity: Activity? = null
    /**
     * Optional value that the join request only carries when it is non-empty; the two-argument
     * show() passes an empty string.
     */
    private var created_in = ""
    /**
     * True while the name field is open for editing, so the next tap on the edit button saves
     * instead of opening the field.
     */
    private var editingGroupName = false

    private val avatarView: SimpleDraweeView
    private val groupNameView: EditText
    private val editGroupNameButton: TextView
    private val statusView: TextView
    private val nicknameView: TextView
    private val signView: TextView
    private val peopleNumberRankingView: TextView
    private val groupMemberCountView: TextView
    private val memberAvatar1: SimpleDraweeView
    private val memberAvatar2: SimpleDraweeView
    private val memberAvatar3: SimpleDraweeView
    private val privilegeListView: RecyclerView
    private val adapter: PrivilegeListAdapter
    private val joinButton: TextView
    private val endAtView: TextView
    private val bottomBar: View
    private val imm: InputMethodManager
    /**
     * Replaced on every successful load; null before the first response arrives.
     */
    private var fansGroup: FansGroup? = null
    /**
     * Backing list for the privilege grid; the adapter reads it directly, so it is cleared and
     * refilled in place and then the adapter is notified.
     */
    private val privileges = ArrayList<FansGroup.Club.Prerogative>()
    /**
     * Created on first use and reused afterwards, so its listener is attached only once.
     */
    private var fansGroupMemberListDialog: FansGroupMemberListDialog? = null

    private val onClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.avatar -> mContext.startActivity(Intent(mContext, HomepageActivity::class.java)
                    .putExtra("uid", uid))
            // Every view in the member area opens the same member list dialog.
            R.id.ren, R.id.next, R.id.membersLayout, R.id.groupMemberCount, R.id.groupMemberCountHint -> {
                // When someone joins from the member list, this dialog reloads so its own counts
                // and join state match.
                fansGroupMemberListDialog = fansGroupMemberListDialog ?: FansGroupMemberListDialog(mContext)
                        .setOnJoinedFansGroupListener { getDataFromServer() }
                // Both texts are filled only by a load, so this keeps the list closed until data
                // has arrived; an empty club name also keeps it closed.
                if (groupNameView.text.toString().isNotEmpty() && groupMemberCountView.text.toString().isNotEmpty()) {
                    fansGroupMemberListDialog!!.show(uid, fansGroup!!, activity!!, created_in)
                }
            }
            R.id.joinButton -> {
                joinFansGroup()
            }
        }
    }

    init {
        imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        setWindowAttributes(DialogStyle.STYLE_BOTTOM_DIALOG)
        window!!.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        // A dim amount of zero leaves the screen behind the dialog undarkened.
        window!!.setDimAmount(0f)

        setContentView(R.layout.dialog_fans_group)

        val typeface = FontsUtil.getDINCondensedBoldWoff()
        avatarView = findViewById<SimpleDraweeView>(R.id.avatar)!!
        groupNameView = findViewById<EditText>(R.id.groupName)!!
        editGroupNameButton = findViewById<TextView>(R.id.editGroupNameButton)!!
        statusView = findViewById<TextView>(R.id.status)!!
        nicknameView = findViewById<TextView>(R.id.nickname)!!
        signView = findViewById<TextView>(R.id.sign)!!
        peopleNumberRankingView = findViewById<TextView>(R.id.peopleNumberRanking)!!
        peopleNumberRankingView.typeface = typeface
        groupMemberCountView = findViewById<TextView>(R.id.groupMemberCount)!!
        groupMemberCountView.typeface = typeface
        memberAvatar1 = findViewById<SimpleDraweeView>(R.id.memberAvatar1)!!
        memberAvatar2 = findViewById<SimpleDraweeView>(R.id.memberAvatar2)!!
        memberAvatar3 = findViewById<SimpleDraweeView>(R.id.memberAvatar3)!!
        privilegeListView = findViewById<RecyclerView>(R.id.privilegeList)!!
        // Privileges are laid out three per row.
        privilegeListView.layoutManager = GridLayoutManager(mContext, 3)
        adapter = PrivilegeListAdapter()
        privilegeListView.adapter = adapter
        joinButton = findViewById<TextView>(R.id.joinButton)!!
        endAtView = findViewById<TextView>(R.id.endAt)!!
        bottomBar = findViewById<View>(R.id.bottomBar)!!

        // The help and edit-name buttons get their listeners in getDataFromServer instead, because
        // their handlers need the loaded data.
        joinButton.setOnClickListener(onClickListener)
        findViewById<View>(R.id.membersLayout)!!.setOnClickListener(onClickListener)
        findViewById<View>(R.id.next)!!.setOnClickListener(onClickListener)
        findViewById<View>(R.id.ren)!!.setOnClickListener(onClickListener)
        groupMemberCountView.setOnClickListener(onClickListener)
        findViewById<View>(R.id.groupMemberCountHint)!!.setOnClickListener(onClickListener)
        avatarView.setOnClickListener(onClickListener)
    }

    /**
     * Fetches the club detail for uid and refills the dialog on the main thread. It runs on show,
     * after a join, after a rename and after a join from the member list.
     */
    internal fun getDataFromServer() {
        val url = ApiUtils.getApiFansClubDetail("&uid=$uid")
        val request = JsonObjectRequest(url, null, { response ->
            if (!MySingleton.showErrorCode(mContext, response)) {
                fansGroup = JSONUtil.fromJSON(response, FansGroup::class.java)

                avatarView.setImageURI(OtherUtils.getFileUrl(fansGroup!!.avatar))
                groupNameView.setText(fansGroup!!.club.name.value)
                // Alpha and status are reset before the anchor check, so a reload leaves no state
                // from an earlier response.
                groupNameView.alpha = 1f
                statusView.visibility = View.GONE
                // Review status only matters to the anchor: 0 dims the name and shows the failed
                // label, 1 shows the reviewing label, and any other value shows no label.
                if (isFansGroupAnchor)
                    when (fansGroup!!.club.name.status) {
                        0 -> {
                            groupNameView.alpha = 0.6f
                            statusView.setText(R.string.review_fail)
                            statusView.visibility = View.VISIBLE
                        }
                        1 -> {
                            groupNameView.alpha = 1f
                            statusView.setText(R.string.reviewing)
                            statusView.visibility = View.VISIBLE
                        }
                        else -> {
                        }
                    }

                nicknameView.text = fansGroup!!.nickname
                signView.text = fansGroup!!.sign
                // A rank of 0 is shown as ": --"; for example rank 7 is shown as ": 7".
                peopleNumberRankingView.text = if (fansGroup!!.club.club_rank == 0)
                    ": --"
                else
                    ": " + fansGroup!!.club.club_rank
                groupMemberCountView.text = fansGroup!!.club.member_count.toString()

                // Up to three member avatars; the badge depends on how many are shown
                val mySize = if (fansGroup!!.club.member_avatar.size > 3)
                    3
                else
                    fansGroup!!.club.member_avatar.size
                // Slots fill from memberAvatar3 backwards, and badges count down from the last
                // shown avatar. With three avatars, index 0 gets the 3rd badge, index 1 the 2nd
                // and index 2 the 1st. With two, index 0 gets the 2nd badge and index 1 the 1st.
                // With one, memberAvatar3 gets the 2nd badge. The loop visits every entry, but
                // only indexes 0 to 2 match a branch.
                if (mySize > 0)
                    for ((index, anUrl) in fansGroup!!.club.member_avatar.withIndex())
                        when (index) {
                            0 -> {
                                memberAvatar3.setBackgroundResource(if (mySize == 3)
                                    R.drawable.icon_fst_3rd
                                else
                                    R.drawable.icon_fst_2st)
                                memberAvatar3.setImageURI(OtherUtils.getFileUrl(anUrl))
                                memberAvatar3.visibility = View.VISIBLE
                            }
                            1 -> {
                                memberAvatar2.setBackgroundResource(if (mySize == 3)
                                    R.drawable.icon_fst_2st
                                else
                                    R.drawable.icon_fst_1st)
                                memberAvatar2.setImageURI(OtherUtils.getFileUrl(anUrl))
                                memberAvatar2.visibility = View.VISIBLE
                            }
                            2 -> {
                                memberAvatar1.setBackgroundResource(R.drawable.icon_fst_1st)
                                memberAvatar1.setImageURI(OtherUtils.getFileUrl(anUrl))
                                memberAvatar1.visibility = View.VISIBLE
                            }
                        }

                // The old privileges are dropped so a reload does not add the same items twice.
                privileges.clear()
                privileges.addAll(fansGroup!!.club.prerogative_list)
                adapter.notifyDataSetChanged()

                val helpButton = findViewById<View>(R.id.helpButton)
                // The listener is set again on each load and reads fansGroup when it is tapped, so
                // it always shows the latest help content.
                helpButton?.setOnClickListener {
                    @Suppress("DEPRECATION")
                    val fromHtml: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        Html.fromHtml(fansGroup!!.club.club_help.content, Html.FROM_HTML_MODE_COMPACT)
                    else
                        Html.fromHtml(fansGroup!!.club.club_help.content)
                    AlertDialog.Builder(context)
                            .setTitle(fansGroup!!.club.club_help.title)
                            .setMessageGravity(Gravity.START)
                            .setMessage(fromHtml)
                            .setButtonText(R.string.comfrim)
                            .build()
                            .show()
                }

                // Any bracketed part of the price text gets its own smaller style; see
                // createJoinButtonText.
                joinButton.text = createJoinButtonText(fansGroup!!.club.join_price)
                endAtView.text = context.getString(R.string.end_at_, fansGroup!!.club.end_at)
                // The expiry date is shown only to members (is_join == 1).
                endAtView.visibility = if (fansGroup!!.club.is_join == 1)
                    View.VISIBLE
                else
                    View.GONE
                editGroupNameButton.text = editNameButtonText(context.getString(R.string.edit) + fansGroup!!.club.name.price_text)
                // Anchors can edit the name except while it is under review (status 1), so a
                // pending name cannot be replaced.
                editGroupNameButton.visibility = if (isFansGroupAnchor && fansGroup!!.club.name.status != 1)
                    View.VISIBLE
                else
                    View.GONE
                // A tap takes one of three paths: when is_editable is 0 it only shows the server's
                // hint, when the field is open it saves and closes it, and otherwise it opens the
                // field.
                editGroupNameButton.setOnClickListener {
                    if (fansGroup!!.club.name.is_editable == 0) {
                        AlertDialog.Builder(context)
                                .setTitle(R.string.tip)
                                .setMessage(fansGroup!!.club.name.not_editable_hint)
                                .setButtonText(R.string.comfrim)
                                .build()
                                .show()
                    } else if (editingGroupName) {
                        // saveGroupName reads the field before editing is turned off; its request
                        // finishes later, and the button text switches back straight away.
                        saveGroupName()
                        editingGroupName = false
                        groupNameView.isEnabled = false
                        imm.hideSoftInputFromWindow(groupNameView.windowToken, 0)
                        groupNameView.clearFocus()
                        editGroupNameButton.text = editNameButtonText(context.getString(R.string.edit) + fansGroup!!.club.name.price_text)
                    } else {
                        editingGroupName = true
                        groupNameView.isEnabled = true
                        // Puts the cursor after the current name so typing adds to it.
                        groupNameView.setSelection(groupNameView.length())
                        groupNameView.requestFocus()
                        imm.showSoftInput(groupNameView, 0)
                        editGroupNameButton.text = editNameButtonText(context.getString(R.string.save) + fansGroup!!.club.name.price_text)
                    }
                }
            }
        }, { error ->
            MySingleton.showVolleyError(mContext, error)
        })
        // Volley's DefaultRetryPolicy with a 5000 ms first timeout, 3 retries and multiplier 1
        // adds the full timeout back on each retry: 5, 10, 20, then 40 seconds, four attempts in
        // all.
        request.setRetryPolicy(DefaultRetryPolicy(5000, 3, 1f))
        MySingleton.getInstance().requestQueue.add(request)
    }

    /**
     * Compares the stored user id, turned into a string, with the uid passed to show.
     */
    private val isFansGroupAnchor: Boolean
        get() = PreferenceManager.getInstance().userId.toString() == uid

    /**
     * Styles the text from the first "(" to the last ")" inclusive; if either bracket is missing
     * the text is returned unchanged. For "Join (100)", start is 5 and end is 9, so the span
     * covers indexes 5 to 9, "(100)".
     */
    private fun createJoinButtonText(text: String): CharSequence {
        val sText = text as CharSequence
        val start = sText.indexOf("(")
        val end = sText.lastIndexOf(")")
        return if (start == -1 || end == -1)
            sText
        else
            SpannableString(sText).apply {
                setSpan(object : ForegroundColorSpan(Color.WHITE) {
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // The bracketed part is drawn at 12dp. At density 2 that is 24 px, and the
                        // baseline shift is (24 − 32) / 2 = −4 px, against the 16dp size used in
                        // the shift formula.
                        ds.textSize = 12F * context.resources.displayMetrics.density
                        ds.baselineShift = ((ds.textSize - 16F * context.resources.displayMetrics.density) / 2).toInt()
                        ds.isFakeBoldText = false
                    }
                }, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
    }

    /**
     * Returns empty text unchanged. Otherwise every character from index 2 to the end is drawn in
     * pink_1 at 8dp. At density 3 that is 24 px, with a baseline shift of (24 − 30) / 2 = −3 px,
     * so the first two characters keep the button's normal style.
     */
    private fun editNameButtonText(text: String): CharSequence {
        return if (text.length - 1 == -1)
            text
        else
            SpannableString(text).apply {
                setSpan(object : ForegroundColorSpan(context.resources.getColor(R.color.pink_1)) {
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.textSize = 8F * context.resources.displayMetrics.density
                        ds.baselineShift = ((ds.textSize - 10F * context.resources.displayMetrics.density) / 2).toInt()
                        ds.isFakeBoldText = false
                    }
                }, 2, text.length - 1 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
    }

    /**
     * Asks for confirmation with the server's renew title and text, and sends the join request
     * only when option 1 is chosen. The same request covers a first join and a renewal.
     */
    private fun joinFansGroup() {
        SelectDialog.Builder(context)
                .setTitle(fansGroup!!.club.renew_title)
                .setMessageGravity(Gravity.START)
                .setMessage(fansGroup!!.club.renew_content)
                .setOnSelectedListener(object : SelectDialog.OnSelectedListener {
                    @SuppressLint("SetTextI18n")
                    override fun onSelected(which: Int, isChecked: Boolean) {
                        if (which == 1) {
                            // The button stays disabled while the request is in flight and is
                            // enabled again on a response or an error, which blocks duplicate
                            // joins.
                            joinButton.isEnabled = false
                            var request = "&to_uid=$uid"
                            if (!TextUtils.isEmpty(created_in))
                                request += "&created_in=$created_in"
                            val url = ApiUtils.getApiFansClubJoin(request)
                            val jsonObjectRequest = JsonObjectRequest(url, null, { response ->
                                if (!MySingleton.showErrorCode(activity, response)) {
                                    // Other screens get a local "fans_club_join" broadcast, and
                                    // the room state is marked as joined. Any exception here is
                                    // caught, so the toast and the reload still run.
                                    try {
                                        val broadcastIntent = Intent("fans_club_join")
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent)
                                        RoomController.getInstance().roomManager.roomStateInfo.fans_club_isJoin = 1
                                    } catch (e: Exception) {
                                    }
                                    val endAt = response.optString("end_at", "")
                                    // is_join still comes from the data loaded before this
                                    // request, so a member sees the renewal message with the new
                                    // end_at, and a non-member sees the join message.
                                    ToastUtils.getInstance().showToast(context, if (fansGroup!!.club.is_join == 1)
                                        context.getString(R.string.renewals_fans_group_success, endAt)
                                    else
                                        context.getString(R.string.join_fans_group_success))
                                    // Reloading brings in the new expiry date, member count and
                                    // join state.
                                    getDataFromServer()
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
     * Trims the edited name and sends it only when it differs from the saved one; an unchanged
     * name sends nothing. A name that fails checkGroupName is put back to the old one and a hint
     * is shown.
     */
    private fun saveGroupName() {
        val groupName = groupNameView.text.toString().trim()
        val oldGroupName = fansGroup!!.club.name.value
        if (groupName != oldGroupName) {
            if (!checkGroupName(groupName)) {
                groupNameView.setText(oldGroupName)
                ToastUtils.getInstance().showToast(context, context.getString(R.string.check_fans_group_name_hint))
                return
            }

            // Shows the trimmed form while the request runs.
            groupNameView.setText(groupName)
            // Disabling the button blocks a second save until this request ends.
            editGroupNameButton.isEnabled = false
            val url = ApiUtils.getApiFansClubEditName("&name=$groupName")
            val request = JsonObjectRequest(url, null, { response ->
                if (!MySingleton.showErrorCode(mContext, response)) {
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.save_succ))
                    // A reload brings in the new name and its review status from the server.
                    getDataFromServer()
                } else
                    groupNameView.setText(oldGroupName)
                editGroupNameButton.isEnabled = true
            }, { error ->
                MySingleton.showVolleyError(mContext, error)
                groupNameView.setText(oldGroupName)
                editGroupNameButton.isEnabled = true
            })
            request.setRetryPolicy(DefaultRetryPolicy(5000, 3, 1f))
            MySingleton.getInstance().requestQueue.add(request)
        }
    }

    // A group name has 2 to 3 characters, each an uppercase Latin letter or a CJK ideograph
    private fun checkGroupName(groupName: String): Boolean {
        // A length of 1 or 4 fails here before any character is checked.
        if (groupName.length < 2 || groupName.length > 3)
            return false

        // Collects only the allowed characters; the name passes only if none were dropped. "AB"
        // keeps both and passes, while "Ab" keeps 1 of 2 and fails.
        val builder = StringBuilder()
        groupName.forEach {
            if (it in 'A'..'Z' || it in '\u4E00'..'\u9FA5')
                builder.append(it)
        }

        return builder.length == groupName.length
    }

    /**
     * Opening the dialog without a uid does nothing; callers must use one of the show overloads.
     */
    @Deprecated("")
    override fun show() {}

    /**
     * Opens the dialog with no created_in, so the join request leaves that parameter out.
     */
    fun show(uid: String, activity: Activity) {
        show(uid, activity, "")
    }

    /**
     * Stores its arguments and hides every view that a load fills in, so nothing from an earlier
     * uid shows while the new request is pending. The request is queued before the dialog opens,
     * and its response fills the views later.
     */
    fun show(uid: String, activity: Activity, created_in: String) {
        this.uid = uid
        this.activity = activity
        this.created_in = created_in
        statusView.visibility = View.GONE
        editGroupNameButton.setText(R.string.edit)
        editGroupNameButton.visibility = View.GONE
        groupNameView.isEnabled = false
        memberAvatar1.visibility = View.GONE
        memberAvatar2.visibility = View.GONE
        memberAvatar3.visibility = View.GONE
        endAtView.visibility = View.GONE
        // The anchor cannot join their own club, so the bar with the join button is shown only to
        // other users.
        bottomBar.visibility = if (isFansGroupAnchor) View.GONE else View.VISIBLE
        getDataFromServer()
        super.show()
    }

    /**
     * Reads the dialog's privileges list directly and shows each item's picture and name in the
     * three-column grid.
     */
    private inner class PrivilegeListAdapter : RecyclerView.Adapter<PrivilegeListViewHolder>() {
        private val inflater = LayoutInflater.from(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrivilegeListViewHolder {
            return PrivilegeListViewHolder(inflater.inflate(R.layout.fans_group_privilege_list_item, parent, false))
        }

        override fun getItemCount(): Int {
            return privileges.size
        }

        override fun onBindViewHolder(holder: PrivilegeListViewHolder, position: Int) {
            val item = privileges[position]
            holder.iconView.setImageURI(OtherUtils.getFileUrl(item.pic))
            holder.nameView.text = item.name
        }

    }

    /**
     * Holds the icon and name views of one privilege item.
     */
    private inner class PrivilegeListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: SimpleDraweeView = itemView.findViewById(R.id.icon)
        val nameView: TextView = itemView.findViewById(R.id.name)
    }

}
