package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.config.AppConstants;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.PayTypeListBean;
import com.pelvonor.chat.modules.recharge.model.PayOrder;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The payment channel of a pay type's code: a code naming Alipay (alipay, xqt_ali_app, aibei_ali...)
 * pays through the Alipay app, the others the server offers through the WeChat app, as the recharge
 * pages pay for coins. The server makes the channel's order (pay/create-order) for the VIP order that
 * startVipPay registered (oid), or for the goods that buy names (goods_id).
 */
public class ChannelPay extends BasePay {

    private final boolean alipay;

    public ChannelPay(String code) {
        alipay = code.toLowerCase().contains("ali");
    }

    @Override
    public void vipPay(Activity activity, int price, String oid, PayTypeListBean payTypeListBean) {
        pay(activity, "oid", oid);
    }

    @Override
    public void buyPay(Activity activity, int price, String category, String goodsId, PayTypeListBean payTypeListBean) {
        pay(activity, "goods_id", String.valueOf(goodsId));
    }

    private void pay(Activity activity, String key, String value) {
        this.activity = activity;
        // As on the recharge pages, WeChat is looked for before its order is made.
        if (!alipay && !isWechatInstalled()) return;
        Map<String, String> params = new HashMap<>();
        params.put("pay_id", alipay ? "2" : "1");
        params.put(key, value);
        MySingleton.getInstance().sendRequest(new NormalPostRequest(ApiUtils.createOrder(), response -> {
            if (!MySingleton.showErrorCode(activity, response)) {
                PayOrder order = JSON.parseObject(response.toString(), PayOrder.class);
                if (alipay) payByAliPay(order); else payByWechat(order);
            }
        }, error -> MySingleton.showVolleyError(activity, error), params));
    }

    private void payByAliPay(PayOrder order) {
        // payV2 waits for the Alipay app, so it runs off the main thread; only "9000" is paid.
        new Thread(() -> {
            String status = new PayTask(activity).payV2(order.getAlipay(), true).get("resultStatus");
            activity.runOnUiThread(() -> ToastUtils.getInstance().showToast(
                    activity.getString("9000".equals(status) ? R.string.pay_suc : R.string.pay_fail)));
        }).start();
    }

    private void payByWechat(PayOrder order) {
        PayOrder.WechatOrder wechat = order.getWechat();
        if (wechat == null) return;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, wechat.getAppId(), false);
        api.registerApp(wechat.getAppId());
        PayReq request = new PayReq();
        request.appId = wechat.getAppId();
        request.partnerId = wechat.getPartnerId();
        request.prepayId = wechat.getPrepayId();
        request.packageValue = wechat.getPackage_();
        request.nonceStr = wechat.getNonceStr();
        request.timeStamp = wechat.getTimestamp();
        request.sign = wechat.getSign();
        api.sendReq(request);
    }

    private boolean isWechatInstalled() {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, AppConstants._WE_CHAT_PAY_APP_ID_, true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(activity.getString(R.string.install_wechat));
            return false;
        }
        return true;
    }
}
