/*
 * Handles the "me" calls. Closing an account removes the user, their phone entry, the wards they
 * hold and the wards held over them. Changing the phone checks and consumes the SMS code under the
 * store lock, then refuses a number bound to another uid. A ward purchase pays through WalletApi
 * first, then sets the level and extends the end time. authRestTimes counts submissions made since
 * midnight at UTC+8.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The calls of the "me" pages: closing one's account (user/clean-user drops the user, so the
 * session ends and the phone can sign up anew), changing the bound phone with a code sent to the
 * new one (withdraw/change-phone), wards bought with coins (ward/create, refusing
 * with no_coin when they fall short) and the ward and language fields of user/info. Real-name
 * submissions (auth/create) are counted against a daily allowance (user/info auth_rest_times); the
 * identity check itself needs the police and bank records, which are not here, so none passes.
 */
final class MeApi {

    /** Ward levels: level, name, coins per month. */
    static final String[][] WARD_LEVELS = {{"1", "青铜守护", "300"}, {"2", "白银守护", "1000"}, {"3", "黄金守护", "3000"}};
    /** Languages the app has texts for: language, country. */
    static final String[][] LANGUAGES = {{"zh", "CN"}, {"en", ""}};
    private static final long MONTH_S = 30L * 24 * 3600;
    /** Real-name submissions (auth/create) a user may make a day. */
    static final int AUTH_TIMES_PER_DAY = 3;
    /** uid -> unix seconds of each real-name submission. */
    private static final Map<Integer, List<Long>> AUTH_TRIES = new java.util.HashMap<>();

    private MeApi() {
    }

    static void register(ApiServer s) {
        fields();
        s.route("user/clean-user", r -> {
            Store.UserRec me = r.me();
            synchronized (s.store) {
                s.store.users.remove(me.uid);
                s.store.byPhone.remove(me.phone);
                s.store.wards.remove(me.uid);
                for (Map<Integer, long[]> m : s.store.wards.values()) m.remove(me.uid);
            }
            s.log("account " + me.uid + " closed");
            return new JSONObject();
        });
        s.route("withdraw/change-phone", r -> {
            Store.UserRec me = r.me();
            String phone = r.str("phone").trim();
            if (phone.length() < 11 || !phone.matches("\\d+")) throw new ApiError("phone_err", "请输入正确的手机号");
            synchronized (s.store) {
                Store.SmsCode sent = s.store.smsCodes.get(phone);
                if (sent == null || sent.expiresAt < System.currentTimeMillis()) {
                    s.store.smsCodes.remove(phone);
                    throw new ApiError("sms_code_err", "验证码已失效，请重新获取");
                }
                if (!sent.code.equals(r.str("sms_code"))) throw new ApiError("sms_code_err", "验证码错误");
                s.store.smsCodes.remove(phone);
                Integer owner = s.store.byPhone.get(phone);
                if (owner != null && owner != me.uid) throw new ApiError("phone_used", "该手机号已绑定其他账号");
                s.store.byPhone.remove(me.phone);
                s.store.byPhone.put(phone, me.uid);
                me.phone = phone;
                if (r.has("phone_code")) me.phoneCode = r.str("phone_code");
            }
            JSONObject o = new JSONObject();
            o.put("phone", phone);
            return o;
        });
        s.route("ward/create", r -> {
            Store.UserRec me = r.me();
            Store.UserRec to = s.store.user((int) r.num("to_uid", 0));
            if (to == null) throw new ApiError("user_not_exist", "用户不存在");
            if (to.uid == me.uid) throw new ApiError("param_err", "不能守护自己");
            String[] level = wardLevel(r.str("level"));
            if (level == null) throw new ApiError("param_err", "守护等级不正确");
            long months = r.num("number", 1);
            if (months < 1 || months > 12) throw new ApiError("param_err", "守护时长不正确");
            long cost = Long.parseLong(level[2]) * months;
            if (me.coins < cost) throw new ApiError("no_coin", "金币不足，还差" + (cost - me.coins) + "金币");
            long now = InfoApi.now();
            WalletApi.pay(me, to, cost, cost * WalletApi.RECIPIENT_SHARE / 100,
                    "为" + to.nickname + "开通" + level[1] + months + "个月", me.nickname + "为你开通" + level[1], now);
            long[] ward;
            synchronized (s.store) {
                ward = s.store.wards.computeIfAbsent(me.uid, k -> new LinkedHashMap<>()).computeIfAbsent(to.uid, k -> new long[2]);
                ward[0] = Long.parseLong(level[0]);
                // Renewal extends from the later of now and the current end. For example, two
                // months bought with ten days left add 60 days to those ten.
                ward[1] = Math.max(ward[1], now) + months * MONTH_S;
            }
            JSONObject o = new JSONObject(true);
            o.put("coins", me.coins);
            o.put("ward_data", wardData(ward, now));
            return o;
        });
        s.route("auth/create", r -> {
            Store.UserRec me = r.me();
            if (authRestTimes(me) == 0) throw new ApiError("auth_limit", "今日认证次数已用完，请明天再试");
            synchronized (AUTH_TRIES) {
                AUTH_TRIES.computeIfAbsent(me.uid, k -> new ArrayList<>()).add(InfoApi.now());
            }
            // The name, ID number and bank card are checked with the police and bank records; no such service is here.
            throw new ApiError("auth_err", "暂时无法核验身份信息，请稍后再试");
        });
    }

