/*
 * A two-segment gender picker with a female segment and a male segment. A tap only reports a
 * gender code to the listener: 2 for female, 1 for male. The highlight changes only when the
 * caller passes the chosen value back through setGender. Child views and click handlers are bound
 * in onFinishInflate, so the view must come from XML inflation before setGender or a tap.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.dating.R;

public class GenderSelectView extends LinearLayout implements View.OnClickListener {
    public TextView mTvMale;
    public TextView mTvFemale;
    private OnClickSelectListener listener;
    private ConstraintLayout mClFemale;
    private ConstraintLayout mClMale;
    private ImageView mIvMale;
    private ImageView mIvFemale;

    public GenderSelectView(Context context) {
        this(context, null);
    }

    public GenderSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenderSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.gender_select_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mClFemale = findViewById(R.id.cl_female);
        mClMale = findViewById(R.id.cl_male);
        mIvFemale = findViewById(R.id.iv_female);
        mIvMale = findViewById(R.id.iv_male);
        mTvFemale = findViewById(R.id.tv_female);
        mTvMale = findViewById(R.id.tv_male);
        mClFemale.setOnClickListener(this);
        mClMale.setOnClickListener(this);
    }

    /**
     * 2 highlights the female segment and greys the male one. Any other value, including 0,
     * highlights the male segment.
     */
    public void setGender(int gender) {
        if (gender == 2) {
            mClFemale.setBackgroundResource(R.drawable.gender_left_select_bg);
            mIvFemale.setImageResource(R.drawable.ic_female);
            mTvFemale.setTextColor(getResources().getColor(R.color.white));

            mClMale.setBackgroundResource(R.drawable.gender_right_bg);
            mIvMale.setImageResource(R.drawable.ic_male_grey);
            mTvMale.setTextColor(getResources().getColor(R.color.gala_desc_color));
        } else {
            mClMale.setBackgroundResource(R.drawable.gender_right_select_bg);
            mIvMale.setImageResource(R.drawable.ic_male);
            mTvMale.setTextColor(getResources().getColor(R.color.white));

            mClFemale.setBackgroundResource(R.drawable.gender_left_bg);
            mIvFemale.setImageResource(R.drawable.ic_female_grey);
            mTvFemale.setTextColor(getResources().getColor(R.color.gala_desc_color));

        }
    }

    @Override
    public void onClick(View v) {
        // A listener must be set before the segments are tapped, because it is called directly
        // here.
        switch (v.getId()) {
            case R.id.cl_female:
                listener.onClickeSelect(2);
                break;
            case R.id.cl_male:
                listener.onClickeSelect(1);
                break;
        }
    }

    public void setOnClickSelectListener(OnClickSelectListener listener) {
        this.listener = listener;
    }

    public interface OnClickSelectListener {
        void onClickeSelect(int gender);
    }
}
