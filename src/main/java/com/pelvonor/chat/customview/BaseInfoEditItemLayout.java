/*
 * Builds one labelled row: a left label with an optional tip, a right-side text or icon, and
 * optional gender and country blocks. The constructor reads styled attributes in init and inflates
 * the row layout into itself. onFinishInflate then binds the child views and applies the saved
 * label, tip, colours and arrow flag. Callers switch the right side between text, icon, gender and
 * country with the public setters, which all use the views bound in onFinishInflate.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;

public class BaseInfoEditItemLayout extends ConstraintLayout {
    private String mLeftText;
    private String mLeftTip;
    private int mLeftTextColor;
    private int mRightTextColor;
    private boolean mIsShowRightArrow;
    private TextView mTvLeft;
    private TextView mTvLeftTip;
    private TextView mTvRight;
    private ImageView mIvRight;
    private View mViewGenderContainer;
    private GenderAndAgeView mGenderView;
    private TextView mTvGenderDesc;
    private View mViewCountryContainer;
    private SimpleDraweeView mIvFlag;
    private TextView mTvCountryDesc;

    /**
     * Child views are bound only here, after XML inflation or from the one-argument constructor.
     * Every setter below assumes this ran,
     * or its fields are null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvLeft = findViewById(R.id.tv_left);
        mTvLeftTip = findViewById(R.id.tv_left_tip);
        mTvRight = findViewById(R.id.tv_right);
        mIvRight = findViewById(R.id.iv_right);

        // An empty or absent label is set to GONE, so it takes no space in the row instead of
        // leaving an empty gap.
        if (TextUtils.isEmpty(mLeftText)) {
            mTvLeft.setVisibility(GONE);
            mTvLeft.setText("");
        } else {
            mTvLeft.setVisibility(VISIBLE);
            mTvLeft.setText(mLeftText);
        }
        mTvLeft.setTextColor(mLeftTextColor);
        mTvRight.setTextColor(mRightTextColor);

        if (TextUtils.isEmpty(mLeftTip)) {
            mTvLeftTip.setVisibility(GONE);
            mTvLeftTip.setText("");
        } else {
            mTvLeftTip.setVisibility(VISIBLE);
            mTvLeftTip.setText(mLeftTip);
        }

        mIvRight.setVisibility(mIsShowRightArrow ? VISIBLE : GONE);
        mViewGenderContainer = findViewById(R.id.ll_gender_container);
        mGenderView = findViewById(R.id.genderview);
        mTvGenderDesc = findViewById(R.id.tv_gender_desc);
        // The gender block starts hidden; showGender reveals it.
        mViewGenderContainer.setVisibility(GONE);

        mViewCountryContainer = findViewById(R.id.ll_country_container);
        mIvFlag = findViewById(R.id.iv_country);
        mTvCountryDesc = findViewById(R.id.tv_country_desc);
    }

    public BaseInfoEditItemLayout(Context context) {
        // With no XML inflation the framework never calls onFinishInflate, so it is called here to
        // bind the views. With null attrs the label and tip are absent and therefore hidden.
        this(context, null);
        onFinishInflate();
    }

    public BaseInfoEditItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseInfoEditItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes are read by position in the styleable array: 0 is the arrow flag, 1 the
        // label, 2 the label colour, 3 the tip and 4 the right text colour. Each falls back to the
        // default given here when unset.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseInfoEditItemLayout);
        mLeftText = typedArray.getString(1);
        mLeftTextColor = typedArray.getColor(2, 0xff2f3172);
        mRightTextColor = typedArray.getColor(4, 0xffa1a1c5);
        mLeftTip = typedArray.getString(3);
        mIsShowRightArrow = typedArray.getBoolean(0, false);
        typedArray.recycle();
        inflate(context, R.layout.baseinfo_edit_item_layout, this);
    }

    public void setLeftText(int lefttext) {
        mTvLeft.setText(lefttext);
    }

    public TextView getTvLeft() {
        return mTvLeft;
    }

    public void setLeftTipText(int lefttext) {
        mTvLeftTip.setText(lefttext);
    }

    public void setContent(String text) {
        setContent(text, false);
    }

    public void setContent(String text, boolean showRightArrow) {
        mTvRight.setVisibility(VISIBLE);
        // Showing text also sets the arrow explicitly, so the one-argument overload always hides
        // it.
        mIvRight.setVisibility(showRightArrow ? VISIBLE : GONE);
        mTvRight.setText(text);
    }

    public String getContent() {
        return mTvRight.getText().toString();
    }

    public void showGender(int gender) {
        mViewGenderContainer.setVisibility(VISIBLE);
        // Zero reveals the container but leaves the gender view and caption as they were. A value
        // of 2 maps to the female caption and any other nonzero value to male; for example, 1
        // shows male.
        if (gender == 0) {
            return;
        }
        mGenderView.setGender(String.valueOf(gender));
        mTvGenderDesc.setText((gender == 2) ? R.string.female : R.string.male);
    }

    //gender view margin
    public void setGenderMarginEnd(int end) {
        // The cast requires the container's parent to be a ConstraintLayout. Setting the params
        // back applies the new end margin.
        ConstraintLayout.LayoutParams params = (LayoutParams) mViewGenderContainer.getLayoutParams();
        params.setMarginEnd(OtherUtils.dpToPx(end));
        mViewGenderContainer.setLayoutParams(params);
    }

    public void setIcon(int drawable) {
        // The icon replaces the right text rather than sitting beside it.
        mTvRight.setVisibility(GONE);
        mIvRight.setVisibility(VISIBLE);
        mIvRight.setImageResource(drawable);
    }

    public void setIcon(int drawable, boolean showTvEdit, NoDoubleClickListener listener) {
        mTvRight.setVisibility(showTvEdit ? VISIBLE : GONE);
        mIvRight.setVisibility(VISIBLE);
        mIvRight.setImageResource(drawable);
        // The icon and the text share one listener, so a tap on either runs it.
        mIvRight.setOnClickListener(listener);
        mTvRight.setOnClickListener(listener);
    }

    public void showCountry(String country) {
        // Revealing the country block also shows the right-side icon.
        mIvRight.setVisibility(VISIBLE);
        mViewCountryContainer.setVisibility(VISIBLE);
        mTvCountryDesc.setText(country);
    }


}
