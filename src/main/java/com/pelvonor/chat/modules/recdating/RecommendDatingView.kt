/*
 * Pops in a card showing a caller's cover, name, gender, age and price, then counts down from the
 * pop parameters' display time. Each second is one handler message that decrements the count and
 * schedules the next one. The user can pick up, which starts a video chat only when no call or
 * room is active and speed dating is idle, or hang up, which records a rejection and sends a
 * cancel request. At zero the card records a no-response. Pick-up (when not blocked), hang-up and
 * timeout all go through hide(); hang-up and timeout then ask the helper to restart.
 */
package com.pelvonor.chat.modules.recdating

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.laolaiyue.dating.R
import com.pelvonor.chat.CreateInType
import com.pelvonor.chat.MyApplication
import com.pelvonor.chat.customview.GenderAndAgeView
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.modules.avchat.PopVideoChatHelper
import com.pelvonor.chat.modules.avchat.manager.AVChatController
import com.pelvonor.chat.modules.avchat.model.RoomPopVideoChat
import com.pelvonor.chat.modules.room.manager.RoomController
import com.pelvonor.chat.preference.ChatPreferenceManager
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.OtherUtils
import com.pelvonor.chat.utils.ToastUtils
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants
import org.json.JSONObject

class RecommendDatingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {
    /**
     * Kotlin runs init blocks and property initializers in declaration order, so inflating must
     * come before the findViewById fields below, or they would find nothing and fail their
     * non-null types.
     */
    init {
        View.inflate(context, R.layout.view_recommend_dating, this)
    }

    private val sdvCover: SimpleDraweeView = findViewById(R.id.sdv_dating_cover)
    private val tvName: TextView = findViewById(R.id.tv_dating_name)
    private val genderAndAgeView: GenderAndAgeView = findViewById(R.id.genderview_dating)
    private val tvPrice: TextView = findViewById(R.id.tv_price_dating)
    private val tvDelayTime: TextView = findViewById(R.id.tv_delay_time)
    private var data: RoomPopVideoChat? = null


    /**
     * Seconds left on the countdown; 0 after hide() or hideWhileIsInvalidate(), and read from
     * outside through getDelayTime().
     */
    private var delayTime = 0

    /**
     * Bound to the looper of the thread that builds the view; the `!!` throws if that thread has
     * none. With display_time 3 the card shows 3s, then 2s, 1s and 0s one second apart, and at 0
     * cancel() handles the timeout.
     */
    private val mHandler = object : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                delayTime--
                tvDelayTime.text = delayTime.toString() + "s"
                if (delayTime == 0) {
                    cancel()
                } else {
                    doCountDown()
                }
            }
        }
    }

    init {
        // The cover and the pick-up area both answer with pickUp(); the lambda parameters are
        // unused.
        findViewById<View>(R.id.iv_end_call).setOnClickListener { v: View? -> handUp() }
        findViewById<View>(R.id.ll_pick_up).setOnClickListener { v: View? -> pickUp() }
        sdvCover.setOnClickListener { v: View? -> pickUp() }
    }

    fun getDelayTime(): Int {
        return delayTime
    }

    fun bindData(data: RoomPopVideoChat) {
        this.data = data
        // An empty gif filename shows the static avatar; otherwise a Fresco controller plays the
        // gif.
        if (TextUtils.isEmpty(data.user_data.video_gif_filename)) {
            sdvCover.setImageURI(OtherUtils.getFileUrl(data.user_data.avatar))
        } else {
            val controller = Fresco.newDraweeControllerBuilder()
                .setUri(OtherUtils.getFileUrl(data.user_data.video_gif_filename))//设置请求的图片URL地址
                .setAutoPlayAnimations(true)//设置自动播放gif动画
                .setOldController(sdvCover.getController()) //复用以前老的Controller
                .build()
            sdvCover.setController(controller)
        }
        tvName.text = data.user_data.nickname
        genderAndAgeView.setData(data.user_data.gender, data.user_data.age.toString())
        tvPrice.text = data.user_data.video_chat_price_text
        visibility = VISIBLE
        // The text is set at once so the full value shows for the first second, before the first
        // tick fires.
        delayTime = data.pop_param.display_time
        tvDelayTime.text = delayTime.toString() + "s"
        startCountDown()
        show()
    }

    /**
     * Sets the helper's showing flag to true and calls setHide(true) on the floating window before
     * the slide-in.
     */
    private fun show() {
        PopVideoChatHelper.getInstance().setPopVideoShowing(true)
        RecommendDatingVideoPopFloating.getInstance(context).setHide(true)
        val translateAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_end)
        startAnimation(translateAnimation)
    }

    /**
     * Zeroing the count and removing pending ticks stops the countdown, so no later tick can reach
     * cancel() after dismissal.
     */
    private fun hide() {
        RecommendDatingVideoPopFloating.getInstance(context).setHide(true)
        PopVideoChatHelper.getInstance().setPopVideoShowing(false)
        delayTime = 0
        mHandler.removeMessages(1)
        val translateAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_end)
        // Closing is deferred 300 ms so the slide-out can play first.
        postDelayed({
            RecommendDatingVideoPopFloating.getInstance(context).close()
        }, 300)
        // Keeps the card at its slid-out position instead of snapping back while the close is
        // pending.
        translateAnimation.fillAfter = true
        startAnimation(translateAnimation)
    }

    /**
     * Only stops the countdown: no animation, no flag change and no window close, unlike hide().
     */
    fun hideWhileIsInvalidate() {
        delayTime = 0
        mHandler.removeMessages(1)
    }

    /**
     * When blocked, the toast is shown and the card and its countdown stay as they are; `data!!`
     * throws if bindData() never ran.
     */
    private fun pickUp() {
        if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle
            || RoomController.getInstance().isNeedFloat || RoomController.getInstance()
                .isExistZegoRoom
        ) {
            ToastUtils.getInstance().showToast(context.getString(R.string.out_room_ann))
            return
        }
        // A non-idle speed-dating state starts no call, but the card still hides.
        if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
            AVChatController.getInstance().startVideoChat(
                context, data!!.user_data.getId(), CreateInType.POP_DATING.value,
                null
            )
        }
        hide()
    }

    /**
     * Reached only when a tick takes the count to zero, so it counts a no-response rather than a
     * rejection.
     */
    private fun cancel() {
        ChatPreferenceManager.getInstance().updatePopVideoNoRespCount()
        hide()
        if (data == null) {
            return
        }
        redo()
    }

    /**
     * Restarts the helper only once data has been bound.
     */
    private fun redo() {
        if (data == null) {
            return
        }
        PopVideoChatHelper.getInstance().restart()
    }

    /**
     * The request carries the caller id as to_uid, and its response goes to showErrorCode. Network
     * errors are ignored, and the card hides and restarts without waiting for a reply.
     */
    private fun handUp() {
        ChatPreferenceManager.getInstance().updatePopVideoRejectCount()
        val params = "&to_uid=" + data!!.user_data.getId()
        val errorListener =
            Response.ErrorListener { error: VolleyError? -> }
        val jsonObjectRequest = JsonObjectRequest(
            ApiUtils.getApiCoinPopChatCancel(params), null,
            { response: JSONObject ->
                MySingleton.showErrorCode(context, response)
            }, errorListener
        )
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest)
        hide()
        redo()
    }


    /**
     * Schedules one tick a second ahead; each tick reschedules through doCountDown() until the
     * count hits zero.
     */
    private fun startCountDown() {
        val message = mHandler.obtainMessage(1)
        mHandler.sendMessageDelayed(message, 1000)
    }

    private fun doCountDown() {
        startCountDown()
    }
}
