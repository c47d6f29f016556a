/*
 * Acts as a bottom-tab style item: an icon above a label, with a normal look (normal icon, white70
 * text) and a focused look (focus icon, white text). init inflates the layout and reads both icon
 * ids, whether to start focused, and the label from styled attributes by index. onFinishInflate
 * finds the icon and label views and applies the starting look. showTabIconAnimation switches to
 * the focused look and plays a scale pulse, and reset restores the normal look. The view keeps no
 * record of which look is showing, so callers must track that themselves.
 */
package com.pelvonor.chat.customview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;

public class StartTabView extends ConstraintLayout {

    /**
     * Drawable resource ids read from attribute indexes 2 (normal) and 1 (focus); 0 when the
     * attribute is missing.
     */
    private int mIconResNormal, mIconResFocus;
    private boolean mInitFocus;
    private String mTabText;
    private ImageView mIvTabIcon;
    private TextView mTvTab;

    /**
     * Only icon and text color change; the label text is left as is.
     */
    public void reset() {

        mIvTabIcon.setImageResource(mIconResNormal);
        // Colors come from the application context's resources, not this view's context.
        mTvTab.setTextColor(MyApplication.applicationContext.getResources().getColor(R.color.white70));


    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.start_tab_view, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StartTabView);
        mIconResNormal = typedArray.getResourceId(2, 0);
        mIconResFocus = typedArray.getResourceId(1, 0);
        mInitFocus = typedArray.getBoolean(0, false);
        // May be null when the attribute at index 5 is absent, leaving the label empty.
        mTabText = typedArray.getString(5);
        typedArray.recycle();

    }

    /**
     * Child lookups happen here rather than in init, and all other methods use these views, so
     * they must not be called before this runs.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIvTabIcon = findViewById(R.id.iv_tab_icon);
        mTvTab = findViewById(R.id.tv_tab);
        mTvTab.setText(mTabText);


        if (mInitFocus) {

            mTvTab.setTextColor(MyApplication.applicationContext.getResources().getColor(R.color.white));
            mIvTabIcon.setImageResource(mIconResFocus);
        } else {
            mTvTab.setTextColor(MyApplication.applicationContext.getResources().getColor(R.color.white70));

            mIvTabIcon.setImageResource(mIconResNormal);
        }

    }

    /**
     * Takes a string resource id and overwrites the label from the attributes.
     */
    public void setText(int res) {

        mTvTab.setText(res);
    }

    public TextView getTvTab() {
        return mTvTab;
    }

    /**
     * Applies the focused look before animating, so the look and the pulse start together.
     */
    public void showTabIconAnimation() {
        mIvTabIcon.setImageResource(mIconResFocus);
        mTvTab.setTextColor(MyApplication.applicationContext.getResources().getColor(R.color.white));

        // Six keyframes spread over the interpolated progress: starting slightly enlarged at 1.1,
        // the icon shrinks to 0.6 and returns to normal size 1.0, each of the five steps covering
        // one fifth of the progress.
        ObjectAnimator sx = ObjectAnimator.ofFloat(mIvTabIcon, "scaleX", 1.1f, 1f, 0.8f, 0.6f, 0.8f, 1.0f);
        ObjectAnimator sy = ObjectAnimator.ofFloat(mIvTabIcon, "scaleY", 1.1f, 1f, 0.8f, 0.6f, 0.8f, 1.0f);
        AnimatorSet animSet = new AnimatorSet();
        // A duration set on the AnimatorSet applies to both child animators, so the X and Y scales
        // stay in step for 400 ms.
        animSet.setDuration(400);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.playTogether(sx, sy);
        animSet.start();

    }

    public StartTabView(Context context) {
        this(context, null);
    }

    public StartTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StartTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

}
