/*
 * Builds the request URLs the app's network code uses. Most public builders join four pieces: the
 * server root from getHost, a fixed endpoint path, a shared query block and often a
 * caller-supplied suffix. They then log the URL at debug level and return it. The signed block
 * from getApiCommon carries the stored user id, token, a millisecond timestamp and a signature
 * from getSign; getApiCommonBeforeLogin sends app and device details without those. Both read
 * MyApplication, PreferenceManager and DeviceInfoUtils at call time, plus the static x and y
 * fields, so each URL reflects the session and clock of the moment it was built.
 */
package com.pelvonor.chat.utils;

import android.text.TextUtils;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.common.log.Log;

public class ApiUtils {
    /**
     * Tag for the debug lines the endpoint builders write; getApiHeartBeat logs under its own
     * "heart_beat" tag instead, and getAssetHost logs under "app host" at verbose level.
     */
    private static final String TAG = "ApiUtils";
    /**
     * Sent as the p value, which fills the first slot of both query templates below.
     */
    private static final String PLATFORM = "android";
    /**
     * Twelve %s slots that getApiCommonBeforeLogin fills by position. The template opens with its
     * own ?, so this block can only start a query, never extend one, and it has no _uid, token or
     * _sign keys. Adding or moving a key means changing that method's argument list in step.
     */
    private static final String COMMON_PARAMS_BEFORE_LOGIN = "?p=%s&v=%s&c=%s&vs=%s&n=%s&sm_id=%s&x=%s&y=%s&_mtime=%s&oaid=%s&m=%s&mv=%s";
    /**
     * Fifteen %s slots that getApiCommon fills by position; there is no leading separator here
     * because getApiCommon prepends ? or &. The key order differs from the pre-login template:
     * _mtime follows token here but follows y there. The two argument lists therefore cannot be
     * swapped.
     */
    private static final String COMMON_PARAMS = "p=%s&v=%s&c=%s&vs=%s&n=%s&_uid=%s&token=%s&_mtime=%s&_sign=%s&sm_id=%s&x=%s&y=%s&oaid=%s&m=%s&mv=%s";
    /**
     * Placed between the timestamp and the token in the string getSign passes to
     * OtherUtils.md5_code, so changing it changes the _sign value of each signed URL.
     */
    private static final String KEY = "SIGN_KEY_PLACEHOLDER";
    /**
     * Opens a query string; getApiMiddle also searches a supplied path for it to decide which
     * prefix the common block gets.
     */
    private static final String QUESTION_MARK = "?";
    /**
     * Joins one more key=value pair onto a query that is already open; it prefixes the block from
     * getApiCommonNoQuestionMark and the ids that the squad invite and join builders append.
     */
    private static final String CONNECTOR = "&";

    private static String SMID = "";
    /**
     * Latitude, read from PreferenceManager once when the class is initialized and not reread by
     * any method here; the field is public and not final, so only an assignment from outside
     * changes the x value that later URLs carry.
     */
    public static String x = PreferenceManager.getInstance().getLatitude();
    /**
     * Longitude, sent as y, with the same one-time initialization as x.
     */
    public static String y = PreferenceManager.getInstance().getLongitude();

    /**
     * Ignores uid and returns an empty string, so both templates send the sm_id key with no value
     * after the equals sign.
     */
    public static String getSMID(String uid) {
        return "";
    }

    /**
     * The property is looked up on each call rather than cached, so setting api.host while running
     * changes the URLs built afterwards. Host and path are joined by plain concatenation. With the
     * default root, which ends in a slash, a path written as "/user/info" leaves two slashes after
     * the host, and "agreement/user" leaves one.
     */
    public static String getHost() {
        // The "api.host" setting points the app at another server (the stub server on this machine).
        return System.getProperty("api.host", "https://prod-api.service.example/"); //正式线
    }

    /**
     * Returns exactly what getAssetHost returns, including its verbose log line.
     */
    public static String getFileDomain() {
        return getAssetHost(); //file
    }

    /**
     * Returns the stored file domain unchanged; this class supplies no fallback when nothing is
     * stored, and each call repeats the verbose log line.
     */
    public static String getAssetHost() {

        String fileDomain = PreferenceManager.getInstance().getFileDomain();
        Log.v("app host", "getAssetHost: " + fileDomain);
        return fileDomain; //file
    }

    /**
     * Concatenates user id, time, KEY and token in that order and passes the result to
     * OtherUtils.md5_code. Because time is an argument, the caller fixes the timestamp.
     * getApiCommon reads the clock once and gives the same string to both _mtime and this method,
     * so the sign is derived from the value actually sent. A second clock read could land on a
     * later millisecond.
     */
    public static String getSign(String time) {
        return OtherUtils.md5_code(PreferenceManager.getInstance().getUserId() + time + KEY + PreferenceManager.getInstance().getUserToken());
    }


    /**
     * Signed block starting with ?, for paths that carry no query yet; each builder below that
     * takes a param appends it after this block.
     */
    public static String getApiCommon() {
        return getApiCommon(true);
    }

    /**
     * Signed block starting with & instead, for paths that already contain a query; getApiMiddle
     * picks it when the supplied path holds a ?.
     */
    public static String getApiCommonNoQuestionMark() {
        return getApiCommon(false);
    }

    /**
     * Produces the whole signed block with one String.format call. Example with isQuestionMark
     * false: the string begins "&p=android&v=" plus the version code and ends with the m and mv
     * values from DeviceInfoUtils. Values are inserted as given, with no URL encoding step in this
     * method. A null argument prints as "null".
     */
    private static String getApiCommon(boolean isQuestionMark) {
        // Read once so that _mtime and the signature share one value; each call gets a fresh
        // timestamp, and a built URL keeps the time of its construction.
        String time = String.valueOf(System.currentTimeMillis());
        // The prefix is concatenated in front of the format pattern rather than passed as an
        // argument; neither ? nor & contains %, so the rest of the pattern is unaffected.
        String param = isQuestionMark ? QUESTION_MARK : CONNECTOR;
        String api = "";
        // String.format fills slots by position. A swapped pair of arguments sends values under
        // each other's keys without any error, while a dropped argument throws
        // MissingFormatArgumentException when the method is called. getSign runs during argument
        // evaluation, after time is already fixed.
        api += String.format(param + COMMON_PARAMS, PLATFORM, MyApplication.VERSION_CODE, MyApplication.CHANNEL_NAME, MyApplication.VERSION_NAME, MyApplication.getInstance().getPackageNameEnum().getN(), PreferenceManager.getInstance().getUserId(), PreferenceManager.getInstance().getUserToken(), time, getSign(time), getSMID(String.valueOf(PreferenceManager.getInstance().getUserId())), x, y, MyApplication.getInstance().getOaid(), DeviceInfoUtils.INSTANCE.getOsModel(), DeviceInfoUtils.INSTANCE.getVersionInfo());
        return api;
    }

    /**
     * Builds the unsigned block for calls made without a session. No user id, token or signature
     * is read or sent, only the clock, app, device and location values.
     */
    private static String getApiCommonBeforeLogin() {
        String time = String.valueOf(System.currentTimeMillis());
        String api = "";
        // The argument order follows COMMON_PARAMS_BEFORE_LOGIN, where sm_id, x and y come before
        // _mtime; it is not the order used by the signed call above.
        api += String.format(COMMON_PARAMS_BEFORE_LOGIN, PLATFORM, MyApplication.VERSION_CODE, MyApplication.CHANNEL_NAME, MyApplication.VERSION_NAME, MyApplication.getInstance().getPackageNameEnum().getN(), getSMID(""), x, y, time, MyApplication.getInstance().getOaid(), DeviceInfoUtils.INSTANCE.getOsModel(), DeviceInfoUtils.INSTANCE.getVersionInfo());
        return api;
    }

    /**
     * Shape shared by the no-argument builders: host, path, then the ?-prefixed signed block, with
     * nothing the caller can add after it.
     */
    public static String getApiUserVisit() {
        String url = getHost() + "/user/visit" + getApiCommon();
        Log.d(TAG, "getApiUserVisit: " + url);
        return url;
    }

    /**
     * No query block is added, so the URL is host plus path, with no timestamp, device details or
     * signature.
     */
    public static String getApiUserAgreement() {
        String url = getHost() + "agreement/user";
        Log.d(TAG, "getApiUserAgreement: " + url);
        return url;
    }

    /**
     * Same bare host-plus-path shape as getApiUserAgreement.
     */
    public static String getApiUserPrivacyAgreement() {
        String url = getHost() + "agreement/privacy";
        Log.d(TAG, "getApiUserPrivacyAgreement: " + url);
        return url;
    }

    /**
     * param is appended straight after the pre-login block with no separator, so it must begin
     * with & to form its own pair; an empty string leaves just the common block.
     */
    public static String getApiUserLogin(String param) {
        String url = getHost() + "/user/login" + getApiCommonBeforeLogin() + param;
        Log.d(TAG, "getApiUserLogin: " + url);
        return url;
    }

    /**
     * Shares the pre-login block and the & rule for param with getApiUserLogin; its path has no
     * leading slash, unlike the login path.
     */
    public static String getApiUserRegister(String param) {
        String url = getHost() + "user/register" + getApiCommonBeforeLogin() + param;
        Log.d(TAG, "getApiUserRegister: " + url);
        return url;
    }

    /**
     * Pre-login block only; the caller cannot append anything to it.
     */
    public static String getApiUserForGetPassword() {
        String url = getHost() + "user/for-get-password" + getApiCommonBeforeLogin();
        Log.d(TAG, "getApiUserForGetPassword: " + url);
        return url;
    }

    /**
     * Host plus path only, with no query block; getSmsCode builds the same path but adds the
     * signed block.
     */
    public static String getApiUserSmsSend() {
        String url = getHost() + "sms/send";
        Log.d(TAG, "getApiUserSmsSend: " + url);
        return url;
    }

    /**
     * Pre-login block followed directly by param, under the same & rule as getApiUserLogin.
     */
    public static String getApiUserLoginPhoneToken(String param) {
        String url = getHost() + "/user/login-phone-token" + getApiCommonBeforeLogin() + param;
        Log.d(TAG, "getApiUserLoginPhoneToken: " + url);
        return url;
    }

    /**
     * Uses the /user/login path of getApiUserLogin but with the signed block, so the stored user
     * id, token and _sign go with it; the result depends on the session values PreferenceManager
     * holds at call time.
     */
    public static String getApiBandPhone(String param) {
        String url = getHost() + "/user/login" + getApiCommon() + param;
        Log.d(TAG, "getApiBandPhone: " + url);
        return url;
    }

