package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Part of the stand-in for the app's API server (see ApiServer): inviting friends
 * (user/poster-info, user/info inviter_share_info). A user's invitation code is their uid (the
 * code UserApi's "inviter" setting takes); the answer carries the code, the share link and text
 * made from it, the ways to invite, and the posters the app draws the code and a QR code of the
 * link on.
 */
final class InviteApi {

    /** Poster backgrounds, with where the QR code and the code go on them (in poster pixels). */
    private static final Object[][] POSTERS = {
            {"poster/invite1.png", 560, 1040, "#333333", "#FFFFFF"},
            {"poster/invite2.png", 60, 1040, "#000000", "#FF4D81"},
            {"poster/invite3.png", 310, 980, "#FF4D81", "#333333"},
    };

    private InviteApi() {
    }

    static void register(ApiServer s) {
        s.route("user/poster-info", r -> posterInfo(s, r));
        for (Object[] p : POSTERS) MaterialApi.stored((String) p[0]);
        InfoApi.field("inviter_share_info", (sv, r, me, t, o) -> o.put("inviter_share_info", shareInfo(sv, r, me)));
    }

    /** What a share of the inviter's code shows: link, image, title and intro. */
    private static JSONObject shareInfo(ApiServer s, Req r, Store.UserRec me) throws ApiError {
        Store.UserRec inviter = r.has("inviter") ? s.store.user((int) r.num("inviter", 0)) : me;
        if (inviter == null) throw new ApiError("user_not_exist", "用户不存在");
        JSONObject o = new JSONObject(true);
        o.put("link", s.baseUrl() + "share/invite?code=" + inviter.uid);
        o.put("image", inviter.avatar);
        o.put("title", (inviter.nickname.isEmpty() ? "好友" : inviter.nickname) + "邀请你一起来聊天交友");
        o.put("intro", "注册时填写邀请码 " + inviter.uid + "，一起领取新人奖励");
        return o;
    }

    private static JSONObject posterInfo(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        String code = String.valueOf(me.uid);
        String link = s.baseUrl() + "share/invite?code=" + code;
        JSONObject data = new JSONObject(true);
        data.put("inviter_code", code);
        data.put("share_link", link);
        data.put("share_text", (me.nickname.isEmpty() ? "我" : me.nickname) + "邀请你一起来聊天交友，注册时填写邀请码 " + code + "：" + link);
        JSONObject methods = new JSONObject(true);
        methods.put("title", "邀请方式");
        methods.put("body", "好友注册时填写你的邀请码 " + code + "，即成为你的徒弟");
        JSONArray head = new JSONArray();
        head.add(head("分享链接", "复制链接发给好友"));
        head.add(head("分享海报", "保存海报发到朋友圈"));
        head.add(head("填写邀请码", "好友注册后在设置中填写"));
        methods.put("head", head);
        data.put("methods", methods);
        JSONArray posters = new JSONArray();
        for (Object[] p : POSTERS) {
            JSONObject at = new JSONObject(true);
            at.put("W", 750);
            at.put("H", 1334);
            at.put("QrCodeX", p[1]);
            at.put("QrCodeY", p[2]);
            at.put("QrCodeSize", 160);
            at.put("QrCodeColor", p[3]);
            at.put("InvitationCodeX", 60);
            at.put("InvitationCodeY", 120);
            at.put("TextWidth", 630);
            at.put("TextHeight", 80);
            at.put("TextSize", 28);
            at.put("TextColor", p[4]);
            at.put("CodeText", "邀请码" + code);
            at.put("MultiLine", false);
            JSONObject poster = new JSONObject(true);
            poster.put("content", p[0]);
            poster.put("localtion_detail", at);
            posters.add(poster);
        }
        data.put("posters", posters);
        JSONObject out = new JSONObject();
        out.put("data", data);
        return out;
    }

    private static JSONObject head(String title, String desc) {
        JSONObject o = new JSONObject(true);
        o.put("title", title);
        o.put("desc", desc);
        return o;
    }
}
