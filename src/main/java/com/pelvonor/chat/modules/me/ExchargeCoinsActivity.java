/*
 * Lets the user convert one of two balances into coins: type 1 uses the user's money field and
 * type 2 the beans field, chosen by the "EARNINGS_ITEM" intent extra. On each resume, initData
 * fetches the balances and the exchange options in a single Volley request, shows the balance and
 * ratio, and fills mList for the grid. MyAdaptor draws the options and stores the chosen option's
 * source amount in money. The confirm button sends that amount through exChargeCoins, which
 * reloads through initData on success. mList, money_exchange, money and mCoinsType are shared by
 * the callbacks, the adapter and the click handlers.
 */
package com.pelvonor.chat.modules.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Money_exchange;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExchargeCoinsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Source amount of the selected option, filled in by the adapter. It stays 0 until data
     * arrives and the selected row is drawn, and confirming before that sends no request.
     */
    private long money=0;
    /**
     * One display row per server option, in the same order as money_exchange's list, so a grid
     * position indexes both lists.
     */
    private ArrayList<PayDataList> mList = new ArrayList<>();
    /**
     * Last parsed exchange data, null until the first response; the adapter reads source amounts
     * from it by position.
     */
    private Money_exchange money_exchange;
    private MyAdaptor myAdaptor;
    public int mCoinsType; //1.积分  2.红豆

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_excharge_coins_activity2);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate makes the screen refresh each time it returns to
        // the foreground, including after the settings screen that exChargeCoins can open.
        initData();
    }

    private void initView() {
        // Defaults to 1 when the extra is absent; any other value matches no case, so the titles
        // keep their layout text and no grid rows are added.
        mCoinsType = getIntent().getIntExtra("EARNINGS_ITEM",1);
        switch (mCoinsType){
            case 1:
                ((TextView) findViewById(com.lihang.R.id.title)).setText("积分兑换金币");
                ((TextView) findViewById(R.id.tv_title)).setText("积分兑换金币");
                ((TextView) findViewById(R.id.tv_left1)).setText("我的积分：");
                break;
            case 2:
                ((TextView) findViewById(com.lihang.R.id.title)).setText("红豆兑换金币");
                ((TextView) findViewById(R.id.tv_title)).setText("红豆兑换金币");
                ((TextView) findViewById(R.id.tv_left1)).setText("我的红豆：");
                break;
        }

        findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.btn_sure_charge).setOnClickListener(this);
        myAdaptor=new MyAdaptor(this);
        GridView gridView = (GridView) findViewById(R.id.gridView_me_excharge_core);
        gridView.setAdapter(myAdaptor);
    }

    private void initData() {
        PopLoading.getInstance().setText("加载中").show(ExchargeCoinsActivity.this);
        //请求获取金币
        String url = ApiUtils.getApiUserInfo("beans|money|money_exchange_data");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any exception, such as a missing money_exchange_data or a non-numeric amount, is
                // caught and printed; the loading popup is hidden first so it does not stay up.
                try {
                    PopLoading.getInstance().hide(ExchargeCoinsActivity.this);
                    User user = JSON.parseObject(response.toString(), User.class);
                    switch (mCoinsType){
                        case 1:
                            ((TextView) findViewById(R.id.tv_coins)).setText(OtherUtils.defaultformatMoney(String.valueOf(user.getMoney())));
                            break;
                        case 2:
                            ((TextView) findViewById(R.id.tv_coins)).setText(OtherUtils.defaultformatMoney(String.valueOf(user.getBeans())));
                            break;
                    }
                    money_exchange = JSON.parseObject(response.toString(), Money_exchange.class);
                    ((TextView) findViewById(R.id.tv_ratio)).setText(money_exchange.getMoney_exchange_data().getRatio());

                    // Cleared first because onResume and each successful exchange call initData
                    // again; without this the rows would be duplicated.
                    mList.clear();
                    for (Money_exchange.MoneyExchangeDataBean.ListBean mBean :money_exchange.getMoney_exchange_data().getList()
                         ) {
                        switch (mCoinsType){
                            case 1:
                                // Long.valueOf throws on non-numeric text, which ends the loop
                                // early and skips notifyDataSetChanged for this response.
                                mList.add(new PayDataList(OtherUtils.format3Num(Long.valueOf(mBean.getCoin())) + "金币", OtherUtils.format3Num(Long.valueOf(mBean.getMoney())) + "积分"));
                                break;
                            case 2:
                                mList.add(new PayDataList(OtherUtils.format3Num(Long.valueOf(mBean.getCoin())) + "金币", OtherUtils.format3Num(Long.valueOf(mBean.getMoney())) + "红豆"));
                                break;
                        }
                    }
                    // Redrawing runs getView, which is where money is first set for the default
                    // selected row.
                    myAdaptor.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(ExchargeCoinsActivity.this);
                MySingleton.showVolleyError(null, error);
            }
        });
