/*
 * Custom ConstraintLayout for the host's pre-broadcast screen, switched between a start mode
 * (cover, beauty, start button, agreement) and a waiting mode (waiting beauty icon, status text,
 * optional float button). Button taps go to a StartDatingLayoutListener set by the host, and start
 * and close taps are throttled through one shared timestamp. initData loads the current room
 * cover, and tapping the cover runs pick, crop, upload, then a save request that stores the
 * uploaded file name as room_cover. A loading popup covers the upload and save steps.
 */
package com.pelvonor.chat.modules.speeddating.widgets

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.volley.toolbox.JsonObjectRequest
import com.facebook.drawee.view.SimpleDraweeView
import com.laolaiyue.dating.R
import com.renredex.imagepicker.AndroidImagePicker
import com.pelvonor.chat.MyApplication
import com.pelvonor.chat.UserHelper
import com.pelvonor.chat.chrome.AppChromeActivity
import com.pelvonor.chat.customview.PopLoading
import com.pelvonor.chat.db.models.UploadFile
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.http.NormalPostRequest
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants
import com.pelvonor.chat.modules.speeddating.listener.StartDatingLayoutListener
import com.pelvonor.chat.task.IUploadCallback
import com.pelvonor.chat.task.UploadFileTask2
import com.pelvonor.chat.task.UploadTaskManager
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.OtherUtils
import com.pelvonor.chat.utils.ToastUtils

/**
 * 女主播开播面
 */
class StartDatingLayout : ConstraintLayout {

    /**
     * Nullable, and every callback is called with ?., so taps before setStartDatingLayoutListener
     * do nothing.
     */
    private var listener: StartDatingLayoutListener? = null

    private val ivClose : ImageView
    private val viewCoverContainer : View
    private val sdvCover : SimpleDraweeView
    private val tvChangeCover: TextView
    private val ivBeauty : ImageView
    private val tvStart : TextView
    private val cbAgreement : CheckBox
    private val ivFloat : ImageView
    private val viewAgreementContainer : View
    private val ivBeautyWaiting : ImageView
    private val tvWaitingStatus : TextView

    // 防抖辅助
    private var btnClickTimeAt : Long = 0L

    /**
     * Both shorter constructors chain into the three-argument one, which does all inflation and
     * view binding.
     */
    constructor(context: Context):this(context, null)

    constructor(context: Context, attrs: AttributeSet? = null):this(context,attrs,0)

    constructor(context: Context, attrs: AttributeSet? = null, defAttr:Int):super(context,attrs,defAttr){
        // Inflating with this as root places the layout under this view, so the findViewById calls
        // below search it.
        inflate(context,R.layout.start_dating_layout,this)

        ivClose = findViewById(R.id.iv_close)
        viewCoverContainer = findViewById(R.id.cl_avatar_container)
        sdvCover = findViewById(R.id.sdv_cover)
        tvChangeCover = findViewById(R.id.tv_change_bg)
        ivBeauty = findViewById(R.id.iv_beauty)
        tvStart = findViewById(R.id.tv_start)
        cbAgreement = findViewById(R.id.cb_agreement)
        ivFloat = findViewById(R.id.iv_float)
        viewAgreementContainer = findViewById(R.id.cl_agreement)
        ivBeautyWaiting = findViewById(R.id.iv_beauty_waiting)
        tvWaitingStatus = findViewById(R.id.tv_waiting_status)

        // On API 19 and above, top_line's top margin is set to the status bar height; the cast
        // assumes its parent is a ConstraintLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val topLine : View = findViewById(R.id.top_line)
            val statusBarHeight = OtherUtils.getStatusBarHeight(context)

            val layoutParams = topLine.layoutParams as LayoutParams
            layoutParams.topMargin = statusBarHeight
            topLine.layoutParams = layoutParams
        }

