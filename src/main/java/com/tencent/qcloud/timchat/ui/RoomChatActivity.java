/*
 * Turns the parent chat screen into a room chat panel with its own layout, reports it as not a
 * common chat and leaves head-height adjustment empty. On creation it hides the status bar, task
 * container and back arrow, disables swipe-back, closes on a tap of the root view and shows
 * intent_nickname as title when non-empty. Toggling the emoji picker resizes the chat container by
 * 200dp.
 */
package com.tencent.qcloud.timchat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;

public class RoomChatActivity extends ChatActivity {
    private TextView         mTvRoomChatTitle;

    private View mViewContainer;

    @Override
    public int getLayoutRes() {
        return R.layout.room_chat_activity;
    }

    @Override
    public boolean isCommonChat() {
        return false;
    }

    @Override
    public void setHeadHeight() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        mViewContainer = findViewById(R.id.rl_container);
        mTvRoomChatTitle = findViewById(R.id.tv_title);
        // Tapping anywhere on the root view finishes the activity.
        findViewById(R.id.root).setOnClickListener(view -> finish());

        // mTvRoomChatTitle must already be found, because setRoomChatTitle writes into it.
        if (!TextUtils.isEmpty(intent_nickname)) {
            setRoomChatTitle(intent_nickname);
        }
        findViewById(R.id.fl_task_container).setVisibility(View.GONE);
        findViewById(R.id.top_left_back_img).setVisibility(View.GONE);
        setSwipeBackEnable(false);
    }

    @Override
    protected void setRoomChatTitle(String title) {
        mTvRoomChatTitle.setText(title);
    }

    @Override
    public void showEmojiPicker(boolean visible) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mViewContainer.getLayoutParams();
        int offset = OtherUtils.dpToPx(200);
        // Showing adds 200dp and hiding subtracts it, so 343dp shown becomes 543dp.
        if (!visible) {
            offset = -offset;
        }
        layoutParams.height += offset;

        // Keep the container height between 343dp and 343dp + 200dp
        int minHeight = OtherUtils.dpToPx(343);
        int maxHeight = minHeight + OtherUtils.dpToPx(200);
        // Hiding at 343dp would give 143dp, which is raised back to 343dp.
        if (layoutParams.height > maxHeight) {
            layoutParams.height = maxHeight;
        } else if (layoutParams.height < minHeight) {
            layoutParams.height = minHeight;
        }
    }
}
