/*
 * Drives a floating first-top-up gift button and its close button on a host Activity. setView
 * stores the activity and views, then parks both buttons to the right by the gift button's width.
 * initFirstRechargeData reads first_pay_status from the server. For status 1 or 2 it sets the
 * icon, shows the buttons and slides them in after a second, and registers a one-shot receiver
 * that reloads the status. A tap acts on the last status read: 1 opens FirstRechargeGiftDialog,
 * and 2 calls the first-pay prize API and then shows GiftReceiveSuccessDialog. onDestroy
 * unregisters the receivers and clears the activity, and the tap handlers then return early.
 */
package com.pelvonor.chat.modules.firstrecharge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;

public class FirstRechargeHelper {
    private Activity activity;
    private ImageView firstRechargeGiftView;
    private ImageView firstRechargeGiftClose;

    /**
     * 0 until a response arrives; any value other than 1 or 2 makes a tap on the gift button do
     * nothing.
     */
    private int firstPayStatus;
    /**
     * Non-null only while registered, so reloading the status does not register a second receiver
     * for the same action.
     */
    private BroadcastReceiver firstPayReceiver;

    /**
     * Follows the same rule as firstPayReceiver, but for the first_pay_prized action.
     */
    BroadcastReceiver firstPayPrizedReceiver;

    /**
     * Must run before initFirstRechargeData, whose response handler uses both views and the
     * activity.
     */
    public void setView(Activity activity, ImageView firstRechargeGiftView, ImageView firstRechargeGiftClose) {
        this.activity = activity;
        this.firstRechargeGiftView = firstRechargeGiftView;
        this.firstRechargeGiftClose = firstRechargeGiftClose;
        initView();
    }

