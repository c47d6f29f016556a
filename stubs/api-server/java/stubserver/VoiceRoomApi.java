package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in for the app's API server (see ApiServer): the seats ("mics") of a room.
 * A room has SEATS audience seats beside the anchor's; a viewer takes a free one (or the one
 * asked for) and leaves it, the anchor closes and opens seats and mutes and unmutes them. Each
 * change is answered with the room's seat list and published on the room's topic as
 * room_talk_user_list, in the form TalkUserList reads. An admin of the room may switch seats too,
 * and the anchor or an admin may invite a listener to the mic (room_invite_mic); the listener who
 * accepts takes the seat offered. A listener may instead ask for the mic and wait in the room's mic
 * queue (want_talk_user) until the anchor seats them (start-talk with their uid) or refuses them.
 * A seated user turns their camera on and off on their seat, the owner on theirs (seat -1): the
 * seat's video and master_video say so.
 * Audio goes through the RTC engine, which is not part of this server: the stream ids only name the
 * streams.
 */
final class VoiceRoomApi {

    /** Audience seats of a room (VoiceRoomSeatLayout shows nine beside the anchor's). */
    static final int SEATS = 9;

    private static final class Seat {
        int uid;
        boolean mute;
        boolean close;
        /** The seated user's camera is on (start-talk with video=1, start-video, end-video). */
        boolean video;
    }

    /** The owner's camera (seat -1) as they last switched it, in the room's type and start then. */
    private static final class OwnerVideo {
        final String type;
        final long startedAt;
        final boolean on;

        OwnerVideo(Store.Room room, boolean on) {
            this.type = room.type;
            this.startedAt = room.startedAt;
            this.on = on;
        }
    }

    /** Seats by room id, per server. */
    private static final Map<Store, Map<Integer, Seat[]>> SEATS_BY_STORE = new java.util.WeakHashMap<>();
    /** Open invitations to the mic by room id: the invited uid and the seat offered (0: any). */
    private static final Map<Store, Map<Integer, Map<Integer, Integer>>> INVITES_BY_STORE = new java.util.WeakHashMap<>();
    /** The listeners who asked for the mic (the mic queue) by room id, in the order they asked. */
    private static final Map<Store, Map<Integer, java.util.Set<Integer>>> WANTS_BY_STORE = new java.util.WeakHashMap<>();
    /** The owner's camera by room id. */
    private static final Map<Store, Map<Integer, OwnerVideo>> OWNER_VIDEO_BY_STORE = new java.util.WeakHashMap<>();

    private VoiceRoomApi() {
    }

    private static synchronized Seat[] seats(ApiServer s, Store.Room room) {
        return SEATS_BY_STORE.computeIfAbsent(s.store, k -> new HashMap<>()).computeIfAbsent(room.id, k -> {
            Seat[] seats = new Seat[SEATS];
            for (int i = 0; i < SEATS; i++) seats[i] = new Seat();
            return seats;
        });
    }