    /**
     * Same path as getApiUserSms, but this variant sends the pre-login block, so no user id, token
     * or signature is included.
     */
    public static String getApiUserSmsBeforeLogin(String param) {
        String url = getHost() + "/user/sms" + getApiCommonBeforeLogin() + param;
        Log.d(TAG, "getApiUserSmsBeforeLogin: " + url);
        return url;
    }

    /**
     * Signed counterpart of getApiUserSmsBeforeLogin on the same /user/sms path.
     */
    public static String getApiUserSms(String param) {
        String url = getHost() + "/user/sms" + getApiCommon() + param;
        Log.d(TAG, "getApiUserSms: " + url);
        return url;
    }

    /**
     * Sends only the signed block, with no infos pair.
     */
    public static String getApiUserInfo() {
        String url = getHost() + "/user/info" + getApiCommon();
        Log.d(TAG, "getApiUserInfo: " + url);
        return url;
    }

    /**
     * Appends the infos pair itself, so uid is passed as a bare value. With uid "7", the URL ends
     * with the mv value followed by "&infos=7"; uid is not encoded.
     */
    public static String getApiUserInfo(String uid) {
        String url = getHost() + "/user/info" + getApiCommon() + "&infos=" + uid;
        Log.d(TAG, "getApiUserInfo: " + url);
        return url;
    }

    /**
     * Builds the same URL as getApiUserInfo(uid) but writes its debug line under the "heart_beat"
     * tag, so those lines can be filtered apart from the TAG output.
     */
    public static String getApiHeartBeat(String uid) {
        String url = getHost() + "/user/info" + getApiCommon() + "&infos=" + uid;
        Log.d("heart_beat", "getApiUserInfo: " + url);
        return url;
    }

    /**
     * Same infos pair as getApiUserInfo(uid), placed after the pre-login block, so the request
     * carries no user id, token or signature.
     */
    public static String getApiUserInfoBeforeLogin(String uid) {
        String url = getHost() + "/user/info" + getApiCommonBeforeLogin() + "&infos=" + uid;
        Log.d(TAG, "getApiUserInfoBeforeLogin: " + url);
        return url;
    }

    /**
     * param must start with & because it lands right after the last common value.
     */
    public static String getApiUserUpdate(String param) {
        String url = getHost() + "/user/update" + getApiCommon() + param;
        Log.d(TAG, "getApiUserUpdate: " + url);
        return url;
    }

    /**
     * Equivalent to getApiUserUpdate("") apart from the timestamp and signature, which change with
     * each call.
     */
    public static String getApiUserUpdate() {
        String url = getHost() + "/user/update" + getApiCommon();
        Log.d(TAG, "getApiUserUpdate: " + url);
        return url;
    }

    public static String getApiAvatarCreate(String param) {
        String url = getHost() + "/avatar/create" + getApiCommon() + param;
        Log.d(TAG, "getApiAvatarCreate: " + url);
        return url;
    }

    public static String getApiUserSettingCreate(String param) {
        String url = getHost() + "/user-setting/create" + getApiCommon() + param;
        Log.d(TAG, "getApiUserSettingCreate: " + url);
        return url;
    }

    public static String getApiHelpIndex() {
        String url = getHost() + "/help/index" + getApiCommon();
        Log.d(TAG, "getApiHelpIndex: " + url);
        return url;
    }

    public static String getApiFileSign() {
        String url = getHost() + "/file/sign" + getApiCommon();
        Log.d(TAG, "getApiFileSign: " + url);
        return url;
    }

    public static String getApiFileCheck(String param) {
        String url = getHost() + "/file/check" + getApiCommon() + param;
        Log.d(TAG, "getApiFileCheck: " + url);
        return url;
    }

    public static String getApiBackgroundCreate(String param) {
        String url = getHost() + "/background/create" + getApiCommon() + param;
        Log.d(TAG, "getApiBackgroundCreate: " + url);
        return url;
    }

    /**
     * Builds /photo/create, a different path from /photo/create-photo built by createPhoto;
     * neither accepts a suffix.
     */
    public static String getApiPhotoCreate() {
        String url = getHost() + "/photo/create" + getApiCommon();
        Log.d(TAG, "getApiPhotoCreate: " + url);
        return url;
    }

    public static String getApiPhotoDelete(String param) {
        String url = getHost() + "/photo/delete" + getApiCommon() + param;
        Log.d(TAG, "getApiPhotoDelete: " + url);
        return url;
    }

    public static String getApiVideoCreate() {
        String url = getHost() + "/video/create" + getApiCommon();
        Log.d(TAG, "getApiVideoCreate: " + url);
        return url;
    }

    /**
     * The path has no leading slash, unlike getApiVideoCreate, so the default root yields a single
     * slash after the host; getCanUpAuthVideo uses the same auth-video prefix.
     */
    public static String getApiAuthVideoCreate() {
        String url = getHost() + "auth-video/create" + getApiCommon();
        Log.d(TAG, "getApiAuthVideoCreate: " + url);
        return url;
    }

    public static String getApiVideoDelete(String param) {
        String url = getHost() + "/video/delete" + getApiCommon() + param;
        Log.d(TAG, "getApiVideoDelete: " + url);
        return url;
    }

    /**
     * Targets /auth/create2, a separate path from /auth/create used by getApiAuthCreate.
     */
    public static String getApiAuthCreate2(String param) {
        String url = getHost() + "/auth/create2" + getApiCommon() + param;
        Log.d(TAG, "getApiAuthCreate2: " + url);
        return url;
    }

    public static String getApiAuthUploadPic(String param) {
        String url = getHost() + "/auth/upload-pic" + getApiCommon() + param;
        Log.d(TAG, "getApiAuthUploadPic: " + url);
        return url;
    }

    public static String getApiGiftLogCreate(String param) {
        String url = getHost() + "/gift-log/create" + getApiCommon() + param;
        Log.d(TAG, "getApiGiftLogCreate: " + url);
        return url;
    }

    /**
     * One of an overload pair on /coin/text: this one appends param after the signed block, while
     * the no-argument one below sends the block alone.
     */
    public static String getApiCoinText(String param) {
        String url = getHost() + "/coin/text" + getApiCommon() + param;
        Log.d(TAG, "getApiCoinText: " + url);
        return url;
    }

    public static String getApiCoinText() {
        String url = getHost() + "/coin/text" + getApiCommon();
        Log.d(TAG, "getApiCoinText: " + url);
        return url;
    }

    public static String getApiAdSysVideoChat() {
        String url = getHost() + "/ad/sys-video-chat" + getApiCommon();
        Log.d(TAG, "getApiAdSysVideoChat: " + url);
        return url;
    }

    public static String getApiUserSendMsg(String param) {
        String url = getHost() + "/user/send-msg" + getApiCommon() + param;
        Log.d(TAG, "getApiUserSendMsg: " + url);
        return url;
    }

    public static String getApiHelpBug() {
        String url = getHost() + "/help/bug" + getApiCommon();
        Log.d(TAG, "getApiHelpBug: " + url);
        return url;
    }

    public static String getApiUserBagUse(String param) {
        String url = getHost() + "/user-bag/use" + getApiCommon() + param;
        Log.d(TAG, "getApiUserBagUse: " + url);
        return url;
    }

    public static String getApiUserGetVipPrize() {
        String url = getHost() + "/user/get-vip-prize" + getApiCommon();
        Log.d(TAG, "getApiUserGetVipPrize: " + url);
        return url;
    }

    public static String getApiRankGetDiamondPrize() {
        String url = getHost() + "/rank/get-diamond-prize" + getApiCommon();
        Log.d(TAG, "getApiRankGetDiamondPrize: " + url);
        return url;
    }

    public static String getApiRankDiamond() {
        String url = getHost() + "/rank/diamond" + getApiCommon();
        Log.d(TAG, "getApiRankDiamond: " + url);
        return url;
    }

    /**
     * Lets callers supply any path, which may already hold its own query. Example: api "/x?id=3"
     * contains ?, so the &-prefixed block follows and the URL reads host +
     * "/x?id=3&p=android&..."; api "/x" gets the ?-prefixed block instead. param is appended last
     * and needs its own leading &.
     */
    public static String getApiMiddle(String api, String param) {
        // TextUtils.isEmpty is checked first, so a null api never reaches contains, which would
        // throw. Null and "" both take the ? branch, and string concatenation writes a null api
        // into the URL as the text "null".
        String url = getHost() + api + (!TextUtils.isEmpty(api) && api.contains(QUESTION_MARK) ? getApiCommonNoQuestionMark() : getApiCommon()) + param;
        Log.d(TAG, "getApiMiddle: " + url);
        return url;
    }

    /**
     * Overload pair on /user/set; the no-argument version below equals passing an empty param,
     * apart from the timestamp and signature.
     */
    public static String getApiUserSet(String param) {
        String url = getHost() + "/user/set" + getApiCommon() + param;
        Log.d(TAG, "getApiUserSet: " + url);
        return url;
    }

    public static String getApiUserSet() {
        String url = getHost() + "/user/set" + getApiCommon();
        Log.d(TAG, "getApiUserSet: " + url);
        return url;
    }

    public static String getApiWardCreate(String param) {
        String url = getHost() + "/ward/create" + getApiCommon() + param;
        Log.d(TAG, "getApiWardCreate: " + url);
        return url;
    }

    public static String getApiUserLocate(String param) {
        String url = getHost() + "/user/locate" + getApiCommon() + param;
        Log.d(TAG, "getApiUserLocate: " + url);
        return url;
    }

    public static String getApiUserClick(String param) {
        String url = getHost() + "/user/click" + getApiCommon() + param;
        Log.d(TAG, "getApiUserClick: " + url);
        return url;
    }

    public static String getApiUserSend(String param) {
        String url = getHost() + "/user/send" + getApiCommon() + param;
        Log.d(TAG, "getApiUserSend: " + url);
        return url;
    }

    public static String getApiGif(String param) {
        String url = getHost() + "/gif" + getApiCommon() + param;
        Log.d(TAG, "getApiGif: " + url);
        return url;
    }

    public static String getApiChatSort(String param) {
        String url = getHost() + "/chat/sort" + getApiCommon() + param;
        Log.d(TAG, "getApiChatSort: " + url);
        return url;
    }

