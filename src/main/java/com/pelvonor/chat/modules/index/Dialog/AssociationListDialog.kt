/*
 * A centred dialog that lists pending invites and lets the user join or refuse each one. The
 * dialog's own setup runs in order: window, then layout, then views. showDialog fills the adapter
 * and hooks its row buttons to a review POST carrying the invite id and status. A successful reply
 * runs the caller's callback and closes the dialog. setOnCallbackListener must be called before
 * any reply succeeds.
 */
package com.pelvonor.chat.modules.index.Dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.ArrayMap
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.VolleyError
import com.laolaiyue.dating.R
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.http.NormalPostRequest
import com.pelvonor.chat.modules.index.adpater.AssociationListAdapter
import com.pelvonor.chat.modules.index.model.InviteData
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.OtherUtils
import com.pelvonor.chat.utils.ToastUtils
import org.json.JSONObject

class AssociationListDialog(context: Context) :
    AppCompatDialog(context, R.style.CommonDialogStyle) {

    /**
     * Created in initView during init, so it exists before showDialog can run.
     */
    private lateinit var adapter: AssociationListAdapter
    /**
     * The success handler reads this without a check, so it must be assigned before a review
     * request succeeds.
     */
    private lateinit var listener: OnCallBackListener

    init {
        setWindowAttributes()
        setContentView(R.layout.dialog_association_list)
        // Must follow setContentView, because initView looks up views in the inflated layout.
        initView()
    }

    fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(context)
        adapter = AssociationListAdapter(context)
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter

        // 关闭窗口
        findViewById<ImageView>(R.id.iv_close)!!.setOnClickListener {
            dismiss()
        }
    }

    fun showDialog(inviteData: InviteData) {
        adapter.refresh(inviteData)
        // Each call replaces the previous handler; the adapter passes "1" for join and "2" for
        // refuse, and these become the status and invite_id form fields.
        adapter.setOnClickOperationListener { id, status ->
            val map = ArrayMap<String, String>()
            map["status"] = status
            map["invite_id"] = id
            val request = NormalPostRequest(
                ApiUtils.inviteReview(), { response: JSONObject? ->
                    if (!MySingleton.showErrorCode(context, response)) {
                        if (TextUtils.equals(status, "1")) {
                            ToastUtils.getInstance().showToast(context.getString(R.string.join_suc))
                        }
                        listener.onCallBackListener()
                        dismiss()
                    }
                }, { volleyError: VolleyError? ->
                    MySingleton.showVolleyError(
                        context, volleyError
                    )
                }, map
            )
            // The dialog stays open while the request is pending; a network error is only reported
            // and leaves the dialog open.
            MySingleton.getInstance().sendRequest(request)
        }
        // Shown after refresh, so the list is filled when it first appears.
        show()
    }

    /**
     * 设置窗口显示参数
     */
    private fun setWindowAttributes() {
        val window = window!!

        // 设置背景透明
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // With a MATCH_PARENT width, this 40dp side padding leaves a 40dp gap on each side of the
        // dialog.
        window.decorView.setPadding(OtherUtils.dpToPx(40), 0, OtherUtils.dpToPx(40), 0)

        // 设置宽度为MATCH_PARENT，高度为自适应
        val attributes = window.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = attributes
        window.setGravity(Gravity.CENTER)
        window.setWindowAnimations(R.style.UniversalDialogAnimationStyle)
        window.setDimAmount(0.4f)
    }

    interface OnCallBackListener {
        fun onCallBackListener()
    }

    /**
     * Wraps the lambda in the interface that the success handler calls.
     */
    fun setOnCallbackListener(action: () -> Unit) {
        listener = object : OnCallBackListener {
            override fun onCallBackListener() {
                action()
            }

        }
    }
}