    static void register(ApiServer s) {
        s.route("room/start-talk", r -> {
            Store.UserRec me = r.me();
            Store.Room room = openRoom(s, r);
            int uid = (int) r.num("uid", me.uid);
            boolean anchor = me.uid == room.id;
            if (uid != me.uid && !anchor) throw new ApiError("no_power", "没有权限");
            if (uid == room.id) throw new ApiError("param_err", "主播不用上麦");
            if (!room.viewers.contains(uid)) throw new ApiError("not_in_room", "用户不在房间");
            synchronized (VoiceRoomApi.class) {
                Seat[] seats = seats(s, room);
                if (seatOf(seats, uid) != null) throw new ApiError("in_talk", "已在麦上");
                Seat seat;
                int n = (int) r.num("seat", 0);
                if (n > 0) {
                    if (n > SEATS) throw new ApiError("param_err", "麦位不存在");
                    seat = seats[n - 1];
                    if (seat.close) throw new ApiError("seat_close", "该麦位已关闭");
                    if (seat.uid != 0) throw new ApiError("seat_used", "该麦位已有人");
                } else {
                    seat = null;
                    for (Seat free : seats) {
                        if (free.uid == 0 && !free.close) {
                            seat = free;
                            break;
                        }
                    }
                    if (seat == null) throw new ApiError("seat_full", "麦位已满");
                }
                seat.uid = uid;
                seat.video = r.num("video", 0) == 1;
                invites(s, room).remove(uid);
                wants(s, room).remove(uid);
            }
            return changed(s, room, streamId(room, uid));
        });
        s.route("room/end-talk", r -> {
            Store.UserRec me = r.me();
            Store.Room room = openRoom(s, r);
            int uid = (int) r.num("uid", me.uid);
            if (uid != me.uid && me.uid != room.id) throw new ApiError("no_power", "没有权限");
            synchronized (VoiceRoomApi.class) {
                Seat seat = seatOf(seats(s, room), uid);
                if (seat == null) throw new ApiError("not_in_talk", "不在麦上");
                seat.uid = 0;
            }
            return changed(s, room, "room_" + room.id);
        });
        s.route("room/want-talk", r -> {
            Store.UserRec me = r.me();
            Store.Room room = openRoom(s, r);
            if (r.num("uid", me.uid) != me.uid) throw new ApiError("no_power", "没有权限");
            wantTalk(s, room, me.uid);
            JSONObject o = changed(s, room, "room_" + room.id);
            o.put("msg", "");
            return o;
        });
        s.route("room/end-want-talk", r -> {
            Store.UserRec me = r.me();
            Store.Room room = openRoom(s, r);
            int uid = (int) r.num("uid", me.uid);
            if (uid != me.uid && me.uid != room.id) throw new ApiError("no_power", "没有权限");
            dropWant(s, room, uid);
            return changed(s, room, "room_" + room.id);
        });
        s.route("room/refuse-talk", r -> {
            Store.UserRec me = r.me();
            Store.Room room = openRoom(s, r);
            if (me.uid != room.id) throw new ApiError("no_power", "没有权限");
            dropWant(s, room, (int) r.num("uid", 0));
            return changed(s, room, "room_" + room.id);
        });
        s.route("room/invite-talk", r -> {
            Store.UserRec me = r.me();
            invite(s, openRoom(s, r), me, (int) r.num("uid", 0), (int) r.num("seat", 0));
            return new JSONObject();
        });
        s.route("room/close-seat", r -> seatSwitch(s, r, seat -> {
            // A closed seat seats nobody: whoever sat there is taken off.
            seat.close = true;
            seat.uid = 0;
        }));
        s.route("room/open-seat", r -> seatSwitch(s, r, seat -> seat.close = false));
        s.route("room/close-mic", r -> seatSwitch(s, r, seat -> seat.mute = true));
        s.route("room/open-mic", r -> seatSwitch(s, r, seat -> seat.mute = false));
        s.route("room/start-video", r -> video(s, r, true));
        s.route("room/end-video", r -> video(s, r, false));
    }

    /** The caller switches their own camera on their seat (1..SEATS), or as the room's owner (seat -1). */
    private static Object video(ApiServer s, Req r, boolean on) throws ApiError {
        Store.UserRec me = r.me();
        Store.Room room = openRoom(s, r);
        if (r.num("uid", me.uid) != me.uid) throw new ApiError("no_power", "没有权限");
        int n = (int) r.num("seat", 0);
        synchronized (VoiceRoomApi.class) {
            if (n == -1 && me.uid == room.id) {
                OWNER_VIDEO_BY_STORE.computeIfAbsent(s.store, k -> new HashMap<>()).put(room.id, new OwnerVideo(room, on));
            } else if (n >= 1 && n <= SEATS && seats(s, room)[n - 1].uid == me.uid) {
                seats(s, room)[n - 1].video = on;
            } else {
                throw new ApiError("not_in_talk", "不在麦上");
            }
        }
        changed(s, room, "room_" + room.id);
        return new JSONObject();
    }

    /** Whether the owner's camera is on: as they switched it since the room started as its type, else on in a live or a party. */
    private static synchronized boolean ownerVideo(ApiServer s, Store.Room room) {
        OwnerVideo v = OWNER_VIDEO_BY_STORE.computeIfAbsent(s.store, k -> new HashMap<>()).get(room.id);
        if (v != null && v.type.equals(room.type) && v.startedAt == room.startedAt) return v.on;
        return !"voice".equals(room.type);
    }

    private interface SeatChange {
        void apply(Seat seat);
    }

