package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's API server (see ApiServer): factions ("squad"). A user buys a
 * faction for squad_price coins (user/info squad_price, squad/create) and leads it; others find it
 * in user/info squad_list (searched by kwd) and ask to join (squad/submit-join-req); a leader
 * invites (squad/send-invite), the invited accept or refuse (squad/accept-invite, reject-invite);
 * user/info squad_detail is the faction one belongs to (its rank is one's place in it: 201 the
 * leader, 200 a deputy, 0 a member), squad_members its members, squad_invitation the invitations
 * one holds. The leader and the deputies review the join requests (user/info squad_join_request,
 * squad/accept-req, reject-req), set the description (squad/update-desc) and the announcement
 * (squad/update-broadcast); the leader names and drops deputies (squad/set-manager, set-member),
 * hands the faction over (squad/transfer), changes its logo (squad/update-avatar) and dissolves it
 * (squad/destroy-squad); one expels a member of lower rank (squad/delete-member); a member but the
 * leader leaves (squad/exit-squad). No staff reviews factions on this machine: a faction is open
 * (is_checked 1) from its creation.
 */
final class FactionApi {

    static final long SQUAD_PRICE = 1000;
    static final int RANK_LEADER = 201;
    static final int RANK_DEPUTY = 200;
    static final int RANK_MEMBER = 0;

    private static final class Squad {
        final int id;
        int owner;
        final String name;
        String desc;
        String avatar;
        String broadcast = "";
        final Set<Integer> members = new LinkedHashSet<>();
        final Set<Integer> deputies = new LinkedHashSet<>();
        /** uid -> event id of a pending join request. */
        final Map<Integer, Integer> requests = new LinkedHashMap<>();

        Squad(int id, int owner, String name, String desc, String avatar) {
            this.id = id;
            this.owner = owner;
            this.name = name;
            this.desc = desc;
            this.avatar = avatar;
            members.add(owner);
        }
    }

    private final List<Squad> squads = new ArrayList<>();
    /** Invitations held: {event id, squad id, invited uid}. */
    private final List<int[]> invites = new ArrayList<>();
    private int nextId = 1;
    private int nextEvent = 1;

    private FactionApi() {
    }

    static void register(ApiServer s) {
        FactionApi f = new FactionApi();
        InfoApi.field("squad_price", (sv, r, me, t, o) -> o.put("squad_price", SQUAD_PRICE));
        InfoApi.field("squad_detail", (sv, r, me, t, o) -> o.put("squad_detail", f.detail(me)));
        InfoApi.field("squad_list", (sv, r, me, t, o) -> o.put("squad_list", f.list(r, me)));
        InfoApi.field("squad_invitation", (sv, r, me, t, o) -> o.put("squad_invitation", f.invitations(r, me)));
        InfoApi.field("squad_members", (sv, r, me, t, o) -> o.put("squad_members", f.members(sv, me)));
        InfoApi.field("squad_join_request", (sv, r, me, t, o) -> o.put("squad_join_request", f.joinRequests(sv, r, me)));
        s.route("squad/accept-req", r -> f.answerRequest(r, true));
        s.route("squad/reject-req", r -> f.answerRequest(r, false));
        s.route("squad/update-desc", f::updateDesc);
        s.route("squad/create", f::create);
        s.route("squad/submit-join-req", f::join);
        s.route("squad/send-invite", r -> f.invite(s, r));
        s.route("squad/accept-invite", r -> f.answerInvite(r, true));
        s.route("squad/reject-invite", r -> f.answerInvite(r, false));
        s.route("squad/update-broadcast", f::updateBroadcast);
        s.route("squad/set-manager", r -> f.setDeputy(r, true));
        s.route("squad/set-member", r -> f.setDeputy(r, false));
        s.route("squad/transfer", f::transfer);
        s.route("squad/delete-member", f::deleteMember);
        s.route("squad/exit-squad", f::exit);
        s.route("squad/destroy-squad", f::destroy);
        s.route("squad/update-avatar", f::updateAvatar);
    }

    private Squad of(int uid) {
        for (Squad q : squads) {
            if (q.members.contains(uid)) return q;
        }
        return null;
    }

    private static int rank(Squad q, int uid) {
        return q.owner == uid ? RANK_LEADER : q.deputies.contains(uid) ? RANK_DEPUTY : RANK_MEMBER;
    }

