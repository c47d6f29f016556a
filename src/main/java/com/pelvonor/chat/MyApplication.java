/*
 * Acts as the process-wide application object: it stores itself and its context in static fields,
 * registers activity lifecycle callbacks, and in the main process only sets up preferences,
 * analytics, push, image loading, HTTP clients and location. Activities register through
 * addActivity and removeActivity into a shared static list, and the last entry is treated as the
 * top screen. A Handler-driven runnable sends a periodic heart-beat request, every 3 seconds while
 * a room is open and every 10 seconds otherwise. It builds the query from room state and the top
 * activity, then feeds the JSON reply back into the room helpers and PK state. Counting started
 * activities drives the leave_app flag and ends a speed-dating float window when the app goes to
 * the background.
 */
package com.pelvonor.chat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.roomlibrary.RoomApiManager;
import com.torvalia.wtbeautylibrary.WTBeautyApiManager;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.nostra13.universalimageloader.utils.L;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.config.AppConstants;
import com.pelvonor.chat.config.HttpHeaderOptions;
import com.pelvonor.chat.config.PackageNameEnum;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.interceptor.LoggingTimeInterceptor;
import com.pelvonor.chat.modules.avchat.PopVideoChatHelper;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.avchat.manager.AVChatManager;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.floating.DatingFloatingService;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.speeddating.model.StartDating;
import com.pelvonor.chat.preference.ChatPreferenceManager;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ErrorUtil;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.common.image.ImageLoaderUtil;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.utils.PushNoticeUtil;
import com.tencent.qcloud.timchat.utils.PushUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";

    public static Context applicationContext;
    public static int flag = -1;

    /**
     * Server timestamp in milliseconds from the last heart-beat reply that carried created_at_ms.
     * A pk_info payload is handled only when a reply's value is strictly greater than this.
     */
    public long mPkCreatAtTime;

    public boolean isNewUser()
    {
        return mIsNewUser;
    }

    public void setNewUser(boolean is)
    {
        this.mIsNewUser = is;
    }

    private boolean isFirstNetworkChange = true;

    /**
     * Live activities in the order addActivity received them; the last element counts as the top
     * screen, and the heart-beat loop keeps rescheduling only while this list is non-empty.
     */
    public static List<Activity> activityList = new LinkedList<Activity>();

    /**
     * Set true when a BaseRoomActivity is added and false when one is removed; it switches the
     * heart-beat to the 3-second cadence and is one input of getExistRoom.
     */
    public static boolean existRoom = false;

    /**
     * Updated from each successful heart-beat reply: true only when its seen_burn_switch field is
     * the string "1", false for any other value or when the field is absent.
     */
    public static boolean seen_burn_switch = false;

    //是否是新用户
    private static boolean mIsNewUser = false;

    //是否正在约会中
    private boolean mIsSpeedDating = false;

    /**
     * Filled in by setOAID's callback, so it reads as empty until that callback has run.
     */
    private String oaid = "";

    private boolean mHasNewFavDynamic = false;

    public String getOaid() {
        return oaid;
    }

    public StartDating mStartDating;

    public boolean isSpeedDating() {
        return mIsSpeedDating;
    }

    public void setSpeedDating(boolean mIsSpeedDating) {
        this.mIsSpeedDating = mIsSpeedDating;
    }

    /**
     * Set first thing in onCreate, so getInstance returns null for code that runs before the
     * application object is created.
     */
    private static MyApplication _instance;

    public static MyApplication getInstance() {
        return _instance;
    }

    /**
     * On any configuration change the open room helper is closed and the launcher activity is
     * restarted in a cleared task. exit then finishes every tracked activity and ends the process,
     * so the app comes back as a fresh process instead of recreating its screens.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (RoomController.getInstance()!=null&&RoomController.getInstance().getBaseRoomHelper()!=null){
            RoomController.getInstance().getBaseRoomHelper().onClose();
        }
        Intent intent = getPackageManager()
                .getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getInstance().exit();

    }

    /**
     * Runs in every process of the app. The static instance, context, lifecycle callbacks, version
     * and channel are set everywhere, while everything inside the isMainProcess branch is skipped
     * in other processes.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        _instance = this;

        applicationContext = this;

        // Registered ahead of the process check, so the started-activity count behind leave_app is
        // kept in every process.
        handleTaskRecents();

        Log.setDebug(false);

        boolean isMainProcess = isMainProcess();

        L.writeLogs(false);

        VERSION_CODE = OtherUtils.getVersionCode(this);

        VERSION_NAME = OtherUtils.getVersionName(this);

        CHANNEL_NAME = OtherUtils.readChannel(this);

        if (isMainProcess) {
            // Must run before HttpHeaderOptions.init further down, which receives mClientId; it
            // also pushes the id into HttpHeaderOptions directly.
            getClientId();

            wtEnabled = WTBeautyApiManager.wtEnabled(this);
            // The preference managers are initialised before initUmeng, which reads the user id
            // and agreement flag from PreferenceManager.
            PreferenceManager.init(this);
            PreferenceManager2.init(this);
            ChatPreferenceManager.init(this);

            initUmeng();

            PushUtil.getInstance();
            PushNoticeUtil.getInstance();

            ImageLoaderUtil.getInstance().init(this);


            OkHttpClient client = new OkHttpClient().newBuilder().build();
            Set<RequestListener> requestListeners = new HashSet<>();
            requestListeners.add(new RequestLoggingListener());
            File cacheDir = getApplicationContext().getCacheDir();
            // Large images get a 500 MB disk cache that shrinks to 150 MB when disk space is very
            // low. Small images get a separate 150 MB cache, or 100 MB on very low space, and both
            // sit under the app cache directory.
            DiskCacheConfig mainDiskCacheConfig = DiskCacheConfig.newBuilder(this)
                    .setBaseDirectoryName("image_cache")
                    .setBaseDirectoryPath(cacheDir)
                    .setMaxCacheSize(500 * ByteConstants.MB)
                    .setMaxCacheSizeOnVeryLowDiskSpace(150 * ByteConstants.MB)
                    .build();
            DiskCacheConfig smallImageDiskCacheConfig = DiskCacheConfig.newBuilder(this)
                    .setBaseDirectoryPath(cacheDir)
                    .setBaseDirectoryName("image_small_cache")
                    .setMaxCacheSize(150 * ByteConstants.MB)
                    .setMaxCacheSizeOnVeryLowDiskSpace(100 * ByteConstants.MB)
                    .build();
            // Fresco fetches through the plain OkHttp client built above, downsamples decoded
            // images and logs each request through RequestLoggingListener.
            ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(this, client)
                    .setDownsampleEnabled(true)
                    .setRequestListeners(requestListeners)
                    .setMainDiskCacheConfig(mainDiskCacheConfig)
                    .setSmallImageDiskCacheConfig(smallImageDiskCacheConfig)
                    .build();
            Fresco.initialize(this, config);

            // A separate client for OkHttpUtils with 20-second connect and read timeouts and a
            // timing interceptor; it shares no settings with the image client.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new LoggingTimeInterceptor())
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            OkHttpUtils.initClient(okHttpClient);

            //定位服务
            locHelper = new LocHelper();

            RoomApiManager.init();

            HttpHeaderOptions.getInstance().init(this, mClientId);

            //初始化本地礼物数据
            initGiftItemData();

            //获取 oaid
            setOAID();
        }

    }

    /**
     * The id arrives through a callback, so getOaid returns an empty string until it fires; the
     * value is stored as delivered.
     */
    private void setOAID() {
        UMConfigure.getOaid(this, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                LogUtil.log("oaid --> " + oaid);
                MyApplication.this.oaid = oaid;
            }
        });
    }

    public static String CHANNEL_NAME;

    public static int VERSION_CODE;

    public static String VERSION_NAME;

    /**
     * Reset to SpeedDatingConstants.STATE_IDLE by endDating.
     */
    public static int SpeedDatingState;

    public static LocHelper locHelper;

    /**
     * Result of WTBeautyApiManager.wtEnabled, assigned only in the main process and left false in
     * the others.
     */
    public static boolean wtEnabled;

    private static final int MESSAGE_HEART_BEAT_INTERVAL = 10000; //heart_beat 每次间隔为10秒 非房间状态
    private static final int MESSAGE_HEART_BEAT_ROOM_INTERVAL = 3000; //heart_beat 每次间隔为3秒 房间状态
    /**
     * Created while the application object is constructed on the main thread, so the heart-beat
     * runnable runs there.
     */
    Handler handler = new Handler();
    public static boolean hasHeartBeat; //是否已经开启心跳包，false-没有心跳，true-已有心跳
    /**
     * Each run first re-posts itself and only then sends one request. The delay is 3 seconds while
     * a room activity, a floating room or a Zego room exists, and 10 seconds otherwise. For
     * example, with a room open, requests go out at 0, 3 and 6 seconds. When activityList is empty
     * nothing is re-posted, and the loop stays stopped until a method that posts it is called
     * again.
     */
    Runnable backgroundRunning = new Runnable() {

        @Override
        public void run() {
            if (activityList != null && activityList.size() > 0) { //有打开的页面
                if (existRoom || RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
                    handler.postDelayed(backgroundRunning, MESSAGE_HEART_BEAT_ROOM_INTERVAL); // 等待3秒以后再调用本身
                } else {
                    handler.postDelayed(backgroundRunning, MESSAGE_HEART_BEAT_INTERVAL); // 等待10秒以后再调用本身
                }
                hasHeartBeat = true;
                backgroundRunning();
            }
        }
    };

    /**
     * Prefers the Android ID and falls back to OtherUtils.getPsuedoUniqueID when that is null or
     * empty. Each call recomputes the id, overwrites mClientId and pushes it into
     * HttpHeaderOptions before returning it.
     */
    public String getClientId() {

        String androidId = OtherUtils.getAndroidId(this);

        if (TextUtils.isEmpty(androidId)) {
            // 如果ANDROID_ID为null，采用硬件信息拼接方式生成
            mClientId = OtherUtils.getPsuedoUniqueID();
        } else {
            mClientId = androidId;
        }

        HttpHeaderOptions.getInstance().setClientId(mClientId);

        return mClientId;
    }
    //手机唯一标识
    private String mClientId = "";

    /**
     * Returns this application object and also stores it again in the static applicationContext.
     */
    public Context getMyApplicationContext() {
        applicationContext = this;
        return this;
    }

    private PackageNameEnum packageNameEnum;

    /**
     * Resolved lazily and cached in packageNameEnum; every package name, matched or not, maps to
     * the same COM_XIAOSUIYUE_HUADENG constant.
     */
    public PackageNameEnum getPackageNameEnum() {
        if (this.packageNameEnum != null) {
            return this.packageNameEnum;
        }

        String aPackage = getPackageName();
        switch (aPackage) {
            case "com.xiaosuiyue.huadeng":
                this.packageNameEnum = PackageNameEnum.COM_XIAOSUIYUE_HUADENG;
                break;
            default:
                this.packageNameEnum = PackageNameEnum.COM_XIAOSUIYUE_HUADENG;
                break;
        }
        return packageNameEnum;
    }

    /**
     * Before login (user id 0 or below) and without privacy agreement, only pre-initialisation
     * runs. A logged-in user or an accepted agreement gets full initialisation with the phone
     * device type. Logging is switched off and the normal analytics scenario is set in every case.
     */
    private void initUmeng() {
        if (PreferenceManager.getInstance().getUserId() <= 0) {
            if (!PreferenceManager.getInstance().isAgreeToPrivateAgreement()) {
                UMConfigure.preInit(this, AppConstants._UM_APP_KEY_, CHANNEL_NAME);
            } else {
                UMConfigure.init(this, AppConstants._UM_APP_KEY_, CHANNEL_NAME, UMConfigure.DEVICE_TYPE_PHONE, "UMENG_PUSH_SECRET_PLACEHOLDER");
            }
        } else {
            UMConfigure.init(this, AppConstants._UM_APP_KEY_, CHANNEL_NAME, UMConfigure.DEVICE_TYPE_PHONE, "UMENG_PUSH_SECRET_PLACEHOLDER");
        }

        // 是否开启日志，发布时请关闭
        UMConfigure.setLogEnabled(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }


    /**
     * 判断本次启动是不是在主进程
     */
    private boolean isMainProcess() {
        // Compares the name read from /proc with a fixed process name. When the read fails,
        // getCurrentProcessNameByFile returns its fallback name, which differs from this one, so
        // main-process setup is skipped.
        String currentProcessNameByFile = getCurrentProcessNameByFile();
        String targetMainProcessName = "com.laolaiyue.dating";
        boolean result = targetMainProcessName.equals(currentProcessNameByFile);
        return result;
    }

    /**
     * 获取当前进程名称
     */
    private static String getCurrentProcessNameByFile() {
        try {
            // /proc/<pid>/cmdline starts with the process name; trim also strips its trailing NUL
            // characters, since it removes every character at or below a space.
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            String processName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null first line that makes trim throw, returns this fixed
            // name instead of propagating.
            return "com.xiaosuiyue.huadeng";
        }
    }

    /**
     * True if the flag is set or any tracked activity is a BaseRoomActivity, so it still reports a
     * room when the flag was cleared by removing a different room activity.
     */
    public boolean getExistRoom() {
        return existRoom || hasRoomActivity();
    }


    /**
     * Appends to the end, making the activity the top screen; null is ignored. Adding a room
     * activity cancels any pending run and posts the heart-beat at once. The remove keeps only one
     * loop alive, and existRoom then makes the runnable choose the 3-second interval.
     */
    public void addActivity(Activity activity) {
        if (activity != null) {
            activityList.add(activity);

            if (activity instanceof BaseRoomActivity) {
                existRoom = true;
                //删除线程再重新创建线程，保证3秒心跳效果
                handler.removeCallbacks(backgroundRunning);
                handler.postDelayed(backgroundRunning, 0);
                hasHeartBeat = true;
            }
        }
    }

    /**
     * Removes the first matching entry. When a room activity leaves and neither a floating room
     * nor a Zego room remains, the pending run is cancelled and restarted after 10 seconds, but
     * only if a user token is stored. Without a token the heart-beat stays stopped, and if a
     * floating or Zego room remains the existing loop continues untouched.
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            activityList.remove(activity);

            if (activity instanceof BaseRoomActivity) {
                existRoom = false;
                if (!RoomController.getInstance().isNeedFloat() && !RoomController.getInstance().isExistZegoRoom()) {
                    //删除线程，保证10秒心跳效果
                    handler.removeCallbacks(backgroundRunning);
                    if (!TextUtils.isEmpty(PreferenceManager.getInstance().getUserToken())) {
                        handler.postDelayed(backgroundRunning, 10000);
                    }
                }

                hasHeartBeat = true;
            }
        }
    }

    /**
     * 获取当前界面的Activity堆栈
     */
    public Activity getTopActivityStance() {
        // Returns the last-added entry, or null when no activity is tracked.
        if (activityList.size() > 0) {
            return activityList.get(activityList.size() - 1);
        }
        return null;
    }


    /**
     * 获取当前使用的 context
     */
    public Context getTopAct() {
        // Falls back to the application context when no activity is tracked, so callers get a
        // non-null context once onCreate has run.
        Context context = getTopActivityStance();
        if (context == null) {
            context = applicationContext;
        }
        return context;
    }

    /**
     * 获取当前界面的Activity堆栈(排除语音通话界面)
     */
    public Activity getTopNoAvChatActivityStance() {
        if (!activityList.isEmpty()) {
            // Walks from the newest entry down, skipping AVChatActivity instances. For [Main,
            // Room, AVChat] it returns Room, and for a list holding only AVChatActivity entries it
            // returns null.
            for (int i = activityList.size() - 1; i >= 0; i--) {
                if (!(activityList.get(i) instanceof AVChatActivity)) {
                    return activityList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 判断是否当前堆栈中存在某个实例对象
     */
    public boolean hasRoomActivity() {
        boolean existRoom = false;
        for (int i = 0; i < activityList.size(); i++) {
            if (activityList.get(i) instanceof BaseRoomActivity) {
                existRoom = true;
                break;
            }
        }
        return existRoom;
    }

    /**
     * 判断是否当前堆栈中存在某个实例对象
     */
    public boolean hasActivity(String className) {
        boolean existRoom = false;
        for (int i = 0; i < activityList.size(); i++) {
            // Matches on the simple class name, ignoring case, so same-named classes in different
            // packages are not told apart.
            if (activityList.get(i).getClass().getSimpleName().equalsIgnoreCase(className)) {
                existRoom = true;
                break;
            }
        }
        return existRoom;
    }

    public Activity getActivity(String className) {
        // Returns the oldest matching entry, because the scan runs from the start of the list.
        for (int i = 0; i < activityList.size(); i++) {
            if (activityList.get(i).getClass().getSimpleName().equalsIgnoreCase(className)) {
                return activityList.get(i);
            }
        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files right after the base context is attached, before
        // onCreate touches classes that may live in them.
        MultiDex.install(MyApplication.this);
    }


    /**
     * 关闭所有的Activity
     */
    public void exit() {
        // PopVideoChatHelper is closed first and then each tracked activity is finished.
        // System.exit(0) sits in finally, so the process ends even if one of those steps throws.
        try {
            PopVideoChatHelper.getInstance().exit();

            for (Activity activity : activityList) {
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.exit(0);
        }
    }

    /**
     * Stops the heart-beat and releases the beauty and location helpers; the platform calls
     * onTerminate only in emulated process environments, not on production devices.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        handler.removeCallbacks(backgroundRunning);
        hasHeartBeat = false;
        WTBeautyApiManager.destroy();
        if (locHelper  != null) {
            locHelper.destroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Opens one stream per file under the certs asset folder, in listing order, and the caller
     * must close them. An IOException is printed and the current array returned: null if listing
     * failed, or with null slots if an open failed part-way.
     */
    private InputStream[] getAllCertification(Context context) {
        InputStream[] ins = null;
        try {
            String[] certificates = context.getAssets().list("certs");
            if (certificates != null) {
                ins = new InputStream[certificates.length];
                for (int i = 0; i < certificates.length; i++) {
                    String cerName = certificates[i];
                    ins[i] = context.getAssets().open("certs/" + cerName);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ins;
    }

    public boolean isGeneralizeApk() {
        return OtherUtils.isGeneralizeApk(this);
    }


    /**
     * Cancels any pending run and sends a heart-beat right away; the loop then continues on its
     * normal cadence.
     */
    public void launcherHeartBeat() {
        handler.removeCallbacks(backgroundRunning);
        //重新开始心跳，设置时间为零
        handler.postDelayed(backgroundRunning, 0);
        hasHeartBeat = true;
    }

    //通知心跳包等3秒后再发
    public void postHeartBeat() {
        // Because the pending run is removed first, repeated calls keep pushing the next request 3
        // seconds into the future.
        handler.removeCallbacks(backgroundRunning);
        //重新开始心跳，设置时间为3秒
        handler.postDelayed(backgroundRunning, 3000);
        hasHeartBeat = true;
    }

    /**
     * Cancels only the pending run; a request already queued with Volley still completes and its
     * reply is still handled.
     */
    public void removeHeartBeat() {
        handler.removeCallbacks(backgroundRunning);
        hasHeartBeat = false;
    }

    /**
     * Builds the heart-beat query from two parts: a pipe-separated list of response fields to
     * request, and ampersand parameters that say where the user is. For an anchor in an open Zego
     * room it adds the ranking fields, pk_info and created_at_ms, plus created_in with room id,
     * state, seat and video. Outside a room the top BaseActivity supplies the created_in values.
     */
    private void backgroundRunning() {
        boolean isRoomIn = RoomController.getInstance().isRoomIn();

        String createdInParams = "";
        String getParams = "";

        String getRoomParams = "heart_beat|show_task|show_task_notice|seen_burn_switch";
        // Room fields are requested only while the user is in a room, a Zego room exists and the
        // room is not closed.
        if (isRoomIn && RoomController.getInstance().isExistZegoRoom() && !RoomController.getInstance().isClose()) {
            getRoomParams += "|topic_at_ms|room_province_day_rank_text|room_hour_rank_text|room_province_zone";

            RoomManager roomManager = RoomController.getInstance().getRoomManager();

            if (roomManager != null) {
                // Set only when a RoomManager exists; otherwise createdInParams stays empty and
                // the top activity supplies the created_in values below.
                createdInParams = "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + roomManager.getRoomId() + "&created_in_action=" + roomManager.getRoomStateType().getValue();
            }
            boolean anchor = RoomController.getInstance().isAnchor();
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null) {
                int seat = baseRoomHelper.getSeat();
                // Seat 0 or below is left out; only a positive seat is sent.
                if (seat > 0) {
                    createdInParams += "&seat=" + seat;
                }
                if (baseRoomHelper.isVideoPlaying()) {
                    createdInParams += "&video=1";
                }
            }

            //如果开播中，就获取pk信息返回
            if (RoomController.getInstance().isAnchor()) {
                getRoomParams += "|pk_info|created_at_ms";
            }

            //在房间中，但是在处于PK模式，
            if (RoomController.getInstance().getBaseRoomHelper() != null &&
                    RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null &&
                    RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
                getRoomParams += "&created_in_event=pk";
            }
        }

        getParams = getRoomParams;

        //没有在房间，并且记录了页面栈，但是房间中没有直接发起心跳包的请求
        if (createdInParams.isEmpty() && activityList != null && activityList.size() > 0) {
            BaseActivity baseActivity = (BaseActivity) activityList.get(activityList.size() - 1);
            createdInParams += "&created_in=" + baseActivity.getCreateIn() + "&created_in_id=" + baseActivity.getCreateInID() + "&created_in_action=" + baseActivity.getCreateInAction();
        }

        // leave_app is 1 when no activity is started, such as after the user pressed Home, and 0
        // while at least one is visible.
        boolean isLeaveApp = mActivityCount > 0 ? false : true;
        getParams += "&leave_app=" + (isLeaveApp ? 1 : 0);

        // For example, outside a room with the top screen visible, this is
        // heart_beat|show_task|show_task_notice|seen_burn_switch&leave_app=0&created_in=..., which
        // ApiUtils turns into the request URL.
        String getParamsToApi = getParams + createdInParams;
        String apiHeartBeat = ApiUtils.getApiHeartBeat(getParamsToApi);
        JsonObjectRequest request = new JsonObjectRequest(apiHeartBeat, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.i(TAG, "heart_beat: onResponse: " + response.toString());
                    if (response.has("status")) {
                        // An err status shows err_msg as a long toast. chat_stop also tears down
                        // an open room, uid_or_token_err is passed to ErrorUtil.tokenError, and
                        // any other code only shows the toast.
                        if (response.getString("status").equalsIgnoreCase("err")) {
                            String err_code = response.getString("err_code");
                            String err_msg = response.getString("err_msg");

                            ToastUtils.getInstance().showToast(applicationContext, err_msg, Toast.LENGTH_LONG).show();

                            if (err_code.equalsIgnoreCase("chat_stop")) {
                                // Teardown runs only when a room screen or Zego room is open and
                                // not closed. The floating layer is closed first, then an anchor
                                // ends the live or a listener's mic is closed. Finally the helper
                                // closes and its activity is finished and detached.
                                if ((hasActivity(BaseRoomActivity.class.getSimpleName()) || RoomController.getInstance().isExistZegoRoom()) && !RoomController.getInstance().isClose()) {
                                    if (RoomController.getInstance().isNeedFloat()) {
                                        FloatingLayer.getInstance(applicationContext).close();
                                        RoomController.getInstance().setNeedFloat(false);
                                    }
                                    if (RoomController.getInstance().isAnchor()) {
                                        RoomController.getInstance().getBaseRoomHelper().endLive(true);
                                    } else {
                                        RoomController.getInstance().getBaseRoomHelper().closeUserMic(PreferenceManager.getInstance().getUserId());
                                    }
                                    RoomController.getInstance().getBaseRoomHelper().onClose();
                                    Activity act = RoomController.getInstance().getBaseRoomHelper().getActivity();
                                    if (act != null) {
                                        act.finish();
                                    }
                                    RoomController.getInstance().getBaseRoomHelper().setActivity(null);
                                }
                            }else if (err_code.equalsIgnoreCase("uid_or_token_err")){
                                ErrorUtil.tokenError(applicationContext, err_msg);
                            }

                        } else {
                            seen_burn_switch = TextUtils.equals("1", response.optString("seen_burn_switch"));
                        }
                    }

                    // Rank and task widgets are fed only while the matching fragment is visible
                    // and its activity creation has completed; this also runs for error replies.
                    BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                    if (baseRoomHelper != null) {
                        if (baseRoomHelper.getLiveRoomFragment() != null && baseRoomHelper.getLiveRoomFragment().isVisible() && baseRoomHelper.getLiveRoomFragment().getOnActivityCreated()) {
                            if (baseRoomHelper.getLiveRoomPresenter() != null) {
                                baseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().initTask(response);
                                baseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().updateRank(response);
                            }
                        }
                        if (baseRoomHelper.getVoiceRoomFragment() != null && baseRoomHelper.getVoiceRoomFragment().isVisible() && baseRoomHelper.getVoiceRoomFragment().getOnActivityCreated()) {
                            if (baseRoomHelper.getVoiceRoomPresenter() != null) {
                                baseRoomHelper.getVoiceRoomPresenter().getWidgetsHelper().getRoomUserList().updateRank(response);
                            }
                        }
                    }

                    // Example: with 1200 stored, a reply at 1500 carrying non-empty pk_info is
                    // passed to handlePKInfoMsg, while a second reply at 1500 is not, since it is
                    // not greater.
                    if (response.has("created_at_ms")) {
                        //获取返回的时间总是比之前的大，就继续更新pk信息
                        long heartCreatedAtMs = response.getLong("created_at_ms");
                        if (heartCreatedAtMs > mPkCreatAtTime &&
                                baseRoomHelper != null &&
                                baseRoomHelper.getMsgHelper() != null &&
                                response.has("pk_info")) {
                            String pkInfoStr = response.getString("pk_info");
                            if (!TextUtils.isEmpty(pkInfoStr)) {
                                baseRoomHelper.getMsgHelper().handlePKInfoMsg("", pkInfoStr, response.getLong("created_at_ms"));
                            }
                        }
                        // Stored from every reply that carries created_at_ms, whether or not
                        // pk_info was handled.
                        mPkCreatAtTime = response.getLong("created_at_ms");
                    }

                    // The room state is checked again here because the room may have closed
                    // between sending the request and receiving the reply.
                    if (response.has("topic_at_ms") && RoomController.getInstance().isRoomIn() && RoomController.getInstance().isExistZegoRoom() && !RoomController.getInstance().isClose()) {
                        MqttReceiver.getInstance().topicAtMs(response.optString("topic_at_ms"));
                    }
                } catch (Exception e) {
                    // Any parse or lookup failure, such as a missing err_code, stops handling this
                    // reply but leaves the schedule running.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Failures are ignored; the next scheduled run simply sends a new request.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Allows a 5-second initial timeout and up to 3 retries with Volley's default backoff
        // multiplier.
        DefaultRetryPolicy mDefaultRetryPolicy = new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(mDefaultRetryPolicy);
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public int getActivityCount() {
        return mActivityCount;
    }

    /**
     * Counts activities between onActivityStarted and onActivityStopped; 0 means the app is in the
     * background.
     */
    private int mActivityCount = 0;

    //存活在最下面的activity的id
    private int permanentTaskId = 0;

    /**
     * A positive id brings that task back to the front whenever an activity from another task
     * resumes; 0, the initial value, turns this off.
     */
    public void setPermanentTaskId(int permanentTaskId) {
        this.permanentTaskId = permanentTaskId;
    }


    //用来判断如果mActivityCount == 0是不是需要销毁约会浮窗
    public boolean mIsSpeedDatingFloatWindow = false;

    /**
     * Set by endDating so that the next started activity restarts DatingFloatingService with the
     * resumen type and marks the float window as present again.
     */
    public boolean mIsNeedToShowDatingFloatWindow = false;

    /**
     * Registers callbacks for every activity in the process; only start, resume and stop do work.
     */
    private void handleTaskRecents() {
        final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mActivityCount++;

                if (mIsNeedToShowDatingFloatWindow) {
                    //需要显示浮窗
                    MyApplication.getInstance().mIsSpeedDatingFloatWindow = true;
                    Intent intent1 = new Intent(MyApplication.this, DatingFloatingService.class);
                    intent1.putExtra("type", "resumen");
                    startService(intent1);
                }

                // Cleared on every start, so the service is restarted once per return from the
                // background, not once per activity.
                mIsNeedToShowDatingFloatWindow = false;

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Moves the pinned task to the front without a user action, keeping it on top
                // whenever an activity from another task resumes.
                if (permanentTaskId > 0 && activity.getTaskId() != permanentTaskId) {
                    am.moveTaskToFront(permanentTaskId, ActivityManager.MOVE_TASK_NO_USER_ACTION);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Reaching 0 while the dating float window is marked present ends the dating
                // session; the flag check keeps this from happening when no window is showing.
                mActivityCount--;
                if (mActivityCount == 0 && MyApplication.getInstance().mIsSpeedDatingFloatWindow) {
                    //处于后台，并且约会浮窗存在，需要关闭它
                    endDating();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }


    //结束计时器
    public void stopPkTimeCount() {
        // Cancels and drops the running countdown and does nothing when none is running.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    //开始计时器
    public void startPkTimeCount(long seconds) {
        // Cancels any earlier countdown first so only one timer updates the PK invite time.
        stopPkTimeCount();
        // Counts down seconds × 1000 ms in 1-second ticks; a tick with 29980 ms left shows 29
        // because of integer division.
        mTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long l) {
                BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (baseRoomHelper != null) {
                    if (baseRoomHelper.getLiveRoomFragment() != null && baseRoomHelper.getLiveRoomFragment().isVisible() && baseRoomHelper.getLiveRoomFragment().getOnActivityCreated()) {
                        if (baseRoomHelper.getLiveRoomPresenter() != null) {
                            baseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().updateInvitePkTime(l / 1000);
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (baseRoomHelper != null) {
                    if (baseRoomHelper.getLiveRoomFragment() != null && baseRoomHelper.getLiveRoomFragment().isVisible() && baseRoomHelper.getLiveRoomFragment().getOnActivityCreated()) {
                        if (baseRoomHelper.getLiveRoomPresenter() != null) {
                            // 0 is pushed on finish because the last tick may have shown a value
                            // above zero.
                            baseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().updateInvitePkTime(0);
                        }
                    }
                }
            }
        };
        mTimer.start();
    }

    private CountDownTimer mTimer;

    /**
     * 结束约会
     */
    private void endDating() {
        // Clears the float and dating state, logs out of the AV room, stops the float service and
        // tells the server the dating ended. mIsNeedToShowDatingFloatWindow is set true so the
        // next started activity restarts the float service.
        MyApplication.getInstance().mIsSpeedDatingFloatWindow = false;
        MyApplication.SpeedDatingState = SpeedDatingConstants.STATE_IDLE;
        AVChatManager avChatManager = new AVChatManager();
        MyApplication.getInstance().mIsNeedToShowDatingFloatWindow = true;
        avChatManager.logoutRoom();
        stopService(new Intent(MyApplication.this, DatingFloatingService.class));

        mStartDating = null;
        RoomApiManager.setPreviewView(null);
        String urlStr = ApiUtils.getApiRoomEndDating();
        JsonObjectRequest request = new JsonObjectRequest(urlStr, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Makes a single attempt with a 5-second timeout and no retries; both the response and any
        // error are ignored.
        DefaultRetryPolicy mDefaultRetryPolicy = new DefaultRetryPolicy(5000, 0, 1.0f);
        request.setRetryPolicy(mDefaultRetryPolicy);
        MySingleton.getInstance().addToRequestQueue(request);
    }


    /**
     * @desc 礼物配置文件初始化
     */
    private void initGiftItemData() {
        // Runs once at startup in the main process so the gift configuration is ready before any
        // screen asks for it.
        GiftHolderHelper.getInstance().initGiftData();
    }
}