    /**
     * The anchor (or an admin of the room) invites a listener to the mic, to the given seat (1..SEATS)
     * or any (0); the invitation goes out on the room's topic as room_invite_mic.
     */
    static void invite(ApiServer s, Store.Room room, Store.UserRec from, int uid, int n) throws ApiError {
        if (from.uid != room.id && !room.admins.contains(from.uid)) throw new ApiError("no_power", "没有权限");
        if (uid == room.id || uid == from.uid) throw new ApiError("param_err", "不能邀请自己上麦");
        if (!room.viewers.contains(uid)) throw new ApiError("not_in_room", "用户不在房间");
        if (n < 0 || n > SEATS) throw new ApiError("param_err", "麦位不存在");
        synchronized (VoiceRoomApi.class) {
            Seat[] seats = seats(s, room);
            if (seatOf(seats, uid) != null) throw new ApiError("in_talk", "已在麦上");
            if (n > 0 && seats[n - 1].close) throw new ApiError("seat_close", "该麦位已关闭");
            if (n > 0 && seats[n - 1].uid != 0) throw new ApiError("seat_used", "该麦位已有人");
            invites(s, room).put(uid, n);
        }
        JSONObject data = new JSONObject(true);
        data.put("uid", uid);
        data.put("seat", n);
        RoomApi.publish(s, room, "room_invite_mic", data);
    }

    /** A listener asks for the mic: they join the end of the room's mic queue. */
    static void wantTalk(ApiServer s, Store.Room room, int uid) throws ApiError {
        if (uid == room.id) throw new ApiError("param_err", "主播不用上麦");
        if (!room.viewers.contains(uid)) throw new ApiError("not_in_room", "用户不在房间");
        synchronized (VoiceRoomApi.class) {
            if (seatOf(seats(s, room), uid) != null) throw new ApiError("in_talk", "已在麦上");
            if (!wants(s, room).add(uid)) throw new ApiError("wait", "你已申请上麦，正在等待主播同意，是否取消申请？");
        }
    }

    private static synchronized void dropWant(ApiServer s, Store.Room room, int uid) throws ApiError {
        if (!wants(s, room).remove(uid)) throw new ApiError("not_in_queue", "该用户不在排麦队列中");
    }

    private static synchronized java.util.Set<Integer> wants(ApiServer s, Store.Room room) {
        return WANTS_BY_STORE.computeIfAbsent(s.store, k -> new HashMap<>()).computeIfAbsent(room.id, k -> new java.util.LinkedHashSet<>());
    }

    private static synchronized Map<Integer, Integer> invites(ApiServer s, Store.Room room) {
        return INVITES_BY_STORE.computeIfAbsent(s.store, k -> new HashMap<>()).computeIfAbsent(room.id, k -> new HashMap<>());
    }

    /** The seat the user is invited to and has not taken yet (0: any), or null. */
    static synchronized Integer invited(ApiServer s, Store.Room room, int uid) {
        return invites(s, room).get(uid);
    }

    /** The anchor's (or a room admin's) change to one seat (1..SEATS). */
    private static Object seatSwitch(ApiServer s, Req r, SeatChange change) throws ApiError {
        Store.UserRec me = r.me();
        Store.Room room = openRoom(s, r);
        if (me.uid != room.id && !room.admins.contains(me.uid)) throw new ApiError("no_power", "没有权限");
        int n = (int) r.num("seat", 0);
        if (n < 1 || n > SEATS) throw new ApiError("param_err", "麦位不存在");
        synchronized (VoiceRoomApi.class) {
            change.apply(seats(s, room)[n - 1]);
        }
        return changed(s, room, "room_" + room.id);
    }

    private static Store.Room openRoom(ApiServer s, Req r) throws ApiError {
        Store.Room room = s.store.rooms.get((int) r.num("id", 0));
        if (room == null || !room.open) throw new ApiError("room_404", "直播已结束");
        return room;
    }

    private static Seat seatOf(Seat[] seats, int uid) {
        for (Seat seat : seats) {
            if (seat.uid == uid) return seat;
        }
        return null;
    }

    private static String streamId(Store.Room room, int uid) {
        return "room_" + room.id + "_" + uid;
    }

