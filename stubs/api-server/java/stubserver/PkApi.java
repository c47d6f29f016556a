package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the stand-in for the app's API server (see ApiServer): PK invitations between two live
 * anchors. An anchor's switch (pk/switch, on unless turned off) says whether friends may invite
 * them; an anchor live in their room invites an anchor live in theirs (pk/apply), who hears it on
 * their room's topic as pk_apply and may answer until it times out; pk/refuse tells the inviter on
 * their room's topic (pk_refuse). The friend-PK list is fav_list with each followed user's room
 * and an invite button (withRooms).
 *
 * An accepted invitation (pk/accept), or two anchors paired by random matching (pk/join-season,
 * left with pk/cancel; FREE_MATCHES a day, more bought with coins through pk/buy), start a PK: for
 * PK_TIME seconds the coins of the gifts each anchor gets in their room count as their score
 * (stage 1), then for PUNISH_TIME seconds the result stands (stage 2; the winner's top gifter may
 * claim the PK bonus, pk/get-bonus), then it is over (stage 0); pk/quit or the end of either live
 * ends it at once. Each change is published on both rooms' topics as pk_info (each room sees its
 * own side as info1), given in room/in for viewers who come in, and in the anchor's heart beat.
 */
final class PkApi {

    /** Seconds an invitation waits for its answer. */
    static final int TIMEOUT = 10;

    private static final class State {
        /** Anchors whose switch is off. */
        final Set<Integer> off = new HashSet<>();
        /** Open invitations, "from:to" -> when sent. */
        final Map<String, Long> applies = new HashMap<>();
        /** The PK each anchor is in (both anchors map to the same one). */
        final Map<Integer, Match> matches = new HashMap<>();
        /** Anchors waiting for a random PK, first come first. */
        final List<Integer> queue = new ArrayList<>();
        /** Per anchor: {day, random matches joined that day, matches bought}. */
        final Map<Integer, long[]> joins = new HashMap<>();
    }

    /** Seconds a PK runs, and the seconds its result stands after it. */
    static final int PK_TIME = 300;
    static final int PUNISH_TIME = 60;
    /** Random PKs an anchor may join a day for free, and the coins one more costs. */
    static final int FREE_MATCHES = 1;
    static final long MATCH_PRICE = 100;
    /** The PK bonus picture, and the share of the winner's score its claimer gets, in percent. */
    static final String BONUS_PIC = "pk/bonus.png";
    static final int BONUS_SHARE = 10;
    /** Seconds the matching waits before pairing the anchors queued. */
    static final int MATCH_DELAY = 1;

    /** A PK between two anchors' rooms: side 0 is a, side 1 is b. */
    private static final class Match {
        final Store.UserRec[] anchors;
        /** 1: friend PK, 2: random PK. */
        final int type;
        final long[] scores = new long[2];
        /** Per side: who gave the anchor gifts, and the coins, in the order they came. */
        final List<Map<Integer, Long>> gifters = new ArrayList<>();
        long startedAt = InfoApi.now();
        boolean over;
        /** The winner's uid once the PK is decided ("0" for a tie), else null. */
        String winner;
        boolean bonusTaken;
        String bonusText = "";
        /** The stage last published. */
        String published = "";

        Match(Store.UserRec a, Store.UserRec b, int type) {
            anchors = new Store.UserRec[]{a, b};
            this.type = type;
            gifters.add(new LinkedHashMap<>());
            gifters.add(new LinkedHashMap<>());
        }

