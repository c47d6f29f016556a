package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the stand-in for the app's API server (see ApiServer): the room sign-in. A viewer in a
 * room may check in there once a day (room/check-in) for diamonds (coins); days in a row count up.
 * room/enter shows the sign-in button (room_show_check_in) while today's check-in is open.
 */
final class RoomSignInApi {

    /** Diamonds a check-in gives. */
    static final long REWARD = 10;

    /** Per server: "roomId:uid" -> {day of the last check-in (epoch day), days in a row}. */
    private static final Map<ApiServer, Map<String, long[]>> CHECK_INS = Collections.synchronizedMap(new WeakHashMap<>());

    private RoomSignInApi() {
    }

    private static Map<String, long[]> checkIns(ApiServer s) {
        return CHECK_INS.computeIfAbsent(s, k -> new HashMap<>());
    }

    private static long today() {
        return LocalDate.now().toEpochDay();
    }

    /** "1" while the viewer (not the anchor) has not checked in to the room today. */
    static String showCheckIn(ApiServer s, Store.Room room, Store.UserRec me) {
        if (me.uid == room.id) return "0";
        long[] last = checkIns(s).get(room.id + ":" + me.uid);
        return last != null && last[0] == today() ? "0" : "1";
    }

    static void register(ApiServer s) {
        s.route("room/check-in", r -> {
            Store.UserRec me = r.me();
            synchronized (s.store) {
                Store.Room room = s.store.rooms.get((int) r.num("id", 0));
                if (room == null || !room.open) throw new ApiError("room_404", "直播已结束");
                if (!room.viewers.contains(me.uid)) throw new ApiError("not_in_room", "请先进入房间");
                if ("0".equals(showCheckIn(s, room, me))) throw new ApiError("checked_in", "今天已经签到过了");
                long day = today();
                long[] last = checkIns(s).get(room.id + ":" + me.uid);
                long streak = last != null && last[0] == day - 1 ? last[1] + 1 : 1;
                checkIns(s).put(room.id + ":" + me.uid, new long[]{day, streak});
                me.coins += REWARD;
                me.ledger.add(new Store.Entry(InfoApi.now(), "房间签到", REWARD, 0, me.coins, me.money));
                JSONObject prize = new JSONObject(true);
                prize.put("name", "钻石");
                prize.put("pic", "");
                prize.put("number", String.valueOf(REWARD));
                JSONArray prizes = new JSONArray();
                prizes.add(prize);
                JSONObject o = new JSONObject(true);
                o.put("msg", "签到成功");
                o.put("day_text", "已连续签到" + streak + "天");
                o.put("tips", "明天继续签到可再得" + REWARD + "钻石");
                o.put("prize", prizes);
                return o;
            }
        });
    }
}
