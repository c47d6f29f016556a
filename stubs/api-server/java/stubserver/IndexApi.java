package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the stand-in for the app's API server (see ApiServer): what the home lists ask for
 * besides the user and room lists. The banners of user/info's ad_list, each posted under a place
 * code (live_banner, dating_banner...) by the people who run the server (on this machine: a test,
 * through Fixtures) and answered for the code asked, newest first; and the countries of
 * country_list, the ones the server knows (code, name, flag), whose code the live list takes as
 * its type to list the rooms of anchors last located in that country.
 */
final class IndexApi {

    /** The countries the server knows: code, name (as the phone's location names it). */
    static final String[][] COUNTRIES = {{"CN", "中国"}, {"IN", "India"}, {"ID", "Indonesia"}, {"PH", "Philippines"},
            {"VN", "Vietnam"}, {"TH", "Thailand"}, {"US", "United States"}};

    /** Banners per server, in the order they were posted. */
    private static final Map<ApiServer, List<JSONObject>> ADS = new WeakHashMap<>();
    private static int nextAdId = 1;

    private IndexApi() {
    }

    static void register(ApiServer s) {
        InfoApi.field("country_list", (s2, r, me, t, o) -> {
            JSONArray a = new JSONArray();
            for (String[] c : COUNTRIES) {
                JSONObject x = new JSONObject(true);
                x.put("code", c[0]);
                x.put("name", c[1]);
                x.put("flag", MaterialApi.stored("flag/" + c[0].toLowerCase() + ".png"));
                a.add(x);
            }
            o.put("country_list", a);
        });
    }

    /** user/info's ad_list: the banners posted under code, newest first. */
    static synchronized JSONArray ads(ApiServer s, String code) {
        JSONArray a = new JSONArray();
        List<JSONObject> all = ADS.getOrDefault(s, new ArrayList<>());
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).getString("code").equals(code)) a.add(all.get(i));
        }
        return a;
    }

    /**
     * Posts a banner under code: its picture, caption, and what a tap does (action, and for it a
     * link, or the id of a user or room).
     */
    static synchronized void postAd(ApiServer s, String code, String picture, String desc, String action, String param) {
        JSONObject params = new JSONObject(true);
        if ("url".equals(action)) {
            params.put("link", param);
            params.put("title", desc);
        } else if (param != null) {
            params.put("id", param);
        }
        JSONObject custom = new JSONObject(true);
        custom.put("action", action);
        custom.put("params", params);
        JSONObject ad = new JSONObject(true);
        ad.put("id", String.valueOf(nextAdId++));
        ad.put("code", code);
        ad.put("content", picture);
        ad.put("desc", desc);
        ad.put("color", 0xFFFFFFFF);
        ad.put("layout_type", 1);
        ad.put("custom", custom);
        ADS.computeIfAbsent(s, k -> new ArrayList<>()).add(ad);
    }

    /** Whether u was last located in the country with this code (by code or by name). */
    static boolean inCountry(Store.UserRec u, String code) {
        String where = u == null ? "" : u.settings.getOrDefault("country", "");
        for (String[] c : COUNTRIES) {
            if (c[0].equalsIgnoreCase(code)) return c[0].equalsIgnoreCase(where) || c[1].equalsIgnoreCase(where);
        }
        return false;
    }
}
