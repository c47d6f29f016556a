/*
 * Shows a user's online state as a last-online text, a live badge with an animated image, or a
 * room badge, alongside a say-hi button. setOnlineStatus picks which children are visible from a
 * numeric status code. The User overload also keeps the user for the shared click listener, which
 * opens a chat or enters the user's voice room. The children are found, and the live badge gets
 * its gradient background, in onFinishInflate, so the status methods depend on this view having
 * been inflated from XML.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.tencent.qcloud.timchat.ui.ChatActivity;

/*  * 用户状态布局
 *
 *   is_online 0.离线 1在线 2语音房间 3视频*/
public class UserLiveStatusView extends ConstraintLayout {
    /**
     * A res-scheme URI that points Fresco at a drawable resource by its id, so the animation plays
     * through a drawee controller.
     */
    private static final Uri animationUri = (new Uri.Builder())
            .scheme("res") // "res"
            .path(String.valueOf(R.drawable.zb_1_1s_webp_maker))
            .build();
    /**
     * 用户状态文字
     */
    private TextView tvTime;
    /**
     * 打招呼
     */
    private ImageView ivSayhi;
    /**
     * 直播中
     */
    private View viewLive;
    /**
     * 房间中
     */
    private View viewRoom;
    /**
     * 动画
     */
    private SimpleDraweeView sdvLiveAnim;
    /**
     * The user from the last setOnlineStatus(User) call. The click listener reads its uid, room id
     * and covers.
     */
    private User item;
    //0 离线
    //1 在线
    //2 房间
    //3 视频
    //4 语聊
    public void setOnlineStatus(int is_online, String last_online_at_text) {
        // Handles codes 0 to 3 only; any other code, including 4, leaves the current visibilities
        // as they were. This overload never changes the say-hi button or the stored user.
        switch (is_online) {
            case 3://视频
                tvTime.setVisibility(GONE);
                viewLive.setVisibility(VISIBLE);
                viewRoom.setVisibility(GONE);
                // Passing the old controller lets Fresco reuse it when the badge is set again, and
                // auto-play starts the animation once it has loaded.
                AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                        .setUri(animationUri)
                        .setAutoPlayAnimations(true)
                        .setOldController(sdvLiveAnim.getController())
                        .build();
                sdvLiveAnim.setController(mDraweeController);
                break;
            case 2://房间
                tvTime.setVisibility(GONE);
                viewLive.setVisibility(GONE);
                viewRoom.setVisibility(VISIBLE);
                break;
            case 1://在线
                viewLive.setVisibility(GONE);
                viewRoom.setVisibility(GONE);
                tvTime.setVisibility(GONE);
                break;
            case 0://离线
                tvTime.setVisibility(VISIBLE);
                viewLive.setVisibility(GONE);
                viewRoom.setVisibility(GONE);
                tvTime.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.gala_desc_color));
                tvTime.setText(last_online_at_text);
                break;
        }
    }

    public void setOnlineStatus(User item) {
        this.item = item;

        // The status arrives as a string; a non-numeric value makes parseInt throw
        // NumberFormatException.
        int is_online = Integer.parseInt(item.getIs_online());
        switch (is_online) {
            case 3://视频
                tvTime.setVisibility(GONE);
                viewLive.setVisibility(VISIBLE);
                viewRoom.setVisibility(GONE);
                ivSayhi.setVisibility(GONE);
                AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                        .setUri(animationUri)
                        .setAutoPlayAnimations(true)
                        .setOldController(sdvLiveAnim.getController())
                        .build();
                sdvLiveAnim.setController(mDraweeController);
                break;
            // Code 4 is displayed exactly like code 1.
            case 4://语聊
            case 1://在线
                viewLive.setVisibility(GONE);
                viewRoom.setVisibility(GONE);
                tvTime.setVisibility(GONE);
                ivSayhi.setVisibility(VISIBLE);
                break;
            case 0://离线
                tvTime.setVisibility(VISIBLE);
                viewLive.setVisibility(GONE);
                viewRoom.setVisibility(GONE);
                tvTime.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.gala_desc_color));
                tvTime.setText(item.getLast_online_at_text());
                ivSayhi.setVisibility(VISIBLE);
                break;
            case 2://房间
                tvTime.setVisibility(GONE);
                viewLive.setVisibility(GONE);
                viewRoom.setVisibility(VISIBLE);
                ivSayhi.setVisibility(GONE);
                //用户在自己的房间中时按直播展示
                if (TextUtils.equals(String.valueOf(item.getUid()), item.getIn_room())) {
                    tvTime.setVisibility(GONE);
                    viewLive.setVisibility(VISIBLE);
                    viewRoom.setVisibility(GONE);
                    ivSayhi.setVisibility(GONE);
                    AbstractDraweeController mDraweeController2 = Fresco.newDraweeControllerBuilder()
                            .setUri(animationUri)
                            .setAutoPlayAnimations(true)
                            .setOldController(sdvLiveAnim.getController())
                            .build();
                    sdvLiveAnim.setController(mDraweeController2);
                }

                break;
        }
        // The listeners are attached on every call, whichever case was chosen, so the badges stay
        // clickable after a status change.
        viewRoom.setOnClickListener(mNoDoubleClickListener);
        viewLive.setOnClickListener(mNoDoubleClickListener);
        ivSayhi.setOnClickListener(mNoDoubleClickListener);
    }

    /**
     * 点击事件：打招呼、进入房间
     */
    NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                //打招呼
                case R.id.iv_sayhi:
                    ChatActivity.navToChat(getContext(), String.valueOf(item.getUid()));
                    break;
                //点击房间
                case R.id.ll_living:
                case R.id.ll_room:
                    //判空
                    if (item == null) {
                        return;
                    }
                    String in_room = item.getIn_room();
                    // An empty or "0" room id means there is no room to enter, so the tap has no
                    // effect.
                    if ((TextUtils.isEmpty(in_room) || "0".equals(in_room))) {
                    } else {
                        // A room is entered only when both the audio/video chat and speed dating
                        // are idle; otherwise a toast says the user is already dating. The covers
                        // are stored on the RoomController singleton before startVoiceRoom is
                        // called with the room id.
                        if (AVChatController.getInstance().mAvChatStatus == AVChatController.AVChatStatus.eAVChatIdle && MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                            RoomController.getInstance().setRoom_cover(item.getRoom_cover());
                            RoomController.getInstance().setRoom_enter_cover(item.getRoom_enter_cover());
                            RoomController.getInstance().startVoiceRoom(getContext(), in_room);
                        } else {
                            ToastUtils.getInstance().showToast(getContext(), getContext().getString(R.string.you_are_dating_now), 1).show();
                        }
                    }
                    break;
            }
        }
    };

    public UserLiveStatusView(Context context) {
        this(context, null);
    }

    public UserLiveStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserLiveStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.user_live_status_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvTime = findViewById(R.id.tv_user_time);
        ivSayhi = findViewById(R.id.iv_sayhi);
        viewLive = findViewById(R.id.ll_living);
        viewRoom = findViewById(R.id.ll_room);

        sdvLiveAnim = findViewById(R.id.sdv_live_anim);
        //背景代码动态控件
        int[] colors = {0xFFD64AFF, 0xFF9151FF};//分别为开始颜色，结束颜色
        // A top-to-bottom gradient between the two colors. The 200 corner radius rounds the ends
        // into a pill for any badge up to 400 pixels tall.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gd.setCornerRadius(200f);
        viewLive.setBackground(gd);

    }
}
