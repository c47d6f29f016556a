package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the stand-in for the app's API server (see ApiServer): the rest of one's profile. The
 * regions offered for one's city (user/info province_list and city_list, by the national division
 * codes; the choice is saved through user/update-user-info), one's videos: user/info
 * video_list and public_video_list, video/create after an upload, video/delete, video/send to a
 * chat, and likes and dislikes of others' videos (no reviewer works on this machine, so a video
 * is passed as it is made), and viewing others' private photos: photo/view says whether the viewer has paid for a
 * photo, photo/mai pays its price in coins, of which the owner earns their share; with burn after reading on
 * (Config.seenBurnSwitch) each viewing is paid for. Likes and dislikes of others' photos, as of videos. Others' private
 * videos are seen once per payment (burnt after viewing): video/view says whether the viewer has
 * seen one and always offers a viewing for its price, video/mai pays for one.
 */
final class ProfileApi {

    /** One uploaded video of a user. */
    static final class VideoRec {
        final int id;
        final int uid;
        final String filename;
        final String cover;
        final long lengthMs;
        final boolean isPublic;
        final long createdAt;
        /** uid -> 1 like, 2 dislike. */
        final Map<Integer, Integer> votes = new LinkedHashMap<>();

        VideoRec(int id, int uid, String filename, String cover, long lengthMs, boolean isPublic, long createdAt) {
            this.id = id;
            this.uid = uid;
            this.filename = filename;
            this.cover = cover;
            this.lengthMs = lengthMs;
            this.isPublic = isPublic;
            this.createdAt = createdAt;
        }

        int count(int vote) {
            int n = 0;
            for (int v : votes.values()) if (v == vote) n++;
            return n;
        }
    }

    /** Province code -> name, and province code -> {city code, city name}. */
    static final Map<Integer, String> PROVINCES = new LinkedHashMap<>();
    static final Map<Integer, Map<Integer, String>> CITIES = new LinkedHashMap<>();

    private static final Map<ApiServer, ProfileApi> BY_SERVER = new WeakHashMap<>();

    /** Coins to see one private photo of another user. */
    static final long PHOTO_PRICE = 10;
    /** Coins to see one private video of another user once. */
    static final long VIDEO_PRICE = 20;

    private final List<VideoRec> videos = new ArrayList<>();
    /** uid -> ids of the photos of others that this user has paid to see. */
    private final Map<Integer, java.util.Set<String>> seenPhotos = new java.util.HashMap<>();
    /** Photo id -> (uid -> 1 like, 2 dislike). */
    private final Map<String, Map<Integer, Integer>> photoVotes = new java.util.HashMap<>();
    /** uid -> ids of the videos of others that this user has paid to see. */
    private final Map<Integer, java.util.Set<Integer>> seenVideos = new java.util.HashMap<>();
    private int nextVideoId = 1;

    private ProfileApi() {
    }

    private static void region(int code, String name, Object... cities) {
        PROVINCES.put(code, name);
        Map<Integer, String> list = new LinkedHashMap<>();
        for (int i = 0; i < cities.length; i += 2) list.put((Integer) cities[i], (String) cities[i + 1]);
        CITIES.put(code, list);
    }

    static {
        region(11, "北京市", 1101, "北京市");
        region(31, "上海市", 3101, "上海市");
        region(33, "浙江省", 3301, "杭州市", 3302, "宁波市", 3303, "温州市");
        region(44, "广东省", 4401, "广州市", 4403, "深圳市", 4404, "珠海市", 4406, "佛山市");
        region(51, "四川省", 5101, "成都市", 5107, "绵阳市");
    }

