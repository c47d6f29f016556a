package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the app's API server (see ApiServer): live and voice rooms. An anchor
 * opens their room (its id is their uid) and ends it; viewers enter and leave; room chat is kept
 * for the room's history and published on the room's topic (see topic) together with the member
 * list, entries and the end of the live, in the forms MqttReceiver.handleCustomMsg reads. Audio
 * and video go through the RTC engine, which is not part of this server: stream urls are empty.
 */
final class RoomApi {

    private static final int HISTORY = 20;
    /** Coins a bullet costs over one room, and over every open room. */
    static final long BULLET_PRICE = 10;
    static final long BROADCAST_BULLET_PRICE = 50;

    private RoomApi() {
    }

    /**
     * Room topics are SPACE/room/ID (the form MqttReceiver.unsubcribeOtherRoom reads); SPACE is this
     * server's own, as the broker may be shared with other servers whose room ids are the same.
     */
    private static final String SPACE = "live" + Crypto.randomHex(4);

    static String topic(int roomId) {
        return SPACE + "/room/" + roomId;
    }

    static void register(ApiServer s) {
        // The room's last messages, as user/info gives them for the room of uid.
        InfoApi.field("room_msg_history", (sv, r, me, t, o) -> {
            Store.Room room = sv.store.rooms.get(t.uid);
            JSONArray history = new JSONArray();
            if (room != null) history.addAll(room.history);
            o.put("room_msg_history", history);
        });
        s.route("room/start-live", r -> {
            Store.UserRec me = r.me();
            if (me.nickname.isEmpty() || me.avatar.isEmpty()) throw new ApiError("param_err", "请先完善资料");
            Store.Room room = s.store.rooms.computeIfAbsent(me.uid, Store.Room::new);
            room.type = r.has("room_type") ? r.str("room_type") : "live";
            room.title = me.nickname + "的直播间";
            // A voice room going live keeps its listeners and chat.
            if (!room.open) {
                room.viewers.clear();
                room.history.clear();
            }
            room.open = true;
            room.startedAt = InfoApi.now();
            JSONObject user = new JSONObject(true);
            user.put("id", String.valueOf(room.id));
            user.put("nickname", me.nickname);
            user.put("room_type", room.type);
            user.put("room_chat_topic", topics(room));
            JSONObject data = new JSONObject(true);
            data.put("user", user);
            data.put("view_count", "0");
            JSONObject msg = new JSONObject(true);
            msg.put("data", data);
            JSONObject o = new JSONObject(true);
            o.put("msg", msg);
            return o;
        });
        s.route("room/end-live", r -> {
            // The end of a live (video) leaves the room on as the anchor's voice room: the anchor
            // and the viewers switch to it (BaseRoomHelper.endLive, MqttReceiver's room_end_live).
            Store.UserRec me = r.me();
            Store.Room room = s.store.rooms.get(me.uid);
            if (room == null || !room.open || "voice".equals(room.type)) throw new ApiError("room_404", "直播已结束");
            room.type = "voice";
            JSONObject user = new JSONObject(true);
            user.put("id", String.valueOf(room.id));
            user.put("nickname", me.nickname);
            user.put("room_type", room.type);
            user.put("room_chat_topic", topics(room));
            JSONObject data = new JSONObject(true);
            data.put("user", user);
            data.put("view_count", String.valueOf(room.viewCount));
            data.put("live_list", liveList(s, me, "", 1));
            publish(s, room, "room_end_live", data);
            JSONObject msg = new JSONObject(true);
            msg.put("data", data);
            JSONObject o = new JSONObject(true);
            o.put("msg", msg);
            o.put("view_count", room.viewCount);
            o.put("like_count", room.likeCount);
            o.put("live_time", InfoApi.now() - room.startedAt);
            return o;
        });
        s.route("room/in", r -> enter(s, r));
        s.route("room/out", r -> {
            Store.UserRec me = r.me();
            Store.Room room = s.store.rooms.get((int) r.num("id", 0));
            if (room != null && room.viewers.remove(me.uid) && room.open) {
                VoiceRoomApi.leave(s, room, me.uid);
                publishUsers(s, room);
            }
            return new JSONObject();
        });
        s.route("room/send", r -> send(s, r));
        s.route("room/voice-check-pwd", r -> {
            r.me();
            Store.Room room = s.store.rooms.get((int) r.num("id", 0));
            if (room == null || !room.open) throw new ApiError("room_404", "直播已结束");
            checkPassword(room, r);
            return new JSONObject();
        });
        s.route("room/send-bullet", r -> sendBullet(s, r));
        s.route("room/send-speaker", r -> sendSpeaker(s, r));
        s.route("room/user-list", r -> {
            Store.Room room = s.store.rooms.get((int) r.num("id", 0));
            if (room == null || (!room.open && room.id != r.me().uid)) throw new ApiError("room_404", "房间不存在");
            // The anchor heads the list (the app's lists drop the first row of page 1), then the
            // viewers in the order they came, a page at a time; rows carry uid too (User reads it).
            JSONArray all = new JSONArray();
            JSONObject head = roomUser(s.store.user(room.id));
            head.put("position", 0);
            all.add(head);
            all.addAll(members(s, room));
            JSONArray data = new JSONArray();
            for (Object m : InfoApi.page(all, r.page())) {
                JSONObject row = (JSONObject) m;
                row.put("uid", row.get("id"));
                row.put("vip_data", StoreApi.vipData(s.store.user(row.getIntValue("id"))));
                data.add(row);
            }
            JSONObject o = new JSONObject(true);
            o.put("count", room.viewers.size());
            o.put("room_id", String.valueOf(room.id));
            o.put("data", data);
            return o;
        });
        s.route("room/talk-user-list", r -> {
            Store.Room room = s.store.rooms.get((int) r.num("id", 0));
            if (room == null || (!room.open && room.id != r.me().uid)) throw new ApiError("room_404", "房间不存在");
            JSONObject data = VoiceRoomApi.talkList(s, room);
            JSONObject o = new JSONObject(true);
            o.put("data", data);
            return o;
        });
        s.route("rank/list", r -> rankList(s, r));
    }

