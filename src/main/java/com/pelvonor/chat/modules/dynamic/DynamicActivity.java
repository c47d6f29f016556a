/*
 * Shows a list fragment of posts for one user, taken from the intent's "uid" extra or, when that
 * is missing, the signed-in user's id from PreferenceManager. onCreate parses the intent before
 * anything else, so uid is set before the fragment is created and before initView picks the title
 * and decides whether the add button shows. The add button opens DynamicPhotoVideoChooseActivity,
 * and results that come back are passed to the list fragment.
 */
package com.pelvonor.chat.modules.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

public class DynamicActivity extends BaseActivity implements View.OnClickListener {

    public static final int REQUEST_CODE_DETAIL = 1000;
    private DynamicListFragment fragment;
    private TitleBarLayout mTitleBar;
    /**
     * -1 means no user was given; parseIntent replaces it with the signed-in user's id.
     */
    private int uid = -1;
    private String nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_activity);
        Intent intent = getIntent();
        parseIntent(intent);
        // A list fragment restored by the fragment manager is reused; otherwise a new one is added.
        fragment = (DynamicListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = DynamicListFragment.getInstance(uid);
            FragmentTransaction transition = getSupportFragmentManager().beginTransaction();
            transition.add(R.id.fragment_container, fragment);
            transition.commitAllowingStateLoss();
        }
        initView();
    }

    /**
     * 解析传过来的数据
     */
    private void parseIntent(Intent intent) {
        if (intent != null) {
            uid = intent.getIntExtra("uid", -1);
            nickname = intent.getStringExtra("nickname");
        }
        // This also covers a null intent, so uid is never left at -1 unless the stored user id is
        // itself -1.
        if (uid == -1) {
            uid = PreferenceManager.getInstance().getUserId();
        }
    }

    private void initView() {
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setOnBarClickListener(this);
        String title = "我的动态";
        // With a nickname such as "A", the title becomes the nickname followed by the fixed
        // suffix; without one, the plain title is kept.
        if (!TextUtils.isEmpty(nickname)) {
            title = nickname + "的我的动态";
        }
        mTitleBar.setBarTitle(title);
        findViewById(R.id.addDynamic).setOnClickListener(this);
        // The add button shows only when the list belongs to the signed-in user.
        findViewById(R.id.addDynamic).setVisibility(uid == PreferenceManager.getInstance().getUserId() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.addDynamic:
                startActivityForResult(new Intent(this, DynamicPhotoVideoChooseActivity.class), 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the fragment only while it is attached, so a fragment that is not yet
        // added or already detached gets no callback.
        if (fragment != null && fragment.isAdded()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
