/*
 * Shows a stack of short "user joined" banners for a chat room and removes each one once it has
 * played. addUserInfo picks the banner type. In a "voice" room it uses a compact
 * VoiceRoomUserInView. Elsewhere it uses RoomUserInProtectView when the ward level parses above
 * zero, otherwise a plain RoomUserInView. Each banner is inserted as child 0. Only voice banners
 * go into viewList, where they are shifted upward as newer ones arrive. RoomUserInView and
 * RoomUserInProtectView call remove() on this parent when their hide animation ends, and MyHandler
 * then detaches them.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class RoomUserInContainerView extends CustomBaseViewRelative {

    private static final int MESSAGE_WHAT_REMOVE_VIEW = 1000;
    /**
     * Voice banners in the order they were added, oldest first. Trimming before each add keeps at
     * most three entries.
     */
    private List<View> viewList;
    private Handler handler;

    public RoomUserInContainerView(Context context) {
        super(context);
    }

    public RoomUserInContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_user_in_container;
    }

    @Override
    protected void initView() {
        // A no-argument Handler binds to the looper of the thread running initView, so queued
        // removals run on that thread.
        handler = new MyHandler();
        viewList = Collections.synchronizedList(new ArrayList<View>());
    }

    public void addUserInfo(String avatar, int level, String nick, String noble, String effect_pic, Ward_data ward, Vip_data vip) {
        if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
            VoiceRoomUserInView voiceRoomUserInView = new VoiceRoomUserInView(getContext());
            // The voice banner is 14dp tall, sits at the right edge with 30dp top and 16dp right
            // margins, and sizes its width to its content.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, OtherUtils.dpToPx(14));
            params.setMargins(0, OtherUtils.dpToPx(30), OtherUtils.dpToPx(16), 0);
            params.addRule(ALIGN_PARENT_RIGHT);

            addView(voiceRoomUserInView, 0, params);

            // This must run before the new view joins viewList, because it shifts only the banners
            // already tracked.
            setVoiceRoomUserInViewAnimator(voiceRoomUserInView);
            voiceRoomUserInView.show(nick);
        } else {
            if (ward == null) {
                LogUtil.log("ward_data is null");
            }
            // A level of null or a non-numeric level parses to 0 and falls through to the plain
            // banner, as does a null ward.
            if (ward != null && parseWardLevel(ward.getLevel()) > 0) {
                RoomUserInProtectView roomUserInProtectView = new RoomUserInProtectView(getContext());
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, OtherUtils.dpToPx(81));
                // Integer division makes this true only with fewer than two children. With 1
                // child, 1/2 = 0 gives a 2dp top margin; with 3 children, 3/2 = 1 gives 24dp.
                if (getChildCount() / 2 == 0) {
                    params.setMargins(0, OtherUtils.dpToPx(2), 0, 0);
                } else {
                    params.setMargins(0, OtherUtils.dpToPx(24), 0, 0);
                }

                addView(roomUserInProtectView, 0, params);

                roomUserInProtectView.show(avatar, level, nick, vip, ward, effect_pic);
            } else {
                RoomUserInView roomUserInView = new RoomUserInView(getContext());
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, OtherUtils.dpToPx(36));
                if (getChildCount() / 2 == 0) {
                    params.setMargins(0, OtherUtils.dpToPx(2), 0, 0);
                } else {
                    params.setMargins(0, OtherUtils.dpToPx(24), 0, 0);
                }

                addView(roomUserInView, 0, params);

                roomUserInView.show(avatar, level, nick, noble, effect_pic);
            }
        }
    }

    /**
     * Always builds the plain banner, whatever the room type or ward level, using the same margin
     * rule as addUserInfo.
     */
    public void addUserInfoForChat(String avatar, int level, String nick, String noble, String effect_pic, Ward_data ward, Vip_data vip) {
        RoomUserInView roomUserInView = new RoomUserInView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, OtherUtils.dpToPx(36));
        if (getChildCount() / 2 == 0) {
            params.setMargins(0, OtherUtils.dpToPx(2), 0, 0);
        } else {
            params.setMargins(0, OtherUtils.dpToPx(24), 0, 0);
        }

        addView(roomUserInView, 0, params);

        roomUserInView.show(avatar, level, nick, noble, effect_pic);
    }

    /**
     * Example: with tracked A, B and a new C, B slides from 0 to -15dp and A from -15dp to -30dp,
     * so each older banner sits 15dp higher. With three already tracked, the oldest is first
     * detached and dropped.
     */
    private void setVoiceRoomUserInViewAnimator(View view) {
        if (viewList.size() > 2) {
            removeView(viewList.get(0));
            viewList.remove(0);
        }
        if (viewList.size() > 0) {
            if (viewList.size() > 1) {
                View viewOne = viewList.get(viewList.size() - 2);
                if (viewOne != null) {
                    // The repeated last keyframe means the move finishes in the first half of the
                    // animation and then holds.
                    ObjectAnimator animator2 = ObjectAnimator.ofFloat(viewOne, "translationY", -OtherUtils.dpToPx(15), -OtherUtils.dpToPx(15) * 2, -OtherUtils.dpToPx(15) * 2);
                    animator2.start();
                }
            }
            View viewTwo = viewList.get(viewList.size() - 1);
            if (viewTwo != null) {
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(viewTwo, "translationY", 0, -OtherUtils.dpToPx(15), -OtherUtils.dpToPx(15));
                animator1.start();
            }
        }
        viewList.add(view);
    }

    /**
     * Removal is posted instead of done directly, so it happens on a later handler pass rather
     * than inside the caller's animation callback.
     */
    public void remove(View view) {
        Message message = Message.obtain();
        message.what = MESSAGE_WHAT_REMOVE_VIEW;
        message.obj = view;
        handler.sendMessage(message);
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_REMOVE_VIEW:
                    removeView((View) msg.obj);
                    // msg.obj is typed Object, so remove(Object) is used, not remove(int). Views
                    // that were never tracked leave the list unchanged.
                    viewList.remove(msg.obj);
                    break;
            }
        }
    }

    private int getCasualY() {
        // Returns a random offset from 0 up to, but not including, 78dp in pixels.
        return new Random().nextInt(OtherUtils.dpToPx(78));
    }

    /**
     * Turns a ward level string into an int; null or non-numeric text gives 0.
     */
    private static int parseWardLevel(String level) {
        try {
            return Integer.parseInt(level);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
