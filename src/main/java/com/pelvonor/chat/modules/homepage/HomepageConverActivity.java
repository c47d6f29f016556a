package com.pelvonor.chat.modules.homepage;

import android.os.Bundle;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

/**
 * Homepage background picker: hosts HomepageConverFragment. Its adapter saves the tapped image and
 * finishes this screen with RESULT_OK and the filename under "bg".
 */
public class HomepageConverActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor);
        TitleBarLayout titleBarLayout = findViewById(R.id.titlebar);
        titleBarLayout.setBarTitle(getString(R.string.homepage_cover));
        titleBarLayout.setOnBarClickListener(this);
        // A recreated screen keeps the fragment the manager restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, new HomepageConverFragment(), "homepageConverFragment")
                    .commitAllowingStateLoss();
        }
    }
}