    /**
     * rank/list (name board-period, e.g. charm-daily): TabsApi's charm board (money earned from the
     * gifts and calls recorded) or wealth board over a day, a week or all time, each row with the
     * room its user is in (in_room, 0 for none) and whether that is their own live; myself is the
     * place of the anchor whose room the caller is in (the caller's own outside a room).
     */
    private static Object rankList(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        String[] name = r.str("name").split("-");
        boolean charm = !"wealth".equals(name[0]);
        String span = name.length < 2 ? "all" : "daily".equals(name[1]) ? "day" : "weekly".equals(name[1]) ? "week" : "all";
        long[] period = TabsApi.period(span, InfoApi.now());
        List<Store.UserRec> board = TabsApi.board(s, charm, period);
        int from = (r.page() - 1) * TabsApi.RANK_PAGE_SIZE;
        JSONArray list = new JSONArray();
        for (Store.UserRec u : ListApi.pageOf(board, r.page(), TabsApi.RANK_PAGE_SIZE)) {
            JSONObject row = TabsApi.rankUser(u, ++from, TabsApi.score(u, charm, period));
            putRoomOf(s, row, u);
            list.add(row);
        }
        Store.UserRec ranked = me;
        for (Store.Room room : s.store.rooms.values()) {
            if (room.open && room.viewers.contains(me.uid)) ranked = s.store.user(room.id);
        }
        int place = board.indexOf(ranked);
        JSONObject myself = TabsApi.rankUser(ranked, place + 1, TabsApi.score(ranked, charm, period));
        myself.put("rank", place < 0 ? "未上榜" : String.valueOf(place + 1));
        putRoomOf(s, myself, ranked);
        JSONObject o = new JSONObject(true);
        o.put("list", list);
        o.put("myself", myself);
        o.put("intro", charm ? "按收到礼物的收益排名" : "按送出礼物的金币排名");
        return o;
    }

    /** in_room: the open room u is in (their own, or one they watch), "0" for none; is_live: 1 while u is live in their own. */
    static void putRoomOf(ApiServer s, JSONObject row, Store.UserRec u) {
        Store.Room in = roomOf(s, u);
        row.put("in_room", in == null ? "0" : String.valueOf(in.id));
        row.put("is_live", in != null && in.id == u.uid && "live".equals(in.type) ? "1" : "0");
    }

