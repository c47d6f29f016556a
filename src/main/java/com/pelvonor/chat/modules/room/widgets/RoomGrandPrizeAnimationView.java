/*
 * Shows a queued banner for large prize wins. show() filters each gift by the effect setting and
 * clean mode and appends it to animList; showAnim() takes the next gift, and downloadHaliWebp()
 * makes sure the animated webp is in the local cache. doShowAnim() then builds the text, loads the
 * webp, runs an alpha and scale AnimatorSet and plays a sound. When the fade-out ends it calls
 * showAnim() again, so the queue drains one banner at a time until it is empty and hide() runs.
 * working, mIsHide and mCurrentShowingGift are shared by these steps and by the download
 * callbacks.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.customview.MarqueeTextView;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.LinkedList;

import okhttp3.Call;

public class RoomGrandPrizeAnimationView extends ConstraintLayout {
    public static final String TAG = RoomGrandPrizeAnimationView.class.getSimpleName();
    /**
     * Relative path: getFileUrl turns it into the download URL, and its md5 names the cache file
     * in both downloadHaliWebp and deleteCache.
     */
    private static final String HALI_WEBP_URL = "/assets/hallelujah/big_pool.webp";

    /**
     * Set when a gift is polled and cleared at the end of the fade-out or by hide(); show() starts
     * the chain only while it is false.
     */
    private boolean working = false;
    private AnimatorSet mAnimatorSet;
    private LinkedList<GiftModel> animList = new LinkedList<>();
    private MarqueeTextView mTvContent;
    private SimpleDraweeView sdv_animation;
    /**
     * Set only by hide(); the download callbacks check it so a banner does not reappear after the
     * view was hidden mid-download.
     */
    private boolean mIsHide = false;
    /**
     * Lets setCleanMode tell whether the banner now on screen belongs to another user.
     */
    private GiftModel mCurrentShowingGift = null;

    public RoomGrandPrizeAnimationView(Context context) {
        super(context);
        init();
    }

    public RoomGrandPrizeAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoomGrandPrizeAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.room_grand_prize_animation, this, true);
        mTvContent = findViewById(R.id.tv_content);
        sdv_animation = findViewById(R.id.iv_animation);
        // Starts hidden; doShowAnim makes it visible for the first gift.
        setVisibility(View.GONE);
        mIsHide = false;
    }

    public void show(GiftModel model) {
        // With effects off the gift is dropped, not queued, so it never shows later.
        if (RoomController.getInstance() != null && RoomController.getInstance().getBaseRoomHelper() != null
                && !RoomController.getInstance().getBaseRoomHelper().isEffectOn()) {
            return;
        }
        if (
            RoomController.getInstance() != null && RoomController.getInstance().getRoomManager() != null &&
            RoomController.getInstance().getRoomManager().isCleanMode()
        ) {
            // In clean mode only gifts sent by the current user are queued.
            if (model.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
                animList.add(model);
            }
        } else {
            animList.add(model);
        }
        // A running banner picks up newly queued gifts from its fade-out listener, so only an idle
        // view starts the chain here.
        if (working) return;
        showAnim();
    }

    public void setCleanMode(boolean mCleanMode) {
        if (animList == null) return;
        if (mCleanMode) {
            long userId = PreferenceManager.getInstance().getUserId();
            // Walks backwards so removing by index does not skip entries: removing index 1 of 3
            // shifts the old index 2 down to 1, which has already been checked.
            for (int i = animList.size() - 1; i >= 0; i--) {
                if (animList.get(i).getFrom_uid() != userId) {
                    animList.remove(i);
                }
            }
            if (working) {
                if (mCurrentShowingGift != null && mCurrentShowingGift.getFrom_uid() != userId) {
                    // Ending the set also ends its fade-out, whose listener clears working and
                    // polls the next remaining gift.
                    if (mAnimatorSet != null) mAnimatorSet.end();
                    MusicManager.getInstance().stopAll();
                }
            }
        }
    }

    private void showAnim() {
        // poll() returns null on an empty queue instead of throwing.
        GiftModel model = animList.poll();
        if (model == null) {
            // Nothing left to show, so hide() resets the view and all banner state.
            hide();
            return;
        }
        mCurrentShowingGift = model;
        working = true;
        mIsHide = false;

        // doShowAnim runs either right away, when the file is cached, or later from a download
        // callback.
        downloadHaliWebp(model);
    }

    private void doShowAnim(GiftModel model, String haliWebpLocalPath) {
        // Set again because this is also reached from the asynchronous download callback.
        working = true;
        mIsHide = false;

        setVisibility(View.VISIBLE);

        String goldString = OtherUtils.format3Num(model.getWin_coin());
        // The template's [nickname] and [money] placeholders are filled in; [dd] stays as text so
        // an image span can cover it.
        String rawString = MyApplication.getInstance().getTopAct().getString(R.string.room_draw_log)
            .replace("[nickname]", model.getFrom_nickname())
            .replace("[money]" , goldString);
        SpannableString spannableString = new SpannableString(rawString);
        int goldNameColor = getMoneyColor();
        // The colour span covers exactly the first occurrence of the amount; a 5-character amount
        // found at index 10 gives the span 10..15.
        int goldStartIndex = rawString.indexOf(goldString);
        int goldEndIndex = goldStartIndex + goldString.length();
        spannableString.setSpan(new ForegroundColorSpan(MyApplication.getInstance().getTopAct().getResources().getColor(goldNameColor)), goldStartIndex, goldEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The four characters of "[dd]" are drawn as the diamond image instead of text.
        int diamondStartIndex = rawString.indexOf("[dd]");
        int diamondEndIndex = diamondStartIndex + 4;
        spannableString.setSpan(getDiamondImgSpan(MyApplication.getInstance().getTopAct()), diamondStartIndex, diamondEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder content = new SpannableStringBuilder(spannableString);
        mTvContent.setText(content);

        // Loads the cached file as an auto-playing animation; setOldController lets Fresco reuse
        // the previous controller.
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
            .setUri(Uri.parse("file://" + haliWebpLocalPath))
            .setAutoPlayAnimations(true)
            .setOldController(sdv_animation.getController());
        BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                // A file that fails to decode is removed, so the next banner downloads it again
                // instead of reusing a bad copy.
                deleteCache();
            }
        };
        controllerBuilder.setControllerListener(controllerListener);
        AbstractDraweeController controller = controllerBuilder.build();
        sdv_animation.setController(controller);

        // Timeline: fade-in 0–400 ms with scale-up 0–600, shrink 600–1066, reset 1066–1333, hold
        // 400–5840, fade-out 5840–6240.
        ObjectAnimator animShow = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        animShow.setDuration(400);
        ObjectAnimator animKeep = ObjectAnimator.ofFloat(this, "alpha", 1f, 1f);
        animKeep.setDuration(5440);
        ObjectAnimator animHide = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        animHide.setDuration(400);

        //放大 + 缩放 + 复位
        ObjectAnimator animScaleXUp = ObjectAnimator.ofFloat(this, "scaleX", 0.45f, 1.5f);
        animScaleXUp.setDuration(600);
        ObjectAnimator animScaleYUp = ObjectAnimator.ofFloat(this, "scaleY", 0.45f, 1.5f);
        animScaleYUp.setDuration(600);

        ObjectAnimator animScaleXShrink = ObjectAnimator.ofFloat(this, "scaleX", 1.5f, 0.9f);
        animScaleXShrink.setDuration(466);
        ObjectAnimator animScaleYShrink = ObjectAnimator.ofFloat(this, "scaleY", 1.5f, 0.9f);
        animScaleYShrink.setDuration(466);

        ObjectAnimator animScaleXReset = ObjectAnimator.ofFloat(this, "scaleX", 0.9f, 1f);
        animScaleXReset.setDuration(267);
        ObjectAnimator animScaleYReset = ObjectAnimator.ofFloat(this, "scaleY", 0.9f, 1f);
        animScaleYReset.setDuration(267);

        //开始执行
        animHide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                working = false;
                showAnim();
            }
        });

        // Kept in a field so hide() and setCleanMode can stop it.
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.play(animShow).with(animScaleXUp).with(animScaleYUp);
        mAnimatorSet.play(animScaleXShrink).after(animScaleXUp);
        mAnimatorSet.play(animScaleYShrink).after(animScaleYUp);
        mAnimatorSet.play(animScaleXReset).after(animScaleXShrink);
        mAnimatorSet.play(animScaleYReset).after(animScaleYShrink);
        mAnimatorSet.play(animKeep).after(animShow);
        mAnimatorSet.play(animHide).after(animKeep);
        mAnimatorSet.start();

        playSound();
    }

    public CenterImageSpan getDiamondImgSpan(Context context) {
        Drawable diamondDrawable = context.getResources().getDrawable(R.drawable.icon_diamond);
        diamondDrawable = getDiamondDrawable(diamondDrawable);
        CenterImageSpan diamondImageSpan = new CenterImageSpan(diamondDrawable, DynamicDrawableSpan.ALIGN_BASELINE);
        return diamondImageSpan;
    }

    private Drawable getDiamondDrawable(Drawable diamondDrawable) {
        if (diamondDrawable != null) {
            // Bounds are 25 dp wide (23 + 2) and 25 dp high; without bounds the span would draw
            // the drawable at zero size.
            diamondDrawable.setBounds(0, 0, OtherUtils.dpToPx(23) + OtherUtils.dpToPx(2), OtherUtils.dpToPx(25));
        }

        return diamondDrawable;
    }

    public int getMoneyColor() {
        return R.color.bright_yellow_count_color;
    }

    public void hide() {
        animList.clear();
        // Stops any ViewPropertyAnimator on this view, which the AnimatorSet does not cover.
        animate().cancel();
        if (mAnimatorSet != null) {
            // The field is nulled before cancel(), so a hide() re-entered from the cancelled set's
            // listeners finds no set to cancel again.
            AnimatorSet set = mAnimatorSet;
            mAnimatorSet = null;
            set.cancel();
        }

        setVisibility(View.GONE);
        working = false;
        mIsHide = true;
        mCurrentShowingGift = null;

        mTvContent.setText("");
    }

    /**
     * Only turning effects off acts; turning them on again waits for the next show().
     */
    public void setEffectOn(boolean isEffectOn) {
        if (!isEffectOn) {
            hide();
            try {
                // stopAll() stops every sound MusicManager plays, not only this banner's.
                MusicManager.getInstance().stopAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void playSound() {
        MusicManager.getInstance().startLocalMusic(getContext(), "haliluya", R.raw.haliluya, 0);
    }

    private void downloadHaliWebp(final GiftModel model) {
        String target = AppHelper.getLBImgCachePathDir() +
                File.separator +
                OtherUtils.md5_code(HALI_WEBP_URL);
        File file = new File(target);
        // A cached file skips the network and shows the banner synchronously.
        if (file.exists()) {
            doShowAnim(model, target);
            return;
        }

        String netUrl =	OtherUtils.getFileUrl(HALI_WEBP_URL);
        // The callback saves into the cache directory under the md5 name, so the exists() check
        // above finds it next time.
        OkHttpUtils.get().url(netUrl).build().execute(new FileCallBack(AppHelper.getLBImgCachePathDir(), OtherUtils.md5_code(HALI_WEBP_URL)) {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.log("文件下载失败");
                // The banner still shows the gift, without the picture.
                if (!mIsHide) {
                    // On error the target may not exist, so the Fresco load fails and onFailure
                    // runs deleteCache, while the text and animations still play.
                    doShowAnim(model, target);
                }
            }

            @Override
            public void onResponse(File file, int id) {
                // If hide() ran during the download, the file stays cached but no banner is shown.
                if (!mIsHide) {
                    LogUtil.log("文件下载成功");
                    doShowAnim(model, file.getAbsolutePath());
                }
            }
        });
    }

    private void deleteCache() {
        try {
            String target = AppHelper.getLBImgCachePathDir() +
                    File.separator +
                    OtherUtils.md5_code(HALI_WEBP_URL);
            File file = new File(target);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
