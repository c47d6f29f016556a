/*
 * Maps a touch on a TextView to a character offset and dispatches to the first ClickableSpan
 * there, or else the first ClickableImageSpan. ACTION_DOWN only selects the span's text as
 * feedback, and ACTION_UP runs its onClick. getInstance hands out one shared instance.
 */
package com.pelvonor.chat.customview;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method for text with tappable parts: a tap on a ClickableSpan or a ClickableImageSpan
 * runs its onClick; touches elsewhere are left to the text view (so a row around it still gets its
 * own click).
 */
public class ClickableMovementMethod extends LinkMovementMethod {

    private static ClickableMovementMethod sInstance;

    public static ClickableMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new ClickableMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            // Returning false for moves and other actions lets the view or its parent handle them.
            return false;
        }
        // Converts view coordinates to layout coordinates by removing the padding and adding the
        // scroll offset.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return false;
        }
        int line = layout.getLineForVertical(y);
        // Without this check, a touch in the empty space past the end of a short line would snap
        // to its nearest character and could hit a span there.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            Selection.removeSelection(buffer);
            return false;
        }
        int off = layout.getOffsetForHorizontal(line, x);

        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        ClickableImageSpan[] images = buffer.getSpans(off, off, ClickableImageSpan.class);
        // Links are checked before images, so a position covered by both runs only the link.
        if (links.length != 0) {
            if (action == MotionEvent.ACTION_UP) {
                links[0].onClick(widget);
            } else {
                Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
            }
            return true;
        }
        if (images.length != 0) {
            if (action == MotionEvent.ACTION_UP) {
                images[0].onClick(widget);
            } else {
                Selection.setSelection(buffer, buffer.getSpanStart(images[0]), buffer.getSpanEnd(images[0]));
            }
            return true;
        }
        Selection.removeSelection(buffer);
        return false;
    }
}
