/*
 * Lets the user bind or change a phone number using an SMS code. onCreate shows either the
 * bound-number view or the entry form, depending on the "phone" extra. The form requests a code
 * through getValidateCode, which may loop through a captcha dialog, and submits it through
 * bindPhone. A CountDownHandler delivers message 1 each second to countDown. A countDownSeconds
 * value of 60 means no countdown is running, and that gates both the request button and its color.
 * isUpdatePhone records that the form was opened from the bound view, so a successful bind or a
 * back press returns to that view instead of closing.
 */
package com.pelvonor.chat.modules.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.view.View
import androidx.core.content.ContextCompat
import com.laolaiyue.dating.R
import com.pelvonor.chat.base.BaseActivity
import com.pelvonor.chat.customview.TitleBarLayout
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.http.NormalPostRequest
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.OtherUtils
import com.pelvonor.chat.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_bind_phone.*
import java.lang.ref.WeakReference

@Suppress("DEPRECATION")
class BindPhoneActivity : BaseActivity(), TitleBarLayout.OnBarClickListener {

    private val from by lazy { intent.getIntExtra("from",0) }
    private var phone = ""
    /**
     * Holds 60 while idle. It drops toward 0 during a countdown and is set back to 60 when the
     * countdown ends or a request fails.
     */
    private var countDownSeconds = 60
    private val handler = CountDownHandler(this)
    private var isUpdatePhone = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        titleBar.setBarTitle(R.string.real_phone_auth)
        titleBar.setOnBarClickListener(this)
        // An empty phone means no number is bound yet. A non-empty one is expected to carry the
        // "86" prefix that showHasBindPhoneLayout strips.
        if(intent.hasExtra("phone")) {
            phone = intent.getStringExtra("phone").toString()
        }
        if(phone.isEmpty()) {
            showBindPhoneLayout()
        }else {
            showHasBindPhoneLayout()
        }
        initBindPhoneView()
        initListener()
    }

    private fun initBindPhoneView() {
        etPhone.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                p0?.apply {
                    if(this.isNotEmpty()) {
                        ivClear.visibility = View.VISIBLE
                    }else {
                        ivClear.visibility = View.GONE
                    }
                    // 至少11个字符且未在倒计时
                    val color = if(this.length>=11 && countDownSeconds ==60) R.color.send_gift_1 else R.color.gala_desc_color
                    tvGetCode.setTextColor(ContextCompat.getColor(this@BindPhoneActivity,color))
                }
            }

        })
        // 获取验证码
        tvGetCode.setOnClickListener {
            // isCallback is false and the captcha fields are empty, so the request carries no c_*
            // params and the countdown gate applies.
            getValidateCode(false,"","","","","")
        }
        ivClear.setOnClickListener {
            etPhone.setText("")
        }
        tvBind.setOnClickListener {
            bindPhone()
        }

    }

    /**
     * 绑定手机号码
     */
    private fun bindPhone() {
        val phone = etPhone.text.toString()
        val smsCode = etCode.text.toString()
        // Only the length is checked, so any 11 or more characters pass.
        if(phone.length<11) {
            ToastUtils.getInstance().showToast(getString(R.string.import_correct_phone))
            return
        }
        if(smsCode.isEmpty()) {
            ToastUtils.getInstance().showToast(getString(R.string.input_validate_code))
            return
        }
        val params = ArrayMap<String,String>()
        params["phone"] = phone
        params["phone_code"] ="86"
        params["sms_code"] = smsCode

        val request = NormalPostRequest(ApiUtils.bindPhone(),
        {
            if(!MySingleton.showErrorCode(this,it)) {
                // The number is stored with the "86" prefix because showHasBindPhoneLayout cuts at
                // fixed offsets that assume it.
                this.phone = "86$phone"
                // In update mode the activity returns to the bound view showing the new number. A
                // first-time bind closes the activity instead.
                if(isUpdatePhone) {
                    isUpdatePhone  = false
                    showHasBindPhoneLayout()
                }else {
                    finish()
                }
            }
        },{
            MySingleton.showVolleyError(this,it)
        },params)
        MySingleton.getInstance().sendRequest(request)
    }

    private fun getValidateCode(isCallback: Boolean, c_id: String, c_ticket: String, c_rand: String,c_route:String,c_key:String) {
        // User taps are ignored while a countdown runs. A captcha retry passes isCallback true, so
        // it gets through mid-countdown.
        if (!isCallback && countDownSeconds != 60) {
            return
        }

        if (etPhone.text.toString().length < 11) {
            ToastUtils.getInstance().showToast(getString(R.string.import_correct_phone))
            return
        }

        val time =  System.currentTimeMillis() / 1000
        // The hash combines a constant prefix, the phone text and the same seconds timestamp that
        // is sent as "time".
        val hash = OtherUtils.md5_code("SMS_HASH_SALT" + etPhone.text + time)

        val params = ArrayMap<String, String>()
        params["scene"] = "change_phone"
        params["phone_code"] = "86"
        params["phone"] = etPhone.text.toString()
        params["time"] = time.toString()
        params["hash"] = hash
        // A non-empty c_id marks a retry after the captcha, so all five captcha fields are sent
        // together.
        if (c_id.isNotEmpty()) {
            params["c_id"] = c_id
            params["c_route"] = c_route
            params["c_key"] = c_key
            params["c_ticket"] = c_ticket
            params["c_rand"] = c_rand
        }
        val request = NormalPostRequest(ApiUtils.getSmsCode(),
                {
                    if (it.optString("status") != "ok") {
                        // The route and key from this response go to both the dialog and the
                        // retry.
                        if (it.optString("err_code") == "need_captcha") { // 如果需要验证码
                            // If the captcha details are missing, no dialog can be shown, so the
                            // request is treated as a plain error.
                            val r = it.optJSONObject("err_msg_detail")
                            if(r!=null) {
                                val route = r.optString("route")
                                val key = r.optString("key")
                                // The dialog callback calls this method again with isCallback
                                // true, so the countdown already running is neither blocked nor
                                // restarted.
                                MySingleton.getInstance().showTCaptchaDialog(
                                        this, "", route, key,
                                        { channel, ticket, randStr ->
                                            getValidateCode(true, channel, ticket, randStr, route, key)
                                        })
                            }else {
                                // Removing the pending tick stops countDown from re-posting, and
                                // the reset makes the button usable again.
                                handler.removeMessages(1)
                                resetGetValidateCodeButton()
                                MySingleton.showErrorCode(this, it)
                            }
                        }else {
                            handler.removeMessages(1)
                            resetGetValidateCodeButton()
                            MySingleton.showErrorCode(this, it)
                        }
                    }
                },
                {
                    MySingleton.showVolleyError(this, it)
                    handler.removeMessages(1)
                    resetGetValidateCodeButton()
                }, params)
        MySingleton.getInstance().sendRequest(request)
        // The countdown starts as soon as the request is sent, before any response arrives. The
        // failure paths above undo it.
        if (!isCallback) {
            countDownSeconds = 60
            handler.sendEmptyMessage(1)
        }
    }

    private fun initListener() {
        // 修改手机号
        tvUpdate.setOnClickListener{
            isUpdatePhone = true
            showBindPhoneLayout()
        }
    }

    /**
     * 显示已经绑定的布局
     */
    private fun showHasBindPhoneLayout() {
        llHasBindLayout.visibility = View.VISIBLE
        clBindPhone.visibility = View.GONE
        // Example: the stored value "8613812345678" gives "138" from offsets 2 to 5 and "5678"
        // from offset 9, so the view shows "138****5678".
        tvHasBindNumber.text = StringBuilder().append(phone.substring(2,5)).append("****").append(phone.substring(9)).toString()
    }

    /**
     * 显示绑定手机号的布局
     */
    private fun showBindPhoneLayout() {
        llHasBindLayout.visibility = View.GONE
        clBindPhone.visibility = View.VISIBLE
    }

    /** 重置获取验证码的按钮 */
    private fun resetGetValidateCodeButton() {
        countDownSeconds = 60
        val color = if(etPhone.text.toString().length>=11) R.color.send_gift_1 else R.color.gala_desc_color
        tvGetCode.setText(R.string.get_validate_code)
        tvGetCode.setTextColor(ContextCompat.getColor(this,color))

    }

    private fun countDown() {
        // Example: after the first tick the button reads the formatted text with 59. After the
        // sixtieth tick the count reaches 0, the button resets, and no further message is posted.
        countDownSeconds--
        if(countDownSeconds==0) {
            countDownSeconds = 60
            tvGetCode.setText(R.string.get_validate_code)
            val color = if(etPhone.text.toString().length>=11) R.color.send_gift_1 else R.color.gala_desc_color
            tvGetCode.setTextColor(ContextCompat.getColor(this@BindPhoneActivity,color))
        }else {
            var string = getString(R.string.reget_validate_code)
            string = String.format(string,countDownSeconds)
            tvGetCode.text = string
            tvGetCode.setTextColor(ContextCompat.getColor(this@BindPhoneActivity,R.color.gala_desc_color))
            handler.sendEmptyMessageDelayed(1,1000)
        }
    }

    /**
     * Handles message 1 only by calling countDown on the activity fetched from weak, and does
     * nothing if that reference is cleared.
     */
    class CountDownHandler(var activity: BindPhoneActivity):Handler() {
        val weak = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = weak.get()
            if(activity!=null) {
                activity.countDown()
            }
        }
    }

    override fun onBackPressed() {
        // Leaving update mode goes back to the bound-number view instead of finishing the
        // activity.
        if(isUpdatePhone) {
            showHasBindPhoneLayout()
            isUpdatePhone = false
            return
        }
        super.onBackPressed()
    }

    override fun onBarBackClick() {
        onBackPressed()
    }

    companion object {
        @JvmStatic
        fun start(context: Context, from: Int, phone: String) {
            val intent = Intent(context,BindPhoneActivity::class.java)
            intent.putExtra("from",from)
            intent.putExtra("phone",phone)
            context.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the queued tick keeps countDown from touching the views after the activity is
        // destroyed.
        handler.removeMessages(1)
    }
}
