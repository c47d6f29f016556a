package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the stand-in for the app's API server (see ApiServer): the lucky bag game of the rooms.
 * Each open room lists the lucky bag in its activity icons (room/in room_icon_list, action
 * game/lucky-bag, with the page of the odds as its link). A bag type has a price in coins, the
 * numbers one may open at once and a table of prizes (gifts) with weights; user/info
 * lucky_bag_data lists the types. game/lucky-bag opens open_num bags of type_id for their price:
 * the coins are taken (no_coin when they fall short) and each bag draws one prize of its type's
 * table. The draws follow a smooth weighted round robin per type, so over each round of the
 * weights' sum every prize comes out exactly as often as its weight says. The gifts won go to the
 * opener's gift bag here (user/info bag_item_list; a gift sent from the bag leaves it), and an
 * opener in an open room is announced there with a link to the bag.
 */
final class GameApi {

    /** One bag type: {gift id, number of that gift, weight} per prize. */
    static final class BagType {
        final String id;
        final String name;
        final long price;
        final String[] numbers;
        final long[][] prizes;
        /** The smooth weighted round robin's running weights, one per prize. */
        final long[] current;

        BagType(String id, String name, long price, String[] numbers, long[][] prizes) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.numbers = numbers;
            this.prizes = prizes;
            this.current = new long[prizes.length];
        }

        long totalWeight() {
            long t = 0;
            for (long[] p : prizes) t += p[2];
            return t;
        }

        /** The next prize of this type's round. */
        long[] draw() {
            int best = 0;
            for (int i = 0; i < prizes.length; i++) {
                current[i] += prizes[i][2];
                if (current[i] > current[best]) best = i;
            }
            current[best] -= totalWeight();
            return prizes[best];
        }

        /** The prize of the highest worth. */
        long[] maxPrize() {
            long[] max = prizes[0];
            for (long[] p : prizes) {
                if (worth(p) > worth(max)) max = p;
            }
            return max;
        }

