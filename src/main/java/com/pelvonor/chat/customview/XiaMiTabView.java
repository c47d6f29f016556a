/*
 * Single tab: a ConstraintLayout that inflates a layout holding a title TextView and a dot
 * ImageView, found by id. XiaMiTabLayout reads the title through getTextView and toggles the dot
 * through showRedDot.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.dating.R;

public class XiaMiTabView extends ConstraintLayout {


    private TextView mTextView;
    private ImageView mIvDotView;

    /**
     * Looks the view up only if the reference is still null; init normally fills it.
     */
    public TextView getTextView() {
        if (mTextView == null) {
            mTextView = findViewById(R.id.textview);
        }
        return mTextView;
    }

    public ImageView getRedDotView() {
        if (mIvDotView == null) {
            mIvDotView = findViewById(R.id.iv_red);
        }
        return mIvDotView;
    }


    public XiaMiTabView(Context context) {
        this(context, null);
    }

    public XiaMiTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XiaMiTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflation attaches the layout's views directly to this view, so the id lookups that
        // follow search them.
        inflate(context, R.layout.xiami_tab_layout, this);
        mTextView = findViewById(R.id.textview);
        mIvDotView = findViewById(R.id.iv_red);
    }

    /**
     * 是否展示小红点
     */
    public void showRedDot(boolean isShow) {
        if (mIvDotView != null) {
            // GONE also frees the dot's space in the layout, unlike INVISIBLE.
            mIvDotView.setVisibility(isShow ? VISIBLE : GONE);
        }
    }
}
