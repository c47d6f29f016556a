package com.pelvonor.chat.common.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;

import java.util.regex.Matcher;

/**
 * Puts emoji images in place of emoji tags in text.
 */
public class MoonUtil {

    /**
     * Edge of an emoji at scale 1, in dp.
     */
    private static final float DEFAULT_EMOJI_DP = 40f;

    /**
     * For message text: HTML tags in the text (e.g. a coloured font) are applied, then each emoji
     * tag shows as its image, scaled by scale and aligned by align (an ImageSpan alignment).
     */
    public static SpannableString makeSpannableStringTags(Context context, String value, float scale, int align) {
        return makeSpannableStringTags(context, value, scale, align, true);
    }

    /**
     * As above; with tagClickable false, links in the text stay plain text.
     */
    public static SpannableString makeSpannableStringTags(Context context, String value, float scale, int align, boolean tagClickable) {
        if (TextUtils.isEmpty(value)) {
            return new SpannableString("");
        }
        CharSequence text = value;
        if (value.contains("<") && value.contains(">")) {
            text = Html.fromHtml(value);
        }
        SpannableString spannable = new SpannableString(text);
        if (!tagClickable) {
            for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
                spannable.removeSpan(span);
            }
        }
        addEmoji(context, spannable, 0, spannable.length(), scale, align);
        return spannable;
    }

    /**
     * Plain text (no HTML) with its emoji tags shown as images.
     */
    public static SpannableString identifyFaceExpression(Context context, String value, int align, float scale) {
        if (value == null) {
            return new SpannableString("");
        }
        SpannableString spannable = new SpannableString(value);
        addEmoji(context, spannable, 0, spannable.length(), scale, align);
        return spannable;
    }

    /**
     * For an input field: shows the emoji tags in the count characters just typed at start as
     * images of the field's text size.
     */
    public static void replaceEmoticons(Context context, Editable editable, int start, int count) {
        if (count <= 0 || editable.length() < start + count) {
            return;
        }
        addEmoji(context, editable, start, start + count, 0.6f, ImageSpan.ALIGN_BOTTOM);
    }

    private static void addEmoji(Context context, Spannable spannable, int start, int end, float scale, int align) {
        CharSequence part = spannable.subSequence(start, end);
        Matcher matcher = EmojiManager.getPattern().matcher(part);
        int size = (int) (DEFAULT_EMOJI_DP * scale * context.getResources().getDisplayMetrics().density);
        while (matcher.find()) {
            Drawable drawable = EmojiManager.getDrawable(context, matcher.group());
            if (drawable == null) {
                continue;
            }
            drawable.setBounds(0, 0, size, size);
            int from = start + matcher.start();
            int to = start + matcher.end();
            // A tag already drawn keeps its span.
            if (spannable.getSpans(from, to, ImageSpan.class).length > 0) {
                continue;
            }
            spannable.setSpan(new ImageSpan(drawable, align), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
