package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's API server (see ApiServer): moments (the app's "dynamic"):
 * posting with photos or a video, the lists (everyone's newest, popular, nearby, of the users I
 * follow, of one user), the detail with its comments, likes, comments and deleting; the author
 * gets a like or comment notice on their user topic.
 */
final class MomentApi {

    private MomentApi() {
    }

    static void register(ApiServer s) {
        s.route("dynamic/create", r -> create(s, r));
        s.route("dynamic/list", r -> list(s, r));
        s.route("dynamic/view", r -> {
            Store.UserRec me = r.me();
            return toJson(s, me, find(s, r.num("id", 0)), InfoApi.now(), true);
        });
        s.route("dynamic/like", r -> like(s, r));
        s.route("dynamic/delete", r -> {
            Store.UserRec me = r.me();
            Store.Moment m = find(s, r.num("id", 0));
            if (m.uid != me.uid) throw new ApiError("no_permission", "只能删除自己的动态");
            s.store.moments.remove(m);
            return new JSONObject();
        });
        s.route("comment/create", r -> comment(s, r));
        s.route("comment/delete", r -> {
            Store.UserRec me = r.me();
            long id = r.num("id", 0);
            for (Store.Moment m : s.store.moments) {
                for (Store.MomentComment c : m.comments) {
                    if (c.id != id) continue;
                    if (c.uid != me.uid && m.uid != me.uid) throw new ApiError("no_permission", "无权删除该评论");
                    m.comments.remove(c);
                    return new JSONObject();
                }
            }
            throw new ApiError("not_exist", "评论不存在");
        });
    }

    private static Store.Moment find(ApiServer s, long id) throws ApiError {
        for (Store.Moment m : s.store.moments) if (m.id == id) return m;
        throw new ApiError("not_exist", "动态不存在或已删除");
    }

    private static Object create(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        String content = r.str("content").trim();
        boolean video = r.has("video_url");
        if (!r.has("photos") && !video) throw new ApiError("param_err", "请添加图片或视频");
        if (content.length() > 500) throw new ApiError("param_err", "内容不能超过500字");
        Store.Moment m = new Store.Moment(s.store.nextMomentId(), me.uid, content, InfoApi.now());
        if (r.has("photos")) {
            for (String p : r.str("photos").split(",")) if (!p.trim().isEmpty()) m.photos.add(p.trim());
        }
        if (video) {
            m.videoUrl = r.str("video_url");
            m.videoCover = r.str("video_cover");
            m.videoLength = r.str("video_length");
        }
        s.store.moments.add(m);
        JSONObject o = new JSONObject();
        o.put("id", m.id);
        return o;
    }

    private static Object list(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        long uid = r.num("uid", 0);
        String type = r.str("type");
        long now = InfoApi.now();
        List<Store.Moment> list = new ArrayList<>();
        for (Store.Moment m : s.store.moments) {
            Store.UserRec author = s.store.user(m.uid);
            if (author == null || me.blacks.contains(m.uid) || author.blacks.contains(me.uid)) continue;
            if (uid > 0 && m.uid != uid) continue;
            if (("fav".equals(type) || "follow".equals(type)) && !me.favs.contains(m.uid)) continue;
            list.add(m);
        }
        list.sort(Comparator.comparingLong((Store.Moment m) -> m.createdAt).thenComparingInt(m -> m.id).reversed());
        if ("hot".equals(type)) {
            list.sort(Comparator.comparingInt((Store.Moment m) -> m.likes.size() + m.comments.size()).reversed());
        } else if ("city".equals(type) || "near".equals(type)) {
            list.sort(Comparator.comparingDouble(m -> {
                double d = InfoApi.distanceKm(me, s.store.user(m.uid));
                return d < 0 ? Double.MAX_VALUE : d;
            }));
        }
        JSONArray a = new JSONArray();
        for (Store.Moment m : InfoApi.page(list, r.page())) a.add(toJson(s, me, m, now, false));
        JSONObject o = new JSONObject(true);
        o.put("dynamic_list", a);
        o.put("strike_up_price", "0");
        return o;
    }

