package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Part of the stand-in for the app's API server (see ApiServer): sign-in and the account. Sends
 * verification codes (printed on the console instead of an SMS), logs in by phone and code
 * (creating the account on first login), refuses the third-party logins it cannot check (WeChat
 * codes, carrier phone tokens, captcha tickets: those services are not here), and stores the
 * sign-up steps and settings (gender, birthday, nickname, interests, avatar, sign, inviter,
 * client id, location) and the profile photos.
 */
final class UserApi {

    private static final int SENDS_BEFORE_CAPTCHA = 5;
    private static final long RESEND_INTERVAL_MS = 60 * 1000L;
    private static final int MAX_CODE_FAILURES = 5;

    private UserApi() {
    }

    static void register(ApiServer s) {
        s.route("sms/send", r -> smsSend(s, r));
        s.route("user/sms", r -> smsSend(s, r));
        s.route("user/login", r -> login(s, r));
        s.route("user/login-phone-token", r -> {
            throw new ApiError("phone_token_err", "本机号码认证不可用，请使用验证码登录");
        });
        s.route("user/is-true-captcha", r -> {
            // The ticket of the captcha service would be checked with that service; none is here.
            throw new ApiError("captcha_err", "安全验证未通过，请稍后再试");
        });
        s.route("user/set", r -> set(r, r.me(), r.str("key"), r.str("value")));
        s.route("user/set-gender", r -> set(r, r.me(), "gender", r.str("gender")));
        s.route("user/update-user-info", r -> updateUserInfo(r));
        s.route("avatar/create", r -> avatarCreate(r));
        s.route("site/set-client", r -> {
            // LoginActivity registers the device's push client before anyone has logged in.
            if (r.user != null) {
                r.user.clientId = r.str("client_id");
                TabsApi.cameOnline(s, r.user);
            } else if (r.has("client_id")) {
                s.store.deviceClients.add(r.str("client_id"));
            }
            return new JSONObject();
        });
        s.route("user/tag-list", r -> tagList(s, r));
        s.route("user/get-rand-nickname", r -> {
            JSONObject o = new JSONObject();
            o.put("nickname", randomNickname(s.store));
            return o;
        });
        s.route("user-setting/create", r -> {
            Store.UserRec me = r.me();
            if (!r.has("key")) throw new ApiError("param_err", "参数错误");
            me.settings.put(r.str("key"), r.str("value"));
            return new JSONObject();
        });
        s.route("user/locate", r -> locate(r));
        s.route("photo/create", r -> addPhotos(s, r.me(), r.str("photos")));
        s.route("photo/create-photo", r -> addPhotos(s, r.me(), r.str("filename_list")));
        s.route("photo/update-photo", r -> {
            String[] p = photo(r.me(), r.str("photo_id"));
            if (!r.has("filename")) throw new ApiError("param_err", "请选择照片");
            p[1] = r.str("filename").split(",")[0].trim();
            return new JSONObject();
        });
        s.route("photo/delete", r -> {
            Store.UserRec me = r.me();
            me.photos.remove(photo(me, r.str("id")));
            return new JSONObject();
        });
        s.route("photo/delete-photo", r -> {
            Store.UserRec me = r.me();
            me.photos.remove(photo(me, r.str("photo_id")));
            return new JSONObject();
        });
    }

