package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's API server (see ApiServer): the work orders of "contact us"
 * (ticket/list, ticket/create, ticket/view, ticket/reply). A user opens a ticket with a question
 * and photos, and writes more to it; each ticket keeps its messages in order. No staff answers on
 * this machine, so a ticket stays waiting for a reply.
 */
final class TicketApi {

    private static final class Ticket {
        final int id;
        final int uid;
        final long createdAt;
        final List<JSONObject> messages = new ArrayList<>();

        Ticket(int id, int uid, long createdAt) {
            this.id = id;
            this.uid = uid;
            this.createdAt = createdAt;
        }
    }

    private final Map<Integer, Ticket> tickets = new HashMap<>();
    private int nextId = 1;

    private TicketApi() {
    }

    static void register(ApiServer s) {
        TicketApi t = new TicketApi();
        s.route("ticket/list", t::list);
        s.route("ticket/create", t::create);
        s.route("ticket/view", t::view);
        s.route("ticket/reply", t::reply);
    }

    private JSONObject list(Req r) throws ApiError {
        Store.UserRec me = r.me();
        List<Ticket> mine = new ArrayList<>();
        for (Ticket t : tickets.values()) {
            if (t.uid == me.uid) mine.add(t);
        }
        mine.sort((a, b) -> Integer.compare(b.id, a.id));
        JSONArray list = new JSONArray();
        int from = (r.page() - 1) * 10;
        for (int i = from; i < mine.size() && i < from + 10; i++) {
            Ticket t = mine.get(i);
            JSONObject o = new JSONObject();
            o.put("id", String.valueOf(t.id));
            o.put("title", t.messages.get(0).getString("title"));
            o.put("state_text", "待回复");
            o.put("created_at_text", time(t.createdAt));
            list.add(o);
        }
        JSONObject out = new JSONObject();
        out.put("list", list);
        out.put("time", "09:00-21:00");
        return out;
    }

    private JSONObject create(Req r) throws ApiError {
        Store.UserRec me = r.me();
        JSONObject first = message(r, me);
        Ticket t = new Ticket(nextId++, me.uid, System.currentTimeMillis());
        t.messages.add(first);
        tickets.put(t.id, t);
        JSONObject out = new JSONObject();
        out.put("id", String.valueOf(t.id));
        return out;
    }

    private JSONObject view(Req r) throws ApiError {
        Ticket t = mine(r);
        JSONArray list = new JSONArray();
        int from = (r.page() - 1) * 20;
        for (int i = from; i < t.messages.size() && i < from + 20; i++) {
            list.add(t.messages.get(i));
        }
        JSONObject out = new JSONObject();
        out.put("list", list);
        return out;
    }

    private JSONObject reply(Req r) throws ApiError {
        Ticket t = mine(r);
        t.messages.add(message(r, r.me()));
        return new JSONObject();
    }

    private Ticket mine(Req r) throws ApiError {
        Store.UserRec me = r.me();
        Ticket t = tickets.get((int) r.num("id", 0));
        if (t == null || t.uid != me.uid) {
            throw new ApiError("ticket_not_found", "工单不存在");
        }
        return t;
    }

    /** One message of the user's, as ticket/view lists it; a message needs words or photos. */
    private static JSONObject message(Req r, Store.UserRec me) throws ApiError {
        String title = r.str("title").trim();
        String photos = r.str("photos").trim();
        if (title.isEmpty() && photos.isEmpty()) {
            throw new ApiError("title_empty", "请输入内容");
        }
        JSONObject m = new JSONObject();
        m.put("admin_id", "0");
        m.put("avatar", me.avatar);
        m.put("title", title);
        m.put("created_at_text", time(System.currentTimeMillis()));
        JSONArray photoList = new JSONArray();
        for (String f : photos.split(",")) {
            if (f.trim().isEmpty()) continue;
            JSONObject p = new JSONObject();
            p.put("filename", f.trim());
            photoList.add(p);
        }
        m.put("photo_list", photoList);
        if (r.has("video_url")) {
            JSONObject v = new JSONObject();
            v.put("url", r.str("video_url"));
            v.put("cover", r.str("video_cover"));
            JSONArray videos = new JSONArray();
            videos.add(v);
            m.put("video_list", videos);
        }
        return m;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }
}
