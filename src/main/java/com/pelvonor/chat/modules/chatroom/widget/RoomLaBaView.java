/*
 * Shows a chat-room horn broadcast. showHorn fills the avatar, VIP and noble badges, a
 * gender-coloured sender name and the emoji-parsed content in a marquee, then loads the horn
 * drawable through Fresco and stops its animation after the given number of seconds. Tapping the
 * nickname opens the sender's info popup via RoomController. doJump offers a move to the room the
 * horn came from. showHorn sets roomHornEntity, which the click handler and doJump read, so doJump
 * must only be called after showHorn. destroy stops and clears the marquee.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * 聊天室喇叭消息界面
 */
public class RoomLaBaView extends CustomBaseViewRelative {
    private TextView horn_marquee_view;
    private SimpleDraweeView horn_antimation;
    private SimpleDraweeView horn_avator;
    private ImageView horn_vip;
    private TextView horn_nickname;
    private ImageView mNoble;//贵族等级

    /**
     * Holds the horn currently shown. It is null until showHorn runs, and only the nickname click
     * checks for null.
     */
    private RoomHornEntity roomHornEntity;
    /**
     * Read when the horn image is set, then multiplied by 1000 to schedule the stop.
     */
    private int mHornDuration;//喇叭动画时间（秒）

    public RoomLaBaView(Context context) {
        super(context);
    }

    public RoomLaBaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        mNoble = (ImageView) findViewById(R.id.chat_room_laba_noble);
        horn_antimation = (SimpleDraweeView) findViewById(R.id.chat_room_laba_animation);
        horn_avator = (SimpleDraweeView) findViewById(R.id.chat_room_laba_avator);
        horn_vip = (ImageView) findViewById(R.id.chat_room_laba_vip);
        horn_nickname = (TextView) findViewById(R.id.chat_room_laba_nickname);
        horn_nickname.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roomHornEntity != null) {
                    // Any exception thrown along this lookup chain is printed instead of escaping
                    // the click handler.
                    try {
                        (RoomController.getInstance().getBaseRoomHelper()).getLiveRoomPresenter().getWidgetsHelper()
                                .showUserInfoPopWindow(String.valueOf(roomHornEntity.getUid()), roomHornEntity.getSenderName(), roomHornEntity.getAvatar());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        horn_marquee_view = (TextView) findViewById(R.id.chat_room_laba_horn);
    }

    private void setHornAnimation(SimpleDraweeView simpleDraweeView) {
        // Builds a res: URI whose path is the drawable's resource id. Fresco can then load the
        // local drawable and hand back an Animatable when it is animated.
        Uri uri = new Uri.Builder().scheme("res")
                .path(String.valueOf(R.drawable.laba)).build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        // Passing the view's current controller lets Fresco reuse it on repeated showHorn calls.
        DraweeController controller = controllerBuilder.setUri(uri)
                .setControllerListener(pickUpListener).setOldController(simpleDraweeView.getController()).build();
        simpleDraweeView.setController(controller);
    }

    private ControllerListener pickUpListener = new BaseControllerListener<ImageInfo>() {

        @Override
        public void onFinalImageSet(String s, ImageInfo imageInfo, final Animatable animatable) {
            // animatable is null for a still image, in which case nothing is started or scheduled.
            if (animatable != null) {
                animatable.start();
                // The Handler binds to the calling thread's looper. The stop is delayed by
                // mHornDuration * 1000 ms, so 8 seconds gives 8000 ms, and 0 stops it on the next
                // pass.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        animatable.stop();
                    }
                }, mHornDuration * 1000);
            }
        }

        @Override
        public void onFailure(String s, Throwable throwable) {
            super.onFailure(s, throwable);
        }
    };

    /**
     * message must be a RoomHornEntity or the cast throws ClassCastException. getVip_data must be
     * non-null because its level is read twice.
     */
    public void showHorn(ChatEntity message, int hornDuration) {
        this.mHornDuration = hornDuration;

        roomHornEntity = (RoomHornEntity) message;
        horn_avator.setImageURI(OtherUtils.getFileUrl(roomHornEntity.getAvatar()));
        // Level "0" hides the VIP badge. The image is still set for any level.
        horn_vip.setVisibility("0".equalsIgnoreCase(roomHornEntity.getVip_data().getLevel()) ? View.GONE : View.VISIBLE);
        horn_vip.setImageResource(ImageRes.getVipLevel(roomHornEntity.getVip_data().getLevel()));
        String nickname = roomHornEntity.getSenderName() + ": ";
        horn_nickname.setText(nickname);
        String noble_level = message.getNoble_level();
        if (TextUtils.isEmpty(noble_level) || TextUtils.equals(noble_level, "0")) {
            mNoble.setVisibility(View.GONE);
        } else {
            mNoble.setVisibility(View.VISIBLE);
            // Noble level N maps to index N - 1, so "3" selects imageNoble[2]. A non-numeric level
            // throws NumberFormatException.
            mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(message.getNoble_level()) - 1]);
        }
        // Only gender 1 gets the male colours. Any other value uses the system message colours.
        if (roomHornEntity.getGender() == 1) {//男生昵称颜色，其他为系统消息颜色
            horn_nickname.setTextColor(getResources().getColor(R.color.room_msg_name_color_gender_man));
            horn_nickname.setShadowLayer(2f, 0f, 2f, getResources().getColor(R.color.room_msg_name_color_gender_man_shadow));
        } else {
            horn_nickname.setTextColor(getResources().getColor(R.color.room_msg_name_color_sys));
            horn_nickname.setShadowLayer(2f, 0f, 2f, getResources().getColor(R.color.room_msg_name_color_sys_shadow));
        }

        SpannableStringBuilder spannable = new SpannableStringBuilder();
        // MoonUtil turns face expressions in the content into ImageSpans aligned to the text
        // baseline.
        spannable.append(MoonUtil.identifyFaceExpression(context, roomHornEntity.getContent(), ImageSpan.ALIGN_BASELINE, 0.39f));
        horn_marquee_view.setText(spannable);

        //绘制跑马灯
        horn_marquee_view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A MARQUEE ellipsize scrolls only while the TextView is selected, so both settings are
        // needed.
        horn_marquee_view.setSelected(true);
        setHornAnimation(horn_antimation);
    }

    /**
     * Does nothing when the horn came from the current room. Otherwise it shows a confirmation
     * popup whose yes button starts that voice room. It throws NullPointerException if showHorn
     * has not run.
     */
    public void doJump(Activity activity) {
        //是否在该房间
        if (!TextUtils.equals(roomHornEntity.getIn_room(), RoomController.getInstance().getRoomManager().getRoomId())) {
            PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                    .setText(activity.getString(R.string.skip_room))
                    .setYesClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RoomController.getInstance().startVoiceRoom(activity, roomHornEntity.getIn_room());
                        }
                    })
                    .show(activity);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.chat_room_laba;
    }

    public void destroy() {
        // Clearing the ellipsize and the selection stops the marquee scrolling before the text is
        // emptied.
        if (horn_marquee_view.getEllipsize() != null) {
            horn_marquee_view.setEllipsize(null);
        }
        horn_marquee_view.setText("");
        horn_marquee_view.setSelected(false);
    }
}
