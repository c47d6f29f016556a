/*
 * Shows the gift catalogue for sending a gift to the user given by the uid extra, together with
 * that user's profile and coin balance. When the window first gains focus, initData fetches the
 * user info and the gift list in one request. The response fills the user field and the adapter,
 * and setData then draws the header. Tab clicks filter the adapter by category index. Tapping an
 * item opens a reused detail dialog whose send button calls sendGift. sendGift either opens
 * recharge or posts the gift, then closes the screen and may open the chat with uid.
 */
package com.pelvonor.chat.modules.gift;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.gift.adapter.GiftListAdapter;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.json.JSONObject;

/**
 * 送礼物
 */
public class GiftListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Cleared after the first focused load, so initData runs once per activity instance and not on
     * later focus changes.
     */
    private boolean needRefresh = true;
    /**
     * Read from the from_p2p extra, true by default. When true, both a successful send and a back
     * press also open the chat with uid.
     */
    private boolean fromP2PPager = true;//判断是否跳转页面
    private TextView tv_gift_pop_all, tv_gift_pop_tb1, tv_gift_pop_tb2, tv_gift_pop_tb3;
    /**
     * uid is the recipient: it is queried for user info, sent as to_uid and used to open the chat.
     * id is sent as created_in_id. Both are 0 when the extras are absent.
     */
    private int uid, id;
    private String type;
    /**
     * Built lazily on the first item tap and reused for every later gift.
     */
    private Dialog giftDetailWin;
    private GridView listView;
    private GiftListAdapter adapter;
    /**
     * Mirrors the anonymous preference and is sent as hidden=1 when true, hidden=0 when false. It
     * is reloaded from the preference each time the detail dialog opens.
     */
    private boolean checkBox = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initView, which binds it to the grid.
        adapter = new GiftListAdapter(this);
        uid = getIntent().getIntExtra("uid", 0);
        id = getIntent().getIntExtra("id", 0);
        // A missing type extra becomes an empty string, so the send URL carries an empty
        // created_in rather than the text null.
        type = getIntent().getStringExtra("type") == null ? "" : getIntent().getStringExtra("type");
        fromP2PPager = getIntent().getBooleanExtra("from_p2p", true);
        setContentView(R.layout.gift_list);
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Loading waits for focus, and the flag limits it to one run.
        if (needRefresh && hasFocus) {
            initData();
            needRefresh = false;
        }
    }

    private void initView() {
        tv_gift_pop_all = (TextView) findViewById(R.id.tv_gift_pop_all);
        tv_gift_pop_tb1 = (TextView) findViewById(R.id.tv_gift_pop_tb1);
        tv_gift_pop_tb2 = (TextView) findViewById(R.id.tv_gift_pop_tb2);
        tv_gift_pop_tb3 = (TextView) findViewById(R.id.tv_gift_pop_tb3);
        tv_gift_pop_all.setOnClickListener(this);
        tv_gift_pop_tb1.setOnClickListener(this);
        tv_gift_pop_tb2.setOnClickListener(this);
        tv_gift_pop_tb3.setOnClickListener(this);

        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.pay).setOnClickListener(this);
        findViewById(R.id.noticeStr2).setOnClickListener(this);

        listView = (GridView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showGiftDetail(adapter.getItem(position));
            }
        });
    }

    private void initData() {
        // The loading popup is hidden in both the success and error listeners.
        PopLoading.getInstance().setText(GiftListActivity.this.getString(R.string.pop_loading)).show(GiftListActivity.this);
        // A single user-info call asks for the profile fields and gift_list of uid. The same
        // response then feeds both the header and the gift grid.
        String url = ApiUtils.getApiUserInfo("vip_data|uid|nickname|avatar|age|gender|coins|gift_list&type=1&uid=" + uid);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(GiftListActivity.this);
                            // The same JSON is parsed twice: once as User for setData, and once as
                            // GiftList for the adapter.
                            user = JSON.parseObject(response.toString(), User.class);
                            adapter.setData(JSON.parseObject(response.toString(), GiftList.class));
                            setData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(GiftListActivity.this);
            }
        });
        // 5000 ms timeout, 3 retries and a multiplier of 1.0. Every attempt keeps the 5000 ms
        // timeout, so there are up to four tries.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setData() {
        // With no user loaded, only the adapter refresh below runs.
        if (user != null) {
            ((TextView) findViewById(R.id.nickname)).setText(user.getNickname());
            ((TextView) findViewById(R.id.coins)).setText(user.getCoins() + "");
            // Gender 1 picks the male icon, and any other value, 0 included, picks the female one.
            if (user.getGender() == 1) {
                ((ImageView) findViewById(R.id.genderImg)).setImageResource(R.drawable.user_home_zhuye_man_icon);
            } else {
                ((ImageView) findViewById(R.id.genderImg)).setImageResource(R.drawable.user_home_zhuye_woman_icon);
            }
            OtherUtils.displayImage(this, user.getAvatar(), ((ImageView) findViewById(R.id.avatar)));
            // If vip_data or its level is null, the badge keeps whatever visibility the layout
            // gave it.
            if (user.getVip_data() != null && user.getVip_data().getLevel() != null) {
                // Level "0" hides the badge. Any other level string, for example "3", is mapped to
                // a drawable by ImageRes.getVipLevel and shown.
                if (!"0".equalsIgnoreCase(user.getVip_data().getLevel())) {
                    ((ImageView) findViewById(R.id.iv_vip_level)).setImageResource(ImageRes.getVipLevel(user.getVip_data().getLevel()));
                    findViewById(R.id.iv_vip_level).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.iv_vip_level).setVisibility(View.GONE);
                }
            }
        }
        // Runs even without a user, so the grid redraws after adapter.setData.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.backBtn:
                finish();
                break;
            //儲值
            case R.id.pay:
                Intent intent = new Intent(this, RechargeActivity.class);
                intent.putExtra("from", CreateInType.GIFT_LIST_ACTIVITY.getValue());
                startActivity(intent);
                break;

            // Each tab first resets all four tabs through normalbg, then highlights itself in
            // white on the full shape. It then filters the adapter: 0 for all, 1 to 3 for the
            // category tabs.
            case R.id.tv_gift_pop_all:
                normalbg();
                tv_gift_pop_all.setBackgroundResource(R.drawable.avchat_gift_pop_pink_full_shape);
                tv_gift_pop_all.setTextColor(0xFFFFFFFF);
                adapter.resetData(0);
                break;

            case R.id.tv_gift_pop_tb1:
                normalbg();
                tv_gift_pop_tb1.setBackgroundResource(R.drawable.avchat_gift_pop_pink_full_shape);
                tv_gift_pop_tb1.setTextColor(0xFFFFFFFF);
                adapter.resetData(1);
                break;
            case R.id.tv_gift_pop_tb2:
                normalbg();
                tv_gift_pop_tb2.setBackgroundResource(R.drawable.avchat_gift_pop_pink_full_shape);
                tv_gift_pop_tb2.setTextColor(0xFFFFFFFF);
                adapter.resetData(2);
                break;
            case R.id.tv_gift_pop_tb3:
                normalbg();
                tv_gift_pop_tb3.setBackgroundResource(R.drawable.avchat_gift_pop_pink_full_shape);
                tv_gift_pop_tb3.setTextColor(0xFFFFFFFF);
                adapter.resetData(3);
                break;
        }
    }

    private void showGiftDetail(final GiftList.GiftItem gift) {
        // The view tree and window setup are built only once. The gift-specific parts below are
        // refreshed on every call.
        if (giftDetailWin == null) {
            ViewGroup decorView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.gift_list_detail, null);
            // A tap on the outer layout closes the dialog.
            decorView.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    giftDetailWin.dismiss();
                }
            });
            // These inner views take the activity as listener, but onClick has no case for their
            // ids. A tap on the card is therefore consumed and never reaches the outer dismiss
            // listener.
            decorView.findViewById(R.id.detailLayout).setOnClickListener(this);
            decorView.findViewById(R.id.detailImg).setOnClickListener(this);
            giftDetailWin = new Dialog(this, R.style.Dialog_Fullscreen);
            giftDetailWin.getWindow().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(android.R.color.transparent)));
            giftDetailWin.requestWindowFeature(Window.FEATURE_NO_TITLE);
            giftDetailWin.setContentView(decorView);
            giftDetailWin.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            giftDetailWin.setCancelable(true);
        }
        //礼物通知匿名显示状态
        checkBox = PreferenceManager.getInstance().getAnonymous();
        ((CheckBox) giftDetailWin.findViewById(R.id.cb_anonymous)).setChecked(PreferenceManager.getInstance().getAnonymous());
        //匿名送礼状态保存
        ((CheckBox) giftDetailWin.findViewById(R.id.cb_anonymous)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Field and preference are updated together, so the pending send and the next
                // opening of the dialog both see the choice.
                checkBox = isChecked;
                PreferenceManager.getInstance().setAnonymous(isChecked);
            }
        });

        // The listener is set again on every opening because the dialog is reused, so send always
        // captures the gift currently shown.
        giftDetailWin.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGift(gift);
            }
        });

        // Image, name and price are rewritten each time so the reused dialog shows the tapped
        // item.
        OtherUtils.displayImage(this, gift.getFilename(), ((ImageView) giftDetailWin.findViewById(R.id.giftImg)));

        ((TextView) giftDetailWin.findViewById(R.id.giftName)).setText(gift.getName());
        ((TextView) giftDetailWin.findViewById(R.id.price)).setText(gift.getPrice() + "");
        giftDetailWin.show();
    }

    private void sendGift(final GiftList.GiftItem gift) {
        // Example: with 50 coins and a price of 100, the recharge view opens and no request is
        // sent. Equal coins and price pass the check.
        if (user.getCoins() < gift.getPrice()) {
            OnekeyRechargeView.getInstance().show(this, CreateInType.GIFT_LIST_ACTIVITY.getValue());
            return;
        }
        PopLoading.getInstance().setText(GiftListActivity.this.getString(R.string.pop_loading)).show(GiftListActivity.this);
        // roomid=0 and number=1 are fixed, so exactly one gift is sent per tap. hidden comes from
        // checkBox.
        String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + gift.getId() + "&to_uid=" + uid + "&roomid=0" + "&number=1" + "&created_in=" + type + "&created_in_id=" + id + "&hidden=" + (checkBox ? 1 : 0));
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(GiftListActivity.this);
                            // Only a status of exactly "ok" counts as success. Any other reply
                            // falls through to the err_msg branch.
                            if (response.has("status") && response.getString("status").equals("ok")) {
                                giftDetailWin.dismiss();
                                // has_coins from the returned coin_log replaces the balance before
                                // setData draws it.
                                Coin_log coinLog = JSON.parseObject(response.get("coin_log").toString(), Coin_log.class);
                                user.setCoins(coinLog.getHas_coins());
                                setData();
                                // Both branches finish the activity. Only the from_p2p case opens
                                // the chat first.
                                if (fromP2PPager) {
                                    ChatActivity.navToChat(GiftListActivity.this, String.valueOf(uid));
                                    finish();
                                } else {
                                    finish();
                                }
                            } else {
                                // A failure without err_msg shows nothing. The popup is already
                                // hidden and the dialog stays open.
                                if (response.has("err_msg") && response.getString("err_msg") != null) {
                                    ToastUtils.getInstance().showToast(GiftListActivity.this, response.getString("err_msg"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(GiftListActivity.this);
            }
        });
        // Zero retries, so a send that times out after 5000 ms is not reissued by Volley.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and then the chat with uid is opened when the screen came
        // from the chat.
        super.onBackPressed();
        if (fromP2PPager) {
            ChatActivity.navToChat(this, String.valueOf(uid));
        }
    }

    /**
     * Puts all four tabs in the unselected style: the part shape with grey 0xFF999999 text.
     * Callers then restyle the chosen tab.
     */
    private void normalbg() {
        tv_gift_pop_all.setBackgroundResource(R.drawable.avchat_gift_pop_pink_part_shape);
        tv_gift_pop_tb1.setBackgroundResource(R.drawable.avchat_gift_pop_pink_part_shape);
        tv_gift_pop_tb2.setBackgroundResource(R.drawable.avchat_gift_pop_pink_part_shape);
        tv_gift_pop_tb3.setBackgroundResource(R.drawable.avchat_gift_pop_pink_part_shape);
        tv_gift_pop_all.setTextColor(0xFF999999);
        tv_gift_pop_tb1.setTextColor(0xFF999999);
        tv_gift_pop_tb2.setTextColor(0xFF999999);
        tv_gift_pop_tb3.setTextColor(0xFF999999);
    }
}
