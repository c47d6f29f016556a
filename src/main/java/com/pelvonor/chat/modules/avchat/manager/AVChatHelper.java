/*
 * Holds the state of one audio or video chat session and shows sticker effects on video when the
 * current user receives a gift. init stores the session values, and isHost and isVideo work out
 * their answers from those fields. For a gift, startVideoEffect asks ResourceHelper for the gift's
 * resource file, and the finished callback posts a message to MyHandler. MyHandler picks one of
 * four update methods by gift id. Each update may switch the sticker through the
 * WTBeautyController, then re-arms a single delayed close message, so the effect lasts until
 * VIDEO_EFFECT_TIME_DURATION passes with no further gift.
 */
package com.pelvonor.chat.modules.avchat.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.torvalia.wtbeautylibrary.WTBeautyApiManager;
import com.benqu.demo.wutasdk.WTBeautyController;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.module.VideoEffectHelper;
import com.pelvonor.common.log.Log;

public class AVChatHelper {

    public static final String TAG = "AVChatHelper";
    private String chatType;
    private String hostId;
    private String identifier;
    private String created_from;
    private String from;
    private boolean isMan = true;
    private String extraInfo;

    private Activity activity;

    /**
     * This overload leaves extraInfo as it was, so a value from an earlier init or from
     * setExtraInfo survives; isMan is forced back to true on every init.
     */
    public void init(String chatType, String hostId, String identifier, String created_from, String from) {
        this.chatType = chatType;
        this.hostId = hostId;
        this.identifier = identifier;
        this.created_from = created_from;
        this.from = from;
        isMan = true;
    }

    /**
     * Unlike the five-argument form, this overload also overwrites extraInfo.
     */
    public void init(String chatType, String hostId, String identifier, String created_from, String from, String extraInfo) {
        this.chatType = chatType;
        this.hostId = hostId;
        this.identifier = identifier;
        this.created_from = created_from;
        this.from = from;
        this.extraInfo = extraInfo;
        isMan = true;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        Log.w(TAG,"setActivity: "+activity);
        this.activity = activity;
    }

    public String getChatType() {
        return chatType;
    }

    public String getHostId() {
        return hostId;
    }


    public String getIdentifier() {
        return identifier;
    }

    public String getCreated_from() {
        return created_from;
    }


    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Converts the current user id with String.valueOf and compares it to hostId as text; a null
     * hostId, as before init, gives false.
     */
    public boolean isHost() {
        return String.valueOf(PreferenceManager.getInstance().getUserId()).equals(getHostId());
    }


    /**
     * An exact, case-sensitive match on chatType; a null chatType gives false instead of throwing.
     */
    public boolean isVideo() {
        return "video".equals(getChatType());
    }

    public boolean isMan() {
        return isMan;
    }