    public static String getApiChatDel(String param) {
        String url = getHost() + "/chat/del" + getApiCommon() + param;
        Log.d(TAG, "getApiChatDel: " + url);
        return url;
    }

    public static String getApiChatRead(String param) {
        String url = getHost() + "/chat/read" + getApiCommon() + param;
        Log.d(TAG, "getApiChatRead: " + url);
        return url;
    }

    public static String getApiChatReadAll() {
        String url = getHost() + "/chat/read-all" + getApiCommon();
        Log.d(TAG, "getApiChatReadAll: " + url);
        return url;
    }

    public static String getApiChatDelAll() {
        String url = getHost() + "/chat/del-all" + getApiCommon();
        Log.d(TAG, "getApiChatDelAll: " + url);
        return url;
    }

    public static String getApiChatText(String param) {
        String url = getHost() + "/chat/text" + getApiCommon() + param;
        Log.d(TAG, "getApiChatText: " + url);
        return url;
    }

    public static String getApiStaffRead(String param) {
        String url = getHost() + "/staff/read" + getApiCommon() + param;
        Log.d(TAG, "getApiStaffRead: " + url);
        return url;
    }

    /**
     * Builds the same coin/group endpoint as getCoinGroup, differing only in the leading slash;
     * both append param after the signed block.
     */
    public static String getApiCoinGroup(String param) {
        String url = getHost() + "/coin/group" + getApiCommon() + param;
        Log.d(TAG, "getApiCoinGroup: " + url);
        return url;
    }

    public static String getApiChatReport(String param) {
        String url = getHost() + "/chat/report" + getApiCommon() + param;
        Log.d(TAG, "getApiChatReport: " + url);
        return url;
    }

    public static String getApiChatDelAllText(String param) {
        String url = getHost() + "/chat/del-all-text" + getApiCommon() + param;
        Log.d(TAG, "getApiChatDelAllText: " + url);
        return url;
    }

    public static String getApiRoomTalkUserList(String param) {
        String url = getHost() + "/room/talk-user-list" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomTalkUserList: " + url);
        return url;
    }


    public static String getApiRoomStartTalk(String param) {
        String url = getHost() + "/room/start-talk" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomStartTalk: " + url);
        return url;
    }

    public static String getApiRoomEndTalk(String param) {
        String url = getHost() + "/room/end-talk" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomEndTalk: " + url);
        return url;
    }

    public static String getApiRoomWantTalk(String param) {
        String url = getHost() + "/room/want-talk" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomWantTalk: " + url);
        return url;
    }

    public static String getApiRoomRefuseTalk(String param) {
        String url = getHost() + "/room/refuse-talk" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomRefuseTalk: " + url);
        return url;
    }

    public static String getApiRoomEndWantTalk(String param) {
        String url = getHost() + "/room/end-want-talk" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomEndWantTalk: " + url);
        return url;
    }

    public static String getApiRoomInviteTalk(String param) {
        String url = getHost() + "/room/invite-talk" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomInviteTalk: " + url);
        return url;
    }

    public static String getApiRoomOpenSeat(String param) {
        String url = getHost() + "/room/open-seat" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomOpenSeat: " + url);
        return url;
    }

    public static String getApiRoomCloseSeat(String param) {
        String url = getHost() + "/room/close-seat" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomCloseSeat: " + url);
        return url;
    }

    public static String getApiRoomOpenMic(String param) {
        String url = getHost() + "/room/open-mic" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomOpenMic: " + url);
        return url;
    }

    public static String getApiRoomCloseMic(String param) {
        String url = getHost() + "/room/close-mic" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomCloseMic: " + url);
        return url;
    }

    public static String getApiRoomSetPassword(String param) {
        String url = getHost() + "/room/set-password" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomSetPassword: " + url);
        return url;
    }

    public static String getApiRoomRemovePassword(String param) {
        String url = getHost() + "/room/remove-password" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomRemovePassword: " + url);
        return url;
    }

    public static String getApiRoomMotion(String param) {
        String url = getHost() + "/room/motion" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomMotion: " + url);
        return url;
    }

    /**
     * The start-dating, end-dating and join-dating builders take no argument, so each sends only
     * the signed block.
     */
    public static String getApiRoomStartDating() {
        String url = getHost() + "/room/start-dating" + getApiCommon();
        Log.d(TAG, "getApiRoomStartDating: " + url);
        return url;
    }

    public static String getApiRoomEndDating() {
        String url = getHost() + "/room/end-dating" + getApiCommon();
        Log.d(TAG, "getApiRoomEndDating: " + url);
        return url;
    }

    public static String getApiRoomJoinDating() {
        String url = getHost() + "/room/join-dating" + getApiCommon();
        Log.d(TAG, "getApiRoomJoinDating: " + url);
        return url;
    }

    /**
     * Unlike getApiRoomJoinDating, this one accepts a param appended after the block.
     */
    public static String getApiRoomJoinDatingFromIndex(String param) {
        String url = getHost() + "/room/join-dating-from-index" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomJoinDatingFromIndex: " + url);
        return url;
    }

    /**
     * The path lacks the leading slash used by the neighbouring room paths, so the default root
     * yields a single slash after the host.
     */
    public static String getApiRoomJoinDatingRand() {
        String url = getHost() + "room/join-dating-rand" + getApiCommon();
        Log.d(TAG, "getApiRoomJoinDatingRand: " + url);
        return url;
    }

    public static String getApiRoomRefuseDating(String param) {
        String url = getHost() + "/room/refuse-dating" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomRefuseDating: " + url);
        return url;
    }

    /**
     * /user/lock and /user/unlock both take param, while getApiUserLockState reads
     * /user/lock-state with no suffix.
     */
    public static String getApiUserLock(String param) {
        String url = getHost() + "/user/lock" + getApiCommon() + param;
        Log.d(TAG, "getApiUserLock: " + url);
        return url;
    }

    public static String getApiUserUnlock(String param) {
        String url = getHost() + "/user/unlock" + getApiCommon() + param;
        Log.d(TAG, "getApiUserUnlock: " + url);
        return url;
    }

    public static String getApiRoomStop(String param) {
        String url = getHost() + "/room/stop" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomStop: " + url);
        return url;
    }

    /**
     * Takes a param suffix; dynamicCreate builds dynamic/create with no leading slash and no
     * suffix.
     */
    public static String getApiDynamicCreate(String param) {
        String url = getHost() + "/dynamic/create" + getApiCommon() + param;
        Log.d(TAG, "getApiDynamicCreate: " + url);
        return url;
    }

    public static String getApiDynamicView(String param) {
        String url = getHost() + "/dynamic/view" + getApiCommon() + param;
        Log.d(TAG, "getApiDynamicView: " + url);
        return url;
    }

    public static String getApiDynamicDelete(String param) {
        String url = getHost() + "/dynamic/delete" + getApiCommon() + param;
        Log.d(TAG, "getApiDynamicDelete: " + url);
        return url;
    }

    public static String getApiDynamicLike(String param) {
        String url = getHost() + "/dynamic/like" + getApiCommon() + param;
        Log.d(TAG, "getApiDynamicLike: " + url);
        return url;
    }

    public static String getApiCommentCreate(String param) {
        String url = getHost() + "/comment/create" + getApiCommon() + param;
        Log.d(TAG, "getApiCommentCreate: " + url);
        return url;
    }

    /**
     * The comment/delete path has no leading slash, while getApiCommentCreate uses
     * /comment/create.
     */
    public static String getApiDynamicDeleteComment(String param) {
        String url = getHost() + "comment/delete" + getApiCommon() + param;
        Log.d(TAG, "getApiDynamicDeleteComment: " + url);
        return url;
    }

    /**
     * The /coin/chat-* builders through getApiCoinChatEnd each append param after the signed
     * block; they differ only in the path and the log label.
     */
    public static String getApiCoinChatTo(String param) {
        String url = getHost() + "/coin/chat-to" + getApiCommon() + param;
        Log.d(TAG, "getApiCoinChatTo: " + url);
        return url;
    }

    public static String getApiCoinChatCancel(String param) {
        String url = getHost() + "/coin/chat-cancel" + getApiCommon() + param;
        Log.d(TAG, "getApiCoinChatCancel: " + url);
        return url;
    }

    public static String getApiCoinChatRefuse(String param) {
        String url = getHost() + "/coin/chat-refuse" + getApiCommon() + param;
        Log.d(TAG, "getApiCoinChatRefuse: " + url);
        return url;
    }

    public static String getApiCoinChatStart(String param) {
        String url = getHost() + "/coin/chat-start" + getApiCommon() + param;
        Log.d(TAG, "getApiCoinChatStart: " + url);
        return url;
    }

    public static String getApiCoinChatIn(String param) {
        String url = getHost() + "/coin/chat-in" + getApiCommon() + param;
        Log.d(TAG, "getApiCoinChatIn: " + url);
        return url;
    }

    public static String getApiCoinChatEnd(String param) {
        String url = getHost() + "/coin/chat-end" + getApiCommon() + param;
        Log.d(TAG, "getApiCoinChatEnd: " + url);
        return url;
    }

    public static String getApiUserFavCreate(String param) {
        String url = getHost() + "/user-fav/create" + getApiCommon() + param;
        Log.d(TAG, "getApiUserFavCreate: " + url);
        return url;
    }

    public static String getApiUserFavDelete(String param) {
        String url = getHost() + "/user-fav/delete" + getApiCommon() + param;
        Log.d(TAG, "getApiUserFavDelete: " + url);
        return url;
    }

    public static String getApiUserReportCreate(String param) {
        String url = getHost() + "/user-report/create" + getApiCommon() + param;
        Log.d(TAG, "getApiUserReportCreate: " + url);
        return url;
    }

    public static String getApiUserBlacklistCreate(String param) {
        String url = getHost() + "/user-blacklist/create" + getApiCommon() + param;
        Log.d(TAG, "getApiUserBlacklistCreate: " + url);
        return url;
    }

    public static String getApiUserBlacklistDelete(String param) {
        String url = getHost() + "/user-blacklist/delete" + getApiCommon() + param;
        Log.d(TAG, "getApiUserBlacklistDelete: " + url);
        return url;
    }

    public static String getApiWithdrawCreate(String param) {
        String url = getHost() + "/withdraw/create" + getApiCommon() + param;
        Log.d(TAG, "getApiWithdrawCreate: " + url);
        return url;
    }

    /**
     * The photo and video view, mai and send builders each append param after the signed block;
     * only the path segment changes between them.
     */
    public static String getApiPhotoView(String param) {
        String url = getHost() + "/photo/view" + getApiCommon() + param;
        Log.d(TAG, "getApiPhotoView: " + url);
        return url;
    }

