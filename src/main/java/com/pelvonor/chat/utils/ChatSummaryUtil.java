/*
 * Builds a SpannableString from a chat summary in which each placeholder token is drawn as a 22dp
 * icon centred on the line. Four passes run in turn, one each for the AV-chat, video-chat-tip,
 * picture and video tokens. Each pass compiles its pattern and places a CenterImageSpan over every
 * match, so the token text is drawn as the icon. Returns null when no token is found at all,
 * leaving the caller to show the plain text.
 */
package com.pelvonor.chat.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.core.content.ContextCompat;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.CenterImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatSummaryUtil {

    /**
     * These constants are regular expressions with escaped brackets, so they must be compiled as
     * patterns and not matched as literal text.
     */
    public static final String VIDEO_CHAT_TIP = "\\[video_chat_tips\\]";
    public static final String AV_CHAT = "\\[av_chat\\]";
    public static final String PICTURE = "\\[picture\\]";
    public static final String VIDEO = "\\[video\\]";

    public static final SpannableString getChatSummary(Context context, String summary) {
        SpannableString spannableString = new SpannableString(summary);
        // Set by any pass that finds a match; it decides between the span result and null.
        boolean select = false;

        Pattern pattern = Pattern.compile(AV_CHAT);
        Matcher matcher = pattern.matcher(summary);

        // For example, in "[av_chat] hi" the span covers offsets 0 to 9, so the icon replaces the
        // token and " hi" stays as text.
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            select = true;

            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_conversation_videocall_desc);
            // Bounds must be set before the span uses the drawable, because an image span draws at
            // the drawable's bounds; here that is a 22dp square.
            drawable.setBounds(0, 0, OtherUtils.dpToPx(22), OtherUtils.dpToPx(22));
            CenterImageSpan span = new CenterImageSpan(drawable, 1);
            spannableString.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }


        // Video-chat tips use the same icon as AV chat.
        pattern = Pattern.compile(VIDEO_CHAT_TIP);
        matcher = pattern.matcher(summary);

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            select = true;

            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_conversation_videocall_desc);
            drawable.setBounds(0, 0, OtherUtils.dpToPx(22), OtherUtils.dpToPx(22));
            CenterImageSpan span = new CenterImageSpan(drawable, 1);
            spannableString.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        pattern = Pattern.compile(PICTURE);
        matcher = pattern.matcher(summary);

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            select = true;

            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_conversation_pic_desc);
            drawable.setBounds(0, 0, OtherUtils.dpToPx(22), OtherUtils.dpToPx(22));
            CenterImageSpan span = new CenterImageSpan(drawable, 1);
            spannableString.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        pattern = Pattern.compile(VIDEO);
        matcher = pattern.matcher(summary);

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            select = true;

            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_conversation_video_desc);
            drawable.setBounds(0, 0, OtherUtils.dpToPx(22), OtherUtils.dpToPx(22));
            CenterImageSpan span = new CenterImageSpan(drawable, 1);
            spannableString.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // Null here tells the caller that the summary had no token, instead of returning an
        // unstyled copy.
        if (!select) {
            return null;
        }

        return spannableString;
    }
}
