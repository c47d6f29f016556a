/*
 * Hosts NewUserListFragment in the fragment_container view under a title bar.
 */
package com.pelvonor.chat.modules.new_user;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.new_user.fragment.NewUserListFragment;

public class NewUserListActicity extends BaseActivity {
    private TitleBarLayout mTitlebarLayout;
    private NewUserListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_list);
        // A fragment already in the container is reused, because after recreation the fragment
        // manager restores it; without this check a second copy would be added.
        // commitAllowingStateLoss lets the add go through even after state has been saved.
        fragment = (NewUserListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = new NewUserListFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, fragment);
            transaction.commitAllowingStateLoss();
        }
        initView();
    }

    private void initView() {
        mTitlebarLayout = findViewById(R.id.titlebar);
        mTitlebarLayout.setBarTitle(getResources().getString(R.string.recommend_for_you));
        mTitlebarLayout.setOnBarClickListener(this);
    }
}