//超时时间5000毫秒
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.btn_sure_charge:
                exChargeCoins();
                break;
        }
    }

    class MyAdaptor extends BaseAdapter {
        private Context context;
        /**
         * Starts at 1, so the second option is highlighted by default; with only one option no row
         * matches and money keeps its old value (0 on first load).
         */
        private int selected=1;
        MyAdaptor(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public PayDataList getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates a row and caches its views in a ViewHolder tag only for new views; recycled
            // views reuse the cached holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_excharge_corn_grideview, null);
                viewHolder = new ViewHolder();
                viewHolder.textView_rmb = (TextView) convertView.findViewById(R.id.tv_rmb);
                viewHolder.textView_coin = (TextView) convertView.findViewById(R.id.tv_coin);
                viewHolder.linear_root=(LinearLayout)convertView.findViewById(R.id.ll_root);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                viewHolder.textView_rmb.setText(getItem(position).getCoreMoney());
                viewHolder.textView_coin.setText(getItem(position).getJifen());

                // The highlighted row also writes money, so the amount follows the selection
                // whenever that row is drawn.
                if(position==selected){
                    viewHolder.linear_root.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.me_excharge_corn_item_bg_pressed));
                    viewHolder.textView_rmb.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.textView_coin.setTextColor(context.getResources().getColor(R.color.white80));
                    // Reads the source amount from money_exchange at the same position, which
                    // relies on mList being built in the same order.
                    money = Long.parseLong(money_exchange.getMoney_exchange_data().getList().get(position).getMoney());
                }else{
                    viewHolder.linear_root.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.me_excharge_corn_item_bg_normal));
                    viewHolder.textView_rmb.setTextColor(context.getResources().getColor(R.color.global_color));
                    viewHolder.textView_coin.setTextColor(context.getResources().getColor(R.color.black9));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            viewHolder.linear_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap updates selected and money at once, then notifyDataSetChanged restyles
                    // every row so only the tapped one looks pressed.
                    selected = position;
                    if (money_exchange != null) {
                        money = Long.parseLong(money_exchange.getMoney_exchange_data().getList().get(position).getMoney());
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView textView_rmb;
            TextView textView_coin;
            LinearLayout linear_root;
        }
    }

    /**
     * Sends the exchange for the current money value, updates the balance and reloads on success,
     * and shows the server's error otherwise.
     */
    private void exChargeCoins() {
        // Nothing is sent until an option amount has been recorded.
        if (money <= 0) {
            return;
        }
        //请求兑换金币
        String url = ApiUtils.getApiPayExchange( "&money="+money+(mCoinsType==1?"&row=money":"&row=beans"));
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Success requires status "ok"; RESULT_OK tells a caller that started this
                    // screen for a result that a balance changed.
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        ExchargeCoinsActivity.this.setResult(Activity.RESULT_OK);
                        String msg = response.getString("msg");
                        // Shows the new balance at once if the response carries it; the following
                        // initData reload replaces it again.
                        User user = JSON.parseObject(response.toString(), User.class);
                        if (user != null) {
                            TextView textView = (TextView) findViewById(R.id.tv_coins);
                            if (textView != null) {
                                textView.setText(OtherUtils.defaultformatMoney(String.valueOf(mCoinsType == 2 ? user.getBeans() : user.getMoney())));
                            }
                        }
                        if (msg != null && !msg.trim().isEmpty()) {
                            ToastUtils.getInstance().showToast(ExchargeCoinsActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                        initData();
                    } else {
                        // Absent keys become empty strings, so the String switch never sees null,
                        // which would throw.
                        String err_code = response.has("err_code") ? response.getString("err_code") : "";
                        String err_msg = response.has("err_msg") ? response.getString("err_msg") : "";
                        switch (err_code) {
                            // Both codes open a confirm popup whose yes button starts
                            // AuthNameActivity2.
                            case "no_auth":
                            case "no_bank_id":
                                PopConfirmView.getInstance().setText(err_msg).setYesClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(ExchargeCoinsActivity.this, AuthNameActivity2.class));
                                    }
                                }).setYesText("去设置").show(ExchargeCoinsActivity.this);
                                break;
                            default:
                                if (err_msg != null) {
                                    ToastUtils.getInstance().showToast(ExchargeCoinsActivity.this, err_msg, Toast.LENGTH_LONG).show();
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(null, error);
            }
        });
//超时时间5000毫秒，不重试
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    /**
     * Display pair for one grid cell: coreMoney is the coin amount with its coin suffix, and jifen
     * is the source amount with the suffix for mCoinsType.
     */
    class PayDataList {
        public PayDataList(String coreMoney, String jifen) {
            this.coreMoney = coreMoney;
            this.jifen = jifen;
        }

        public String coreMoney;
        public String jifen;

        public String getCoreMoney() {
            return coreMoney;
        }

        public String getJifen() {
            return jifen;
        }
    }
}