        // Both init calls need the views bound above, so they must run after the findViewById
        // calls.
        initListener()
        initAgreement()
    }

    fun setStartDatingLayoutListener(listener: StartDatingLayoutListener) {
        this.listener = listener
    }

    /**
     * Mirror of switchToStart: the same seven views flip visibility, but the float button shows
     * only when canShowMiniAction is true, while switchToStart always hides it.
     */
    fun switchToWaiting() {
        if (canShowMiniAction()) {
            ivFloat.visibility = VISIBLE
        }
        ivBeautyWaiting.visibility = VISIBLE
        tvWaitingStatus.visibility = VISIBLE
        ivBeauty.visibility = GONE
        tvStart.visibility = GONE
        viewAgreementContainer.visibility = GONE
        viewCoverContainer.visibility = GONE
    }

    fun switchToStart() {
        ivFloat.visibility = GONE
        ivBeautyWaiting.visibility = GONE
        tvWaitingStatus.visibility = GONE
        ivBeauty.visibility = VISIBLE
        tvStart.visibility = VISIBLE
        viewAgreementContainer.visibility = VISIBLE
        viewCoverContainer.visibility = VISIBLE
    }

    /**
     * 获取数据
     */
    fun initData() {
        // Requests only the room_cover field. An empty value shows the camera placeholder centered
        // with the add-cover text; otherwise the file URL is loaded cropped with the change-cover
        // text. optString returns "" for a missing key, so a missing field also gets the
        // placeholder.
        val coverReq = JsonObjectRequest(ApiUtils.getApiUserInfo("room_cover"), null, { response ->
            try {
                if (!MySingleton.showErrorCode(context, response)) {
                    val roomCover = response.optString("room_cover")
                    if (roomCover == "") {
                        sdvCover.setImageResource(R.drawable.zhibojian_kaishi_xiangji)
                        tvChangeCover.setText(R.string.add_cover)
                        sdvCover.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
                    } else {
                        sdvCover.setImageURI(OtherUtils.getFileUrl(roomCover))
                        tvChangeCover.setText(R.string.change_cover)
                        sdvCover.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, {
            MySingleton.showVolleyError(context, it)
        })
        MySingleton.getInstance().sendRequest(coverReq)
    }

    private fun initListener(){
        // 选择上传房间背景
        viewCoverContainer.setOnClickListener {
            uploadCover()
        }

        // 美颜
        ivBeauty.setOnClickListener {
            listener?.onBeautyClick()
        }

        ivBeautyWaiting.setOnClickListener {
            listener?.onBeautyClick()
        }

        // 开播（需先勾选协议）
        tvStart.setOnClickListener {
            // Start and close share btnClickTimeAt, so a tap on either blocks both for 2000 ms;
            // e.g. start at t=0 makes a close at t=1500 ignored. The timestamp is updated even
            // when the agreement is unchecked, so a second tap within 2 s of the toast is also
            // ignored. Beauty and float taps are not throttled.
            if (System.currentTimeMillis() - btnClickTimeAt > 2000) {
                btnClickTimeAt = System.currentTimeMillis()
                if (cbAgreement.isChecked) {
                    listener?.onStartDatingClick()
                } else {
                    ToastUtils.getInstance().showToast(context.getString(R.string.read_and_agree_anchor_agreement))
                }
            }
        }

        // 关闭页面、退出房间
        ivClose.setOnClickListener {
            if (System.currentTimeMillis() - btnClickTimeAt > 2000) {
                btnClickTimeAt = System.currentTimeMillis()
                listener?.onCloseExitClick()
            }
        }

        ivFloat.setOnClickListener {
            listener?.onShowFloatWindowClick()
        }
    }

    /**
     * 尝试上传房间背景：在相册中选择并裁剪，速配进行中时先结束速配
     */
    private fun uploadCover() {
        // When speed dating is not idle, pickAndCrop is handed to SpeedDatingConstants.endDating
        // as its callback instead of opening the picker directly.
        if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
            pickAndCrop()
        } else {
            SpeedDatingConstants.endDating(context) {
                pickAndCrop()
            }
        }
    }

    private fun pickAndCrop() {
        // Casting context to Activity requires this view to be created with an Activity context.
        AndroidImagePicker.getInstance().pickAndCrop(context as Activity, true, 1024, { bitmap, f -> // 上传封面
            handleSelectPicture(bitmap, f)
        }, true)
    }


    /**
     * Two stages: UploadTaskManager uploads the bitmap, then a POST saves the returned file name
     * as room_cover. The loading popup shown here is hidden on every exit: blank name, POST
     * response, POST error, empty result and upload failure.
     */
    private fun handleSelectPicture(bmp: Bitmap, ratio: Float) {
        PopLoading.getInstance().show(context)
        UploadTaskManager.getInstance().addTask(UploadFileTask2(bmp), object : IUploadCallback {
            override fun onSuccess(taskId: Int, uploadFiles: java.util.ArrayList<UploadFile>?) {
                // A null or empty list or a null first entry skips this block and reaches the
                // upload_fail toast below.
                if (uploadFiles != null && uploadFiles.size != 0 && uploadFiles[0] != null) {
                    if (uploadFiles[0].file_name == null || (uploadFiles[0].file_name as String).isEmpty()) {
                        PopLoading.getInstance().hide(context)
                        ToastUtils.getInstance()
                            .showToast(MyApplication.getInstance().topAct.getString(R.string.upload_fail))
                        return
                    }
                    val file = uploadFiles[0]
                    val stringRequestParams: MutableMap<String, String> =
                        java.util.HashMap<String, String>()
                    // Sent as a key/value pair, so the same user-set API can update other fields
                    // by key.
                    stringRequestParams["key"] = "room_cover"
                    stringRequestParams["value"] = file.file_name as String
                    val request = NormalPostRequest(
                        ApiUtils.getApiUserSet(), { response ->
                            try {
                                PopLoading.getInstance().hide(context)
                                if (!MySingleton.showErrorCode(context, response)) {
                                    // The cached user and the view change only when the server
                                    // reports no error, matching the non-empty branch of initData.
                                    UserHelper.getInstance().user.setRoom_cover(file.file_name)
                                    sdvCover.setImageURI(OtherUtils.getFileUrl(file.file_name))
                                    sdvCover.setScaleType(ImageView.ScaleType.CENTER_CROP)
                                    tvChangeCover.setText(R.string.change_cover)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }, {
                            PopLoading.getInstance().hide(context)
                            MySingleton.showVolleyError(context, it)
                        }, stringRequestParams
                    )
                    MySingleton.getInstance().sendRequest(request)
                    // Returns so the fallback failure toast below runs only when the result list
                    // had no usable entry.
                    return
                }
                PopLoading.getInstance().hide(context)
                ToastUtils.getInstance()
                    .showToast(MyApplication.getInstance().topAct.getString(R.string.upload_fail))
            }

            override fun onFailure(taskId: Int, progress: Int, errCode: Int) {
                // Upload failure hides the loading popup and shows a server_error_upload toast
                // instead of upload_fail.
                PopLoading.getInstance().hide(context)
                ToastUtils.getInstance()
                    .showToast(MyApplication.getInstance().topAct.getString(R.string.server_error_upload))
            }
        })
    }

    /**
     * 开播协议
     */
    private fun initAgreement() {
        // Makes only the anchor_agreement substring of the checkbox text clickable, opening the
        // agreement page. E.g. if the name starts at index 7 and is 6 characters long, the span
        // covers 7 to 13. If the substring is absent (index -1) the text stays plain.
        val anchorAgreement = context.getString(R.string.anchor_agreement)
        val agreeBroadcasterAgreement = context.getString(R.string.agree_broadcaster_agreement)
        val ssb = SpannableString(agreeBroadcasterAgreement)
        val span: ClickableSpan = object : ClickableSpan() {
            override fun onClick(tv: View) {
                AppChromeActivity.showWebView(
                    context,
                    anchorAgreement,
                    ApiUtils.getApiUserAgreementGirl()
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Keeps the link color from super but drops the underline.
                ds.isUnderlineText = false
            }
        }
        val index = agreeBroadcasterAgreement.indexOf(anchorAgreement)
        if (index != -1) {
            ssb.setSpan(
                span,
                index,
                index + anchorAgreement.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        cbAgreement.text = ssb
        // LinkMovementMethod is what delivers taps to the ClickableSpan; the transparent highlight
        // hides the press flash on the link.
        cbAgreement.movementMethod = LinkMovementMethod.getInstance()
        cbAgreement.highlightColor = Color.TRANSPARENT
    }

    /**
     * The float button is offered only on API 26 (O) and above.
     */
    private fun canShowMiniAction() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
