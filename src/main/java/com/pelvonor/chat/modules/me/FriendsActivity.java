/*
 * Hosts a FriendsFragment under a title bar showing the besties string, adding it to fl_container
 * only when no fragment with its tag exists yet.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.me.fragment.FriendsFragment;

public class FriendsActivity extends BaseActivity {

    private TitleBarLayout mTitleBarLayout;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_visitor);
        initTitle();
        findView();
    }

    private void initTitle() {
        mTitleBarLayout = (TitleBarLayout) findViewById(R.id.titlebar);
        mTitleBarLayout.setBarTitle(getString(R.string.besties));
        mTitleBarLayout.setOnBarClickListener(this);
    }

    private void findView() {
        // After recreation the FragmentManager restores the old fragment under this tag; adding
        // another would stack a duplicate.
        if (getSupportFragmentManager().findFragmentByTag("friendsFramgnet") != null) {
            return;
        }
        FriendsFragment fragment = FriendsFragment.newInstance();
        // commitAllowingStateLoss lets the add go through even if state was already saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment, "friendsFramgnet").commitAllowingStateLoss();
    }
}
