package stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's API server (see ApiServer). Everything the server holds, in
 * memory for the life of the process: the users (ids, phone numbers, tokens, profiles, coins,
 * locations, client ids, follows, black lists, settings), the verification codes it issued, the
 * chat messages and the catalogue of interest tags. All access goes through the server's lock
 * (the methods are synchronized on this store).
 */
final class Store {

    /** One account. */
    static final class UserRec {
        final int uid;
        String phone;
        /** The country code sent with the phone number at login or bind (phone_code). */
        String phoneCode = "86";
        String token;
        String tlsSign;
        String nickname = "";
        int gender;
        String avatar = "";
        /** Unix seconds, 0 when not set. */
        long birthday;
        final List<String> interests = new ArrayList<>();
        String sign = "";
        String city = "";
        long coins;
        long money;
        long beans;
        /** Coins spent and money earned in all, for the wealth and live levels. */
        long spent;
        long earned;
        /** Money earned: {unix seconds, amount}. */
        final List<long[]> incomes = new ArrayList<>();
        /** Coin and money movements, oldest first. */
        final List<Entry> ledger = new ArrayList<>();
        /** Profile photos: {id, filename, unix seconds added}, in order. */
        final List<String[]> photos = new ArrayList<>();
        /** Gifts received: gift id -> number. */
        final Map<String, Long> giftsReceived = new LinkedHashMap<>();
        final long createdAt;
        long lastActiveAt;
        double lat;
        double lon;
        boolean located;
        String clientId = "";
        boolean isNew = true;
        /** The uid of the user whose invitation code this one entered, 0 for none. */
        int inviter;
        final Set<Integer> favs = new LinkedHashSet<>();
        final Set<Integer> blacks = new LinkedHashSet<>();
        final Map<String, String> settings = new LinkedHashMap<>();
        /** Profile visits to this user not yet seen by them. */
        int newVisits;
        final List<Integer> visitors = new ArrayList<>();

        UserRec(int uid, String phone, long now) {
            this.uid = uid;
            this.phone = phone;
            this.createdAt = now;
            this.lastActiveAt = now;
            settings.put("voice_notice", "1");
            settings.put("vibration_notice", "1");
        }

        long todayIncome(long nowSec) {
            long dayStart = nowSec - Math.floorMod(nowSec + 8 * 3600, 86400);
            long sum = 0;
            for (long[] i : incomes) if (i[0] >= dayStart) sum += i[1];
            return sum;
        }

        int age(long nowSec) {
            if (birthday <= 0) return 0;
            java.time.LocalDate b = java.time.Instant.ofEpochSecond(birthday).atZone(java.time.ZoneOffset.UTC).toLocalDate();
            java.time.LocalDate n = java.time.Instant.ofEpochSecond(nowSec).atZone(java.time.ZoneOffset.UTC).toLocalDate();
            return Math.max(0, java.time.Period.between(b, n).getYears());
        }
    }

    /** One coin or money movement of a user. */
    static final class Entry {
        final long at;
        final String text;
        final long coins;
        final long money;
        final long hasCoins;
        final long hasMoney;

        Entry(long at, String text, long coins, long money, long hasCoins, long hasMoney) {
            this.at = at;
            this.text = text;
            this.coins = coins;
            this.money = money;
            this.hasCoins = hasCoins;
            this.hasMoney = hasMoney;
        }
    }

    /** A code sent by sms/send, valid for CODE_TTL_MS and for one login. */
    static final class SmsCode {
        final String code;
        final long expiresAt;
        int failures;