    private static JSONObject toJson(ApiServer s, Store.UserRec me, Store.Moment m, long now, boolean allComments) {
        Store.UserRec author = s.store.user(m.uid);
        JSONObject o = new JSONObject(true);
        o.put("id", m.id);
        o.put("uid", String.valueOf(m.uid));
        o.put("content", m.content);
        o.put("created_by_user", InfoApi.profile(s, author, now));
        o.put("created_at_text", InfoApi.lastOnlineText(m.createdAt, now));
        o.put("like_count", m.likes.size());
        Long liked = m.likes.get(me.uid);
        o.put("like_at", liked == null ? 0 : liked);
        JSONArray photos = new JSONArray();
        for (String p : m.photos) {
            JSONObject ph = new JSONObject(true);
            ph.put("uid", m.uid);
            ph.put("filename", p);
            ph.put("cover", p);
            ph.put("status", 1);
            photos.add(ph);
        }
        o.put("photo_list", photos);
        JSONArray videos = new JSONArray();
        if (!m.videoUrl.isEmpty()) {
            JSONObject v = new JSONObject(true);
            v.put("url", m.videoUrl);
            v.put("cover", m.videoCover);
            v.put("length", m.videoLength);
            videos.add(v);
        }
        o.put("video_list", videos);
        JSONArray likes = new JSONArray();
        for (Map.Entry<Integer, Long> e : m.likes.entrySet()) {
            Store.UserRec u = s.store.user(e.getKey());
            if (u == null) continue;
            JSONObject l = new JSONObject(true);
            l.put("uid", String.valueOf(u.uid));
            l.put("avatar", u.avatar);
            likes.add(l);
        }
        o.put("likes", likes);
        o.put("comment_count", m.comments.size());
        JSONArray comments = new JSONArray();
        List<Store.MomentComment> shown = allComments ? m.comments
                : m.comments.subList(Math.max(0, m.comments.size() - 3), m.comments.size());
        for (Store.MomentComment c : shown) comments.add(commentJson(s, c, now));
        o.put("comment_list", comments);
        o.put("is_video_auth", 0);
        return o;
    }

    private static JSONObject commentJson(ApiServer s, Store.MomentComment c, long now) {
        JSONObject j = new JSONObject(true);
        j.put("id", String.valueOf(c.id));
        j.put("content", c.content);
        j.put("created_at_text", InfoApi.lastOnlineText(c.createdAt, now));
        Store.UserRec by = s.store.user(c.uid);
        if (by != null) j.put("created_by_user", InfoApi.profile(s, by, now));
        Store.UserRec to = s.store.user(c.toUid);
        if (to != null) j.put("to_user", InfoApi.profile(s, to, now));
        return j;
    }

    private static Object like(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        Store.Moment m = find(s, r.num("id", 0));
        boolean liked;
        if (m.likes.containsKey(me.uid)) {
            m.likes.remove(me.uid);
            liked = false;
        } else {
            m.likes.put(me.uid, InfoApi.now());
            liked = true;
            notice(s, "like", me, m.uid, m, "赞了你的动态");
        }
        // The app copies like_at, likes and like_count of the answer onto the row it shows.
        JSONObject o = toJson(s, me, m, InfoApi.now(), false);
        o.put("like", liked ? 1 : 0);
        return o;
    }

    private static Object comment(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        long id = r.has("created_in_id") ? r.num("created_in_id", 0) : r.num("type_id", 0);
        Store.Moment m = find(s, id);
        String content = r.str("content").trim();
        if (content.isEmpty()) throw new ApiError("param_err", "请输入评论内容");
        if (content.length() > 200) throw new ApiError("param_err", "评论不能超过200字");
        int toUid = (int) r.num("to_uid", 0);
        if (toUid != 0 && s.store.user(toUid) == null) throw new ApiError("user_not_exist", "用户不存在");
        Store.MomentComment c = new Store.MomentComment((int) s.store.nextTextId(), me.uid, toUid, content, InfoApi.now());
        m.comments.add(c);
        notice(s, "comment", me, toUid != 0 ? toUid : m.uid, m, content);
        // The app adds the answer to the list it shows as a comment of its own.
        JSONObject o = commentJson(s, c, InfoApi.now());
        o.put("comment_count", m.comments.size());
        return o;
    }

    private static void notice(ApiServer s, String type, Store.UserRec from, int to, Store.Moment m, String text) {
        if (to == from.uid) return;
        JSONObject n = new JSONObject(true);
        n.put("type", type);
        n.put("msg_id", Crypto.randomHex(12));
        n.put("created_at_ms", String.valueOf(System.currentTimeMillis()));
        n.put("uid", String.valueOf(from.uid));
        n.put("nickname", from.nickname);
        n.put("avatar", from.avatar);
        n.put("to_uid", String.valueOf(to));
        n.put("dynamic_id", m.id);
        n.put("content", text);
        s.broker.publish(Broker.userTopic(to), ApiServer.json(n));
    }
}
