package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView drawn in a bold weight whatever font it has (fake bold on the paint).
 */
public class BlodTextView extends AppCompatTextView {

    public BlodTextView(Context context) {
        this(context, null);
    }

    public BlodTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BlodTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getPaint().setFakeBoldText(true);
    }
}
