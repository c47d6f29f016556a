package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the stand-in for the app's API server (see ApiServer): an anchor's performances
 * (skills). The anchor adds one (user/create-skill: its name, the gift a viewer sends to ask for
 * it and how many) and takes one off (user/delete-skill); user/info skill_list gives the list of
 * the session user or of "uid". New ones wait for a review that no one makes on this machine
 * (checked_at "0"). A change is announced in the anchor's open room (room_update, room_skill "1").
 * A viewer asks for one by sending its gift (gift-log/create with created_from=skill, counted
 * here), or invites the anchor to perform (room/send-skill-invite).
 */
final class SkillApi {

    /** One performance of an anchor. */
    private static final class Skill {
        final int id;
        final String content;
        final WalletApi.Gift gift;
        final long giftNum;
        /** Times a viewer has asked for it with its gift. */
        int count;

        Skill(int id, String content, WalletApi.Gift gift, long giftNum) {
            this.id = id;
            this.content = content;
            this.gift = gift;
            this.giftNum = giftNum;
        }
    }

    /** Per server: anchor uid -> their performances, oldest first. */
    private static final Map<ApiServer, Map<Integer, List<Skill>>> SKILLS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<ApiServer, int[]> NEXT_ID = Collections.synchronizedMap(new WeakHashMap<>());

    private SkillApi() {
    }

    private static List<Skill> skills(ApiServer s, int uid) {
        return SKILLS.computeIfAbsent(s, k -> new HashMap<>()).computeIfAbsent(uid, k -> new ArrayList<>());
    }

    static void register(ApiServer s) {
        InfoApi.field("skill_list", (s2, r, me, t, o) -> {
            JSONArray a = new JSONArray();
            for (Skill k : skills(s, t.uid)) {
                JSONObject j = new JSONObject(true);
                j.put("skill_id", String.valueOf(k.id));
                j.put("content", k.content);
                j.put("gift_id", k.gift.id);
                j.put("gift_num", String.valueOf(k.giftNum));
                j.put("gift_name", k.gift.name);
                j.put("gift_filename", "gift/" + k.gift.id + ".png");
                j.put("gift_price", String.valueOf(k.gift.price));
                j.put("checked_at", "0");
                j.put("count", String.valueOf(k.count));
                a.add(j);
            }
            o.put("skill_list", a);
        });
        s.route("user/create-skill", r -> {
            Store.UserRec me = r.me();
            String content = r.str("content").trim();
            if (content.isEmpty()) throw new ApiError("param_err", "请填写才艺名称");
            WalletApi.Gift gift = WalletApi.GIFTS.get(r.str("gift_id"));
            if (gift == null) throw new ApiError("param_err", "礼物不存在");
            long num = r.num("gift_num", 0);
            if (num < 1) throw new ApiError("param_err", "礼物数量不正确");
            create(s, me, content, gift, num);
            return new JSONObject(true);
        });
        s.route("user/delete-skill", r -> {
            Store.UserRec me = r.me();
            int id = (int) r.num("skill_id", 0);
            if (!skills(s, me.uid).removeIf(k -> k.id == id)) throw new ApiError("param_err", "才艺不存在");
            announce(s, me);
            return new JSONObject(true);
        });
        s.route("room/send-skill-invite", r -> {
            Store.UserRec me = r.me();
            Store.UserRec anchor = s.store.user((int) r.num("id", 0));
            if (anchor == null) throw new ApiError("user_not_exist", "用户不存在");
            if (anchor.uid == me.uid) throw new ApiError("param_err", "不能邀请自己");
            Store.Room room = s.store.rooms.get(anchor.uid);
            if (room == null || !room.open) throw new ApiError("room_404", "直播已结束");
            return new JSONObject(true);
        });
    }

    /** Sets up a performance of anchor, as user/create-skill does (under the store's lock); returns its id. */
    static int create(ApiServer s, Store.UserRec anchor, String content, WalletApi.Gift gift, long num) {
        int id = ++NEXT_ID.computeIfAbsent(s, k -> new int[1])[0];
        skills(s, anchor.uid).add(new Skill(id, content, gift, num));
        announce(s, anchor);
        return id;
    }

    /** A viewer sent the gift of the anchor's performance skillId: one more time asked for. */
    static void asked(ApiServer s, Store.UserRec anchor, int skillId) {
        for (Skill k : skills(s, anchor.uid)) {
            if (k.id == skillId) k.count++;
        }
    }

    private static void announce(ApiServer s, Store.UserRec anchor) {
        Store.Room room = s.store.rooms.get(anchor.uid);
        if (room == null || !room.open) return;
        JSONObject data = new JSONObject(true);
        data.put("room_skill", "1");
        RoomApi.publish(s, room, "room_update", data);
    }
}
