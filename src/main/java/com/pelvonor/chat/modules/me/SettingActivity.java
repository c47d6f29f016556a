/*
 * Shows the user's settings screen and keeps each switch in step with the server and with local
 * preferences. onCreate builds the views and works out the current language, either from the
 * stored preference or from the device default. Server settings load when the window first gains
 * focus, and again after a child screen returns RESULT_OK. A click on a server-backed switch sends
 * its new value through save, and any failure undoes it through revert. Other rows open screens,
 * clear the cache on a background thread, ask to close the account, or log out by wiping the
 * stored session and returning to login.
 */
package com.pelvonor.chat.modules.me;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.roomlibrary.RoomApiManager;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.modules.adolescent.activity.AdolescentOpenActivity;
import com.pelvonor.chat.modules.avchat.PopVideoChatHelper;
import com.pelvonor.chat.modules.index.IndexHelper;
import com.pelvonor.chat.modules.me.dialog.LanguageListDialog;
import com.pelvonor.chat.modules.me.model.LanguageModel;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.FileUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Switches mirrored on the server: setData sets their state from the loaded settings, and each
     * click sends the new state through save.
     */
    private ToggleButton videoOnlineBtn, voiceOnlineBtn, voiceNoticeBtn, vibrationNoticeBtn, giftLogBtn, sendGiftLogBtn, incomeBtn, massMsgBtn, locationBtn, fakeLevelBtn;
    private TextView tvCurrentLanguage;

    private boolean needRefresh = true;//标识是否需要重新加载初始化数据

    private TitleBarLayout mTitlebarLayout;
    private TextView mTvVersion;
    /**
     * Stays true while the cache-clearing thread runs so a second tap cannot start another one;
     * that thread resets it.
     */
    private boolean clearing = false;
    private boolean isFirstLoad = true;

    /**
     * Language shown in the language row, set in onCreate and replaced when a language is picked
     * in the dialog.
     */
    private LanguageModel mCurrentLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_setting_activity);
        initView();

        // The stored value has the form "language-country" or just "language": "en-US" gives
        // language "en", country "US" and Locale("en","US"), while "fr" gives an empty country and
        // Locale("fr"). An empty value falls back to the device default locale.
        String localLanguage = PreferenceManager.getInstance().getLocalLanguage();
        Locale locale = null;
        mCurrentLanguage = new LanguageModel();
        if (!TextUtils.isEmpty(localLanguage)) {
            String[] strs = localLanguage.split("-");
            mCurrentLanguage.setLanguage(strs[0]);
            if (strs.length > 1) {
                mCurrentLanguage.setCountry(strs[1]);
                locale = new Locale(strs[0], strs[1]);
            } else {
                mCurrentLanguage.setCountry("");
                locale = new Locale(strs[0]);
            }

        } else {
            locale = Locale.getDefault();
            mCurrentLanguage.setLanguage(locale.getLanguage());
            mCurrentLanguage.setCountry(locale.getCountry());
        }
        // The language name is rendered in that language itself, for example "français" for a
        // French locale.
        tvCurrentLanguage.setText(locale.getDisplayLanguage(locale));
    }

    private void initView() {
        mTitlebarLayout = findViewById(R.id.titlebar);
        mTitlebarLayout.setBarTitle(getResources().getString(R.string.settings));
        mTitlebarLayout.setOnBarClickListener(this);
        mTvVersion = findViewById(R.id.tv_verison);
        mTvVersion.setText(OtherUtils.getVersionName(MyApplication.applicationContext));
        findViewById(R.id.cl_version).setOnClickListener(this);
        videoOnlineBtn = findViewById(R.id.videoOnlineBtn);
        videoOnlineBtn.setOnClickListener(this);
        voiceOnlineBtn = findViewById(R.id.voiceOnlineBtn);
        voiceOnlineBtn.setOnClickListener(this);
        voiceNoticeBtn = findViewById(R.id.voiceNoticeBtn);
        voiceNoticeBtn.setOnClickListener(this);
        vibrationNoticeBtn = findViewById(R.id.vibrationNoticeBtn);
        vibrationNoticeBtn.setOnClickListener(this);
        sendGiftLogBtn = findViewById(R.id.sendGiftLogBtn);
        sendGiftLogBtn.setOnClickListener(this);
        giftLogBtn = findViewById(R.id.giftLogBtn);
        giftLogBtn.setOnClickListener(this);
        massMsgBtn = findViewById(R.id.massMsgBtn);
        massMsgBtn.setOnClickListener(this);
        incomeBtn = findViewById(R.id.incomeBtn);
        incomeBtn.setOnClickListener(this);
        locationBtn = findViewById(R.id.locationBtn);
        locationBtn.setOnClickListener(this);
        fakeLevelBtn = findViewById(R.id.fakeLevelBtn);
        fakeLevelBtn.setOnClickListener(this);
        tvCurrentLanguage = findViewById(R.id.tv_language_name);
        findViewById(R.id.close_account).setOnClickListener(this);

        //防沉迷功能
        findViewById(R.id.cl_adolescent).setOnClickListener(this);


        findViewById(R.id.clear_cache).setOnClickListener(this);
        findViewById(R.id.language_layout).setOnClickListener(this);
        findViewById(R.id.blacklist_layout).setOnClickListener(this);
        // A stored gender of 2 hides the sent-gift-log row; any other value hides the income row,
        // so only one of the two rows is visible.
        int gender = PreferenceManager.getInstance().getUserGender();
        if (gender == 2) {
            findViewById(R.id.rl_sendGiftLog).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_income_layout).setVisibility(View.GONE);
        }

        findViewById(R.id.rl_user_agreement).setOnClickListener(this);
        findViewById(R.id.rl_private_agreement).setOnClickListener(this);

        findViewById(R.id.logout_layout).setOnClickListener(this);

        // These sound and push switches are local only: the checked state is stored as 1 or 0 in
        // PreferenceManager on every change, with no server call. The listener is attached after
        // setChecked, so the initial state does not trigger a write.
        ToggleButton togbtn = findViewById(R.id.slotMachineSound);
        togbtn.setChecked(PreferenceManager.getInstance().getSlotMachineSound() == 1);
        togbtn.setOnCheckedChangeListener((buttonView, isChecked) -> PreferenceManager.getInstance().setSlotMachineSound(isChecked ? 1 : 0));

        ToggleButton limoSound = findViewById(R.id.limoSound);
        limoSound.setChecked(PreferenceManager.getInstance().getLimoSound() == 1);
        limoSound.setOnCheckedChangeListener((buttonView, isChecked) -> PreferenceManager.getInstance().setLimoSound(isChecked ? 1 : 0));


        ToggleButton awardSound = findViewById(R.id.awardSound);
        awardSound.setChecked(PreferenceManager.getInstance().getAwardSound() == 1);
        awardSound.setOnCheckedChangeListener((buttonView, isChecked) -> PreferenceManager.getInstance().setAwardSound(isChecked ? 1 : 0));

        ToggleButton chat_push_notice = findViewById(R.id.chat_push_notice);
        chat_push_notice.setChecked(PreferenceManager.getInstance().getChatPushNotice() == 1);
        chat_push_notice.setOnCheckedChangeListener((buttonView, isChecked) -> PreferenceManager.getInstance().setChatPushNotice(isChecked ? 1 : 0));
    }

    private void initData() {
        if (isFirstLoad) {
            isFirstLoad = false;
        }
        // Asks the user-info API for several field groups at once, joined by "|": the settings,
        // visibility flags, price text and the language list used by the language row.
        String url = ApiUtils.getApiUserInfo("user_setting|is_show|video_chat_price_text|language_list");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            try {
                // Replaces user with the parsed response, and setData then updates the switches. A
                // parse failure is only printed and leaves the switches as they were.
                user = JSON.parseObject(response.toString(), User.class);
                setData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> PopLoading.getInstance().hide(SettingActivity.this));
        // 5000 ms timeout with up to 3 retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void setData() {
        // Without a user_setting block the switches keep their layout defaults. Any value above 0
        // counts as on. Voice and vibration notices are also written to local preferences, so
        // local reads match the server.
        if (user.getUser_setting() != null) {
            videoOnlineBtn.setChecked(user.getUser_setting().getVideo_online() > 0);
            voiceOnlineBtn.setChecked(user.getUser_setting().getVoice_online() > 0);
            voiceNoticeBtn.setChecked(user.getUser_setting().getVoice_notice() > 0);
            PreferenceManager.getInstance().setSettingVoideNotice(user.getUser_setting().getVoice_notice() > 0);
            vibrationNoticeBtn.setChecked(user.getUser_setting().getVibration_notice() > 0);
            PreferenceManager.getInstance().setSettingVibrationNotice(user.getUser_setting().getVibration_notice() > 0);
            sendGiftLogBtn.setChecked(user.getUser_setting().getShow_send_gift_log() > 0);
            giftLogBtn.setChecked(user.getUser_setting().getShow_gift_log() > 0);
            massMsgBtn.setChecked(user.getUser_setting().getGet_mass_msg() > 0);
            incomeBtn.setChecked(user.getUser_setting().getShow_income() > 0);
            locationBtn.setChecked(user.getUser_setting().getShow_location() > 0);
            fakeLevelBtn.setChecked(user.getUser_setting().getFake_level() > 0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Loads only once per needRefresh. Clearing the flag stops later focus changes, such as
        // dialogs closing, from reloading.
        if (needRefresh && hasFocus) {
            initData();
            needRefresh = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from a child screen schedules a reload, which runs the next time the
        // window gains focus.
        if (resultCode == Activity.RESULT_OK) {
            needRefresh = true;
        }
    }

    @Override
    public void onClick(View v) {
        // A ToggleButton flips its checked state before onClick runs, so isChecked() here is
        // already the new value that save sends.
        switch (v.getId()) {
            case R.id.videoOnlineBtn:
                // Turning video off is refused while the speed-dating state is not idle: the
                // switch is set back on, a toast is shown and nothing is sent.
                if (MyApplication.SpeedDatingState != SpeedDatingConstants.STATE_IDLE && !videoOnlineBtn.isChecked()) {
                    videoOnlineBtn.setChecked(true);
                    ToastUtils.getInstance().showToast(this, getString(R.string.you_are_dating_now));
                    return;
                }
                save("video_online", videoOnlineBtn);
                break;
            case R.id.voiceOnlineBtn:
                save("voice_online", voiceOnlineBtn);
                break;
            case R.id.voiceNoticeBtn:
                // The local preference is updated before the server answers; if the save fails,
                // revert writes back the restored value.
                PreferenceManager.getInstance().setSettingVoideNotice(voiceNoticeBtn.isChecked());
                save("voice_notice", voiceNoticeBtn);
                break;
            case R.id.vibrationNoticeBtn:
                PreferenceManager.getInstance().setSettingVibrationNotice(vibrationNoticeBtn.isChecked());
                save("vibration_notice", vibrationNoticeBtn);
                break;
            case R.id.giftLogBtn:
                save("show_gift_log", giftLogBtn);
                break;
            case R.id.sendGiftLogBtn:
                save("show_send_gift_log", sendGiftLogBtn);
                break;
            case R.id.massMsgBtn:
                save("get_mass_msg", massMsgBtn);
                break;
            case R.id.incomeBtn:
                save("show_income", incomeBtn);
                break;
            case R.id.locationBtn:
                save("show_location", locationBtn);
                // Tells the calling screen that location visibility changed so it can refresh; the
                // fake-level case does the same.
                setResult(Activity.RESULT_OK);
                break;
            case R.id.fakeLevelBtn:
                save("fake_level", fakeLevelBtn);
                setResult(Activity.RESULT_OK);
                break;
            case R.id.language_layout:
                // The languages come with the settings load; until then the row does nothing.
                if (user == null || user.getLanguage_list() == null) {
                    return;
                }
                LanguageListDialog languageDialog = new LanguageListDialog(user.getLanguage_list());
                // The picked language is stored through getLanguageStr and the label is
                // re-rendered. A null country becomes "" because Locale does not accept null.
                languageDialog.setOnLanguageChangeListener(language -> {
                    mCurrentLanguage = language;
                    PreferenceManager.getInstance().setLocalLanguage(language.getLanguageStr());
                    Locale locale = new Locale(language.getLanguage(), language.getCountry() == null ? "" : language.getCountry());
                    tvCurrentLanguage.setText(locale.getDisplayLanguage(locale));
                });
                languageDialog.show(this, v);
                break;
            case R.id.blacklist_layout:
                startActivity(new Intent(this, BlackListActivity.class));
                break;
            case R.id.cl_adolescent:
                startActivity(new Intent(this, AdolescentOpenActivity.class));
                break;


            case R.id.clear_cache:
                if (clearing) {
                    return;
                }
                PopLoading.getInstance().show(this);
                clearing = true;
                new Thread(() -> {
                    // Files are deleted only when read-storage permission is held; without it
                    // nothing is deleted, but the popup still closes and the toast still appears.
                    if (AppHelper.hasPermission(MyApplication.applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        FileUtils.deleteFileNoDirectory(new File(AppHelper.getLBRootCachePathDir()));
                    }
                    try {
                        // Short pause of 100 ms before the flag is reset and the popup is closed.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    clearing = false;
                    // Popup and toast are views, so they must be touched on the main thread, not
                    // on this worker thread.
                    runOnUiThread(() -> {
                        PopLoading.getInstance().hide(SettingActivity.this);
                        ToastUtils.getInstance().showToast(SettingActivity.this, getString(R.string.cache_cleared));
                    });
                }).start();
                break;
            case R.id.cl_version:
                CheckUpdateVersionHelper.checkUpdateManual(this);
                break;


            case R.id.close_account:
                closeAccount();
                break;
            case R.id.rl_user_agreement:
                AppChromeActivity.showWebView(this, "", ApiUtils.getApiUserAgreement());
                break;
            case R.id.rl_private_agreement:
                AppChromeActivity.showWebView(this, "", ApiUtils.getApiUserPrivacyAgreement());
                break;
            case R.id.logout_layout:
                // On confirmation: closes any floating room, stops the heartbeat, clears the
                // stored token, signature, ids, level, gender and unread count, closes MQTT and
                // the room API, opens login in a new task, then finishes this screen and
                // MainActivity.
                PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2).setTitle(getString(R.string.log_out)).setText(getString(R.string.log_out_text)).setYesClickListener(v1 -> {
                    if (RoomController.getInstance().isNeedFloat()) {
                        RoomController.getInstance().logoutBeforeRoom();
                        RoomController.getInstance().setClose(true);
                        FloatingLayer.getInstance(MyApplication.applicationContext).close();
                        RoomController.getInstance().setNeedFloat(false);
                    }
                    ChatRepository.getInstance().setLoadingData(false);
                    MyApplication.getInstance().removeHeartBeat();
                    PreferenceManager2.getInstance().setFirstPayClose(false);
                    PreferenceManager.getInstance().setUserToken("");
                    PreferenceManager.getInstance().setUserTlsSign("");
                    PreferenceManager.getInstance().setUserId(0);
                    PreferenceManager.getInstance().setUserVideoAuthentication(0);
                    PreferenceManager.getInstance().setUserLevel(0);
                    PreferenceManager.getInstance().setUserGender(0);
                    PreferenceManager.getInstance().setNoticeUnreadCount(0);
                    IndexHelper.getInstance().clearMenuConfig();
                    MqttReceiver.getInstance().close();
                    RoomApiManager.unInit();
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    PopVideoChatHelper.getInstance().exit();
                    finish();
                    // MainActivity is looked up by name in the application's activity registry and
                    // finished only if it exists and is not already finishing.
                    Activity main = MyApplication.getInstance().getActivity("MainActivity");
                    if (null != main && !main.isFinishing()) {
                        main.finish();
                    }

                })
                        .show(this);
        }
    }

    /**
     * Asks for confirmation first; cleanUser runs only from the dialog's yes button.
     */
    private void closeAccount() {
        PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                .setText(getString(R.string.close_an_account_desc)).setYesClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                cleanUser();
            }
        }).show(this);
    }

    /**
     * Sends the account-close request once, because the retry count is 0. Server error codes and
     * network errors are shown to the user; a successful reply does nothing further here.
     */
    public void cleanUser() {
        String api = ApiUtils.getApiCleanUser();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (MySingleton.showErrorCode(SettingActivity.this, response)) {
                    return;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(SettingActivity.this, error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends one setting as "&key=<key>&value=1" or "&value=0", taken from the switch's current
     * state; for example a checked income switch sends "&key=show_income&value=1". On success
     * UserHelper.initSettingInfo refreshes the shared settings. A server error code, an exception
     * or a network failure all call revert.
     */
    private void save(String key, ToggleButton btn) {
        String api = ApiUtils.getApiUserSettingCreate("&key=" + key + "&value=" + (btn.isChecked() ? "1" : "0"));

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(SettingActivity.this, response)) {
                        revert(key, btn);
                        return;
                    }
                    UserHelper.initSettingInfo();
                } catch (Exception e) {
                    revert(key, btn);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                revert(key, btn);
            }
        });
        // 5000 ms timeout with up to 3 retries before the error listener reverts the switch.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * The switch already shows the failed new value, so toggling it once restores the old one. For
     * voice and vibration notices the local preference is rewritten to match the restored state.
     */
    private void revert(String key, ToggleButton btn) {
        btn.toggle();
        if ("voice_notice".equals(key)) {
            PreferenceManager.getInstance().setSettingVoideNotice(btn.isChecked());
        } else if ("vibration_notice".equals(key)) {
            PreferenceManager.getInstance().setSettingVibrationNotice(btn.isChecked());
        }
    }

    /**
     * Starts the launch intent of a fixed package with CLEAR_TOP.
     */
    public void restartApp() {
        PackageManager pm = getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage("hg.gala.live");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