    /** The faction me belongs to with at least that rank in it; else the call is refused with refusal. */
    private Squad ranked(Store.UserRec me, int least, String refusal) throws ApiError {
        Squad q = of(me.uid);
        if (q == null || rank(q, me.uid) < least) throw new ApiError("no_permission", refusal);
        return q;
    }

    /** The member of q the call names (to_uid). */
    private static int target(Squad q, Req r) throws ApiError {
        int to = (int) r.num("to_uid", 0);
        if (!q.members.contains(to)) throw new ApiError("not_member", "对方不是本帮派成员");
        return to;
    }

    private JSONObject detail(Store.UserRec me) {
        Squad q = me == null ? null : of(me.uid);
        if (q == null) return null;
        JSONObject o = new JSONObject();
        o.put("squad_id", String.valueOf(q.id));
        o.put("rank", rank(q, me.uid));
        o.put("is_checked", 1);
        o.put("name", q.name);
        o.put("avatar", q.avatar);
        o.put("broadcast", q.broadcast);
        o.put("desc", q.desc);
        return o;
    }

    private JSONArray list(Req r, Store.UserRec me) {
        String kwd = r.str("kwd").trim();
        List<Squad> found = new ArrayList<>();
        for (Squad q : squads) {
            if (kwd.isEmpty() || q.name.contains(kwd)) found.add(q);
        }
        int size = (int) Math.max(1, r.num("pageSize", InfoApi.PAGE_SIZE));
        int from = (r.page() - 1) * size;
        JSONArray a = new JSONArray();
        for (int i = from; i < found.size() && i < from + size; i++) {
            Squad q = found.get(i);
            JSONObject o = new JSONObject();
            o.put("squad_id", String.valueOf(q.id));
            o.put("has_submitted", me != null && q.requests.containsKey(me.uid));
            o.put("avatar", q.avatar);
            o.put("name", q.name);
            o.put("desc", q.desc);
            o.put("users_count", q.members.size());
            a.add(o);
        }
        return a;
    }

    private JSONObject create(Req r) throws ApiError {
        Store.UserRec me = r.me();
        String name = r.str("name").trim();
        String desc = r.str("desc").trim();
        if (of(me.uid) != null) throw new ApiError("squad_exist", "你已经加入了帮派");
        if (!name.matches("[\u4e00-\u9fa5A-Z]{2,3}")) throw new ApiError("param_err", "帮派名称为2-3个汉字或大写字母");
        if (desc.isEmpty()) throw new ApiError("param_err", "请输入帮派介绍");
        if (r.str("avatar").isEmpty()) throw new ApiError("param_err", "请选择帮派Logo");
        for (Squad q : squads) {
            if (q.name.equals(name)) throw new ApiError("squad_name_exist", "帮派名称已存在");
        }
        if (me.coins < SQUAD_PRICE) throw new ApiError("no_coin", "金币不足，还差" + (SQUAD_PRICE - me.coins) + "金币");
        me.coins -= SQUAD_PRICE;
        me.spent += SQUAD_PRICE;
        me.ledger.add(new Store.Entry(InfoApi.now(), "创建帮派", -SQUAD_PRICE, 0, me.coins, me.money));
        Squad q = new Squad(nextId++, me.uid, name, desc, r.str("avatar"));
        squads.add(q);
        JSONObject o = new JSONObject();
        o.put("squad_id", String.valueOf(q.id));
        return o;
    }

    private JSONObject join(Req r) throws ApiError {
        Store.UserRec me = r.me();
        Squad q = byId((int) r.num("squad_id", 0));
        if (q == null) throw new ApiError("squad_not_exist", "帮派不存在");
        if (of(me.uid) != null) throw new ApiError("squad_exist", "你已经加入了帮派");
        if (q.requests.containsKey(me.uid)) throw new ApiError("squad_submitted", "已经申请过了");
        q.requests.put(me.uid, nextEvent++);
        return new JSONObject();
    }