    /** The open room u is in: their own, or one they watch; null for none. */
    static Store.Room roomOf(ApiServer s, Store.UserRec u) {
        Store.Room in = s.store.rooms.get(u.uid);
        if (in == null || !in.open) {
            in = null;
            for (Store.Room room : s.store.rooms.values()) {
                if (room.open && room.viewers.contains(u.uid)) in = room;
            }
        }
        return in;
    }

    static JSONArray topics(Store.Room room) {
        JSONArray a = new JSONArray();
        a.add(topic(room.id));
        return a;
    }

    /** Open rooms, fullest first; type filters by room type when given. */
    static JSONArray liveList(ApiServer s, Store.UserRec me, String type, int page) {
        List<Store.Room> open = new ArrayList<>();
        for (Store.Room room : s.store.rooms.values()) {
            if (!room.open || (me != null && room.id == me.uid)) continue;
            if (!type.isEmpty() && !type.equals(room.type) && !IndexApi.inCountry(s.store.user(room.id), type)) continue;
            open.add(room);
        }
        open.sort((a, b) -> Integer.compare(b.viewers.size(), a.viewers.size()));
        JSONArray a = new JSONArray();
        for (Store.Room room : InfoApi.page(open, page)) {
            Store.UserRec anchor = s.store.user(room.id);
            JSONObject o = new JSONObject(true);
            o.put("id", String.valueOf(room.id));
            o.put("uid", String.valueOf(anchor.uid));
            o.put("roomid", String.valueOf(room.id));
            o.put("nickname", anchor.nickname);
            o.put("avatar", anchor.avatar);
            o.put("sign", anchor.sign);
            o.put("gender", String.valueOf(anchor.gender));
            o.put("city", anchor.city);
            o.put("room_cover", anchor.settings.getOrDefault("room_cover", anchor.avatar));
            o.put("live_level", String.valueOf(InfoApi.level(anchor.earned)));
            o.put("online_count", String.valueOf(room.viewers.size()));
            o.put("view_count", String.valueOf(room.viewCount));
            o.put("room_type", room.type);
            o.put("room_lock", room.password.isEmpty() ? "0" : "1");
            a.add(o);
        }
        return a;
    }

    private static Object enter(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        int id = (int) r.num("id", 0);
        // Anchors enter their own room before going live (and after): it is theirs, open or not.
        Store.Room room = id == me.uid ? s.store.rooms.computeIfAbsent(id, Store.Room::new) : s.store.rooms.get(id);
        if (room == null || (!room.open && room.id != me.uid)) throw new ApiError("room_404", "直播已结束");
        // An anchor entering their closed room to go live (room_type=live) finds it waiting for
        // start-live; entered otherwise, it opens as their voice room (RoomController.startVoiceRoom).
        if (!room.open && room.id == me.uid && "live".equals(r.str("room_type"))) {
            room.type = "live";
        } else if (!room.open && room.id == me.uid) {
            room.type = "voice";
            room.title = me.nickname + "的直播间";
            room.open = true;
            room.startedAt = InfoApi.now();
            room.viewers.clear();
            room.history.clear();
        }
        Store.UserRec anchor = s.store.user(room.id);
        if (anchor.blacks.contains(me.uid)) throw new ApiError("in_blacklist", "你已被主播拉黑，无法进入");
        RoomAdminApi.checkNotKicked(room, me.uid);
        boolean isAnchor = me.uid == room.id;
        if (!isAnchor && !room.viewers.contains(me.uid)) checkPassword(room, r);
        if (!isAnchor && room.viewers.add(me.uid)) {
            room.viewCount++;
            JSONObject data = new JSONObject(true);
            data.put("user", roomUser(me));
            publish(s, room, "room_in", data);
            publishUsers(s, room);
        }
        JSONObject o = new JSONObject(true);
        o.put("id", room.id);
        o.put("user", InfoApi.profile(s, anchor, InfoApi.now()));
        o.put("avatar", anchor.avatar);
        o.put("nickname", anchor.nickname);
        o.put("gender", String.valueOf(anchor.gender));
        o.put("live_level", InfoApi.level(anchor.earned));
        o.put("room_type", room.type);
        o.put("room_title", room.title);
        o.put("room_cover", anchor.settings.getOrDefault("room_cover", anchor.avatar));
        o.put("room_notice", anchor.settings.getOrDefault("room_notice", ""));
        o.put("room_background", anchor.settings.getOrDefault("room_background", ""));
        o.put("room_lock", room.password.isEmpty() ? "0" : "1");
        o.put("room_chat_server", s.broker.address);
        o.put("room_chat_topic", topics(room));
        o.put("in_room", 1);
        o.put("is_fav", me.favs.contains(anchor.uid));
        o.put("show_club", 1); // every anchor has a fans club (FansClubApi)
        PkApi.putRoomState(s, room, o);
        o.put("room_show_check_in", RoomSignInApi.showCheckIn(s, room, me));
        o.put("view_count", String.valueOf(room.viewCount));
        o.put("like_count", String.valueOf(room.likeCount));
        o.put("stream_id", "room_" + room.id);
        o.put("room_stream_id", "room_" + room.id);
        o.put("live_play_url", "");
        o.put("live_flv_url", "");
        o.put("live_push_url", "");
        // Where streams would be pushed and played (stream id between prefix and suffix; the
        // audio-only stream carries the audio suffix); the RTC and player stand-ins play none.
        o.put("room_server", s.broker.address);
        o.put("live_push_prefix", "rtmp://127.0.0.1:" + s.port() + "/live/");
        o.put("live_push_suffix", "");
        o.put("live_play_prefix", "http://127.0.0.1:" + s.port() + "/live/");
        o.put("live_play_suffix", ".flv");
        o.put("live_audio_suffix", "_audio");
        JSONArray history = new JSONArray();
        history.addAll(room.history);
        o.put("room_msg_history", history);
        // The room's activities are the games of GameApi; no rank settings or tags are kept here.
        o.put("room_icon_list", GameApi.roomIcons(s));
        o.put("rank_config", new JSONArray());
        o.put("tag", new JSONArray());
        return o;
    }