    public static String getApiPhotoMai(String param) {
        String url = getHost() + "/photo/mai" + getApiCommon() + param;
        Log.d(TAG, "getApiPhotoMai: " + url);
        return url;
    }

    public static String getApiPhotoSend(String param) {
        String url = getHost() + "/photo/send" + getApiCommon() + param;
        Log.d(TAG, "getApiPhotoSend: " + url);
        return url;
    }

    public static String getApiVideoView(String param) {
        String url = getHost() + "/video/view" + getApiCommon() + param;
        Log.d(TAG, "getApiVideoView: " + url);
        return url;
    }

    public static String getApiVideoMai(String param) {
        String url = getHost() + "/video/mai" + getApiCommon() + param;
        Log.d(TAG, "getApiVideoMai: " + url);
        return url;
    }

    public static String getApiVideoSend(String param) {
        String url = getHost() + "/video/send" + getApiCommon() + param;
        Log.d(TAG, "getApiVideoSend: " + url);
        return url;
    }

    public static String getApiRoomStartLive(String param) {
        String url = getHost() + "/room/start-live" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomStartLive: " + url);
        return url;
    }

    public static String getApiRoomEndLive(String param) {
        String url = getHost() + "/room/end-live" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomEndLive: " + url);
        return url;
    }

    public static String getApiRoomVoiceCheckPwd(String param) {
        String url = getHost() + "/room/voice-check-pwd" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomVoiceCheckPwd: " + url);
        return url;
    }

    /**
     * /room/in and /room/out both take a param suffix following the signed block.
     */
    public static String getApiRoomIn(String param) {
        String url = getHost() + "/room/in" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomIn: " + url);
        return url;
    }

    public static String getApiRoomOut(String param) {
        String url = getHost() + "/room/out" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomOut: " + url);
        return url;
    }

    public static String getApiRoomSendBullet(String param) {
        String url = getHost() + "/room/send-bullet" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomSendBullet: " + url);
        return url;
    }

    public static String getApiRoomSendSpeaker(String param) {
        String url = getHost() + "/room/send-speaker" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomSendSpeaker: " + url);
        return url;
    }

    public static String getApiRoomSetAdmin(String param) {
        String url = getHost() + "/room/set-admin" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomSetAdmin: " + url);
        return url;
    }

    public static String getApiRoomKick(String param) {
        String url = getHost() + "/room/kick" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomKick: " + url);
        return url;
    }

    public static String getApiRoomShutUp(String param) {
        String url = getHost() + "/room/shut-up" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomShutUp: " + url);
        return url;
    }

    public static String getApiRoomShared(String param) {
        String url = getHost() + "/room/shared" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomShared: " + url);
        return url;
    }

    public static String getApiRoomUserList(String param) {
        String url = getHost() + "/room/user-list" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomUserList: " + url);
        return url;
    }

    public static String getApiRoomSend(String param) {
        String url = getHost() + "/room/send" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomSend: " + url);
        return url;
    }

    /**
     * Takes no suffix, unlike getApiRank and getApiRankLast, which append param.
     */
    public static String getApiRankLastDaysMoney() {
        String url = getHost() + "/rank/last-days-money" + getApiCommon();
        Log.d(TAG, "getApiRankLastDaysMoney: " + url);
        return url;
    }

    /**
     * The path is the bare /rank segment, with param after the block.
     */
    public static String getApiRank(String param) {
        String url = getHost() + "/rank" + getApiCommon() + param;
        Log.d(TAG, "getApiRank: " + url);
        return url;
    }

    public static String getApiRankLast(String param) {
        String url = getHost() + "/rank/last" + getApiCommon() + param;
        Log.d(TAG, "getApiRankLast: " + url);
        return url;
    }

    public static String getApiTaskLogCreate(String param) {
        String url = getHost() + "/task-log/create" + getApiCommon() + param;
        Log.d(TAG, "getApiTaskLogCreate: " + url);
        return url;
    }

    public static String getApiPayStart(String param) {
        String url = getHost() + "/pay/start" + getApiCommon() + param;
        Log.d(TAG, "getApiPayStart: " + url);
        return url;
    }

    public static String getApiPayExchange(String param) {
        String url = getHost() + "/pay/exchange" + getApiCommon() + param;
        Log.d(TAG, "getApiPayExchange: " + url);
        return url;
    }

    /**
     * In the bottle family, send, find, index and clear take no argument, while reply, delete and
     * list append param.
     */
    public static String getApiBottleSend() {
        String url = getHost() + "/bottle/send" + getApiCommon();
        Log.d(TAG, "getApiBottleSend: " + url);
        return url;
    }

    public static String getApiBottleFind() {
        String url = getHost() + "/bottle/find" + getApiCommon();
        Log.d(TAG, "getApiBottleFind: " + url);
        return url;
    }

    public static String getApiBottleReply(String param) {
        String url = getHost() + "/bottle/reply" + getApiCommon() + param;
        Log.d(TAG, "getApiBottleReply: " + url);
        return url;
    }

    public static String getApiBottleIndex() {
        String url = getHost() + "/bottle/index" + getApiCommon();
        Log.d(TAG, "getApiBottleIndex: " + url);
        return url;
    }

    public static String getApiBottleClear() {
        String url = getHost() + "/bottle/clear" + getApiCommon();
        Log.d(TAG, "getApiBottleClear: " + url);
        return url;
    }

    public static String getApiBottleDelete(String param) {
        String url = getHost() + "/bottle/delete" + getApiCommon() + param;
        Log.d(TAG, "getApiBottleDelete: " + url);
        return url;
    }

    public static String getApiBottleList(String param) {
        String url = getHost() + "/bottle/list" + getApiCommon() + param;
        Log.d(TAG, "getApiBottleList: " + url);
        return url;
    }

    public static String getApiStaffIndex() {
        String url = getHost() + "/staff/index" + getApiCommon();
        Log.d(TAG, "getApiStaffIndex: " + url);
        return url;
    }

    public static String getApiRoomStartVideo(String param) {
        String url = getHost() + "/room/start-video" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomStartVideo: " + url);
        return url;
    }

    public static String getApiRoomEndVideo(String param) {
        String url = getHost() + "/room/end-video" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomEndVideo: " + url);
        return url;
    }

    /**
     * Unlike getApiUserAgreement and getApiUserPrivacyAgreement, this agreement URL gets the
     * signed block; its path has no leading slash.
     */
    public static String getApiUserAgreementGirl() {
        String url = getHost() + "agreement/broad-caster" + getApiCommon();
        Log.d(TAG, "getApiUserAgreementGirl: " + url);
        return url;
    }

    /**
     * Signed agreement URL whose path starts with a slash.
     */
    public static String getApiUserAgreementPay() {
        String url = getHost() + "/agreement/recharge" + getApiCommon();
        Log.d(TAG, "getApiUserAgreementPay: " + url);
        return url;
    }

    /**
     * The path built is game/card-page, with no leading slash and no suffix.
     */
    public static String getApiEggDesc() {
        String url = getHost() + "game/card-page" + getApiCommon();
        Log.d(TAG, "getApiEggDesc: " + url);
        return url;
    }

    public static String getApiGiftLogGroup(String param) {
        String url = getHost() + "/gift-log/group" + getApiCommon() + param;
        Log.d(TAG, "getApiGiftLogGroup: " + url);
        return url;
    }

    public static String getApiUserIsTrueCaptcha(String param) {
        String url = getHost() + "/user/is-true-captcha" + getApiCommon() + param;
        Log.d(TAG, "getApiUserIsTrueCaptcha: " + url);
        return url;
    }

    public static String getApiLimoList(String param) {
        String url = getHost() + "/limo/list" + getApiCommon() + param;
        Log.d(TAG, "getApiLimoList: " + url);
        return url;
    }

    public static String getApiLimoCreate(String param) {
        String url = getHost() + "/limo/create" + getApiCommon() + param;
        Log.d(TAG, "getApiLimoCreate: " + url);
        return url;
    }

    public static String getApiLimoSeatDefault(String param) {
        String url = getHost() + "/limo/set-default" + getApiCommon() + param;
        Log.d(TAG, "getApiLimoSeatDefault: " + url);
        return url;
    }

    public static String getApiRoomCheckIn(String param) {
        String url = getHost() + "/room/check-in" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomCheckIn: " + url);
        return url;
    }

    public static String getApiRankCheckIn(String param) {
        String url = getHost() + "/rank/check-in" + getApiCommon() + param;
        Log.d(TAG, "getApiRankCheckIn: " + url);
        return url;
    }

    public static String getApiRankInviteWinner(String param) {
        String url = getHost() + "/rank/invite-winner" + getApiCommon() + param;
        Log.d(TAG, "getApiRankInviteWinner: " + url);
        return url;
    }

    public static String getApiRankGetInviteWinner(String param) {
        String url = getHost() + "/rank/get-invite-winner" + getApiCommon() + param;
        Log.d(TAG, "getApiRankGetInviteWinner: " + url);
        return url;
    }

    public static String getApiRankGetInviteWinnerPrize(String param) {
        String url = getHost() + "/rank/get-invite-winner-prize" + getApiCommon() + param;
        Log.d(TAG, "getApiRankGetInviteWinnerPrize: " + url);
        return url;
    }

    public static String getApiRankInviteWinnerHistory(String param) {
        String url = getHost() + "/rank/invite-winner-history" + getApiCommon() + param;
        Log.d(TAG, "getApiRankInviteWinnerHistory: " + url);
        return url;
    }

    /**
     * Sends /vip/get-invite-money; getApiUserScore sends the separate /user/get-invite-money.
     */
    public static String getApiVipGetInviteMoney() {
        String url = getHost() + "/vip/get-invite-money" + getApiCommon();
        Log.d(TAG, "getApiVipGetInviteMoney: " + url);
        return url;
    }

    public static String getApiRoomNext(String param) {
        String url = getHost() + "/room/next" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomNext: " + url);
        return url;
    }

    public static String getApiRoomSetTags(String param) {
        String url = getHost() + "/room/set-tags" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomSetTags: " + url);
        return url;
    }

    public static String getApiRoomStopVoice(String param) {
        String url = getHost() + "/room/stop-voice" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomStopVoice: " + url);
        return url;
    }