    private static Object smsSend(ApiServer s, Req r) throws ApiError {
        String phone = r.str("phone").trim();
        if (phone.length() < 11 || !phone.matches("\\d+")) {
            throw new ApiError("phone_err", "请输入正确的手机号");
        }
        if (r.has("hash")) {
            String expected = Crypto.md5(Crypto.SMS_HASH_SALT + r.str("phone") + r.str("time"));
            long skew = Math.abs(System.currentTimeMillis() / 1000 - r.num("time", 0));
            if (!expected.equalsIgnoreCase(r.str("hash")) || skew > 600) {
                throw new ApiError("hash_err", "请求已过期，请重试");
            }
        }
        if (r.has("c_ticket")) {
            // The ticket of a passed captcha would be checked with the captcha service; none is here.
            throw new ApiError("captcha_err", "安全验证未通过，请稍后再试");
        }
        long now = System.currentTimeMillis();
        List<Long> sends = s.store.smsSends.computeIfAbsent(phone, k -> new ArrayList<>());
        // Every request for a code counts towards the captcha, the refused ones too.
        List<Long> requests = s.store.smsRequests.computeIfAbsent(phone, k -> new ArrayList<>());
        for (List<Long> times : java.util.Arrays.asList(sends, requests)) {
            for (Iterator<Long> it = times.iterator(); it.hasNext(); ) {
                if (now - it.next() > 3600_000L) it.remove();
            }
        }
        if (requests.size() >= SENDS_BEFORE_CAPTCHA) {
            String key = Crypto.randomHex(8);
            s.store.captchaKeys.put(key, phone);
            JSONObject detail = new JSONObject();
            detail.put("route", r.path);
            detail.put("key", key);
            throw new ApiError("need_captcha", "请先完成安全验证").with("err_msg_detail", detail);
        }
        requests.add(now);
        if (!sends.isEmpty() && now - sends.get(sends.size() - 1) < RESEND_INTERVAL_MS) {
            throw new ApiError("sms_too_often", "验证码发送太频繁，请稍后再试");
        }
        String code = String.format("%06d", Crypto.randomInt(1_000_000));
        sends.add(now);
        s.store.smsCodes.put(phone, new Store.SmsCode(code, now + Store.CODE_TTL_MS));
        String scene = r.has("scene") ? r.str("scene") : r.str("type");
        s.log("SMS to +" + (r.has("phone_code") ? r.str("phone_code") : "86") + " " + phone
                + ": verification code " + code + " (" + scene + ", valid 5 minutes)");
        JSONObject o = new JSONObject();
        o.put("msg", "验证码已发送");
        return o;
    }

    private static Object login(ApiServer s, Req r) throws ApiError {
        String platform = r.str("platform");
        if (!"phone".equalsIgnoreCase(platform)) {
            // A WeChat (or other platform) code is exchanged with that platform; none is here.
            throw new ApiError("login_err", "该登录方式暂不可用，请使用手机号登录");
        }
        String phone = r.str("phone").trim();
        String given = r.str("sms_code").trim();
        if (phone.isEmpty()) throw new ApiError("phone_err", "请输入手机号");
        if (given.isEmpty()) throw new ApiError("sms_code_err", "请输入验证码");
        Store.SmsCode sent = s.store.smsCodes.get(phone);
        long now = System.currentTimeMillis();
        if (sent == null || sent.expiresAt < now) {
            s.store.smsCodes.remove(phone);
            throw new ApiError("sms_code_err", "验证码已失效，请重新获取");
        }
        if (!sent.code.equals(given)) {
            if (++sent.failures >= MAX_CODE_FAILURES) s.store.smsCodes.remove(phone);
            throw new ApiError("sms_code_err", "验证码错误");
        }
        s.store.smsCodes.remove(phone);
        Store.UserRec u = s.store.userByPhone(phone);
        boolean created = u == null;
        if (created) {
            u = s.store.createUser(phone, now / 1000);
            // A new account gets a nickname: a man's sign-up (gender 1) goes straight to the main
            // screen without the nickname step, and the profile editor needs one to save.
            u.nickname = randomNickname(s.store);
            s.log("new user " + u.uid + " for phone " + phone);
        } else {
            // A new login ends the sessions of the old token.
            u.token = Crypto.randomHex(16);
            u.isNew = false;
        }
        if (r.has("phone_code")) u.phoneCode = r.str("phone_code");
        JSONObject o = InfoApi.profile(s, u, now / 1000);
        o.put("token", u.token);
        o.put("tls_sign", u.tlsSign);
        o.put("is_new", created ? 1 : 0);
        return o;
    }

