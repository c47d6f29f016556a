/*
 * Parses the HTML with Html.fromHtml, then swaps every URLSpan in the result for a ClickableSpan
 * over the same range and with the same flags. Tapping that span hands the span's url to the
 * HtmlUrlSpanClickListener. The links lose their underline, and trailing line breaks are cut so
 * the text ends at its last visible character.
 */
package com.pelvonor.chat.customview.htmlcontent;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Turns an HTML snippet from the server into styled text in which each link reports its url to a
 * listener instead of opening a browser.
 */
public class HtmlSpannableStringBuilder {

    public static SpannableStringBuilder translateToSpannableString(Context context, String html, final HtmlUrlSpanClickListener listener) {
        // Null html yields an empty builder rather than reaching Html.fromHtml.
        if (html == null) {
            return new SpannableStringBuilder();
        }
        Spanned spanned = Html.fromHtml(html);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        // The spans are collected before the loop, so the ClickableSpans set inside it are not
        // visited again.
        URLSpan[] urls = builder.getSpans(0, builder.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            int flags = builder.getSpanFlags(span);
            // Removing the URLSpan keeps its own onClick, which opens the url, from answering the
            // tap.
            builder.removeSpan(span);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // With no listener the tap does nothing.
                    if (listener != null) {
                        listener.onUrlClick(span.getURL());
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // super sets the link colour and the underline; only the underline is then
                    // turned off.
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, start, end, flags);
        }
        // Html.fromHtml ends paragraphs with line breaks; trailing ones are dropped
        while (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n') {
            builder.delete(builder.length() - 1, builder.length());
        }
        return builder;
    }
}
