/*
 * Holds a type 0 message that records only the conversation peer uid. Display, saving and resend
 * do nothing, and the summary is null.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;

import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomMessage extends Message {
    private String TAG = "LKCustomMessage";

    public LKCustomMessage(int to_uid) {
        this.message = new LKMessage();
        // Only msg_uid is set, so the type and sender stay at their defaults.
        this.message.setMsg_uid(to_uid);
    }

    public LKCustomMessage(LKMessage message) {
        this.message = message;
    }

    public LKCustomMessage(JSONObject data) {
        message = new LKMessage();
        message.setMsg_type(0);
        try {
            // The sender's uid becomes the conversation key. If it is missing, only the stack
            // trace is printed and msg_uid stays unset.
            long from_uid = Long.parseLong(data.getString("uid"));
            message.setMsg_uid(from_uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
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
