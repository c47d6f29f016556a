/*
 * Keeps the app's small persistent settings and per-user state in one private SharedPreferences
 * file behind a process-wide singleton. init must run once with a Context before getInstance,
 * which otherwise throws. After that, every accessor reads from the same static SharedPreferences
 * and writes through one shared Editor. Each setter puts one value and commits it at once, and
 * each getter supplies its own default for a missing key. Several keys are built by appending an
 * id, session or name to a fixed prefix. A few methods both read and write, such as the once-a-day
 * price tip check and the hourly location gate.
 */
package com.pelvonor.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvonor.chat.utils.OtherUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds no per-instance data: the single instance only gates access until init has run, while the
 * preference handle and editor live in static fields shared by every caller.
 */
public class PreferenceManager {
    /**
     * Name of the preference file. Changing it would make every getter fall back to its default,
     * because existing values would stay behind in the file under the old name.
     */
    private static final String PREFERENCE_NAME = "saveInfo";
    /**
     * The key strings here, not the constant names, are what gets written to disk, so editing a
     * value strands anything already saved under the old text. A trailing underscore does not by
     * itself mark a prefix: this key is stored as is, while keys such as the P2P tip ones have an
     * id appended.
     */
    private static final String SHARED_KEY_USER_ID_ = "SHARED_KEY_USER_ID_";
    private static final String SHARED_KEY_USER_VIDEO_AUTHENTICATION_ = "SHARED_KEY_USER_VIDEO_AUTHENTICATION_";
    private static final String SHARED_KEY_USER_LEVEL = "SHARED_KEY_USER_LEVEL";

    private static final String SHARED_KEY_USER_TOKEN = "SHARED_KEY_USER_TOKEN";
    private static final String SHARED_KEY_USER_TLS_SIGN = "SHARED_KEY_USER_TLS_SIGN";
    private static final String SHARED_KEY_USER_NICKNAME = "SHARED_KEY_USER_NICKNAME";
    private static final String SHARED_KEY_USER_GENDER = "SHARED_KEY_USER_GENDER";
    private static final String SHARED_KEY_USER_AVATAR = "SHARED_KEY_USER_AVATAR";
    private static final String _API_TYPE = "_API_TYPE_";
    private static final String _FIRST_INSTALL_ = "_FIRST_INSTALL_";
    private static final String _MSG_TOP_NOTIFY_VISIBILITY = "_MSG_TOP_NOTIFY_VISIBILITY";
    private static final String _MSG_TOP_NOTIFY = "_MSG_TOP_NOTIFY";
    /**
     * The stored key text is spelled differently from the constant name. The stored text is what
     * must stay unchanged so that saved voice settings are still found.
     */
    private static final String _SETTING_VOICE_NOTICE = "_SETTING_VOIDE_NOTICE";
    private static final String _SETTING_VIBRATION_NOTICE = "_SETTING_VIBRATION_NOTICE";
    private static final String _ANONYMOUS_SEND_ = "_ANONYMOUS_SEND_";
    private static final String _PHOTO_PROMPT_PAY_ = "_PHOTO_PROMPT_PAY_";
    private static final String _VIDEO_PROMPT_PAY_ = "_VIDEO_PROMPT_PAY_";
    private static final String _P2P_TIP_ = "_P2P_TIP_";
    private static final String _P2P_TIP_ID_ = "_P2P_TIP_ID_";
    private static final String _fake_avchat_require_ = "_fake_avchat_require_";

    private static final String _room_beauty_style_ = "_room_beauty_style_";
    private static final String _room_beauty_set_ = "_room_beauty_set_";
    private static final String _recharge_pre_selected_ = "_recharge_pre_selected_";
    private static final String _bag_new_tip_ = "_bag_new_tip_";
    private static final String _ROOM_GIFT_FILE_ = "_ROOM_GIFT_FILE_80027";
    private static final String _dating_next_time_ = "_dating_next_time_";
    private static final String _dating_time_display_ = "_dating_time_display_";
    private static final String _first_menu_ = "_first_menu_";
    private static final String _show_dating_price_ = "_show_dating_price_";
    private static final String _show_girl_income_ = "_show_girl_income_";
    private static final String _buried_point_uuid_ = "_buried_point_uuid_";
    private static final String need_locate_permit = "need_locate_permit";
    private static final String _room_enter_cover_ = "_room_enter_cover_";
    private static final String _launcher_count_ = "_launcher_count_";
    private static final String _first_launcher_time_ = "_first_launcher_time_";

