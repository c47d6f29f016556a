/*
 * Hosts TeacherRewardFragment in a full-screen page whose header sits just below the status bar.
 * onCreate sets the layout, hides the status bar, offsets the header, wires the back button, sets
 * a default title from resources and then attaches the fragment. The fragment may later replace
 * the title through setTitle.
 */
package com.pelvonor.chat.modules.chatroom.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.modules.chatroom.fragment.TeacherRewardFragment;

public class TeacherRewardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_uploading_avatar);

        hideStatusBar();

        // With the status bar hidden, the header gets a top margin of the status bar height so it
        // does not sit under that area; the cast requires its parent to be a LinearLayout.
        View headLayout = findViewById(R.id.fragment_result_left);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headLayout.getLayoutParams();
            layoutParams.setMargins(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            headLayout.setLayoutParams(layoutParams);
        }

        // Hidden because this page does not use that view.
        findViewById(R.id.tv_auth_rest_times).setVisibility(View.GONE);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTitle(getResources().getString(R.string.teacher_draw_history_title));

        initFragment();
    }

    private void initFragment() {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        TeacherRewardFragment teacherRewardFragment = new TeacherRewardFragment();
        // Replace clears whatever the container already holds before adding the new fragment.
        mTransaction.replace(R.id.genderview_dating, teacherRewardFragment);
        // Commits even if the activity state was already saved, at the cost of the transaction
        // possibly not being restored.
        mTransaction.commitAllowingStateLoss();

    }

    /**
     * Writes into the layout's own title view; the fragment calls this with the server-provided
     * title.
     */
    public void setTitle(String title) {
        TextView tvCustom = findViewById(R.id.tvCustom);
        tvCustom.setText(title);
    }
}