        int side(int uid) {
            return anchors[0].uid == uid ? 0 : anchors[1].uid == uid ? 1 : -1;
        }
    }

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "pk-stages");
        t.setDaemon(true);
        return t;
    });
    /** The created_at_ms of pk_info: the app takes one only when it is later than the last it took. */
    private static final AtomicLong CLOCK = new AtomicLong();

    private static long clock() {
        return CLOCK.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
    }

    private static final Map<ApiServer, State> STATES = new WeakHashMap<>();

    private PkApi() {
    }

    private static synchronized State state(ApiServer s) {
        return STATES.computeIfAbsent(s, k -> new State());
    }

    static void register(ApiServer s) {
        // The bonus picture, served from the file domain.
        MaterialApi.stored(BONUS_PIC);
        s.route("pk/switch", r -> {
            Store.UserRec me = r.me();
            State st = state(s);
            if ("1".equals(r.str("status"))) st.off.remove(me.uid);
            if ("0".equals(r.str("status"))) st.off.add(me.uid);
            JSONObject o = new JSONObject(true);
            o.put("switch", st.off.contains(me.uid) ? "0" : "1");
            return o;
        });
        s.route("pk/apply", r -> {
            Store.UserRec to = s.store.user((int) r.num("to_uid", 0));
            if (to == null) throw new ApiError("user_not_exist", "用户不存在");
            apply(s, r.me(), to);
            return new JSONObject();
        });
        s.route("pk/refuse", r -> {
            Store.UserRec me = r.me();
            Store.UserRec from = s.store.user((int) r.num("to_uid", 0));
            if (from == null || !take(s, from, me)) throw new ApiError("pk_expired", "邀请已失效");
            JSONObject data = new JSONObject(true);
            data.put("from_user", pkUser(s, me));
            data.put("to_user", pkUser(s, from));
            Store.Room room = s.store.rooms.get(from.uid);
            if (room != null && room.open) RoomApi.publish(s, room, "pk_refuse", data);
            return new JSONObject();
        });
        s.route("pk/accept", r -> {
            accept(s, r.me(), s.store.user((int) r.num("to_uid", 0)));
            return new JSONObject();
        });
        s.route("pk/join-season", r -> {
            joinSeason(s, r.me());
            return new JSONObject();
        });
        s.route("pk/cancel", r -> {
            Store.UserRec me = r.me();
            if (!state(s).queue.remove((Integer) me.uid) && match(s, me) != null) {
                throw new ApiError("pk_busy", "已匹配成功");
            }
            return new JSONObject();
        });
        s.route("pk/buy", r -> {
            Store.UserRec me = r.me();
            if (me.coins < MATCH_PRICE) throw new ApiError("no_coin", "金币不足，还差" + (MATCH_PRICE - me.coins) + "金币");
            me.coins -= MATCH_PRICE;
            me.spent += MATCH_PRICE;
            me.ledger.add(new Store.Entry(InfoApi.now(), "购买随机PK次数", -MATCH_PRICE, 0, me.coins, me.money));
            joins(s, me)[2]++;
            JSONObject o = new JSONObject(true);
            o.put("coins", me.coins);
            return o;
        });
        s.route("pk/quit", r -> {
            Store.UserRec me = r.me();
            Match m = match(s, me);
            if (m == null || m.side((int) r.num("to_uid", 0)) != 1 - m.side(me.uid)) throw new ApiError("pk_over", "PK已结束");
            m.over = true;
            update(s, m);
            return new JSONObject();
        });
        s.route("pk/get-bonus", r -> {
            Store.UserRec me = r.me();
            for (Match m : new HashSet<>(state(s).matches.values())) {
                if (!"2".equals(stage(s, m)) || "0".equals(m.winner)) continue;
                int won = m.side(Integer.parseInt(m.winner));
                if (me.uid != topGifter(m, won)) continue;
                if (m.bonusTaken) throw new ApiError("bonus_taken", "PK奖励已领取");
                long coins = Math.max(1, m.scores[won] * BONUS_SHARE / 100);
                me.coins += coins;
                me.ledger.add(new Store.Entry(InfoApi.now(), "PK奖励", coins, 0, me.coins, me.money));
                m.bonusTaken = true;
                m.bonusText = me.nickname + "获得" + coins + "金币";
                publishBoth(s, m);
                JSONObject prize = new JSONObject(true);
                prize.put("name", "金币");
                prize.put("pic", BONUS_PIC);
                prize.put("number", String.valueOf(coins));
                JSONArray prizes = new JSONArray();
                prizes.add(prize);
                JSONObject o = new JSONObject(true);
                o.put("prize", prizes);
                return o;
            }
            throw new ApiError("no_bonus", "PK获胜方送礼最多的用户才能领取奖励");
        });
        // The anchor's heart beat asks for their PK and the time it was taken at.
        InfoApi.field("pk_info", (sv, r, me, t, o) -> {
            Match m = t == me ? match(sv, me) : null;
            if (m != null) o.put("pk_info", pkInfo(sv, m, m.side(me.uid)));
        });
        InfoApi.field("created_at_ms", (sv, r, me, t, o) -> o.put("created_at_ms", clock()));
    }

    /** me takes the invitation of from, open and not timed out, and the PK starts if both are live and free. */
    static void accept(ApiServer s, Store.UserRec me, Store.UserRec from) throws ApiError {
        if (from == null || !take(s, from, me)) throw new ApiError("pk_expired", "邀请已失效");
        if (!live(s, me)) throw new ApiError("not_live", "开播后才能PK");
        if (!live(s, from)) throw new ApiError("not_live", "对方未在直播");
        if (match(s, from) != null) throw new ApiError("pk_busy", "对方正在PK中");
        if (match(s, me) != null) throw new ApiError("pk_busy", "你正在PK中");
        start(s, new Match(from, me, 1));
    }

    /** me, live, waits for a random PK: paired with another anchor waiting MATCH_DELAY later. */
    static void joinSeason(ApiServer s, Store.UserRec me) throws ApiError {
        if (!live(s, me)) throw new ApiError("not_live", "开播后才能PK");
        if (match(s, me) != null) throw new ApiError("pk_busy", "你正在PK中");
        State st = state(s);
        if (st.queue.contains(me.uid)) return;
        long[] joins = joins(s, me);
        if (joins[1] >= FREE_MATCHES + joins[2]) {
            throw new ApiError("need_buy", "今日免费随机PK次数已用完，花费" + MATCH_PRICE + "金币再匹配一次？");
        }
        joins[1]++;
        st.queue.add(me.uid);
        TIMER.schedule(() -> pair(s), MATCH_DELAY, TimeUnit.SECONDS);
    }

    /** room/in: an anchor may PK from a live room (show_pk); a viewer coming in sees the room's PK. */
    static void putRoomState(ApiServer s, Store.Room room, JSONObject o) {
        o.put("show_pk", "live".equals(room.type) ? 1 : 0);
        Store.UserRec anchor = s.store.user(room.id);
        Match m = match(s, anchor);
        if (m == null) return;
        JSONObject pk = new JSONObject(true);
        pk.put("type", "pk");
        pk.put("data", pkInfo(s, m, m.side(anchor.uid)));
        o.put("pk_info", pk);
    }

    /** A gift to the anchor of a room in the first stage of a PK counts for their side. */
    static void gift(ApiServer s, Store.Room room, Store.UserRec from, Store.UserRec to, long coins) {
        Match m = match(s, to);
        if (m == null || room.id != to.uid || !"1".equals(stage(s, m))) return;
        int side = m.side(to.uid);
        m.scores[side] += coins;
        m.gifters.get(side).merge(from.uid, coins, Long::sum);
        publishBoth(s, m);
    }

    /** The PK the anchor is in now, brought up to date (null when none). */
    private static Match match(ApiServer s, Store.UserRec anchor) {
        Match m = anchor == null ? null : state(s).matches.get(anchor.uid);
        if (m != null) update(s, m);
        return m != null && !m.over ? m : null;
    }

    private static void start(ApiServer s, Match m) {
        State st = state(s);
        for (Store.UserRec a : m.anchors) {
            st.matches.put(a.uid, m);
            st.queue.remove((Integer) a.uid);
        }
        update(s, m);
        for (int at : new int[]{PK_TIME, PK_TIME + PUNISH_TIME}) {
            TIMER.schedule(() -> {
                synchronized (s.store) {
                    update(s, m);
                }
            }, at, TimeUnit.SECONDS);
        }
    }

    /** Pairs the anchors waiting for a random PK, two by two, first come first. */
    private static void pair(ApiServer s) {
        synchronized (s.store) {
            State st = state(s);
            st.queue.removeIf(uid -> !live(s, s.store.user(uid)));
            while (st.queue.size() >= 2) {
                start(s, new Match(s.store.user(st.queue.get(0)), s.store.user(st.queue.get(1)), 2));
            }
        }
    }

    /** The stage now: "1" the PK, "2" its result, "0" over; decides the winner when the PK ends. */
    private static String stage(ApiServer s, Match m) {
        if (!m.over && (!live(s, m.anchors[0]) || !live(s, m.anchors[1]))) m.over = true;
        long elapsed = InfoApi.now() - m.startedAt;
        if (m.over || elapsed >= PK_TIME + PUNISH_TIME) return "0";
        if (elapsed < PK_TIME) return "1";
        if (m.winner == null) {
            m.winner = String.valueOf(m.scores[0] > m.scores[1] ? m.anchors[0].uid
                    : m.scores[1] > m.scores[0] ? m.anchors[1].uid : 0);
        }
        return "2";
    }

    /** Publishes the PK on a change of stage; one over leaves both anchors free. */
    private static void update(ApiServer s, Match m) {
        String stage = stage(s, m);
        if (!stage.equals(m.published)) {
            m.published = stage;
            publishBoth(s, m);
        }
        if ("0".equals(stage)) {
            State st = state(s);
            for (Store.UserRec a : m.anchors) st.matches.remove(a.uid, m);
        }
    }

    /** Moves the PK of the room's anchor on by seconds, as if they had passed (tests; see Fixtures). */
    static void elapse(ApiServer s, int roomId, int seconds) {
        Match m = state(s).matches.get(roomId);
        if (m == null) return;
        m.startedAt -= seconds;
        update(s, m);
    }

    /** The stage of the PK of the room's anchor now ("0" for none). */
    static String stageOf(ApiServer s, int roomId) {
        Match m = match(s, s.store.user(roomId));
        return m == null ? "0" : stage(s, m);
    }

    /** Each room hears its own side as info1 (pk_info). */
    private static void publishBoth(ApiServer s, Match m) {
        for (int side = 0; side < 2; side++) {
            Store.Room room = s.store.rooms.get(m.anchors[side].uid);
            JSONObject msg = new JSONObject(true);
            msg.put("type", "pk_info");
            msg.put("msg_id", Crypto.randomHex(12));
            msg.put("created_at_ms", String.valueOf(clock()));
            msg.put("room_id", String.valueOf(room.id));
            msg.put("data", pkInfo(s, m, side));
            s.broker.publish(RoomApi.topic(room.id), ApiServer.json(msg));
        }
    }

    /** The PK as PKInfo reads it, for the room of the side's anchor. */
    private static JSONObject pkInfo(ApiServer s, Match m, int side) {
        String stage = stage(s, m);
        long elapsed = InfoApi.now() - m.startedAt;
        JSONObject o = new JSONObject(true);
        o.put("roomid", String.valueOf(m.anchors[side].uid));
        o.put("stage", stage);
        o.put("pk_type", m.type);
        o.put("pk_time", Math.max(0, PK_TIME - elapsed));
        o.put("punish_time", "2".equals(stage) ? PK_TIME + PUNISH_TIME - elapsed : PUNISH_TIME);
        if (m.winner != null) o.put("win_uid", m.winner);
        boolean bonus = m.winner == null || !"0".equals(m.winner);
        o.put("bonus_pic", bonus ? BONUS_PIC : "");
        o.put("bonus_text", m.bonusText);
        int top = topGifter(m, side);
        if (top != 0) o.put("first_uid", String.valueOf(top));
        o.put("info1", side(s, m, side));
        o.put("info2", side(s, m, 1 - side));
        return o;
    }

    private static JSONObject side(ApiServer s, Match m, int side) {
        Store.UserRec a = m.anchors[side];
        JSONObject user = pkUser(s, a);
        user.put("live_code", "room_" + a.uid);
        user.put("live_level", String.valueOf(InfoApi.level(a.earned)));
        JSONArray avatars = new JSONArray();
        List<Map.Entry<Integer, Long>> gifters = new ArrayList<>(m.gifters.get(side).entrySet());
        gifters.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
        for (Map.Entry<Integer, Long> g : gifters.subList(0, Math.min(3, gifters.size()))) {
            Store.UserRec u = s.store.user(g.getKey());
            JSONObject gu = new JSONObject(true);
            gu.put("uid", String.valueOf(u.uid));
            gu.put("nickname", u.nickname);
            gu.put("avatar", u.avatar);
            avatars.add(gu);
        }
        JSONObject o = new JSONObject(true);
        o.put("stop_audio", 0);
        o.put("score", m.scores[side]);
        o.put("user", user);
        o.put("avatars", avatars);
        o.put("topic", RoomApi.topics(s.store.rooms.get(a.uid)));
        return o;
    }

    /** Who gave the side's anchor the most coins in the PK (the first of them on a tie), 0 for nobody. */
    private static int topGifter(Match m, int side) {
        int top = 0;
        long most = 0;
        for (Map.Entry<Integer, Long> g : m.gifters.get(side).entrySet()) {
            if (g.getValue() > most) {
                most = g.getValue();
                top = g.getKey();
            }
        }
        return top;
    }

    /** {day, random matches joined that day, bought} of the anchor, from today on. */
    private static long[] joins(ApiServer s, Store.UserRec me) {
        long day = InfoApi.now() / 86400;
        long[] j = state(s).joins.computeIfAbsent(me.uid, k -> new long[]{day, 0, 0});
        if (j[0] != day) {
            j[0] = day;
            j[1] = 0;
        }
        return j;
    }

    /** from, live in their room, invites to, live in theirs with the switch on; to's room hears pk_apply. */
    static void apply(ApiServer s, Store.UserRec from, Store.UserRec to) throws ApiError {
        if (!live(s, from)) throw new ApiError("not_live", "开播后才能邀请PK");
        if (to.uid == from.uid) throw new ApiError("param_err", "不能邀请自己");
        if (!live(s, to)) throw new ApiError("not_live", "对方未在直播");
        if (match(s, to) != null) throw new ApiError("pk_busy", "对方正在PK中");
        State st = state(s);
        long now = InfoApi.now();
        synchronized (st) {
            if (st.off.contains(to.uid)) throw new ApiError("pk_closed", "对方未开启好友PK邀请");
            Long sent = st.applies.get(from.uid + ":" + to.uid);
            if (sent != null && now - sent <= TIMEOUT) throw new ApiError("pk_applied", "已发出邀请，请等待对方回应");
            st.applies.put(from.uid + ":" + to.uid, now);
        }
        JSONObject data = new JSONObject(true);
        data.put("from_user", pkUser(s, from));
        data.put("to_user", pkUser(s, to));
        data.put("timeout", TIMEOUT);
        RoomApi.publish(s, s.store.rooms.get(to.uid), "pk_apply", data);
    }

    /** Removes the invitation from -> to; false when there is none or it has timed out. */
    private static boolean take(ApiServer s, Store.UserRec from, Store.UserRec to) {
        State st = state(s);
        synchronized (st) {
            Long sent = st.applies.remove(from.uid + ":" + to.uid);
            return sent != null && InfoApi.now() - sent <= TIMEOUT;
        }
    }

    private static boolean live(ApiServer s, Store.UserRec u) {
        Store.Room room = s.store.rooms.get(u.uid);
        return room != null && room.open && "live".equals(room.type);
    }

    private static JSONObject pkUser(ApiServer s, Store.UserRec u) {
        JSONObject o = new JSONObject(true);
        o.put("uid", String.valueOf(u.uid));
        o.put("nickname", u.nickname);
        o.put("avatar", u.avatar);
        o.put("live_level", String.valueOf(InfoApi.level(u.earned)));
        o.put("wealth_level", InfoApi.level(u.spent));
        o.put("room_cover", u.settings.getOrDefault("room_cover", u.avatar));
        o.put("room_server", s.broker.address);
        return o;
    }

    /** fav_list rows with each user's room (in_room, is_live) and, for one live now, the PK invite button. */
    static JSONArray withRooms(ApiServer s, JSONArray rows) {
        State st = state(s);
        for (Object o : rows) {
            JSONObject row = (JSONObject) o;
            Store.UserRec u = s.store.user(row.getIntValue("uid"));
            RoomApi.putRoomOf(s, row, u);
            boolean live = "1".equals(row.getString("is_live"));
            boolean open = !st.off.contains(u.uid);
            row.put("button_text", !live ? "" : open ? "邀请PK" : "未开启");
            row.put("button_click", live && open ? "1" : "0");
        }
        return rows;
    }
}
