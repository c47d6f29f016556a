/*
 * Plays a one-shot room motion animation in a single Fresco drawee and hides it afterwards.
 * setMotion parses the room data into a RoomMotionEntity and routes it: a motion without text goes
 * to setImageURI, which plays the picture for the entity's length and then hides. Ids 2, 3 and 4
 * go to setImageURI2, which after the same length also refreshes the chat message and shows an
 * outcome drawable for two more seconds. Both paths share the isStart flag, so a repeated
 * onFinalImageSet schedules only one timer. They also share handler, so a new timer cancels the
 * pending one, and reset cancels those timers and hides the drawee.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomMotionEntity;
import com.pelvonor.chat.modules.room.Helper.MsgHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * sdv_motion_webp is only looked up in onFinishInflate, which Android calls when this view is
 * inflated from XML. When the view is built in code the field stays null, and setImageURI and
 * setImageURI2 then do nothing.
 */
public class VoiceRoomMotionView extends RelativeLayout {
    private static final String TAG = "VoiceRoomMotionView";
    private Context context;
    private Activity activity;
    private SimpleDraweeView sdv_motion_webp;
    private OnAnimationFinishListener mListener;
    /**
     * Runs the hide timers; each new playback clears it first, so only the latest pending hide
     * runs.
     */
    private Handler handler = new Handler();
    /**
     * Kept apart from handler so that reset(true) can cancel the hide timers while a pending
     * message refresh still fires.
     */
    private Handler handlerMsg = new Handler();
    /**
     * Set when the first final image arrives and cleared when the motion hides or fails, so a
     * second onFinalImageSet for the same playback posts no extra timer.
     */
    private boolean isStart = false;
    public interface OnAnimationFinishListener {
        void onFinish();
    }
    public VoiceRoomMotionView(Context context) {
        super(context);
        init(context);
    }

