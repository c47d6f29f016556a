package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Part of the stand-in for the app's API server (see ApiServer): recharging. Offers the coin
 * packages and the payment channels (user/info pay_index), registers orders (pay/start: a VIP) and
 * makes the channel's order with what the WeChat and Alipay SDKs are handed (pay/create-order: for
 * an order pay/start registered, or for coins, a first-recharge bag or a noble rank's term). No
 * payment channel reaches this machine and none notifies this server, so every order stays unpaid
 * and no coins, VIP, rank or bag are granted; pay/check says so. The first-recharge bags
 * (first_pay_status, first_pay_gift) stay on offer until a paid order exists, and pay_type_list /
 * pay_config feed the pay dialog.
 */
final class PayApi {

    /** Coin packages: name, coins, price in yuan. */
    private static final String[][] GOODS = {
            {"coins_60", "60", "6"}, {"coins_300", "300", "30"}, {"coins_980", "980", "98"}, {"coins_2980", "2980", "298"}};

    private PayApi() {
    }

    /** First-recharge bags: id, title, price in yuan, coins inside, gift id inside. */
    private static final String[][] FIRST_PAY_BAGS = {{"first_6", "6元首充礼包", "6", "120", "1"}, {"first_30", "30元首充礼包", "30", "600", "3"}};

    static void register(ApiServer s) {
        InfoApi.field("first_pay_status", (s2, r, me, t, o) -> o.put("first_pay_status", hasPaid(s, me) ? "0" : "1"));
        InfoApi.field("first_pay_gift", (s2, r, me, t, o) -> o.put("first_pay_gift", firstPayGift(s, me)));
        InfoApi.field("pay_type_list", (s2, r, me, t, o) -> o.put("pay_type_list", payTypes()));
        InfoApi.field("pay_config", (s2, r, me, t, o) -> o.put("pay_config", payConfig()));
        s.route("pay/create-order", r -> create(s, r));
        s.route("pay/start", r -> {
            Store.UserRec me = r.me();
            String oid = r.str("oid");
            if (oid.isEmpty()) throw new ApiError("param_err", "订单号不能为空");
            long price = r.num("price", 0) * Math.max(1, r.num("number", 1));
            Store.Order o = new Store.Order(oid, me.uid, me.uid, r.has("type") ? r.str("type") : "coins",
                    0, price * 100, r.str("sys_pay_type"), InfoApi.now());
            s.store.orders.put(oid, o);
            JSONObject out = new JSONObject(true);
            out.put("oid", oid);
            out.put("pay_status", o.status);
            return out;
        });
        s.route("pay/check", r -> {
            Store.UserRec me = r.me();
            String oid = r.has("oid") ? r.str("oid") : r.str("order_id");
            Store.Order o = s.store.orders.get(oid);
            if (o == null || o.uid != me.uid) throw new ApiError("order_not_exist", "订单不存在");
            JSONObject out = new JSONObject(true);
            out.put("oid", o.id);
            out.put("pay_status", o.status);
            out.put("is_pay", "paid".equals(o.status) ? 1 : 0);
            out.put("coins", me.coins);
            return out;
        });
    }

    /** Whether u has a paid recharge order. */
    static boolean hasPaid(ApiServer s, Store.UserRec u) {
        for (Store.Order o : s.store.orders.values()) if (o.uid == u.uid && "paid".equals(o.status)) return true;
        return false;
    }

    /** The first-recharge bags, buyable until the first recharge is paid. */
    static JSONObject firstPayGift(ApiServer s, Store.UserRec me) {
        boolean paid = hasPaid(s, me);
        JSONArray bags = new JSONArray();
        for (String[] b : FIRST_PAY_BAGS) {
            JSONObject bag = new JSONObject(true);
            bag.put("id", b[0]);
            bag.put("title", b[1]);
            bag.put("price", b[2]);
            bag.put("category", "first_pay");
            bag.put("button_click", paid ? 0 : 1);
            JSONObject attr = new JSONObject(true);
            attr.put("title_color", "#FF6A8E");
            attr.put("bg_color", "#FFF0F4");
            attr.put("button_color", "#FC3672");
            bag.put("attr", attr);
            JSONArray items = new JSONArray();
            JSONObject coins = new JSONObject(true);
            coins.put("name", "金币");
            coins.put("num", "x" + b[3]);
            coins.put("pic", "");
            coins.put("intro", b[3] + "金币");
            items.add(coins);
            WalletApi.Gift g = WalletApi.GIFTS.get(b[4]);
            JSONObject gift = new JSONObject(true);
            gift.put("name", g.name);
            gift.put("num", "x1");
            gift.put("pic", "gift/" + g.id + ".png");
            gift.put("intro", "礼物「" + g.name + "」");
            items.add(gift);
            bag.put("list", items);
            bags.add(bag);
        }
        JSONArray rule = new JSONArray();
        rule.add("每位用户仅可购买一次首充礼包");
        rule.add("礼包内的金币与礼物在支付成功后到账");
        JSONObject o = new JSONObject(true);
        o.put("item", bags);
        o.put("rule", rule);
        return o;
    }

