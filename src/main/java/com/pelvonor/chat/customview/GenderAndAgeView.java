/*
 * A rounded badge that shows a gender icon on a solid colour, with an optional age label. Styling
 * attributes are read in init, before the layout is inflated. onFinishInflate then fetches the
 * child views and applies those values to them, which happens only when this view itself is
 * inflated from XML. setData and setGender both use those child references. Gender "2" selects the
 * female icon and pink colour; any other value, null included, selects the male icon and blue
 * colour.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;

public class GenderAndAgeView extends LinearLayout {
    private String gender;
    /**
     * Corner radius used by setGender, in pixels; it defaults to 3dp.
     */
    private int mRadius;
    /**
     * Left margin of the age label in pixels, defaulting to 3dp. A value of 0 keeps the layout's
     * own margin.
     */
    private int mGap;
    private int mAgeTextColor;
    private float mAgeTextSize;

    private ImageView mIvGender;
    private TextView mTvAge;
    /**
     * 0 for either icon dimension means the size from the layout file is kept.
     */
    private int mGenderIconHeight;
    private int mGenderIconWidth;

    public GenderAndAgeView(Context context) {
        this(context, null);
    }

    public GenderAndAgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenderAndAgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public GenderAndAgeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public void setData(String gender, String age) {
        this.gender = gender;
        int iconId;
        int color;
        if ("2".equals(gender)) {
            iconId = R.drawable.ic_female;
            color = 0xFFFF5D7E;
        } else {
            iconId = R.drawable.ic_male;
            color = 0xFF5DA9FF;
        }
        mIvGender.setImageResource(iconId);
        // setData does not change the age label's visibility, so the label stays hidden if
        // setGender ran earlier.
        mTvAge.setText(age);
        // Both gradient stops share one colour, so the result is a solid fill.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{color, color});
        // setData uses a fixed 200 px radius, while setGender uses mRadius.
        gradientDrawable.setCornerRadius(200);
        setBackground(gradientDrawable);
    }

    public void setGender(String gender) {
        this.gender = gender;
        int iconId;
        int color;
        if ("2".equals(gender)) {
            iconId = R.drawable.ic_female;
            color = 0xFFFF5D7E;
        } else {
            iconId = R.drawable.ic_male;
            color = 0xFF5DA9FF;
        }
        mIvGender.setImageResource(iconId);
        // Shows only the icon, with the age label removed from layout.
        mTvAge.setVisibility(GONE);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{color, color});
        gradientDrawable.setCornerRadius(mRadius);
        setBackground(gradientDrawable);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIvGender = findViewById(R.id.iv_gender_icon);
        mTvAge = findViewById(R.id.tv_age);

        mTvAge.setTextColor(mAgeTextColor);
        // A text size of 0 means no attribute was given, so the layout's own size is kept.
        if (mAgeTextSize != 0) {
            mTvAge.setTextSize(TypedValue.COMPLEX_UNIT_PX, mAgeTextSize);
        }
        if (mGap != 0) {
            // The layout params are changed in place; this runs before the first layout pass, so
            // no extra relayout request is made here.
            LayoutParams params = (LayoutParams) mTvAge.getLayoutParams();
            params.leftMargin = mGap;
        }
        if (mGenderIconHeight != 0) {
            LayoutParams params = (LayoutParams) mIvGender.getLayoutParams();
            params.height = mGenderIconHeight;
        }
        if (mGenderIconWidth != 0) {
            LayoutParams params = (LayoutParams) mIvGender.getLayoutParams();
            params.width = mGenderIconWidth;
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes are read by their index within R.styleable.GenderAndAgeView. The array is
        // recycled before inflating, and the values are kept in fields until onFinishInflate.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GenderAndAgeView);
        mRadius = ta.getDimensionPixelOffset(2, OtherUtils.dpToPx(3));
        mGap = ta.getDimensionPixelOffset(3, OtherUtils.dpToPx(3));
        mAgeTextColor = ta.getColor(0, Color.WHITE);
        mAgeTextSize = ta.getDimension(1, 0);
        mGenderIconHeight = ta.getDimensionPixelOffset(4, 0);
        mGenderIconWidth = ta.getDimensionPixelOffset(5, 0);
        ta.recycle();
        inflate(context, R.layout.gender_and_age_view, this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }
}