    /** The real-name submissions left to u today (a day runs from midnight, UTC+8). */
    static int authRestTimes(Store.UserRec u) {
        long now = InfoApi.now(), dayStart = now - Math.floorMod(now + 8 * 3600, 86400);
        int today = 0;
        synchronized (AUTH_TRIES) {
            for (long at : AUTH_TRIES.getOrDefault(u.uid, new ArrayList<>())) if (at >= dayStart) today++;
        }
        return Math.max(0, AUTH_TIMES_PER_DAY - today);
    }

    private static void fields() {
        InfoApi.field("auth_rest_times", (s, r, me, t, o) -> o.put("auth_rest_times", String.valueOf(authRestTimes(me))));
        InfoApi.field("ward_discount_label", (s, r, me, t, o) -> o.put("ward_discount_label", ""));
        InfoApi.field("ward_level_data", (s, r, me, t, o) -> {
            JSONArray a = new JSONArray();
            for (String[] l : WARD_LEVELS) {
                JSONObject x = new JSONObject(true);
                x.put("level", l[0]);
                x.put("name", l[1]);
                x.put("coin_price", l[2]);
                x.put("discount", "0");
                x.put("percent", "");
                a.add(x);
            }
            o.put("ward_level_data", a);
        });
        InfoApi.field("ward_privilege", (s, r, me, t, o) -> o.put("ward_privilege",
                text("守护特权", "守护标识、进房提醒与专属座位，等级越高特权越多")));
        InfoApi.field("ward_notice", (s, r, me, t, o) -> o.put("ward_notice",
                text("开通须知", "守护按月计算，用金币开通，续开时时长累加")));
        InfoApi.field("ward_count", (s, r, me, t, o) -> o.put("ward_count", String.valueOf(wards(s, t, false).size())));
        InfoApi.field("ward_list", (s, r, me, t, o) -> o.put("ward_list", wardList(s, me, t, false, r.page())));
        InfoApi.field("to_ward_count", (s, r, me, t, o) -> o.put("to_ward_count", String.valueOf(wards(s, t, true).size())));
        InfoApi.field("to_ward_list", (s, r, me, t, o) -> o.put("to_ward_list", wardList(s, me, t, true, r.page())));
        InfoApi.field("language_list", (s, r, me, t, o) -> {
            JSONArray a = new JSONArray();
            for (String[] l : LANGUAGES) {
                JSONObject x = new JSONObject(true);
                x.put("language", l[0]);
                x.put("country", l[1]);
                a.add(x);
            }
            o.put("language_list", a);
        });
    }

    private static String[] wardLevel(String level) {
        for (String[] l : WARD_LEVELS) {
            if (l[0].equals(level)) return l;
        }
        return null;
    }

    private static JSONObject text(String title, String content) {
        JSONObject o = new JSONObject(true);
        o.put("title", title);
        o.put("content", content);
        return o;
    }

    private static JSONObject wardData(long[] ward, long now) {
        JSONObject o = new JSONObject(true);
        o.put("level", String.valueOf(ward[0]));
        // Rounds the remaining time up to whole days, so one second left gives 1 and exactly one
        // day gives 1.
        o.put("end_day", String.valueOf((ward[1] - now + 24 * 3600 - 1) / (24 * 3600)));
        return o;
    }

    /** The running wards of u: those u holds over others (mine), or those others hold over u. */
    private static Map<Store.UserRec, long[]> wards(ApiServer s, Store.UserRec u, boolean mine) {
        long now = InfoApi.now();
        Map<Store.UserRec, long[]> found = new LinkedHashMap<>();
        synchronized (s.store) {
            for (Map.Entry<Integer, Map<Integer, long[]>> e : s.store.wards.entrySet()) {
                for (Map.Entry<Integer, long[]> w : e.getValue().entrySet()) {
                    int other = mine ? w.getKey() : e.getKey();
                    if ((mine ? e.getKey() : w.getKey()) != u.uid || w.getValue()[1] <= now) continue;
                    Store.UserRec o = s.store.user(other);
                    if (o != null) found.put(o, w.getValue().clone());
                }
            }
        }
        return found;
    }

    private static JSONArray wardList(ApiServer s, Store.UserRec me, Store.UserRec t, boolean mine, int page) {
        Map<Store.UserRec, long[]> wards = wards(s, t, mine);
        List<Store.UserRec> users = InfoApi.page(new ArrayList<>(wards.keySet()), page);
        JSONArray a = InfoApi.users(s, me, users, InfoApi.now());
        for (int i = 0; i < users.size(); i++) {
            a.getJSONObject(i).put("ward_data", wardData(wards.get(users.get(i)), InfoApi.now()));
        }
        return a;
    }
}