    private void initView() {
        // Shifts the button right by its layout width, so the later slide to translationX 0 brings
        // it into place. This needs an exact width in the layout params rather than a match or
        // wrap constant.
        firstRechargeGiftView.setTranslationX(firstRechargeGiftView.getLayoutParams().width);
        firstRechargeGiftView.setOnClickListener(v -> {
            switch (firstPayStatus) {
                case 1:
                    showFirstRechargeGiftDialog();
                    break;
                case 2:
                    receiveFirstRechargeGift();
                    break;
            }
        });

        // Offset by the gift button's width, not its own, so both buttons travel the same
        // distance.
        firstRechargeGiftClose.setTranslationX(firstRechargeGiftView.getLayoutParams().width);
        firstRechargeGiftClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved flag keeps the gift button hidden on later status-1 loads; status 2
                // ignores it.
                PreferenceManager2.getInstance().setFirstPayClose(true);
                firstRechargeGiftView.setVisibility(View.GONE);
                firstRechargeGiftClose.setVisibility(View.GONE);
            }
        });
    }

    public void initData() {

    }

    /**
     * 显示首冲礼包详情弹窗
     */
    private void showFirstRechargeGiftDialog() {
        // Returns once onDestroy has cleared the activity.
        if (activity == null)
            return;
        new FirstRechargeGiftDialog(activity).show();
    }

    /**
     * 领取首冲礼包
     */
    private void receiveFirstRechargeGift() {
        if (activity == null)
            return;
        // The loading indicator is hidden again in both the success and the error callback.
        PopLoading.getInstance().show(activity);
        String url = ApiUtils.getApiGiftLogFirstPayPrize();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(activity, response)) {
                // Stops here when onDestroy cleared the activity while the request was in flight.
                if (activity == null)
                    return;
                new GiftReceiveSuccessDialog(activity).show();
                // A status of 0 makes further taps do nothing until the next status load.
                firstPayStatus = 0;
                firstRechargeGiftView.setVisibility(View.GONE);
                firstRechargeGiftClose.setVisibility(View.GONE);
            }
            PopLoading.getInstance().hide(activity);
        }, error -> {
            MySingleton.showVolleyError(activity, error);
            PopLoading.getInstance().hide(activity);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * 设置首冲礼包按钮并开启动画
     */
    final void initFirstRechargeData() {
        String url = ApiUtils.getApiUserInfo("first_pay_status");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(activity, response)) {
                // A missing field reads as 0, which takes the branch that hides both buttons.
                firstPayStatus = response.optInt("first_pay_status", 0);
                switch (firstPayStatus) {
                    case 1:
                        firstRechargeGiftView.setImageResource(R.drawable.sc_gift_icon);
                        // The receiver unregisters itself and clears its field before reloading,
                        // so each broadcast causes one reload, and that reload can register a
                        // fresh receiver.
                        if (firstPayReceiver == null) {
                            firstPayReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    context.unregisterReceiver(firstPayReceiver);
                                    firstPayReceiver = null;
                                    initFirstRechargeData();
                                }
                            };
                            // Without an activity the whole handler returns here, skipping the
                            // visibility and animation steps below.
                            if (activity == null)
                                return;
                            activity.registerReceiver(firstPayReceiver, new IntentFilter("first_pay"));
                        }
                        break;
                    case 2:
                        firstRechargeGiftView.setImageResource(R.drawable.sc_success_icon);
                        if (firstPayPrizedReceiver == null) {
                            firstPayPrizedReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    context.unregisterReceiver(firstPayPrizedReceiver);
                                    firstPayPrizedReceiver = null;
                                    initFirstRechargeData();
                                }
                            };
                            if (activity == null)
                                return;
                            activity.registerReceiver(firstPayPrizedReceiver, new IntentFilter("first_pay_prized"));
                        }
                        break;
                    default:
                        // Any other status clears the icon.
                        firstRechargeGiftView.setImageBitmap(null);
                }
                // 有首冲礼包购买入口时显示首冲礼包按钮
                if (firstPayStatus != 1 && firstPayStatus != 2) {
                    // Cancels running slides, then returns both buttons to their parked offset and
                    // hides them.
                    firstRechargeGiftView.animate().cancel();
                    firstRechargeGiftView.setTranslationX(firstRechargeGiftView.getLayoutParams().width);
                    firstRechargeGiftView.setVisibility(View.GONE);
                    firstRechargeGiftClose.animate().cancel();
                    firstRechargeGiftClose.setTranslationX(firstRechargeGiftView.getLayoutParams().width);
                    firstRechargeGiftClose.setVisibility(View.GONE);
                } else {
                    // The slide starts one second after the response and lasts 200 ms. Visibility
                    // below changes at once, so a shown button first appears at its parked offset.
                    firstRechargeGiftView.postDelayed(() -> {
                        firstRechargeGiftView.animate().cancel();
                        firstRechargeGiftView.animate().translationX(0).setDuration(200).start();
                        firstRechargeGiftClose.animate().cancel();
                        firstRechargeGiftClose.animate().translationX(0).setDuration(200).start();
                    }, 1000L);
                    // Status 1 respects the saved close flag; status 2 always shows the gift
                    // button.
                    if (firstPayStatus == 1) {
                        boolean isClosed = PreferenceManager2.getInstance().getFirstPayClose();
                        if (!isClosed) {
                            firstRechargeGiftView.setVisibility(View.VISIBLE);
                        } else {
                            firstRechargeGiftView.setVisibility(View.GONE);
                        }
                    } else {
                        firstRechargeGiftView.setVisibility(View.VISIBLE);
                    }
                }
                // The close button copies the gift button's visibility except for status 2, where
                // it is always hidden. For example, status 1 with the flag unset shows both
                // buttons.
                firstRechargeGiftClose.setVisibility(firstPayStatus == 2 ? View.GONE : firstRechargeGiftView.getVisibility());
            }
        }, error -> {

        });
        // 5000 ms initial timeout, 3 retries, default backoff.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * A second call returns at once, since the activity is already null. Receivers are
     * unregistered through the same activity they were registered on.
     */
    public void onDestroy() {
        if (activity == null) return;
        if (firstPayReceiver != null) {
            activity.unregisterReceiver(firstPayReceiver);
            firstPayReceiver = null;
        }
        if (firstPayPrizedReceiver != null) {
            activity.unregisterReceiver(firstPayPrizedReceiver);
            firstPayPrizedReceiver = null;
        }
        activity = null;
    }
}
