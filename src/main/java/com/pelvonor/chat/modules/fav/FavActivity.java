/*
 * Shows a FavFragment in R.id.fragment_container under a title bar titled with the following
 * string. The fragment is looked up first so that one restored by the FragmentManager is reused,
 * and activity results are handed on to it.
 */
package com.pelvonor.chat.modules.fav;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

public class FavActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarLayout mTitlebarLayout;
    private FavFragment fragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fav_activity);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Non-null when the FragmentManager has restored the fragment after recreation; adding
        // another would put two in the container.
        fragment = (FavFragment) fragmentManager.findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = new FavFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, fragment);
            // Does not throw when called after state saving, at the risk of the add being dropped.
            transaction.commitAllowingStateLoss();
        }
        initView();
    }
    private void initView() {
        mTitlebarLayout = findViewById(R.id.titlebar);
        mTitlebarLayout.setBarTitle(getResources().getString(R.string.following));
        mTitlebarLayout.setOnBarClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
        super.onActivityResult(requestCode, resultCode, mIntent);
        // Skip forwarding when the fragment is detached.
        if (fragment != null && fragment.isAdded()) {
            fragment.onActivityResult(requestCode, resultCode, mIntent);
        }
    }
    @Override
    public void onClick(View v) {

    }
}
