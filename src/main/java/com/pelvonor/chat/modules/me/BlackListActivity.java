/*
 * Shows the blacklist screen: a title bar whose clicks go to this activity, and a
 * BlackListFragment hosted in the fragment container.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.me.fragment.BlackListFragment;

public class BlackListActivity extends BaseActivity {

    /**
     * Holds the fragment after initView, whether the manager restored it or it was just added.
     */
    private BlackListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blacklist);

        initView();
    }

    private void initView(){
        TitleBarLayout titleBarLayout = (TitleBarLayout) findViewById(R.id.title_bar);
        // This activity is passed as the bar's click listener, so BaseActivity must implement that
        // listener type for this to compile.
        titleBarLayout.setOnBarClickListener(this);
        titleBarLayout.setBarTitle(R.string.blacklist);

        // A fragment restored by the manager is reused; otherwise a new one is added.
        // commitAllowingStateLoss lets the commit run even after state has been saved.
        fragment = (BlackListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null){
            fragment = new BlackListFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, fragment);
            transaction.commitAllowingStateLoss();
        }
    }
}
