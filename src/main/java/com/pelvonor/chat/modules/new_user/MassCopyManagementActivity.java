/*
 * Screen that hosts one MassCopyManagementFragment in fragment_container under a title bar showing
 * the opening-lines title. onCreate first asks the FragmentManager for a fragment it already
 * holds, as happens after the activity is recreated, and adds a new one only when none is found.
 * It then wires the title bar, with the activity registered as its click listener.
 */
package com.pelvonor.chat.modules.new_user;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.new_user.fragment.MassCopyManagementFragment;

public class MassCopyManagementActivity extends BaseActivity {
    private MassCopyManagementFragment fragment;
    private TitleBarLayout mTitlebarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mass_copy_management);
        fragment = (MassCopyManagementFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A recreated activity gets its earlier fragment back from the manager, so adding
        // unconditionally would stack a second copy in the container.
        if (null == fragment) {
            fragment = new MassCopyManagementFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, fragment);
            // commitAllowingStateLoss lets the add proceed even after state has been saved,
            // accepting that this transaction may be lost on a later restore.
            fragmentTransaction.commitAllowingStateLoss();
        }

        initView();
    }

    private void initView(){
        mTitlebarLayout = (TitleBarLayout) findViewById(R.id.titlebar);
        mTitlebarLayout.setBarTitle(getResources().getString(R.string.opening_lines));
        mTitlebarLayout.setOnBarClickListener(this);
    }
}