    static Object set(Req r, Store.UserRec me, String key, String value) throws ApiError {
        value = value == null ? "" : value.trim();
        switch (key) {
            case "gender": {
                if (!"1".equals(value) && !"2".equals(value)) throw new ApiError("param_err", "请选择性别");
                int g = Integer.parseInt(value);
                if (me.gender != 0 && me.gender != g) throw new ApiError("gender_locked", "性别设置后不可修改");
                me.gender = g;
                break;
            }
            case "birthday": {
                long sec;
                try {
                    sec = Long.parseLong(value);
                } catch (NumberFormatException e) {
                    throw new ApiError("param_err", "请选择生日");
                }
                long now = System.currentTimeMillis() / 1000;
                Store.UserRec probe = new Store.UserRec(0, "", now);
                probe.birthday = sec;
                if (sec >= now || probe.age(now) < 18) throw new ApiError("age_err", "未满18岁不能使用");
                me.birthday = sec;
                break;
            }
            case "nickname":
                checkNickname(value);
                me.nickname = value;
                break;
            case "interest": {
                List<String> ids = new ArrayList<>();
                for (String id : value.split(",")) {
                    id = id.trim();
                    if (id.isEmpty()) continue;
                    if (!r.server.store.tags.containsKey(id)) throw new ApiError("param_err", "兴趣标签不存在");
                    if (!ids.contains(id)) ids.add(id);
                }
                if (ids.isEmpty()) throw new ApiError("param_err", "请至少选择一个兴趣");
                me.interests.clear();
                me.interests.addAll(ids);
                break;
            }
            case "sign":
                if (value.length() > 60) throw new ApiError("param_err", "签名不能超过60个字");
                me.sign = value;
                break;
            case "inviter":
                bindInviter(r.server.store, me, value);
                break;
            case "wechat":
            case "room_cover":
            case "chat_background":
            case "room_background":
            case "party_background":
            case "background":
                me.settings.put(key, value);
                if (key.equals("room_background") || key.equals("party_background")) VoiceRoomApi.roomInfo(r.server, me, key, value);
                break;
            default:
                throw new ApiError("param_err", "不支持的设置项");
        }
        JSONObject o = new JSONObject();
        o.put("key", key);
        o.put("value", value);
        return o;
    }

    /**
     * key "inviter": binds the user whose invitation code (their uid) me entered; once, not
     * oneself, and not someone me invited.
     */
    private static void bindInviter(Store store, Store.UserRec me, String code) throws ApiError {
        if (code.isEmpty()) throw new ApiError("param_err", "请输入邀请码");
        Store.UserRec inviter = code.matches("\\d{1,9}") ? store.user(Integer.parseInt(code)) : null;
        if (inviter == null) throw new ApiError("invite_code_err", "邀请码不存在");
        if (inviter == me) throw new ApiError("invite_code_err", "不能填写自己的邀请码");
        if (me.inviter != 0) throw new ApiError("inviter_exist", "你已经填写过邀请码");
        if (inviter.inviter == me.uid) throw new ApiError("invite_code_err", "不能填写你邀请的好友的邀请码");
        me.inviter = inviter.uid;
    }

    private static void checkNickname(String nickname) throws ApiError {
        if (nickname.isEmpty()) throw new ApiError("nickname_err", "请输入昵称");
        if (nickname.codePointCount(0, nickname.length()) > 16) throw new ApiError("nickname_err", "昵称不能超过16个字");
    }

    private static Object updateUserInfo(Req r) throws ApiError {
        Store.UserRec me = r.me();
        if (r.params.containsKey("nickname")) set(r, me, "nickname", r.str("nickname"));
        if (r.params.containsKey("birthday")) set(r, me, "birthday", r.str("birthday"));
        if (r.params.containsKey("sign")) set(r, me, "sign", r.str("sign"));
        if (r.params.containsKey("city")) ProfileApi.setCity(me, r.str("province"), r.str("city"));
        return new JSONObject();
    }

    private static Object avatarCreate(Req r) throws ApiError {
        Store.UserRec me = r.me();
        String name = r.str("avatars").trim();
        if (name.isEmpty()) throw new ApiError("param_err", "请上传头像");
        // avatars may list several files; the first is the avatar.
        me.avatar = name.split(",")[0];
        JSONObject o = new JSONObject();
        o.put("avatar", me.avatar);
        return o;
    }

