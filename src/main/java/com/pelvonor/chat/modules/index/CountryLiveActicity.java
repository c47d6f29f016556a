/*
 * Hosts the live list for one country. It reads the country code and display name from the
 * launching intent, titles the bar with the name, and adds IndexLiveListChildFragment3 with the
 * code under the "countryType" argument.
 */
package com.pelvonor.chat.modules.index;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

public class CountryLiveActicity extends BaseActivity {

    private TitleBarLayout mTitleBar;
    private String countryType;
    private String countryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_live);
        Intent intent=getIntent();
        if (intent!=null){
            countryType=intent.getStringExtra("type");
            countryName=intent.getStringExtra("name");
        }
        initView();
    }

    /**
     * Relies on onCreate having read countryType and countryName first; both stay null when the
     * extras are absent, and the fragment then receives a null countryType.
     */
    public void initView() {
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setBarTitle(countryName);
        mTitleBar.setOnBarClickListener(this);
        Fragment fragment = new IndexLiveListChildFragment3();
        Bundle bundle=new Bundle();
        bundle.putString("countryType",countryType);
        fragment.setArguments(bundle);
        // Committing with state loss allowed avoids an exception if the activity state was already
        // saved.
        getSupportFragmentManager()
            .beginTransaction()
            .add(R.id.fragment, fragment)
            .commitAllowingStateLoss();

    }
}