    /**
     * Under /live-pk/, rule, user-list, accept, refuse, fans-rank, punish-options, cancel and
     * play-options take no argument, while switch, apply, history, assist, punish and get-bonus
     * take param.
     */
    public static String getApiLivePKRule() {
        String url = getHost() + "/live-pk/rule" + getApiCommon();
        Log.d(TAG, "getApiLivePKRule: " + url);
        return url;
    }

    /**
     * The path segment is switch under /live-pk/, with param following the signed block.
     */
    public static String getApiLivePKStatus(String param) {
        String url = getHost() + "/live-pk/switch" + getApiCommon() + param;
        Log.d(TAG, "getApiLivePKStatus: " + url);
        return url;
    }

    public static String getApiLivePKUserList() {
        String url = getHost() + "/live-pk/user-list" + getApiCommon();
        Log.d(TAG, "getApiLivePKUserList: " + url);
        return url;
    }

    public static String getApiLivePkApply(String param) {
        String url = getHost() + "/live-pk/apply" + getApiCommon() + param;
        Log.d(TAG, "getApiLivePkApply: " + url);
        return url;
    }

    public static String getApiLivePKHistory(String param) {
        String url = getHost() + "/live-pk/history" + getApiCommon() + param;
        Log.d(TAG, "getApiLivePKHistory: " + url);
        return url;
    }

    public static String getApiLivePKAccept() {
        String url = getHost() + "/live-pk/accept" + getApiCommon();
        Log.d(TAG, "getApiLivePKAccept: " + url);
        return url;
    }

    public static String getApiLivePKRefuse() {
        String url = getHost() + "/live-pk/refuse" + getApiCommon();
        Log.d(TAG, "getApiLivePKRefuse: " + url);
        return url;
    }

    public static String getApiLivePKFansRank() {
        String url = getHost() + "/live-pk/fans-rank" + getApiCommon();
        Log.d(TAG, "getApiLivePKFansRank: " + url);
        return url;
    }

    public static String getApiLivePKPunishOptions() {
        String url = getHost() + "/live-pk/punish-options" + getApiCommon();
        Log.d(TAG, "getApiLivePKPunishOptions: " + url);
        return url;
    }

    /**
     * pk/quit belongs to the pk/ family, written without a leading slash and separate from the
     * /live-pk/ paths.
     */
    public static String pkQuit(String param) {
        String url = getHost() + "pk/quit" + getApiCommon() + param;
        Log.d(TAG, "pkQuit: " + url);
        return url;
    }

    public static String getApiLivePKAssist(String param) {
        String url = getHost() + "/live-pk/assist" + getApiCommon() + param;
        Log.d(TAG, "getApiLivePKAssist: " + url);
        return url;
    }

    public static String getApiLivePKPunish(String param) {
        String url = getHost() + "/live-pk/punish" + getApiCommon() + param;
        Log.d(TAG, "getApiLivePKPunish: " + url);
        return url;
    }

    public static String getApiLivePKCancel() {
        String url = getHost() + "/live-pk/cancel" + getApiCommon();
        Log.d(TAG, "getApiLivePKCancel: " + url);
        return url;
    }

    public static String getApiUserCanJoinKingPK() {
        String url = getHost() + "/user/can-join-king-pk" + getApiCommon();
        Log.d(TAG, "getApiUserCanJoinKingPK: " + url);
        return url;
    }

    public static String getApiLivePKPlayOptions() {
        String url = getHost() + "/live-pk/play-options" + getApiCommon();
        Log.d(TAG, "getApiLivePKPlayOptions: " + url);
        return url;
    }

    public static String getApiNoticeList(String param) {
        String url = getHost() + "/notice/list" + getApiCommon() + param;
        Log.d(TAG, "getApiNoticeList: " + url);
        return url;
    }

    public static String getApiNoticeClear() {
        String url = getHost() + "/notice/clear" + getApiCommon();
        Log.d(TAG, "getApiNoticeClear: " + url);
        return url;
    }

    /**
     * The auth pre-create, bank-name and create builders each append param after the signed block.
     */
    public static String getApiAuthPreCreate(String param) {
        String url = getHost() + "/auth/pre-create" + getApiCommon() + param;
        Log.d(TAG, "getApiAuthPreCreate: " + url);
        return url;
    }

    public static String getApiAuthBankName(String param) {
        String url = getHost() + "/auth/bank-name" + getApiCommon() + param;
        Log.d(TAG, "getApiAuthBankName: " + url);
        return url;
    }

    public static String getApiAuthCreate(String param) {
        String url = getHost() + "/auth/create" + getApiCommon() + param;
        Log.d(TAG, "getApiAuthCreate: " + url);
        return url;
    }

    public static String getApiUserSetGender(String param) {
        String url = getHost() + "/user/set-gender" + getApiCommon() + param;
        Log.d(TAG, "getApiUserSetGender: " + url);
        return url;
    }


    public static String getApiRoomSetLiveTags(String param) {
        String url = getHost() + "/room/set-live-tags" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomSetLiveTags: " + url);
        return url;
    }

    public static String getApiGiftLogFirstPayPrize() {
        String url = getHost() + "/gift-log/first-pay-prize" + getApiCommon();
        Log.d(TAG, "getApiGiftLogFirstPayPrize: " + url);
        return url;
    }

    public static String getApiUserLockState() {
        String url = getHost() + "/user/lock-state" + getApiCommon();
        Log.d(TAG, "getApiUserLockState: " + url);
        return url;
    }

    public static String getApiAppLoginPageType() {
        String url = getHost() + "/app/login-page-type" + getApiCommon();
        Log.d(TAG, "getApiAppLoginPageType: " + url);
        return url;
    }

    public static String getApiAppLoginPageMedia() {
        String url = getHost() + "/app/login-page-media" + getApiCommon();
        Log.d(TAG, "getApiAppLoginPageMedia: " + url);
        return url;
    }

    /**
     * Adds the invite_id pair itself via CONNECTOR, so the caller passes just the id. With
     * inviteId "42", the URL ends in "&invite_id=42". The id is not encoded, and a null id appears
     * as "null".
     */
    public static String getApiSquadAcceptInvite(String inviteId) {
        String url = getHost() + "/squad/accept-invite" + getApiCommon() + CONNECTOR + "invite_id=" + inviteId;
        Log.d(TAG, "getSquadAcceptInvite: " + url);
        return url;
    }

    /**
     * Same construction as getApiSquadAcceptInvite, on /squad/reject-invite.
     */
    public static String getApiSquadRejectInvite(String inviteId) {
        String url = getHost() + "/squad/reject-invite" + getApiCommon() + CONNECTOR + "invite_id=" + inviteId;
        Log.d(TAG, "getSquadRejectInvite: " + url);
        return url;
    }

    /**
     * Appends squad_id in the same way, so squadId is a bare value rather than a prefixed suffix.
     */
    public static String getApiSquadSubmitJoinReq(String squadId) {
        String url = getHost() + "/squad/submit-join-req" + getApiCommon() + CONNECTOR + "squad_id=" + squadId;
        Log.d(TAG, "getApiSquadSubmitJoinReq: " + url);
        return url;
    }

    /**
     * Unlike the three builders above, this builder and the squad builders through
     * getApiSquadDeleteMember take a ready-made suffix that must start with &.
     */
    public static String getApiSquadCreate(String param) {
        String url = getHost() + "/squad/create" + getApiCommon() + param;
        Log.d(TAG, "getApiSquadCreate: " + url);
        return url;
    }

    public static String getApiSquadSendInvite(String param) {
        String url = getHost() + "/squad/send-invite" + getApiCommon() + param;
        Log.d(TAG, "getApiSquadSendInvite: " + url);
        return url;
    }

    public static String getApiSquadUpdateAvatar(String param) {
        String url = getHost() + "/squad/update-avatar" + getApiCommon() + param;
        Log.d(TAG, "getApiSquadUpdateAvatar: " + url);
        return url;
    }

    public static String getApiSquadUpdateDesc(String param) {
        String url = getHost() + "/squad/update-desc" + getApiCommon() + param;
        Log.d(TAG, "getApiSquadUpdateDesc: " + url);
        return url;
    }

    public static String getApiSquadUpdateBroadcast(String param) {
        String url = getHost() + "/squad/update-broadcast" + getApiCommon() + param;
        Log.d(TAG, "getApiSquadUpdateBroadcast: " + url);
        return url;
    }

    public static String getApiSquadAcceptReq(String param) {
        String url = getHost() + "/squad/accept-req" + getApiCommon() + param;
        Log.d(TAG, "getApiSquadAcceptReq: " + url);
        return url;
    }

    public static String getApiSquadRejectReq(String param) {
        String url = getHost() + "/squad/reject-req" + getApiCommon() + param;
        Log.d(TAG, "getApiSquadRejectReq: " + url);
        return url;
    }

    public static String getApiSquadSetManager(String param) {
        String url = getHost() + "/squad/set-manager" + getApiCommon() + param;
        Log.d(TAG, "getApiSquadSetManager: " + url);
        return url;
    }

    public static String getApiSquadSetMember(String param) {
        String url = getHost() + "/squad/set-member" + getApiCommon() + param;
        Log.d(TAG, "getApiSquadSetMember: " + url);
        return url;
    }

    public static String getApiSquadTransfer(String param) {
        String url = getHost() + "/squad/transfer" + getApiCommon() + param;
        Log.d(TAG, "getApiSquadTransfer: " + url);
        return url;
    }

    public static String getApiSquadDeleteMember(String param) {
        String url = getHost() + "/squad/delete-member" + getApiCommon() + param;
        Log.d(TAG, "getApiSquadDeleteMember: " + url);
        return url;
    }

    /**
     * Destroy and exit take no argument, so only the signed block follows the path.
     */
    public static String getApiSquadDestroySquad() {
        String url = getHost() + "/squad/destroy-squad" + getApiCommon();
        Log.d(TAG, "getApiSquadDestroySquad: " + url);
        return url;
    }

    public static String getApiSquadExitSquad() {
        String url = getHost() + "/squad//exit-squad" + getApiCommon();
        Log.d(TAG, "getApiSquadExitSquad: " + url);
        return url;
    }

    //    转盘 game
    public static String getApiGameWheel(String param) {
        // param follows the signed block; getApiGameWheelResult below sends no suffix.
        String url = getHost() + "/game/wheel" + getApiCommon() + param;
        Log.d(TAG, "getApiGameWheel: " + url);
        return url;
    }

    public static String getApiGameWheelResult() {
        String url = getHost() + "/game/wheel-result" + getApiCommon();
        Log.d(TAG, "getApiGameWheelResult: " + url);
        return url;
    }