    /** The invitations me holds, paged by page and pageSize. */
    private JSONArray invitations(Req r, Store.UserRec me) {
        JSONArray a = new JSONArray();
        if (me == null) return a;
        int size = (int) Math.max(1, r.num("pageSize", InfoApi.PAGE_SIZE)), skip = (r.page() - 1) * size;
        for (int[] i : invites) {
            Squad q = byId(i[1]);
            if (i[2] != me.uid || q == null || skip-- > 0) continue;
            if (a.size() == size) break;
            JSONObject o = new JSONObject();
            o.put("event_id", String.valueOf(i[0]));
            o.put("avatar", q.avatar);
            o.put("message", "帮派【" + q.name + "】邀请你加入");
            a.add(o);
        }
        return a;
    }

    /** A leader invites to_uid, who belongs to no faction yet. */
    private JSONObject invite(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        Squad q = of(me.uid);
        if (q == null || q.owner != me.uid) throw new ApiError("no_permission", "只有帮主可以邀请");
        Store.UserRec to = s.store.user((int) r.num("to_uid", 0));
        if (to == null) throw new ApiError("user_not_exist", "用户不存在");
        if (of(to.uid) != null) throw new ApiError("squad_exist", "对方已经加入了帮派");
        for (int[] i : invites) {
            if (i[1] == q.id && i[2] == to.uid) throw new ApiError("squad_invited", "已经邀请过了");
        }
        invites.add(new int[]{nextEvent++, q.id, to.uid});
        return new JSONObject();
    }

    private JSONObject answerInvite(Req r, boolean accept) throws ApiError {
        Store.UserRec me = r.me();
        int[] found = null;
        for (int[] i : invites) {
            if (String.valueOf(i[0]).equals(r.str("invite_id")) && i[2] == me.uid) found = i;
        }
        if (found == null) throw new ApiError("invite_not_exist", "邀请不存在");
        Squad q = byId(found[1]);
        if (accept) {
            if (of(me.uid) != null) throw new ApiError("squad_exist", "你已经加入了帮派");
            if (q == null) throw new ApiError("squad_not_exist", "帮派不存在");
            q.members.add(me.uid);
            q.requests.remove(me.uid);
            invites.removeIf(i -> i[2] == me.uid);
        } else {
            invites.remove(found);
        }
        return new JSONObject();
    }

    private static JSONObject member(ApiServer s, Store.UserRec u) {
        JSONObject o = new JSONObject();
        o.put("uid", String.valueOf(u.uid));
        o.put("nickname", u.nickname);
        o.put("avatar", u.avatar);
        o.put("wealth_level", InfoApi.level(u.spent));
        return o;
    }

    private JSONArray members(ApiServer s, Store.UserRec me) {
        JSONArray a = new JSONArray();
        Squad q = me == null ? null : of(me.uid);
        if (q == null) return a;
        for (int uid : q.members) {
            Store.UserRec u = s.store.user(uid);
            if (u == null) continue;
            JSONObject o = member(s, u);
            o.put("rank", rank(q, uid));
            a.add(o);
        }
        return a;
    }

    /** The pending join requests of the faction me leads or is a deputy of, oldest first, paged by page and pageSize. */
    private JSONArray joinRequests(ApiServer s, Req r, Store.UserRec me) {
        JSONArray a = new JSONArray();
        Squad q = me == null ? null : of(me.uid);
        if (q == null || rank(q, me.uid) < RANK_DEPUTY) return a;
        List<Map.Entry<Integer, Integer>> all = new ArrayList<>(q.requests.entrySet());
        int size = (int) Math.max(1, r.num("pageSize", InfoApi.PAGE_SIZE));
        int from = (r.page() - 1) * size;
        for (int i = from; i < all.size() && i < from + size; i++) {
            Store.UserRec u = s.store.user(all.get(i).getKey());
            if (u == null) continue;
            JSONObject o = member(s, u);
            o.put("event_id", String.valueOf(all.get(i).getValue()));
            a.add(o);
        }
        return a;
    }

