/*
 * Hosts a DynamicDetailFragment in R.id.fragment_container below a title bar that shows the
 * moment-details title. The intent's "type" extra is handed to the fragment as an argument, and
 * the fragment reads the "id" extra from this activity's intent when it loads data.
 */
package com.pelvonor.chat.modules.dynamic;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

public class DynamicDetailActivity extends BaseActivity {
    private DynamicDetailFragment dynamicDetailFragment;
    private TitleBarLayout mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_detail_activity);
        // With no intent the fragment is built without arguments, so its type stays null.
        if (getIntent() != null) {
            dynamicDetailFragment = DynamicDetailFragment.getInstance(getIntent().getStringExtra("type"));
        } else {
            dynamicDetailFragment = new DynamicDetailFragment();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, dynamicDetailFragment);
        // commitAllowingStateLoss does not throw if the activity's state has already been saved.
        transaction.commitAllowingStateLoss();
        initView();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setBarTitle(getString(R.string.moment_details));
        mTitleBar.setOnBarClickListener(this);
    }
}
