/*
 * Compound view that inflates a star badge layout and shows a count as "x" followed by the given
 * text, hiding itself when the text is empty.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.dating.R;

public class PKStarView extends ConstraintLayout {

    private final static String FORMAT_STAT_NUMBER = "x%s";

    /**
     * Set only in onFinishInflate, so it stays null for an instance built in code.
     */
    private TextView mTvNumber;

    public PKStarView(Context context) {
        super(context);
        init(context);
    }

    public PKStarView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }

    public PKStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private  void init(Context context) {
        inflate(context, R.layout.pk_star_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvNumber = (TextView) findViewById(R.id.tv_star_number);
    }

    /**
     * Null or empty hides the view; otherwise "12" shows as "x12". If mTvNumber was never found, a
     * non-empty number leaves visibility and text as they were.
     */
    public void setStarNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            setVisibility(GONE);
            return;
        }
        if(mTvNumber == null) {
            return;
        }

        setVisibility(VISIBLE);

        mTvNumber.setText(String.format(FORMAT_STAT_NUMBER, number));
    }
}
