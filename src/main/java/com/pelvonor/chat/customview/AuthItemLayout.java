/*
 * Builds a horizontal, vertically centred row showing an icon, a title and a tip taken from XML
 * attributes, plus an auth-status area. The constructors read the attributes and inflate
 * auth_item_view_layout into this view. onFinishInflate then finds the child views and applies the
 * stored icon, title and tip. The status methods switch between the unauthenticated label and the
 * authenticated container, so they need onFinishInflate to have run first, which happens when this
 * view is itself inflated from XML.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.laolaiyue.dating.R;

public class AuthItemLayout extends LinearLayout {
    private int icon;
    private String title;
    private String tip;
    private ImageView mIvIcon;
    private TextView mTvTitle;
    private TextView mTvTip;
    private TextView mTvUnAuth;
    private View mViewHasAuthed;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIvIcon = (ImageView) findViewById(R.id.iv_icon);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTip = (TextView) findViewById(R.id.tv_tip);
        mTvUnAuth = (TextView) findViewById(R.id.tv_unauth);
        mViewHasAuthed = findViewById(R.id.ll_has_authed);
        mTvTip.setText(tip);
        mTvTitle.setText(title);
        mIvIcon.setImageResource(icon);
    }

    public AuthItemLayout(Context context) {
        this(context, null);
    }

    public AuthItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AuthItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public AuthItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AuthItemLayout);
        // The code reads styleable index 0 as the icon resource id (0 when unset), index 2 as the
        // title and index 1 as the tip.
        icon = ta.getResourceId(0, 0);
        title = ta.getString(2);
        tip = ta.getString(1);
        ta.recycle();

        // This view is the root here, so the layout's children are added directly to this
        // LinearLayout.
        inflate(getContext(), R.layout.auth_item_view_layout, this);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
    }

    /**
     * Hides both status views, leaving only the icon, title and tip visible.
     */
    public void hideAuthStatus() {
        mTvUnAuth.setVisibility(GONE);
        mViewHasAuthed.setVisibility(GONE);
    }

    /**
     * Exactly one status view is shown: the unauth label when isAuth is false, the authed
     * container when it is true.
     */
    public void updateStatus(boolean isAuth) {
        mTvUnAuth.setVisibility(isAuth ? GONE : VISIBLE);
        mViewHasAuthed.setVisibility(isAuth ? VISIBLE : GONE);
    }

    /**
     * Applies the same switch and also sets the unauth label's text, even when that label ends up
     * hidden.
     */
    public void updateStatus(boolean isAuth, String text) {
        mTvUnAuth.setVisibility(isAuth ? GONE : VISIBLE);
        mViewHasAuthed.setVisibility(isAuth ? VISIBLE : GONE);
        mTvUnAuth.setText(text);
    }
}
