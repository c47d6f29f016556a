/*
 * Shows a dialog where the user types a new fans group name and sends it to the server. onCreate
 * binds the input and both buttons to onClick, which either dismisses the dialog or calls
 * updateName. updateName rejects blank input, puts the encoded name into the request URL and
 * queues a Volley request. A response closes the dialog and shows a success toast unless
 * MySingleton.showErrorCode reports an error.
 */
package com.pelvonor.chat.modules.room.widgets

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.JsonObjectRequest
import com.laolaiyue.dating.R
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.ToastUtils

class RenameFansGroupNameDialog(context: Context, val price: String) : Dialog(context, R.style.CommonDialogStyle),
    View.OnClickListener {
    private lateinit var mEtInput: EditText
    private lateinit var mTvSubmit: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.update_fansgroup_name_dialog)

        mEtInput = findViewById(R.id.et_new_name)
        findViewById<View>(R.id.cancel).setOnClickListener(this)
        mTvSubmit = findViewById(R.id.tv_submit)
        mTvSubmit.setOnClickListener(this)

        // A non-empty price replaces the submit button's label; otherwise the layout's own text
        // stays.
        if (!TextUtils.isEmpty(price)) {
            mTvSubmit.text = price
        }

        // MATCH_PARENT width with WRAP_CONTENT height stretches the dialog across the available
        // width but only as tall as its content.
        val window: Window = window!!
        val lp: WindowManager.LayoutParams = window.attributes
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cancel -> {
                dismiss()
            }
            R.id.tv_submit -> {
                updateName()
            }
        }
    }

    private fun updateName() {
        // Trimming makes a whitespace-only name count as empty, so it gets the toast instead of a
        // request.
        val newName = mEtInput.text.toString().trim()
        if (TextUtils.isEmpty(newName)) {
            ToastUtils.getInstance().showToast("请输入新的粉丝团名称")
            return
        }

        // Uri.encode keeps characters such as & or = from splitting the query, e.g. "a&b" is sent
        // as "a%26b".
        val updateFansGroupName = ApiUtils.updateFansGroupName("&name=${Uri.encode(newName)}")
        // A null body makes Volley send a GET. Any response dismisses the dialog before the error
        // check, while a network error leaves it open.
        val request = JsonObjectRequest(updateFansGroupName, null, { response ->
            try {
                dismiss()
                if (!MySingleton.showErrorCode(context, response)) {
                    ToastUtils.getInstance().showToast("修改成功")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, { error ->
            MySingleton.showVolleyError(context, error)
        })

        // 5000 ms timeout and up to 3 retries; a 1.0 multiplier adds the current timeout on each
        // retry, giving 5000, 10000, 20000 and 40000 ms.
        request.retryPolicy = DefaultRetryPolicy(5000, 3, 1.0f)
        MySingleton.getInstance().requestQueue.add(request)
    }
}
