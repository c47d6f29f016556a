/*
 * Shows a bottom sheet for quick top-up: a grid of goods and a list of payment methods loaded from
 * the pay_index API, an agreement checkbox, and a confirm button that creates an order and hands
 * it to WeChat or Alipay. One shared instance is reused. getInstance clears the message and
 * listeners, then show builds or reuses the dialog, binds fresh adapters and fires the request.
 * The sheet appears only once that request succeeds, and a server error code, parse error or
 * network error dismisses it instead. Dismissal, by the user or through dismiss, clears the
 * dialog, message and created_in so the next show starts fresh.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.config.AppConstants;
import com.pelvonor.chat.customview.divider.GridSpaceItemDecoration;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.PayConfig;
import com.pelvonor.chat.modules.recharge.AppRechargeActivity;
import com.pelvonor.chat.modules.recharge.adapter.PayMethodAdapter;
import com.pelvonor.chat.modules.recharge.adapter.SkuAdapter;
import com.pelvonor.chat.modules.recharge.model.PayInfoData;
import com.pelvonor.chat.modules.recharge.model.PayOrder;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.utils.WealthUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONObject;

/**
 * 一键充值
 */
public class OnekeyRechargeView implements View.OnClickListener {
    /**
     * Used only as the seconds figure of the initData request timeout.
     */
    private static final int MAX_RETRY_CONNECT_TO_GOOGLE_PLAY = 5;
    /**
     * Single shared instance, so every caller configures and shows this same object, and state set
     * by one caller is seen by the next until it is reset.
     */
    private static OnekeyRechargeView _instance;
    private BottomSheetDialog mDialog;
    private Context context;
    private TextView tvAgreement;
    private CheckBox cbAgreement;

    /**
     * Sent as the created_in query parameter. It is kept across show calls when null is passed,
     * and reset to empty on any dismissal.
     */
    private String created_in = "";

    /**
     * Creates the instance on first use and on every call clears msg and both listeners, so
     * chained setters must come after getInstance; created_in is not cleared here.
     */
    public static OnekeyRechargeView getInstance() {
        if (_instance == null) {
            _instance = new OnekeyRechargeView();
        }
        _instance.msg = "";
        _instance.onYesClickListener = null;
        _instance.onDismissClickListener = null;
        return _instance;
    }

    /**
     * A non-empty msg makes show display the tv_no_money line formatted by WealthUtil, and an
     * empty string hides that line.
     */
    public OnekeyRechargeView setMsg(String msg) {
        this.msg = msg;
        return _instance;
    }

    private String msg;
    private RecyclerView mRvSku;
    private RecyclerView mRvPayMethod;
    private RechargeListener mRechargeListener;
    /**
     * While true, a dismissal also runs onDismissClickListener; the dismiss listener sets it back
     * to true after each dismissal.
     */
    private boolean mNeedHandleDismiss = true;

    /**
     * Wires the sheet up but does not display it: initData fetches the goods and calls showDialog
     * only when the response passes the error-code check. A null context returns without doing
     * anything.
     */
    public void show(Context context, @Nullable String created_in, RechargeListener rechargeListener) {
        if (context == null) return;
        this.context = context;
        this.mRechargeListener = rechargeListener;
        // The sheet is inflated only when no dialog exists. After any dismissal mDialog is null,
        // so the next show builds new views, while a repeated show before dismissal reuses them.
        if (mDialog == null) {
            ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.onekey_recharge_layout, null);
            mDialog = new BottomSheetDialog(context);
            mDialog.setContentView(root);
            // Clears the default background of the design_bottom_sheet container so the inflated
            // layout's own shape shows through.
            FrameLayout bottomSheet = mDialog.getWindow().findViewById(com.fy.tablayout.R.id.design_bottom_sheet);
            bottomSheet.setBackgroundResource(android.R.color.transparent);
        }
        // A null created_in keeps the previous value rather than clearing it.
        if (created_in != null) {
            this.created_in = created_in;
        }
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(true);
        progressBar = mDialog.findViewById(R.id.pb_status_loading);