    //    关闭用户功能
    public static String getApiUserClose(String param) {
        String url = getHost() + "/user/close" + getApiCommon() + param;
        Log.d(TAG, "getApiUserClose: " + url);
        return url;
    }

    //    清除僵尸用户
    public static String getApiCleanUser() {
        // The path has no leading slash, unlike most /user/ builders, and takes no suffix.
        String url = getHost() + "user/clean-user" + getApiCommon();
        Log.d(TAG, "getApiCleanUser: " + url);
        return url;
    }

    // 添加喜欢
    public static String getApiPhotoLike(String param) {
        // The photo and video like and dislike builders each append param; their paths differ only
        // in the media segment and the like or dislike action.
        String url = getHost() + "/photo/like" + getApiCommon() + param;
        Log.d(TAG, "getApiPhotoLike: " + url);
        return url;
    }

    // 不喜欢照片
    public static String getApiPhotoDislike(String param) {
        String url = getHost() + "/photo/dislike" + getApiCommon() + param;
        Log.d(TAG, "getApiPhotoDislike: " + url);
        return url;
    }

    // 添加喜欢视频
    public static String getApiVideoLike(String param) {
        String url = getHost() + "/video/like" + getApiCommon() + param;
        Log.d(TAG, "getApiVideoLike: " + url);
        return url;
    }

    // 不喜欢视频
    public static String getApiVideoDislike(String param) {
        String url = getHost() + "/video/dislike" + getApiCommon() + param;
        Log.d(TAG, "getApiVideoDislike: " + url);
        return url;
    }

    // 许愿池 显示数据
    public static String getApiWishingWishList() {
        // In the wishing family, wish-list sends the block alone, while refresh-wish and perform
        // append param.
        String url = getHost() + "/wishing/wish-list" + getApiCommon();
        Log.d(TAG, "getApiWishingWishList: " + url);
        return url;
    }

    // 许愿池  刷新数据
    public static String getApiWishingRefreshWish(String param) {
        String url = getHost() + "/wishing/refresh-wish" + getApiCommon() + param;
        Log.d(TAG, "getApiWishingRefreshWish: " + url);
        return url;
    }

    // 许愿池  表达
    public static String getApiWishingPerform(String param) {
        String url = getHost() + "/wishing/perform" + getApiCommon() + param;
        Log.d(TAG, "getApiWishingPerform: " + url);
        return url;
    }

    // 主播-设置-语音签名
    public static String getApiUserEditVoiceSign(String param) {
        String url = getHost() + "/user/edit-voice-sign" + getApiCommon() + param;
        Log.d(TAG, "getApiUserEditVoiceSign: " + url);
        return url;
    }

    // 主播-设置-删除语音签名
    public static String getApiUserDeleteVoiceSign() {
        // Takes no argument, so only the signed block follows /user/delete-voice-sign.
        String url = getHost() + "/user/delete-voice-sign" + getApiCommon();
        Log.d(TAG, "getApiUserDeleteVoiceSign: " + url);
        return url;
    }

    // 龙珠规则
    public static String getApiGiftLogLzRule() {
        // The path is /room/dragon-ball-rule, with no suffix.
        String url = getHost() + "/room/dragon-ball-rule" + getApiCommon();
        Log.d(TAG, "getApiGiftLogLzRule: " + url);
        return url;
    }

    // 主播-粉丝团-基本信息
    public static String getApiFansClubDetail(String param) {
        // The fans-club detail, join, edit-name, rank, card-list and pick builders each append
        // param after the signed block.
        String url = getHost() + "/fans-club/detail" + getApiCommon() + param;
        Log.d(TAG, "getApiFansClubDetail: " + url);
        return url;
    }

    // 主播-粉丝团-加入粉丝团
    public static String getApiFansClubJoin(String param) {
        String url = getHost() + "/fans-club/join" + getApiCommon() + param;
        Log.d(TAG, "getApiFansClubJoin: " + url);
        return url;
    }

    // 主播-粉丝团-修改粉丝后的名字
    public static String getApiFansClubEditName(String param) {
        String url = getHost() + "/fans-club/edit-name" + getApiCommon() + param;
        Log.d(TAG, "getApiFansClubEditName: " + url);
        return url;
    }

    // 主播-粉丝团-粉丝团贡献排行
    public static String getApiFansClubRank(String param) {
        String url = getHost() + "/fans-club/rank" + getApiCommon() + param;
        Log.d(TAG, "getApiFansClubRank: " + url);
        return url;
    }

    /**
     * Uses /ward/status with param appended, in the same way as getApiWardCreate.
     */
    public static String getApiWardStatus(String param) {
        String url = getHost() + "/ward/status" + getApiCommon() + param;
        Log.d(TAG, "getApiWardStatus: " + url);
        return url;
    }

    // 设置-粉丝团卡片
    public static String getApiFansClubCardList(String param) {
        String url = getHost() + "/fans-club/card-list" + getApiCommon() + param;
        Log.d(TAG, "getApiFansClubCardList: " + url);
        return url;
    }

    // 设置-选择粉丝团卡片style
    public static String getApiFansClubPick(String param) {
        String url = getHost() + "/fans-club/pick" + getApiCommon() + param;
        Log.d(TAG, "getApiFansClubPick: " + url);
        return url;
    }

    // 设置-选择粉丝团徽章
    public static String getApiFansClubPickBadge(String param) {
        // The path is /club/set-badge, outside the /fans-club/ prefix its neighbours use.
        String url = getHost() + "/club/set-badge" + getApiCommon() + param;
        Log.d(TAG, "getApiFansClubPickBad: " + url);
        return url;
    }

    // 发送小视频
    public static String getApiUserSendVideo(String param) {
        String url = getHost() + "/user/send-video" + getApiCommon() + param;
        Log.d(TAG, "getApiUserSendVideo: " + url);
        return url;
    }

    // 领取pk奖励
    public static String getApiLivePkGetBonus(String param) {
        // Builds /live-pk/get-bonus with param; getApiPkGetBonus builds pk/get-bonus without one.
        String url = getHost() + "/live-pk/get-bonus" + getApiCommon() + param;
        Log.d(TAG, "getApiLivePkGetBonus: " + url);
        return url;
    }

    // 严选-约会-进入约会场页面
    public static String getApiRoomDatingIn(String param) {
        // Both dating-in and dating-send under /room/ append param.
        String url = getHost() + "/room/dating-in" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomDatingIn: " + url);
        return url;
    }

    // 严选-约会-约会场发送
    public static String getApiRoomDatingSend(String param) {
        String url = getHost() + "/room/dating-send" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomDatingSend: " + url);
        return url;
    }

    public static String getApiUserSetPayToUid(String param) {
        String url = getHost() + "/user/set-pay-to-uid" + getApiCommon() + param;
        Log.d(TAG, "getApiUserSetPayToUid: " + url);
        return url;
    }

    public static String getApiCoinGrade(String param) {
        String url = getHost() + "/coin/grade" + getApiCommon() + param;
        Log.d(TAG, "getApiCoinGrade: " + url);
        return url;
    }

    public static String getApiRoomGrade(String param) {
        String url = getHost() + "/room/grade" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomGrade: " + url);
        return url;
    }

    public static String getApiUserGetVipCharge(String param) {
        String url = getHost() + "/user/get-vip-charge" + getApiCommon() + param;
        Log.d(TAG, "getApiUserGetVipCharge: " + url);
        return url;
    }

    public static String getApiUserDeleteSkill(String param) {
        String url = getHost() + "/user/delete-skill" + getApiCommon() + param;
        Log.d(TAG, "getApiUserDeleteSkill: " + url);
        return url;
    }

    /**
     * create-skill takes no argument, while delete-skill above takes param.
     */
    public static String getApiUserCreateSkill() {
        String url = getHost() + "/user/create-skill" + getApiCommon();
        Log.d(TAG, "getApiUserCreateSkill: " + url);
        return url;
    }

    public static String getApiRoomSendSkillInvite(String param) {
        String url = getHost() + "/room/send-skill-invite" + getApiCommon() + param;
        Log.d(TAG, "getApiRoomSendSkillInvite: " + url);
        return url;
    }

    public static String getApiUserLoginPage(String param) {
        String url = getHost() + "/user/login-page" + getApiCommon() + param;
        Log.d(TAG, "getApiUserLoginPage: " + url);
        return url;
    }

    public static String getApiUserShare(String param) {
        String url = getHost() + "/user/share" + getApiCommon() + param;
        Log.d(TAG, "getApiUserShare: " + url);
        return url;
    }

    /**
     * video-verification info sends no suffix; create and update append param.
     */
    public static String getApiVideoVerificationInfo() {
        String url = getHost() + "/video-verification/info" + getApiCommon();
        Log.d(TAG, "getApiVideoVerificationInfo: " + url);
        return url;
    }

    public static String getApiVideoVerificationCreate(String param) {
        String url = getHost() + "/video-verification/create" + getApiCommon() + param;
        Log.d(TAG, "getApiVideoVerificationCreate: " + url);
        return url;
    }

    public static String getApiVideoVerificationUpdate(String param) {
        String url = getHost() + "/video-verification/update" + getApiCommon() + param;
        Log.d(TAG, "getApiVideoVerificationUpdate: " + url);
        return url;
    }

    /**
     * The path is /room/pop-chat-video, with no suffix.
     */
    public static String getApiRoomPopVideoChat() {
        String url = getHost() + "/room/pop-chat-video" + getApiCommon();
        Log.d(TAG, "getApiRoomPopVideoChat: " + url);
        return url;
    }

    public static String getApiCoinPopChatCancel(String param) {
        String url = getHost() + "/coin/pop-chat-cancel" + getApiCommon() + param;
        Log.d(TAG, "getApiCoinPopChatCancel: " + url);
        return url;
    }

    /**
     * user/get-inviter-info has no leading slash, unlike /user/poster-info below.
     */
    public static String getApiInviterInfo(String param) {
        String url = getHost() + "user/get-inviter-info" + getApiCommon() + param;
        Log.d(TAG, "getApiUserSetGender: " + url);
        return url;
    }

    public static String getApiUserInviteInfo(String param) {
        String url = getHost() + "/user/poster-info" + getApiCommon() + param;
        Log.d(TAG, "getApiUserInviteInfo: " + url);
        return url;
    }

    /**
     * Builds /user/get-invite-money with the signed block and no suffix.
     */
    public static String getApiUserScore() {
        String url = getHost() + "/user/get-invite-money" + getApiCommon();
        Log.d(TAG, "getApiUserInfo: " + url);
        return url;
    }

