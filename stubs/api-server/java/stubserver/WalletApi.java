package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in for the app's API server (see ApiServer): gifts and coins. Holds the gift
 * catalogue (user/info gift_list), and for gift-log/create takes the price from the sender's
 * coins (refusing with no_coin when they fall short; no payment reaches this machine, so coins
 * only come from what the server itself grants), credits the recipient's money and income, books
 * both sides in their coin logs (user/info coin_log_list; the gift wall counts what came in), and
 * delivers the gift to the recipient as a chat message with the coin logs of both sides (and,
 * sent in an open room, to the room's topic). Also moves coins between users (pay/transfer) and
 * turns money into coins (pay/exchange, the amounts of money_exchange_data). gift-log/group gives
 * a gift to several users of a room at once; withdraw/create applies for the balance. A gift sent
 * from the sender's bag (created_from=bag, the gifts won in GameApi) is taken from there instead of
 * their coins. 给TA兑换's recipient (user/set-pay-to-uid) is kept for the caller's next visit
 * (user/info pay_to_user_info).
 */
final class WalletApi {

    /** One gift of the catalogue. */
    static final class Gift {
        final String id;
        final String name;
        final int price;
        /** Sent again and again as one combo (the picker's combo button). */
        final boolean combo;
        /** How long its effect (effectPic) plays, in ms; 0 for a gift without one. */
        final long effectMs;

        Gift(String id, String name, int price, boolean combo, long effectMs) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.combo = combo;
            this.effectMs = effectMs;
        }

        /** The file of its effect on the file domain, or "" for none. */
        String effectPic() {
            return effectMs > 0 ? "gift/" + id + ".webp" : "";
        }

        JSONObject toJson() {
            JSONObject o = new JSONObject(true);
            o.put("id", id);
            o.put("name", name);
            o.put("filename", "gift/" + id + ".png");
            o.put("price", price);
            // Bought with coins, not taken from the bag.
            o.put("pack", "0");
            JSONArray nums = new JSONArray();
            nums.add(1);
            nums.add(10);
            nums.add(99);
            o.put("send_number", nums);
            o.put("combo", combo);
            o.put("effect_pic", effectPic());
            o.put("effect_length", effectMs);
            o.put("effect_audio", "");
            return o;
        }
    }

    /** Share of a gift's price that reaches the recipient, in percent. */
    static final int RECIPIENT_SHARE = 50;
    static final Map<String, Gift> GIFTS = new LinkedHashMap<>();

    static {
        // id, name, price, combo, effect ms: the small gifts go in combos, the dear ones play an effect.
        String[][] g = {{"1", "玫瑰", "1", "1", "0"}, {"2", "棒棒糖", "10", "1", "0"}, {"3", "爱心", "52", "1", "0"},
                {"4", "钻戒", "520", "0", "3000"}, {"5", "跑车", "1314", "0", "4000"}};
        for (String[] x : g) GIFTS.put(x[0], new Gift(x[0], x[1], Integer.parseInt(x[2]), "1".equals(x[3]), Long.parseLong(x[4])));
    }

    private WalletApi() {
    }

    static void register(ApiServer s) {
        s.route("gift-log/create", r -> send(s, r));
        s.route("gift-log/group", r -> group(s, r));
        // The gifts' pictures and the effects of the effect gifts, served from the file domain.
        for (Gift g : GIFTS.values()) {
            MaterialApi.stored("gift/" + g.id + ".png");
            if (g.effectMs > 0) OssStore.OBJECTS.computeIfAbsent(g.effectPic(), k -> BottleApi.animatedWebp(0xFF000000 | k.hashCode()));
        }
        s.route("pay/transfer", r -> transfer(s, r));
        // The exchange of money for coins (pay/exchange) and the withdrawal application
        // (withdraw/create) are served here, so their switches are on.
        s.config.sys.put("show_exchange", "1");
        s.config.sys.put("show_withdraw", "1");
        s.route("pay/exchange", r -> exchange(r));
        s.route("withdraw/create", r -> withdraw(s, r));
        InfoApi.field("money_exchange_data", (s2, r, me, t, o) -> o.put("money_exchange_data", exchangeOptions()));
        s.route("user/set-pay-to-uid", r -> {
            Store.UserRec me = r.me();
            Store.UserRec to = s.store.user((int) r.num("uid", 0));
            if (to == null) throw new ApiError("user_not_exist", "用户不存在");
            if (to.uid == me.uid) throw new ApiError("param_err", "不能选择自己");
            PAY_TO.put(me, to.uid);
            return new JSONObject();
        });
        InfoApi.field("pay_to_user_info", (s2, r, me, t, o) -> {
            Store.UserRec to = s2.store.user(PAY_TO.getOrDefault(me, 0));
            if (to == null) return;
            JSONObject u = new JSONObject(true);
            u.put("uid", String.valueOf(to.uid));
            u.put("nickname", to.nickname);
            u.put("avatar", to.avatar);
            u.put("wealth_level", InfoApi.level(to.spent));
            o.put("pay_to_user_info", u);
        });
    }

    /** The recipient each user chose under 给TA兑换: user -> uid. */
    static final Map<Store.UserRec, Integer> PAY_TO = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** Coins given for 100 of money in an exchange, and the amounts of money offered. */
    static final int EXCHANGE_RATE = 100;
    static final int[] EXCHANGE_AMOUNTS = {10, 50, 100, 500};

    static JSONObject exchangeOptions() {
        JSONArray list = new JSONArray();
        for (int money : EXCHANGE_AMOUNTS) {
            JSONObject o = new JSONObject(true);
            o.put("money", money);
            o.put("coin", String.valueOf((long) money * EXCHANGE_RATE / 100));
            list.add(o);
        }
        JSONObject o = new JSONObject(true);
        o.put("checked_id", 0);
        o.put("list", list);
        return o;
    }

    /** pay/exchange: money (row=money) of the caller turned into coins at EXCHANGE_RATE. */
    private static Object exchange(Req r) throws ApiError {
        Store.UserRec me = r.me();
        if (!"money".equals(r.str("row"))) throw new ApiError("param_err", "参数错误");
        long money = r.num("money", 0);
        if (money < 1) throw new ApiError("param_err", "请选择兑换金额");
        if (me.money < money) throw new ApiError("no_money", "余额不足，还差" + (money - me.money));
        long coins = money * EXCHANGE_RATE / 100;
        me.money -= money;
        me.coins += coins;
        me.ledger.add(new Store.Entry(InfoApi.now(), "余额兑换金币", coins, -money, me.coins, me.money));
        JSONObject o = new JSONObject(true);
        o.put("coins", me.coins);
        o.put("money", me.money);
        return o;
    }

    /** The least balance that can be applied for; an application takes the whole balance. */
    static final long MIN_WITHDRAW = 50;

    /**
     * withdraw/create (row=money): applies for the caller's whole balance, from MIN_WITHDRAW on. The
     * balance leaves at once and the application is recorded; the payout is a payment service
     * this machine has none of, so it stays pending.
     */
    private static Object withdraw(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        if (!"money".equals(r.str("row"))) throw new ApiError("param_err", "参数错误");
        long amount = me.money;
        if (amount <= 0) throw new ApiError("no_money", "暂无可提现的余额");
        if (amount < MIN_WITHDRAW) throw new ApiError("no_money", "余额满" + MIN_WITHDRAW + "才可申请提现，还差" + (MIN_WITHDRAW - amount));
        long now = InfoApi.now();
        me.money = 0;
        me.ledger.add(new Store.Entry(now, "申请提现", 0, -amount, me.coins, me.money));
        s.store.withdrawals.add(new long[]{me.uid, amount, now});
        JSONObject o = new JSONObject(true);
        o.put("msg", "提现申请已提交（" + amount + "），等待审核");
        o.put("money", me.money);
        return o;
    }

    static JSONArray giftList() {
        JSONArray a = new JSONArray();
        for (Gift g : GIFTS.values()) a.add(g.toJson());
        return a;
    }

    private static Object send(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        Gift gift = GIFTS.get(r.str("gift_id"));
        if (gift == null) throw new ApiError("param_err", "礼物不存在");
        Store.UserRec to = s.store.user((int) r.num("to_uid", 0));
        if (to == null) throw new ApiError("user_not_exist", "用户不存在");
        if (to.uid == me.uid) throw new ApiError("param_err", "不能给自己送礼物");
        long number = r.num("number", 1);
        if (number < 1 || number > 9999) throw new ApiError("param_err", "礼物数量不正确");
        long cost = gift.price * number;
        // A gift from the bag (created_from=bag) was paid for when it was won: it leaves the bag, no coins.
        boolean fromBag = "bag".equals(r.str("created_from"));
        if (fromBag) {
            GameApi.takeFromBag(s, me, gift, number);
        } else if (me.coins < cost) {
            throw new ApiError("no_coin", "金币不足，还差" + (cost - me.coins) + "金币");
        }
        long income = cost * RECIPIENT_SHARE / 100;
        long now = InfoApi.now();
        pay(me, to, fromBag ? 0 : cost, income, "送" + (fromBag ? "背包" : "") + "礼物「" + gift.name + "」x" + number + "给" + to.nickname,
                "收到" + me.nickname + "的礼物「" + gift.name + "」x" + number, now);
        if (fromBag) to.earned += cost;
        to.giftsReceived.merge(gift.id, number, Long::sum);
        if ("skill".equals(r.str("created_from"))) SkillApi.asked(s, to, (int) r.num("skill_id", 0));
        long logId = s.store.nextTextId();

        JSONObject mine = coinLog(logId, me, to, fromBag ? 0 : cost, 0);
        JSONObject theirs = coinLog(logId, me, to, 0, income);
        theirs.put("has_coins", to.coins);
        theirs.put("has_money", to.money);
        JSONObject logs = new JSONObject(true);
        logs.put(String.valueOf(me.uid), mine);
        logs.put(String.valueOf(to.uid), theirs);

        JSONObject data = gift.toJson();
        data.put("data_type", "gift");
        data.put("number", number);
        data.put("coin_log", logs);
        JSONObject msg = ChatApi.deliver(s, me, to, data);
        Store.Room room = s.store.rooms.get((int) r.num("roomid", 0));
        JSONObject o = new JSONObject(true);
        if (room != null && room.open) {
            // In a room the sender is answered as the room hears it, with their own coin log.
            JSONObject inRoom = RoomApi.publishGift(s, room, logId, me, to, gift, number, income);
            PkApi.gift(s, room, me, to, cost);
            o.put("gift_log", inRoom.get("gift_log"));
            JSONObject answer = new JSONObject(true);
            answer.putAll(mine);
            answer.putAll(inRoom.getJSONObject("coin_log"));
            mine = answer;
        }
        o.put("coin_log", mine);
        o.put("msg", msg);
        return o;
    }

    /**
     * gift-log/group: the gift, number of it each, to several users of an open room at once (to_uid:
     * their uids joined by ","), from the sender's coins or bag (created_from=bag). The room hears it
     * as one group gift (group_gift_log); the sender is answered with the same and their coins.
     */
    private static Object group(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        Gift gift = GIFTS.get(r.str("gift_id"));
        if (gift == null) throw new ApiError("param_err", "礼物不存在");
        Store.Room room = s.store.rooms.get((int) r.num("roomid", 0));
        if (room == null || !room.open) throw new ApiError("param_err", "房间未开播");
        java.util.List<Store.UserRec> tos = new java.util.ArrayList<>();
        for (String id : r.str("to_uid").split(",")) {
            Store.UserRec to = id.trim().matches("\\d{1,9}") ? s.store.user(Integer.parseInt(id.trim())) : null;
            if (to == null) throw new ApiError("user_not_exist", "用户不存在");
            if (to.uid == me.uid) throw new ApiError("param_err", "不能给自己送礼物");
            if (!tos.contains(to)) tos.add(to);
        }
        long number = r.num("number", 1);
        if (number < 1 || number > 9999) throw new ApiError("param_err", "礼物数量不正确");
        long each = gift.price * number;
        boolean fromBag = "bag".equals(r.str("created_from"));
        if (fromBag) {
            GameApi.takeFromBag(s, me, gift, number * tos.size());
        } else if (me.coins < each * tos.size()) {
            throw new ApiError("no_coin", "金币不足，还差" + (each * tos.size() - me.coins) + "金币");
        }
        long now = InfoApi.now();
        JSONArray group = new JSONArray();
        for (Store.UserRec to : tos) {
            pay(me, to, fromBag ? 0 : each, each * RECIPIENT_SHARE / 100, "送" + (fromBag ? "背包" : "") + "礼物「" + gift.name
                    + "」x" + number + "给" + to.nickname, "收到" + me.nickname + "的礼物「" + gift.name + "」x" + number, now);
            if (fromBag) to.earned += each;
            to.giftsReceived.merge(gift.id, number, Long::sum);
            PkApi.gift(s, room, me, to, each);
            JSONObject one = new JSONObject(true);
            one.put("uid", String.valueOf(to.uid));
            one.put("nickname", to.nickname);
            group.add(one);
        }
        JSONObject g = new JSONObject(true);
        // The group form reads the room's id from "id".
        g.put("id", room.id);
        g.put("gift_id", Integer.parseInt(gift.id));
        g.put("name", gift.name);
        g.put("filename", "gift/" + gift.id + ".png");
        g.put("number", (int) number);
        g.put("combo", 0);
        g.put("combo_number", (int) number);
        g.put("combo_new", "0");
        g.put("is_group", "1");
        g.put("created_by", me.uid);
        g.put("user_nickname", me.nickname);
        g.put("user_avatar", me.avatar);
        g.put("user_gender", me.gender);
        g.put("effect_pic", "");
        g.put("user_wealth_level", InfoApi.level(me.spent));
        g.put("user_wealth_level_percent", String.valueOf(RoomApi.levelPercent(me.spent)));
        g.put("at", now);
        JSONObject c = new JSONObject(true);
        c.put("room_rank", "");
        c.put("room_exp_text", "");
        JSONObject data = new JSONObject(true);
        data.put("gift_log", g);
        data.put("coin_log", c);
        data.put("group", group);
        RoomApi.publish(s, room, "group_gift_log", data);
        JSONObject mine = c.clone();
        mine.put("has_coins", me.coins);
        mine.put("send_time", now);
        JSONObject answer = new JSONObject(true);
        answer.putAll(data);
        answer.put("coin_log", mine);
        JSONObject o = new JSONObject(true);
        o.put("data", answer);
        return o;
    }

    /** Service fee of a coin transfer, in percent of the coins sent (at least 1 coin). */
    static final int TRANSFER_FEE = 5;

    static long transferFee(long number) {
        return Math.max(1, (number * TRANSFER_FEE + 99) / 100);
    }

    /**
     * pay/transfer: coins from the caller to to_uid; is_transfer=0 answers the fee and the total the
     * caller would pay, is_transfer=1 moves the coins and answers the transfer's chat message.
     */
    private static Object transfer(ApiServer s, Req r) throws ApiError {
        Store.UserRec me = r.me();
        Store.UserRec to = s.store.user((int) r.num("to_uid", 0));
        if (to == null) throw new ApiError("user_not_exist", "用户不存在");
        if (to.uid == me.uid) throw new ApiError("param_err", "不能转账给自己");
        long number = r.num("num", 0);
        if (number < 1) throw new ApiError("param_err", "请输入转账金额");
        long fee = transferFee(number);
        long cost = number + fee;
        if (me.coins < cost) throw new ApiError("no_coin", "金币不足，还差" + (cost - me.coins) + "金币");
        if (r.num("is_transfer", 0) != 1) {
            JSONObject o = new JSONObject(true);
            o.put("service_fee", fee);
            o.put("consume", cost);
            return o;
        }
        long now = InfoApi.now();
        me.coins -= cost;
        to.coins += number;
        me.ledger.add(new Store.Entry(now, "转账给" + to.nickname + "（手续费" + fee + "）", -cost, 0, me.coins, me.money));
        to.ledger.add(new Store.Entry(now, "收到" + me.nickname + "的转账", number, 0, to.coins, to.money));
        JSONObject data = new JSONObject(true);
        data.put("data_type", "transfer");
        data.put("transfer_money", String.valueOf(number));
        return ChatApi.deliver(s, me, to, data);
    }

    /** Moves cost coins from payer and income money to payee, and books both sides. */
    static void pay(Store.UserRec payer, Store.UserRec payee, long cost, long income, String payerText, String payeeText, long now) {
        payer.coins -= cost;
        payer.spent += cost;
        payee.money += income;
        payee.earned += cost;
        payee.incomes.add(new long[]{now, income});
        payer.ledger.add(new Store.Entry(now, payerText, -cost, 0, payer.coins, payer.money));
        payee.ledger.add(new Store.Entry(now, payeeText, 0, income, payee.coins, payee.money));
    }

    /** user/info coin_log_list: flow in|out, type money|beans|coins, day yyyy-MM-dd, paged, newest first. */
    static JSONArray coinLogList(Store.UserRec u, Req r) {
        String flow = r.str("flow"), type = r.str("type"), day = r.str("day");
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .withZone(java.time.ZoneOffset.ofHours(8));
        java.util.List<Store.Entry> list = new java.util.ArrayList<>();
        for (int i = u.ledger.size() - 1; i >= 0; i--) {
            Store.Entry e = u.ledger.get(i);
            long amount = "money".equals(type) || "beans".equals(type) ? e.money : e.coins != 0 ? e.coins : e.money;
            if ("money".equals(type) && e.money == 0) continue;
            if ("beans".equals(type)) continue;
            if ("in".equals(flow) && amount <= 0) continue;
            if ("out".equals(flow) && amount >= 0) continue;
            if (!day.isEmpty() && !f.format(java.time.Instant.ofEpochSecond(e.at)).startsWith(day)) continue;
            list.add(e);
        }
        JSONArray a = new JSONArray();
        for (Store.Entry e : InfoApi.page(list, r.page())) {
            JSONObject o = new JSONObject(true);
            String at = f.format(java.time.Instant.ofEpochSecond(e.at));
            o.put("type_text", e.text);
            o.put("created_at", at);
            o.put("date", at.substring(0, 10));
            o.put("coins", e.coins);
            o.put("money", e.money);
            o.put("has_coins", String.valueOf(e.hasCoins));
            o.put("has_money", String.valueOf(e.hasMoney));
            JSONObject text = new JSONObject();
            text.put("text", e.text);
            o.put("custom_text", text);
            a.add(o);
        }
        return a;
    }

    /** user/info withdraw_rule: where the balance comes from, and whether it can be withdrawn here. */
    static JSONArray withdrawRules(ApiServer s, Store.UserRec u) {
        JSONArray a = new JSONArray();
        JSONArray earn = new JSONArray();
        earn.add("收到的礼物，按礼物价值的" + RECIPIENT_SHARE + "%计入余额");
        earn.add("视频、语音通话，按通话费用的" + RECIPIENT_SHARE + "%计入余额");
        earn.add("累计收益：" + u.earned * RECIPIENT_SHARE / 100);
        a.add(rule("收益规则", earn));
        JSONArray out = new JSONArray();
        out.add("1".equals(s.config.sys.get("show_withdraw")) ? "余额满" + MIN_WITHDRAW + "可申请提现，每次提现全部余额" : "暂未开放提现");
        long pending = 0;
        for (long[] w : s.store.withdrawals) if (w[0] == u.uid) pending += w[1];
        if (pending > 0) out.add("审核中的提现：" + pending);
        out.add("1".equals(s.config.sys.get("show_exchange")) ? "余额可兑换金币" : "暂未开放兑换金币");
        a.add(rule("提现规则", out));
        return a;
    }

    private static JSONObject rule(String title, JSONArray lines) {
        JSONObject o = new JSONObject(true);
        o.put("title", title);
        o.put("rules_list", lines);
        return o;
    }

    /** user/info gift_wall: the gifts u received, with their numbers. */
    static JSONArray giftWall(Store.UserRec u) {
        JSONArray a = new JSONArray();
        for (java.util.Map.Entry<String, Long> e : u.giftsReceived.entrySet()) {
            Gift g = GIFTS.get(e.getKey());
            if (g == null) continue;
            JSONObject o = new JSONObject(true);
            o.put("gift_name", g.name);
            o.put("gift_pic", "gift/" + g.id + ".png");
            o.put("num", e.getValue());
            a.add(o);
        }
        return a;
    }

    private static JSONObject coinLog(long id, Store.UserRec from, Store.UserRec to, long coins, long money) {
        JSONObject l = new JSONObject(true);
        l.put("id", id);
        l.put("uid", from.uid);
        l.put("to_uid", to.uid);
        l.put("coins", coins);
        l.put("has_coins", from.coins);
        l.put("money", money);
        l.put("has_money", from.money);
        l.put("to_uid_coins", coins);
        l.put("beans", 0);
        l.put("has_beans", from.beans);
        l.put("updated_at", InfoApi.now());
        return l;
    }
}
