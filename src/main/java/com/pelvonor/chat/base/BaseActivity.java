/*
 * Wraps every subclass screen in a vertical container that starts with its own status-bar spacer
 * view, styles the system bars, checks runtime permissions and routes app-wide local broadcasts to
 * overridable hook methods. onCreate runs setup in a fixed order: a guard that redirects to
 * MainActivity when MyApplication.flag is -1, registration with the application, window flags,
 * initView, status-bar styling, the default permission check, receiver registration and locale.
 * Subclass layouts then go through setContentView, which appends them to mainView below the
 * spacer. onPause stamps a start time that the next onResume turns into an away time for share
 * reporting. Permission results are dispatched by request code to a stored listener or to room,
 * speed-dating and location starts.
 */
package com.pelvonor.chat.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.wtbeautylibrary.widgets.ViewLive;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.BroadCastAction;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.CustomInsetsLinearLayout;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopInfoView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.listener.OnPermissionReqListener;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.PopVideoChatHelper;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomOnlineDialog;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomShareDialog;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.recdating.RecommendDatingVideoPopFloating;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.timchat.utils.PushNoticeView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The title-bar callbacks are empty except back, which finishes the activity; subclasses override
 * the ones their bar uses.
 */
public class BaseActivity extends AppCompatActivity implements TitleBarLayout.OnBarClickListener{

    /**
     * Root content view built in initView; the status-bar spacer is its first child and subclass
     * layouts are added after it.
     */
    protected LinearLayout mainView;
    /**
     * 权限申请码
     */
    public final static int PERMISSION_REQUEST_CODE = 1;

    /**
     * Request codes passed to ActivityCompat.requestPermissions and switched on in
     * onRequestPermissionsResult; codes 6, 7 and 8 have no case there, so their results reach
     * default and do nothing in this class.
     */
    public final static int PERMISSION_REQUEST_CODE_PUSH = 2;
    public final static int PERMISSION_REQUEST_CODE_LOCATE = 3;
    public final static int PERMISSION_REQUEST_CODE_SPEED = 4;
    public final static int PERMISSION_REQUEST_CODE_PUSH_VOICE = 5;
    public final static int PERMISSION_REQUEST_CODE_GDTACTION = 6;
    public static final int PERMISSION_REQUEST_CODE_POP_CHAT = 7;
    public static final int PERMISSION_REQUEST_CODE_READ_PHONE_STATUS = 8;
    public static final int PERMISSION_REQUEST_CODE_LOCATE_FOR_LIST = 9;


    /**
     *  权限数组，子类如果需要定制化，自行覆盖该变量
     */
    public String[] permissionManifest = new String[] {
    };

    public User user = new User();
    private LinearLayout.LayoutParams mmlayoutparams;
    private LayoutInflater inflater;
    private boolean destroyed = false;
    private String createIn = CreateInType.UNKNOWN.getValue();
    private int createId = 0;
    private String createInAction = "";
    /**
     * Reassigned to the runtime subclass's simple name near the end of onCreate, so it is still
     * empty while initView and the earlier onCreate steps run.
     */
    protected String TAG = "";//所有fragment必须要用到TAG,所以全部初始化

    /**
     * Read in onCreate right after initView; a subclass must make it false before super.onCreate
     * runs, for example in a field initializer, for the default white status-bar style to be
     * skipped.
     */
    protected boolean custom_status_bar = true;
    /**
     * Spacer sized to the status-bar height; it stays null below KitKat, which is why the color
     * and visibility methods null-check it.
     */
    private View statusBar;

    /**
     * Created and registered in nodeBroadcastReceiver, and unregistered both in finish and in
     * onDestroy.
     */
    private BroadcastReceiver receiveBroadCast;//全局通知Receiver
    /**
     * Set only by the three-argument permissionCheck and never cleared, so a later request made
     * through another overload may still notify the last listener stored.
     */
    private OnPermissionReqListener mOnPermissionReqListener;
    /**
     * Null means this activity holds no wake lock; set and cleared by acquireWakeLock and
     * releaseWakeLock.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Milliseconds, compared in shareOutTime with the span between onPause and the next onResume.
     */
    public static final int TIME_OUT_WHILE_SHARE = 8000; //分享出去后, 多久是算分享成功
    /**
     * mOutTime is computed in shareOutTime and mOutStartTime is stamped in onPause; both are reset
     * to 0 after each resume.
     */
    protected long mOutTime;
    protected long mOutStartTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the flag is -1 the activity redirects and returns, so none of the setup below runs:
        // no content view, no receiver and no registration with MyApplication.
        if (MyApplication.flag == -1) {
            protectApp();
            return;
        }


