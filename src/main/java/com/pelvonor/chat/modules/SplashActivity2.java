/*
 * Serves as the entry screen and decides where the user goes next. onCreate drops duplicate
 * launches, opens the per-user Realm database when a user id is stored, stops MessagePopService
 * and calls toMain1. toMain1 starts the system-config request and a background thread that starts
 * the beauty library, and both call toMain2 when done. toMain2 is synchronized and guarded by
 * isToMain, so only the first caller navigates. It sends users with no stored id to login,
 * incomplete profiles to the matching setup screen, and complete ones to the adolescent-mode
 * screen or MainActivity. After a gender pick (request 200), the gender is saved and isToMain is
 * cleared so the routing runs again.
 */
package com.pelvonor.chat.modules;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.wtbeautylibrary.WTBeautyApiManager;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.LiteBaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.Migration;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.adolescent.activity.AdolescentModelActivity;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.modules.fake.FakeSpeedDatingActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.common.db.RealmManager;
import com.tencent.qcloud.timchat.pop.MessagePopService;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SplashActivity2 extends LiteBaseActivity {
    private static final String TAG = "SplashActivity2";

    private static final long SPLASH_DELAY_MILLIS = 100L;

    /**
     * 开屏后跳转到下一个界面的数值标记，用于handler的消息标记字段
     */
    private static final int MESSAGE_WHAT_LOCATION_TO_MAIN = 0;

    /**
     * 权限申请请求码
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    // 弱引用 handler
    private MyHandler handler = new MyHandler(this);
    /**
     * Set to true at construction and cleared by the first onCreate. A later onCreate on the same
     * instance finishes at once.
     */
    private boolean onCreate = true;
    /**
     * Becomes true once navigation has begun. toMain1's callbacks check it, and onActivityResult
     * clears it to allow routing a second time.
     */
    private boolean isToMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (onCreate) {
            onCreate = false;
        } else {
            finish();
            return;
        }
        MyApplication.flag = 0;
        super.onCreate(savedInstanceState);
        // If the app's task already holds other screens, this splash finishes and leaves that
        // stack as it is instead of running the start-up flow again.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            // After the activity is recreated, the launch intent is replaced with an empty one, so
            // its extras such as "identify" are not forwarded to MainActivity again.
            setIntent(new Intent());
        }
        PreferenceManager.getInstance().setCloseDrawoverlaysPermission(false);
        setContentView(R.layout.splash_activity);

        // 缓存
        if (PreferenceManager.getInstance().getUserId() > 0) {
            AppHelper.getLBRootCachePathDir();
            // The database file is named per user, for example user 42 opens "chat_42.realm" in
            // the database cache directory. The root cache directory is requested first.
            RealmManager.init(MyApplication.applicationContext, "chat_" + PreferenceManager.getInstance().getUserId() + ".realm", AppHelper.getDatabaseCachePathDir(), new Migration());
        }

        stopService(new Intent(this, MessagePopService.class));
        toMain1();
    }

    public void toMain1() {
        // 配置信息
        UserHelper.sys_config(true, new UserHelper.ResponseCallBack() {
            @Override
            public void onResponse() {
                if (!isToMain)
                    toMain2();
            }
        });

        // 异步
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starting the beauty library happens off the main thread. Its completion is the
                // second trigger for toMain2.
                initWT();
                if (!isToMain)
                    toMain2();
                // Resource files are downloaded only when the storage write permission is already
                // granted, after navigation has been started.
                if (PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
                    ResourceHelper.getInstance().DownloadAllResourceFile();
                }
            }
        }).start();
    }

    /**
     * 跳转
     */
    public synchronized void toMain2() {
        // Together with synchronized, this check-then-set lets only the first of the two callers
        // in toMain1 go on to navigate.
        if (isToMain)
            return;
        isToMain = true;
        if (PreferenceManager.getInstance().getUserId() > 0) {
            UserHelper.getInstance().getPerfectUserInfo(new UserHelper.OnPerfectUserInfocallBack() {
                @Override
                public void OnPerfectUserInfo(int status) {
                    // A status of -1 goes to login, and 1 to 4 open the missing profile step. Each
                    // of these finishes the splash.
                    switch (status) {
                        case -1:
                            startLoginActivity();
                            finish();
                            break;
                        case 1:
                            Intent intent = new Intent(SplashActivity2.this, GenderSelectActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        case 2:
                            Intent intent1 = new Intent(SplashActivity2.this, UploadingAvatarActivity.class);
                            startActivity(intent1);
                            finish();
                            break;
                        case 3:
                            Intent intent2 = new Intent(SplashActivity2.this, LoginSetNickNameActivity.class);
                            startActivity(intent2);
                            finish();
                            break;
                        case 4:
                            Intent intent3 = new Intent(SplashActivity2.this, LoginSetAgeActivity.class);
                            startActivity(intent3);
                            finish();
                            break;
                        default:
                            // While this user has not left adolescent mode, that screen opens and
                            // the splash is not finished. The return skips MainActivity.
                            if (!PreferenceManager.getInstance().getIsQuitAdolescentModel(String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                                Intent intent5 = new Intent(SplashActivity2.this, AdolescentModelActivity.class);
                                startActivity(intent5);
                                return;
                            }
                            Intent intent7 = new Intent(SplashActivity2.this, MainActivity.class);
                            // The "identify" and "type" extras from the launch intent are passed
                            // through to MainActivity, which onNewIntent keeps current.
                            if (getIntent() != null && getIntent().hasExtra("identify")) {
                                intent7.putExtra("identify", getIntent().getStringExtra("identify"));
                                intent7.putExtra("type", getIntent().getSerializableExtra("type"));
                            }
                            intent7.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent7);
                            finish();

                    }
                }
            });
        } else {
            startLoginActivity();
            finish();
        }
    }

    /**
     * 获取登录页面类型
     */
    private void getLoginType() {
        String url = ApiUtils.getApiAppLoginPageType();
        JsonObjectRequest request = new JsonObjectRequest(url,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!MySingleton.showErrorCode(SplashActivity2.this, response)) {
                                // A login_page_type of "0" opens the regular login. Any other
                                // value opens FakeSpeedDatingActivity. A server error, an
                                // exception or a network error also falls back to login.
                                if (TextUtils.equals("0", response.optString("login_page_type"))) {
                                    startLoginActivity();
                                    finish();
                                } else {
                                    startActivity(new Intent(SplashActivity2.this, FakeSpeedDatingActivity.class));
                                    finish();
                                }
                            } else {
                                startLoginActivity();
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            startLoginActivity();
                            finish();
                        }
                    }
                }
        , new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                startLoginActivity();
                finish();
            }
        });
        // A 5000 ms timeout with 0 retries, so a slow server sends the user to login after a
        // single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isFail = false;
        int resId;
        // Only request code 1 is checked. A denied read or write storage permission shows a toast
        // and marks failure. Other denied permissions are ignored.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                // Only refused storage permissions count as failure here.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    resId = 0;
                    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])
                            || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                        resId = R.string.no_camera_permission;
                        isFail = true;
                    }
                    if (resId != 0) {
                        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        // Unless a storage permission was refused, the stored user's Realm database is opened, in
        // the same way as in onCreate.
        if (!isFail) {
            AppHelper.getLBRootCachePathDir();
            RealmManager.init(MyApplication.applicationContext, "chat_" + PreferenceManager.getInstance().getUserId() + ".realm", AppHelper.getDatabaseCachePathDir(), new Migration());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest intent, so toMain2 reads current extras.
        setIntent(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Removing the exit animation applies to every finish() path on this screen.
        overridePendingTransition(0, 0);
    }

    private void initWT() {
        WTBeautyApiManager.start(MyApplication.applicationContext);
    }

    static class MyHandler extends Handler {
        private final WeakReference<SplashActivity2> weakReference;

        public MyHandler(SplashActivity2 activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The only message handled re-runs toMain1, and only while the activity is still
            // alive.
            SplashActivity2 splashActivity = weakReference.get();
            if (splashActivity == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_WHAT_LOCATION_TO_MAIN:
                    splashActivity.toMain1();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the gender picker returns OK with request code 200. The chosen gender comes
        // from "selectedGender", defaulting to 0, and a value of 2 also records buried point
        // "120".
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            PopLoading.getInstance().setText("请稍后").show(SplashActivity2.this);

            int gender = data.getIntExtra("selectedGender", 0);
            if (gender == 2) {
                BuriedPointHelper.doBuriedPoint("120");
            }

            String url = ApiUtils.getApiUserSetGender("&gender=" + gender);
            JsonObjectRequest request = new JsonObjectRequest(url,null,
                    response -> {
                        PopLoading.getInstance().hide(this);
                        if (!MySingleton.showErrorCode(this, response)) {
                            PreferenceManager.getInstance().setUserGender(gender);
                            // After the server accepts the gender, it is stored locally and
                            // isToMain is cleared, so toMain1 can route again and toMain2 reads
                            // the updated profile status.
                            isToMain = false;
                            toMain1();
                        }
                    },
                    error -> {
                        // If the request fails, the error is shown and the loading popup closes,
                        // leaving the user on the splash.
                        MySingleton.showVolleyError(this, error);
                        PopLoading.getInstance().hide(this);
                    });
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
            MySingleton.getInstance().addToRequestQueue(request);
        }
    }

}
