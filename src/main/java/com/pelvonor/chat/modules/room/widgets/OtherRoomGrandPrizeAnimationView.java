/*
 * Shows a queued banner for coin wins in other rooms, and a tap on it moves the user to the
 * winner's room. Each banner is an animated webp plus a line with the winner's nickname and the
 * formatted coin amount. show() filters a GiftModel and queues it, showAnim() takes the next one,
 * downloadHaliWebp() makes sure the shared webp is cached on disk, and doShowAnim() fills the view
 * and fades it in. The fadeOut runnable fades the banner out after a delay and calls showAnim()
 * again, so items play one after another until the queue is empty and hide() resets the view. The
 * working and mIsHide flags carry the state these steps share.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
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
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.MarqueeTextView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.WealthUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.LinkedList;

import okhttp3.Call;

public class OtherRoomGrandPrizeAnimationView extends ConstraintLayout {
    /**
     * Relative path of the one animation shared by all items; OtherUtils.getFileUrl turns it into
     * the download URL and its md5 names the cached file.
     */
    private static final String HALI_WEBP_URL = "/assets/hallelujah/small_pool.webp";
    private SimpleDraweeView sdv_animation;
    private MarqueeTextView mTvContent;
    /**
     * Room of the item now on screen, set by doShowAnim and read by the click handler.
     */
    String roomId;
    /**
     * True from showAnim until the fade-out ends or hide() runs; while it is set, show() only
     * queues and taps are honored.
     */
    boolean working = false;
    /**
     * FIFO queue of pending items: show() appends and showAnim() polls from the head.
     */
    private LinkedList<GiftModel> animList = new LinkedList<>();
    private boolean canJumpOtherRoom = true;

    public OtherRoomGrandPrizeAnimationView(Context context) {
        super(context);
        init();
    }

    public OtherRoomGrandPrizeAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OtherRoomGrandPrizeAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.other_room_grand_prize_animation, this, true);
        sdv_animation = findViewById(R.id.iv_animation);
        mTvContent = findViewById(R.id.tv_content);
        // Starts hidden; doShowAnim makes it visible when an item plays.
        setVisibility(GONE);

        // A tap opens the shown item's room only while an item is playing, jumping is enabled and
        // that room is not the one already open.
        sdv_animation.setOnClickListener(v -> {
            if (!working) return;
            if (!canJumpOtherRoom) return;
            if (TextUtils.equals(roomId, RoomController.getInstance().getRoomManager().getRoomId())) return;
            Activity activity = RoomController.getInstance().getBaseRoomHelper().getActivity();

            // When the stored preference asks for tips, the jump goes through a confirmation popup
            // whose yes button ignores repeat taps within 1000 ms; otherwise the room opens
            // directly.
            boolean showTips = PreferenceManager2.getInstance().getOtherRoomGrandPrizeJumpTips();
            if (showTips) {
                PopConfirmView.getInstance()
                        .setLayoutId(R.layout.customview_popconfirmview2)
                        .setText(activity.getString(R.string.skip_room))
                        .setYesClickListener(new NoDoubleClickListener(1000) {
                            @Override
                            public void onNoDoubleClick(View v) {
                                RoomController.getInstance().startVoiceRoom(activity, roomId);
                            }
                        })
                        .show(activity);
            } else {
                RoomController.getInstance().startVoiceRoom(activity, roomId);
            }
        });
    }


    public void setCanJumpOtherRoom(boolean canJumpOtherRoom) {
        this.canJumpOtherRoom = canJumpOtherRoom;
    }


    public void show(GiftModel giftModel) {
        User user = UserHelper.getInstance().getUser();
        if (user != null) {
            // An item is dropped when the user's wealth level is below its threshold, e.g. level 3
            // against 5; with no user the check is skipped.
            if (user.getWealth_level() < giftModel.getShow_more_than_level()) {
                return;
            }
        }
        if (RoomController.getInstance() != null && RoomController.getInstance().getRoomManager() != null) {
            // Nothing is queued in clean mode.
            if (RoomController.getInstance().getRoomManager().isCleanMode()) return;
        }

        animList.add(giftModel);

        //如果在播放中，正在展示就直接加进队列
        if (working) return;

        // Otherwise start the chain; each item's fade-out calls showAnim() for the next one.
        showAnim();
    }


    /**
     * Plays the next queued item. An empty queue goes through hide(), which resets the whole view.
     */
    final void showAnim() {
        GiftModel poll = animList.poll();
        if (poll == null) {
            hide();
            return;
        }
        // Flags are set before the download starts, so a show() during it only queues and a later
        // hide() can stop the download callback from showing the item.
        working = true;
        mIsHide = false;

        downloadHaliWebp(poll);
    }

    /**
     * Set by hide() and cleared when an item starts; the download callbacks check it so that an
     * item whose download finishes after hide() is not shown.
     */
    private boolean mIsHide = false;

    private void doShowAnim(GiftModel poll, String webpPath) {
        working = true;
        mIsHide = false;
        setVisibility(View.VISIBLE);
        roomId = String.valueOf(poll.getRoomid());
        String from_nickname = poll.getFrom_nickname();
        String format = OtherUtils.format3Num(poll.getWin_coin());
        // Text is the nickname, the claim string, then a [dd] token before the amount from
        // OtherUtils.format3Num; WealthUtil.formatWealth styles it, given 20dp for both size
        // arguments.
        String temp = from_nickname + getContext().getString(R.string.claim) + String.format("[dd]%s", format);
        SpannableString mContent = WealthUtil.formatWealth(getContext(), temp, OtherUtils.dpToPx(20), OtherUtils.dpToPx(20));
        mTvContent.setText(mContent);

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        // The cached webp is loaded as a local file and auto-plays; the current controller is
        // passed as the old one so Fresco can reuse it.
        Uri uri = Uri.parse("file://" + webpPath);
        PipelineDraweeControllerBuilder controllerBuilder = builder.setUri(uri);
        //请求失败的回调
        BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                // A file Fresco cannot decode is deleted, so the next item downloads it again
                // instead of loading the same file.
                deleteCache();
            }
        };
        AbstractDraweeController mDraweeController = controllerBuilder
                .setControllerListener(controllerListener)
                .setAutoPlayAnimations(true)
                .setOldController(sdv_animation.getController())
                .build();
        sdv_animation.setController(mDraweeController);

        // Fade in over 200 ms, then keep the banner up for 8600 ms before fadeOut runs.
        animate().alpha(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                postDelayed(fadeOut, 86 * 100);
            }
        }).start();
    }

    /**
     * Fades out over 200 ms, then clears working and plays the next queued item, or hides the view
     * when the queue is empty.
     */
    private final Runnable fadeOut = () -> {
        animate().alpha(0F).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                working = false;
                showAnim();
            }
        }).start();
    };


    /**
     * Drops all pending items and stops both the running animation and the pending fadeOut, so the
     * chain ends here; mIsHide also blocks a download still in flight.
     */
    public void hide() {
        mIsHide = true;
        animList.clear();
        animate().cancel();
        removeCallbacks(fadeOut);
        working = false;
        setVisibility(GONE);
        mTvContent.setText("");
    }

    private void downloadHaliWebp(GiftModel poll) {
        // The cache file is the image cache directory plus the md5 of the relative URL; the
        // download below writes to the same name, so later items find the file and show at once.
        String path = AppHelper.getLBImgCachePathDir() + File.separator + OtherUtils.md5_code(HALI_WEBP_URL);
        if (new File(path).exists()) {
            doShowAnim(poll, path);
        } else {
            OkHttpUtils
                    .get().url(OtherUtils.getFileUrl(HALI_WEBP_URL))
                    .build()
                    .execute(new FileCallBack(AppHelper.getLBImgCachePathDir(), OtherUtils.md5_code(HALI_WEBP_URL)) {
                        @Override
                        public void onResponse(File response, int id) {
                            //如果在下载过程中，被关闭了，就不显示了
                            if (!mIsHide) doShowAnim(poll, response.getAbsolutePath());
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The banner still shows the item, without the picture.
                            if (!mIsHide) doShowAnim(poll, path);
                        }
                    });
        }
    }

    private void deleteCache() {
        try {
            // Same path that downloadHaliWebp builds; any failure is only printed.
            File file = new File(AppHelper.getLBImgCachePathDir() + File.separator + OtherUtils.md5_code(HALI_WEBP_URL));
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
