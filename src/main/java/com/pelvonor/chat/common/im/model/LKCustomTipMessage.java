/*
 * Renders a system-style tip row in the chat list. One constructor wraps an existing LKMessage;
 * the other builds a new type-6 message from a server JSON object and keeps the raw "data" string
 * as custom content. showMessage hides both side panels and parses that content into a NoticeText
 * on every render. It then picks one of three layouts: plain HTML when the notice has no actions,
 * a padded white-text block when it has actions but no image URL, or an image load whose bitmap is
 * put into the text once loading completes. Resend, save and summary do nothing for this type.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.customview.ClickableMovementMethod;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.LoadImgListener;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.model.NoticeText;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomTipMessage extends Message {
    private String TAG = "LKCustomTipMessage";
    private NoticeText noticeText;

    public LKCustomTipMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * Each field is read with getString, so a missing key throws JSONException, which is only
     * printed; fields set before the failing key keep their values and the rest stay at their
     * defaults.
     */
    public LKCustomTipMessage(JSONObject obj) {
        this.message = new LKMessage();
        message.setMsg_type(6);

        try {
            message.setTimestamp(Long.parseLong(obj.getString("created_at_ms")));
            message.setServer_msg_id(obj.getString("msg_id"));
            message.setMsg_uid(Long.parseLong(obj.getString("uid")));
            message.setCustom_content(obj.getString("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMessage(final ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        getBubbleView(viewHolder);
        // The notice is parsed again from the stored custom content on each bind, so a recycled
        // holder always shows the message it is currently bound to.
        noticeText = new NoticeText(message.getCustom_content());

        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        // Fallback text, with emoji tags scaled to 0.6, that is shown only in the branch where no
        // notice exists.
        spannableString.append(MoonUtil.makeSpannableStringTags(context, noticeText.getContent(), 0.6f, 0));

        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);

        if (noticeText != null) {
            // With no actions there is nothing to tap, so the content is rendered as HTML markup.
            if (noticeText.getActionSize() == 0) {
                viewHolder.systemMessage.setText(Html.fromHtml(noticeText.getContent()));
            } else if (noticeText.getImgUrl().trim().isEmpty()){
                viewHolder.systemMessage.setTextColor(Color.WHITE);
                viewHolder.systemMessage.setBackgroundResource(R.drawable.bg_chat_video_tip_shape);
                viewHolder.systemMessage.setGravity(Gravity.START);
                viewHolder.systemMessage.setLineSpacing(1, 1.2f);
                viewHolder.systemMessage.setPadding(OtherUtils.dpToPx(10), OtherUtils.dpToPx(5),
                        OtherUtils.dpToPx(10), OtherUtils.dpToPx(5));

                CharSequence ss = noticeText.getSpannableString(context, null, R.color.global_color);
                CharSequence content = ss == null ? "" : noticeText.getSpannableString(context, null, R.color.global_color);
                viewHolder.systemMessage.setText(content);
            } else {
                // The text is set only in onLoadingComplete; the start, failure and cancel
                // callbacks leave the view untouched.
                OtherUtils.loadImage(context, noticeText.getImgUrl(), null, new LoadImgListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The loaded bitmap goes into the spans, with links coloured blue, and a
                        // null result is shown as an empty string.
                        CharSequence ss = noticeText.getSpannableString(context, loadedImage, R.color.blue);
                        CharSequence content = ss == null ? "" : noticeText.getSpannableString(context, loadedImage, R.color.blue);
                        viewHolder.systemMessage.setText(content);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        } else {
            viewHolder.systemMessage.setText(spannableString);
        }
        // Lets the clickable spans built for actions respond to taps.
        viewHolder.systemMessage.setMovementMethod(ClickableMovementMethod.getInstance());

        viewHolder.systemMessage.setVisibility(View.VISIBLE);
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
