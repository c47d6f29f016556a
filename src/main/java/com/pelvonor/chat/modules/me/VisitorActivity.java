/*
 * Screen that shows its title bar and hosts SeenMeFragment in fl_container, adding it only once
 * under the tag viewFragment.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.me.fragment.SeenMeFragment;

public class VisitorActivity extends BaseActivity {

    private TitleBarLayout mTitleBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor);
        initTitle();
        findView();
    }

    private void initTitle() {
        mTitleBarLayout = (TitleBarLayout) findViewById(R.id.titlebar);
        mTitleBarLayout.setBarTitle(getString(R.string.visitors));
        // The activity itself is passed as the title bar's click listener.
        mTitleBarLayout.setOnBarClickListener(this);
    }

    private void findView() {
        // After recreation the fragment manager restores the tagged fragment, so this check stops
        // a second copy from being added.
        if (getSupportFragmentManager().findFragmentByTag("viewFragment") != null) {
            return;
        }
        SeenMeFragment fragment = SeenMeFragment.newInstance("viewed", true);
        // commitAllowingStateLoss lets the add proceed even when the activity state has already
        // been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment, "viewFragment").commitAllowingStateLoss();
    }
}