    /** The leader or a deputy lets an applicant in or turns them away; an applicant who joined elsewhere meanwhile is not let in. */
    private JSONObject answerRequest(Req r, boolean accept) throws ApiError {
        Store.UserRec me = r.me();
        Squad q = ranked(me, RANK_DEPUTY, "只有帮主和副帮主可以审核");
        Integer applicant = null;
        for (Map.Entry<Integer, Integer> e : q.requests.entrySet()) {
            if (String.valueOf(e.getValue()).equals(r.str("event_id"))) applicant = e.getKey();
        }
        if (applicant == null) throw new ApiError("req_not_exist", "申请不存在");
        q.requests.remove(applicant);
        if (accept) {
            if (of(applicant) != null) throw new ApiError("squad_exist", "对方已经加入了帮派");
            q.members.add(applicant);
            for (Squad other : squads) other.requests.remove(applicant);
            final int joined = applicant;
            invites.removeIf(i -> i[2] == joined);
        }
        return new JSONObject();
    }

    private JSONObject updateDesc(Req r) throws ApiError {
        Store.UserRec me = r.me();
        Squad q = ranked(me, RANK_DEPUTY, "只有帮主和副帮主可以修改");
        String desc = r.str("desc").trim();
        if (desc.isEmpty()) throw new ApiError("param_err", "请输入帮派介绍");
        if (desc.codePointCount(0, desc.length()) > 40) throw new ApiError("param_err", "帮派介绍不能超过40个字");
        q.desc = desc;
        return new JSONObject();
    }

    private JSONObject updateBroadcast(Req r) throws ApiError {
        Squad q = ranked(r.me(), RANK_DEPUTY, "只有帮主和副帮主可以修改公告");
        String content = r.str("content").trim();
        if (content.isEmpty()) throw new ApiError("param_err", "请输入帮派公告");
        if (content.codePointCount(0, content.length()) > 40) throw new ApiError("param_err", "帮派公告不能超过40个字");
        q.broadcast = content;
        return new JSONObject();
    }

    /** The leader makes a member a deputy (promote) or a deputy a member again. */
    private JSONObject setDeputy(Req r, boolean promote) throws ApiError {
        Squad q = ranked(r.me(), RANK_LEADER, "只有帮主可以任免副帮主");
        int to = target(q, r);
        if (rank(q, to) != (promote ? RANK_MEMBER : RANK_DEPUTY)) {
            throw new ApiError("param_err", promote ? "对方不是普通成员" : "对方不是副帮主");
        }
        if (promote) q.deputies.add(to);
        else q.deputies.remove(to);
        return new JSONObject();
    }

    /** The leader hands the faction to another member and stays on as a plain member. */
    private JSONObject transfer(Req r) throws ApiError {
        Squad q = ranked(r.me(), RANK_LEADER, "只有帮主可以移交帮派");
        int to = target(q, r);
        if (to == q.owner) throw new ApiError("param_err", "你已经是帮主了");
        q.deputies.remove(to);
        q.owner = to;
        return new JSONObject();
    }

    private JSONObject deleteMember(Req r) throws ApiError {
        Store.UserRec me = r.me();
        Squad q = ranked(me, RANK_MEMBER, "你还没有加入帮派");
        int to = target(q, r);
        if (rank(q, me.uid) <= rank(q, to)) throw new ApiError("no_permission", "只能开除职位比你低的成员");
        q.members.remove(to);
        q.deputies.remove(to);
        return new JSONObject();
    }

    private JSONObject exit(Req r) throws ApiError {
        Store.UserRec me = r.me();
        Squad q = ranked(me, RANK_MEMBER, "你还没有加入帮派");
        if (q.owner == me.uid) throw new ApiError("no_permission", "帮主不能退出帮派，请先移交帮主或解散帮派");
        q.members.remove(me.uid);
        q.deputies.remove(me.uid);
        return new JSONObject();
    }

    /** The leader dissolves the faction; its join requests and invitations go with it. */
    private JSONObject destroy(Req r) throws ApiError {
        Squad q = ranked(r.me(), RANK_LEADER, "只有帮主可以解散帮派");
        squads.remove(q);
        invites.removeIf(i -> i[1] == q.id);
        return new JSONObject();
    }

    private JSONObject updateAvatar(Req r) throws ApiError {
        Squad q = ranked(r.me(), RANK_LEADER, "只有帮主可以更换帮派Logo");
        if (r.str("avatar").isEmpty()) throw new ApiError("param_err", "请选择帮派Logo");
        q.avatar = r.str("avatar");
        return new JSONObject();
    }

    private Squad byId(int id) {
        for (Squad q : squads) {
            if (q.id == id) return q;
        }
        return null;
    }
}
