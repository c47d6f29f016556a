/*
 * Supplies the child views for the AutoVerticalScrollTextView parent: each makeView call inflates
 * the ann_textview layout into a new TextView that fills its FrameLayout parent.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.laolaiyue.dating.R;

public class AnnVerticalScrollTextView extends AutoVerticalScrollTextView {

    private LayoutInflater mInfalter;

    public AnnVerticalScrollTextView(Context context) {
        super(context);
        mInfalter = LayoutInflater.from(context);
    }

    public AnnVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInfalter = LayoutInflater.from(context);
    }

    @Override
    public View makeView() {
        // Inflating with a null root drops the layout's own root params, so match-parent
        // FrameLayout params are set right after.
        TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.ann_textview, null);
        textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return textView;
    }
}
