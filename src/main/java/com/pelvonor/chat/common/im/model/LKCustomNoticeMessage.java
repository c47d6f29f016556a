/*
 * Holds a notice message with type code 13 that keeps the received JSON as its content. Display,
 * saving and resend do nothing, and the summary is null.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;

import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import org.json.JSONObject;

public class LKCustomNoticeMessage extends Message {
    public static final String TAG = "LKCustomNoticeMessage";

    public LKCustomNoticeMessage(LKMessage message) {
        this.message = message;
    }

    public LKCustomNoticeMessage(JSONObject data) {
        this.message = new LKMessage();
        this.message.setMsg_type(13);
        // The whole payload is kept as text, so {"a":1} is stored as that string, and nothing is
        // parsed or can fail here.
        this.message.setMsg_content(data.toString());
    }


    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
    }

    @Override
    public void save() {
    }

    @Override
    public void repeat(Context context) {

    }

    @Override
    public String getSummary() {
        return null;
    }

}