    // 设置(修改)视频聊天价格
    public static String getApiUserSetPrice(String param) {
        String url = getHost() + "/user/set-chat-price" + getApiCommon() + param;
        Log.d(TAG, "getApiUserSetPrice: " + url);
        return url;
    }

    // 人脸认证
    public static String getApiFaceAuth() {
        // /user/img-auth is sent with the signed block only.
        String url = getHost() + "/user/img-auth" + getApiCommon();
        Log.d(TAG, "getApiFaceAuth: " + url);
        return url;
    }

    // 小广播
    public static String getApiBroadcastList() {
        // Both broad-cast list and send take no argument.
        String url = getHost() + "/broad-cast/list" + getApiCommon();
        Log.d(TAG, "getApiBroadcastList: " + url);
        return url;
    }

    // 发送小广播
    public static String getApiSendBroadcast() {
        String url = getHost() + "/broad-cast/send" + getApiCommon();
        Log.d(TAG, "getApiSendBroadcast: " + url);
        return url;
    }

    // 题答案提交
    public static String getApiQuestionAnswer() {
        // /user/set-question takes no suffix.
        String url = getHost() + "/user/set-question" + getApiCommon();
        Log.d(TAG, "getApiQuestionAnswer: " + url);
        return url;
    }

    // 视频支付
    public static String getApiVideoPay(String param) {
        String url = getHost() + "/video/pay" + getApiCommon() + param;
        Log.d(TAG, "getApiVideoPay: " + url);
        return url;
    }

    // 切换免费聊天
    public static String getApiRoomSwitchFreeTalk(String param) {
        // The path has no leading slash; param follows the block.
        String url = getHost() + "room/switch-free-talk" + getApiCommon() + param;
        Log.d(TAG, "room/switch-free-talk: " + url);
        return url;
    }

    // 创建粉丝团
    public static String createFansGroup(String param) {
        // club/create and club/rename have no leading slash and take param.
        String url = getHost() + "club/create" + getApiCommon() + param;
        Log.d(TAG, "createFansGroup: " + url);
        return url;
    }

    // 编辑粉丝团
    public static String updateFansGroupName(String param) {
        String url = getHost() + "club/rename" + getApiCommon() + param;
        Log.d(TAG, "updateFansGroupName: " + url);
        return url;
    }

    // 获取主播在直播间排行榜
    public static String getApiRankListForRoom(String param) {
        // rank/list-for-room and rank/list below are separate paths; both append param.
        String url = getHost() + "rank/list-for-room" + getApiCommon() + param;
        Log.d(TAG, "getApiRankListForRoom: " + url);
        return url;
    }

    // 加入粉丝团
    public static String getApiClubJoin(String param) {
        // club/join here and /fans-club/join in getApiFansClubJoin are distinct paths.
        String url = getHost() + "club/join" + getApiCommon() + param;
        Log.d(TAG, "getApiClubJoin: " + url);
        return url;
    }

    // 排行榜
    public static String getApiRankList(String param) {
        String url = getHost() + "rank/list" + getApiCommon() + param;
        Log.d(TAG, "getApiRankList: " + url);
        return url;
    }

    // 运营接口
    // 获取标签列表-素材库
    public static String getMaterialTags() {
        // In the material family, tag-newcomer takes no suffix, while graphic and incr-num append
        // param.
        String url = getHost() + "material/tag-newcomer" + getApiCommon();
        Log.d(TAG, "getMaterialTags: " + url);
        return url;
    }

    // 素材库 -全部作品
    public static String getMaterialContent(String param) {
        String url = getHost() + "material/graphic" + getApiCommon() + param;
        Log.d(TAG, "getMaterialContent: " + url);
        return url;
    }

    // 素材库-分享素材
    public static String getMaterialShareNumber(String param) {
        String url = getHost() + "material/incr-num" + getApiCommon() + param;
        Log.d(TAG, "getMaterialShareNumber: " + url);
        return url;
    }


    /**
     * In the pk family, accept, join-season, refuse, apply, switch, shield-own-audio and quit take
     * param, while cancel, buy, get-bonus and buy-blood-text take none.
     */
    public static String pkAccept(String param) {
        String url = getHost() + "pk/accept" + getApiCommon() + param;
        Log.d(TAG, "pkAccept: " + url);
        return url;
    }

    public static String pkJoinSeason(String param) {
        String url = getHost() + "pk/join-season" + getApiCommon() + param;
        Log.d(TAG, "pkJoinSeason: " + url);
        return url;
    }

    public static String pkCancel() {
        String url = getHost() + "pk/cancel" + getApiCommon();
        Log.d(TAG, "pkCancel: " + url);
        return url;
    }

    public static String pkBuy() {
        String url = getHost() + "pk/buy" + getApiCommon();
        Log.d(TAG, "pkBuy: " + url);
        return url;
    }

    // 家族信息
    public static String getFamilyInfoById(String param) {
        // Builds auth/family-infos with param after the block.
        String url = getHost() + "auth/family-infos" + getApiCommon() + param;
        Log.d(TAG, "getFamilyInfoById: " + url);
        return url;
    }

    // pk 拒绝
    public static String pkRefuse(String param) {
        String url = getHost() + "pk/refuse" + getApiCommon() + param;
        Log.d(TAG, "pkRefuse: " + url);
        return url;
    }

    // pk 发起
    public static String pkApply(String param) {
        String url = getHost() + "pk/apply" + getApiCommon() + param;
        Log.d(TAG, "pkApply: " + url);
        return url;
    }


    public static String pkSwitch(String param) {
        String url = getHost() + "pk/switch" + getApiCommon() + param;
        Log.d(TAG, "pkSwitch: " + url);
        return url;
    }

    /**
     * The path is room/lucky-gift-tip, with param appended.
     */
    public static String getAnchorGift(String param) {
        String url = getHost() + "room/lucky-gift-tip" + getApiCommon() + param;
        Log.d(TAG, "getAnchorGift: " + url);
        return url;
    }

    //  开通贵族
    public static String nobleCreate(String param) {
        // Both noble create and renew append param after the signed block.
        String url = getHost() + "noble/create" + getApiCommon() + param;
        Log.d(TAG, "nobleCreate: " + url);
        return url;
    }

    //  贵族续费
    public static String nobleRenew(String param) {
        String url = getHost() + "noble/renew" + getApiCommon() + param;
        Log.d(TAG, "nobleRenew: " + url);
        return url;
    }

    // 开红包接口
    public static String openLuckyBag(String param) {
        // Builds game/lucky-bag with param.
        String url = getHost() + "game/lucky-bag" + getApiCommon() + param;
        Log.d(TAG, "openLuckyBag: " + url);
        return url;
    }

    // 领取pk奖励
    public static String getApiPkGetBonus() {
        String url = getHost() + "pk/get-bonus" + getApiCommon();
        Log.d(TAG, "getApiPkGetBonus: " + url);
        return url;
    }

    public static String getApiShieldOwnAudio(String param) {
        String url = getHost() + "pk/shield-own-audio" + getApiCommon() + param;
        Log.d(TAG, "getApiShieldOwnAudio: " + url);
        return url;
    }

    // 购买pkBlood血量
    public static String getApiPKBuyBloodText() {
        String url = getHost() + "pk/buy-blood-text" + getApiCommon();
        Log.d(TAG, "getApiPKBuyBloodText: " + url);
        return url;
    }

    // 获取首页的菜单栏
    public static String getApiSiteMenu() {
        // site/menu takes no suffix.
        String url = getHost() + "site/menu" + getApiCommon();
        Log.d(TAG, "getApiSiteMenu: " + url);
        return url;
    }

    // 工单列表接口
    public static String getApiTicketList(String param) {
        // In the ticket family, list, view and reply take param, while create takes none.
        String url = getHost() + "ticket/list" + getApiCommon() + param;
        Log.d(TAG, "getApiTicketList: " + url);
        return url;
    }

    // 提交工单接口
    public static String getApiTicketSumbit() {
        String url = getHost() + "ticket/create" + getApiCommon();
        Log.d(TAG, "getApiTicketSumbit: " + url);
        return url;
    }

    // 工单详情接口
    public static String getApiTicketDetail(String param) {
        String url = getHost() + "ticket/view" + getApiCommon() + param;
        Log.d(TAG, "getApiTicketDetail: " + url);
        return url;
    }

    // 回复工单接口
    public static String getApiTicketReply(String param) {
        String url = getHost() + "ticket/reply" + getApiCommon() + param;
        Log.d(TAG, "getApiTicketDetail: " + url);
        return url;
    }

    // 搭讪接口
    public static String getApiChatUp(String param) {
        // The path is coin/strike-up, with param appended.
        String url = getHost() + "coin/strike-up" + getApiCommon() + param;
        Log.d(TAG, "getApiChatUp: " + url);
        return url;
    }

    /**
     * video/music-list takes no suffix.
     */
    public static String getMusicListUrl() {
        String url = getHost() + "video/music-list" + getApiCommon();
        Log.d(TAG, "getMusicListUrl: " + url);
        return url;
    }
    public static String getCanUpAuthVideo() {
        String url = getHost() + "auth-video/can-up-auth-video" + getApiCommon();
        Log.d(TAG, "getCanUpAuthVideo: " + url);
        return url;
    }

    /**
     * In the video-match family, start and connect take param, while end and out take none.
     */
    public static String getApiStartVideoMatch(String param){
        String url = getHost() + "room/start-video-match" + getApiCommon() + param;
        Log.d(TAG, "getApiStartVideoMatching: " + url);
        return url;
    }

    public static String getApiEndVideoMatch(){
        String url = getHost() + "room/end-video-match" + getApiCommon();
        Log.d(TAG, "getApiEndVideoMatch: " + url);
        return url;
    }
    public static String getApiConnectVideoMatch(String param){
        String url = getHost() + "room/connect-video-match" + getApiCommon() + param;
        Log.d(TAG, "getApiConnectVideoMatch: " + url);
        return url;
    }

    public static String getApiVideoMatchOut(){
        String url = getHost() + "room/out-video-match" + getApiCommon();
        Log.d(TAG, "getApiVideoMatchOut: " + url);
        return url;
    }

    // vip 升级
    public static String upVip(String param) {
        // free-vip up-vip takes param, while up-legion below takes none.
        String url = getHost() + "free-vip/up-vip" + getApiCommon() + param;
        Log.d(TAG, "upVip: " + url);
        return url;
    }