    private static Object send(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        Store.Room room = s.store.rooms.get((int) r.num("id", 0));
        if (room == null || !room.open) throw new ApiError("room_404", "直播已结束");
        if (me.uid != room.id && !room.viewers.contains(me.uid)) throw new ApiError("not_in_room", "请先进入房间");
        RoomAdminApi.checkNotMuted(room, me.uid);
        String content = r.str("content").trim();
        if (content.isEmpty()) throw new ApiError("param_err", "消息不能为空");
        if (content.length() > 100) throw new ApiError("param_err", "消息不能超过100字");
        JSONObject data = new JSONObject(true);
        data.put("user", roomUser(me));
        // The line carries no badges (role); the room history's lines need the list there, even empty.
        data.getJSONObject("user").put("role", new JSONArray());
        data.put("content", content);
        data.put("raw_content", content);
        if (r.has("to_uid")) data.put("to_uid", r.str("to_uid"));
        JSONObject entry = new JSONObject(true);
        entry.put("type", "room_text");
        entry.put("data", data);
        room.history.add(entry);
        while (room.history.size() > HISTORY) room.history.remove(0);
        publish(s, room, "room_text", data);
        JSONObject o = new JSONObject(true);
        o.put("content", content);
        return o;
    }

    /** A locked room lets in who sends its password. */
    private static void checkPassword(Store.Room room, Req r) throws ApiError {
        if (room.password.isEmpty()) return;
        if (!r.has("password") || r.str("password").isEmpty()) throw new ApiError("need_password", "房间已上锁，请输入密码");
        if (!room.password.equals(r.str("password"))) throw new ApiError("password_error", "密码错误");
    }

