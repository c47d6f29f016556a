/*
 * Shows the apprentice list inside a bottom sheet that is laid over the screen. The sheet starts
 * hidden and is opened to its collapsed height once the window is laid out. Each time the sheet
 * reaches the collapsed state, data is requested. Hiding the sheet, whether by the close button or
 * a tap on the root layout, finishes the activity.
 */
package com.pelvonor.chat.modules.apprentice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.apprentice.base.BaseApprenticeListActivity;
import com.pelvonor.chat.utils.OtherUtils;

public class ApprenticeListWithFilterActivity extends BaseApprenticeListActivity {
    private View mViewFillStatusBar;
    private TextView mTvTitle;

    private BottomSheetBehavior mSheetBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setupView();
        findViewById(R.id.rootLayout).setOnClickListener(this);
    }

    /**
     * 控件初始化
     */
    @Override
    public void setupView() {
        // BottomSheet设置
        fillStatusBarHeight();
        // This height is read before the sheet is set up and is used below to size the sheet's
        // peek height.
        int physicalHeight = OtherUtils.getRealHeight(this);

        mTvTitle = findViewById(R.id.tv_title);
        findViewById(R.id.fl_close).setOnClickListener(this);
        mTvTitle.setText(mIsApprentice ? R.string.my_apprentice : R.string.my_apprentice_apprentice);

        super.setupView();

        mSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.ll_bottomsheet));
        mSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // The peek height is the screen height minus 100dp. For example, a 2340px screen at 3x
        // density gives 2340 - 300 = 2040px.
        mSheetBehavior.setPeekHeight(physicalHeight - OtherUtils.dpToPx(100));

        // The empty view is sized to the peek height minus 49dp, so it matches the visible part of
        // the sheet.
        mViewEmpty.getLayoutParams().height = mSheetBehavior.getPeekHeight() - OtherUtils.dpToPx(49);

        mSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // Hiding the sheet closes the whole activity, so every dismissal path goes
                    // through STATE_HIDDEN.
                    finish();
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // The first request happens here rather than in onCreate, and it is repeated
                    // whenever the sheet settles back to collapsed.
                    request();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) { }
        });
        showBottomSheet();
    }

    private void showBottomSheet() {
        // The post defers the state change until after the current layout pass, so the sheet
        // animates open from hidden.
        getWindow().getDecorView().post(() ->                       // 等视图就绪后再展开BottomSheet
                mSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own clicks first, and only the close and root views are
        // handled here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.fl_close:
            case R.id.rootLayout:
                mSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
        }
    }

    /**
     * 状态栏填充高度
     */
    private void fillStatusBarHeight() {
        int statusBar = OtherUtils.getStatusBarHeight(MyApplication.applicationContext);
        mViewFillStatusBar = findViewById(R.id.view_fill_statusbar);
        // Sets the spacer view to the status bar height, so the content starts below the status
        // bar area.
        mViewFillStatusBar.getLayoutParams().height = statusBar;
    }

    @Override
    protected int getContentViewRes() {
        return R.layout.activity_apprentice_list_with_filter;
    }
}
