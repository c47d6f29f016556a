/*
 * Holds a system notice message, type code 17, whose body is the raw "data" string from the
 * server; NoticeText parses it each time it is shown. A received JSON payload is stored with
 * SendSucc state and saved at once. showMessage builds a TextView in code and fills it from
 * NoticeText; when the notice names an image URL, the text is set only after that image loads.
 * repeat does nothing for this type.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.customview.ClickableMovementMethod;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.LoadImgListener;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.model.NoticeText;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomSystemMessage extends Message {

    public static final String TAG = "LKCustomSystemMessage";
    private NoticeText noticeText;

    public LKCustomSystemMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * Unlike the video and text types, save runs here with no recipient_save check, once every key
     * has been read. A missing key throws JSONException, which skips save and leaves the later
     * fields unset.
     */
    public LKCustomSystemMessage(JSONObject obj){
        message = new LKMessage();

        //消息的来源操作
        message.setMsg_type(17);
        message.setState(LKMessageStatus.SendSucc);

        try {
            message.setTimestamp(Long.parseLong(obj.getString("created_at_ms")));
            message.setServer_msg_id((obj.getString("msg_id")));
            message.setChat_text_id((obj.getString("chat_text_id")));

            // The "data" value is kept as the unparsed string that showMessage later passes to
            // NoticeText.
            message.setCustom_content((obj.getString("data")));

            message.setTo_uid(Long.parseLong(obj.getString("to_uid")));
            message.setFrom_uid(Long.parseLong(obj.getString("uid")));
            // msg_uid and from_uid both take the sender's uid.
            message.setMsg_uid(Long.parseLong(obj.getString("uid")));

            message.setNickname(obj.getString("nickname"));
            message.setAvatar(obj.getString("avatar"));

            message.setPush(obj.optInt("push"));

            save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " LKCustomSystemMessage JSONException error");
        }

    }

    @Override
    public void repeat(Context context) {

    }

    @Override
    public String getSummary() {
        return null;
    }

    /**
     * The text is 14sp with a 1.3 line-spacing multiplier, white for the user's own messages and
     * black80 for others.
     */
    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        final TextView tv = new TextView(MyApplication.applicationContext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setLineSpacing(0,1.3f);
        tv.setTextColor(MyApplication.applicationContext.getResources().getColor(isSelf()? R.color.white : R.color.black80));

        // NoticeText is rebuilt from the stored content on every bind and kept in a field, which
        // the image callback reads.
        this.noticeText = new NoticeText(message.getCustom_content());
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        stringBuilder.append(MoonUtil.makeSpannableStringTags(context,noticeText.getContent(), 0.6f, 0));
        if (noticeText != null) {
            // With a blank image URL, the text is set at once without a bitmap, and a null
            // spannable becomes an empty string.
            if (noticeText.getImgUrl().trim().isEmpty()) {
                tv.setText(noticeText.getSpannableString(context, null, R.color.room_msg_text_nickname_new) == null ? "" : noticeText.getSpannableString(context, null, R.color.room_msg_text_nickname_new));
            } else {
                // Otherwise the text stays empty until loadImage reports completion. Failure or
                // cancellation leaves the view blank.
                OtherUtils.loadImage(context, noticeText.getImgUrl(), null, new LoadImgListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        tv.setText(noticeText.getSpannableString(context, loadedImage, R.color.room_msg_text_nickname_new) == null ? "" : noticeText.getSpannableString(context, loadedImage, R.color.room_msg_text_nickname_new));
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        } else {
            tv.setText(stringBuilder);
        }

        // ClickableMovementMethod lets clickable spans in the notice respond to taps.
        tv.setMovementMethod(ClickableMovementMethod.getInstance());
        // The TextView is added to the bubble directly rather than inflated from a layout.
        getBubbleView(viewHolder).addView(tv);
        showStatus(viewHolder);

        showPayStatus(viewHolder);
        viewHolder.systemMessage.setVisibility(View.GONE);

    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }


}