    // vip 家族上报
    public static String upLegion() {
        String url = getHost() + "free-vip/up-legion" + getApiCommon();
        Log.d(TAG, "upLegion: " + url);
        return url;
    }

    /**
     * help/list takes no suffix.
     */
    public static String getWorkOrderIssue() {
        String url = getHost() + "help/list" + getApiCommon();
        Log.d(TAG, "getWorkOrderIssue: " + url);
        return url;
    }

    /**
     * user/find appends param.
     */
    public static String getUserFind(String param) {
        String url = getHost() + "user/find" + getApiCommon() + param;
        Log.d(TAG, "getUserFind: " + url);
        return url;
    }

    /**
     * pay/check and the two pay builders after it each append param; createOrder builds
     * /pay/create-order with none.
     */
    public static String getPayCheck(String param) {
        String url = getHost() + "pay/check" + getApiCommon() + param;
        Log.d(TAG, "payCheck: " + url);
        return url;
    }


    public static String getPayGoogleNotify(String param) {
        String url = getHost() + "pay/google-notify" + getApiCommon() + param;
        Log.d(TAG, "GoogleNotify: " + url);
        return url;
    }

    public static String getPayTransfer(String param) {
        String url = getHost() + "pay/transfer" + getApiCommon() + param;
        Log.d(TAG, "getPayTransfer: " + url);
        return url;
    }

    /**
     * Builds coin/group without a leading slash; see getApiCoinGroup.
     */
    public static String getCoinGroup(String param) {
        String url = getHost() + "coin/group" + getApiCommon() + param;
        Log.d(TAG, "getCoinGroup: " + url);
        return url;
    }

    /**
     * user/get-new-user-gift takes no suffix.
     */
    public static String getNewUserGift() {
        String url = getHost() + "user/get-new-user-gift" + getApiCommon();
        Log.d(TAG, "getNewUserGift: " + url);
        return url;
    }

    /**
     * coin/translate appends param.
     */
    public static String getTranslateUrl(String param) {
        String url = getHost() + "coin/translate" + getApiCommon() + param;
        Log.d(TAG, "getNewUserGift: " + url);
        return url;
    }

    /**
     * site/set-client appends param.
     */
    public static String getSetClient(String param){
        String url = getHost() + "site/set-client" + getApiCommon() + param;
        Log.d(TAG, "getSetClient: " + url);
        return url;
    }

    public static String getUserTagList(){
        String url = getHost() + "user/tag-list" + getApiCommon();
        Log.d(TAG, "getUserTagList: " + url);
        return url;
    }

    /**
     * In the index family, dating-list takes param, while dating-data and new-user take none.
     */
    public static String getDatingList(String param){
        String url = getHost() + "index/dating-list" + getApiCommon() + param;
        Log.d(TAG, "getDatingList: " + url);
        return url;
    }

    public static String getDatingData(){
        String url = getHost() + "index/dating-data" + getApiCommon();
        Log.d(TAG, "getDatingData: " + url);
        return url;
    }

    public static String getNewUser(){
        String url = getHost() + "index/new-user" + getApiCommon();
        Log.d(TAG, "getNewUser: " + url);
        return url;
    }

    /**
     * /user/update-user-info is a different path from /user/update.
     */
    public static String getUpdateUserInfo(){
        String url = getHost() + "/user/update-user-info" + getApiCommon();
        Log.d(TAG, "getNewUser: " + url);
        return url;
    }

    /**
     * greet-list takes param, while create-greet, send-greet and detele-greet below take none.
     */
    public static String getGreetList(String param){
        String url = getHost() + "chat/greet-list" + getApiCommon() + param;
        Log.d(TAG, "getGreetList: " + url);
        return url;
    }

    public static String createGreet(){
        String url = getHost() +"chat/create-greet"+getApiCommon();
        Log.d(TAG, "createGreet: " + url);
        return url;
    }

    public static String sendGreet(){
        String url = getHost() + "chat/send-greet"+getApiCommon();
        Log.d(TAG, "sendGreet: " + url);
        return url;
    }

    public static String deteleGreet(){
        String url = getHost() + "chat/detele-greet"+getApiCommon();
        Log.d(TAG, "deteleGreet: " + url);
        return url;
    }

    /**
     * The create-photo, update-photo, delete-photo, create-video and update-video paths take no
     * suffix and differ from /photo/create built by getApiPhotoCreate.
     */
    public static String createPhoto(){
        String url = getHost() + "/photo/create-photo"+getApiCommon();
        Log.d(TAG, "createPhoto: " + url);
        return url;
    }


    public static String updatePhoto(){
        String url = getHost() + "/photo/update-photo"+getApiCommon();
        Log.d(TAG, "updatePhoto: " + url);
        return url;
    }

    public static String deletePhoto(){
        String url = getHost() + "/photo/delete-photo"+getApiCommon();
        Log.d(TAG, "deletePhoto: " + url);
        return url;
    }

    public static String createVideo(){
        String url = getHost() + "/video/create-video"+getApiCommon();
        Log.d(TAG, "createVideo: " + url);
        return url;
    }

    public static String updateVideo(){
        String url = getHost() + "/video/update-video"+getApiCommon();
        Log.d(TAG, "updateVideo: " + url);
        return url;
    }

    /**
     * user-relation/friend-list appends param.
     */
    public static String friendList(String param){
        String url = getHost() + "user-relation/friend-list"+getApiCommon()+param;
        Log.d(TAG, "friendList: " + url);
        return url;
    }

    /**
     * dynamic/list appends param.
     */
    public static String getDynamicList(String param){
        String url = getHost() + "dynamic/list"+getApiCommon()+ param;
        Log.d(TAG, "getDynamicList: " + url);
        return url;
    }

    public static String dynamicCreate(){
        String url = getHost() + "dynamic/create"+getApiCommon();
        Log.d(TAG, "dynamicCreate: " + url);
        return url;
    }

    /**
     * message-box-list takes param, while the read-all and del-message-box builders take none.
     */
    public static String msgBoxList(String param){
        String url = getHost() + "/chat/message-box-list"+getApiCommon()+ param;
        Log.d(TAG, "msgBoxList: " + url);
        return url;
    }

    public static String msgBoxClearUnread(){
        String url = getHost() + "/chat/message-box-read-all"+getApiCommon();
        Log.d(TAG, "msgBoxClearUnread: " + url);
        return url;
    }

    public static String msgBoxDeleteAll(){
        String url = getHost() + "/chat/del-message-box"+getApiCommon();
        Log.d(TAG, "msgBoxDeleteAll: " + url);
        return url;
    }

    /**
     * auth real-person and check-real-person both take no suffix.
     */
    public static String authRealPerson(){
        String url = getHost() + "auth/real-person"+getApiCommon();
        Log.d(TAG, "authRealPerson: " + url);
        return url;
    }

    public static String authCheckRealPerson(){
        String url = getHost() + "auth/check-real-person"+getApiCommon();
        Log.d(TAG, "authCheckRealPerson: " + url);
        return url;
    }

    /**
     * chat/say-hi here and /chat/click-hi in clickHi are separate paths, and neither takes a
     * suffix.
     */
    public static String chatSayHi(){
        String url = getHost() + "chat/say-hi"+getApiCommon();
        Log.d(TAG, "chatSayHi: " + url);
        return url;
    }

    /**
     * /pay/create-order is sent with the signed block only.
     */
    public static String createOrder(){
        String url = getHost() + "/pay/create-order" +getApiCommon();
        Log.d(TAG, "createOrder: " + url);
        return url;
    }

    /**
     * /user/get-rand-nickname takes no suffix.
     */
    public static String getRandNickName(){
        String url = getHost()+ "/user/get-rand-nickname" + getApiCommon();
        Log.d(TAG, "getRandNickName: " + url);
        return url;
    }

    /**
     * Same /sms/send path as getApiUserSmsSend, but this version adds the signed block after it.
     */
    public static String getSmsCode(){
        String url = getHost() + "/sms/send" +getApiCommon();
        Log.d(TAG, "getRandNickName: " + url);
        return url;
    }

    /**
     * The user-greet-setting setting-data, update-setting and delete-setting builders take no
     * argument.
     */
    public static String getAccostSetting(){
        String url = getHost() + "/user-greet-setting/setting-data" + getApiCommon();
        Log.d(TAG, "getAccostSetting: " + url);
        return url;
    }

    public static String createAccostSetting(){
        String url = getHost() + "/user-greet-setting/update-setting" + getApiCommon();
        Log.d(TAG, "createAccost: " + url);
        return url;
    }

    public static String deleteAccostSetting(){
        String url = getHost() + "/user-greet-setting/delete-setting" + getApiCommon();
        Log.d(TAG, "deleteAccostSetting: " + url);
        return url;
    }

    public static String clickHi(){
        String url = getHost() + "/chat/click-hi" + getApiCommon();
        Log.d(TAG, "clickHi: " + url);
        return url;
    }

    /**
     * The path is /withdraw/change-phone, with no suffix.
     */
    public static String bindPhone(){
        String url = getHost() + "/withdraw/change-phone" + getApiCommon();
        Log.d(TAG, "bindPhone: " + url);
        return url;
    }

    /**
     * The path is /chat/close-friends, with param appended.
     */
    public static String getFriendConversation(String param){
        String url = getHost() + "/chat/close-friends" + getApiCommon() + param;
        Log.d(TAG, "getFriendConversation: " + url);
        return url;
    }

    /**
     * withdraw invite-list and invite-review both take no suffix.
     */
    public static String getInviteList(){
        String url = getHost() + "/withdraw/invite-list" + getApiCommon();
        Log.d(TAG, "getInviteList: " + url);
        return url;
    }

    public static String inviteReview(){
        String url = getHost() + "/withdraw/invite-review" + getApiCommon();
        Log.d(TAG, "inviteReview: " + url);
        return url;
    }

    /**
     * help/teens has no leading slash and takes no suffix.
     */
    public static String getApiTeens(){
        String url = getHost() + "help/teens" + getApiCommon();
        Log.d(TAG, "getApiTeens: " + url);
        return url;
    }

    /**
     * Signed /agreement/withdraw URL, unlike the bare agreement URLs built by getApiUserAgreement.
     */
    public static String getApiUserShareMoneyAgreement(){
        String url = getHost() + "/agreement/withdraw" + getApiCommon();
        Log.d(TAG, "getApiUserShareMoneyAgreement: " + url);
        return url;
    }
}
