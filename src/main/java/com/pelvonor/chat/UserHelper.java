/*
 * Manages the signed-in user's session with the server. quickLogin and login send a login request,
 * and on an "ok" status saveLoginInfo copies the token, avatar, gender, level and uid into
 * PreferenceManager, opens a per-user Realm database when the uid changes, and then queues
 * getUserInfo and getSetClient. getUserInfo replaces the shared static User with the full profile,
 * writes many of its fields to preferences, sets up RoomApiManager and notifies the
 * OnLoginListener. refreshUserInfo, initSettingInfo, sys_config and getPerfectUserInfo fetch
 * narrower field sets; every request is a Volley JsonObjectRequest queued through MySingleton, so
 * results arrive in callbacks rather than as return values. The send* methods report coin, money,
 * upload and menu events through LocalBroadcastManager.
 */
package com.pelvonor.chat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.roomlibrary.RoomApiManager;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.bdface.Config;
import com.pelvonor.chat.common.BroadCastAction;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.Migration;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SysConfig;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.User_setting;
import com.pelvonor.chat.model.ZegoData;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.thridparty.ilive.OnLoginListener;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.db.RealmManager;

import org.json.JSONObject;

/**
 * Used as a lazily created singleton. The instance holds the login listener, the isNewUser flag
 * and the captcha fields, while the User itself is static and shared.
 */
public class UserHelper {

    private static UserHelper _instance;
    public static final String TAG = "UserHelper";
    /**
     * Set through setOnLoginListener and read only inside getUserInfo's success callback. A
     * listener set after that response has been handled is not told about that login.
     */
    private OnLoginListener onLoginListener;
    /**
     * Public captcha values that callers read and write directly. needCaptcha takes its own
     * parameters and does not read or update these fields.
     */
    public String c_appid = "";
    public String c_ticket = "";
    public String c_randstr = "";

    public void setOnLoginListener(OnLoginListener onLoginListener) {
        this.onLoginListener = onLoginListener;
    }

    /**
     * Static, so every caller sees the same object. It starts as an empty User rather than null.
     * getUserInfo and refreshUserInfo replace it wholesale with each parsed response instead of
     * updating it in place.
     */
    private static User user = new User();

    /**
     * 返回一个单例的UserHelper 类
     *
     * @return
     */
    public static UserHelper getInstance() {
        // Created on the first call and returned unchanged on every later call.
        if (_instance == null) {
            _instance = new UserHelper();
        }
        return _instance;
    }

    /**
     * 返回一个单例的用户类User
     *
     * @return
     */
    public User getUser() {
        // Returns the current static reference. Because later profile responses swap in a new
        // object, a caller that keeps this reference will not see those updates unless it calls
        // getUser again.
        return user;
    }

    //是否为第一次登录
    private boolean isNewUser;