        SmsCode(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    /** One private message. */
    static final class ChatMsg {
        final String msgId;
        final int from;
        final int to;
        final String dataType;
        final com.alibaba.fastjson.JSONObject data;
        final long createdAtMs;
        final long textId;
        boolean read;

        ChatMsg(String msgId, long textId, int from, int to, String dataType, com.alibaba.fastjson.JSONObject data, long createdAtMs) {
            this.msgId = msgId;
            this.textId = textId;
            this.from = from;
            this.to = to;
            this.dataType = dataType;
            this.data = data;
            this.createdAtMs = createdAtMs;
        }
    }

    /** One moment (dynamic) with its likes and comments. */
    static final class Moment {
        final int id;
        final int uid;
        final String content;
        final List<String> photos = new ArrayList<>();
        String videoUrl = "";
        String videoCover = "";
        String videoLength = "";
        final long createdAt;
        /** uid -> unix seconds of the like. */
        final Map<Integer, Long> likes = new LinkedHashMap<>();
        final List<MomentComment> comments = new ArrayList<>();

        Moment(int id, int uid, String content, long createdAt) {
            this.id = id;
            this.uid = uid;
            this.content = content;
            this.createdAt = createdAt;
        }
    }

    static final class MomentComment {
        final int id;
        final int uid;
        final int toUid;
        final String content;
        final long createdAt;

        MomentComment(int id, int uid, int toUid, String content, long createdAt) {
            this.id = id;
            this.uid = uid;
            this.toUid = toUid;
            this.content = content;
            this.createdAt = createdAt;
        }
    }

    /** A live or voice room; its id is its anchor's uid. */
    static final class Room {
        final int id;
        String type = "live";
        String title = "";
        boolean open;
        long startedAt;
        final Set<Integer> viewers = new LinkedHashSet<>();
        long viewCount;
        long likeCount;
        /** Digits asked of a viewer on entering; empty for an open room. */
        String password = "";
        /** The last room messages, for room_msg_history. */
        final List<com.alibaba.fastjson.JSONObject> history = new ArrayList<>();
        /** The users the anchor made admins (RoomAdminApi). */
        final Set<Integer> admins = new LinkedHashSet<>();
        /** The users muted here, and the kicked ones with when (seconds) they may enter again (RoomAdminApi). */
        final Set<Integer> muted = new LinkedHashSet<>();
        final Map<Integer, Long> kicked = new HashMap<>();
        /** Each sender's running gift combo here (RoomApi.publishGift): {gift id, to uid, last send ms, number so far}. */
        final Map<Integer, long[]> combos = new HashMap<>();

        Room(int id) {
            this.id = id;
        }
    }

    /** A video or voice call between two users, from the invitation to its end. */
    static final class Call {
        final int caller;
        final int callee;
        final String type;
        final long price;
        final long invitedAt;
        long startedAt;
        String createdIn = "";
        String createdFrom = "";
        String extraInfo = "";

        Call(int caller, int callee, String type, long price, long invitedAt) {
            this.caller = caller;
            this.callee = callee;
            this.type = type;
            this.price = price;
            this.invitedAt = invitedAt;
        }

        int other(int uid) {
            return uid == caller ? callee : caller;
        }
    }

    /** A speed-dating session opened by its host; at most one guest at a time. */
    static final class Dating {
        final int host;
        boolean open;
        int guest;
        long startedAt;

        Dating(int host) {
            this.host = host;
        }
    }

    /** A payment order; no payment channel reaches this machine, so it stays unpaid. */
    static final class Order {
        final String id;
        final int uid;
        final int forUid;
        final String goods;
        final long coins;
        final long priceFen;
        final String channel;
        final long createdAt;
        String status = "unpaid";

        Order(String id, int uid, int forUid, String goods, long coins, long priceFen, String channel, long createdAt) {
            this.id = id;
            this.uid = uid;
            this.forUid = forUid;
            this.goods = goods;
            this.coins = coins;
            this.priceFen = priceFen;
            this.channel = channel;
            this.createdAt = createdAt;
        }
    }

    static final long CODE_TTL_MS = 5 * 60 * 1000L;

    private int nextUid = 100001;
    private long nextTextId = 1;
    private int nextMomentId = 1;
    private int nextPhotoId = 1;
    final List<Moment> moments = new ArrayList<>();
    final Map<Integer, Room> rooms = new LinkedHashMap<>();
    /** The call each user is in, under both its users' uids. */
    final Map<Integer, Call> calls = new HashMap<>();
    final Map<Integer, Dating> datings = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    /** Withdrawal applications: {uid, amount of money, unix seconds}; no payout channel reaches this machine, so each stays pending. */
    final List<long[]> withdrawals = new ArrayList<>();
    /** Reports sent with user-report/create: {reporter, reported, reason id, content}. */
    final List<String[]> reports = new ArrayList<>();
    /** Wards bought with ward/create: guardian uid -> (guarded uid -> {level, end time in s}). */
    final Map<Integer, Map<Integer, long[]>> wards = new HashMap<>();
    /** Users waiting in the video match, with the users they were offered to. */
    final Map<Integer, Set<Integer>> videoMatch = new LinkedHashMap<>();
    final Map<Integer, UserRec> users = new LinkedHashMap<>();
    final Map<String, Integer> byPhone = new HashMap<>();
    final Map<String, SmsCode> smsCodes = new HashMap<>();
    /** Send times per phone, for the resend interval of sms/send. */
    final Map<String, List<Long>> smsSends = new HashMap<>();
    /** Times per phone of every code request, refused ones too, for the captcha rule of sms/send. */
    final Map<String, List<Long>> smsRequests = new HashMap<>();
    /** Captcha challenges handed out: key -> phone. */
    final Map<String, String> captchaKeys = new HashMap<>();
    /** Push client ids sent before login (site/set-client without a session). */
    final Set<String> deviceClients = new LinkedHashSet<>();
    final List<ChatMsg> messages = new ArrayList<>();
    /** Interest tags offered at sign-up and on the profile: id -> name. */
    final Map<String, String> tags = new LinkedHashMap<>();
    /** The server's own service account (user/info staff_uid), which 联系客服 opens a chat with; it has no phone, so no one logs in as it. */
    final UserRec staff = new UserRec(nextUid++, "", System.currentTimeMillis() / 1000);

    Store() {
        staff.nickname = "官方客服";
        users.put(staff.uid, staff);
        String[] names = {"电影", "音乐", "旅行", "美食", "健身", "游戏", "阅读", "摄影", "宠物", "舞蹈", "唱歌", "运动"};
        for (int i = 0; i < names.length; i++) {
            tags.put(String.valueOf(i + 1), names[i]);
        }
    }

    synchronized UserRec user(int uid) {
        return users.get(uid);
    }

    synchronized UserRec userByPhone(String phone) {
        Integer uid = byPhone.get(phone);
        return uid == null ? null : users.get(uid);
    }

    synchronized UserRec createUser(String phone, long now) {
        UserRec u = new UserRec(nextUid++, phone, now);
        u.token = Crypto.randomHex(16);
        u.tlsSign = Crypto.randomHex(24);
        users.put(u.uid, u);
        byPhone.put(phone, u.uid);
        return u;
    }

    synchronized Collection<UserRec> allUsers() {
        return new ArrayList<>(users.values());
    }

    synchronized int nextPhotoId() {
        return nextPhotoId++;
    }

    synchronized int nextMomentId() {
        return nextMomentId++;
    }

    synchronized long nextTextId() {
        return nextTextId++;
    }
}