    static void register(ApiServer s) {
        ProfileApi p = new ProfileApi();
        synchronized (BY_SERVER) {
            BY_SERVER.put(s, p);
        }
        s.route("video/create", r -> p.create(s, r));
        // The video of the video auth (RealVideoAuthActivity): made, or its files replaced, like any other video.
        s.route("video/create-video", r -> p.create(s, r));
        s.route("video/update-video", r -> {
            Store.UserRec me = r.me();
            VideoRec v = p.find(r.num("video_id", 0));
            if (v.uid != me.uid) throw new ApiError("no_permission", "只能修改自己的视频");
            if (!r.has("filename") || !r.has("cover_filename")) throw new ApiError("param_err", "请上传视频和封面");
            p.videos.set(p.videos.indexOf(v), new VideoRec(v.id, me.uid, r.str("filename"), r.str("cover_filename"),
                    Math.max(0, r.num("length", 0)), v.isPublic, InfoApi.now()));
            return new JSONObject();
        });
        s.route("video/delete", r -> {
            Store.UserRec me = r.me();
            VideoRec v = p.find(r.num("id", 0));
            if (v.uid != me.uid) throw new ApiError("no_permission", "只能删除自己的视频");
            p.videos.remove(v);
            return new JSONObject();
        });
        s.route("photo/view", r -> p.photoView(s, r));
        s.route("photo/mai", r -> p.photoBuy(s, r));
        s.route("photo/like", r -> p.photoVote(s, r, 1));
        s.route("photo/dislike", r -> p.photoVote(s, r, 2));
        s.route("video/send", r -> p.send(s, r));
        s.route("video/view", r -> p.videoView(s, r));
        s.route("video/mai", r -> p.videoBuy(s, r));
        s.route("video/like", r -> p.vote(r, 1));
        s.route("video/dislike", r -> p.vote(r, 2));
    }

