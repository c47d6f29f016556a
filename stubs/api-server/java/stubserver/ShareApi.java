package stubserver;

import com.alibaba.fastjson.JSONObject;

/**
 * Part of the stand-in for the app's API server (see ApiServer): what sharing a user shows
 * (user/info share_info, asked for the user named by "uid"). A user who is live shares their room
 * (its title, and a link to it); anyone else shares their page. The link is also what a QR code
 * of the share encodes.
 */
final class ShareApi {

    private ShareApi() {
    }

    static void register(ApiServer s) {
        InfoApi.field("share_info", (sv, r, me, t, o) -> o.put("share_info", shareInfo(sv, t)));
    }

    private static JSONObject shareInfo(ApiServer s, Store.UserRec t) {
        Store.Room room = s.store.rooms.get(t.uid);
        boolean live = room != null && room.open;
        String name = t.nickname.isEmpty() ? String.valueOf(t.uid) : t.nickname;
        String link = s.baseUrl() + "share/" + (live ? "room?id=" + room.id : "user?uid=" + t.uid);
        JSONObject o = new JSONObject(true);
        o.put("title", live && !room.title.isEmpty() ? room.title : name + "的主页");
        o.put("desc", t.sign.isEmpty() ? (live ? name + "正在直播，快来看看" : "来和" + name + "聊聊吧") : t.sign);
        o.put("url", link);
        o.put("link", link);
        o.put("background", t.avatar);
        o.put("nickname", name);
        o.put("avatar", t.avatar);
        return o;
    }
}
