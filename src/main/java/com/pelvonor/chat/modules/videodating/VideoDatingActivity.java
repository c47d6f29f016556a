/*
 * Runs the video speed-dating screen: start first settles any live room the user is in, then
 * launches this activity, optionally with a uid, only if camera, microphone and storage
 * permissions pass. onCreate marks speed dating active in the application, and in AVChatController
 * for gender value 2, then attaches one MaleVideoChatFragment under a fixed tag. onDestroy clears
 * those flags unless the float-window flag is set. Back presses, the camera-mask menu and matching
 * queries go to that fragment. The title bar's right icon mirrors a stored mask preference that
 * switchMask flips through a server request.
 */
package com.pelvonor.chat.modules.videodating;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.videodating.fragment.MaleVideoChatFragment;
import com.pelvonor.chat.modules.widgets.LoginDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

//  热拨
public class VideoDatingActivity extends BaseActivity {
    public boolean first_install = false; // 是否从启动页过来的
    private TitleBarLayout mTitleBar;
    private Fragment fragment; //  正在显示的碎片

    /**
     * Starts the screen with no uid extra.
     */
    public static void start(BaseActivity context) {
        start(context, null);
    }

    /**
     * Outcome depends on room state: an anchor only sees a notice and nothing launches; in
     * ROOM_TALK a confirmation appears and the room is left only if the user taps OK; in any other
     * state the room is left at once and the launch below runs. Launch needs permissionCheck on
     * the caller to return true for permissionManifest with request code 4.
     */
    public static void start(final BaseActivity baseActivity, final String uid) {
        if (RoomController.getInstance() != null && RoomController.getInstance().isInRoom()) {
            if (RoomController.getInstance().isAnchor()) {//主播不退出
                PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2).setHideNo()
                        .setYesText(baseActivity.getString(R.string.ok)).setText(baseActivity.getString(R.string.perform_other_functions))
                        .show(baseActivity);
                return;
            }
            if (RoomStateType.ROOM_TALK == RoomController.getInstance().getRoomManager().getRoomStateType()) {
                PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2).setHideNo()
                        .setText(baseActivity.getString(R.string.perform_other_functions))
                        .setYesText(baseActivity.getString(R.string.ok))
                        .setYesClickListener(new NoDoubleClickListener(1000) {
                            @Override
                            public void onNoDoubleClick(View v) {
                                // The room is left and its floating window closed before the
                                // permission check, so this happens even when permissions are
                                // missing and nothing is launched.
                                RoomController.getInstance().logoutBeforeRoom();
                                RoomController.getInstance().setClose(true);
                                if (RoomController.getInstance().isNeedFloat()) {
                                    FloatingLayer.getInstance(MyApplication.applicationContext).close();
                                    RoomController.getInstance().setNeedFloat(false);
                                }
                                if (baseActivity.permissionCheck(permissionManifest, 4)) {
                                    Intent intent2 = new Intent(baseActivity, VideoDatingActivity.class);
                                    // uid is added only when non-empty, so the activity sees no
                                    // extra rather than an empty string.
                                    if (!TextUtils.isEmpty(uid))
                                        intent2.putExtra("uid", uid);
                                    baseActivity.startActivity(intent2);
                                }
                            }
                        })
                        .show(baseActivity);
                return;
            } else {
                // Outside ROOM_TALK the room is left without asking and control falls through to
                // the launch below.
                RoomController.getInstance().logoutBeforeRoom();
                RoomController.getInstance().setClose(true);
                if (RoomController.getInstance().isNeedFloat()) {
                    FloatingLayer.getInstance(MyApplication.applicationContext).close();
                    RoomController.getInstance().setNeedFloat(false);
                }
            }
        }
        if (baseActivity.permissionCheck(permissionManifest, 4)) {
            Intent intent = new Intent(baseActivity, VideoDatingActivity.class);
            if (!TextUtils.isEmpty(uid))
                intent.putExtra("uid", uid);
            baseActivity.startActivity(intent);
        }
    }

    /**
     * All four must pass permissionCheck; request code 4, used with them everywhere here, is the
     * code onRequestPermissionsResult handles.
     */
    private static final String[] permissionManifest = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gender value 2 is the only case that sets the AVChatController flag; onDestroy clears it
        // under the same test.
        if (PreferenceManager.getInstance().getUserGender() == 2) {
            AVChatController.getInstance().setSpeedDating(true);
        }
        setContentView(R.layout.activity_video_dating);
        hideStatusBar();

        initView();
        MyApplication.getInstance().setSpeedDating(true);
        first_install = getIntent().getBooleanExtra("first_install", false);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        setStatusBarStyle(R.color.white, false, true);
        // A fragment already registered under this tag, as after the activity is recreated, is
        // reused and nothing new is added.
        fragment = fm.findFragmentByTag("VideoDatingActivity");
        if (fragment != null) return;
        fragment = new MaleVideoChatFragment();
        Intent intent = getIntent();
        // Only the from and action extras are passed on as fragment arguments.
        if (intent != null) {
            Bundle bundle = new Bundle();
            if (intent.hasExtra("from")) {
                bundle.putString("from", intent.getStringExtra("from"));
            }
            if (intent.hasExtra("action")) {
                bundle.putString("action", intent.getStringExtra("action"));
            }
            fragment.setArguments(bundle);
        }
        transaction.add(R.id.fragment_container, fragment, "VideoDatingActivity");
        // Lets the add proceed even after instance state has been saved, instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    private void initView() {
        // The view_top spacer is sized to the status bar height so the title bar sits below it.
        if (Build.VERSION.SDK_INT >= 19) {
            View view = findViewById(R.id.view_top);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            params.height = ScreenUtil.getStatusBarHeight(this);
            view.setLayoutParams(params);
        }
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.setBarbackIcon(R.drawable.ic_title_back_white);
        boolean mask = PreferenceManager2.getInstance().getAvchatMask();
        // The icon reflects the stored mask preference at startup; switchMask keeps it in step
        // afterwards.
        mTitleBar.setRightMenuIcon(mask ? R.drawable.camera_closed : R.drawable.camera_open);
        mTitleBar.showRightMoreMenuIcon(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        acquireWakeLock();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
        // While the float-window flag is set, speed-dating state is left as it is and the flags
        // set in onCreate stay on.
        if (MyApplication.getInstance().mIsSpeedDatingFloatWindow) return;

        MyApplication.getInstance().setSpeedDating(false);
        MyApplication.getInstance().mStartDating = null;
        if (!MyApplication.hasHeartBeat) {
            // postHeartBeat runs only when hasHeartBeat reports no running heartbeat, so one is
            // not started twice.
            MyApplication.getInstance().postHeartBeat(); // 如果没有心跳线程，则重新启动心跳线程
        }
        if (PreferenceManager.getInstance().getUserGender() == 2) {
            AVChatController.getInstance().setSpeedDating(false);
        }
    }

    public void closeActivity() {
        // LoginActivity opens only when first_install is true; super.onBackPressed is called
        // directly, so this class's onBackPressed, which defers to the fragment, is bypassed.
        if (first_install) startActivity(new Intent(this, LoginActivity.class));
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Without a fragment the screen closes at once; a MaleVideoChatFragment handles back
        // itself; any other fragment type makes back do nothing.
        if (fragment == null) {
            closeActivity();
            return;
        }
        if (fragment instanceof MaleVideoChatFragment) {
            ((MaleVideoChatFragment) fragment).backPressed();
        }
    }

    @Override
    public void onBarBackClick() {
        onBackPressed();
    }

    public void showLoginDialog() {
        if (permissionCheck(permissionManifest, 4)) {
            new LoginDialog(this).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only while first_install is true is request code 4 handled here; other codes are then
        // ignored, and super is skipped.
        if (first_install) {
            if (requestCode == 4) { // 视频热拨请求权限
                boolean granted = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        granted = false;
                        int stringResId = 0;
                        // A denied READ_EXTERNAL_STORAGE still blocks the login dialog but shows
                        // no toast, since only these three permissions map to a message.
                        if (Manifest.permission.CAMERA.equals(permissions[i])
                                || Manifest.permission.RECORD_AUDIO.equals(permissions[i])
                                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                            stringResId = R.string.no_camera_permission;
                        }
                        if (stringResId != 0) {
                            Toast.makeText(this, stringResId, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                if (granted) {
                    // showLoginDialog checks the permissions again before showing the dialog.
                    showLoginDialog();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 returning RESULT_OK closes this screen; other results leave it
        // open.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void loadFinish() {
        super.loadFinish();
    }

    @Override
    public void onBarRightMoreMenuClick() {
        switchMask();
    }

    private void switchMask() {
        // The request asks for the opposite state: a stored false sends open_magisk=1, a stored
        // true sends 0.
        boolean currMask = PreferenceManager2.getInstance().getAvchatMask();
        String requestURL = ApiUtils.getApiUserInfo("magisk_change" + "&open_magisk=" + (currMask ? "0" : "1"));
        JsonObjectRequest request = new JsonObjectRequest(requestURL, null, jsonObject -> {
            try {
                // Local state changes only when showErrorCode reports no error; on network failure
                // the preference and icon stay as they were.
                if (!MySingleton.showErrorCode(this, jsonObject)) {
                    boolean mask = !currMask;
                    PreferenceManager2.getInstance().setAvchatMask(mask);
                    ToastUtils.getInstance().showToast(this, mask ? "通话时关闭摄像头" : "通话时开启摄像头");
                    mTitleBar.setRightMenuIcon(mask ? R.drawable.camera_closed : R.drawable.camera_open);
                    // The fragment is cast to MaleVideoChatFragment here, so this path relies on
                    // onCreate having attached that type.
                    if (fragment != null) {
                        ((MaleVideoChatFragment) fragment).toggleMask(mask);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {

        });
        // 5000 ms timeout, up to 3 retries, backoff multiplier 1.0 so the timeout stays the same
        // on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Reports false when no fragment is attached; otherwise the fragment's own matching state is
     * returned.
     */
    public boolean isMatching() {
        if (fragment != null) {
            return ((MaleVideoChatFragment) fragment).isMatching();
        }
        return false;
    }
}
