/*
 * A title bar that inflates its own children and routes taps on the back icon and four right-side
 * controls to a single OnBarClickListener. The constructors only inflate the layout. Child
 * references are looked up in onFinishInflate, which Android calls when this view is inflated from
 * XML, so the setters and getters rely on that having run. Callers then show, hide, retext or
 * recolor the children through the public methods, and register a listener to receive taps. When
 * inflation finishes, the title gets a fixed pixel width computed from the screen width.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.laolaiyue.dating.R;

public class TitleBarLayout extends RelativeLayout implements View.OnClickListener{
    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvRightButton;
    private TextView mTvPinkRight;
    private TextView mTvRightText;
    private ImageView mIvMenuMore;

    /**
     * Attaches the children of title_bar_layout directly to this RelativeLayout. The two
     * constructors that call super run it; the shorter constructors delegate to the three-argument
     * one.
     */
    private void init(Context context) {
        inflate(context, R.layout.title_bar_layout, this);
    }

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
         this(context, attrs, 0);
    }

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIvBack=findViewById(R.id.iv_back_titlebar);
        mTvTitle=findViewById(R.id.tv_title_titlebar);
        mTvPinkRight=findViewById(R.id.tv_pink_right);
        mIvMenuMore = findViewById(R.id.iv_right_more);
        mTvRightButton = findViewById(R.id.tv_right_button);
        mTvRightText = findViewById(R.id.tv_right_text);
        mIvBack.setOnClickListener(this);
        mTvPinkRight.setOnClickListener(this);
        mIvMenuMore.setOnClickListener(this);
        mTvRightButton.setOnClickListener(this);
        mTvRightText.setOnClickListener(this);

        // Leaves 49dp plus 60dp of the screen width for the side controls. Example: a 1080px
        // screen at density 3 gives 1080 - 147 - 180 = 753px. The width is applied only if the
        // title already has layout params.
        int titleWidth = getScreenWidth() - dpToPx(49) - dpToPx(60);
        LayoutParams layoutParams = (LayoutParams) mTvTitle.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = titleWidth;
        }

    }
    public void showRightText(boolean isShow) {
        mTvRightText.setVisibility(isShow ? VISIBLE : GONE);
    }
    /**
     * Resolves a color resource id through ContextCompat. setBarTitleColor, by contrast, takes a
     * color int that is already resolved.
     */
    public void setRightTextColor2(@ColorRes int color) {
        mTvRightText.setTextColor(ContextCompat.getColor(getContext(), color));
    }
    public void showRightButton(boolean isShow) {
        mTvRightButton.setVisibility(isShow ? VISIBLE : GONE);
    }
    /**
     * The text is set even when the button is hidden, so it is already in place when the button is
     * shown later.
     */
    public void showRightButton(boolean isShow,String msg) {
        mTvRightButton.setVisibility(isShow ? VISIBLE : GONE);
        mTvRightButton.setText(msg);
    }

    public void setBarTitleColor(int color){
        mTvTitle.setTextColor(color);
    }
    public void setBarTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setBarTitle(int titleResId) {
        mTvTitle.setText(titleResId);
    }

    public void setBarbackIcon(int resId) {
        mIvBack.setImageResource(resId);
    }

    /**
     * 是否显示右侧菜单更多按钮
     *
     * @param isShow
     */
    public void showRightMoreMenuIcon(boolean isShow) {
        mIvMenuMore.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * 设置右侧菜单更多按钮图标
     *
     * @param resId
     */
    public void setRightMenuIcon(int resId) {
        mIvMenuMore.setImageResource(resId);
    }

    /**
     * 设置标题栏右侧文字
     * 传入右侧文字内容后会自动显示出来
     *
     * @param title
     */
    public void setBarRightText(String title) {
        // Null or empty text leaves the view's visibility and text untouched rather than hiding
        // it; showBarRightText(false) is the way to hide it.
        if (!TextUtils.isEmpty(title)) {
            mTvPinkRight.setVisibility(VISIBLE);
            mTvPinkRight.setText(title);
        }
    }

    /**
     * 是否显示标题右侧文字
     */
    public void showBarRightText(boolean isShow) {
        mTvPinkRight.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setRightTextColor(@ColorRes int color) {
        mTvPinkRight.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    /**
     * Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
     * IllegalArgumentException for a string it cannot parse.
     */
    public void setRightTextStrColor(String color) {
        mTvPinkRight.setTextColor(Color.parseColor(color));
    }

    public View getRightButton() {
        return mTvRightButton;
    }

    public View getRightMoreMenu() {
        return mIvMenuMore;
    }

    private OnBarClickListener mListener;

    public void setOnBarClickListener(OnBarClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive before a listener is set are dropped, not queued.
        if (mListener == null) {
            return;
        }
        // Each of the five clickable children maps to one callback by view id. Any other id falls
        // through without a call.
        switch (v.getId()) {
            case R.id.iv_back_titlebar:
                mListener.onBarBackClick();
                break;
            case R.id.tv_pink_right:
                mListener.onBarRightTextClick();
                break;
            case R.id.iv_right_more:
                mListener.onBarRightMoreMenuClick();
                break;
            case R.id.tv_right_button:
                mListener.onBarRightButtomClick();
                break;
            case R.id.tv_right_text:
                mListener.onBarRightTextClick2();
                break;
        }
    }

    public interface OnBarClickListener {
        void onBarBackClick();

        void onBarRightTextClick();

        void onBarRightMoreMenuClick();

        void onBarRightButtomClick();
        void onBarRightTextClick2();
    }

    private int getScreenWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp转换成px
     */
    private int dpToPx(int dp) {
        // Uses the system display density rather than this view's context, and truncates the
        // product. Example: 49dp at density 2.75 is 134.75, giving 134px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public ImageView getIvBack() {
        return mIvBack;
    }

    public TextView getIvTitle() {
        return mTvTitle;
    }
}
