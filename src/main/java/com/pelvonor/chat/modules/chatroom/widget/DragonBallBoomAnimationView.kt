/*
 * Queues chat-room messages and shows them one at a time as a full-screen banner. Each show loads
 * two animated WebP images through Fresco. Once the dragon image arrives, the message slides in
 * with a sound, stays for five seconds, then slides out. The `working` flag and the `messages`
 * list are shared with FadeOutListener: it clears both image controllers after the fade-out, then
 * either shows the next queued message or clears `working`. If the image fails to load, `working`
 * is cleared and the queue is left untouched, so waiting messages are only picked up by the next
 * addMessage call.
 */
package com.pelvonor.chat.modules.chatroom.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.drawable.Animatable
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.laolaiyue.dating.R
import com.pelvonor.chat.utils.OtherUtils

class DragonBallBoomAnimationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Container that fades and slides in and out; loadingSuccess moves it to translationY 0 and
     * back to `ty`.
     */
    private val animationLayout: View
    private val messageView: TextView
    /**
     * Starting offset taken from the inflated layout, so the fade-out returns the banner to where
     * the XML placed it.
     */
    private val ty: Float
    /**
     * Holds at most one player, because playSound releases any previous one before creating
     * another.
     */
    private var mediaPlayer: MediaPlayer? = null
    internal val bgView: SimpleDraweeView
    internal val dragonView: SimpleDraweeView

    init {
        LayoutInflater.from(context).inflate(R.layout.dragon_ball_boom_animation, this, true)
        animationLayout = findViewById(R.id.animationLayout)
        messageView = findViewById(R.id.messageView)
        bgView = findViewById(R.id.bgView)

        dragonView = findViewById(R.id.dragon)
        // Sizes the dragon image to the screen width and twice that height; for example, a 1080 px
        // wide screen gives 1080 × 2160.
        val layoutParams = dragonView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels
        layoutParams.height = layoutParams.width * 2
        dragonView.layoutParams = layoutParams

        ty = animationLayout.translationY
    }

    /**
     * FIFO queue read from the front both here and in FadeOutListener.
     */
    internal val messages = arrayListOf<CharSequence>()
    fun addMessage(message: CharSequence) {
        messages.add(message)
        // While a message is running, the new one only waits in the queue. If nothing is running,
        // the oldest queued entry is shown, which is not necessarily the one just added.
        if (!working) {
            show(messages.removeAt(0))
        }
    }

    /**
     * Set from the start of show until either a load fails or FadeOutListener finds the queue
     * empty.
     */
    internal var working: Boolean = false
    internal fun show(message: CharSequence) {
        // Set before the asynchronous image load so that addMessage calls made during loading only
        // enqueue.
        working = true
        val listener = object : BaseControllerListener<ImageInfo>() {
            override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {

            }

            // A null imageInfo counts as a failure: nothing is animated and this message is
            // dropped.
            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, anim: Animatable?) {
                if (imageInfo == null) {
                    working = false
                } else {
                    loadingSuccess(message)
                }
            }

            override fun onFailure(id: String?, throwable: Throwable?) {
                working = false
            }
        }
        // The background animation has no listener; only the dragon image's final result decides
        // whether the banner appears.
        val newBgController = Fresco.newDraweeControllerBuilder()
            .setUri(OtherUtils.getFileUrl("assets/api/dragon/boom_anim.webp"))
            .setAutoPlayAnimations(true)
            .setOldController(bgView.controller)
            .build()
        bgView.controller = newBgController
        val newController = Fresco.newDraweeControllerBuilder()
            .setControllerListener(listener)
            .setUri(OtherUtils.getFileUrl("assets/api/dragon/boom_anim2.webp"))
            .setAutoPlayAnimations(true)
            .setOldController(dragonView.controller)
            .build()
        dragonView.controller = newController
    }

    private fun loadingSuccess(message: CharSequence) {
        playSound()
        messageView.text = message
        // Fades in and slides to translationY 0 over 200 ms. The end callback then schedules the
        // fade-out.
        animationLayout.animate()
            .alpha(1f)
            .translationY(0f)
            .setInterpolator(DecelerateInterpolator())
            .setDuration(200)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Keep the message visible for a while, then slide it back out
                    animationLayout.postDelayed({
                        animationLayout.animate().alpha(0f).translationY(ty)
                            .setInterpolator(AccelerateInterpolator())
                            .setDuration(200)
                            .setListener(FadeOutListener(this@DragonBallBoomAnimationView))
                            .start()
                    }, 5000)
                }
            })
            .start()
    }

    private fun playSound() {
        // Stops and releases the player from an earlier banner so two sounds never overlap.
        mediaPlayer?.apply {
            stop()
            release()
        }
        mediaPlayer = MediaPlayer()
        try {
            val descriptor = context.assets.openFd("dragonball.mp3")
            mediaPlayer!!.setDataSource(
                descriptor.fileDescriptor,
                descriptor.startOffset,
                descriptor.length
            )
            descriptor.close()
        } catch (e: Exception) {
            mediaPlayer!!.release()
            mediaPlayer = null
            return
        }
        // Playback starts only after the asynchronous prepare finishes. Completion and error both
        // release the player and clear the field.
        mediaPlayer!!.setOnPreparedListener { it.start() }
        mediaPlayer!!.setOnCompletionListener {
            it.release()
            mediaPlayer = null
        }
        mediaPlayer!!.setOnErrorListener { mp, what, extra ->
            mp.release()
            mediaPlayer = null
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            true
        }
        try {
            mediaPlayer!!.prepareAsync()
        } catch (ignore: Exception) {
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }
}

/**
 * Shows the next queued message once the fade-out ends, or stops when the queue is empty.
 */
internal class FadeOutListener(private val owner: DragonBallBoomAnimationView) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Detaching the controllers stops both animations before the next show installs fresh
        // ones.
        owner.bgView.controller = null
        owner.dragonView.controller = null
        if (owner.messages.isNotEmpty()) {
            owner.show(owner.messages.removeAt(0))
        } else {
            owner.working = false
        }
    }
}
