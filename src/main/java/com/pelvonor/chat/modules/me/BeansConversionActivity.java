/*
 * Hosts the bean conversion screen: a title bar whose clicks go to this activity, and one
 * BeansConversionFragment in fl_container, added only when the container is empty.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.me.fragment.BeansConversionFragment;

public class BeansConversionActivity extends BaseActivity {
    private TitleBarLayout mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beans_conversion);
        initView();
    }

    public void initView() {
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setBarTitle(getString(R.string.beans));
        mTitleBar.setOnBarClickListener(this);

        // Checking for an existing fragment first means a recreated activity keeps the fragment
        // the system restored instead of adding a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, BeansConversionFragment.newInstance())
                    .commitAllowingStateLoss();
        }


    }


}
