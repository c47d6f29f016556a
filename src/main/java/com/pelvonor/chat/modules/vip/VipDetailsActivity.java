/*
 * Shows the invite earnings details: it sets a details title bar and hosts one VipDetailsFragment,
 * in the same way InviteeActivity hosts its list. VipActivity opens it when the money amount is
 * tapped.
 */
package com.pelvonor.chat.modules.vip;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

public class VipDetailsActivity extends BaseActivity {

    private TitleBarLayout mTitlebarLayout;
    private VipDetailsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses InviteeActivity's layout, which supplies the titlebar and fragment_container this
        // class looks up.
        setContentView(R.layout.invitee_activity);

        // After a rotation the fragment manager has already restored the fragment, so only a first
        // start adds one. The commit does not throw after the state is saved.
        fragment = (VipDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = new VipDetailsFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, fragment);
            transaction.commitAllowingStateLoss();
        }

        initView();
    }

    private void initView() {
        mTitlebarLayout = findViewById(R.id.titlebar);
        mTitlebarLayout.setBarTitle(getResources().getString(R.string.details));
        mTitlebarLayout.setOnBarClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result this activity receives goes on to the fragment once it is attached, so it
        // sees results for requests started from this activity too.
        if (fragment != null && fragment.isAdded()) fragment.onActivityResult(requestCode, resultCode, data);
    }
}
