/*
 * Turns text containing "[dd]" and "[bb]" placeholders into a SpannableString in which each
 * placeholder is drawn as a diamond or bean icon. The formatWealth variants fill in the default
 * placeholder patterns, and the one-argument Spanned form adds a 32 by 32 icon size. They then
 * delegate to the six-argument formatWealth, which parses HTML when needed and attaches one
 * CenterImageSpan per match. formatTaskBeanCount instead strips bean placeholders from plain text.
 */
package com.pelvonor.chat.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;

import androidx.core.content.ContextCompat;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.CenterImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description: 财富
 */
public class WealthUtil {

    /**
     * Regular expressions, not literal text: the escaped brackets make them match the exact
     * sequences "[dd]" and "[bb]".
     */
    public static final String DIAMOND = "\\[dd\\]";
    public static final String BEAN = "\\[bb\\]";

    public static SpannableString formatWealth(Context context, Spanned content) {
        // Icon size is in pixels, passed straight to Drawable.setBounds.
        return formatWealth(context, content, 32, 32);
    }

    public static SpannableString formatWealth(Context context, String content, int iconWidth, int iconHeight) {
        return formatWealth(context, content, DIAMOND, BEAN, iconWidth, iconHeight);
    }

    public static SpannableString formatWealth(Context context, Spanned content, int iconWidth, int iconHeight) {
        return formatWealth(context, content, DIAMOND, BEAN, iconWidth, iconHeight);
    }

    public static SpannableString formatWealth(Context context, CharSequence content, int iconWidth, int iconHeight) {
        return formatWealth(context, content, DIAMOND, BEAN, iconWidth, iconHeight);
    }

    public static SpannableString formatWealthNoUnit(Context context, String content, int iconWidth, int iconHeight) {
        // Prefixes a diamond placeholder and appends "/" plus the R.string.min text. For example,
        // content "10" becomes "[dd]10/" followed by that string, with the diamond icon drawn over
        // the first four characters.
        return formatWealth(context, String.format("[dd]%s/%s", content, context.getString(R.string.min)), iconWidth, iconHeight);
    }

    /**
     * Null or empty input yields an empty SpannableString. Only a String containing "<span" or
     * "<font" is parsed as HTML; other input, including a Spanned, is wrapped as it is. The
     * placeholder text stays in the result, with the image span drawn over it.
     */
    public static SpannableString formatWealth(Context context, CharSequence source, String diamondHold, String beanHold, int iconWidth, int iconHeight) {
        if (TextUtils.isEmpty(source))
            return new SpannableString("");
        SpannableString content;
        if (source instanceof String && (((String) source).contains("<span") || ((String) source).contains("<font"))) {
            content = new SpannableString(Html.fromHtml((String) source));
        } else {
            content = new SpannableString(source);
        }
        Pattern patternDiamond = Pattern.compile(diamondHold);
        // Matching runs on the text after HTML parsing, so the start and end offsets line up with
        // content rather than with the raw markup.
        Matcher matcherDiamond = patternDiamond.matcher(content.toString());
        while (matcherDiamond.find()) {
            int m = matcherDiamond.start();
            int n = matcherDiamond.end();
            // A Drawable is fetched for each match, and setBounds is applied to that instance
            // before it goes into its span.
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_diamond);
            drawable.setBounds(0, 0, iconWidth, iconHeight);
            CenterImageSpan imageSpan = new CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
            // INCLUSIVE_INCLUSIVE lets the span grow if text is later inserted right at either of
            // its edges.
            content.setSpan(imageSpan, m, n, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        Pattern patternBean = Pattern.compile(beanHold);
        Matcher matcherBean = patternBean.matcher(content.toString());
        while (matcherBean.find()) {
            int m = matcherBean.start();
            int n = matcherBean.end();
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_beans);
            drawable.setBounds(0, 0, iconWidth, iconHeight);
            CenterImageSpan imageSpan = new CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
            content.setSpan(imageSpan, m, n, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return content;
    }

    /**
     * Removes every literal "[bb]" using String.replace rather than a regex, so "[bb]120" becomes
     * "120"; null or empty input gives "".
     */
    public static String formatTaskBeanCount(String count) {
        if (TextUtils.isEmpty(count)) {
            return "";
        }
        return count.replace("[bb]", "");
    }
}