    /** The payment channels of the pay dialog. */
    static JSONArray payTypes() {
        JSONArray a = new JSONArray();
        String[][] types = {{"wx", "xqt_wx_wap"}, {"alipay", "alipay"}};
        for (String[] t : types) {
            JSONObject o = new JSONObject(true);
            o.put("client", t[0]);
            o.put("code", t[1]);
            a.add(o);
        }
        return a;
    }

    /** The coin packages as the pay dialog's config lists them. */
    static JSONObject payConfig() {
        JSONArray list = new JSONArray();
        for (String[] g : GOODS) {
            JSONObject o = new JSONObject(true);
            o.put("coin", g[1]);
            o.put("money", Integer.parseInt(g[2]));
            o.put("rmb", g[2]);
            list.add(o);
        }
        JSONObject o = new JSONObject(true);
        o.put("checked_id", 0);
        o.put("agree", "1");
        o.put("list", list);
        o.put("vip", java.util.Arrays.asList(StoreApi.VIP_MONTHS));
        return o;
    }

    static JSONObject payIndex() {
        JSONArray goods = new JSONArray();
        for (int i = 0; i < GOODS.length; i++) {
            JSONObject g = new JSONObject(true);
            g.put("id", String.valueOf(i + 1));
            g.put("name", GOODS[i][0]);
            g.put("money", GOODS[i][1]);
            g.put("price", GOODS[i][2]);
            g.put("give_money", "0");
            g.put("is_selected", i == 0 ? 1 : 0);
            goods.add(g);
        }
        JSONArray pays = new JSONArray();
        String[][] channels = {{"1", "微信支付", "1"}, {"2", "支付宝", "2"}};
        for (int i = 0; i < channels.length; i++) {
            JSONObject p = new JSONObject(true);
            p.put("id", channels[i][0]);
            p.put("name", channels[i][1]);
            p.put("app_id", "");
            p.put("mch_id", "");
            p.put("key", "");
            p.put("type", Integer.parseInt(channels[i][2]));
            p.put("is_selected", i == 0 ? 1 : 0);
            pays.add(p);
        }
        JSONObject o = new JSONObject(true);
        o.put("goods_list", goods);
        o.put("pay_list", pays);
        return o;
    }

    /** What pay/create-order sells: id, coins it brings, price in yuan, the channel's subject; null for none. */
    private static String[] goods(String id) {
        for (String[] g : GOODS) if (g[0].equals(id)) return new String[]{g[0], g[1], g[2], g[1] + "金币"};
        for (String[] b : FIRST_PAY_BAGS) if (b[0].equals(id)) return new String[]{b[0], b[3], b[2], b[1]};
        return NobleApi.goods(id);
    }

    /**
     * The channel's order: for the caller's order that pay/start registered (oid, a VIP), or a new
     * order of the goods (goods_id: coins, a first-recharge bag, a noble rank's term).
     */
    private static Object create(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        String channel = r.str("pay_id");
        if (!"1".equals(channel) && !"2".equals(channel)) throw new ApiError("param_err", "不支持的支付方式");
        long now = InfoApi.now();
        Store.Order o;
        String subject;
        if (r.has("oid")) {
            o = s.store.orders.get(r.str("oid"));
            if (o == null || o.uid != me.uid) throw new ApiError("order_not_exist", "订单不存在");
            subject = o.goods;
        } else {
            String[] goods = goods(r.str("goods_id"));
            if (goods == null) throw new ApiError("param_err", "商品不存在");
            int forUid = me.uid;
            if (r.has("to_uid")) {
                Store.UserRec to = s.store.user((int) r.num("to_uid", 0));
                if (to == null) throw new ApiError("user_not_exist", "用户不存在");
                forUid = to.uid;
            }
            String id = now + "_" + me.uid + "_" + Crypto.randomHex(3);
            o = new Store.Order(id, me.uid, forUid, goods[0], Long.parseLong(goods[1]), Long.parseLong(goods[2]) * 100, channel, now);
            s.store.orders.put(id, o);
            subject = goods[3];
        }
        JSONObject out = new JSONObject(true);
        out.put("orderId", o.id);
        out.put("alipay", "out_trade_no=" + o.id + "&total_amount=" + o.priceFen / 100 + ".00&subject=" + subject);
        JSONObject wx = new JSONObject(true);
        wx.put("appId", "");
        wx.put("partnerId", "");
        wx.put("prepayId", "prepay_" + Crypto.randomHex(8));
        wx.put("timestamp", String.valueOf(now));
        wx.put("nonceStr", Crypto.randomHex(8));
        wx.put("package_", "Sign=WXPay");
        wx.put("sign", Crypto.md5(o.id + now).toUpperCase());
        out.put("wechat", wx);
        return out;
    }
}
