/*
 * Hosts the random speed-dating screen and its launch path. start deals with any room the user is
 * in by ending or blocking it, then requests camera, audio and storage permissions with request
 * code 4 before doStart opens the activity. onCreate adds a push fragment when the floating-window
 * flag is set or the user gender is 2, otherwise a pull fragment, and sets the app-wide
 * speed-dating flags that onDestroy clears unless the floating window is active. A separate
 * private-letter fragment is created up front and only shown or hidden in its own container on
 * demand. Permission results are handled here only when the screen was opened on first install.
 */
package com.pelvonor.chat.modules.speeddating.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.listener.OnPermissionReqListener;
import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.fragment.SpeedDatingPullFragment;
import com.pelvonor.chat.modules.speeddating.fragment.SpeedDatingPushFragment;
import com.pelvonor.chat.modules.speeddating.fragment.SpeedDatingPushPrivateLetterFragment;
import com.pelvonor.chat.modules.widgets.LoginDialog;
import com.pelvonor.chat.utils.ApiUtils;

//随机约会页面
public class SpeedDatingActivity extends BaseActivity {

    /**
     * The push or pull fragment added in onCreate; back presses are forwarded to it.
     */
    private Fragment fragment;
    /**
     * Created in onCreate but only placed in the layout the first time toggleRoomMessageView runs.
     */
    private SpeedDatingPushPrivateLetterFragment privateLetterFragment;//消息fragment
    /**
     * Read from the launching Intent; when true, closing opens LoginActivity and permission
     * results drive the login dialog.
     */
    public boolean first_install = false;
    /**
     * Requested together under request code 4 by start and by showLoginDialog.
     */
    private static final String[] permissionManifest = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Same as start with no uid, so the pull fragment opens without a starting user.
     */
    public static void start(BaseActivity context) {
        start(context, null);
    }

    /**
     * Decides what to do with an active room before opening speed dating. An anchor only gets a
     * notice and nothing opens. A listener in the ROOM_TALK state must confirm first. In any other
     * room state the room is left without asking. After that the permissions are checked and the
     * screen opened.
     */
    public static void start(BaseActivity baseActivity, String uid) {
        if (RoomController.getInstance() != null && RoomController.getInstance().isInRoom()) {
            if (RoomController.getInstance().isAnchor()) {
                PopConfirmView
                        .getInstance()
                        .setLayoutId(R.layout.customview_popconfirmview2)
                        .setHideNo()
                        .setYesText(baseActivity.getString(R.string.ok))
                        .setText(baseActivity.getString(R.string.perform_other_functions))
                        .show(baseActivity);
                return;
            } else {
                if (RoomStateType.ROOM_TALK == RoomController.getInstance().getRoomManager().getRoomStateType()) {
                    PopConfirmView
                            .getInstance()
                            .setLayoutId(R.layout.customview_popconfirmview2)
                            .setHideNo()
                            .setText(baseActivity.getString(R.string.perform_other_functions))
                            .setYesText(baseActivity.getString(R.string.ok))
                            .setYesClickListener(new NoDoubleClickListener(1000) {
                                @Override
                                public void onNoDoubleClick(View v) {
                                    // Leaving the room, marking it closed and dismissing its
                                    // floating window happen before the permission check, so the
                                    // room is left even if permissions are then denied.
                                    RoomController.getInstance().logoutBeforeRoom();
                                    RoomController.getInstance().setClose(true);
                                    if (RoomController.getInstance().isNeedFloat()) {
                                        FloatingLayer.getInstance(MyApplication.applicationContext).close();
                                        RoomController.getInstance().setNeedFloat(false);
                                    }
                                    // On the confirm path the screen opens at once when
                                    // permissionCheck returns true, otherwise from onPermissionGranted.
                                    if (baseActivity.permissionCheck(permissionManifest, 4, new OnPermissionReqListener() {
                                        @Override
                                        public void onPermissionGranted() {
                                            doStart(baseActivity, uid);
                                        }
                                        @Override
                                        public void onPermissionDenied() {

                                        }
                                    })) {
                                        doStart(baseActivity, uid);
                                    }
                                }
                            })
                            .show(baseActivity);
                    return;
                } else {
                    // Same teardown as the confirm path, done without asking because the user is
                    // not in the talk state.
                    RoomController.getInstance().logoutBeforeRoom();
                    RoomController.getInstance().setClose(true);
                    if (RoomController.getInstance().isNeedFloat()) {
                        FloatingLayer.getInstance(MyApplication.applicationContext).close();
                        RoomController.getInstance().setNeedFloat(false);
                    }
                }
            }
        }
        // permissionCheck returns true when all permissions are already held, opening the screen
        // now; otherwise the listener opens it after a grant, and a denial opens nothing.
        if (baseActivity.permissionCheck(permissionManifest, 4, new OnPermissionReqListener() {
            @Override
            public void onPermissionGranted() {
                doStart(baseActivity, uid);
            }
            @Override
            public void onPermissionDenied() {

            }
        })) {
            doStart(baseActivity, uid);
        }
    }

