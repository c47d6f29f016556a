/*
 * AutoVerticalScrollTextView variant whose scrolling lines are small, single-line, white-70% text.
 */
package com.pelvonor.chat.modules.me.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.AutoVerticalScrollTextView;

public class MeVerticalScrollTextView extends AutoVerticalScrollTextView {
    public MeVerticalScrollTextView(Context context) {
        super(context);
    }

    public MeVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View makeView() {
        TextView t = new TextView(mContext);
        t.setGravity(Gravity.LEFT);
        t.setTextSize(12);
        t.setSingleLine(true);
        t.setGravity(Gravity.CENTER_VERTICAL);
        t.setEllipsize(TextUtils.TruncateAt.END);
        t.setTextColor(getResources().getColor(R.color.white70));
        return t;
    }
}
