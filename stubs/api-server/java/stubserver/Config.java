package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in for the app's API server (see ApiServer): the server's own settings, as
 * user/info's sys_config hands them to the app (SysConfig), and the menu of site/menu. Switches for features this machine
 * has no service behind start off (invitations; WalletApi turns on the exchange and the withdrawal, which it serves).
 */
final class Config {

    final Map<String, Object> sys = new LinkedHashMap<>();
    /**
     * user/info seen_burn_switch: "1" turns on burn after reading (others' private photos and videos wear the burn
     * badge, and a photo opens in the burn viewer and is paid for at each viewing). Off as the operators start it,
     * unless the server is started with -Dstubserver.seen_burn_switch=1 (Fixtures.seenBurnSwitch for tests).
     */
    volatile String seenBurnSwitch = System.getProperty("stubserver.seen_burn_switch", "0");

    Config() {
        sys.put("certificate", "");
        sys.put("show_dating", "1");
        sys.put("grade_chat_video", "0");
        sys.put("end_talk_cdn", "0");
        sys.put("need_locate_permit", 0);
        sys.put("show_girl_income", "1");
        sys.put("show_dating_price", "1");
        sys.put("show_exchange", "0");
        sys.put("show_withdraw", "0");
        sys.put("show_invite", "0");
    }

    /** site/menu: the sub-tabs of the nearby tab (name selects the list NearbyListFragment asks for). */
    JSONObject menu() {
        JSONObject o = new JSONObject(true);
        com.alibaba.fastjson.JSONArray near = new com.alibaba.fastjson.JSONArray();
        near.add(tab("附近", "distance", "1"));
        near.add(tab("热门", "hot", "0"));
        near.add(tab("新人", "new", "0"));
        near.add(tab("在线", "online", "0"));
        o.put("near", near);
        o.put("rank", TabsApi.menu());
        o.put("party", new com.alibaba.fastjson.JSONArray());
        return o;
    }

    private static JSONObject tab(String label, String name, String pick) {
        JSONObject t = new JSONObject(true);
        t.put("label", label);
        t.put("name", name);
        t.put("type", name);
        t.put("pick", pick);
        return t;
    }

    /** The friend (密友) levels the gifts two users send each other raise them to, with the diamonds each takes. */
    final long[] friendLevelDiamonds = {10, 100, 520, 1314, 5200};

    /** user/info friend_rule, the chat's 规则: the rule and a row per level, its icon a plain picture in the file store. */
    JSONObject friendRule() {
        com.alibaba.fastjson.JSONArray text = new com.alibaba.fastjson.JSONArray();
        text.add("互送礼物可提升密友等级，礼物的钻石累计达到以下数目即升至该等级");
        com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
        for (int i = 0; i < friendLevelDiamonds.length; i++) {
            int level = i + 1;
            String img = "friend/level_" + level + ".png";
            OssStore.OBJECTS.computeIfAbsent(img, k -> {
                java.awt.image.BufferedImage icon = new java.awt.image.BufferedImage(40, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
                int rgb = java.awt.Color.HSBtoRGB(0.93f, 0.2f * level, 1f);
                for (int p = 0; p < 40 * 40; p++) icon.setRGB(p % 40, p / 40, rgb);
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                try {
                    javax.imageio.ImageIO.write(icon, "png", out);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
                return out.toByteArray();
            });
            JSONObject row = new JSONObject(true);
            row.put("img", img);
            row.put("diamond", "LV." + level + "  " + friendLevelDiamonds[i] + "钻石");
            list.add(row);
        }
        JSONObject o = new JSONObject(true);
        o.put("text", text);
        o.put("list", list);
        return o;
    }

    JSONObject sysConfig() {
        return new JSONObject(new LinkedHashMap<>(sys));
    }
}