    private static final String _SHOW_CAPTCHA_PHONE_ = "_SHOW_CAPTCHA_PHONE_";
    private static final String _SHOW_CAPTCHA_QQ_ = "_SHOW_CAPTCHA_QQ_";
    private static final String _SHOW_CAPTCHA_WX_ = "_SHOW_CAPTCHA_WX_";
    private static final String _FILE_DOMAIN_ = "_FILE_DOMAIN_";
    private static final String _DOMAIN_ = "_DOMAIN_";
    private static final String _WHITE_DOMAIN_ = "_WHITE_DOMAIN_";
    private static final String _INDEX_DATING_ = "_INDEX_DATING_";
    private static final String _chat_list_message_error_ = "_chat_list_message_error_";
    private static final String _SPLASH_AD_ = "_SPLASH_AD_";
    private static final String _notice_unread_count_ = "_notice_unread_count_";
    private static final String _msg_box_unread_count_ = "_msg_box_unread_count_";
    private static final String _STAFF_UID_ = "_STAFF_UID_";
    private static final String _end_talk_cdn_ = "_end_talk_cdn_";
    private static final String _comment_permission = "_comment_permission";
    private static final String _slot_machine_sound_ = "_slot_machine_sound_";
    private static final String _limo_sound_ = "_limo_sound_";
    private static final String _award_sound_ = "_award_sound_";
    private static final String _chat_push_notice_ = "_chat_push_notice_";
    private static final String _zego_data_domain_= "_zego_data_domain_";
    private static final String _zego_data_enable_= "_zego_data_enable_";
    private static final String _zego_data_enable_prefix_= "_zego_data_enable_prefix_";
    private static final String _AWARD_SOUND_ = "_award_sound_";
    private static final String _latitude_= "_latitude_";
    private static final String _longitude_= "_longitude_";
    private static final String _fans_club_pick_= "_fans_club_pick_";
    private static final String _grade_chat_video_= "_grade_chat_video_";
    private static final String _GDT_UPLOAD_STAY_TIME = "_GDT_UPLOAD_STAY_TIME";
    private static final String _LOGIN_TIME_ = "_LOGIN_TIME_";
    private static final String _chat_gif_on_ = "_chat_gif_on_";
    private static final String SHARED_KEY_USER_WECHAT = "SHARED_KEY_USER_WECHAT";
    private static final String _lian_song_ti_shi_yu_ = "_lian_song_ti_shi_yu_";
    private static final String SHARED_KEY_USER_SHOW_DATING = "SHARED_KEY_USER_SHOW_DATING";
    private static final String SHARED_KEY_USER_SHOW_MASS = "SHARED_KEY_USER_SHOW_MASS";
    private static final String SHARED_KEY_USER_GIFT_GUIDE_TIME = "SHARED_KEY_USER_GIFT_GUIDE_TIME";
    private static final String SHARED_KEY_USER_GIFT_GUIDE_INTERVAL_TIME = "SHARED_KEY_USER_GIFT_GUIDE_INTERVAL_TIME";
    private static final String SHARED_KEY_USERAGREE_SHOWN = "SHARED_KEY_USERAGREE_SHOWN";
    private static final String SHARED_KEY_OPEN_LUCKY_BAG_TITLE = "SHARED_KEY_OPEN_LUCKY_BAG_TITLE";
    private static final String SHARED_KEY_OPEN_LUCKY_BAG_INDEX = "SHARED_KEY_OPEN_LUCKY_BAG_INDEX";
    private static final String SHARED_KEY_FAV_DYNAMIC_LATEST_ID = "SHARED_KEY_FAV_DYNAMIC_LATEST_ID";
    private static final String VIP_MODEL_SHOW_TIME_ = "VIP_MODEL_SHOW_TIME_";
    private static final String SHARED_KEY_DYNAMIC_DASHAN = "SHARED_KEY_DYNAMIC_DASHAN_TIP";
    private static final String SHARED_KEY_ANN_CLOSED = "SHARED_KEY_ANN_CLOSED";
    private static final String SHARED_KEY_SHAREINSTALL_CODE = "SHARED_KEY_SHAREINSTALL_CODE";
    private static final String LOCAL_LANGUAGE = "local_language";
    private static final String TOGGLE_MIRROR = "toggle_mirror";
    private static final String DISPLAY_CUT_COUNT = "display_cut_count";
    private static final String _RANDOM_USER_LIST_DIALOG_SHOW_TIEM_ = "_RANDOM_USER_LIST_DIALOG_SHOW_TIEM_";
    private static final String IS_AGREE_TO_PRIVATE_AGREEMENT = "IS_AGREE_TO_PRIVATE_AGREEMENT";
    private static final String MAIN_PAGE_LOCATION_TIME = "MAIN_PAGE_LOCATION_TIME";
    private static final String ADOLESCENT_MODEL_SHOW_TIME_ = "ADOLESCENT_MODEL_SHOW_";

    private static final String USER_CHANGE_LANGUAGE = "user_change_language";
    private static final String CAN_WITHDRAW = "can_withdraw";
    private static final String PHONE_CODE = "phone_code";
    private static final String SSL_CERTIFICATE_SH256 = "ssl_certificate_sh256";
    private static final String LAST_LOGIN = "last_login";
    private static final String _KEY_SHOW_CHAT_PRICE_TIP_ = "_KEY_SHOW_CHAT_PRICE_TIP_";
    private static final String _KEY_HIDE_CHAT_PRICE_TIP_ = "_KEY_HIDE_CHAT_PRICE_TIP_";

