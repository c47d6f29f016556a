/*
 * Drives a looping preview screen that shows sample profiles, each with a short video, before the
 * user signs in. onCreate fetches a list of profile entries once; setData takes the first entry,
 * fills the views and starts its video through FakeSpeedDatingPullHelper. Two delayed Handler
 * messages and the helper's first-frame callback share the flags mIsConnectionTime and
 * mRenderingStart: a countdown starts only once both a one-second minimum wait has passed and a
 * frame has rendered. When the countdown ends or no frame arrives in time, refresh moves to the
 * next entry. Once the list is empty, close opens LoginActivity and finishes.
 */
package com.pelvonor.chat.modules.fake;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.CircleTextProgressbar;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.customview.textview.DINTextView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.LoginPageMedia;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingPullHelper;
import com.pelvonor.chat.modules.widgets.LoginDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.FileUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FakeSpeedDatingActivity extends BaseActivity {

    /**
     * Message codes for the two connection-wait timers; they are posted on mHandler and dispatched
     * by MyHandler.
     */
    private static final int WHAT_ARRIVE_CONNECTION_WAITING_MIN_TIME = 104;
    private static final int WHAT_ARRIVE_CONNECTION_WAITING_MAX_TIME = 105;

    /**
     * 连接等待最小时间（1S）
     */
    private static final long CONNECTION_TIME_MIN = 1000;
    /**
     * 连接等待最大时间（4S）
     */
    private static final long CONNECTION_TIME_MAX = 4000;

    /**
     * Permissions checked before the login dialog opens from btn_connect or btn_rand; request code
     * 4 links the check to onRequestPermissionsResult.
     */
    private static final String permissionManifest[] = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Posts the MIN and MAX wait messages. It is held as a field so removeMessages can cancel
     * pending waits on refresh, stop, destroy and close.
     */
    private final Handler mHandler = new MyHandler(this);
    private FrameLayout video_layout;
    private SimpleDraweeView sdv_avatar;
    private TextView tv_nickname;
    private DINTextView tv_id;
    private FlowLayout mFlowLayout;
    private TextView tv_city;
    private TextView tv_age, detail_height, job;
    private TextView tv_sign;
    private CircleTextProgressbar tv_count_down;
    private TextView tv_count_down_label;
    private View loading_layout;
    private SimpleDraweeView sdv_loading;
    /**
     * Uid of the profile whose video is playing; stopPlay needs it, so it must be replaced only
     * after the old playback is stopped.
     */
    private String uid;
    private FakeSpeedDatingPullHelper speedDatingPullHelper;

    /**
     * Set when the one-second minimum wait has elapsed, so a later first frame can start the
     * countdown at once.
     */
    private boolean mIsConnectionTime;
    /**
     * Set when the player reports its first frame, so the minimum-wait handler can start the
     * countdown without posting the MAX timer.
     */
    private boolean mRenderingStart;
    /**
     * Countdown length in seconds; countDownUpdate turns it into milliseconds, 5 giving 5000.
     */
    private int mCountDownTime = 5;

    /**
     * Routes clicks by view id: btn_connect and btn_rand pass through the permission check before
     * the login dialog, while fav opens the dialog directly.
     */
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.btn_connect:
                case R.id.btn_rand:
                    showLoginDialog();
                    break;
                case R.id.btn_refresh:
                    refresh();
                    break;
                case R.id.close:
                    close();
                    break;
                case R.id.fav:
                    new LoginDialog(FakeSpeedDatingActivity.this).show();
                    break;

            }
        }
    };
    /**
     * Queue of profiles still to show; setData removes from the front, so each entry is shown
     * once.
     */
    private List<LoginPageMedia> login_page_media = new ArrayList<>();
    /**
     * Makes onResponse act on the first response only, so the list is not filled twice.
     */
    private boolean isLoadedData = false;
    /**
     * Kept so close and onDestroy can cancel the fetch; initData assigns it during onCreate,
     * before any click or destroy can reach those methods.
     */
    private JsonObjectRequest mMediaRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_speed_dating);
        hideStatusBar();
        initView();
        // init must run before initData, because the response handler reaches setData and
        // setDataSource, which do nothing while the helper is null.
        init();
        initData();
    }

    private void initView() {
        // On API 19 and later, the top bar is pushed down by the status bar height so the bar is
        // not drawn under it.
        if (Build.VERSION.SDK_INT >= 19) {
            View rl_status_bar = findViewById(R.id.rl_status_bar);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rl_status_bar.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.getStatusBarHeight(this);
            rl_status_bar.setLayoutParams(layoutParams);
        }
        video_layout = findViewById(R.id.video_layout);
        findViewById(R.id.close).setOnClickListener(noDoubleClickListener);
        sdv_avatar = findViewById(R.id.sdv_avatar);
        tv_nickname = findViewById(R.id.tv_nickname);
        tv_id = findViewById(R.id.tv_id);
        mFlowLayout = findViewById(R.id.speed_dating_describe);
        tv_city = findViewById(R.id.tv_city);
        tv_age = findViewById(R.id.tv_age);
        detail_height = findViewById(R.id.detail_height);
        job = findViewById(R.id.job);
        tv_sign = findViewById(R.id.tv_sign);
        tv_count_down = findViewById(R.id.tv_count_down);
        tv_count_down_label = findViewById(R.id.tv_count_down_label);
        loading_layout = findViewById(R.id.loading_layout);
        sdv_loading = findViewById(R.id.sdv_loading);
        findViewById(R.id.btn_refresh).setOnClickListener(noDoubleClickListener);
        findViewById(R.id.btn_rand).setOnClickListener(noDoubleClickListener);
        SimpleDraweeView connectController = findViewById(R.id.btn_connect);
        // Builds a local-resource URI from the drawable id, so Fresco can autoplay the animated
        // connect button.
        Uri uri = new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                .path(String.valueOf(R.drawable.doudong))
                .build();
        // Passing the previous controller lets Fresco reuse it instead of creating another.
        DraweeController draweeController =
                Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .setOldController(connectController.getController())
                        .build();
        connectController.setController(draweeController);
        connectController.setOnClickListener(noDoubleClickListener);
        findViewById(R.id.fav).setOnClickListener(noDoubleClickListener);
    }

    /**
     * Cancels the media list request, timers, the countdown and playback before leaving, so nothing
     * fires refresh on a finishing activity.
     */
    private void close() {
        mMediaRequest.cancel();
        login_page_media.clear();
        removeMsgConnectionWaiting();

        if (tv_count_down != null)
            tv_count_down.stop();
        if (speedDatingPullHelper != null) {
            speedDatingPullHelper.stopPlay(uid);
        }
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void refresh() {
        // Cancels pending waits and clears their flags first, so a stale MIN or MAX message or
        // flag cannot act on the next profile.
        removeMsgConnectionWaiting();
        mIsConnectionTime = false;
        mRenderingStart = false;
        // Shows the loading layer and resets the countdown before the next profile is loaded.
        showLoadingAnim();
        countDownEnd();
        setData();
    }

    private void showLoginDialog() {
        // The dialog opens only when permissionCheck returns true; otherwise
        // onRequestPermissionsResult opens it after all permissions are granted.
        if (permissionCheck(permissionManifest, 4)) {
            new LoginDialog(FakeSpeedDatingActivity.this).show();
        }
    }

    private void initData() {
        String url = ApiUtils.getApiAppLoginPageMedia();
        // Any error response, error code or parse failure leads to close, so the screen never
        // waits without data.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isLoadedData) {
                    isLoadedData = true;
                    try {
                        if (!MySingleton.showErrorCode(FakeSpeedDatingActivity.this, response)) {
                            // The entries are read from the login_page_media array; a null parse
                            // result leaves the list empty, and setData then closes the screen.
                            List<LoginPageMedia> list = JSON.parseArray(response.getString("login_page_media"), LoginPageMedia.class);
                            if (list != null) {
                                login_page_media.addAll(list);
                            }
                            setData();
                        } else {
                            close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        close();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                close();
            }
        });
        // Uses a 5000 ms initial timeout and up to three retries; when they are used up, the error
        // listener closes the screen.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        mMediaRequest = jsonRequest;
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Shows the next profile. An empty queue is the end condition, so it sends the user to login
     * instead of repeating entries.
     */
    private void setData() {
        if (login_page_media.isEmpty()) {
            close();
            return;
        }
        LoginPageMedia data = login_page_media.remove(0);
        tv_count_down_label.setText(data.getTitle());
        sdv_avatar.setImageURI(OtherUtils.getFileUrl(data.getAvatar()));
        tv_nickname.setText(data.getNickname());
        tv_id.setText("ID:" + data.getUid());
        // Tag views are rebuilt for each profile, with each tag given a random background from
        // ImageRes.
        mFlowLayout.removeAllViews();
        if (mFlowLayout != null && data.getTag_list() != null) {
            for (Tag tag : data.getTag_list()) {
                TextView speed_dating_describe = (TextView) LayoutInflater.from(this).inflate(R.layout.fragment_speed_dating_describe, mFlowLayout, false);
                speed_dating_describe.setText(tag.getName());
                speed_dating_describe.setBackgroundResource(ImageRes.getRandomColor());
                mFlowLayout.addView(speed_dating_describe);
            }
        }

        tv_city.setText(data.getProvince());
        tv_age.setText(data.getAge());

        // Appends "cm" to the height unless the value equals the literal shown, which is displayed
        // as is.
        detail_height.setText(String.format(TextUtils.equals("秘密", data.getDetail_height()) ? "%1$s" : "%1$scm", data.getDetail_height()));
        job.setText(data.getJob());
        tv_sign.setText(data.getSign());
        String url = OtherUtils.getFileDomainUrl(data.getVideo_url());
        // The previous video is stopped with the old uid before uid is overwritten; otherwise that
        // playback could no longer be addressed.
        if (speedDatingPullHelper != null) {
            speedDatingPullHelper.stopPlay(uid);
        }
        uid = data.getUid();
        setDataSource(url);
    }

    /**
     * Starts playback and the one-second minimum wait together, so the countdown cannot start
     * earlier than one second after playback begins.
     */
    private void setDataSource(String url) {
        Log.w(TAG, "url: " + url);
        if (speedDatingPullHelper != null) {
            speedDatingPullHelper.setOnPlayCallback(new SpeedDatingPullHelper.OnPlayCallback() {
                @Override
                public void onPlay(int state) {
                    // State 0 is what the helper sends on the first video frame. If the minimum
                    // wait has already passed, the MAX timer is cancelled and the countdown starts
                    // now; otherwise arriveConnectionWaitingMinTime starts it.
                    if (state == 0) {
                        mRenderingStart = true;
                        if (mIsConnectionTime) {
                            mIsConnectionTime = false;
                            mHandler.removeMessages(WHAT_ARRIVE_CONNECTION_WAITING_MAX_TIME);
                            initCountDown();
                        }
                    }
                }
            });
            speedDatingPullHelper.startPlay(this, video_layout, uid, url);
            mHandler.removeMessages(WHAT_ARRIVE_CONNECTION_WAITING_MIN_TIME);
            // Removing first keeps a single pending MIN message when setData runs again quickly.
            mHandler.sendEmptyMessageDelayed(WHAT_ARRIVE_CONNECTION_WAITING_MIN_TIME, CONNECTION_TIME_MIN);
        }
    }

    /**
     * Hides the loading layer and shows the starting second count before the progress bar runs.
     */
    private void initCountDown() {
        if (loading_layout != null)
            loading_layout.setVisibility(View.GONE);
        if (tv_count_down != null) {
            tv_count_down.setText(String.valueOf(mCountDownTime));
        }

        countDownUpdate();
    }

    private void countDownUpdate() {
        if (tv_count_down != null) {
            tv_count_down.setTimeMillis(mCountDownTime * 1000);
            tv_count_down.start();
            // When progress reaches 0, the bar is stopped and refresh loads the next profile, so
            // each profile plays for mCountDownTime seconds once its video is visible.
            tv_count_down.setCountdownProgressListener(0, new CircleTextProgressbar.OnCountdownProgressListener() {
                @Override
                public void onProgress(int what, int progress) {
                    if (progress == 0) {
                        if (tv_count_down != null)
                            tv_count_down.stop();
                        refresh();
                    }
                }
            });
        }
    }

    private void showLoadingAnim() {
        Uri uri = new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                .path(String.valueOf(R.drawable.speed_dating_loading))
                .build();
        DraweeController controller =
                Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .setOldController(sdv_loading.getController())
                        .build();
        // The controller is built using sdv_loading before this null check, so the check only
        // guards setController.
        if (sdv_loading != null)
            sdv_loading.setController(controller);
    }

    private void countDownEnd() {
        if (loading_layout != null)
            loading_layout.setVisibility(View.VISIBLE);
        if (tv_count_down != null) {
            tv_count_down.stop();
            tv_count_down.resetProgress();
        }
    }

    /**
     * Runs one second after playback starts. Example: a first frame at 0.6 s starts the countdown
     * here at 1 s. With no frame yet, the MAX timer is armed: a frame at 2.5 s cancels it and
     * starts the countdown, and no frame by 5 s skips the profile.
     */
    private void arriveConnectionWaitingMinTime() {
        mIsConnectionTime = true;
        if (mRenderingStart) {
            mRenderingStart = false;
            initCountDown();
        } else {
            mHandler.removeMessages(WHAT_ARRIVE_CONNECTION_WAITING_MAX_TIME);
            mHandler.sendEmptyMessageDelayed(WHAT_ARRIVE_CONNECTION_WAITING_MAX_TIME, CONNECTION_TIME_MAX);
        }
    }

    /**
     * Reached when no first frame came within four seconds after the minimum wait, so the profile
     * is skipped.
     */
    private void arriveConnectionWaitingMaxTime() {
        refresh();
    }

    private void removeMsgConnectionWaiting() {
        mHandler.removeMessages(WHAT_ARRIVE_CONNECTION_WAITING_MIN_TIME);
        mHandler.removeMessages(WHAT_ARRIVE_CONNECTION_WAITING_MAX_TIME);
    }

    private void init() {
        speedDatingPullHelper = new FakeSpeedDatingPullHelper();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending waits are dropped while the screen is hidden, so they cannot skip profiles in
        // the background.
        removeMsgConnectionWaiting();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Performs the same teardown as close, without navigating, for cases where the activity is
        // destroyed some other way.
        mMediaRequest.cancel();
        removeMsgConnectionWaiting();
        if (tv_count_down != null)
            tv_count_down.stop();
        if (speedDatingPullHelper != null) {
            speedDatingPullHelper.stopPlay(uid);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 4) {
            // flag stays true only if every requested permission was granted.
            boolean flag = true;
            for (int i = 0; i < permissions.length; i++) {
                // Any denial blocks the dialog; a READ_EXTERNAL_STORAGE denial shows no toast
                // because msg_Id stays 0.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    flag = false;
                    int msg_Id = 0;
                    if (Manifest.permission.CAMERA.equals(permissions[i])) {
                        msg_Id = R.string.no_camera_permission;
                    }
                    if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                        msg_Id = R.string.no_camera_permission;
                    }
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                        msg_Id = R.string.no_camera_permission;
                    }

                    if (msg_Id != 0)
                        Toast.makeText(this, msg_Id, Toast.LENGTH_SHORT).show();
                }
            }
            // After a full grant on a first install, a background thread clears the cache
            // directory and downloads all resource files; then showLoginDialog runs its check
            // again.
            if (flag) {
                if (PreferenceManager.getInstance().getFirstInstall()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileUtils.deleteFileNoDirectory(new File(AppHelper.getLBRootCachePathDir()));
                            ResourceHelper.getInstance().DownloadAllResourceFile();
                        }
                    }).start();
                }
                showLoginDialog();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 101 and RESULT_OK finishes this screen.
        if (requestCode == 101 && resultCode == RESULT_OK)
            finish();
    }

    /**
     * Holds the activity weakly, so delayed wait messages do not keep a finished activity alive;
     * messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<FakeSpeedDatingActivity> fakeSpeedDatingActivityWeakReference;

        public MyHandler(FakeSpeedDatingActivity activity) {
            fakeSpeedDatingActivityWeakReference = new WeakReference<FakeSpeedDatingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final FakeSpeedDatingActivity activity = fakeSpeedDatingActivityWeakReference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case WHAT_ARRIVE_CONNECTION_WAITING_MIN_TIME:
                    activity.arriveConnectionWaitingMinTime();
                    break;
                case WHAT_ARRIVE_CONNECTION_WAITING_MAX_TIME:
                    activity.arriveConnectionWaitingMaxTime();
                    break;
            }
        }
    }
}