        MyApplication.getInstance().addActivity(this);

        // On API 19 and 20 only the translucent status flag is set; from API 21 it is cleared
        // again and the layout is drawn under the status bar while the window paints the bar
        // background, so the spacer view fills that area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        }



        // initView must come before setStatusBarStyle, because setStatusBarColor tints the spacer
        // view that initView creates.
        initView();
        if (custom_status_bar) {
            setStatusBarStyle(R.color.white, false, true);
        }


        // The no-argument check requests the entries of permissionManifest, which is empty here
        // unless a subclass overrides it, in which case nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCheck();
        }

        nodeBroadcastReceiver();

        TAG = getClass().getSimpleName();
        // Applies the language saved in preferences as the process default Locale.
        updateLocal(this);

    }

    /**
     * Splits the stored tag on '-': "zh-CN" gives language "zh" and country "CN", while "en" gives
     * country "". An empty or missing value leaves the locale untouched.
     */
    private void updateLocal(Context context) {
        String loc = PreferenceManager.getInstance()
                .getLocalLanguage();
        if (TextUtils.isEmpty(loc)) {
            return;
        }
        String[] models = loc.split("-");
        Locale sysLocale = new Locale(models[0], models.length > 1 ? models[1] : "");
        // Changes the JVM-wide default Locale, which affects formatting everywhere in the process,
        // then writes the same locale into the Configuration from the activity resources.
        Locale.setDefault(sysLocale);
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(sysLocale);
        context.createConfigurationContext(config);
    }

    /**
     * 设置窗口属性
     */
    protected void setWindowAttributes() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // SDK21及以上的设置
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().setNavigationBarColor(Color.WHITE);

                // Runs last because the setSystemUiVisibility call above replaced all flags, and
                // this call ORs the light-status-bar bit onto them.
                setStatusBarIconAndTextStyle(RootActivity.StatusBarIconAndTextStyle.DARK);

            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * 设置状态栏中图标和文字的颜色:SDK23及以上
     */
    protected void setStatusBarIconAndTextStyle(RootActivity.StatusBarIconAndTextStyle style) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = getWindow().getDecorView();
            if (style == RootActivity.StatusBarIconAndTextStyle.DARK) {//黑色图标
                // ORs only the light-status-bar bit into the current flags so the other visibility
                // bits survive.
                view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {//白色图标
                int vis = view.getSystemUiVisibility();
                // The bit is tested before the XOR because XOR on an unset bit would set it
                // instead of clearing it.
                if ((vis & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                        == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
                    view.setSystemUiVisibility(view.getSystemUiVisibility() ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }

    protected void protectApp() {//MyApplication的flag==-1时回到首页并关闭当前页
        Intent intent = new Intent(this,MainActivity.class);
        // 清除栈中MainActivity之上的页面
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 设置ContentView
     */
    private void initView() {
        inflater = LayoutInflater.from(this);
        mainView = new CustomInsetsLinearLayout(this);
        mainView.setOrientation(LinearLayout.VERTICAL);
        mmlayoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The spacer is added before any content, so layouts added later by setContentView always
        // sit below it.
        initStatusBar();
        mainView.setFitsSystemWindows(true);
        // Calls the two-argument setContentView, which this class does not override, so it does
        // not loop back into the one-argument override below.
        setContentView(mainView, mmlayoutparams);
    }

    /**
     * 初始化自定义状态栏
     */
    protected void initStatusBar() {
        // The height comes from ScreenUtil.getStatusBarHeight so the spacer covers the area the
        // full-screen layout flags draw under; the method is protected so a subclass can replace
        // or skip the spacer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar = new View(this);
            statusBar.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.getStatusBarHeight(BaseActivity.this)));
            mainView.addView(statusBar);
        }
    }

    /**
     * 动态设置状态栏颜色
     *
     * @param resId 状态栏填充色
     */
    public void setStatusBarColor(int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window's own bar is made transparent so the spacer's color shows through it.
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        if (statusBar != null) {
            // resId must be a color resource id; a raw color int would fail the resource lookup
            // and throw.
            statusBar.setBackgroundColor(getResources().getColor(resId));
        }
    }

    /**
     * 设置状态栏颜色和深色图标
     */
    public void setStatusBarStyle(int resid, boolean transParent, boolean colorBlack) {
        // Acts only from API 23; on older devices calls leave the bars as onCreate set them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            // Clears both translucent flags first so the transparent bar color set by
            // setStatusBarColor takes effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
//        Set the background color of the status bar to transparent or the color we need to set
            setStatusBarColor(resid);
//        Sets the color of the text
            if (colorBlack) {
                // Replaces all visibility flags with light-status-bar plus layout-fullscreen,
                // dropping LAYOUT_STABLE from onCreate; the else branch clears every flag.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            // Translucency is re-added only after the color and icon flags are applied.
            if (transParent) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
//        Set the status bar font color on miui
            Class<? extends Window> clazz = window.getClass();
            // Sets a vendor-specific dark-mode extra flag by reflection; on devices without that
            // class the lookup throws and the empty catch ignores it.
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // The mask is always the dark-mode flag and the value is that flag or 0, so only
                // that one bit is turned on or off.
                extraFlagField.invoke(window, colorBlack ? darkModeFlag : 0, darkModeFlag);
            } catch (Exception e) {
            }

//        Set the status bar icon color on meizu
            try {
                // A second vendor path reads two hidden WindowManager.LayoutParams fields, sets or
                // clears the dark-icon bit in the private flags and writes the params back;
                // missing fields make it a no-op.
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (colorBlack) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // setAttributes makes the window apply the changed params.
                window.setAttributes(lp);
            } catch (Exception e) {
            }


        }
    }

    /**
     * 隐藏状态栏
     */
    public void hideStatusBar() {
        // GONE removes the spacer's height, so the content moves up under the system bar.
        if (statusBar != null) {
            statusBar.setVisibility(View.GONE);
        }
    }

    /**
     * 显示状态栏
     */
    public void showStatusBar() {
        if (statusBar != null) {
            statusBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 禁止当前页截屏
     */
    public void forbiddenScreenCapture() {
        // FLAG_SECURE blocks screenshots and blanks the window in the recent-apps view; this class
        // never clears it again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void setContentView(int layoutResID) {

        // inflater is null when initView has not run, for example after the early return in
        // onCreate; initView then builds mainView and the spacer first.
        if (inflater == null) {
            initView();
        }
        // Inflated with a null parent, so the layout root's own layout_* attributes are dropped
        // and replaced by MATCH_PARENT in both directions.
        mainView.addView(inflater.inflate(layoutResID, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Closes the app's popup singletons bound to this activity once its state is saved, so none
     * stay attached while it may be stopped or recreated.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PopConfirmView.getInstance().close(this);
        PopInfoView.getInstance().close(this);
        PopLoading.getInstance().hide(this);
        PopMenuView.getInstance().close(this);
        MyWebView.getInstance().hide(this);
        VoiceRoomShareDialog.getInstance().close(this);
        VoiceRoomOnlineDialog.getInstance().close(this);
        PushNoticeView.getInstance().close(this);
    }

    @Override
    public void finish() {
        // Unregistering here as well as in onDestroy stops the hooks from being called between
        // finish and destruction.
        if (receiveBroadCast != null) {
            LocalBroadcastManager.getInstance(MyApplication.applicationContext).unregisterReceiver(receiveBroadCast);
        }

        // Same popup set as onSaveInstanceState, closed before super.finish.
        PopConfirmView.getInstance().close(BaseActivity.this);
        PopInfoView.getInstance().close(BaseActivity.this);
        PopLoading.getInstance().hide(BaseActivity.this);
        PopMenuView.getInstance().close(BaseActivity.this);
        MyWebView.getInstance().hide(BaseActivity.this);
        VoiceRoomShareDialog.getInstance().close(BaseActivity.this);
        VoiceRoomOnlineDialog.getInstance().close(BaseActivity.this);
        PushNoticeView.getInstance().close(BaseActivity.this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (receiveBroadCast != null) {
            LocalBroadcastManager.getInstance(MyApplication.applicationContext).unregisterReceiver(receiveBroadCast);
        }

        destroyed = true;

        // Pairs with addActivity in onCreate, but also runs after the early return that never
        // added this activity.
        MyApplication.getInstance().removeActivity(this);
    }

    protected void onResume() {
        super.onResume();

        ToastUtils.getInstance().resumeCancelToast();

        // The floating room layer is shown on every resumed page except AVChatActivity while
        // RoomController says a float is needed; onPause closes it again, so only the page in
        // front shows it.
        if (RoomController.getInstance().isNeedFloat() && !(this instanceof AVChatActivity)) {
            FloatingLayer.getInstance(this).setListener(new FloatingLayer.FloatingLayerListener() {
                @Override
                public void onClick() {
                    // A tap closes the layer and reopens the room; a nonzero chosen position is
                    // handed to setExtraInfo along with liveCount before startActivityFromFloat.
                    FloatingLayer.getInstance(BaseActivity.this).close();
                    BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                    if (baseRoomHelper != null) {
                        int position = baseRoomHelper.getChosen();
                        if (position != 0) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("chosen", position);
                            bundle.putInt("liveCount", baseRoomHelper.getLiveCount());
                            RoomController.getInstance().setExtraInfo(BaseActivity.this, bundle);
                        }
                    }
                    if (RoomController.getInstance().getRoomManager() != null) {
                        // Clean mode is switched off before the room activity is started.
                        RoomController.getInstance().getRoomManager().setCleanMode(false);
                    }
                    RoomController.getInstance().startActivityFromFloat(BaseActivity.this);
                }

                @Override
                public void onClose() {

                }

                @Override
                public void onShow() {

                }
            }).show(this);
        }

        shareOutTime();   //每个页面都会走各自的onResume, 这里分享可以这样处理, 哪怕从子级页面返回, 也是轮流执行到本方法的

        // Paired with the close call in onPause.
        RecommendDatingVideoPopFloating.getInstance(this).showOnResume(this);
        PopVideoChatHelper.getInstance().restartOnResume();   //悬浮窗返回app的时候, 继续来电逻辑
    }

    //计算分享时长
    protected void shareOutTime(){

        // Example: pause at 100000 ms and resume at 109500 ms gives 9500, above 8000, so
        // checkToReportShare runs. On the first resume mOutStartTime is still 0, so the difference
        // is the whole current time and also exceeds 8000.
        mOutTime = System.currentTimeMillis() - mOutStartTime;

        if(mOutTime > TIME_OUT_WHILE_SHARE) {
            checkToReportShare();
        }

        // Both values are cleared so only the span that starts at the next onPause counts.
        mOutStartTime = 0;
        mOutTime = 0;
    }

    /**
     * Empty hook called from shareOutTime after a long enough absence; subclasses override it to
     * report.
     */
    public void checkToReportShare() {}

    public void reportShareInfo(String type){
        // The room id comes from getRoomManager(), which is dereferenced without a check, so
        // callers need an active room manager.
        String mUrl = ApiUtils.getApiRoomShared("&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&type=" + type);
        // GET with a null body; the success listener passes the response to
        // MySingleton.showErrorCode inside a try, so errors there are only logged.
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(mUrl, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    MySingleton.showErrorCode(BaseActivity.this, response);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(BaseActivity.this, volleyError);
            }
        });
        // Initial timeout 5000 ms, up to 3 retries, and a backoff multiplier of 1, which in Volley
        // doubles the timeout on each retry: 5, 10, 20 and then 40 seconds.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(mJsonObjectRequest);
    }

    /**
     * back键的监听，取消Toast的显示
     */
    @Override
    public void onBackPressed() {
        ToastUtils.getInstance().cancelToast();
        super.onBackPressed();
    }

    public void setSwipeBackEnable(boolean enable) {
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onPause() {
        super.onPause();

        // Closed on every pause; the next page to resume decides in onResume whether to show it
        // again.
        FloatingLayer.getInstance(this).close();

        //下面两行是分享时长的代码
        mOutTime = 0;
        // Start of the away span that shareOutTime measures on the next resume.
        mOutStartTime = System.currentTimeMillis();

        RecommendDatingVideoPopFloating.getInstance(this).close();  //home键切后台, 悬浮窗关闭

    }

    public void onBarBackClick() {
        // The back button goes through finish, so the receiver and popups are cleaned up as in any
        // normal close.
        finish();
    }

    @Override
    public void onBarRightTextClick() {

    }

    @Override
    public void onBarRightMoreMenuClick() {

    }

    @Override
    public void onBarRightButtomClick() {

    }

    @Override
    public void onBarRightTextClick2() {

    }

    /**
     * 权限检查相关方法
     * 默认检查权限
     */
    protected void permissionCheck() {
        List<String> permissionList = new ArrayList<>();
        boolean allPermissionGranted = true;
        // Collects only the permissions not yet granted; if all are granted, no dialog is shown.
        for (String permission : this.permissionManifest) {
            if (PermissionChecker.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
                allPermissionGranted = false;
            }
        }
        //没有授权，申请权限
        if (!allPermissionGranted) {
            // Results return under PERMISSION_REQUEST_CODE, whose case also notifies any listener
            // left over from the three-argument overload.
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    /***
     * @description 权限查询 如果不满足就申请
     */
    public boolean permissionCheck(String[] manifest, int requestCode) {
        // Returns true only when every entry is already granted, and then no callback follows;
        // false means a dialog was started and the outcome arrives later in
        // onRequestPermissionsResult. An empty array returns true.
        List<String> permissionList = new ArrayList<>();
        boolean allPermissionGranted = true;
        for (String permission : manifest) {
            if (PermissionChecker.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
                allPermissionGranted = false;
            }
        }
        //没有授权，申请权限
        if (!allPermissionGranted) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), requestCode);
        }
        return allPermissionGranted;
    }

    public boolean permissionCheck(String[] manifest, int requestCode, OnPermissionReqListener listener) {
        // The listener is used by codes 1 and 9 on both outcomes, by code 4 only on grant and by
        // code 3 only on denial; codes 2 and 5 never call it.
        mOnPermissionReqListener = listener;

        List<String> permissionList = new ArrayList<>();
        boolean allPermissionGranted = true;
        for (String permission : manifest) {
            if (PermissionChecker.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
                allPermissionGranted = false;
            }
        }
        if (!allPermissionGranted) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), requestCode);
        }

        return allPermissionGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean allGranted = false;
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Each case counts the request as granted only if no result is PERMISSION_DENIED; empty
        // result arrays leave the flag true.
        switch (requestCode){
            case PERMISSION_REQUEST_CODE:
                allGranted = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    if (mOnPermissionReqListener != null)
                        mOnPermissionReqListener.onPermissionGranted();
                } else {
                    if (mOnPermissionReqListener != null)
                        mOnPermissionReqListener.onPermissionDenied();
                    // Denial shows the no_camera_permission string whatever permissions were
                    // requested.
                    Toast.makeText(this, R.string.no_camera_permission, Toast.LENGTH_LONG).show();;
                }
                break;
            case PERMISSION_REQUEST_CODE_PUSH_VOICE:
            case PERMISSION_REQUEST_CODE_PUSH:
                boolean grant = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        grant = false;
                    }
                }
                if (grant) {
                    // Code 2 starts a live room and code 5 a voice room once granted.
                    if (requestCode == PERMISSION_REQUEST_CODE_PUSH) {
                        RoomController.getInstance().startLiveRoom(this);
                    } else if (requestCode == PERMISSION_REQUEST_CODE_PUSH_VOICE) {
                        RoomController.getInstance().startVoiceRoom(BaseActivity.this);
                    }
                } else {
                    Toast.makeText(this, R.string.no_camera_permission, Toast.LENGTH_LONG).show();
                }
                break;
            case PERMISSION_REQUEST_CODE_SPEED:
                boolean isPermissioned = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isPermissioned = false;
                    }
                }
                if (isPermissioned) {
                    // A stored listener takes precedence; without one a grant opens
                    // SpeedDatingActivity directly.
                    if (mOnPermissionReqListener != null) {
                        mOnPermissionReqListener.onPermissionGranted();
                    } else {
                        SpeedDatingActivity.start(this);
                    }
                } else {
                    Toast.makeText(this, R.string.no_camera_permission, Toast.LENGTH_LONG).show();
                }
                break;
            case PERMISSION_REQUEST_CODE_LOCATE:
            case PERMISSION_REQUEST_CODE_LOCATE_FOR_LIST:
                allGranted = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        allGranted = false;
                        // This loop stops at the first denial, which gives the same result as
                        // scanning them all.
                        break;
                    }
                }
                if (allGranted) {
                    // Code 3 starts the application's location helper, while code 9 only notifies
                    // the listener; a denial notifies the listener for both.
                    if (requestCode == PERMISSION_REQUEST_CODE_LOCATE) {
                        MyApplication.locHelper.start();
                    } else {
                        if (mOnPermissionReqListener != null)
                            mOnPermissionReqListener.onPermissionGranted();
                    }
                } else {
                    if (mOnPermissionReqListener != null)
                        mOnPermissionReqListener.onPermissionDenied();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 子类覆盖以处理金币刷新广播
     */
    protected void refreshCoinsMsgReceive(Context context, Intent intent) {

    }

    /**
     * Empty hooks for the file-upload success and progress broadcasts, called from the receiver.
     */
    protected void refreshFileUploadSuccessReceive(Context context, Intent intent) {
    }

    protected void refreshFileUploadProgressReceive(Context context, Intent intent) {

    }

    protected void systemNoticeMsg(Context context, Intent intent) {
        try {
            // Expects a JSON string under "msg"; the contains check filters out obvious
            // non-matches before parsing.
            String msgData = intent.getStringExtra("msg");
            if (msgData == null) {
                return;
            }
            if (!msgData.contains("type")) {
                return;
            }
            JSONObject msgObject = new JSONObject(msgData);
            String type = msgObject.getString("type");

            // Only photo_pay and video_pay are handled; every other type is ignored.
            switch (type) {
                case "photo_pay":
                case "video_pay":
                    // 处理更新数据库
                    JSONObject dataObject = msgObject.getJSONObject("data");
                    // A notice about the user whose chat is currently on top is skipped here.
                    if (dataObject.has("uid")) {
                        Activity topActivityStance = MyApplication.getInstance().getTopActivityStance();
                        String tempUid = String.valueOf(dataObject.getString("uid"));
                        if (topActivityStance != null && topActivityStance instanceof ChatActivity &&
                                tempUid.equalsIgnoreCase(((ChatActivity) topActivityStance).getIdentify())) {
                            Log.d(TAG, "  systemNoticeMsg   topActivityStance");
                            return;//当前聊天页面收到消息不处理
                        }
                    }
                    // Needs coin_log inside data and chat_text_id at the top level, or handling
                    // stops.
                    if (!dataObject.has("coin_log") || null == dataObject.get("coin_log")) {
                        return;
                    }

                    if (!msgObject.has("chat_text_id")) {
                        return;
                    }

                    // coin_log is keyed by the to_uid value: with to_uid "42" it reads
                    // data.coin_log["42"], re-serializes it and parses it into Coin_log; a missing
                    // key throws and is caught below.
                    Coin_log para = JSON.parseObject(dataObject.getJSONObject("coin_log").getJSONObject(msgObject.getString("to_uid")).toString(), Coin_log.class);
                    if (null == para) {
                        return;
                    }
                    Log.d(TAG, "  systemNoticeMsg   update");
                    // Writes money, coins and beans onto the stored message that has this
                    // chat_text_id.
                    ChatRepository.getInstance().updateMessageById(msgObject.getString("chat_text_id"), para.getMoney(), para.getCoins(), para.getBeans());
                    break;
            }
        } catch (Exception e) {
            // Any JSON error ends handling here with only a stack trace.
            e.printStackTrace();
        }
    }

    /**
     * Empty hooks dispatched by the broadcast receiver; subclasses override the ones they need.
     */
    protected void refreshUnread(Intent intent) {
    }

    protected void loginMsgReceive(Context context, Intent intent) {
    }

    protected void readAllMessage() {
    }

    protected void loadFinish() {

    }

    protected void reloadMenuConfig() {

    }

    public void acquireWakeLock() {
        // Acquires only when none is held, so repeated calls do not stack; with no timeout, the
        // screen stays bright until releaseWakeLock.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SmsSyncService.sync() wakelock.");
            mWakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        // Called with no lock held, it only clears the field.
        if (mWakeLock != null) mWakeLock.release();
        mWakeLock = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public String getCreateIn() {
        return createIn;
    }

    public String getCreateInAction() {
        return createInAction;
    }

    public int getCreateInID() {
        return this.createId;
    }

    /**
     * Remembers the last view passed to addViewLive so the next call removes it first.
     */
    private ViewLive viewLive = null;

    public void addViewLive(ViewLive view) {
        // Does nothing when mainView was never built, as after the early return in onCreate.
        if (mainView != null) {
            if (viewLive != null) {
                mainView.removeView(viewLive);
            }
            viewLive = view;
            // Appended at the end of mainView with a width and height of 1 pixel.
            mainView.addView(view, 1, 1);
        }
    }

    private void nodeBroadcastReceiver() {
        // One receiver per activity maps each action to one hook; unmatched actions are ignored
        // and hook exceptions are caught, so a failing subclass handler does not break delivery.
        receiveBroadCast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    if (TextUtils.equals(action, BroadCastAction.ACTION_REFRESH_COINS)) {
                        // 账号信息更改进行通知到首页更新
                        refreshCoinsMsgReceive(context, intent);
                    } else if (TextUtils.equals(action, BroadCastAction.ACTION_REFRESH_FILE_UPLOAD_SUCCESS)) {
                        refreshFileUploadSuccessReceive(context, intent);
                    } else if (TextUtils.equals(action, BroadCastAction.ACTION_REFRESH_FILE_UPLOAD_PROGRESS)) {
                        refreshFileUploadProgressReceive(context, intent);
                    } else if (TextUtils.equals(action, BroadCastAction.ACTION_SYS_NOTICE)) {
                        systemNoticeMsg(context, intent);
                    } else if (TextUtils.equals(action, BroadCastAction.ACTION_LOGIN)) {
                        loginMsgReceive(context, intent);
                    } else if (TextUtils.equals(action, BroadCastAction.ACTION_READ_ALL_MESSAGE)) {
                        readAllMessage();
                    } else if (TextUtils.equals(action, BroadCastAction.ACTION_REFRESH_UNREAD)) {
                        refreshUnread(intent);
                    } else if (TextUtils.equals(action, BroadCastAction.ACTION_LOAD_FINISH)) {
                        loadFinish();
                    } else if (TextUtils.equals(action, BroadCastAction.ACTION_RELOAD_MENU_CONFIG)) {
                        reloadMenuConfig();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The filter must list every action tested in onReceive; an action missing here never
        // reaches the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadCastAction.ACTION_REFRESH_COINS);
        intentFilter.addAction(BroadCastAction.ACTION_REFRESH_FILE_UPLOAD_SUCCESS);
        intentFilter.addAction(BroadCastAction.ACTION_REFRESH_FILE_UPLOAD_PROGRESS);
        intentFilter.addAction(BroadCastAction.ACTION_SYS_NOTICE);
        intentFilter.addAction(BroadCastAction.ACTION_LOGIN);
        intentFilter.addAction(BroadCastAction.ACTION_READ_ALL_MESSAGE);
        intentFilter.addAction(BroadCastAction.ACTION_REFRESH_UNREAD);
        intentFilter.addAction(BroadCastAction.ACTION_LOAD_FINISH);
        intentFilter.addAction(BroadCastAction.ACTION_RELOAD_MENU_CONFIG);

        // Registered on the LocalBroadcastManager of the application context, so only in-process
        // broadcasts arrive; finish and onDestroy unregister from that same manager.
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).registerReceiver(receiveBroadCast, intentFilter);
    }

}
