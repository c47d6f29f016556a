/*
 * Hosts each subclass screen inside a shared layout that has an app bar at the top and a content
 * slot below it. onCreate lets RootActivity prepare the window, installs the base layout through
 * the superclass setContentView, pushes the app bar down by the status bar height and wires the
 * bar's buttons. The setContentView overrides then place a subclass layout into the slot using one
 * shared LayoutParams object. setTransparentAppBar rewrites that object so the content can extend
 * up under the bar. Title calls, getters and onRightButtonClick let subclasses fill the bar and
 * react to it.
 */
package com.pelvonor.chat.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;

public abstract class AppBarActivity extends RootActivity {
    private ConstraintLayout baseLayout;
    private ConstraintLayout appBar;
    private View contentView;
    private TextView titleView;
    private ImageView backButton;
    private ImageView rightImageButton;
    private TextView rightTextButton;

    /**
     * Single params object reused for every content view; its height of 0 means match constraints,
     * so the content stretches between its top anchor and the parent bottom.
     */
    private ConstraintLayout.LayoutParams contentLayoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version because this class's own setContentView would try to add
        // the layout into baseLayout, which is still null at this point.
        super.setContentView(R.layout.activity_app_bar);
        baseLayout = findViewById(R.id.baseLayout);
        contentLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0);
        contentLayoutParams.topToBottom = R.id.appBar;
        contentLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

        appBar = findViewById(R.id.appBar);
        // 对齐 statusBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) appBar.getLayoutParams();
            // The window is laid out behind the status bar (see setWindowAttributes), so without
            // this margin the bar's content would sit under the status icons.
            params.topMargin = ScreenUtil.getStatusBarHeight(this);
            appBar.setLayoutParams(params);
        }
        initBaseView();
    }

    private void initBaseView() {
        titleView = findViewById(com.lihang.R.id.title);
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> onBackPressed());
        // Both right buttons go to the same hook, so a subclass that shows either one handles its
        // clicks in onRightButtonClick.
        rightImageButton = findViewById(R.id.rightImageButton);
        rightImageButton.setOnClickListener(v -> onRightButtonClick());
        rightTextButton = findViewById(R.id.rightTextButton);
        rightTextButton.setOnClickListener(v -> onRightButtonClick());
    }

    /**
     * Runs from RootActivity.onCreate before super.onCreate and before any view exists. Unlike the
     * parent version it leaves the navigation-bar flags alone and asks for dark status icons.
     */
    @Override
    protected void setWindowAttributes() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                setStatusBarIconAndTextStyle(StatusBarIconAndTextStyle.DARK);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(layoutResID, null, false);
        setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The given params are ignored; every content view gets contentLayoutParams, so the
        // app-bar constraints always apply.
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        if (contentView != null) {
            // Only one content view is kept: the previous one is removed first, so calling
            // setContentView again replaces it rather than stacking a second one.
            baseLayout.removeView(contentView);
        }
        // Index 0 makes the content the first child of baseLayout, so it is drawn beneath the app
        // bar, which matters when setTransparentAppBar makes the two overlap.
        baseLayout.addView(view, 0, contentLayoutParams);
        contentView = view;
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // titleView is only assigned in onCreate, so this needs onCreate to have run first.
        titleView.setText(title);
    }

    /**
     * 是否将contentView与appBar完全重叠（透明AppBar）
     */
    public void setTransparentAppBar(boolean isTransparent) {
        // When true, the top is anchored to the parent top and the content starts under the app
        // bar; when false, it is anchored to the app bar's bottom again. Both fields are flipped
        // together so that only one top constraint is active at a time.
        contentLayoutParams.topToBottom = isTransparent ? ConstraintLayout.LayoutParams.UNSET : R.id.appBar;
        contentLayoutParams.topToTop = isTransparent ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.UNSET;
        if (contentView != null) {
            // Re-applying the same object requests a new layout. If no content is set yet, the
            // next setContentView picks up the change because it uses this same object.
            contentView.setLayoutParams(contentLayoutParams);
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ConstraintLayout getAppBar() {
        return appBar;
    }

    public ImageView getRightImageButton() {
        return rightImageButton;
    }

    public TextView getRightTextButton() {
        return rightTextButton;
    }

    /**
     * Does nothing by default; override it to react to either right-hand button.
     */
    protected void onRightButtonClick() {

    }
}
