/*
 * Screen for sending a mass message: it hosts MassTextingFragment together with a select-all
 * checkbox that stays in step with it. A tap on the checkbox is passed to the fragment through
 * clickAllMassView. The fragment reports back through a callback that updates the checkbox, shows
 * it once loading finishes, and closes the screen with a toast after a successful send.
 */
package com.pelvonor.chat.modules.new_user;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.modules.new_user.fragment.MassTextingFragment;
import com.pelvonor.chat.utils.ToastUtils;

public class MassTextingActivity extends BaseActivity implements View.OnClickListener {
    private MassTextingFragment fragment;
    private CheckBox cb_mass_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mass_texting);

        initView();
    }

    public void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);

        cb_mass_message = (CheckBox) findViewById(R.id.cb_mass_message);
        cb_mass_message.setOnClickListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = (MassTextingFragment) fragmentManager.findFragmentById(R.id.fragment_container);
        // The fragment is reused when the manager restored it, so only one instance ever sits in
        // the container.
        if (null == fragment) {
            fragment = new MassTextingFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        // The listener is attached whether the fragment was found or newly added, so a restored
        // fragment can also reach this activity's checkbox and toast.
        fragment.setOnClickCallBackListener(new MassTextingFragment.OnClickCallBackListener() {
            @Override
            public void onClickCallBack(boolean isAllStatus) {
                // Mirrors the fragment's all-selected state, so selecting or clearing items one by
                // one also ticks or clears the box.
                cb_mass_message.setChecked(isAllStatus);
            }

            @Override
            public void onSucCallBack() {
                ToastUtils.getInstance().showToast(getString(R.string.mass_texting_suc));
                finish();
            }

            @Override
            public void onLoadSuc() {
                // The checkbox is made visible only after the fragment reports its list as loaded.
                cb_mass_message.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.cb_mass_message:
                if (null != fragment) {
                    // isChecked is read after the click has already toggled the box, so the
                    // fragment receives the new state.
                    fragment.clickAllMassView(cb_mass_message.isChecked());
                }
                break;
            default:
                break;
        }
    }
}
