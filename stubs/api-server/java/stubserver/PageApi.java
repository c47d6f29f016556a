package stubserver;

import com.alibaba.fastjson.JSONObject;

/**
 * Part of the stand-in for the app's API server (see ApiServer): the web pages the app opens in
 * its WebView (user and privacy agreements, the other agreements and the VIP rules), and the
 * app-level settings the start reads (which login page to show, the menu of the home tabs).
 */
final class PageApi {

    private PageApi() {
    }

    static void register(ApiServer s) {
        s.route("agreement/user", r -> page("用户协议",
                "欢迎使用本应用。注册或登录即表示你同意遵守本协议。",
                "你应提供真实的手机号码并妥善保管账号；不得发布违法、侵权或骚扰他人的内容。",
                "平台可根据法律法规和平台规则处理违规账号。"));
        s.route("agreement/privacy", r -> page("隐私政策",
                "我们收集你主动提供的手机号、昵称、头像、生日和兴趣，用于登录和展示你的资料。",
                "在你授权后，我们使用你的位置向你展示附近的用户；你可以随时在系统设置中关闭。",
                "我们不会向第三方出售你的个人信息。"));
        s.route("agreement/recharge", r -> page("充值协议",
                "充值获得的金币仅可用于本应用内的消费，不可兑换为现金。"));
        s.route("agreement/broad-caster", r -> page("主播协议",
                "开播前请完成实名认证，直播内容须遵守法律法规和平台规则。"));
        s.route("agreement/withdraw", r -> page("提现协议",
                "提现需完成实名认证，到账时间以支付渠道为准。"));
        // The host's own root is the page of rules the VIP screen opens.
        s.route("", r -> page("会员规则",
                "开通会员后，在有效期内享有所开通等级的会员特权。",
                "会员到期后特权失效，续费后恢复。"));
        s.route("site/menu", r -> s.config.menu());
        s.route("app/login-page-type", r -> {
            JSONObject o = new JSONObject();
            // 0: the app's own login page.
            o.put("login_page_type", "0");
            return o;
        });
    }

    private static String page(String title, String... paragraphs) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">")
                .append("<title>").append(title).append("</title></head><body>")
                .append("<h2>").append(title).append("</h2>");
        for (String p : paragraphs) sb.append("<p>").append(p).append("</p>");
        return sb.append("</body></html>").toString();
    }
}