    /** Publishes the room's new seat list and answers with it, stream_id set as given. */
    private static JSONObject changed(ApiServer s, Store.Room room, String streamId) {
        JSONObject list = talkList(s, room);
        JSONObject msg = new JSONObject(true);
        msg.put("type", "room_talk_user_list");
        msg.put("msg_id", Crypto.randomHex(12));
        msg.put("created_at_ms", String.valueOf(System.currentTimeMillis()));
        msg.put("room_id", String.valueOf(room.id));
        msg.put("data", list);
        s.broker.publish(RoomApi.topic(room.id), ApiServer.json(msg));
        JSONObject o = list.clone();
        o.put("stream_id", streamId);
        return o;
    }

    /**
     * The anchor changed a setting their open room shows (the voice room's background): the room
     * hears of it as an info message, in the form MsgHelper.updateRoomInfo reads.
     */
    static void roomInfo(ApiServer s, Store.UserRec anchor, String key, String value) {
        Store.Room room = s.store.rooms.get(anchor.uid);
        if (room == null || !room.open) return;
        JSONObject data = new JSONObject(true);
        data.put("key", key);
        data.put("value", value);
        RoomApi.publish(s, room, "info", data);
    }

    /** A viewer who leaves the room leaves their seat too. */
    static void leave(ApiServer s, Store.Room room, int uid) {
        boolean left;
        synchronized (VoiceRoomApi.class) {
            Seat seat = seatOf(seats(s, room), uid);
            left = seat != null;
            if (left) seat.uid = 0;
            invites(s, room).remove(uid);
            left |= wants(s, room).remove(uid);
        }
        if (left && room.open) changed(s, room, "room_" + room.id);
    }

    /** Closes the seat (1..SEATS), as the anchor's close-seat does. */
    static synchronized void close(ApiServer s, Store.Room room, int seat) {
        seats(s, room)[seat - 1].close = true;
    }

    static synchronized int[] seated(ApiServer s, Store.Room room) {
        Seat[] seats = seats(s, room);
        int[] uids = new int[SEATS];
        for (int i = 0; i < SEATS; i++) uids[i] = seats[i].uid;
        return uids;
    }

    /** The room's seats and who sits on them, as TalkUserList reads it. */
    static JSONObject talkList(ApiServer s, Store.Room room) {
        JSONArray seatList = new JSONArray();
        JSONArray talkUsers = new JSONArray();
        synchronized (VoiceRoomApi.class) {
            Seat[] seats = seats(s, room);
            for (int i = 0; i < SEATS; i++) {
                Seat seat = seats[i];
                JSONObject o = new JSONObject(true);
                o.put("seat", i + 1);
                o.put("uid", seat.uid);
                o.put("mute", seat.mute ? 1 : 0);
                o.put("close", seat.close ? 1 : 0);
                o.put("video", seat.uid != 0 && seat.video ? 1 : 0);
                o.put("stream_id", seat.uid == 0 ? "" : streamId(room, seat.uid));
                Store.UserRec u = seat.uid == 0 ? null : s.store.user(seat.uid);
                if (u != null) {
                    JSONObject user = RoomApi.roomUser(u);
                    user.put("uid", u.uid);
                    o.put("user", user);
                    JSONObject talker = RoomApi.roomUser(u);
                    talker.put("uid", u.uid);
                    talker.put("seatNum", i + 1);
                    talkUsers.add(talker);
                }
                seatList.add(o);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("queue", 0);
        data.put("stream_id", "room_" + room.id);
        data.put("seat_list_data", seatList);
        data.put("talk_user", talkUsers);
        data.put("talk_user_count", talkUsers.size());
        JSONArray wantUsers = new JSONArray();
        synchronized (VoiceRoomApi.class) {
            for (int uid : wants(s, room)) {
                Store.UserRec u = s.store.user(uid);
                if (u == null) continue;
                JSONObject w = RoomApi.roomUser(u);
                w.put("uid", u.uid);
                w.put("age", String.valueOf(u.age(InfoApi.now())));
                w.put("vip_data", StoreApi.vipData(u));
                wantUsers.add(w);
            }
        }
        data.put("want_talk_user", wantUsers);
        data.put("want_talk_user_count", wantUsers.size());
        data.put("master_online", room.open ? 1 : 0);
        data.put("master_video", ownerVideo(s, room) ? 1 : 0);
        return data;
    }
}
