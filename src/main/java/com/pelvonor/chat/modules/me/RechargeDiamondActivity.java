/*
 * Shows the coin recharge fragment under a title bar whose right text opens the diamond detail
 * list. The intent's "from" extra is read before the layout is set and handed to the fragment.
 * initView adds that fragment to fl_container once.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.me.fragment.RechargeCoinsFragment;

public class RechargeDiamondActivity extends BaseActivity {

    private TitleBarLayout mTitleBar;
    /**
     * Stays null when the intent has no "from" extra, and is passed to the fragment as it is.
     */
    private String created_in;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntent();
        setContentView(R.layout.activity_recharge_diamond);
        initView();
    }


    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("from") != null) {
                created_in = intent.getStringExtra("from");
            }
        }
    }

    public void initView() {
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setBarTitle(getString(R.string.diamond));
        mTitleBar.setBarRightText(getString(R.string.details));
        mTitleBar.setRightTextColor(R.color.common_black);
        mTitleBar.setOnBarClickListener(this);
        RechargeCoinsFragment coinsFragment = RechargeCoinsFragment.newInstance(created_in, false);
        // commitAllowingStateLoss commits even after state has been saved, at the cost of the
        // transaction possibly being lost on restore.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, coinsFragment).commitAllowingStateLoss();
    }

    @Override
    public void onBarRightTextClick() {
        super.onBarRightTextClick();
        Intent intent = new Intent(this, FairyTicketDetailActivity.class);
        // Passes "diamond_type" under detail_type to the detail screen.
        intent.putExtra("detail_type", "diamond_type");
        startActivity(intent);
    }
}
