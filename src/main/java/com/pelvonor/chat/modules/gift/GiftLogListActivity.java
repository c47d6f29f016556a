/*
 * Hosts GiftLogListFragment in R.id.fragment_container under a title bar built from the intent
 * extras. onCreate inflates the layout, sets the title and back button, then adds the fragment
 * only when the container is still empty.
 */
package com.pelvonor.chat.modules.gift;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;

/**
 * 收到的礼物列表
 */

public class GiftLogListActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_gift);
        initView();
        // The list itself lives in GiftLogListFragment. This activity only supplies the container
        // and the title bar. After a rotation the fragment manager has already restored it.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.fragment_container) != null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        GiftLogListFragment fragment = new GiftLogListFragment();
        transaction.add(R.id.fragment_container, fragment);
        // Unlike commit, this does not throw if the activity state has already been saved, though
        // the add can then be lost.
        transaction.commitAllowingStateLoss();
    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        // Gender 2 puts "收到" after the nickname, and any other value, including the default 0,
        // puts "送出". The title always ends with "的礼物".
        int gender = getIntent().getIntExtra("gender", 0);
        ((TextView) findViewById(com.lihang.R.id.title)).setText(getIntent().getStringExtra("nickname") + (gender == 2 ? "收到" : "送出") + "的礼物");
        // Only the back button is used in this title bar.
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            finish();
        }
    }
}