        mRvSku = mDialog.findViewById(R.id.rv_sku);
        mRvSku.setLayoutManager(new GridLayoutManager(context, 3));
        mRvSku.setHasFixedSize(true);
        // The guard stops decorations stacking when an existing dialog's RecyclerView is reused;
        // the spacing is 3 columns with 8dp and 12dp gaps.
        if (mRvSku.getItemDecorationCount() == 0) {
            mRvSku.addItemDecoration(new GridSpaceItemDecoration(3, OtherUtils.dpToPx(8), OtherUtils.dpToPx(12)));
        }
        // Adapters are replaced on every show, so selections from an earlier showing are dropped
        // and both lists stay empty until bindData runs.
        skuAdapter = new SkuAdapter();
        mRvSku.setAdapter(skuAdapter);
        mRvPayMethod = mDialog.findViewById(R.id.rv_pay_method);
        mRvPayMethod.setLayoutManager(new LinearLayoutManager(context));
        payMethodAdapter = new PayMethodAdapter();
        mRvPayMethod.setAdapter(payMethodAdapter);
        TextView tvNoMoney = mDialog.findViewById(R.id.tv_no_money);
        if (!"".equals(msg)) {
            tvNoMoney.setVisibility(View.VISIBLE);
            int textsize30 = OtherUtils.dpToPx(18);
            tvNoMoney.setText(WealthUtil.formatWealth(context, msg, textsize30, textsize30));
        } else {
            tvNoMoney.setVisibility(View.GONE);
        }
        // Both ids are routed to onClick, which acts only on btn_more; the layout id matches no
        // branch there, so taps on it are consumed with no action.
        mDialog.findViewById(R.id.layout).setOnClickListener(this);
        mDialog.findViewById(R.id.btn_more).setOnClickListener(this);
        // The 1000 ms NoDoubleClickListener ignores a second tap within that window, so one quick
        // double tap cannot create two orders.
        mDialog.findViewById(R.id.textView_ok).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                checkAgreement();
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Repeats the reset done in dismiss, so a sheet closed by the user also leaves no
                // dialog, message or created_in behind for the next show.
                mDialog = null;
                msg = "";
                OnekeyRechargeView.this.created_in = "";
                if (mNeedHandleDismiss) {
                    if (onDismissClickListener != null) {
                        onDismissClickListener.onClick(null);
                    }
                }
                mNeedHandleDismiss = true;
            }
        });
        mDialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = d.findViewById(com.fy.tablayout.R.id.design_bottom_sheet);
            // A peek height equal to the screen height makes the sheet open fully expanded rather
            // than partly collapsed.
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(OtherUtils.getScreenHeight(context));
        });
        tvAgreement = mDialog.findViewById(R.id.tv_agreement);
        cbAgreement = mDialog.findViewById(R.id.cb_agreement);
        initAgreement();

        initData();
    }

    /**
     * Makes the tail of the agreement resource string, from index 8 to the end, open the agreement
     * page. The offset depends on that resource's wording, and a string shorter than 8 characters
     * would make setSpan throw.
     */
    private void initAgreement() {
        String agreementStr = context.getString(R.string.recharge_agreement);
        SpannableString agreementStyledStr = new SpannableString(agreementStr);
        agreementStyledStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openAgreement();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#a1a1c5"));
            }
        }, 8, agreementStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreement.setText(agreementStyledStr);
        // LinkMovementMethod is what lets the ClickableSpan receive taps, and the transparent
        // highlight hides the press colour.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setHighlightColor(Color.TRANSPARENT);
        // Returning true consumes long presses on the agreement text so they go no further.
        tvAgreement.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Taps on the text toggle the checkbox through performClick, so the line acts as the
        // checkbox's label.
        tvAgreement.setOnClickListener(v -> {
            cbAgreement.performClick();
        });
    }

    /**
     * Same as the three-argument show with no listener, so a successful Alipay payment notifies no
     * one.
     */
    public void show(Context context, @Nullable String created_in) {
        show(context, created_in, null);
    }

    private PayConfig payConfig;
    /**
     * Parsed pay_index response; bindData reads the goods list and the pay-method list from its
     * component2.
     */
    private PayInfoData payInfoData;
    private ProgressBar progressBar;
    private SkuAdapter skuAdapter;
    private PayMethodAdapter payMethodAdapter;

    /**
     * Requests pay_index with the box and quick flags and the current created_in. On success the
     * response is parsed into payInfoData, both lists are bound and the sheet is shown. A server
     * error code, a parse exception or a network error calls dismiss instead, so a failed load
     * never shows the sheet.
     */
    private void initData() {
        String url = ApiUtils.getApiUserInfo("pay_index&created_in_action=box&quick=1&created_in=" + created_in);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    // Hidden first so the spinner is gone whichever branch follows.
                    progressBar.setVisibility(View.GONE);
                    if (!MySingleton.showErrorCode(context, result)) {
                        payInfoData = JSON.parseObject(result.toString(), PayInfoData.class);
                        bindData();
                        showDialog();
                    } else {
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(context, volleyError);
                dismiss();
            }
        });
        // With the constant at 5 the first attempt waits 5000 ms, and Volley grows the timeout by
        // the default backoff multiplier on each of up to 3 retries.
        request.setRetryPolicy(new DefaultRetryPolicy(MAX_RETRY_CONNECT_TO_GOOGLE_PLAY * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void bindData() {
        skuAdapter.refresh(payInfoData.component2().getGoodsList());
        payMethodAdapter.refresh(payInfoData.component2().getPayList());
    }

    /**
     * Shows only if show has left both a dialog and a context. Exceptions from show, such as when
     * the host activity has gone, are swallowed.
     */
    public void showDialog() {
        if (mDialog != null && context != null) {
            try {
                mDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clears the same fields as the dismiss listener directly, because a dialog that was never
     * shown, as after a failed initData, returns from dismiss without reaching that listener.
     */
    private void dismiss() {
        if (mDialog != null && context != null) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {

            }
        }
        mDialog = null;
        msg = "";
        created_in = "";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_more) {
            AppRechargeActivity.start(context, "quick");
            dismiss();
        }
    }

    private void openAgreement() {
        MyWebView.getInstance().setTitle(context.getString(R.string.pay_agreement_line)).setUrl(ApiUtils.getApiUserAgreementPay()).show(context);
    }

    /**
     * Does nothing until goods have loaded. With the box ticked it orders at once; otherwise the
     * guide dialog asks for consent first.
     */
    private void checkAgreement() {
        if (skuAdapter.getItemCount() == 0)
            return;
        if (cbAgreement.isChecked()) {
            buy();
        } else {
            showXieYiGuide();
        }
    }

    private void showXieYiGuide() {
        // The clickable span's offsets 9 and 17 are tied to this literal, covering its bracketed
        // title up to the end, so editing the text means updating them.
        SpannableString guidestr = new SpannableString("请确认已阅读并同意《用户充值协议》");
        guidestr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openAgreement();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#a1a1c5"));
            }
        }, 9, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Uses PopConfirmView's alternate layout. Accepting ticks the checkbox before ordering, so
        // the next confirm tap goes straight to buy.
        PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                .setText(guidestr).setNoText(context.getString(R.string.cancel))
                .setYesText(context.getString(R.string.has_read_and_agree))
                .setYesClickListener(v -> {
                    cbAgreement.setChecked(true);
                    buy();
                }).show(context);
    }


    private View.OnClickListener onYesClickListener;
    private View.OnClickListener onDismissClickListener;

    public OnekeyRechargeView setYesClickListener(View.OnClickListener onClickListener) {
        onYesClickListener = onClickListener;
        return _instance;
    }

    public OnekeyRechargeView setDismissClickListener(View.OnClickListener onClickListener) {
        onDismissClickListener = onClickListener;
        return _instance;
    }

    /**
     * Posts pay_id (the selected method's type) and goods_id (the selected goods item's name) to
     * createOrder. The reply is parsed into PayOrder and routed by the same type: 1 goes to
     * WeChat, 2 to Alipay, and any other type is ignored. A server error code stops after
     * MySingleton shows it.
     */
    private void buy() {
        PayInfoData.PayIndex.PayTypeItem selected = payMethodAdapter.getSelectedType();
        if (selected.getType() == 1) {   //微信支付前先检测 wechat 是否安装
            // Returning here means no order is created when WeChat is missing; isWechatInstalled
            // has already shown the toast.
            if (!isWechatInstalled()) return;
        }
        PayInfoData.PayIndex.GoodsItem goodsItem = skuAdapter.getSelected();
        Map<String, String> map = new ArrayMap<>();
        map.put("pay_id", String.valueOf(selected.getType()));
        map.put("goods_id", goodsItem.getName());
        NormalPostRequest request = new NormalPostRequest(ApiUtils.createOrder(), response -> {
            LogUtil.log("order --> " + response.toString());
            if (!MySingleton.showErrorCode(context, response)) {
                PayOrder order = JSON.parseObject(response.toString(), PayOrder.class);
                if (selected.getType() == 1) {
                    payByWechat(order);
                } else if (selected.getType() == 2) {
                    payByAliPay(order);
                }
            }
        }, error -> {
            MySingleton.showVolleyError(context, error);
        }, map);
        MySingleton.getInstance().sendRequest(request);
    }

    /**
     * Copies the server-signed fields of the order's wechat part into a PayReq and sends it
     * through an IWXAPI registered with the order's app id. Returns silently when the order has no
     * wechat part. Unlike the Alipay path, nothing here dismisses the sheet or calls
     * mRechargeListener.
     */
    private void payByWechat(PayOrder order) {
        if (order.getWechat() == null) return;
        IWXAPI api = WXAPIFactory.createWXAPI(context, order.getWechat().getAppId(), false);
        api.registerApp(order.getWechat().getAppId());
        PayReq request = new PayReq(); //调用微信支付api
        request.appId = order.getWechat().getAppId();
        request.partnerId = order.getWechat().getPartnerId();
        request.prepayId = order.getWechat().getPrepayId();
        request.packageValue = order.getWechat().getPackage_();
        request.nonceStr = order.getWechat().getNonceStr();
        request.timeStamp = order.getWechat().getTimestamp();
        request.sign = order.getWechat().getSign();
        api.sendReq(request);
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread and the outcome is
     * posted back with runOnUiThread. Context must be an Activity for both casts, otherwise the
     * cast fails on that worker thread.
     */
    private void payByAliPay(PayOrder order) {
        if (context == null) return;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) context);
                Map<String, String> result = alipay.payV2(order.getAlipay(), true);  //调用支付宝发起支付
                LogUtil.log("alipay --> " + result.toString());
                String resultStatus = result.get("resultStatus"); //判断返回的状态码
                // Only status 9000 counts as success: that path dismisses the sheet, shows the
                // success toast and notifies mRechargeListener. Every other status, including a
                // user cancel, just shows the failure toast and leaves the sheet open.
                if (TextUtils.equals("9000", resultStatus)) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            ToastUtils.getInstance().showToast(context.getString(R.string.pay_suc));
                            if (mRechargeListener != null) {
                                mRechargeListener.onRechargeSuc();
                            }
                        }
                    });
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.getInstance().showToast(context.getString(R.string.pay_fail));
                        }
                    });
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Checks with the fixed WeChat id from AppConstants, because no order exists yet at this
     * point, and shows the install toast when WeChat is missing.
     */
    private boolean isWechatInstalled() {
        IWXAPI api = WXAPIFactory.createWXAPI(context, AppConstants._WE_CHAT_PAY_APP_ID_, true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(context.getString(R.string.install_wechat));
            return false;
        }
        return true;
    }

    /**
     * Notified only after a successful Alipay payment, and only when the listener was passed to
     * the three-argument show.
     */
    public interface RechargeListener {
        void onRechargeSuc();
    }
}
