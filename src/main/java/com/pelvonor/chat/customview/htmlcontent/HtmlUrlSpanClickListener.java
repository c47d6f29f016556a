package com.pelvonor.chat.customview.htmlcontent;

/**
 * Told which link of an HTML text was tapped.
 */
public interface HtmlUrlSpanClickListener {
    void onUrlClick(String url);
}
