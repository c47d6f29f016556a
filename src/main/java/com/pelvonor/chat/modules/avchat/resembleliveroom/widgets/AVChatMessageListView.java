package com.pelvonor.chat.modules.avchat.resembleliveroom.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.laolaiyue.dating.R;

/**
 * The public chat of a call screen: the message list with its filters and unread hint, filled and
 * driven by AVChatMsgListPanel.
 */
public class AVChatMessageListView extends FrameLayout {

    public AVChatMessageListView(Context context) {
        this(context, null);
    }

    public AVChatMessageListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVChatMessageListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.room_chat_message_area, this, true);
    }
}
