/*
 * A horizontal row with a title text and a right arrow, whose initial text and arrow visibility
 * come from XML attributes. The constructors read those attributes and inflate the children.
 * onFinishInflate then finds the children and applies the stored values, and bindData or setTitle
 * change them afterwards.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.laolaiyue.dating.R;

/**
 *
 * 常规用户信息标题布局：文字 + 右箭头
 */

public class UserInfoCommonTitleLayout extends LinearLayout {
    private TextView mTvTitle;
    private ImageView mIvArrowRight;

    private boolean showArrowRight;
    private String mStrContent;


    public UserInfoCommonTitleLayout(Context context) {
        this(context,null);
    }

    public UserInfoCommonTitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public UserInfoCommonTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }


    public UserInfoCommonTitleLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs){
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UserInfoCommonTitleLayout);
        // Styleable values are read by position: index 1 holds the title text and index 0 the
        // arrow flag, which defaults to shown. They are stored before inflation because the child
        // views are only looked up later, in onFinishInflate.
        mStrContent = typedArray.getString(1);
        showArrowRight = typedArray.getBoolean(0, true);
        typedArray.recycle();

        inflate(getContext(), R.layout.userinfo_common_title_layout,this);
        setOrientation(UserInfoCommonTitleLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTvTitle = findViewById(R.id.tv_title);
        mIvArrowRight = findViewById(R.id.iv_arror_right);

        mIvArrowRight.setVisibility(showArrowRight ? VISIBLE : GONE);
        // A null or empty attribute keeps whatever text the inflated layout already has.
        if (!TextUtils.isEmpty(mStrContent)) {
            mTvTitle.setText(mStrContent);
        }
    }


    public void bindData(String strTitle, boolean showArrowRight){
        mIvArrowRight.setVisibility(showArrowRight ? VISIBLE : GONE);
        mTvTitle.setText(strTitle);
    }

    public void setTitle(String strTitle) {
        mTvTitle.setText(strTitle);
    }
}
