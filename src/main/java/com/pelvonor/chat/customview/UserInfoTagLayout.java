/*
 * A horizontal block with an icon, a flow of tag views and a right arrow, which falls back to a
 * tip text when there are no tags. Styling comes from XML attributes stored during construction
 * and applied to the children in onFinishInflate. addTags rebuilds the tag views from a list; each
 * is inflated from a configurable layout and given the stored background color. showNoTip and
 * setAttrs adjust the block afterwards.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.modules.userinfo.model.UserTag;

import java.util.List;

/**
 *
 * 用户信息标签块：标签数组 + 右箭头
 */

public class UserInfoTagLayout extends LinearLayout {

    private TextView mTvNoTagTip;
    private FlowLayout mFlowLayout;
    private ImageView mIvIcon;
    private ImageView mIvArrow;

    private String mStrNoTagTip;
    private int mIconRes;
    private int mTagBgColor;
    private boolean mShowArrowRight;
    private int mTagLayoutRes;

    public UserInfoTagLayout(Context context) {
        this(context, null);
    }

    public UserInfoTagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserInfoTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public UserInfoTagLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UserInfoTagLayout);
        // Indices are positions in the styleable: 0 is the tip text, 3 the icon resource (0 means
        // no icon), 2 the tag background (transparent by default), 1 the arrow flag (shown by
        // default), and 4 the tag layout (the homepage tag layout by default).
        mStrNoTagTip = typedArray.getString(0);
        mIconRes = typedArray.getResourceId(3, 0);
        mTagBgColor = typedArray.getColor(2, Color.TRANSPARENT);
        mShowArrowRight = typedArray.getBoolean(1, true);
        mTagLayoutRes  = typedArray.getResourceId(4, R.layout.userinfo_tagview_in_homepage);
        typedArray.recycle();

        inflate(context, R.layout.userinfo_tag_layout, this);
        setOrientation(UserInfoTagLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvNoTagTip = findViewById(R.id.tv_no_tag_tip);
        mIvIcon = findViewById(R.id.iv_icon);
        mFlowLayout = findViewById(R.id.flowlayout);
        mIvArrow = findViewById(R.id.iv_arrow);

        mTvNoTagTip.setText(mStrNoTagTip);
        mIvIcon.setImageResource(mIconRes);
        mIvArrow.setVisibility(mShowArrowRight ? VISIBLE : GONE);

    }

    public void showNoTip(boolean isShow) {
        if (isShow) {
            mTvNoTagTip.setVisibility(VISIBLE);
            mFlowLayout.setVisibility(GONE);
        } else {
            mTvNoTagTip.setVisibility(GONE);
            mFlowLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * 添加Tag数组
     * @param data
     */
    public void addTags(List<UserTag> data){

        // A null or empty list shows the tip and hides the flow layout, leaving any earlier tag
        // views inside the hidden flow layout.
        if (data != null && data.size() != 0) {

            mTvNoTagTip.setVisibility(GONE);
            mFlowLayout.setVisibility(VISIBLE);
            // Clearing first makes each call replace the tags, so passing three tags twice still
            // shows three.
            mFlowLayout.removeAllViews();

            TextView textView = null;
            for (int i = 0; i < data.size(); i++) {
                // The tag layout's root must be a RoundDrawableTextView, or this cast throws
                // ClassCastException. Inflating with attachToRoot false uses the flow layout only
                // for layout params; addView then attaches the view.
                textView =  (RoundDrawableTextView) LayoutInflater.from(getContext()).inflate(mTagLayoutRes, mFlowLayout, false);

                textView.setText(data.get(i).getName());
                //根据传入的背景色 设置文本背景色
                ((RoundDrawableTextView) textView).setBgColor(mTagBgColor);
                mFlowLayout.addView(textView);
            }
        } else {
            mTvNoTagTip.setVisibility(VISIBLE);
            mFlowLayout.setVisibility(GONE);
        }
    }

    /**
     * 设置图标和标签背景色
     * @param iconResId
     */
    public void setAttrs(@DrawableRes int iconResId, @ColorInt int tagBgColor) {
        mIvIcon.setImageResource(iconResId);
        // The new color affects only tags built by later addTags calls; tags already shown keep
        // their background.
        mTagBgColor = tagBgColor;
    }
}