    private static Object addPhotos(ApiServer s, Store.UserRec me, String names) throws ApiError {
        JSONArray ids = new JSONArray();
        JSONArray made = new JSONArray();
        // PhotoListActivity sends the names each followed by "|"; other callers join them with ",".
        for (String n : names.split("[,|]")) {
            n = n.trim();
            if (n.isEmpty()) continue;
            String id = String.valueOf(s.store.nextPhotoId());
            me.photos.add(new String[]{id, n, String.valueOf(InfoApi.now())});
            ids.add(id);
            // The photos made, as PhotoList reads them (PrivatePhotoAction sends each one on).
            JSONObject p = new JSONObject(true);
            p.put("id", Integer.parseInt(id));
            p.put("uid", me.uid);
            p.put("filename", n);
            made.add(p);
        }
        if (ids.isEmpty()) throw new ApiError("param_err", "请选择照片");
        JSONObject o = new JSONObject();
        o.put("photo_ids", ids);
        o.put("photo_list", made);
        return o;
    }

    private static String[] photo(Store.UserRec me, String id) throws ApiError {
        for (String[] p : me.photos) if (p[0].equals(id.trim())) return p;
        throw new ApiError("not_exist", "照片不存在");
    }

    /** A private photo's cover: the photo blurred by the file domain, shown until it is paid for. */
    static String cover(String filename) {
        return filename + "?x-oss-process=image/blur,r_50,s_50";
    }

    /** user/info photo_list: u's photos, paged, as Photo reads them. */
    static JSONArray photoList(Store.UserRec u, int page) {
        JSONArray a = new JSONArray();
        for (String[] p : InfoApi.page(u.photos, page)) {
            JSONObject o = new JSONObject(true);
            o.put("id", Integer.parseInt(p[0]));
            o.put("uid", u.uid);
            o.put("filename", p[1]);
            o.put("cover", cover(p[1]));
            o.put("status", 1);
            // No reviewer works on this machine: a photo is passed when it is added.
            o.put("public_at", Long.parseLong(p[2]));
            a.add(o);
        }
        return a;
    }

    private static Object tagList(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.user;
        JSONArray list = new JSONArray();
        for (java.util.Map.Entry<String, String> t : s.store.tags.entrySet()) {
            JSONObject o = new JSONObject();
            o.put("id", t.getKey());
            o.put("name", t.getValue());
            o.put("is_select", me != null && me.interests.contains(t.getKey()) ? 1 : 0);
            list.add(o);
        }
        JSONObject o = new JSONObject();
        o.put("tag_list", list);
        return o;
    }

    private static final String[] NICK_A = {"快乐的", "安静的", "勇敢的", "温柔的", "可爱的", "阳光的", "自由的", "认真的"};
    private static final String[] NICK_B = {"小熊", "星星", "海豚", "月亮", "橘子", "白云", "小鹿", "松果"};

    static String randomNickname(Store store) {
        for (int i = 0; ; i++) {
            String n = NICK_A[Crypto.randomInt(NICK_A.length)] + NICK_B[Crypto.randomInt(NICK_B.length)]
                    + (i > 20 ? String.valueOf(Crypto.randomInt(1000)) : "");
            boolean taken = false;
            for (Store.UserRec u : store.allUsers()) {
                if (n.equals(u.nickname)) {
                    taken = true;
                    break;
                }
            }
            if (!taken) return n;
        }
    }

    private static Object locate(Req r) throws ApiError {
        Store.UserRec me = r.me();
        String key = Crypto.md5("locate!e_e.@—@" + r.str("x") + r.str("y") + r.str("province") + r.str("city")
                + r.str("address") + r.str("time"));
        if (!key.equalsIgnoreCase(r.str("key"))) throw new ApiError("sign_err", "定位校验失败");
        double lat = r.dbl("x", 0), lon = r.dbl("y", 0);
        if (lat != 0 || lon != 0) {
            me.lat = lat;
            me.lon = lon;
            me.located = true;
        }
        if (r.has("city")) me.city = r.str("city");
        if (r.has("country")) me.settings.put("country", r.str("country"));
        return new JSONObject();
    }
}
