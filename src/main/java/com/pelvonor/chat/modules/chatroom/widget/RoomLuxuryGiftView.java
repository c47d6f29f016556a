/*
 * Shows a full-view gift effect for one gift at a time. showGift either shows the static gift
 * image for four seconds, or fades in an info panel and downloads the effect animation and audio.
 * The effect plays through Fresco once both the download and a three-second minimum wait are done,
 * and a ten-second timer drops the panel if nothing is ready by then. Each played effect ends in
 * hide, whose fade-out resets the view and shows the next queued gift from the same sender.
 * mGiftModel marks the gift in progress, and resetMy clears it along with all handler messages and
 * the music, so late download callbacks of an earlier gift are ignored.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.chatroom.helper.GiftHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * 类描述：房间内超级礼物
 */
public class RoomLuxuryGiftView extends CustomBaseViewRelative {
    /**
     * Local audio path from the download, handed to the music manager when the animation's final
     * image is set.
     */
    private String mAudioPath;
    /**
     * Local animation file path; both playback methods do nothing while it is null, and showWebp
     * clears it before each download.
     */
    private String mAnimationPath;
    /**
     * Effect length from the gift model, used as the postDelayed delay in milliseconds between
     * starting the animation and hiding; zero means hide without downloading.
     */
    private long mTimeLength;
    /**
     * Set once the effect file of the current gift has been deleted and loaded again.
     */
    private boolean mLoadRetried;
    /**
     * Panel with avatars, nicknames and gift name, shown while the effect loads.
     */
    private ConstraintLayout mLaodingLayout;
    private SimpleDraweeView mLuxuryWebp;
    private SimpleDraweeView fromAvatar;
    private SimpleDraweeView toAvatar;
    private TextView fromNickname;
    private TextView toNickname;
    private TextView contentView;
    private TextView tv_crit;

    /**
     * Shared music player; resetMy stops it.
     */
    private GiftEffectMusicManager musicManager;

    /**
     * A MyHandler that carries the two timeout messages and the delayed hide runnables;
     * removeCallbacksAndMessages(null) on it cancels everything pending for the current gift.
     */
    private Handler mHandler;
    /**
     * Message 1001 fires 3000 ms after showWebp and tries to play; 1002 fires at 10000 ms and
     * plays or gives up.
     */
    private static final int HANDLER_WHAT_lOADING = 1001;
    private static final int HANDLER_WHAT_lOADING_MAX = 1002;
    private static final long HANDLER_WHAT_DELAYED_MINI_TIME = 3000;
    private static final long HANDLER_WHAT_DELAYED_MAX_TIME = 10000;

    /**
     * Both are built once in showCritAnimation and reused for later gifts.
     */
    private ScaleAnimation scaleAnimation;
    private AnimationSet crit_count;

    public RoomLuxuryGiftView(Context context) {
        super(context);
    }

