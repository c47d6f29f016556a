/*
 * Base for payment channels that register an order with the server before paying. startVipPay
 * builds an order id and queues a pay-start request. When the reply carries no error, it hands the
 * total price to the subclass's vipPay. doPayStart only registers the order and shows errors. buy
 * forwards the total to buyPay, which does nothing unless a subclass overrides it.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PayTypeListBean;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public abstract class BasePay {

    /**
     * Used for error display in doPayStart; in startVipPay the parameter of the same name shadows
     * it.
     */
    protected Activity activity;

    public void doPayStart(String oid, int pay_config_id, String sys_pay_type, int price, int number){
        final String url = ApiUtils.getApiPayStart(
                "&sys_pay_type=" + sys_pay_type
                        + "&oid=" + oid
                        + "&price=" + price
                        + "&number=" + number
                        + "&pay_config_id=" + pay_config_id
        );
        com.android.volley.toolbox.JsonObjectRequest payStartRequest = new com.android.volley.toolbox.JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // showErrorCode shows any error in the reply; its result is ignored here, so a
                    // successful reply starts no further step.
                    MySingleton.showErrorCode(activity, jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });

        // Initial timeout of 5 s with up to three retries; with Volley's default multiplier of 1,
        // each retry doubles the timeout: 5 s, 10 s, 20 s, 40 s.
        payStartRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                5000,
                3,
                com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        MySingleton.getInstance().getRequestQueue().add(payStartRequest);
    }

    public void startVipPay(Activity activity, int price, String type_id, final int number, int pay_config_id, final PayTypeListBean payTypeListBean){
        long userId = PreferenceManager.getInstance().getUserId();
        // Order id is the current millisecond time, an underscore and the user id, e.g. 1000 ms
        // and user 42 give "1000_42"; the same id is sent here and passed to vipPay.
        final String oid = System.currentTimeMillis() + "_" + userId;

        final String url = ApiUtils.getApiPayStart(
                "&type=vip"
                        + "&oid=" + oid
                        + "&sys_pay_type=" + payTypeListBean.getCode()
                        + "&type_id=" + type_id
                        + "&price=" + price
                        + "&number=" + number
                        + "&pay_config_id=" + pay_config_id
        );
        com.android.volley.toolbox.JsonObjectRequest payStartRequest = new com.android.volley.toolbox.JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // vipPay runs only when showErrorCode returns false; it gets the total, e.g.
                    // price 30 and number 2 give 60, and the order id sent above.
                    if (!MySingleton.showErrorCode(activity, jsonObject)) {
                        vipPay(activity, price * number, oid, payTypeListBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });

        payStartRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                5000,
                3,
                com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        MySingleton.getInstance().getRequestQueue().add(payStartRequest);
    }

    public void buy(
            Activity activity,
            final int price,
            String category,
            String goodsId,
            final int number,
            int pay_config_id,
            final PayTypeListBean payTypeListBean) {
        // pay_config_id and the separate number are not passed on; only price times number reaches
        // buyPay.
        buyPay(activity, price * number, category, goodsId, payTypeListBean);
    }

    /**
     * Empty by default, so channels that do not override it do nothing on buy.
     */
    public void buyPay(Activity activity, int price, String category, String goodsId, PayTypeListBean payTypeListBean) {
    }

    /**
     * Called from the pay-start reply with the total price and the order id registered with the
     * server.
     */
    public abstract void vipPay(Activity activity, int price, String oid, PayTypeListBean payTypeListBean);

}
