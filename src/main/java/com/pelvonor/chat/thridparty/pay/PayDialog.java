/*
 * Bottom-sheet dialog where the user picks a payment type and pays for goods through ChannelPay.
 * The Builder supplies price, count, goods, pay types and pay config. If the types or the config
 * are missing, onStart fetches both from the user-info API and refreshes the grid. The grid's
 * adapter tracks the selected index, and an agreement checkbox enables or disables the pay button.
 * Pressing that button dismisses the dialog and calls buy with the selected type.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PayConfig;
import com.pelvonor.chat.model.PayTypeListBean;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.index.adpater.PayTypeAdapter;
import com.pelvonor.chat.modules.me.fragment.ScrollGrideView;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayDialog extends BottomSheetDialog implements View.OnClickListener {

    private ScrollGrideView gvPayType;
    private TextView tvOkToPay;
    private PayTypeAdapter payTypeAdapter;
    private ImageView ivAgreement;
    /**
     * Set to true in the constructor; while false, the pay button is disabled.
     */
    private boolean isAgree;
    private List<PayTypeListBean> mPayTypeList;
    /**
     * Null until it is supplied or fetched; doPay returns without paying while it is null.
     */
    private PayConfig mPayConfig;
    private String mCategory;
    private String mGoodsId;
    /**
     * Unit price; BasePay.buy multiplies it by mNumber.
     */
    private int mPrice;
    private int mNumber;
    /**
     * Shows the loading view and is passed to the payment channel; Builder.build also uses it as
     * the dialog's context.
     */
    private Activity mAct;

    public PayDialog(Context context, Builder builder) {
        super(context);
        // Runs before the adapter is built, so a supplied pay type list shows at once.
        setupData(builder);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pay_type, null);
        setContentView(view);
        isAgree = true;

        tvOkToPay = view.findViewById(R.id.tv_ok_to_pay);
        ivAgreement = view.findViewById(R.id.iv_user_agreement_check_status);
        view.findViewById(R.id.tv_user_agreement).setOnClickListener(PayDialog.this);
        view.findViewById(R.id.ll_agreement).setOnClickListener(PayDialog.this);

        tvOkToPay.setOnClickListener(PayDialog.this);

        gvPayType = view.findViewById(R.id.gv_open_vip_type);

        if (mPayTypeList == null) {
            // An empty list keeps the grid valid until requestPayInfo fills it.
            payTypeAdapter = new PayTypeAdapter(getContext(), new ArrayList<PayTypeListBean>());
        } else {
            payTypeAdapter = new PayTypeAdapter(getContext(), mPayTypeList);
        }

        gvPayType.setAdapter(payTypeAdapter);

        // The selection is stored in the adapter; doPay reads it back through getType.
        gvPayType.setOnItemClickListener((parent, view12, position, id) -> {
            payTypeAdapter.setType(position);
            payTypeAdapter.notifyDataSetChanged();
        });
        payTypeAdapter.notifyDataSetChanged();
        // Clears the sheet container's background so only the inflated layout's background shows.
        getWindow().findViewById(com.fy.tablayout.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
    }

    private void setupData(Builder builder) {
        this.mPayTypeList = builder.payTypeList;
        this.mCategory = builder.category;
        this.mGoodsId = builder.goodsId;
        this.mPayConfig = builder.payConfig;
        this.mPrice = builder.price;
        this.mNumber = builder.number;
        this.mAct = builder.act;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetches both values if either is missing, so a supplied list without a config is
        // replaced by the server's list.
        if (mPayTypeList == null || mPayConfig == null) {
            requestPayInfo();
        }
    }

    private void requestPayInfo() {
        // Requests only the pay_type_list and pay_config fields, joined by a pipe.
        final String url = ApiUtils.getApiUserInfo(
                "pay_type_list"
                        + "|pay_config");
        // The loading view is hidden on every path: success, error reply or network failure.
        PopLoading.getInstance().show(getActivity());
        com.android.volley.toolbox.JsonObjectRequest userInfoRequest = new com.android.volley.toolbox.JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    PopLoading.getInstance().hide(getActivity());
                    if (!MySingleton.showErrorCode(getActivity(), jsonObject)) {
                        // The whole reply is parsed as a User and only its pay fields are kept; a
                        // null parse, an error code or any exception closes the dialog.
                        User user = JSON.parseObject(jsonObject.toString(), User.class);
                        if (user != null) {
                            mPayTypeList = user.getPay_type_list();
                            mPayConfig = user.getPay_config();
                            // mPayTypeList and the adapter now hold the same list, which doPay
                            // indexes with the adapter's selection.
                            payTypeAdapter.refresh(mPayTypeList);
                        } else {
                            PayDialog.this.dismiss();
                        }
                    } else {
                        PayDialog.this.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PayDialog.this.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(getActivity());
                PayDialog.this.dismiss();
            }
        });

        userInfoRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                5000, // 超时时间
                3,// 重试次数
                com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        MySingleton.getInstance().getRequestQueue().add(userInfoRequest);
    }


    @Override
    public void onClick(View v) {
        // Clicks on the agreement row toggle consent, while clicks on the agreement text open the
        // terms page.
        switch (v.getId()) {
            case R.id.ll_agreement:
                changeUpdate();
                break;
            case R.id.tv_ok_to_pay:
                doPay();
                break;

            case R.id.tv_user_agreement:
                openAgreement();
                break;
        }
    }

    private void doPay() {
        // Dismisses first, so the sheet closes even when a missing config or empty list means no
        // payment starts.
        this.dismiss();
        if (mPayConfig == null) {
            return;
        }

        if (mPayTypeList == null || mPayTypeList.size() == 0) {
            return;
        }

        try {
            // An index outside the list throws and is caught below. The chosen client is saved as
            // the last pay type.
            PayTypeListBean payTypeListBean = mPayTypeList.get(payTypeAdapter.getType());
            PreferenceManager.getInstance().setLastPayType(payTypeListBean.getClient());
            // The code is lower-cased before it selects the channel, e.g. "ABC" becomes "abc".
            String payMethod = payTypeListBean.getCode().toLowerCase();
            // A new ChannelPay is made for each payment; the config's checked id is passed as
            // pay_config_id, and buy multiplies price by number, e.g. 30 and 2 give 60.
            new ChannelPay(payMethod).buy(mAct, mPrice, mCategory, mGoodsId, mNumber, mPayConfig.getChecked_id(), payTypeListBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Activity getActivity() {
        return mAct;
    }

    private void changeUpdate() {
        // Also flips the button's enabled state below; a disabled view ignores taps, so payment
        // cannot start without consent.
        isAgree = !isAgree;

        ivAgreement.setImageResource(isAgree ? R.drawable.ic_item_status_checked : R.drawable.ic_item_status_normal);

        tvOkToPay.setEnabled(isAgree);
    }

    private void openAgreement() {
        // Opens the pay agreement URL in the in-app web page, with a localized title.
        AppChromeActivity.showWebView(getContext(), getContext().getString(R.string.pay_agreement_line), ApiUtils.getApiUserAgreementPay());
    }

    /**
     * Fields stay package-private so setupData can read them directly; build uses act as the
     * dialog's context, so act must be set before build.
     */
    public static final class Builder {
        List<PayTypeListBean> payTypeList;
        String category;
        String goodsId;
        PayConfig payConfig;
        int price;
        int number;
        private Activity act;

        public Builder() {
        }

        public PayDialog build() {
            return new PayDialog(act, this);
        }

        public Builder payTypeList(List<PayTypeListBean> payTypeList) {
            this.payTypeList = payTypeList;
            return this;
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder goodsId(String goodsId) {
            this.goodsId = goodsId;
            return this;
        }

        public Builder payConfig(PayConfig payConfig) {
            this.payConfig = payConfig;
            return this;
        }

        public Builder price(int price) {
            this.price = price;
            return this;
        }

        public Builder number(int number) {
            this.number = number;
            return this;
        }

        public Builder act(Activity act){
            this.act = act;
            return this;
        }
    }
}