    private static final String _KEY_SEND_MESSAGE_TIP_ = "_KEY_SEND_MESSAGE_TIP_";
    private static final String IS_QUIT_ADOLESCENT_MODEL_ = "IS_QUIT_ADOLSCENT_MODEL_";
    private static final String ADOLESCENT_MODEL_PASSWORD_ = "ADOLESCENT_MODEL_PASSWORD_";
    private static final String _SHOW_EXCHANGE = "_SHOW_EXCHANGE";
    private static final String _CLOSE_DRAWOVERLAYS_PERMISSION = "_CLOSE_DRAWOVERLAYS_PERMISSION";
    private static final String _OUR_CONTACT_INFO = "_out_contact_info";
    private static final String _LAST_PAY_TYPE = "_last_pay_type";
    /**
     * Set once by init and never reset, so a later init call with another Context keeps the first
     * instance and the first file handle.
     */
    private static PreferenceManager mPreferenceManager;
    /**
     * Static, so every accessor reads through this one handle no matter which reference to the
     * singleton it was called on.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * One editor shared by all setters. Each setter puts a value and then commits on this same
     * editor, so everything put since the previous commit is written together.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Private so that an instance can only come from init. It opens the file in MODE_PRIVATE,
     * which limits access to this app, and fills both static fields before any accessor can run.
     */
    private PreferenceManager(Context cxt) {
        mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two
     * instances. The Context is only used on the first successful call.
     */
    public static synchronized void init(Context cxt) {
        if (mPreferenceManager == null) {
            mPreferenceManager = new PreferenceManager(cxt);
        }
    }

    /**
     * Throws a RuntimeException when init has not yet run, so a caller that reaches here too early
     * fails loudly instead of receiving null.
     */
    public static synchronized PreferenceManager getInstance() {
        if (mPreferenceManager == null) {
            throw new RuntimeException("please init first!");
        }
        return mPreferenceManager;
    }

    /**
     * Removes every key in the file in one commit, including user id, token and every per-user
     * entry. Afterwards each getter returns its default; for example, getFirstInstall becomes true
     * again and getUserLevel returns -1.
     */
    public void clear() {
        editor.clear().commit();
    }

    /**
     * commit writes synchronously on the calling thread and its boolean result is not checked.
     * This holds for every setter in the class.
     */
    public void setUserId(int uid) {
        editor.putInt(SHARED_KEY_USER_ID_, uid).commit();
    }

    /**
     * Returns 0 when no id is stored. Per-user keys built later from getUserId then all end in the
     * suffix 0.
     */
    public int getUserId() {
        return mSharedPreferences.getInt(SHARED_KEY_USER_ID_, 0);
    }

    public void setUserVideoAuthentication(int video_authentication) {
        editor.putInt(SHARED_KEY_USER_VIDEO_AUTHENTICATION_, video_authentication).commit();
    }

    public int getUserVideoAuthentication() {
        return mSharedPreferences.getInt(SHARED_KEY_USER_VIDEO_AUTHENTICATION_, 0);
    }

    public void setUserLevel(int level) {
        editor.putInt(SHARED_KEY_USER_LEVEL, level).commit();
    }

    public int getUserLevel() {
        // Defaults to -1, so callers can tell an unset level apart from a stored level of 0.
        return mSharedPreferences.getInt(SHARED_KEY_USER_LEVEL, -1);
    }

    public void setUserToken(String token) {
        editor.putString(SHARED_KEY_USER_TOKEN, token).commit();
    }

    public String getUserToken() {
        // Returns an empty string, not null, when no token has been saved or after clear.
        return mSharedPreferences.getString(SHARED_KEY_USER_TOKEN, "");
    }

    public void setUserTlsSign(String tlsSign) {
        editor.putString(SHARED_KEY_USER_TLS_SIGN, tlsSign).commit();
    }

    public String getUserTlsSign() {
        return mSharedPreferences.getString(SHARED_KEY_USER_TLS_SIGN, "");
    }

    public void setUserGender(int gender) {
        editor.putInt(SHARED_KEY_USER_GENDER, gender).commit();
    }

    public int getUserGender() {
        return mSharedPreferences.getInt(SHARED_KEY_USER_GENDER, 0);
    }

    public void setUserNickName(String nickName) {
        // A null or empty name is ignored rather than stored, so the previously saved nickname
        // stays in place.
        if (TextUtils.isEmpty(nickName)) return;
        editor.putString(SHARED_KEY_USER_NICKNAME, nickName).commit();
    }

    public String getUserNickName() {
        return mSharedPreferences.getString(SHARED_KEY_USER_NICKNAME, "");
    }

    public void setUserAvatar(String avatar) {
        editor.putString(SHARED_KEY_USER_AVATAR, avatar).commit();
    }

    public String getUserAvatar() {
        return mSharedPreferences.getString(SHARED_KEY_USER_AVATAR, "");
    }

    public void setApiType(int type) {
        editor.putInt(_API_TYPE, type).commit();
    }

    public int getApiType() {
        return mSharedPreferences.getInt(_API_TYPE, 0);
    }

    public void setFirstInstall(boolean b) {
        editor.putBoolean(_FIRST_INSTALL_, b).commit();
    }

    public boolean getFirstInstall() {
        // Defaults to true, so a fresh file, or one emptied by clear, reports a first install
        // until setFirstInstall(false) is called.
        return mSharedPreferences.getBoolean(_FIRST_INSTALL_, true);
    }

    public void setMsgTopNotifyVisibility(int uid, int notify_id, boolean visible) {
        // The key joins the prefix, uid and notify_id with no separator. For uid 12 and notify_id
        // 3 the key becomes _MSG_TOP_NOTIFY_VISIBILITY123.
        editor.putBoolean(_MSG_TOP_NOTIFY_VISIBILITY + uid + notify_id, visible).commit();
    }

    public boolean getMsgTopNotifyVisibility(int uid, int notify_id) {
        // Defaults to true, so a notice that has never had its visibility set reads as visible.
        return mSharedPreferences.getBoolean(_MSG_TOP_NOTIFY_VISIBILITY + uid + notify_id, true);
    }

    public void setMsgTopNotifyId(int uid, int notify_id) {
        // Keeps one notice id per uid, under the prefix followed by the uid. Reading it for a uid
        // that was never stored gives 0.
        editor.putInt(_MSG_TOP_NOTIFY + uid, notify_id).commit();
    }

    public int getMsgTopNotifyId(int uid) {
        return mSharedPreferences.getInt(_MSG_TOP_NOTIFY + uid, 0);
    }

    public void setSettingVoideNotice(boolean val) {
        editor.putBoolean(_SETTING_VOICE_NOTICE, val).commit();
    }

    public boolean getSettingVoiceNotice() {
        return mSharedPreferences.getBoolean(_SETTING_VOICE_NOTICE, false);
    }

    public void setSettingVibrationNotice(boolean val) {
        editor.putBoolean(_SETTING_VIBRATION_NOTICE, val).commit();
    }

    public boolean getSettingVibrationNotice() {
        return mSharedPreferences.getBoolean(_SETTING_VIBRATION_NOTICE, false);
    }

    public void setAnonymous(boolean val) {
        editor.putBoolean(_ANONYMOUS_SEND_, val).commit();
    }

    public boolean getAnonymous() {
        // Defaults to true until setAnonymous(false) is called.
        return mSharedPreferences.getBoolean(_ANONYMOUS_SEND_, true);
    }

    public void setPhotoPromptPay(boolean val) {
        editor.putBoolean(_PHOTO_PROMPT_PAY_, val).commit();
    }

    public boolean getPhotoPromptPay() {
        return mSharedPreferences.getBoolean(_PHOTO_PROMPT_PAY_, false);
    }

    public void setVideoPromptPay(boolean val) {
        editor.putBoolean(_VIDEO_PROMPT_PAY_, val).commit();
    }

    public boolean getVideoPromptPay() {
        return mSharedPreferences.getBoolean(_VIDEO_PROMPT_PAY_, false);
    }

    public void setP2PTip(String val, String visible) {
        // Stores the visibility as text under a key that ends in val. getP2PTip falls back to the
        // string VISIBLE, so callers compare strings rather than booleans.
        editor.putString(_P2P_TIP_ + val, visible).commit();
    }

    public String getP2PTip(String val) {
        return mSharedPreferences.getString(_P2P_TIP_ + val, "VISIBLE");
    }

    public void setP2PTipId(String sessionId, int val) {
        // Keeps one int per session id, under the prefix followed by that id. An unknown session
        // id reads as 0.
        editor.putInt(_P2P_TIP_ID_ + sessionId, val).commit();
    }

    public int getP2PTipId(String sessionId) {
        return mSharedPreferences.getInt(_P2P_TIP_ID_ + sessionId, 0);
    }

    public void setNeedQueryAvchatInfo(boolean require) {
        editor.putBoolean(_fake_avchat_require_, require).commit();
    }

    public boolean getNeedQueryAvchatInfo() {
        // Defaults to true when nothing is stored.
        return mSharedPreferences.getBoolean(_fake_avchat_require_, true);
    }

    public void setRoomBeautyStyle(int style) {
        editor.putInt(_room_beauty_style_, style).commit();
    }

    public int getRoomBeautyStyle() {
        // Defaults to style 1 when no style has been saved.
        return mSharedPreferences.getInt(_room_beauty_style_, 1);
    }

    public void setRoomBeautySet(Set<String> stringSet) {
        editor.putStringSet(_room_beauty_set_, stringSet).commit();
    }

    public Set<String> getRoomBeautySet() {
        // Wraps the stored set in a new HashSet because a set returned by SharedPreferences must
        // not be modified. Callers may change the copy freely, but the change is only saved by
        // passing it back to setRoomBeautySet.
        return new HashSet<String>(mSharedPreferences.getStringSet(_room_beauty_set_, new HashSet<String>()));
    }

    public void setRechargePreSelected(int select) {
        editor.putInt(_recharge_pre_selected_, select).commit();
    }

    public int getRechargePreSelect() {
        // Returns -1 when nothing has been saved.
        return mSharedPreferences.getInt(_recharge_pre_selected_, -1);
    }

    public void setBagNewTip(String s) {
        editor.putString(_bag_new_tip_, s).commit();
    }

    public String getBagNewTip() {
        return mSharedPreferences.getString(_bag_new_tip_, "");
    }

    public void setGiftFileInfo(String s) {
        editor.putString(_ROOM_GIFT_FILE_, s).commit();
    }

    public String getGiftFileInfo() {
        return mSharedPreferences.getString(_ROOM_GIFT_FILE_, "");
    }

    public void setDatingNextTime(int i) {
        editor.putInt(_dating_next_time_, i).commit();
    }

    public int getDatingNextTime() {
        // Defaults to 10 when nothing is stored.
        return mSharedPreferences.getInt(_dating_next_time_, 10);
    }

    public void setDatingTimeDisplay(int i) {
        editor.putInt(_dating_time_display_, i).commit();
    }

    public int getDatingTimeDisplay() {
        return mSharedPreferences.getInt(_dating_time_display_, 1);
    }

    public void setFirstMenu(String s) {
        editor.putString(_first_menu_, s).commit();
    }

    public String getFirstMenu() {
        // These string entries fall back to the text "0", while the captcha entries below fall
        // back to "1".
        return mSharedPreferences.getString(_first_menu_, "0");
    }

    public void setShowDatingPrice(String s) {
        editor.putString(_show_dating_price_, s).commit();
    }

    public String getShowDatingPrice() {
        return mSharedPreferences.getString(_show_dating_price_, "0");
    }

    public void setShowGirlIncome(String s) {
        editor.putString(_show_girl_income_, s).commit();
    }

    public String getShowGirlIncome() {
        return mSharedPreferences.getString(_show_girl_income_, "0");
    }

    public void setBuriedPointUuid(String s) {
        editor.putString(_buried_point_uuid_, s).commit();
    }

    public String getBuriedPointUuid() {
        return mSharedPreferences.getString(_buried_point_uuid_, "");
    }

    public void setNeedLocatePermit(int need) {
        // Only a need value of exactly 1 is stored as true; 0, 2 or any other value stores false.
        // A key that was never written still reads as true in getNeedLocatePermit.
        editor.putBoolean(need_locate_permit, need == 1).commit();
    }

    public boolean getNeedLocatePermit() {
        return mSharedPreferences.getBoolean(need_locate_permit, true);
    }

    public void setRoomEnterCover(String str) {
        editor.putString(_room_enter_cover_, str).commit();
    }

    public String getRoomEnterCover() {
        return mSharedPreferences.getString(_room_enter_cover_, "");
    }

    public void setLauncherCount(String application_name, int launcherCount) {
        // The application_name is appended to the key, so each name keeps its own count, starting
        // at 0 before the first write.
        editor.putInt(_launcher_count_ + application_name, launcherCount).commit();
    }

    public int getLauncherCount(String application_name) {
        return mSharedPreferences.getInt(_launcher_count_ + application_name, 0);
    }

    public void setFirstLauncherTime(String application_name, long firstLauncherTime) {
        // Stored as a long under a key per application_name. getFirstLauncherTime returns 0 when
        // nothing has been recorded for that name.
        editor.putLong(_first_launcher_time_ + application_name, firstLauncherTime).commit();
    }

    public long getFirstLauncherTime(String application_name) {
        return mSharedPreferences.getLong(_first_launcher_time_ + application_name, 0);
    }

    public void setShowCaptchaPhone(String str) {
        editor.putString(_SHOW_CAPTCHA_PHONE_, str).commit();
    }

    public String getShowCaptchaPhone() {
        // The three captcha getters fall back to the text "1" when unset.
        return mSharedPreferences.getString(_SHOW_CAPTCHA_PHONE_, "1");
    }

    public void setShowCaptchaQq(String str) {
        editor.putString(_SHOW_CAPTCHA_QQ_, str).commit();
    }

    public String getShowCaptchaQq() {
        return mSharedPreferences.getString(_SHOW_CAPTCHA_QQ_, "1");
    }

    public void setShowCaptchaWx(String str) {
        editor.putString(_SHOW_CAPTCHA_WX_, str).commit();
    }

    public String getShowCaptchaWx() {
        return mSharedPreferences.getString(_SHOW_CAPTCHA_WX_, "1");
    }

    public void setFileDomain(String str) {
        editor.putString(_FILE_DOMAIN_, str).commit();
    }

    public String getFileDomain() {
        // Falls back to a fixed https base address when no file domain has been saved, unlike
        // getDomain, which falls back to an empty string.
        return mSharedPreferences.getString(_FILE_DOMAIN_, "https://files.example/");
    }

    public void setDomain(String str) {
        editor.putString(_DOMAIN_, str).commit();
    }

    public String getDomain() {
        return mSharedPreferences.getString(_DOMAIN_, "");
    }

    public void setWhiteDomain(Set<String> stringSet) {
        editor.putStringSet(_WHITE_DOMAIN_, stringSet).commit();
    }

    public Set<String> getWhiteDomain() {
        // Returns an empty HashSet when nothing is stored. Unlike getRoomBeautySet, the result is
        // the set SharedPreferences hands back, which its contract says must be treated as
        // read-only.
        return mSharedPreferences.getStringSet(_WHITE_DOMAIN_, new HashSet<String>());
    }

    public void setIndexDating(String datingJson) {
        editor.putString(_INDEX_DATING_, datingJson).commit();
    }

    public String getIndexDating() {
        return mSharedPreferences.getString(_INDEX_DATING_, "");
    }

    public void setChatListMessageError(int uid, boolean val) {
        // Keeps one boolean per uid, false until set.
        editor.putBoolean(_chat_list_message_error_ + uid, val).commit();
    }

    public boolean getChatListMessageError(int uid) {
        return mSharedPreferences.getBoolean(_chat_list_message_error_ + uid, false);
    }

    public void setSplashAd(String splashJson) {
        editor.putString(_SPLASH_AD_, splashJson).commit();
    }

    public String getSplashAd() {
        return mSharedPreferences.getString(_SPLASH_AD_, "");
    }

    public void setNoticeUnreadCount(int count) {
        // The two unread counters are independent ints, each 0 when unset. Nothing here increments
        // them; callers store the full new count.
        editor.putInt(_notice_unread_count_, count).commit();
    }

    public int getNoticeUnreadCount() {
        return mSharedPreferences.getInt(_notice_unread_count_, 0);
    }

    public void setMsgBoxUnreadCount(int count) {
        editor.putInt(_msg_box_unread_count_, count).commit();
    }

    public int getMsgBoxUnreadCount() {
        return mSharedPreferences.getInt(_msg_box_unread_count_, 0);
    }

    public void setStaffUid(String string) {
        editor.putString(_STAFF_UID_, string).commit();
    }

    public String getStaffUid() {
        return mSharedPreferences.getString(_STAFF_UID_, "");
    }

    public void setEndTalkCdn(String string) {
        editor.putString(_end_talk_cdn_, string).commit();
    }

    public String getEndTalkCdn() {
        return mSharedPreferences.getString(_end_talk_cdn_, "0");
    }

    public void setCommentPermission(int permission) {
        editor.putInt(_comment_permission, permission).commit();
    }

    public int getCommentPermission() {
        return mSharedPreferences.getInt(_comment_permission, 0);
    }

    public void setSlotMachineSound(int open) {
        editor.putInt(_slot_machine_sound_, open).commit();
    }

    public int getSlotMachineSound() {
        // Each of these sound and push switches is a separate int with 1 as its default.
        return mSharedPreferences.getInt(_slot_machine_sound_, 1);
    }

    public void setLimoSound(int open) {
        editor.putInt(_limo_sound_, open).commit();
    }

    public int getLimoSound() {
        return mSharedPreferences.getInt(_limo_sound_, 1);
    }

    public void setAwardSound(int open) {
        editor.putInt(_award_sound_, open).commit();
    }

    public int getAwardSound() {
        return mSharedPreferences.getInt(_award_sound_, 1);
    }

    public void setChatPushNotice(int open) {
        editor.putInt(_chat_push_notice_, open).commit();
    }

    public int getChatPushNotice() {
        return mSharedPreferences.getInt(_chat_push_notice_, 1);
    }

    public void setZegoDataDomain(String s) {
        editor.putString(_zego_data_domain_, s).commit();
    }

    public String getZegoDataDomain() {
        return mSharedPreferences.getString(_zego_data_domain_, "");
    }

    public void setZegoDataEnable(String s) {
        editor.putString(_zego_data_enable_, s).commit();
    }

    public String getZegoDataEnable() {
        return mSharedPreferences.getString(_zego_data_enable_, "");
    }

    public void setZegoDataEnablePrefix(String s) {
        editor.putString(_zego_data_enable_prefix_, s).commit();
    }

    public String getZegoDataEnablePrefix() {
        return mSharedPreferences.getString(_zego_data_enable_prefix_, "");
    }

    public void setLatitude(String s) {
        editor.putString(_latitude_, s).commit();
    }

    public String getLatitude() {
        // Coordinates are kept as text, and each falls back to "0" when never set.
        return mSharedPreferences.getString(_latitude_, "0");
    }

    public void setLongitude(String s) {
        editor.putString(_longitude_, s).commit();
    }

    public String getLongitude() {
        return mSharedPreferences.getString(_longitude_, "0");
    }

    public void setFansClubPick(String s) {
        editor.putString(_fans_club_pick_, s).commit();
    }

    public String getFansClubPick() {
        return mSharedPreferences.getString(_fans_club_pick_, "");
    }

    public void setGradeChatVideo(String s) {
        editor.putString(_grade_chat_video_, s).commit();
    }

    public String getGradeChatVideo() {
        return mSharedPreferences.getString(_grade_chat_video_, "0");
    }

    /**
     * Returns the day stamp written by setStayUploadTime, or 0 when it has never been written.
     */
    public long getStayUploadTime() {
        return mSharedPreferences.getLong(_GDT_UPLOAD_STAY_TIME, 0);
    }

    public void setStayUploadTime() {
        Long time=System.currentTimeMillis();
        // Formats the current time as an eight-digit year-month-day string in the default time
        // zone and parses it to a long. Calls on the same day store equal numbers, a later day
        // stores a larger one, and the time of day is dropped.
        String sp = new SimpleDateFormat("yyyyMMdd").format(new Date(time));
        editor.putLong(_GDT_UPLOAD_STAY_TIME, Long.valueOf(sp)).commit();
    }
    /**
     * Returns the day stamp from setLoginTime, in the same eight-digit year-month-day form, or 0
     * if it was never set.
     */
    public long getLoginTime() {
        return mSharedPreferences.getLong(_LOGIN_TIME_, 0);
    }

    public void setLoginTime() {
        Long time=System.currentTimeMillis();
        // Same day-stamp encoding as setStayUploadTime, so the two stored values can be compared
        // directly.
        String sp = new SimpleDateFormat("yyyyMMdd").format(new Date(time));
        editor.putLong(_LOGIN_TIME_, Long.valueOf(sp)).commit();
    }

    public boolean getChatGifOn(){
        return mSharedPreferences.getBoolean(_chat_gif_on_,true);
    }
    public void setChatGifOn(boolean b){
        editor.putBoolean(_chat_gif_on_, b).commit();
    }

    public void setUserWechat(String wechat) {
        editor.putString(SHARED_KEY_USER_WECHAT, wechat).commit();
    }

    public String getUserWechet() {
        return mSharedPreferences.getString(SHARED_KEY_USER_WECHAT, "");
    }

    public void setHasUploadPublicPicture(boolean has) {
        // This key is a literal in the call, not one of the constants above, so it must match the
        // literal in getHasUploadPublicPicture.
        editor.putBoolean("has_upload_public_picture", has).commit();
    }

    public boolean getHasUploadPublicPicture() {
        return mSharedPreferences.getBoolean("has_upload_public_picture", false);
    }

    public boolean getLianSongTiShiYu(){
        return mSharedPreferences.getBoolean(_lian_song_ti_shi_yu_,true);
    }
    public void setLianSongTiShiYu(boolean b){
        editor.putBoolean(_lian_song_ti_shi_yu_, b).commit();
    }

    public void setShowDating(String show) {
        // A null or empty value becomes "1", the same value getShowDating returns when the key is
        // unset, so a blank input ends up equal to the default.
        if (TextUtils.isEmpty(show)) show = "1";
        editor.putString(SHARED_KEY_USER_SHOW_DATING, show).commit();
    }

    public String getShowDating() {
        return mSharedPreferences.getString(SHARED_KEY_USER_SHOW_DATING, "1");
    }

    public void setShowMass(String show) {
        // Same blank-to-"1" rule as setShowDating, matching the default used in getShowMass.
        if (TextUtils.isEmpty(show)) show = "1";
        editor.putString(SHARED_KEY_USER_SHOW_MASS, show).commit();
    }

    public String getShowMass() {
        return mSharedPreferences.getString(SHARED_KEY_USER_SHOW_MASS, "1");
    }

    public void setGiftDialogGuideTime(long time) {
        editor.putLong(SHARED_KEY_USER_GIFT_GUIDE_TIME, time).commit();
    }

    public long getGiftDialogGuideTime() {
        // Returns 0 when no guide time has been stored.
        return mSharedPreferences.getLong(SHARED_KEY_USER_GIFT_GUIDE_TIME, 0);
    }

    public void setShowGiftDialogInterval(int interval) {
        editor.putInt(SHARED_KEY_USER_GIFT_GUIDE_INTERVAL_TIME, interval).commit();
    }

    public int getShowGiftDialogInterval() {
        // Returns -1 when no interval has been stored.
        return mSharedPreferences.getInt(SHARED_KEY_USER_GIFT_GUIDE_INTERVAL_TIME, -1);
    }

    public void setUserAgreenDialogShown(boolean shown) {
        editor.putBoolean(SHARED_KEY_USERAGREE_SHOWN, shown).commit();
    }

    public boolean getUserAgreenDialogShown() {
        return mSharedPreferences.getBoolean(SHARED_KEY_USERAGREE_SHOWN, false);
    }

    public void setLuckyBagOpenTitle(String title) {
        editor.putString(SHARED_KEY_OPEN_LUCKY_BAG_TITLE, title).commit();
    }

    public String getLuckyBagOpenTitle() {
        return mSharedPreferences.getString(SHARED_KEY_OPEN_LUCKY_BAG_TITLE, "");
    }

    public void setLuckyBagOpenIndex(int index) {
        editor.putInt(SHARED_KEY_OPEN_LUCKY_BAG_INDEX, index).commit();
    }
    public int getLuckyBagOpenIndex() {
        return mSharedPreferences.getInt(SHARED_KEY_OPEN_LUCKY_BAG_INDEX, 0);
    }

    public void setAnnClosed(boolean closed) {
        editor.putBoolean(SHARED_KEY_ANN_CLOSED, closed).commit();
    }

    public boolean getAnnClosed() {
        return mSharedPreferences.getBoolean(SHARED_KEY_ANN_CLOSED, false);
    }

    public void setFavDynamicLatestId(int id) {
        editor.putInt(SHARED_KEY_FAV_DYNAMIC_LATEST_ID, id).commit();
    }

    public int getFavDynamicLatestId() {
        return mSharedPreferences.getInt(SHARED_KEY_FAV_DYNAMIC_LATEST_ID, 0);
    }

    public void setVipModelShowTime(String Key) {
        // Stores the current epoch milliseconds under a key per Key, overwriting any earlier
        // stamp. getVipModelShowTime returns 0 for a Key that was never stamped.
        editor.putLong(VIP_MODEL_SHOW_TIME_ + Key, System.currentTimeMillis()).commit();
    }

    public long getVipModelShowTime(String Key) {
        return mSharedPreferences.getLong(VIP_MODEL_SHOW_TIME_ + Key, 0);
    }

    public void setDynamicDaShanTip(boolean shown) {
        editor.putBoolean(SHARED_KEY_DYNAMIC_DASHAN, shown).commit();
    }

    public boolean getDynamicDaShanTip() {
        return mSharedPreferences.getBoolean(SHARED_KEY_DYNAMIC_DASHAN, false);
    }

    public void setLocalLanguage(String language) {
        editor.putString(LOCAL_LANGUAGE, language).commit();
    }

    public String getLocalLanguage() {
        return mSharedPreferences.getString(LOCAL_LANGUAGE, "");
    }

    public void setToggleMirror(boolean open) {
        editor.putBoolean(TOGGLE_MIRROR, open).commit();
    }

    public boolean getToggleMirror() {
        return mSharedPreferences.getBoolean(TOGGLE_MIRROR, false);
    }

    public void setDisplayCutCount(int displayCutCount) {
        editor.putInt(DISPLAY_CUT_COUNT, displayCutCount).commit();
    }

    public int getDisplayCutCount() {
        // Returns -1 when no count has been stored.
        return mSharedPreferences.getInt(DISPLAY_CUT_COUNT, -1);
    }

    public boolean isDisplayCutCount() {
        // Returns true only when the stored value is exactly 1. An unset key (-1), 0 or any other
        // value gives false.
        return mSharedPreferences.getInt(DISPLAY_CUT_COUNT, -1) == 1;
    }

    public void setUserChangeLanguage(boolean changed) {
        editor.putBoolean(USER_CHANGE_LANGUAGE, changed).commit();
    }

    public boolean getUserChangeLanguage() {
        return mSharedPreferences.getBoolean(USER_CHANGE_LANGUAGE, false);
    }

    public void setCanWithdraw(boolean canWithdraw) {
        editor.putBoolean(CAN_WITHDRAW, canWithdraw).commit();
    }

    public boolean canWithdraw() {
        // Defaults to true when nothing is stored.
        return mSharedPreferences.getBoolean(CAN_WITHDRAW, true);
    }

    public void setPhoneCode(String phone_code) {
        editor.putString(PHONE_CODE, phone_code).commit();
    }

    public String getPhoneCode() {
        return mSharedPreferences.getString(PHONE_CODE, "");
    }

    public void setSslCertificateSh256(String certificate) {
        editor.putString(SSL_CERTIFICATE_SH256, certificate).commit();
    }

    public String getSslCertificateSh256() {
        return mSharedPreferences.getString(SSL_CERTIFICATE_SH256, "");
    }
    public void setLastLogin(String certificate) {
        editor.putString(LAST_LOGIN, certificate).commit();
    }

    public String getLastLogin() {
        return mSharedPreferences.getString(LAST_LOGIN, "");
    }

    public boolean isShowPriceTip() {
        // Only a user whose stored gender is 1 and who has not opted out through
        // setNotShowPriceTipAnyMore can get true. Everyone else gets false and nothing is written.
        if (getUserGender() == 1 && !notShowPriceTipAnyMore()) {
            // The last-shown time is keyed by user id, so setUserId must run first or the stamp
            // lands under the suffix 0.
            long tip_time = mSharedPreferences.getLong(_KEY_SHOW_CHAT_PRICE_TIP_ + getUserId(), 0);
            if (OtherUtils.isSameDay(tip_time, System.currentTimeMillis())) return false;
            // Now is recorded before returning true, so a second call on the same day returns
            // false. Calling this method therefore counts as showing the tip.
            setShowChatPriceTip();
            return true;
        }
        return false;
    }

    public void setShowChatPriceTip() {
        // Overwrites the current user's last-shown stamp with now, which makes isShowPriceTip
        // return false for the rest of that day.
        editor.putLong(_KEY_SHOW_CHAT_PRICE_TIP_ + getUserId(), System.currentTimeMillis()).commit();
    }

    public boolean notShowPriceTipAnyMore() {
        // The opt-out is stored per user id and is false until set, so switching to another user
        // id brings the tip back for that user.
        return mSharedPreferences.getBoolean(_KEY_HIDE_CHAT_PRICE_TIP_ + getUserId(), false);
    }

    public void setNotShowPriceTipAnyMore(boolean notShow) {
        editor.putBoolean(_KEY_HIDE_CHAT_PRICE_TIP_ + getUserId(), notShow).commit();
    }

    public void setSendMessageTip(String tip) {
        editor.putString(_KEY_SEND_MESSAGE_TIP_, tip).commit();
    }

    public String getSendMessageTip() {
        return mSharedPreferences.getString(_KEY_SEND_MESSAGE_TIP_, "");
    }

    public void setRandomUserListDialogShowTime(String Key) {
        // Stamps the current epoch milliseconds per Key. The getter returns 0 for a Key that was
        // never stamped.
        editor.putLong(_RANDOM_USER_LIST_DIALOG_SHOW_TIEM_ + Key, System.currentTimeMillis()).commit();
    }

    public long getRandomUserListDialogShowTime(String Key) {
        return mSharedPreferences.getLong(_RANDOM_USER_LIST_DIALOG_SHOW_TIEM_ + Key, 0);
    }

    public boolean isShowExchange() {
        // Defaults to true when nothing is stored.
        return mSharedPreferences.getBoolean(_SHOW_EXCHANGE, true);
    }

    public void setShowExchange(boolean isShowExchange) {
        editor.putBoolean(_SHOW_EXCHANGE, isShowExchange).commit();
    }

    public boolean isAgreeToPrivateAgreement() {
        // Defaults to false, so nothing counts as agreed until setAgreeToPrivateAgreement(true) is
        // called.
        return mSharedPreferences.getBoolean(IS_AGREE_TO_PRIVATE_AGREEMENT, false);
    }

    public void setAgreeToPrivateAgreement(boolean agree) {
        editor.putBoolean(IS_AGREE_TO_PRIVATE_AGREEMENT,agree).commit();
    }

    public void setMainStartLocationTime() {
        editor.putLong(MAIN_PAGE_LOCATION_TIME,System.currentTimeMillis()).commit();
    }

    public long getMainStartLocationTime() {
        return mSharedPreferences.getLong(MAIN_PAGE_LOCATION_TIME, 0);
    }

    /**
     * Allows a location start only when at least 3600000 ms, one hour, have passed since the
     * stored stamp. With a stamp at time T, a call at T plus 59 minutes returns false and writes
     * nothing, while a call at T plus 60 minutes returns true and moves the stamp to now. An unset
     * stamp is 0, so the first call returns true.
     */
    public boolean canStartLocation() {
        long currentTime = System.currentTimeMillis();
        boolean canStart = currentTime - getMainStartLocationTime() >= 3600000;
        if (canStart) setMainStartLocationTime();
        return canStart;
    }

    public void setAdolescentModelShowTime(String Key) {
        // Stores the current epoch milliseconds under a key per Key. getAdolescentModelShowTime
        // returns 0 for a Key that was never stamped.
        editor.putLong(ADOLESCENT_MODEL_SHOW_TIME_ + Key, System.currentTimeMillis()).commit();
    }

    public long getAdolescentModelShowTime(String Key) {
        return mSharedPreferences.getLong(ADOLESCENT_MODEL_SHOW_TIME_ + Key, 0);
    }

    public void setIsQuitAdolescentModel(String Key,boolean isQuit) {
        editor.putBoolean(IS_QUIT_ADOLESCENT_MODEL_ + Key,isQuit).commit();
    }

    /**
     * Returns a boxed Boolean that defaults to true when nothing is stored for Key.
     */
    public Boolean getIsQuitAdolescentModel(String Key) {
        return mSharedPreferences.getBoolean(IS_QUIT_ADOLESCENT_MODEL_ + Key, true);
    }

    public void setAdolescentModelPassword(String Key,String password) {
        // Stores the password string as given, under a key per Key. The getter returns an empty
        // string for a Key that was never set.
        editor.putString(ADOLESCENT_MODEL_PASSWORD_ + Key,password).commit();
    }

    public String getAdolescentModelPassword(String Key) {
        return mSharedPreferences.getString(ADOLESCENT_MODEL_PASSWORD_ + Key, "");
    }

    public void setCloseDrawoverlaysPermission(boolean close) {
        editor.putBoolean(_CLOSE_DRAWOVERLAYS_PERMISSION,close).commit();
    }

    public boolean getCloseDrawoverlaysPermission() {
        // Defaults to false when nothing is stored.
        return mSharedPreferences.getBoolean(_CLOSE_DRAWOVERLAYS_PERMISSION,false);
    }

    /**
     * Returns an empty string when no pay type has been saved.
     */
    public String getLastPayType() {
        return mSharedPreferences.getString(_LAST_PAY_TYPE, "");
    }

    public void setLastPayType(String payType) {
        editor.putString(_LAST_PAY_TYPE, payType).commit();
    }

    /**
     * Stores the text as given, under the key text _out_contact_info, which differs from the
     * constant's name. getContactInfo reads the same key and returns an empty string when nothing
     * is stored.
     */
    public void saveContactInfo(String infoJson) {
        editor.putString(_OUR_CONTACT_INFO,infoJson).commit();
    }

    public String getContactInfo() {
        return mSharedPreferences.getString(_OUR_CONTACT_INFO,"");
    }
}
