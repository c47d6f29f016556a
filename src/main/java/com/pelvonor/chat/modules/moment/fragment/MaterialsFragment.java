/*
 * Concrete moments list that supplies the materials layout, adds no extra view setup and is built
 * through newInstance.
 */
package com.pelvonor.chat.modules.moment.fragment;

import android.os.Bundle;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.moment.model.MomentTag;

public class MaterialsFragment extends BaseMomentsFragment {
    /**
     * The tag is stored only when non-null, but group and banner code are always stored, possibly
     * as null, which the base class's TextUtils.isEmpty checks treat as absent.
     */
    public static MaterialsFragment newInstance(boolean initFirst, MomentTag momentTag, String dataGroup, String bannerCode){
        Bundle args = new Bundle();
        args.putBoolean("init_first", initFirst);
        if (momentTag != null){
            args.putSerializable("tag", momentTag);
        }
        args.putString("data_group", dataGroup);
        args.putString("banner_code", bannerCode);
        MaterialsFragment fragment = new MaterialsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.moments_materials_fragment;
    }

    @Override
    protected void setupView() {

    }
}