    private static ProfileApi of(ApiServer s) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(s);
        }
    }

    /**
     * user/update-user-info with a city: the city must be one of the province's (a province
     * without cities of its own, like 北京市, is its own city).
     */
    static void setCity(Store.UserRec me, String province, String city) throws ApiError {
        Integer code = null;
        for (Map.Entry<Integer, String> e : PROVINCES.entrySet()) if (e.getValue().equals(province)) code = e.getKey();
        if (code == null || !CITIES.get(code).containsValue(city)) throw new ApiError("param_err", "请选择城市");
        me.city = city;
    }

    private VideoRec find(long id) throws ApiError {
        for (VideoRec v : videos) if (v.id == id) return v;
        throw new ApiError("not_exist", "视频不存在或已删除");
    }

    private Object create(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        if (!r.has("filename") || !r.has("cover_filename")) throw new ApiError("param_err", "请上传视频和封面");
        VideoRec v = new VideoRec(nextVideoId++, me.uid, r.str("filename"), r.str("cover_filename"),
                Math.max(0, r.num("length", 0)), "1".equals(r.str("public")), InfoApi.now());
        videos.add(v);
        JSONObject o = new JSONObject();
        o.put("id", v.id);
        return o;
    }

    /** video/send: one of my videos sent to to_uid as a private video message. */
    private Object send(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        Store.UserRec to = ChatApi.recipient(s, r, me);
        VideoRec v = find(r.num("id", 0));
        if (v.uid != me.uid) throw new ApiError("no_permission", "只能发送自己的视频");
        JSONObject data = new JSONObject(true);
        data.put("data_type", "private_video");
        data.put("id", v.id);
        data.put("uid", v.uid);
        data.put("filename", v.filename);
        data.put("cover", v.cover);
        data.put("cover_filename", v.cover);
        data.put("length", v.lengthMs);
        data.put("public_at", v.createdAt);
        JSONObject o = new JSONObject(true);
        o.put("msg", ChatApi.deliver(s, me, to, data));
        return o;
    }

    /** The owner and the {id, filename} of a profile photo, or a "404" answer. */
    private static Object[] photo(ApiServer s, String id) throws ApiError {
        for (Store.UserRec u : s.store.allUsers()) {
            for (String[] p : u.photos) if (p[0].equals(id.trim())) return new Object[]{u, p};
        }
        throw new ApiError("404", "照片不存在或已删除");
    }

    private boolean hasSeen(Store.UserRec me, Store.UserRec owner, String id) {
        return owner.uid == me.uid || seenPhotos.getOrDefault(me.uid, java.util.Collections.emptySet()).contains(id);
    }

    /** Burn after reading is on and the photo is another's: seen once, it is burnt, and each viewing is paid for. */
    private static boolean burns(ApiServer s, Store.UserRec me, Store.UserRec owner) {
        return "1".equals(s.config.seenBurnSwitch) && owner.uid != me.uid;
    }

    /** user/info photo_list: u's photos (UserApi.photoList), each with whether me has seen it and its likes. */
    static JSONArray photoList(ApiServer s, Store.UserRec me, Store.UserRec u, int page) {
        ProfileApi p = of(s);
        JSONArray a = UserApi.photoList(u, page);
        for (Object row : a) {
            JSONObject o = (JSONObject) row;
            String id = o.getString("id");
            o.put("is_seen", p.hasSeen(me, u, id) ? "1" : "0");
            votes(p.photoVotes.getOrDefault(id, java.util.Collections.emptyMap()), me.uid, o);
        }
        return a;
    }

    /** Like (1) or dislike (2) of another's photo; the same vote again takes it back. */
    private Object photoVote(ApiServer s, Req r, int vote) throws ApiError {
        Store.UserRec me = r.me();
        Object[] found = photo(s, r.str("id"));
        if (found[0] == me) throw new ApiError("param_err", "不能评价自己的照片");
        return vote(photoVotes.computeIfAbsent(((String[]) found[1])[0], k -> new LinkedHashMap<>()), me.uid, vote);
    }

    private Object photoView(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        Object[] found = photo(s, r.str("id"));
        Store.UserRec owner = (Store.UserRec) found[0];
        String[] p = (String[]) found[1];
        boolean seen = hasSeen(me, owner, p[0]);
        boolean burns = burns(s, me, owner);
        JSONObject photo = new JSONObject(true);
        photo.put("id", Integer.parseInt(p[0]));
        photo.put("uid", owner.uid);
        photo.put("filename", p[1]);
        photo.put("cover", UserApi.cover(p[1]));
        photo.put("price", PHOTO_PRICE);
        photo.put("is_seen", seen ? "1" : "0");
        JSONObject o = new JSONObject(true);
        o.put("photo", photo);
        if (seen) o.put("seen_text", burns ? "照片已焚毁，再看一次需要" + PHOTO_PRICE + "金币" : "你已看过这张照片");
        if (!seen || burns) {
            JSONObject dialog = new JSONObject(true);
            dialog.put("title", "查看" + owner.nickname + "的私密照片需要" + PHOTO_PRICE + "金币，你有" + me.coins + "金币");
            dialog.put("vip_text", StoreApi.vipText(me));
            o.put("dialog", dialog);
        }
        return o;
    }

    private Object photoBuy(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        Object[] found = photo(s, r.str("id"));
        Store.UserRec owner = (Store.UserRec) found[0];
        String id = ((String[]) found[1])[0];
        long cost = 0;
        if (!hasSeen(me, owner, id) || burns(s, me, owner)) {
            if (me.coins < PHOTO_PRICE) throw new ApiError("no_coin", "金币不足，还差" + (PHOTO_PRICE - me.coins) + "金币");
            cost = PHOTO_PRICE;
            WalletApi.pay(me, owner, cost, cost * WalletApi.RECIPIENT_SHARE / 100, "查看" + owner.nickname + "的私密照片",
                    me.nickname + "查看了你的私密照片", InfoApi.now());
            seenPhotos.computeIfAbsent(me.uid, k -> new java.util.HashSet<>()).add(id);
        }
        return coinLog(me, owner, cost);
    }

    private Object videoView(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        VideoRec v = find(r.num("id", 0));
        Store.UserRec owner = s.store.user(v.uid);
        boolean seen = seenVideos.getOrDefault(me.uid, java.util.Collections.emptySet()).contains(v.id);
        JSONObject video = new JSONObject(true);
        video.put("id", v.id);
        video.put("uid", v.uid);
        video.put("filename", v.filename);
        video.put("cover", v.cover);
        video.put("cover_filename", v.cover);
        video.put("length", v.lengthMs);
        video.put("price", VIDEO_PRICE);
        video.put("is_seen", seen ? "1" : "0");
        JSONObject o = new JSONObject(true);
        o.put("video", video);
        if (seen) o.put("seen_text", "视频已焚毁，再看一次需要" + VIDEO_PRICE + "金币");
        if (v.uid != me.uid) {
            JSONObject dialog = new JSONObject(true);
            dialog.put("title", "查看" + owner.nickname + "的私密视频需要" + VIDEO_PRICE + "金币，你有" + me.coins + "金币");
            dialog.put("vip_text", StoreApi.vipText(me));
            o.put("dialog", dialog);
        }
        return o;
    }

    private Object videoBuy(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        VideoRec v = find(r.num("id", 0));
        Store.UserRec owner = s.store.user(v.uid);
        long cost = 0;
        if (v.uid != me.uid) {
            if (me.coins < VIDEO_PRICE) throw new ApiError("no_coin", "金币不足，还差" + (VIDEO_PRICE - me.coins) + "金币");
            cost = VIDEO_PRICE;
            WalletApi.pay(me, owner, cost, cost * WalletApi.RECIPIENT_SHARE / 100, "查看" + owner.nickname + "的私密视频",
                    me.nickname + "查看了你的私密视频", InfoApi.now());
            seenVideos.computeIfAbsent(me.uid, k -> new java.util.HashSet<>()).add(v.id);
        }
        return coinLog(me, owner, cost);
    }

    /** The answer to a paid viewing: what it cost the viewer and what they hold now. */
    private static JSONObject coinLog(Store.UserRec me, Store.UserRec owner, long cost) {
        JSONObject log = new JSONObject(true);
        log.put("uid", me.uid);
        log.put("to_uid", owner.uid);
        log.put("coins", cost);
        log.put("has_coins", me.coins);
        log.put("money", 0);
        log.put("has_money", me.money);
        JSONObject o = new JSONObject(true);
        o.put("coin_log", log);
        return o;
    }

    /** Like (1) or dislike (2) of another's video; the same vote again takes it back. */
    private Object vote(Req r, int vote) throws ApiError {
        Store.UserRec me = r.me();
        VideoRec v = find(r.num("id", 0));
        if (v.uid == me.uid) throw new ApiError("param_err", "不能评价自己的视频");
        return vote(v.votes, me.uid, vote);
    }

    /** uid's vote in votes: the same vote again takes it back; answers like and the counts, as the viewers read them. */
    private static JSONObject vote(Map<Integer, Integer> votes, int uid, int vote) {
        Integer had = votes.get(uid);
        if (had != null && had == vote) votes.remove(uid);
        else votes.put(uid, vote);
        return votes(votes, uid, new JSONObject());
    }

    /** o with uid's vote (0 none, 1 like, 2 dislike) and the numbers of likes and dislikes in votes. */
    private static JSONObject votes(Map<Integer, Integer> votes, int uid, JSONObject o) {
        o.put("like", votes.getOrDefault(uid, 0));
        o.put("like_count", java.util.Collections.frequency(votes.values(), 1));
        o.put("dislike_count", java.util.Collections.frequency(votes.values(), 2));
        return o;
    }

    private JSONArray videoList(Store.UserRec me, Store.UserRec owner, boolean publicOnly, int page) {
        List<VideoRec> mine = new ArrayList<>();
        for (int i = videos.size() - 1; i >= 0; i--) {
            VideoRec v = videos.get(i);
            if (v.uid == owner.uid && v.isPublic == publicOnly) mine.add(v);
        }
        JSONArray a = new JSONArray();
        for (VideoRec v : InfoApi.page(mine, page)) {
            JSONObject o = new JSONObject(true);
            o.put("id", v.id);
            o.put("uid", v.uid);
            o.put("filename", v.filename);
            o.put("cover_filename", v.cover);
            o.put("cover", v.cover);
            o.put("length", v.lengthMs);
            o.put("status", 1);
            o.put("public_at", v.createdAt);
            o.put("like", me == null ? 0 : v.votes.getOrDefault(me.uid, 0));
            o.put("like_count", v.count(1));
            o.put("dislike_count", v.count(2));
            o.put("is_seen", me != null && seenVideos.getOrDefault(me.uid, java.util.Collections.emptySet()).contains(v.id) ? "1" : "0");
            o.put("pay", v.uid == (me == null ? 0 : me.uid) ? 1 : 0);
            o.put("price", "0");
            a.add(o);
        }
        return a;
    }

    static {
        InfoApi.field("province_list", (s, r, me, t, o) -> {
            JSONArray a = new JSONArray();
            for (Map.Entry<Integer, String> e : PROVINCES.entrySet()) a.add(place(e.getKey(), e.getValue()));
            o.put("province_list", a);
        });
        InfoApi.field("city_list", (s, r, me, t, o) -> {
            JSONObject byProvince = new JSONObject(true);
            for (Map.Entry<Integer, Map<Integer, String>> e : CITIES.entrySet()) {
                JSONArray a = new JSONArray();
                for (Map.Entry<Integer, String> c : e.getValue().entrySet()) a.add(place(c.getKey(), c.getValue()));
                byProvince.put(String.valueOf(e.getKey()), a);
            }
            o.put("city_list", byProvince);
        });
        InfoApi.field("video_list", (s, r, me, t, o) -> o.put("video_list", of(s).videoList(me, t, false, r.page())));
        InfoApi.field("public_video_list", (s, r, me, t, o) -> o.put("public_video_list", of(s).videoList(me, t, true, r.page())));
    }

    private static JSONObject place(int code, String name) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("name", name);
        return o;
    }
}