    public void setMan(boolean man) {
        isMan = man;
    }


    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }



    /*
    视频相关特效
     */
    private static final int MESSAGE_WHAT_SET_VIDEO_EFFECT = 105;
    private static final int MESSAGE_DELAY_CLOSE_EFFECT = 103;
    /**
     * Also the delay of the close message, so an effect ends this long after the latest gift.
     */
    private static final int VIDEO_EFFECT_TIME_DURATION = 8 * 1000;
    /**
     * Time of the last handled gift in each group: 75, 6, 67 and everything else. Because they
     * start at 0, the first gift of any group passes the elapsed-time check, since the current
     * time is far beyond 8000 ms.
     */
    private long videoEffectTimeStamp75 = 0;
    private long videoEffectTimeStamp6 = 0;
    private long videoEffectTimeStamp67 = 0;
    private long videoEffectTimeStamp = 0;
    /**
     * The gift id whose sticker was last applied. It is not reset when the close message fires, so
     * the per-group time checks are what let the same gift show again after a close.
     */
    private int videoEffectGiftId = 0;
    private WTBeautyController wtBeautyController;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates this helper, and every message below is handled on that thread.
     */
    private Handler handler = new MyHandler();

    public void setWTBeautyController(WTBeautyController wtBeautyController) {
        this.wtBeautyController = wtBeautyController;
    }


    public void startVideoEffect(GiftModel giftModel) {
        // Gifts sent to other users are ignored, and so is every gift while wtEnabled is false.
        if (MyApplication.wtEnabled && giftModel.getTo_uid() == PreferenceManager.getInstance().getUserId()) {
            setVideoEffect(giftModel.getGift_id());
        }
    }

    private void setVideoEffect(final int gid) {
        // The gift id is passed as its decimal string. Only a finished download leads to an
        // effect, because DownloadError does nothing with the gift.
        ResourceHelper.getInstance().checkOneResourceFile(gid + "", new ResourceHelper.IDownloadRes() {
            @Override
            public void DownloadFinish() {
                Message message = Message.obtain();
                message.what = MESSAGE_WHAT_SET_VIDEO_EFFECT;
                message.arg1 = gid;
                // Posting through the handler moves the effect work onto the handler's thread,
                // whatever thread ran the download callback.
                handler.sendMessage(message);
            }

            @Override
            public void DownloadError() {

            }
        });

    }


    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_DELAY_CLOSE_EFFECT:
                    // Turns stickers off and restores the sticker at
                    // VideoEffectHelper.current_effect_path; videoEffectGiftId and the timestamps
                    // keep their values.
                    WTBeautyApiManager.setStickerEnable(false);
                    VideoEffectHelper.getInstance().setSticker(VideoEffectHelper.current_effect_path);
                    break;
                case MESSAGE_WHAT_SET_VIDEO_EFFECT:
                    boolean cFlag = false;
                    int arg = msg.arg1;
                    // cFlag forces a switch when the gift differs from the current one and either
                    // is 75 or no 75 came in the last 8 s. Example: a 6 at t=0 s, a 75 at t=5 s,
                    // then a 6 at t=6 s. The ids differ, but only 1000 ms passed since the 75, so
                    // cFlag is false. With only 6000 ms since the last 6, the 75 sticker stays and
                    // its close is pushed to t=14 s.
                    if (videoEffectGiftId != arg && (arg == 75 || (System.currentTimeMillis() - videoEffectTimeStamp75) > VIDEO_EFFECT_TIME_DURATION)) {
                        cFlag = true;
                    }
                    if (arg == 75) {
                        updateVideoEffect75(arg, cFlag);
                    } else if (arg == 6) {
                        updateVideoEffect6(arg, cFlag);
                    } else if (arg == 67) {
                        updateVideoEffect67(arg, cFlag);
                    } else {
                        updateVideoEffect(arg, cFlag);
                    }
                    break;

            }
        }
    }

    /**
     * 显示礼物对应的特效，8秒后关闭
     */
    private void updateVideoEffect75(int gid, boolean changeGift) {
        // Switches the sticker when forced, or when no 75 came in the last 8 s; a repeat 75 within
        // 8 s only extends the display.
        if (changeGift || System.currentTimeMillis() - videoEffectTimeStamp75 > VIDEO_EFFECT_TIME_DURATION) {
            videoEffectGiftId = gid;
            final String path = ResourceHelper.getInstance().getEffectName(gid);
            if (wtBeautyController != null) {
                wtBeautyController.onStickerChanged(gid, path);
            }
        }
        // Removing the pending close before sending a new one keeps a single close in the queue,
        // so the latest gift decides when the effect ends.
        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);
        // Stamped after the check, so the comparison above measured from the previous gift in this
        // group.
        videoEffectTimeStamp75 = System.currentTimeMillis();
    }

    private void updateVideoEffect6(int gid, boolean changeGift) {
        // Same rule as for gift 75, but measured against videoEffectTimeStamp6.
        if (changeGift || System.currentTimeMillis() - videoEffectTimeStamp6 > VIDEO_EFFECT_TIME_DURATION) {
            videoEffectGiftId = gid;
            final String path = ResourceHelper.getInstance().getEffectName(gid);
            if (wtBeautyController != null) {
                wtBeautyController.onStickerChanged(gid, path);
            }
        }
        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);
        videoEffectTimeStamp6 = System.currentTimeMillis();
    }

    private void updateVideoEffect67(int gid, boolean changeGift) {
        // Same rule, measured against videoEffectTimeStamp67.
        if (changeGift || System.currentTimeMillis() - videoEffectTimeStamp67 > VIDEO_EFFECT_TIME_DURATION) {
            videoEffectGiftId = gid;
            final String path = ResourceHelper.getInstance().getEffectName(gid);
            if (wtBeautyController != null) {
                wtBeautyController.onStickerChanged(gid, path);
            }
        }
        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);
        videoEffectTimeStamp67 = System.currentTimeMillis();
    }
    private void updateVideoEffect(int gid, boolean changeGift) {
        // All gift ids other than 75, 6 and 67 share this single timestamp. So two different
        // ordinary gifts within 8 s switch only when cFlag is set.
        if (changeGift || System.currentTimeMillis() - videoEffectTimeStamp > VIDEO_EFFECT_TIME_DURATION) {
            videoEffectGiftId = gid;
            final String path = ResourceHelper.getInstance().getEffectName(gid);
            if (wtBeautyController != null) {
                wtBeautyController.onStickerChanged(gid, path);
            }
        }
        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);
        videoEffectTimeStamp = System.currentTimeMillis();
    }
}
