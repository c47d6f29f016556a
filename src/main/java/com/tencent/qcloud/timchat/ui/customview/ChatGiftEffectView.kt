/*
 * Plays queued gift effects one at a time on a Fresco drawee view. showGiftEffect appends to the
 * queue and starts a playback chain only when none is running. loadGift downloads the effect
 * picture and audio, showWebp displays the picture and starts the music, and after effect_length
 * ms playRunnable stops the music and showNextEffect polls the next gift. The showing flag marks a
 * running chain, and the view goes GONE once the queue is empty. Detaching clears the queue, stops
 * the music, cancels pending runnables and sets isDestroy so late download results are ignored.
 */
package com.tencent.qcloud.timchat.ui.customview

import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.laolaiyue.dating.R
import com.pelvonor.chat.model.GiftList
import com.pelvonor.chat.modules.chatroom.helper.GiftHelper
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager
import com.pelvonor.chat.utils.LogUtil
import com.pelvonor.chat.utils.OtherUtils

import java.util.LinkedList

class ChatGiftEffectView @JvmOverloads constructor(context: Context,
                         attrs: AttributeSet? = null,
                         defStyleAttr: Int = 0)
    : SimpleDraweeView(context, attrs, defStyleAttr) {

    /**
     * Set by loadGift and cleared by hide() or when the queue runs empty; while true, new gifts
     * only wait in the queue.
     */
    private var showing = false
    /**
     * Set once in destroyView and never reset, so a detached view never displays a download that
     * finishes later.
     */
    private var isDestroy = false
    private val hideDuration: Long = 2000
    private val gifts: LinkedList<GiftList.GiftItem>
    private val hideRunnable: HideRunnable
    internal val playRunnable: PlayRunnable
    internal val musicManager: GiftEffectMusicManager

    init {
        gifts = LinkedList()
        hideRunnable = HideRunnable()
        playRunnable = PlayRunnable()
        musicManager = GiftEffectMusicManager.getInstance()
    }

    fun showGiftEffect(giftItem: GiftList.GiftItem) {
        gifts.add(giftItem)
        // If gift A is playing when gift B arrives, B is only queued and is played after A
        // finishes through showNextEffect.
        if (showing) return
        showEffect()
    }

    private fun showEffect() {
        // poll() returns null on an empty queue instead of throwing, and that null ends the chain.
        val item = gifts.poll()
        if (item == null) {
            visibility = View.GONE
            showing = false
        } else {
            loadGift(item)
        }
    }

    /**
     * hide() clears showing first, and loadGift sets it again if another gift is waiting.
     */
    internal fun showNextEffect() {
        hide()
        showEffect()
    }

    private fun loadGift(gift: GiftList.GiftItem) {
        showing = true
        if (!TextUtils.isEmpty(gift.effect_pic)) {
            // The picture URL comes from getFileUrl and the audio URL from getFileDomainUrl, both
            // built from the gift's fields.
            GiftHelper.getInstance().downLoadMedias(OtherUtils.getFileUrl(gift.effect_pic), OtherUtils.getFileDomainUrl(gift.effect_audio), object : GiftHelper.OnDownLoadWebpListener {
                override fun downloadSuccess(webpPath: String, audioPaht: String) {
                    // After detach the result is dropped, and the queue was already cleared by
                    // destroyView.
                    if (!isDestroy) {
                        showWebp(webpPath, audioPaht, gift.effect_length.toLong())
                    }
                }

                // A failed download skips this gift at once, without waiting hideDuration.
                override fun fail() {
                    showNextEffect()
                }
            })
        } else {
            // With no effect picture, the view is hidden and the queue advances after
            // hideDuration (2000 ms).
            delayHide()
        }

    }

    private fun showWebp(webpUri: String, audioPath: String, timeLength: Long) {
        // The transparent background and reset() clear the previous gift's image before the new
        // request loads.
        hierarchy.setBackgroundImage(ContextCompat.getDrawable(context, R.color.transparent))
        hierarchy.reset()
        visibility = View.VISIBLE
        val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://$webpUri")).build()
        val listener = object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                LogUtil.log("audioPath --> $audioPath")
                if (animatable != null) {
                    animatable.start()
                    // Music starts only when the image is animated and an audio path was returned.
                    if (audioPath.isNotEmpty()) musicManager.StartMusic(audioPath, 0)
                }
                // effect_length is used as milliseconds. After it elapses, playRunnable stops
                // the music and advances the queue, for animated and static images alike.
                postDelayed(playRunnable, timeLength)
            }

            // A failed image load advances the queue at once, so no playRunnable is posted for
            // this gift.
            override fun onFailure(id: String?, throwable: Throwable?) {
                super.onFailure(id, throwable)
                showNextEffect()
            }
        }
        val controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setImageRequest(request)
                .setOldController(controller)
                .build()
        setController(controller)
    }

    private fun hide() {
        visibility = View.GONE
        showing = false
    }

    /**
     * Runs on detach and stops every source of later work: the queue, the music and both posted
     * runnables.
     */
    private fun destroyView() {
        isDestroy = true
        this.gifts.clear()
        musicManager.stop()
        removeCallbacks(playRunnable)
        removeCallbacks(hideRunnable)
    }

    private fun delayHide() {
        postDelayed(hideRunnable, hideDuration)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        destroyView()
    }

    inner class PlayRunnable : Runnable {
        override fun run() {
            showDone()
        }
    }

    /**
     * Music is stopped before advancing, so one gift's audio does not overlap the next gift's
     * audio.
     */
    private fun showDone() {
        musicManager.stop()
        showNextEffect()
    }

    inner class HideRunnable : Runnable {
        override fun run() {
            showNextEffect()
        }
    }
}