    /**
     * A bullet (a message flying over the screen) costs coins: over this room, or over every open
     * room (type broadcast).
     */
    private static Object sendBullet(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        Store.Room room = s.store.rooms.get((int) r.num("id", 0));
        if (room == null || !room.open) throw new ApiError("room_404", "直播已结束");
        if (me.uid != room.id && !room.viewers.contains(me.uid)) throw new ApiError("not_in_room", "请先进入房间");
        RoomAdminApi.checkNotMuted(room, me.uid);
        String content = r.str("content").trim();
        if (content.isEmpty()) throw new ApiError("param_err", "消息不能为空");
        if (content.length() > 30) throw new ApiError("param_err", "飞屏不能超过30字");
        boolean broadcast = "broadcast".equals(r.str("type"));
        long price = broadcast ? BROADCAST_BULLET_PRICE : BULLET_PRICE;
        if (me.coins < price) throw new ApiError("no_coin", "金币不足，还差" + (price - me.coins) + "金币");
        me.coins -= price;
        me.spent += price;
        me.ledger.add(new Store.Entry(InfoApi.now(), broadcast ? "全服飞屏" : "房间飞屏", -price, 0, me.coins, me.money));
        JSONObject msg = new JSONObject(true);
        msg.put("content", content);
        JSONObject data = new JSONObject(true);
        data.put("user", roomUser(me));
        data.put("msg", msg);
        for (Store.Room to : broadcast ? new ArrayList<>(s.store.rooms.values()) : java.util.Collections.singletonList(room)) {
            if (to.open) publish(s, to, "bullet", data);
        }
        JSONObject o = new JSONObject(true);
        o.put("has_coins", me.coins);
        return o;
    }

    /** Coins the site-wide horn costs (its price in user/info bag_item_list, the item of effect speaker). */
    static final long SPEAKER_PRICE = 100;

    /**
     * The site-wide horn: a line of at most 30 characters sent from the room roomid costs
     * SPEAKER_PRICE coins and shows in every open room with its sender and the room they are in.
     */
    private static Object sendSpeaker(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        Store.Room room = s.store.rooms.get((int) r.num("roomid", 0));
        if (room == null || !room.open) throw new ApiError("room_404", "直播已结束");
        if (me.uid != room.id && !room.viewers.contains(me.uid)) throw new ApiError("not_in_room", "请先进入房间");
        String content = r.str("content").trim();
        if (content.isEmpty()) throw new ApiError("param_err", "消息不能为空");
        if (content.length() > 30) throw new ApiError("param_err", "喇叭内容不能超过30个字");
        if (me.coins < SPEAKER_PRICE) throw new ApiError("no_coin", "金币不足，还差" + (SPEAKER_PRICE - me.coins) + "金币");
        me.coins -= SPEAKER_PRICE;
        me.spent += SPEAKER_PRICE;
        me.ledger.add(new Store.Entry(InfoApi.now(), "全站喇叭", -SPEAKER_PRICE, 0, me.coins, me.money));
        JSONObject user = roomUser(me);
        user.put("in_room", String.valueOf(room.id));
        user.put("vip_data", StoreApi.vipData(me)); // the horn's bar shows the VIP badge
        JSONObject msg = new JSONObject(true);
        msg.put("content", content);
        JSONObject data = new JSONObject(true);
        data.put("user", user);
        data.put("msg", msg);
        for (Store.Room to : new ArrayList<>(s.store.rooms.values())) {
            if (to.open) publish(s, to, "room_speaker", data);
        }
        JSONObject o = new JSONObject(true);
        o.put("has_coins", me.coins);
        return o;
    }

    static JSONObject roomUser(Store.UserRec u) {
        JSONObject o = new JSONObject(true);
        o.put("id", u.uid);
        o.put("nickname", u.nickname);
        o.put("avatar", u.avatar);
        o.put("gender", u.gender);
        o.put("wealth_level", InfoApi.level(u.spent));
        o.put("live_level", InfoApi.level(u.earned));
        return o;
    }

    private static JSONArray members(ApiServer s, Store.Room room) {
        JSONArray a = new JSONArray();
        int pos = 1;
        for (int id : room.viewers) {
            Store.UserRec u = s.store.user(id);
            if (u == null) continue;
            JSONObject m = roomUser(u);
            m.put("position", pos++);
            a.add(m);
        }
        return a;
    }

    static void publishUsers(ApiServer s, Store.Room room) {
        JSONObject msg = new JSONObject(true);
        msg.put("type", "room_user_list");
        msg.put("msg_id", Crypto.randomHex(12));
        msg.put("created_at_ms", String.valueOf(System.currentTimeMillis()));
        msg.put("room_id", String.valueOf(room.id));
        msg.put("count", room.viewers.size());
        msg.put("data", members(s, room));
        s.broker.publish(topic(room.id), ApiServer.json(msg));
    }

