/*
 * Shows the apprentice list as an ordinary page with a title bar. The base class supplies the list
 * views and request(), and the title depends on mIsApprentice. setupView must run before request()
 * so the views exist when data arrives.
 */
package com.pelvonor.chat.modules.apprentice;

import android.os.Bundle;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.apprentice.base.BaseApprenticeListActivity;

public class ApprenticeListActivity extends BaseApprenticeListActivity {

    private TitleBarLayout mTitleBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
        request();
    }

    /**
     * 控件初始化
     */
    @Override
    public void setupView() {
        super.setupView();
        // title layout
        mTitleBarLayout = findViewById(R.id.titlebar);
        mTitleBarLayout.setOnBarClickListener(this);
        // Chooses the title from mIsApprentice, which distinguishes the user's own apprentices
        // from their apprentices' apprentices.
        mTitleBarLayout.setBarTitle(mIsApprentice ? R.string.my_apprentice : R.string.my_apprentice_apprentice);
    }

    @Override
    protected int getContentViewRes() { return R.layout.activity_apprentice_list; }
}