    public VoiceRoomMotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceRoomMotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * scanForActivity resolves the hosting Activity from a possibly wrapped context; passing this
     * as the root attaches the inflated layout to this view.
     */
    private void init(Context context) {
        this.context = context;
        this.activity = OtherUtils.scanForActivity(context);
        LayoutInflater.from(context).inflate(R.layout.voice_room_motion_view_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupMotionView();
    }

    private void setupMotionView() {
        sdv_motion_webp = findViewById(R.id.sdv_motion_webp);
    }
    /**
     * 使用可视化骰子游戏
     */
    public void setMotion(String type, String room_id, String data) {
        setMotion(type, room_id, data, null);
    }
    /**
     * 使用可视化骰子游戏
     */
    public void setMotion(String type, String room_id, String data, OnAnimationFinishListener listener){
        // The listener field is read only when a timer fires, so a hide still pending from an
        // earlier motion reports to the newest listener.
        mListener = listener;
        // Clearing the flag lets this motion's first onFinalImageSet start its own timer even if
        // an earlier one was still running.
        isStart = false;
        CommonChatEntity.UIType uiType = RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO;
        RoomMotionEntity roomMotionEntity = new RoomMotionEntity(uiType, room_id, data);
        String id = roomMotionEntity.getId();
        String pic = OtherUtils.getFileUrl(roomMotionEntity.getPic());
        String length = roomMotionEntity.getLength();
        // An entity with empty text is always played as a plain animation whatever its id, and
        // only texted entities are dispatched by id. Ids other than 2, 3, 4 and 5 leave the view
        // untouched and never call the listener.
        if (roomMotionEntity.getText().isEmpty()) {
            setImageURI(pic, length);
        }else if ("5".equalsIgnoreCase(id)) {
            setImageURI3(type, data);
        }else if ("4".equalsIgnoreCase(id)) {
            setImageURI2(type, room_id, data);
        }else if ("3".equalsIgnoreCase(id)) {
            setImageURI2(type, room_id, data);
        }else if ("2".equalsIgnoreCase(id)) {
            setImageURI2(type, room_id, data);
        }
    }

    //设置图片地址，播放相应gif的方法
    public void setImageURI(String localUrl, String length) {
        if (sdv_motion_webp != null) {
            // Clears the previous frame, background and hierarchy before loading, so a leftover
            // outcome image from setImageURI2 does not show under the new animation.
            sdv_motion_webp.setImageDrawable(null);
            sdv_motion_webp.setBackground(null);
            sdv_motion_webp.getHierarchy().setBackgroundImage(context.getResources().getDrawable(R.color.transparent));
            sdv_motion_webp.getHierarchy().reset();
            sdv_motion_webp.setVisibility(View.VISIBLE);
            BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, final Animatable animatable) {
                    // Animated results arrive as an Animatable that must be started here; a still
                    // image arrives with null and simply displays.
                    if (animatable != null) {
                        animatable.start();
                    }
                    if (isStart) {
                        return;
                    }
                    isStart = true;
                    // Drops any hide still pending from an earlier motion so it cannot hide this
                    // one early.
                    handler.removeCallbacksAndMessages(null);
                    Runnable hide = new Runnable() {
                        @Override
                        public void run() {
                            if (animatable != null && animatable.isRunning()) {
                                animatable.stop();
                            }
                            if (null != mListener) {
                                mListener.onFinish();
                            }
                            sdv_motion_webp.getHierarchy()
                                    .setBackgroundImage(context.getResources().getDrawable(R.color.transparent));
                            sdv_motion_webp.getHierarchy().reset();
                            sdv_motion_webp.setVisibility(GONE);
                            isStart = false;

                        }
                    };
                    // length is parsed as milliseconds, so a length of "3000" hides the view three
                    // seconds after the image is set. A null or non-numeric length makes
                    // Long.valueOf throw inside this callback.
                    handler.postDelayed(hide, Long.valueOf(length));
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    // On a load error the view hides at once and the listener still gets onFinish,
                    // so a caller waiting on it is not left hanging.
                    isStart = false;
                    sdv_motion_webp.setVisibility(GONE);
                    if (null != mListener) {
                        mListener.onFinish();
                    }
                }
            };
            // Passing the current controller as the old one lets Fresco reuse it for the new
            // request.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(listener)
                    .setUri(Uri.parse(localUrl)).setOldController(sdv_motion_webp.getController()).build();
            sdv_motion_webp.setController(controller);
        }
    }
    /**
     * Plays the rolling animation for a game motion and then swaps in the outcome drawable. The
     * entity is parsed again from room_id and data here. This catch only covers building the
     * request; exceptions inside the later callbacks escape it.
     */
    public void setImageURI2(final String type, final String room_id, final String data) {
        try {
            CommonChatEntity.UIType uiType = RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO;
            final RoomMotionEntity roomMotionEntity = new RoomMotionEntity(uiType, room_id, data);
            if (sdv_motion_webp != null) {
                sdv_motion_webp.setImageDrawable(null);
                sdv_motion_webp.setBackground(null);
                sdv_motion_webp.setVisibility(View.VISIBLE);
                BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, final Animatable animatable) {
                        if (animatable != null) {
                            animatable.start();
                        }
                        if (isStart) {
                            return;
                        }
                        isStart = true;
                        handler.removeCallbacksAndMessages(null);
                        // After length milliseconds the room's message helper refreshes the
                        // matching chat message. This runs on handlerMsg, so clearing handler does
                        // not cancel it.
                        handlerMsg.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (VoiceRoomMotionView.this.getMsgHelper() != null) {
                                    VoiceRoomMotionView.this.getMsgHelper().refreshVoiceMessage(type, room_id, data);
                                }
                            }
                        }, Long.valueOf(roomMotionEntity.getLength()));
                        Runnable hide = new Runnable() {
                            @Override
                            public void run() {
                                if (animatable != null && animatable.isRunning()) {
                                    animatable.stop();
                                }
                                // The outcome comes from the first value in the entity's list. Id
                                // 3 maps it through getFingerGuessingRes and id 4 through
                                // getErnieRes over the ernie_empty background, so id 4 with first
                                // value 7 shows ernie_7. Id 2 maps it through getDiceRes.
                                int drawableRes = R.color.transparent;
                                if ("2".equalsIgnoreCase(roomMotionEntity.getId())){
                                    drawableRes = getDiceRes(roomMotionEntity.getArrayList().get(0));
                                }else if ("3".equalsIgnoreCase(roomMotionEntity.getId())){
                                    drawableRes = getFingerGuessingRes(roomMotionEntity.getArrayList().get(0));
                                }else if ("4".equalsIgnoreCase(roomMotionEntity.getId())){
                                    sdv_motion_webp.setBackground(context.getResources().getDrawable(R.drawable.ernie_empty));
                                    drawableRes = getErnieRes(roomMotionEntity.getArrayList().get(0));
                                }
                                sdv_motion_webp.setImageDrawable(context.getResources().getDrawable(drawableRes));
                                // The outcome stays up for 2000 ms before the view clears, hides
                                // and reports onFinish, so a game motion with length 3000 lasts
                                // 5000 ms in total.
                                handler.removeCallbacksAndMessages(null);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sdv_motion_webp.setImageDrawable(null);
                                        sdv_motion_webp.setBackground(null);
                                        sdv_motion_webp.setVisibility(GONE);
                                        if (null != mListener) {
                                            mListener.onFinish();
                                        }
                                        isStart = false;
                                    }
                                }, 2000);
                            }
                        };
                        handler.postDelayed(hide, Long.valueOf(roomMotionEntity.getLength()));
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        // On a failed load the view hides at once and onFinish is still reported.
                        sdv_motion_webp.setVisibility(GONE);
                        isStart = false;
                        if (null != mListener) {
                            mListener.onFinish();
                        }
                    }
                };
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(listener)
                        .setUri(Uri.parse(OtherUtils.getFileUrl(roomMotionEntity.getPic()))).setOldController(sdv_motion_webp.getController()).build();
                sdv_motion_webp.setController(controller);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setImageURI3(String type, String data) {
    }
    /**
     * When isKick is true, handlerMsg is kept so a scheduled message refresh still fires; any
     * other reset cancels it too. No onFinish is sent here, so a cancelled playback never reports
     * finishing.
     */
    public void reset(boolean isKick){
        handler.removeCallbacksAndMessages(null);
        if (!isKick) {
            handlerMsg.removeCallbacksAndMessages(null);
        }
        if (sdv_motion_webp != null) {
            sdv_motion_webp.getHierarchy().setBackgroundImage(context.getResources().getDrawable(R.color.transparent));
            sdv_motion_webp.getHierarchy().reset();
            sdv_motion_webp.setVisibility(GONE);
        }
    }
    /**
     * Returns null when the room has no base helper; the refresh runnable checks for this before
     * use.
     */
    private MsgHelper getMsgHelper() {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            return RoomController.getInstance().getBaseRoomHelper().getMsgHelper();
        }
        return null;
    }

    private int getDiceRes(int type) {
        return 0;
    }

    /**
     * Maps a value from 0 to 9 onto the matching ernie drawable; any other value keeps the
     * transparent colour.
     */
    private int getErnieRes(int position){
        int drawableRes = R.color.transparent;
        switch (position){
            case 0:
                drawableRes = R.drawable.ernie_0;
                break;
            case 1:
                drawableRes = R.drawable.ernie_1;
                break;
            case 2:
                drawableRes = R.drawable.ernie_2;
                break;
            case 3:
                drawableRes = R.drawable.ernie_3;
                break;
            case 4:
                drawableRes = R.drawable.ernie_4;
                break;
            case 5:
                drawableRes = R.drawable.ernie_5;
                break;
            case 6:
                drawableRes = R.drawable.ernie_6;
                break;
            case 7:
                drawableRes = R.drawable.ernie_7;
                break;
            case 8:
                drawableRes = R.drawable.ernie_8;
                break;
            case 9:
                drawableRes = R.drawable.ernie_9;
                break;
        }
        return drawableRes;
    }

    /**
     * Maps 1, 2 and 3 onto the three caiquan drawables; any other value keeps the transparent
     * colour.
     */
    private int getFingerGuessingRes(int type){
        int drawableRes = R.color.transparent;
        switch (type){
            case 1:
                drawableRes = R.drawable.caiquan_jiandao;
                break;
            case 2:
                drawableRes = R.drawable.caiquan_shitou;
                break;
            case 3:
                drawableRes = R.drawable.caiquan_bu;
                break;
        }
        return drawableRes;
    }

}