    /**
     * 快速登录
     *
     * @param activity
     * @param phone_token 服务商返回的令牌
     */
    public void quickLogin(final Context activity, String phone_token) {
        // Cleared before the request. The success callback sets it from is_new before
        // saveLoginInfo reads it.
        isNewUser = false;
        PopLoading.getInstance().show(activity);
        // The token goes in as a "&name=value" fragment, which ApiUtils.getApiUserLoginPhoneToken
        // builds into the login URL.
        String params = "&phone_token=" + phone_token;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ApiUtils.getApiUserLoginPhoneToken(params), null,
                response -> {
                    try {
                        // The loading overlay is hidden first, inside the try, so it is dismissed
                        // even when reading status or parsing throws later.
                        PopLoading.getInstance().hide(activity);
                        String status = response.getString("status");
                        // The match ignores case, so "OK" also succeeds. A response without status
                        // makes getString throw, and the catch turns that into the generic
                        // login_fail toast.
                        if (status.equalsIgnoreCase("ok")) {
                            // The whole response maps onto User. This local shadows the static
                            // field, which is filled later by getUserInfo.
                            User user = JSON.parseObject(response.toString(), User.class);
                            // Any positive is_new, for example 1 or 2, counts as a new account; 0
                            // or a negative value does not.
                            isNewUser = user.getIs_new() > 0 ? true : false;
                            saveLoginInfo(user);
                            // Stores the fixed label "quick_login", whereas login() stores
                            // whatever platform string it was given.
                            PreferenceManager.getInstance().setLastLogin("quick_login");

                        } else {
                            // A server-supplied err_msg is shown when present; otherwise the
                            // generic login_fail text is used.
                            if (response.has("err_msg")) {
                                ToastUtils.getInstance().showToast(activity, response.getString("err_msg"));
                            } else {
                                ToastUtils.getInstance().showToast(activity, activity.getString(R.string.login_fail));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.getInstance().showToast(activity, activity.getString(R.string.login_fail));
                    }
                }, error -> {
            // On a network or HTTP failure, MySingleton reports the Volley error and the generic
            // failure toast is also shown, so the user may see two messages.
            PopLoading.getInstance().hide(activity);
            MySingleton.showVolleyError(activity, error);
            ToastUtils.getInstance().showToast(activity, activity.getString(R.string.login_fail));
        });
        MySingleton.getInstance().sendRequest(jsonObjectRequest);
    }

    /**
     * 登录
     *
     * @param activity
     * @param platform 登录平台
     * @param phone    手机号
     * @param sms_code sms_code	 验证码
     * @param code
     */
    public void login(final Context activity, String platform, String phone, String sms_code, String code) {
        // Reset for the same reason as in quickLogin: the success path sets it before
        // saveLoginInfo uses it.
        isNewUser = false;
        PopLoading.getInstance().show(activity);
        StringBuilder params = new StringBuilder();
        params.append("&platform=").append(platform);
        // The comparison ignores case. For example, platform "Phone" sends phone_code, phone and
        // sms_code, while any other platform value sends only code.
        if ("phone".equalsIgnoreCase(platform)) {
            // The country code is always 86; this method has no parameter to change it.
            params.append("&phone_code=").append("86");
            params.append("&phone=").append(phone);
            params.append("&sms_code=").append(sms_code);
        } else {
            params.append("&code=").append(code);
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ApiUtils.getApiUserLogin(params.toString()), null,
                response -> {
                    try {
                        PopLoading.getInstance().hide(activity);
                        String status = response.getString("status");
                        if (status.equalsIgnoreCase("ok")) {
                            User user = JSON.parseObject(response.toString(), User.class);
                            isNewUser = user.getIs_new() > 0 ? true : false;
                            saveLoginInfo(user);
                            // Saves the same platform string that was sent in the request.
                            PreferenceManager.getInstance().setLastLogin(platform);
                        } else {
                            if (response.has("err_msg")) {
                                ToastUtils.getInstance().showToast(activity, response.getString("err_msg"));
                            } else {
                                ToastUtils.getInstance().showToast(activity, activity.getString(R.string.login_fail));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.getInstance().showToast(activity, activity.getString(R.string.login_fail));
                    }
                }, error -> {
            PopLoading.getInstance().hide(activity);
            MySingleton.showVolleyError(activity, error);
            ToastUtils.getInstance().showToast(activity, activity.getString(R.string.login_fail));
        });
        MySingleton.getInstance().sendRequest(jsonObjectRequest);
    }

    /**
     * 保存用户登录信息
     *
     * @param user
     */
    private void saveLoginInfo(User user) {

        // Runs once per install. The flag is cleared straight away, so later logins skip this
        // block even when the account is new. The login time is recorded only when that first
        // login is for a new account.
        if (PreferenceManager.getInstance().getFirstInstall()) {
            PreferenceManager.getInstance().setFirstInstall(false);
            if (isNewUser) {
                try {
                    new JSONObject().put("outer_action_id", user.getUid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PreferenceManager.getInstance().setLoginTime();
            }

        }

        // These fields are written on every successful login, whether or not the uid changed.
        PreferenceManager.getInstance().setUserToken(user.getToken());
        PreferenceManager.getInstance().setUserTlsSign(user.getTls_sign());
        PreferenceManager.getInstance().setUserAvatar(user.getAvatar());
        PreferenceManager.getInstance().setUserGender(user.getGender());
        PreferenceManager.getInstance().setUserWechat(user.getDetail_wechat());
        // Gender 2 stores live_level and any other gender stores wealth_level. For example, gender
        // 2 with live_level 5 stores 5, while gender 1 stores its wealth_level. getUserInfo
        // repeats this rule.
        PreferenceManager.getInstance().setUserLevel(user.getGender() == 2 ? user.getLive_level():user.getWealth_level());
        // Only an account switch reopens the database. With stored uid 100 and new uid 200, the
        // uid and video-auth flag are updated and Realm is initialised on "chat_200.realm".
        // Logging in again as 100 keeps the current database.
        if (user.getUid() != PreferenceManager.getInstance().getUserId()) {
            PreferenceManager.getInstance().setUserId(user.getUid());
            PreferenceManager.getInstance().setUserVideoAuthentication(user.getIs_video_auth());

            // One Realm file per uid keeps each account's local chat data apart on the same
            // device.
            String dbName = "chat_" + user.getUid() + ".realm";

            // The Migration instance is handed to RealmManager along with the application context
            // and the cache directory from AppHelper.
            RealmManager.init(MyApplication.applicationContext, dbName, AppHelper.getDatabaseCachePathDir(),new Migration());
        }

        // Both requests are only queued here. Neither waits for the other, so their responses can
        // arrive in either order.
        getUserInfo();
        getSetClient();
    }

    /**
     * Receives verify_user_info from getPerfectUserInfo, or -1 when that request fails at the
     * network level.
     */
    public interface OnPerfectUserInfocallBack{
        void OnPerfectUserInfo(int verify_user_info);
    }

    /**
     * Used by sys_config. It is called from a finally block after a response is handled, but not
     * on a Volley error.
     */
    public interface ResponseCallBack{
        void onResponse();
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        // The pipe-separated list chooses which fields the server returns. A field read below,
        // such as contact_info or zego_data, has to appear here or it arrives missing.
        String url = ApiUtils.getApiUserInfo("uid|tls_sign|sign|age|gender|avatar|coins|money|nickname||room_notice|roomid|live_level|wealth_level|token|" +
                "staff_uid|domain|file_domain|display_config|detail_wechat|dating_time_display|sys_config|user_setting|white_domain|splash_ad|zego_data|live_audio_suffix|" +
                "live_play_prefix|live_play_suffix|club_pick|baidu_key|is_show_mass|is_video_auth|is_new_user|user_interest|birthday|send_message_tip|contact_info");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        // Replaces the shared User. When parsing yields null, the server error
                        // code is shown on the top activity and the method returns, so no
                        // preferences are written and the listener is not called.
                        user = JSON.parseObject(response.toString(), User.class);
                        if (user == null) {
                            MySingleton.showErrorCode(MyApplication.getInstance().getTopAct(), response);
                            return;
                        }

                        // optString gives "" for a missing key, so stored contact info is
                        // overwritten only when a non-empty value arrives.
                        if (!TextUtils.isEmpty(response.optString("contact_info"))) {
                            PreferenceManager.getInstance().saveContactInfo(response.optString("contact_info"));
                        }

                        MqttReceiver.getInstance().getChatServer();
                        PreferenceManager.getInstance().setUserVideoAuthentication(user.getIs_video_auth());
                        PreferenceManager.getInstance().setDomain(user.getDomain());
                        PreferenceManager.getInstance().setFileDomain(user.getFile_domain());
                        PreferenceManager.getInstance().setStaffUid(user.getStaff_uid());
                        PreferenceManager.getInstance().setUserTlsSign(user.getTls_sign());
                        PreferenceManager.getInstance().setUserNickName(user.getNickname());
                        PreferenceManager.getInstance().setUserWechat(user.getDetail_wechat());
                        PreferenceManager.getInstance().setUserAvatar(user.getAvatar());
                        PreferenceManager.getInstance().setUserGender(user.getGender());
                        PreferenceManager.getInstance().setUserLevel(user.getGender() == 2 ? user.getLive_level():user.getWealth_level());
                        PreferenceManager.getInstance().setDatingTimeDisplay(user.getDating_time_display());
                        PreferenceManager.getInstance().setFansClubPick(user.getClub_pick());
                        PreferenceManager.getInstance().setSendMessageTip(user.getSend_message_tip());

                        // The domain, enable flag and prefix are saved, and the matching room API
                        // is initialised, only when zego_data is present. initTCApiManager below
                        // runs in every case.
                        ZegoData zegoData = user.getZego_data();
                        if (zegoData != null) {
                            PreferenceManager.getInstance().setZegoDataDomain(user.getZego_data().getDomain());
                            PreferenceManager.getInstance().setZegoDataEnable(user.getZego_data().getEnable());
                            PreferenceManager.getInstance().setZegoDataEnablePrefix(user.getZego_data().getEnable_prefix());
                            RoomApiManager.initZegoApiManager(MyApplication.applicationContext, MyApplication.wtEnabled,
                                    zegoData.getEnable(), zegoData.getDomain(), zegoData.getEnable_prefix(),
                                    user.getLive_play_prefix(), user.getLive_play_suffix());
                        }
                        RoomApiManager.initTCApiManager(MyApplication.applicationContext, MyApplication.wtEnabled, user.getLive_audio_suffix());
                        // The online count setting comes from the API type already stored in
                        // preferences, not from this response.
                        RoomApiManager.setOnLineNum(PreferenceManager.getInstance().getApiType());

                        if (user.getWhite_domain() != null) {
                            PreferenceManager.getInstance().setWhiteDomain(user.getWhite_domain());
                        }
                        if (user.getSplash_ad() != null) {
                            // Stores the raw splash_ad JSON object from the response rather than
                            // the parsed field, so the full server object is kept.
                            PreferenceManager.getInstance().setSplashAd(response.getJSONObject("splash_ad").toString());
                        }
                        SysConfig sysConfig = user.getSys_config();
                        if (sysConfig != null) {
                            PreferenceManager.getInstance().setShowDatingPrice(sysConfig.getShow_dating_price());
                            PreferenceManager.getInstance().setShowGirlIncome(sysConfig.getShow_girl_income());
                            PreferenceManager.getInstance().setNeedLocatePermit(sysConfig.getNeed_locate_permit());
                            PreferenceManager.getInstance().setGradeChatVideo(sysConfig.getGrade_chat_video());
                            PreferenceManager.getInstance().setSslCertificateSh256(sysConfig.getCertificate());
                            // show_exchange is always written: "1" gives true, and any other
                            // value, null included, gives false. show_withdraw is written only
                            // when non-empty, so "0" gives false while "" keeps the earlier
                            // setting.
                            PreferenceManager.getInstance().setShowExchange(TextUtils.equals("1", sysConfig.getShow_exchange()));
                            if(!TextUtils.isEmpty(sysConfig.getShow_withdraw())){
                                PreferenceManager.getInstance().setCanWithdraw(TextUtils.equals("1", sysConfig.getShow_withdraw()));
                            }
                            PreferenceManager.getInstance().setEndTalkCdn(sysConfig.getEnd_talk_cdn());
                            PreferenceManager.getInstance().setShowDating(sysConfig.getShow_dating());
                        }

                        User_setting userSetting = user.getUser_setting();
                        if (userSetting != null) {
                            // Any positive voice or vibration notice value turns the setting on; 0
                            // turns it off.
                            PreferenceManager.getInstance().setSettingVoideNotice(userSetting.getVoice_notice() > 0 ? true : false);
                            PreferenceManager.getInstance().setSettingVibrationNotice(userSetting.getVibration_notice() > 0 ? true : false);
                        }
                        if(onLoginListener != null) {
                            // New-user status here needs is_new_user to equal exactly 1, so 2
                            // gives false, unlike the "> 0" test on is_new at login. The heartbeat
                            // starts only when a listener is registered.
                            onLoginListener.onComplete(user.getIs_new_user() == 1 ? true :false,user.getVerifyUserInfo());
                            MyApplication.getInstance().launcherHeartBeat();
                        }
                        if (user.getBaidu_key() != null){
                            // Copies the four key fields into static Config values, which then
                            // apply to any code that reads Config.
                            Config.apiKey = user.getBaidu_key().getApiKey();
                            Config.secretKey = user.getBaidu_key().getSecretKey();
                            Config.licenseID = user.getBaidu_key().getLicenseID();
                            Config.licenseFileName = user.getBaidu_key().getLicenseFileName();
                        }
                        PreferenceManager.getInstance().setShowMass(user.getIs_show_mass());

                    } catch (Exception e) {
                        // An exception stops the remaining writes part-way through. Preferences
                        // written before that point stay saved and the listener may not be called.
                        e.printStackTrace();
                    }
                }, error -> {
            error.printStackTrace();
            MySingleton.showVolleyError(MyApplication.applicationContext, error);
            // The application context is used here because no Activity is available in this
            // callback.
            ToastUtils.getInstance().showToast(MyApplication.applicationContext, MyApplication.applicationContext.getString(R.string.login_fail));
        });
        // Volley's DefaultRetryPolicy adds timeout × multiplier on each retry. With 5000 ms, 3
        // retries and 1.0, the four attempts get 5000, 10000, 20000 and 40000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }



    /**
     * A lighter refresh. It asks for more profile fields than it stores: extras such as vip_data
     * or avatar_list remain only on the shared User. It does not touch sys_config, Realm,
     * RoomApiManager or the listener, and failures are only logged.
     */
    public void refreshUserInfo() {
        String url = ApiUtils.getApiUserInfo("uid|tls_sign|rmb_rate|vip_data|introduction|sign|age|last_active_time|gender|avatar|coins|money|nickname|wealth_level|wealth_next_level|wealth_next_level_progress|wealth_next_level_need_coins|" +
                "room_notice|roomid|avatar_list|room_cover|room_enter_cover|live_level|ann|token|domain|file_domain|display_config|dating_more_card|dating_time_display|dating_loading_display|room_chat_server|chat_server|user_setting|white_domain|is_stealth|detail_wechat|is_video_auth");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        // Swaps the shared User for the new response, just as getUserInfo does.
                        user = JSON.parseObject(response.toString(), User.class);
                        PreferenceManager.getInstance().setUserVideoAuthentication(user.getIs_video_auth());
                        PreferenceManager.getInstance().setUserTlsSign(user.getTls_sign());
                        PreferenceManager.getInstance().setUserNickName(user.getNickname());
                        PreferenceManager.getInstance().setUserWechat(user.getDetail_wechat());
                        PreferenceManager.getInstance().setUserAvatar(user.getAvatar());
                        PreferenceManager.getInstance().setUserGender(user.getGender());
                        PreferenceManager.getInstance().setDomain(user.getDomain());
                        PreferenceManager.getInstance().setFileDomain(user.getFile_domain());
                        if (user.getWhite_domain() != null) {
                            PreferenceManager.getInstance().setWhiteDomain(user.getWhite_domain());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> {
            error.printStackTrace();
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Static. It parses into a local User, so the shared User is left unchanged and only the two
     * notice preferences are updated.
     */
    public static void initSettingInfo() {
        String url = ApiUtils.getApiUserInfo("user_setting");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        User user = JSON.parseObject(response.toString(), User.class);
                        if (user.getUser_setting() != null) {
                            PreferenceManager.getInstance().setSettingVoideNotice(user.getUser_setting().getVoice_notice() > 0 ? true : false);
                            PreferenceManager.getInstance().setSettingVibrationNotice(user.getUser_setting().getVibration_notice() > 0 ? true : false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> {
            error.printStackTrace();
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Same as sys_config(false, null): no download_data is requested and no callback runs.
     */
    public static void sys_config() {
        sys_config(false, null);
    }

    public static void sys_config(final boolean reload, final ResponseCallBack callBack) {
        // download_data is added to the field list only when reload is true.
        String url = ApiUtils.getApiUserInfo("sys_config|domain|file_domain|display_config|white_domain" + (reload ? "|download_data" : ""));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        User user = JSON.parseObject(response.toString(), User.class);
                        PreferenceManager.getInstance().setDomain(user.getDomain());
                        PreferenceManager.getInstance().setFileDomain(user.getFile_domain());
                        SysConfig sysConfig = user.getSys_config();
                        if (sysConfig != null) {
                            PreferenceManager.getInstance().setShowDatingPrice(sysConfig.getShow_dating_price());
                            PreferenceManager.getInstance().setShowGirlIncome(sysConfig.getShow_girl_income());
                            PreferenceManager.getInstance().setNeedLocatePermit(sysConfig.getNeed_locate_permit());
                            PreferenceManager.getInstance().setGradeChatVideo(sysConfig.getGrade_chat_video());
                            if(!TextUtils.isEmpty(sysConfig.getShow_withdraw())){
                                PreferenceManager.getInstance().setCanWithdraw(TextUtils.equals("1", sysConfig.getShow_withdraw()));
                            }
                            PreferenceManager.getInstance().setEndTalkCdn(sysConfig.getEnd_talk_cdn());
                            PreferenceManager.getInstance().setShowDating(sysConfig.getShow_dating());
                        }
                        if (user.getWhite_domain() != null) {
                            PreferenceManager.getInstance().setWhiteDomain(user.getWhite_domain());
                        }
                        if (reload) {
                            if (response.has("download_data")) {
                                // needUpdate is true only when the stored gift file info is blank
                                // after trimming, such as "" or "  ". The new info is stored
                                // either way, and the full resource download is started only in
                                // the blank case.
                                boolean needUpdate = PreferenceManager.getInstance().getGiftFileInfo().trim().isEmpty();
                                PreferenceManager.getInstance().setGiftFileInfo(response.getString("download_data"));
                                if (needUpdate) {
                                    // The download is started only when the write-storage
                                    // permission is already granted; this method does not request
                                    // it.
                                    if (PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        ResourceHelper.getInstance().DownloadAllResourceFile();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after a response has been handled, even when processing threw, so a
                        // caller waiting on it is released. A Volley error skips it.
                        if (callBack != null) {
                            callBack.onResponse();
                        }
                    }
                }, error -> {
            error.printStackTrace();
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    /**
     * The callback gets the parsed verify value on success or -1 on a network failure. It is not
     * called when showErrorCode reports a server error.
     */
    public void getPerfectUserInfo(final OnPerfectUserInfocallBack callBack){
        String url = ApiUtils.getApiUserInfo("uid|gender|avatar|nickname|user_interest|birthday");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> {
                    if(!MySingleton.showErrorCode(MyApplication.getInstance().getTopAct(), response)){
                        User user = JSON.parseObject(response.toString(), User.class);
                        if(callBack!= null){
                            callBack.OnPerfectUserInfo(user.getVerifyUserInfo());
                        }
                    }
                },error ->{
                    if(callBack!= null){
                        callBack.OnPerfectUserInfo(-1);
                    }
                    error.printStackTrace();
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    /**
     * 登录后上传 client_id 到服务器
     */
    public void getSetClient() {
        // Sends the client id held by MyApplication. saveLoginInfo calls this after each
        // successful login.
        String url = ApiUtils.getSetClient("&client_id=" + MyApplication.getInstance().getClientId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        // The response is used only to show any error code; nothing else is read
                        // from it.
                        MySingleton.showErrorCode(MyApplication.applicationContext, response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }, error -> {
            error.printStackTrace();
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The c_ticket parameter shadows the public field of the same name, so the field is not
     * updated. All five values are joined into a "&name=value" fragment for the captcha check URL.
     */
    public void needCaptcha(final Context context, String c_id, String c_route, String c_key, String c_ticket, String c_rand) {
        String stringBuilder = "&c_id=" + c_id +
                "&c_route=" + c_route +
                "&c_key=" + c_key +
                "&c_ticket=" + c_ticket +
                "&c_rand=" + c_rand;
        String url = ApiUtils.getApiUserIsTrueCaptcha(stringBuilder);
        PopLoading.getInstance().show(context);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        PopLoading.getInstance().hide(context);
                        // A msg toast is shown only when showErrorCode finds no error and msg is
                        // non-empty.
                        if (!MySingleton.showErrorCode(context, response)) {
                            if (response.has("msg")) {
                                String msg = response.optString("msg");
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtils.getInstance().showToast(context, msg, 0).show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }, error -> {
            // On a network failure only the overlay is hidden and the error logged; the user sees
            // no toast.
            PopLoading.getInstance().hide(context);
            error.printStackTrace();
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The cached User's coins change only when uid matches the stored user id. The broadcast is
     * always sent with uid attached, so receivers can filter for themselves.
     */
    public void sendRefreshCoinsMsgReceive(final long uid, final long coins) {

        if (user != null) {
            if (uid == PreferenceManager.getInstance().getUserId()) {
                user.setCoins(coins);
            }
        }
        Intent intent = new Intent();
        intent.setAction(BroadCastAction.ACTION_REFRESH_COINS);
        intent.putExtra("uid", uid);
        intent.putExtra("coins", coins);
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).sendBroadcast(intent);
    }

    /**
     * Uses the same ACTION_REFRESH_COINS action as the coin update but carries money and beans
     * extras instead of coins. Receivers therefore tell the two apart by which extras are present.
     */
    public void sendRefreshMoneyMsgReceive(final long uid, final long money, final long beans) {
        Intent intent = new Intent();
        intent.setAction(BroadCastAction.ACTION_REFRESH_COINS);
        intent.putExtra("uid", uid);
        intent.putExtra("money", money);
        intent.putExtra("beans", beans);
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).sendBroadcast(intent);
    }

    /**
     * Broadcast locally within the app. Receivers match an upload by the filename extra.
     */
    public void sendFileUploadSuccessReceive(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BroadCastAction.ACTION_REFRESH_FILE_UPLOAD_SUCCESS);
        intent.putExtra("filename", filename);
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).sendBroadcast(intent);
    }

    /**
     * Sends raw byte counts rather than a percentage. For example, currentSize 512 and totalSize
     * 2048 lets a receiver show 25%.
     */
    public void sendFileUploadProgressReceive(final String filename, long currentSize, long totalSize) {
        Intent intent = new Intent();
        intent.setAction(BroadCastAction.ACTION_REFRESH_FILE_UPLOAD_PROGRESS);
        intent.putExtra("filename", filename);
        intent.putExtra("currentSize", currentSize);
        intent.putExtra("totalSize", totalSize);
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).sendBroadcast(intent);
    }

    /**
     * Static and carries no extras; receivers just reload the menu configuration when the action
     * arrives.
     */
    public static void sendReloadMenuConfigReceive() {
        Intent intent = new Intent();
        intent.setAction(BroadCastAction.ACTION_RELOAD_MENU_CONFIG);
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).sendBroadcast(intent);
    }
}