    /**
     * Only a non-empty uid is passed on; onCreate reads it only when building the pull fragment.
     */
    private static void doStart(BaseActivity baseActivity, String uid) {
        Intent intent = new Intent(baseActivity, SpeedDatingActivity.class);
        if (!TextUtils.isEmpty(uid)) {
            intent.putExtra("uid", uid);
        }
        baseActivity.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        // Forces an opaque black navigation bar.
        win.setNavigationBarColor(0xff000000);
        // Gender value 2 marks the AV chat controller as in speed dating; onDestroy clears it
        // under the same check.
        if (PreferenceManager.getInstance().getUserGender() == 2){
            AVChatController.getInstance().setSpeedDating(true);
        }
        setContentView(R.layout.activity_speed_dating);
        hideStatusBar();
        // App-wide flag read by other screens; MaleEndDatingActivity reopens this screen while it
        // is true.
        MyApplication.getInstance().setSpeedDating(true);

        first_install = getIntent().getBooleanExtra("first_install", false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        setStatusBarStyle(R.color.white, false, true);


        /**
         * 如果是浮窗
         */
        if (MyApplication.getInstance().mIsSpeedDatingFloatWindow){
            // Floating-window launch: always the push fragment, forwarding the from and action
            // extras as arguments, with no gender check and no removal of a restored fragment.
            fragment = new SpeedDatingPushFragment();
            Intent intent = getIntent();
            if (intent != null){
                Bundle bundle = new Bundle();
                if (intent.hasExtra("from")){
                    bundle.putString("from", intent.getStringExtra("from"));
                }
                if (intent.hasExtra("action")){
                    bundle.putString("action", intent.getStringExtra("action"));
                }
                fragment.setArguments(bundle);
            }
            transaction.add(R.id.fragment_container, fragment, "SpeedDatingPushFragment");
        } else {
            if (PreferenceManager.getInstance().getUserGender() == 2) {
                // After a restore the FragmentManager has already re-added the old fragment under
                // this tag; removing it in the same transaction keeps the fresh one from stacking
                // on top of it.
                if (savedInstanceState != null && savedInstanceState.getBoolean("cache")) {
                    Fragment pushFragment = fragmentManager.findFragmentByTag("SpeedDatingPushFragment");
                    if (pushFragment != null) {
                        transaction.remove(pushFragment);
                    }
                }
                // Unlike the floating case, only the from extra is forwarded here.
                fragment = new SpeedDatingPushFragment();
                Intent intent = getIntent();
                if (intent != null){
                    Bundle bundle = new Bundle();
                    if (intent.hasExtra("from")){
                        bundle.putString("from", intent.getStringExtra("from"));
                    }
                    fragment.setArguments(bundle);
                }
                transaction.add(R.id.fragment_container, fragment, "SpeedDatingPushFragment");
            } else {
                if (savedInstanceState != null && savedInstanceState.getBoolean("cache")) {
                    Fragment pullFragment = fragmentManager.findFragmentByTag("SpeedDatingPullFragment");
                    if (pullFragment != null) {
                        transaction.remove(pullFragment);
                    }
                }
                // Any other user gets the pull fragment, seeded with the uid from start when one
                // was passed.
                fragment = new SpeedDatingPullFragment();
                String uid = getIntent().getStringExtra("uid");
                if (!TextUtils.isEmpty(uid)){
                    ((SpeedDatingPullFragment) fragment).setFromIndex(uid);
                }
                transaction.add(R.id.fragment_container, fragment, "SpeedDatingPullFragment");
            }
        }
        // commitAllowingStateLoss lets the transaction go through even if state has already been
        // saved.
        transaction.commitAllowingStateLoss();

        privateLetterFragment = new SpeedDatingPushPrivateLetterFragment();
    }

    @Override
    public void reportShareInfo(String type) {
        // Reports a share with the user id, share type and a fixed from=dating marker; the reply
        // is only checked for error codes, and nothing else happens on success.
        String api = ApiUtils.getApiRoomShared("&id=" + PreferenceManager.getInstance().getUserId() + "&type=" + type + "&from=dating");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, response -> {
            try {
                MySingleton.showErrorCode(this,response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            MySingleton.showVolleyError(this,error);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }
    @Override
    public void checkToReportShare() {
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The wake lock taken here is released in onDestroy.
        acquireWakeLock();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
        // While the floating window is active, the speed-dating flags stay set and the heartbeat
        // is not touched.
        if (MyApplication.getInstance().mIsSpeedDatingFloatWindow){
            return;
        }
        MyApplication.getInstance().setSpeedDating(false);
        MyApplication.getInstance().mStartDating = null;
        // Restarts the heartbeat only when it is not already running.
        if (!MyApplication.hasHeartBeat){
            MyApplication.getInstance().postHeartBeat();
        }
        if (PreferenceManager.getInstance().getUserGender() == 2){
            AVChatController.getInstance().setSpeedDating(false);
        }
    }

    public void closeActivity() {
        // On first install, leaving this screen opens LoginActivity before finishing.
        if (first_install) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // With no fragment, back closes at once; otherwise the fragment's backPressed decides, and
        // super is not called, so the activity does not finish by itself.
        if (fragment == null) {
            closeActivity();
            return;
        }
        if (fragment instanceof SpeedDatingPushFragment) {
            ((SpeedDatingPushFragment)fragment).backPressed();
        }
        if (fragment instanceof SpeedDatingPullFragment) {
            ((SpeedDatingPullFragment)fragment).backPressed();
        }
    }

    public void showLoginDialog() {
        // The two-argument check shows the login dialog only if the permissions are already held;
        // otherwise the request result comes back to onRequestPermissionsResult with code 4.
        if(permissionCheck(permissionManifest, 4)) {
            LoginDialog dialog = new LoginDialog(this);
            dialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first-install flow handles results here; all other cases go to the base class.
        if (first_install) {
            switch (requestCode) {
                case 4:{
                    boolean result = true;
                    // Every denied permission sets result false; camera, audio and write-storage
                    // denials also show a toast, while a denied read-storage only fails the
                    // result. E.g. granted, denied, granted, granted gives one toast for audio and
                    // no dialog; all granted calls showLoginDialog again, whose check now passes.
                    for (int i=0; i<permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            int notiId = 0;
                            if (Manifest.permission.CAMERA.equals(permissions[i])) {
                                notiId = R.string.no_camera_permission;
                            } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                                notiId = R.string.no_camera_permission;
                            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                                notiId = R.string.no_camera_permission;
                            }
                            if (notiId !=0 ) {
                                Toast.makeText(this, notiId, Toast.LENGTH_SHORT).show();
                            }
                            result = false;
                        }
                    }
                    if (result){
                        showLoginDialog();
                    }
                    break;
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 with RESULT_OK closes this screen.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void loadFinish() {
        super.loadFinish();
        // Forwards the base load-finished callback to the private-letter fragment, which exists
        // from onCreate even before it has been added.
        if (privateLetterFragment != null) {
            privateLetterFragment.loadFinish();
        }
    }

    public SpeedDatingPushPrivateLetterFragment getPrivateLetterFragment() {
        return privateLetterFragment;
    }

    /**
     * replace puts the private-letter fragment into its container on first use; isVisible is false
     * then, so the first toggle shows it and later toggles flip between hidden and shown.
     */
    public void toggleRoomMessageView() {
        if (privateLetterFragment == null) return;

        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.room_message_fragment_container, privateLetterFragment);
        if (privateLetterFragment.isVisible()) {
            ft.hide(privateLetterFragment).commitAllowingStateLoss();
        } else {
            ft.show(privateLetterFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Hides the private-letter fragment only if it is on screen and returns true in that case, so
     * a caller can tell whether anything was hidden.
     */
    public boolean hideRoomMessageView() {
        if (privateLetterFragment == null) return false;
        if (privateLetterFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(privateLetterFragment).commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marker read in onCreate to drop the restored push or pull fragment.
        outState.putBoolean("cache", true);
    }
}