    public RoomLuxuryGiftView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        musicManager = GiftEffectMusicManager.getInstance();
        mHandler = new MyHandler(this);
        mLaodingLayout = findViewById(R.id.giftInfoLayout);
        mLuxuryWebp = findViewById(R.id.sdv_gift_webp);
        fromAvatar = findViewById(R.id.fromAvatar);
        toAvatar = findViewById(R.id.toAvatar);
        fromNickname = findViewById(R.id.fromNickname);
        toNickname = findViewById(R.id.toNickname);
        contentView = findViewById(com.lihang.R.id.content);
        tv_crit = findViewById(R.id.tv_crit);
        if (tv_crit != null) {
            tv_crit.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/lkfontnew.ttf"));
        }

    }

    /**
     * With effects switched off or a null model nothing happens. While visible, an isMy gift from
     * the current sender is queued, an isMy gift from another sender replaces the current one and
     * drops the queue, and any other gift replaces it but keeps the queue. Without effect_pic, the
     * static image hides after 4 s; otherwise loading starts.
     */
    public void showGift(GiftModel giftModel, boolean isMy) {
        //开关控制
        if (RoomController.getInstance() != null && RoomController.getInstance().getBaseRoomHelper() != null && !RoomController.getInstance().getBaseRoomHelper().isEffectOn()) {
            return;
        }
        if (giftModel == null) return;
        //显示中时，同一发送者的礼物排队等待
        if (isMy && getVisibility() == View.VISIBLE) {
            if (giftModel.getFrom_uid() == mGiftModel.getFrom_uid()) {
                Log.e("NUM", "giftModelList" + giftModelList.size());
                giftModelList.add(giftModel);
                return;
            }
            reset();
        } else if (getVisibility() == View.VISIBLE) {
            resetMy();
        }
        setVisibility(VISIBLE);
        mGiftModel = giftModel;
        // Each new gift gets one fresh delete-and-reload retry.
        mLoadRetried = false;
        if (giftModel.getEffect_pic() == null || giftModel.getEffect_pic().isEmpty()) {

            mLuxuryWebp.setImageURI(OtherUtils.getFileUrl(giftModel.getGift_img()));
            showImage();
        } else {
            showLoading();
        }
    }


    private void showImage() {
        // This is posted on mHandler, so resetMy's removeCallbacksAndMessages cancels it.
        mHandler.postDelayed(() -> hide(), 4000);//开启隐藏控件的runnable()
    }

    private AnimationSet anim_show = null;
    private AnimationSet anim_hide = null;

    /**
     * The 600 ms fade-out is built once and reused. At its end resetMy hides and clears the view,
     * then the head of the queue is shown, so same-sender gifts play in arrival order.
     */
    private void hide() {
        if (anim_hide == null) {
            anim_hide = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    resetMy();
                    if (giftModelList != null && giftModelList.size() > 0) {
                        GiftModel giftModel = giftModelList.poll();
                        // The view is GONE after resetMy, so this gift is shown at once instead of
                        // being queued again.
                        showGift(giftModel, true);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            alphaAnimation.setDuration(600);
            anim_hide.addAnimation(alphaAnimation);
        }
        startAnimation(anim_hide);
    }


    /**
     * The gift on screen; null after resetMy, which is how stale download callbacks are detected.
     */
    private GiftModel mGiftModel;

    /**
     * FIFO queue of gifts from the current sender waiting for the current one to finish.
     */
    private LinkedList<GiftModel> giftModelList = new LinkedList<>();

    /**
     * Clears the crit label and content, then fades the panel in over 500 ms; the fade's end calls
     * showWebp. Also the re-entry point of a playback retry.
     */
    private void showLoading() {
        mLaodingLayout.setVisibility(View.VISIBLE);
        hideTvCrit();
        contentView.setText("");
        if (anim_show == null) {
            anim_show = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showWebp();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            alphaAnimation.setDuration(500);
            anim_show.addAnimation(alphaAnimation);
        }
        mLaodingLayout.startAnimation(anim_show);
    }

    /**
     * Fills the panel, starts the two timeouts, then downloads the media. Playback happens later
     * in showMiniTimeGift or showMaxTimeGift.
     */
    private void showWebp() {
        if (mGiftModel == null || mLuxuryWebp == null) return;
        mLuxuryWebp.setVisibility(View.GONE);

        mAnimationPath = null;
        String fileUrl = OtherUtils.getFileUrl(mGiftModel.getEffect_pic());
        mAudioPath = null;

        mTimeLength = mGiftModel.getEffect_length();

        fromAvatar.setImageURI(OtherUtils.getFileUrl(mGiftModel.getFrom_avatar()));
        fromNickname.setText(mGiftModel.getFrom_nickname());
        toAvatar.setImageURI(OtherUtils.getFileUrl(mGiftModel.getTo_avatar()));
        toNickname.setText(mGiftModel.getTo_nickname());
        // For example number 3 gives " x3"; 1 or less gives no suffix.
        String number = mGiftModel.getNumber() > 1 ? " x" + mGiftModel.getNumber() : "";

        // A name looked up by gift id wins; the model's own name is the fallback.
        String giftName = OtherUtils.getGiftName(String.valueOf(mGiftModel.getGift_id()));
        if (TextUtils.isEmpty(giftName))
            giftName = mGiftModel.getGift_name();
        contentView.setText(giftName + number);

        // Both timeouts count from here, so the panel stays at least 3 s before playback.
        mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_lOADING, HANDLER_WHAT_DELAYED_MINI_TIME);
        mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_lOADING_MAX, HANDLER_WHAT_DELAYED_MAX_TIME);
        mLuxuryWebp.setImageDrawable(null);
        // Zero length fades out at once; the timeouts sent above are removed by resetMy when that
        // fade ends.
        if (mGiftModel.getEffect_length() == 0) {
            hide();
            return;
        }
        // Captured so the callbacks can tell whether this gift is still the one on screen.
        final GiftModel loadingModel = mGiftModel;
        GiftHelper.getInstance().downLoadMedias(fileUrl, mGiftModel.getEffect_audio(), new GiftHelper.OnDownLoadWebpListener() {
            @Override
            public void downloadSuccess(String animationPath, String audioPath) {
                // Dropped if the gift was replaced or reset meanwhile.
                if (loadingModel != mGiftModel) return;
                mAnimationPath = animationPath;
                mAudioPath = audioPath;
                // Plays now only if the 3 s message has already fired; otherwise the path waits
                // for showMiniTimeGift. For example, a download done at 1.2 s plays at 3 s, one
                // done at 5 s plays at 5 s.
                if (mHandler != null && !mHandler.hasMessages(HANDLER_WHAT_lOADING)) {
                    if (mHandler.hasMessages(HANDLER_WHAT_lOADING)) {
                        showMaxTimeGift();
                    } else {
                        showMaxTimeGift();
                    }
                }
            }

            @Override
            public void fail() {// 礼物下载失败
                if (loadingModel != mGiftModel) return;
                hide();
            }
        });
        // A lucky text shows the crit label with its pop-in animation; otherwise the label is
        // cleared and hidden.
        if (!TextUtils.isEmpty(mGiftModel.getPk_lucky_text())) {
            if (tv_crit != null) {
                tv_crit.setVisibility(View.VISIBLE);
                tv_crit.setText(mGiftModel.getPk_lucky_text());
                showCritAnimation();
            } else {
                hideTvCrit();
            }
        } else {
            hideTvCrit();
        }
    }

    /**
     * Full reset including the queue; also run on detach.
     */
    public void reset() {
        resetMy();
        giftModelList.clear();
    }

    /**
     * mGiftModel is nulled first, so the end callback that cancelling the fade-in triggers reaches
     * showWebp with a null model and returns.
     */
    private void resetMy() {
        mGiftModel = null;
        if (musicManager != null)
            musicManager.stop();
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        if (mLaodingLayout.getAnimation() != null) {
            mLaodingLayout.getAnimation().cancel();//需要手动停止动画效果
            mLaodingLayout.clearAnimation();//需要手动停止动画效果；
            mLaodingLayout.setAnimation(null);
        }
        mAnimationPath = null;
        mAudioPath = null;
        mTimeLength = 0;
        mLuxuryWebp.setVisibility(View.GONE);
        setVisibility(GONE);
    }


    /**
     * Runs from the 3 s message; a no-op when the download has not finished. Clearing all messages
     * also cancels the 10 s timeout before the file is played.
     */
    private void showMiniTimeGift() {
        if (mAnimationPath != null && mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mLaodingLayout.setVisibility(View.GONE);
            hideTvCrit();
            mLuxuryWebp.setVisibility(View.VISIBLE);
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse("file://" + mAnimationPath))
                    .build();
            BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable final Animatable animatable) {
                    if (musicManager != null)
                        musicManager.StartMusic(mAudioPath, 0);
                    if (animatable != null) {
                        animatable.start();
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (animatable != null) {
                                animatable.stop();
                            }
                            hide();
                            clearMemoryCache(Uri.parse("file://" + mAnimationPath));
                        }
                    }, mTimeLength);
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    //礼物加载失败，删除文件后重新加载
                    if (!mLoadRetried && OtherUtils.deleteFile(mAnimationPath)) {
                        mLoadRetried = true;
                        showLoading();
                    } else {
                        hide();
                    }
                }
            };
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controllerListener)
                    .setImageRequest(imageRequest)
                    .setOldController(mLuxuryWebp.getController())
                    .build();
            mLuxuryWebp.setController(controller);
        }
    }

    /**
     * Same playback as showMiniTimeGift, reached from downloadSuccess or the 10 s message. At 10 s
     * without a path only the panel and crit label are hidden.
     */
    private void showMaxTimeGift() {
        if (mAnimationPath != null && mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mLaodingLayout.setVisibility(View.GONE);
            hideTvCrit();
            mLuxuryWebp.setVisibility(View.VISIBLE);
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse("file://" + mAnimationPath))
                    .build();
            BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable final Animatable animatable) {
                    if (musicManager != null)
                        musicManager.StartMusic(mAudioPath, 0);
                    if (animatable != null) {
                        animatable.start();
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (animatable != null) {
                                animatable.stop();
                            }
                            hide();
                            clearMemoryCache(Uri.parse("file://" + mAnimationPath));
                        }
                    }, mTimeLength);
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    //礼物加载失败，删除文件后重新加载
                    if (!mLoadRetried && OtherUtils.deleteFile(mAnimationPath)) {
                        mLoadRetried = true;
                        showLoading();
                    } else {
                        hide();
                    }
                }
            };
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controllerListener)
                    .setImageRequest(imageRequest)
                    .setOldController(mLuxuryWebp.getController())
                    .build();
            mLuxuryWebp.setController(controller);
        } else {
            mLaodingLayout.setVisibility(View.GONE);
            hideTvCrit();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.room_luxury_gift_view;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops pending messages, music and queued gifts once the view leaves the window.
        super.onDetachedFromWindow();
        reset();
    }

    /**
     * Evicts the decoded animation from Fresco's memory cache; any exception is printed and
     * ignored.
     */
    private void clearMemoryCache(Uri uri) {
        try {
            ImagePipelineFactory.getInstance().getImagePipeline().evictFromMemoryCache(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the view weakly, so pending delayed messages do not keep a detached view alive.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<RoomLuxuryGiftView> mRoomLuxuryGiftView;

        private MyHandler(RoomLuxuryGiftView roomLuxuryGiftView) {
            mRoomLuxuryGiftView = new WeakReference<>(roomLuxuryGiftView);
        }

        @Override
        public void handleMessage(Message msg) {
            RoomLuxuryGiftView roomLuxuryGiftView = mRoomLuxuryGiftView.get();
            // Messages arriving after the view was collected are dropped.
            if (roomLuxuryGiftView == null) return;
            switch (msg.what) {
                case HANDLER_WHAT_lOADING:
                    roomLuxuryGiftView.showMiniTimeGift();
                    break;
                case HANDLER_WHAT_lOADING_MAX:
                    roomLuxuryGiftView.showMaxTimeGift();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Empties and hides the label; does nothing when the layout has no crit view.
     */
    private void hideTvCrit() {
        if (tv_crit != null) {
            tv_crit.setText("");
            tv_crit.setVisibility(View.GONE);
        }
    }

    /**
     * The label pops from 1.6x to normal size about its center while alpha goes 0.8 to 1 over 230
     * ms; fillAfter keeps the final state. Only called when tv_crit exists.
     */
    private void showCritAnimation() {
        if (scaleAnimation == null) {
            scaleAnimation = new ScaleAnimation(1.6f, 1.0f, 1.6f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        if (crit_count == null) {
            crit_count = new AnimationSet(true);
            crit_count.addAnimation(scaleAnimation);
            crit_count.addAnimation(new AlphaAnimation(0.8f, 1f));

            crit_count.setDuration(230);
            crit_count.setFillAfter(true);
        }
        tv_crit.startAnimation(crit_count);

    }
}