    /** How long after a sender's last combo gift the same gift to the same user carries the combo on (the picker's combo button runs 4 s). */
    static final long COMBO_MS = 5000;

    /** A gift sent in the room, as GiftChatEntity reads it; returns what was published ({gift_log, coin_log}). */
    static JSONObject publishGift(ApiServer s, Store.Room room, long id, Store.UserRec from, Store.UserRec to,
                            WalletApi.Gift gift, long number, long income) {
        JSONObject g = new JSONObject(true);
        g.put("id", id);
        g.put("roomid", room.id);
        g.put("gift_id", Integer.parseInt(gift.id));
        g.put("name", gift.name);
        g.put("filename", "gift/" + gift.id + ".png");
        g.put("price", String.valueOf(gift.price));
        // A combo gift sent again by the sender to the same user within COMBO_MS of their last
        // send carries on that combo (combo_number: the number sent so far, combo_new "0");
        // otherwise a new combo starts (combo_new "1").
        long nowMs = System.currentTimeMillis();
        long[] run = room.combos.get(from.uid);
        boolean goesOn = gift.combo && run != null && run[0] == Long.parseLong(gift.id) && run[1] == to.uid && nowMs - run[2] <= COMBO_MS;
        long total = goesOn ? run[3] + number : number;
        room.combos.put(from.uid, new long[]{Long.parseLong(gift.id), to.uid, nowMs, total});
        g.put("combo", gift.combo ? 1 : 0);
        g.put("combo_number", (int) total);
        g.put("combo_change_number", (int) number);
        g.put("combo_new", gift.combo && !goesOn ? "1" : "0");
        g.put("is_group", "0");
        g.put("to_uid", to.uid);
        g.put("to_nickname", to.nickname);
        g.put("to_user_avatar", to.avatar);
        g.put("created_by", from.uid);
        g.put("user_nickname", from.nickname);
        g.put("user_avatar", from.avatar);
        g.put("user_gender", from.gender);
        g.put("created_at", InfoApi.now());
        // luxury gifts play frame animations from the download_data resources, of which this
        // server has none; its effect gifts play their effect_pic (WalletApi.Gift).
        g.put("luxury", 0);
        g.put("video_effect", 0);
        g.put("like_count", String.valueOf(room.likeCount));
        g.put("effect_pic", gift.effectPic());
        g.put("effect_audio", "");
        g.put("effect_length", gift.effectMs);
        g.put("pk_lucky_text", "");
        g.put("user_wealth_level", InfoApi.level(from.spent));
        g.put("user_wealth_level_percent", String.valueOf(levelPercent(from.spent)));
        g.put("to_user_live_level", InfoApi.level(to.earned));
        g.put("to_user_live_level_percent", String.valueOf(levelPercent(to.earned)));
        JSONObject c = new JSONObject(true);
        c.put("room_rank", "");
        c.put("room_exp_text", "");
        c.put("to_uid_income", String.valueOf(income));
        c.put("to_uid_has_coins", to.coins);
        JSONObject data = new JSONObject(true);
        data.put("gift_log", g);
        data.put("coin_log", c);
        // The sender's app shows its gift from the answer (showLocalGiftEffect): the room's copy is hidden from it.
        publish(s, room, "gift_log", data, from.uid);
        return data;
    }

    /** How far amount has come from its level (InfoApi.level) to the next, in whole percent. */
    static int levelPercent(long amount) {
        int level = InfoApi.level(amount);
        long from = 100L * level * level, to = 100L * (level + 1) * (level + 1);
        return (int) ((amount - from) * 100 / (to - from));
    }

    static void publish(ApiServer s, Store.Room room, String type, JSONObject data, int... hideFrom) {
        JSONObject msg = new JSONObject(true);
        msg.put("type", type);
        if (hideFrom.length > 0) {
            JSONArray hide = new JSONArray();
            for (int uid : hideFrom) hide.add(String.valueOf(uid));
            msg.put("hide_uid", hide);
        }
        msg.put("msg_id", Crypto.randomHex(12));
        msg.put("created_at_ms", String.valueOf(System.currentTimeMillis()));
        msg.put("room_id", String.valueOf(room.id));
        msg.put("data", data);
        s.broker.publish(topic(room.id), ApiServer.json(msg));
    }
}
