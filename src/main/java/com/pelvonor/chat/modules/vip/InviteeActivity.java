/*
 * Shows the list of invited users: it sets the title bar and hosts a single InviteeFragment, which
 * does all the loading. Results delivered to the activity are passed on to that fragment.
 */
package com.pelvonor.chat.modules.vip;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

public class InviteeActivity extends BaseActivity {

    private TitleBarLayout mTitlebarLayout;
    private InviteeFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // VipDetailsActivity uses this same layout; both look up a titlebar and a
        // fragment_container in it.
        setContentView(R.layout.invitee_activity);

        // After a rotation the fragment manager has already restored the fragment, so only a first
        // start adds one.
        fragment = (InviteeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = new InviteeFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, fragment);
            // This commit does not throw if the activity state was already saved, though the add
            // can then be lost.
            transaction.commitAllowingStateLoss();
        }

        initView();
    }

    private void initView() {
        mTitlebarLayout = findViewById(R.id.titlebar);
        mTitlebarLayout.setBarTitle(getResources().getString(R.string.invitee));
        mTitlebarLayout.setOnBarClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes on every result this activity receives, but only while the fragment is attached;
        // fragment is still null if onCreate has not run.
        if (fragment != null && fragment.isAdded()) fragment.onActivityResult(requestCode, resultCode, data);
    }
}