        JSONObject toJson() {
            JSONObject o = new JSONObject(true);
            o.put("id", id);
            o.put("name", name);
            o.put("price", String.valueOf(price));
            JSONArray nums = new JSONArray();
            Collections.addAll(nums, numbers);
            o.put("num", nums);
            o.put("max_prize", prizeText(maxPrize()));
            o.put("img", "game/lucky-bag-" + id + ".png");
            return o;
        }
    }

    /** Per server: the bag types (their rounds are the server's state). */
    private static final Map<ApiServer, Map<String, BagType>> TYPES = Collections.synchronizedMap(new WeakHashMap<>());
    /** Per server: uid -> gift id -> number of gifts won and not yet given. */
    private static final Map<ApiServer, Map<Integer, Map<String, Long>>> WON = Collections.synchronizedMap(new WeakHashMap<>());

    private GameApi() {
    }

    private static Map<String, BagType> types(ApiServer s) {
        return TYPES.computeIfAbsent(s, k -> {
            Map<String, BagType> m = new LinkedHashMap<>();
            m.put("1", new BagType("1", "幸运福袋", 20, new String[]{"1", "10", "66"},
                    new long[][]{{1, 5, 60}, {2, 1, 30}, {3, 1, 9}, {4, 1, 1}}));
            m.put("2", new BagType("2", "豪华福袋", 200, new String[]{"1", "10", "66"},
                    new long[][]{{2, 10, 60}, {3, 2, 30}, {4, 1, 9}, {5, 1, 1}}));
            return m;
        });
    }

    /** The gifts uid has won from lucky bags: gift id -> number. */
    static Map<String, Long> won(ApiServer s, int uid) {
        return WON.computeIfAbsent(s, k -> new HashMap<>()).computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    private static WalletApi.Gift gift(long[] prize) {
        return WalletApi.GIFTS.get(String.valueOf(prize[0]));
    }

    private static long worth(long[] prize) {
        return gift(prize).price * prize[1];
    }

    private static String prizeText(long[] prize) {
        return gift(prize).name + "x" + prize[1];
    }

    /** The activity icons of an open room (room/in room_icon_list): the lucky bag. */
    static JSONArray roomIcons(ApiServer s) {
        JSONObject custom = new JSONObject(true);
        custom.put("action", "game/lucky-bag");
        JSONObject bag = new JSONObject(true);
        bag.put("icon", "game/lucky-bag.png");
        bag.put("title", "福袋");
        bag.put("url", s.baseUrl() + "game/lucky-bag-rate");
        bag.put("custom", custom);
        JSONArray icons = new JSONArray();
        icons.add(bag);
        return icons;
    }

    static void register(ApiServer s) {
        InfoApi.field("lucky_bag_data", (sv, r, me, t, o) -> {
            JSONArray list = new JSONArray();
            for (BagType type : types(sv).values()) list.add(type.toJson());
            o.put("lucky_bag_data", list);
        });
        InfoApi.field("bag_item_list", (sv, r, me, t, o) -> o.put("bag_item_list", bag(sv, me)));
        s.route("game/lucky-bag", r -> open(s, r));
        s.route("game/lucky-bag-rate", r -> rates(s));
        // The room's lucky bag icon and the bags' pictures, served from the file domain.
        MaterialApi.stored("game/lucky-bag.png");
        for (BagType type : types(s).values()) MaterialApi.stored("game/lucky-bag-" + type.id + ".png");
    }

    /**
     * user/info bag_item_list: the gifts the caller has won and not yet given, as the gift picker's
     * bag reads them, and the prices of the room's fly-screens and the site-wide horn, which the
     * room's input reads from the items of effect room_bullet, broadcast_bullet and speaker (they
     * have no gift type, so the bag's pages pass over them).
     */
    private static JSONArray bag(ApiServer s, Store.UserRec me) {
        JSONArray list = new JSONArray();
        String[] effects = {"room_bullet", "broadcast_bullet", "speaker"};
        long[] prices = {RoomApi.BULLET_PRICE, RoomApi.BROADCAST_BULLET_PRICE, RoomApi.SPEAKER_PRICE};
        for (int i = 0; i < effects.length; i++) {
            JSONObject effect = new JSONObject(true);
            effect.put("effect", effects[i]);
            JSONObject priced = new JSONObject(true);
            priced.put("price", String.valueOf(prices[i]));
            priced.put("item", effect);
            list.add(priced);
        }
        for (Map.Entry<String, Long> e : won(s, me.uid).entrySet()) {
            WalletApi.Gift g = WalletApi.GIFTS.get(e.getKey());
            JSONObject item = g.toJson();
            item.put("effect", "");
            item.put("combo", "0");
            JSONObject row = new JSONObject(true);
            row.put("id", g.id);
            row.put("type", "gift");
            row.put("type_id", g.id);
            row.put("number", String.valueOf(e.getValue()));
            row.put("price", String.valueOf(g.price));
            row.put("item", item);
            list.add(row);
        }
        return list;
    }

    /** A gift sent from the bag (gift-log/create created_from=bag): number of it leave the sender's bag. */
    static void takeFromBag(ApiServer s, Store.UserRec me, WalletApi.Gift gift, long number) throws ApiError {
        Map<String, Long> bag = won(s, me.uid);
        long held = bag.getOrDefault(gift.id, 0L);
        if (held < number) throw new ApiError("param_err", "背包里的「" + gift.name + "」只有" + held + "个");
        if (held == number) bag.remove(gift.id);
        else bag.put(gift.id, held - number);
    }

    /** game/lucky-bag: opens open_num bags of type type_id at coin_price each. */
    private static Object open(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        BagType type = types(s).get(r.str("type_id"));
        if (type == null) throw new ApiError("param_err", "福袋不存在");
        if (!java.util.Arrays.asList(type.numbers).contains(r.str("open_num"))) {
            throw new ApiError("param_err", "请选择开启数量");
        }
        if (r.num("coin_price", 0) != type.price) throw new ApiError("param_err", "福袋价格已变，请重新打开");
        long number = Long.parseLong(r.str("open_num"));
        long cost = type.price * number;
        if (me.coins < cost) throw new ApiError("no_coin", "金币不足，还差" + (cost - me.coins) + "金币");
        me.coins -= cost;
        me.spent += cost;
        me.ledger.add(new Store.Entry(InfoApi.now(), "开启" + type.name + "x" + number, -cost, 0, me.coins, me.money));
        Map<String, Long> drawn = new LinkedHashMap<>();
        for (long i = 0; i < number; i++) {
            long[] prize = type.draw();
            drawn.merge(String.valueOf(prize[0]), prize[1], Long::sum);
        }
        JSONArray list = new JSONArray();
        List<String> texts = new ArrayList<>();
        for (Map.Entry<String, Long> e : drawn.entrySet()) {
            WalletApi.Gift g = WalletApi.GIFTS.get(e.getKey());
            won(s, me.uid).merge(g.id, e.getValue(), Long::sum);
            JSONObject row = new JSONObject(true);
            row.put("gift_name", g.name);
            row.put("gift_num", String.valueOf(e.getValue()));
            row.put("image", "gift/" + g.id + ".png");
            list.add(row);
            texts.add(g.name + "x" + e.getValue());
        }
        announce(s, me, type, number, String.join("、", texts));
        JSONObject o = new JSONObject(true);
        o.put("list", list);
        o.put("has_coin", String.valueOf(me.coins));
        return o;
    }

    /** Tells the open room the opener is in what they won, with a link to the lucky bag. */
    private static void announce(ApiServer s, Store.UserRec me, BagType type, long number, String prizes) {
        for (Store.Room room : s.store.rooms.values()) {
            if (!room.open || (room.id != me.uid && !room.viewers.contains(me.uid))) continue;
            JSONObject custom = new JSONObject(true);
            custom.put("action", "game/lucky-bag");
            custom.put("title", "我也要开");
            JSONArray customs = new JSONArray();
            customs.add(custom);
            JSONObject data = new JSONObject(true);
            data.put("content", me.nickname + "开启" + type.name + "x" + number + "，获得" + prizes + "，[##]");
            data.put("custom", customs);
            RoomApi.publish(s, room, "text", data);
        }
    }

    /** The page of the odds (the room icon's link): each type's prizes and their chances. */
    private static Object rates(ApiServer s) {
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>福袋概率公示</title></head><body>");
        for (BagType type : types(s).values()) {
            b.append("<h3>").append(type.name).append("（").append(type.price).append("金币/个）</h3><ul>");
            long total = type.totalWeight();
            for (long[] p : type.prizes) {
                b.append("<li>").append(prizeText(p)).append("：")
                        .append(String.format("%.2f", p[2] * 100.0 / total)).append("%</li>");
            }
            b.append("</ul>");
        }
        return b.append("</body></html>").toString();
    }
}
