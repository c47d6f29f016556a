/*
 * A horizontal row pairing a content text with a tip text, whose layout and tip are chosen by XML
 * attributes. The constructors read the attributes and inflate the chosen layout. onFinishInflate
 * finds the two texts and sets the tip, and setContent fills in the content later.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.laolaiyue.dating.R;

/**
 *
 * 用户信息带提示块
 */

public class UserInfoWithTipLayout extends LinearLayout {
    private TextView mTvContent;
    private TextView mTvTip;

    private int mLayoutId;
    private String mTip;

    public UserInfoWithTipLayout(Context context) {
        this(context, null);
    }

    public UserInfoWithTipLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserInfoWithTipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public UserInfoWithTipLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UserInfoWithTipLayout);
        mTip = typedArray.getString(1);
        // The layout id is read before inflating because it decides which layout is inflated;
        // index 0 is the layout and index 1 the tip. A replacement layout must contain tv_content
        // and tv_tip, since onFinishInflate looks up and uses both.
        mLayoutId = typedArray.getResourceId(0,R.layout.user_info_tip_layout);
        typedArray.recycle();

        inflate(context, mLayoutId, this);
        setOrientation(UserInfoWithTipLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvContent = findViewById(R.id.tv_content);
        mTvTip = findViewById(R.id.tv_tip);
        mTvTip.setText(mTip);
    }

    public void setContent(String strContent) {
        mTvContent.setText(strContent);
    }
}
