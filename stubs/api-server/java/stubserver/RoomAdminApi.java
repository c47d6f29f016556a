package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Part of the stand-in for the app's API server (see ApiServer): a room's admins. The anchor of a
 * room (its id is their uid) makes a user an admin with room/set-admin, and the same call takes
 * the role back (the app sends no direction); user/info's room_admin lists the admins of the
 * session user's own room, and is_admin tells whether a user is an admin of the room created_in_id.
 */
final class RoomAdminApi {

    private RoomAdminApi() {
    }

    static void register(ApiServer s) {
        // Whether the user (uid, else the session user) is an admin of the room created_in_id.
        InfoApi.field("is_admin", (sv, r, me, t, o) -> {
            synchronized (sv.store) {
                Store.Room room = sv.store.rooms.get((int) r.num("created_in_id", 0));
                o.put("is_admin", room != null && room.admins.contains(t.uid) ? 1 : 0);
            }
        });
        InfoApi.field("room_admin", (sv, r, me, t, o) -> {
            JSONArray list = new JSONArray();
            synchronized (sv.store) {
                Store.Room room = sv.store.rooms.get(t.uid);
                if (room != null) {
                    long now = InfoApi.now();
                    for (int uid : room.admins) {
                        Store.UserRec u = sv.store.user(uid);
                        if (u == null) continue;
                        JSONObject a = InfoApi.profile(sv, u, now);
                        a.put("vip_data", StoreApi.vipData(u));
                        list.add(a);
                    }
                }
            }
            o.put("room_admin", list);
        });
        s.route("room/set-admin", r -> {
            Store.UserRec me = r.me();
            synchronized (s.store) {
                if (r.num("id", 0) != me.uid) throw new ApiError("permission_denied", "只有主播可以设置管理员");
                Store.UserRec u = s.store.user((int) r.num("uid", 0));
                if (u == null) throw new ApiError("user_not_exist", "用户不存在");
                if (u.uid == me.uid) throw new ApiError("param_err", "不能设置自己为管理员");
                Store.Room room = s.store.rooms.computeIfAbsent(me.uid, Store.Room::new);
                boolean admin = !room.admins.remove(u.uid);
                if (admin) room.admins.add(u.uid);
                JSONObject o = new JSONObject();
                o.put("is_admin", admin ? 1 : 0);
                return o;
            }
        });
    }
}
