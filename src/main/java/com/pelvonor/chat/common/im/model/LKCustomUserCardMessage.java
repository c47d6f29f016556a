/*
 * Wraps an LKMessage and, on each render, binds its chat user card data into the card view
 * returned by getUserCardView; resend and save do nothing, and the summary is empty.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;

import com.tencent.qcloud.timchat.adapters.ChatAdapter;

public class LKCustomUserCardMessage extends Message {

    public LKCustomUserCardMessage(LKMessage message) {
        this.message = message;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        getUserCardView(viewHolder).bindData(this.message.getChatUserCard());
    }

    @Override
    public void repeat(Context context) {

    }

    @Override
    public void save() {

    }

    @Override
    public String getSummary() {
        return "";
    }
}
