/*
 * Full-screen screen that shows a live WTTextureView preview with a beauty-settings dialog on top.
 * onCreate builds the views, finds or creates the dialog fragment, and creates the WTBeauty object
 * and initialises it with this activity. The lifecycle methods pass resume, pause and destroy on
 * to WTBeauty. The keep-screen-on flag is set only between onResume and onPause. The dialog and
 * the WTBeauty object are exposed through public getters so other code can reach them.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.benqu.demo.wutasdk.WTBeauty;
import com.benqu.wutasdk.view.WTTextureView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment;
import com.pelvonor.chat.utils.OtherUtils;

public class WTBeautyActivity extends BaseActivity {
    private WTTextureView mWTTextureView;
    private DialogFragment mBeautyDialogFragment;
    private WTBeauty  mWTBeauty;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wt_beauty);
        hideStatusBar();
        ImageView imageView = findViewById(R.id.close);
        // The cast assumes the close button's parent is a ConstraintLayout. Since the status bar
        // was just hidden, a top margin equal to its height keeps the button below the area the
        // status bar would cover.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.setMargins(0, OtherUtils.getStatusBarHeight(this),0,0);
        imageView.setLayoutParams(layoutParams);
        imageView.setOnClickListener(v -> {
            finish();
        });
        mWTTextureView = findViewById(R.id.wtTextureView);
        // Tapping the preview reopens the panel after the user has dismissed it.
        mWTTextureView.setOnClickListener(v -> {
            showBeautyPanel();
        });
        // One fragment instance is reused for every showing. showBeautyPanel checks isAdded before
        // showing it.
        // After recreation the fragment manager has already restored the panel, so that instance is reused.
        if (getSupportFragmentManager().findFragmentByTag("") instanceof BeautyDialogFragment) {
            mBeautyDialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("");
        } else {
            mBeautyDialogFragment = new BeautyDialogFragment();
        }
        mWTBeauty = new WTBeauty();
        mWTBeauty.initData(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The panel is requested on every onStart, so it reappears each time the screen becomes
        // visible again. showBeautyPanel's isAdded check keeps a second copy from being added.
        showBeautyPanel();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWTBeauty != null) {
            mWTBeauty.onResume();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing 0 as the value with FLAG_KEEP_SCREEN_ON as the mask clears only that flag and
        // leaves the other window flags unchanged.
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mWTBeauty != null) {
            mWTBeauty.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWTBeauty != null) {
            mWTBeauty.onDestroy();
        }

    }

    @Override
    public void onBackPressed() {
        // WTBeauty is released here as well as in onDestroy, before finish is called.
        super.onBackPressed();
        if (mWTBeauty != null) {
            mWTBeauty.onDestroy();
        }
        finish();
    }

    public void showBeautyPanel(){
        if (mBeautyDialogFragment != null) {
            // Calling show on a DialogFragment that is already added throws an
            // IllegalStateException, so the call is skipped while the panel is showing.
            if (!mBeautyDialogFragment.isAdded()) {
                mBeautyDialogFragment.show(getSupportFragmentManager(), "");
            }
        }
    }

    public DialogFragment getBeautyDialogFragment(){
        return mBeautyDialogFragment;
    }

    public WTBeauty getWTBeauty(){
        return mWTBeauty;
    }


}
