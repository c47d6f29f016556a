/*
 * Shows a single MaterialsFragment for the MomentTag passed in the moment_tag extra, with the
 * tag's name as the bar title.
 */
package com.pelvonor.chat.modules.moment;

import android.content.Intent;
import android.os.Bundle;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.moment.fragment.MaterialsFragment;
import com.pelvonor.chat.modules.moment.model.MomentTag;

public class MomentsWithTagActivity extends BaseActivity {
    private TitleBarLayout mTitleBarLayout;
    private MomentTag mMomentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.moments_with_tag_activity);
        mTitleBarLayout = (TitleBarLayout) findViewById(R.id.titlebarlayout);
        mTitleBarLayout.setOnBarClickListener(this);

        Intent intent = getIntent();
        // Without the extra, mMomentTag stays null, so the title is left unset and the fragment
        // receives a null tag.
        if (intent != null && intent.hasExtra("moment_tag"))
            mMomentTag = (MomentTag) intent.getSerializableExtra("moment_tag");

        if (mMomentTag != null)
            mTitleBarLayout.setBarTitle(mMomentTag.getName());

        // commitAllowingStateLoss lets the add run even after state has been saved, at the cost of
        // this transaction not being kept in that saved state.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, MaterialsFragment.newInstance(true, mMomentTag, "", "")).commitAllowingStateLoss();
    }

    @Override
    protected void shareOutTime() {

    }
}
