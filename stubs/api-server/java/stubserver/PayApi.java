package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Part of the stand-in for the app's API server (see ApiServer): recharging. Offers the coin
 * packages and the payment channels (user/info pay_index), and creates orders (pay/create-order,
 * pay/start) with what the WeChat and Alipay SDKs are handed. No payment channel reaches this
 * machine and none notifies this server, so every order stays unpaid and no coins are credited;
 * pay/check says so.
 */
final class PayApi {

    /** Coin packages: name, coins, price in yuan. */
    private static final String[][] GOODS = {
            {"coins_60", "60", "6"}, {"coins_300", "300", "30"}, {"coins_980", "980", "98"}, {"coins_2980", "2980", "298"}};

    private PayApi() {
    }

    static void register(ApiServer s) {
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

    private static Object create(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        String[] goods = null;
        for (String[] g : GOODS) if (g[0].equals(r.str("goods_id"))) goods = g;
        if (goods == null) throw new ApiError("param_err", "商品不存在");
        String channel = r.str("pay_id");
        if (!"1".equals(channel) && !"2".equals(channel)) throw new ApiError("param_err", "不支持的支付方式");
        int forUid = me.uid;
        if (r.has("to_uid")) {
            Store.UserRec to = s.store.user((int) r.num("to_uid", 0));
            if (to == null) throw new ApiError("user_not_exist", "用户不存在");
            forUid = to.uid;
        }
        long now = InfoApi.now();
        String id = now + "_" + me.uid + "_" + Crypto.randomHex(3);
        long fen = Long.parseLong(goods[2]) * 100;
        Store.Order o = new Store.Order(id, me.uid, forUid, goods[0], Long.parseLong(goods[1]), fen, channel, now);
        s.store.orders.put(id, o);
        JSONObject out = new JSONObject(true);
        out.put("orderId", id);
        out.put("alipay", "out_trade_no=" + id + "&total_amount=" + goods[2] + ".00&subject=" + goods[1] + "金币");
        JSONObject wx = new JSONObject(true);
        wx.put("appId", "");
        wx.put("partnerId", "");
        wx.put("prepayId", "prepay_" + Crypto.randomHex(8));
        wx.put("timestamp", String.valueOf(now));
        wx.put("nonceStr", Crypto.randomHex(8));
        wx.put("package_", "Sign=WXPay");
        wx.put("sign", Crypto.md5(id + now).toUpperCase());
        out.put("wechat", wx);
        return out;
    }
}
