/*
 * Shows a floating banner over other apps for each message set on MessagePopViewModel.data. The
 * banner is removed when null is set, after three seconds, or on a tap, which first opens
 * ChatActivity for that sender. The service is itself the Runnable posted to the banner for the
 * timeout, so removeCallbacks(this) in hide cancels a pending timeout.
 */
package com.tencent.qcloud.timchat.pop

import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
import android.widget.TextView

import androidx.lifecycle.LifecycleService

import com.facebook.drawee.view.SimpleDraweeView
import com.laolaiyue.dating.R
import com.pelvonor.chat.utils.OtherUtils
import com.tencent.qcloud.timchat.pop.Utils.isNull
import com.tencent.qcloud.timchat.ui.ChatActivity

class MessagePopService : LifecycleService(), Runnable {

    private lateinit var windowManager: WindowManager // 用于添加和移除悬浮窗
    private var floatRootView: View? = null

    override fun onCreate() {
        super.onCreate()
        initObserve()
    }

    private fun initObserve() {
        // The service is the lifecycle owner, so updates stop reaching it once it is destroyed.
        MessagePopViewModel.data.observe(this) {
            if (isNull(it)) {
                hide()
            } else {
                showWindow(it!!)
            }
        }
    }

    private fun hide() {
        if (!isNull(floatRootView)) {
            floatRootView?.removeCallbacks(this)
            // Only an attached view has a window token, so a view that was never added or was
            // already removed is skipped.
            if (!isNull(floatRootView?.windowToken)) {
                // showWindow sets windowManager before it assigns floatRootView, so the lateinit
                // is initialised whenever this point is reached.
                if (!isNull(windowManager)) {
                    windowManager.removeView(floatRootView)
                }
            }
        }
    }

    private fun showWindow(msg: MessagePopEntity) {
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)

        val wl = WindowManager.LayoutParams().apply {
            // From Android 8.0 on, overlays must use TYPE_APPLICATION_OVERLAY; older releases use
            // TYPE_PHONE.
            type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else
                WindowManager.LayoutParams.TYPE_PHONE

            format = PixelFormat.RGBA_8888
            // The banner never takes focus, and touches outside it pass through to whatever is
            // underneath.
            flags = FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCH_MODAL

            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT

            gravity = Gravity.TOP or Gravity.START
            windowAnimations = R.style.CustomEditDialogAnim

            x = 0
            y = 0
        }
        // Removes the previous banner and cancels its timeout before the field is overwritten;
        // otherwise the old view would stay on screen with nothing referring to it.
        hide()
        floatRootView = LayoutInflater.from(this).inflate(R.layout.msg_pop_window, null)
        floatRootView?.let { view ->
            view.setPadding(OtherUtils.dpToPx(26), OtherUtils.dpToPx(40), OtherUtils.dpToPx(26), 0)
            // Opens the chat, then removes the banner and cancels its pending timeout.
            view.setOnClickListener {
                startToChat(msg)
                hide()
            }
            setupViewData(msg)
            windowManager.addView(floatRootView, wl)
        }
    }

    private fun startToChat(msg: MessagePopEntity) {
        Intent(applicationContext, ChatActivity::class.java).apply {
            putExtra("identify", msg.id)
            putExtra("nickname", msg.name)
            putExtra("avatar", msg.avatar)
            // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(this)
        }
    }

    private fun setupViewData(msg: MessagePopEntity) {
        floatRootView?.findViewById<SimpleDraweeView>(R.id.sdv_avatar)?.setImageURI(msg.avatar)
        floatRootView?.findViewById<TextView>(R.id.tv_name)?.text = msg.name
        floatRootView?.findViewById<TextView>(R.id.tv_content)?.text = msg.content
        // Schedules run(), which calls hide(), three seconds after the banner is filled.
        floatRootView?.postDelayed(this, 3000L)
    }

    override fun run() {
        hide()
    }
}
