/*
 * Shows a diamond ranking screen with three parts: a ranked list fed to DiamondRankAdapter, a
 * panel with the current user's own rank, score and prize, and a dialog listing claimed prizes.
 * onCreate binds the views in initTitle and the list in initAdapter. onResume then starts a
 * Handler loop that re-runs initView and initData every 5000 ms until onPause removes the pending
 * message. initData fetches the ranking with Volley, replaces the adapter contents and fills the
 * user panel through setMyDiamondData, which reads the shared diamondRankList field. The panel's
 * claim views call getDiamondGift, which opens the reusable prize dialog on an "ok" status; that
 * dialog's button, or an error code from the claim, triggers another initData.
 */
package com.pelvonor.chat.modules.me;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.DiamondRankList;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.adapter.DiamondRankAdapter;
import com.pelvonor.chat.modules.me.fragment.User_Vip_Gift;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * All network callbacks here run through Volley listeners and write straight to views, so each
 * field they touch must already be bound by onCreate.
 */
public class DiamondRankActivity extends BaseActivity {

    /**
     * Bound in onCreate before initAdapter runs, because initAdapter dereferences it to attach the
     * layout manager and adapter.
     */
    private RecyclerView rv_diamond_rank_list;
    /**
     * Holds the latest parsed ranking response. initData's callback writes it just before calling
     * setMyDiamondData, which reads it without a null check.
     */
    private DiamondRankList diamondRankList;

    private DiamondRankAdapter diamondRankAdapter;

    /**
     * True until the first initData call, so the loading overlay appears only for the first
     * request; the 5-second refreshes after it run without the overlay.
     */
    private boolean isFirstIn = true;

    /**
     * Views of the own-rank panel, all bound in initTitle; setMyDiamondData fills them only when
     * the user's gender field is "2".
     */
    private ImageView iv_diamond_rank;
    private TextView tv_diamond_rank;
    private SimpleDraweeView iv_diamond_rank_avator;
    private TextView tv_diamond_rank_nickname;
    private TextView tv_encourage_coins_num;
    private TextView tv_diamond_money;
    private TextView tv_get_coins;
    private TextView tv_no_coins;
    private TextView tv_diamond_rank_bottom;
    private TextView tv_diamond_my_rank;

    private LinearLayout ll_diamond_rank_hasCoins;
    private LinearLayout ll_diamond_rank_me;

    /**
     * Created lazily on the first showPopupWindow call and kept for later claims, so the views
     * bound inside it are bound only once.
     */
    private Dialog popupWindow;

    /**
     * Prize rows: the prize at index 0 goes to linear1, imageView_gift1, textView_gift1 and
     * textView_num1, and so on up to index 3. These stay null until the first dialog is built.
     */
    private LinearLayout linear1 ;
    private LinearLayout linear2 ;
    private LinearLayout linear3 ;
    private LinearLayout linear4 ;

    private ImageView imageView_gift1 ;
    private ImageView imageView_gift2 ;
    private ImageView imageView_gift3 ;
    private ImageView imageView_gift4 ;

    private TextView  textView_gift1;
    private TextView  textView_gift2;
    private TextView  textView_gift3;
    private TextView  textView_gift4;

    private TextView  textView_num1;
    private TextView  textView_num2;
    private TextView  textView_num3;
    private TextView  textView_num4;


    /**
     * Reloads the two app-resource images into their ImageViews; it is called from each Handler
     * tick, so both images are set again every 5 seconds.
     */
    private void initView() {
        OtherUtils.displayImage(DiamondRankActivity.this, OtherUtils.getAppResImg("img/diamondranking_bottom.png"),
                ((ImageView) findViewById(R.id.easy_dialog_message_2))
        );

        OtherUtils.displayImage(DiamondRankActivity.this, OtherUtils.getAppResImg("img/diamondranking_banner.png"),
                ((ImageView) findViewById(R.id.easy_dialog_btn_divide_view))
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drift_bottle);
        // initTitle must run before any ranking response arrives, since setMyDiamondData uses the
        // panel fields it binds.
        rv_diamond_rank_list = findViewById(R.id.sdv_avator);
        initTitle();
        initAdapter();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The message is handled right away on the main looper, so a resume starts the refresh
        // loop and also calls initData directly.
        mHandler.sendEmptyMessage(0);
        initData();
    }

    @Override
    protected void onPause() {
        // Stops the refresh loop while the screen is hidden; requests already queued still deliver
        // their callbacks.
        mHandler.removeMessages(0);
        super.onPause();
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Clearing any pending message before scheduling the next one keeps at most one tick
            // queued, even when a resume sends another message 0 while a delayed one is waiting.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, 5000);
            initView();
            initData();//每隔5s刷新一次排行榜
        }
    };

    public void initData() {
        if (isFirstIn) {
            PopLoading.getInstance()
                    .setText("加载中")
                    .show(DiamondRankActivity.this);
            isFirstIn = false;
        }
        String apiRankDiamond = ApiUtils.getApiRankDiamond();

        // A null request body makes this a GET of the ranking URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiRankDiamond,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(DiamondRankActivity.this);
                            // Any exception from here on is caught below and only printed. A
                            // failed parse skips the list update and the previous rows stay on
                            // screen. A null panel or a non-numeric score or prize is met only
                            // after the list has been updated.
                            diamondRankList = JSON.parseObject(response.toString(), DiamondRankList.class);
                            // The list is cleared before refilling, so a null or empty list in the
                            // response leaves the screen with no rows rather than stale ones.
                            diamondRankAdapter.clear();
                            if (diamondRankList != null && diamondRankList.getList() != null
                                    && diamondRankList.getList().size() != 0) {
                                diamondRankAdapter.addAll(diamondRankList.getList());
                            }
                            diamondRankAdapter.notifyDataSetChanged();
                            // Runs only after the adapter update, so a failure in the panel data
                            // cannot stop the list from refreshing.
                            setMyDiamondData();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(DiamondRankActivity.this);
            }
        });

        // 5000 ms timeout with up to 3 retries, so one refresh makes at most four attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Fills the panel from diamondRankList. Any exception here propagates into onResponse's catch
     * and leaves the remaining panel views unchanged.
     */
    private void setMyDiamondData() {

        tv_diamond_rank_bottom.setText(diamondRankList.getIntro());

        DiamondRankList.MyDataBean myData = diamondRankList.getMyData();

        // Only a gender of "2" updates the panel. Any other value, including null, skips every
        // view below except the intro text already set.
        if ("2".equalsIgnoreCase(myData.getGender())) {

            // Switching on a null rank string throws a NullPointerException, which the caller's
            // catch absorbs.
            switch (myData.getRank_number()) {
                case "1":
                    iv_diamond_rank.setVisibility(View.VISIBLE);
                    tv_diamond_rank.setVisibility(View.GONE);
                    iv_diamond_rank.setImageResource(R.drawable.diamondranking_third);

                    break;
                case "2":
                    iv_diamond_rank.setVisibility(View.VISIBLE);
                    tv_diamond_rank.setVisibility(View.GONE);
                    iv_diamond_rank.setImageResource(R.drawable.dihuang_fayankuang);

                    break;
                case "3":
                    iv_diamond_rank.setVisibility(View.VISIBLE);
                    tv_diamond_rank.setVisibility(View.GONE);
                    iv_diamond_rank.setImageResource(R.drawable.dihuang_xiaotu);
                    break;

                // Ranks 4 and 5 land here as text. For example, an empty rank shows "~" and "12"
                // shows "12".
                default:
                    iv_diamond_rank.setVisibility(View.GONE);
                    tv_diamond_rank.setVisibility(View.VISIBLE);
                    tv_diamond_rank.setText(myData.getRank_number().isEmpty() ? "~" : myData.getRank_number());
            }

            iv_diamond_rank_avator.setImageURI(OtherUtils.getFileUrl(myData.getAvatar()));
            tv_diamond_rank_nickname.setText(myData.getNickname());

            // Empty or null scores leave the previously shown amount in place.
            if (myData.getScore() != null && !"".equals(myData.getScore()))
                tv_diamond_money.setText(OtherUtils.format3Num(Long.parseLong(myData.getScore())));

            // Ranks "1" to "5" get the prize row and the claim button; any other rank gets
            // tv_no_coins instead. Both paths call getDiamondGift when clicked.
            switch (myData.getRank_number()) {
                case "1":
                case "2":
                case "3":
                case "4":
                case "5":
                    ll_diamond_rank_hasCoins.setVisibility(View.VISIBLE);
                    tv_get_coins.setVisibility(View.VISIBLE);
                    tv_no_coins.setVisibility(View.GONE);
                    if (myData.getPrize_money() != null && !"".equals(myData.getPrize_money()))
                        tv_encourage_coins_num.setText(OtherUtils.format3Num(Long.parseLong(myData.getPrize_money())));//奖励金额
                    tv_get_coins.setText(myData.getButton_text());

                    // setOnClickListener replaces the previous listener, so repeated 5-second
                    // refreshes do not stack handlers.
                    tv_get_coins.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getDiamondGift();
                        }
                    });
                    break;
                default:
                    ll_diamond_rank_hasCoins.setVisibility(View.GONE);
                    tv_get_coins.setVisibility(View.GONE);
                    tv_no_coins.setVisibility(View.VISIBLE);
                    tv_no_coins.setText(myData.getButton_text());
                    // tv_no_coins is also clickable and sends the same claim request as
                    // tv_get_coins.
                    tv_no_coins.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getDiamondGift();
                        }
                    });
                    break;
            }
            // A button_click of "0" disables tv_get_coins but keeps its text. Any other value
            // enables it again on later refreshes.
            if ("0".equals(myData.getButton_click())) {
                tv_get_coins.setEnabled(false);
                tv_get_coins.setText(myData.getButton_text());
            } else {
                tv_get_coins.setEnabled(true);
            }
        }
    }

    /**
     * Sets up a vertical list with auto-measure and fixed size, and attaches one adapter that
     * initData clears and refills on each refresh.
     */
    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(DiamondRankActivity.this);
        layoutManager.setAutoMeasureEnabled(true);
        rv_diamond_rank_list.setLayoutManager(layoutManager);
        rv_diamond_rank_list.setHasFixedSize(true);
        diamondRankAdapter = new DiamondRankAdapter(DiamondRankActivity.this);

        rv_diamond_rank_list.setAdapter(diamondRankAdapter);
    }

    /**
     * Sets the title, wires the back button to finish the activity, hides one header view, and
     * binds the panel fields that setMyDiamondData later fills.
     */
    private void initTitle() {
        ((TextView) findViewById(R.id.tvCustom)).setText("钻石排行榜");
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiamondRankActivity.this.finish();
            }
        });
        findViewById(R.id.tv_auth_rest_times).setVisibility(View.GONE);

        iv_diamond_rank = findViewById(R.id.iv_level_top1);
        iv_diamond_rank_avator = findViewById(R.id.iv_level_top2);
        tv_diamond_rank = findViewById(R.id.tv_intro_title);
        tv_diamond_rank_nickname = findViewById(R.id.tv_invitation1);
        tv_encourage_coins_num = findViewById(R.id.tv_item_title);
        tv_diamond_money = findViewById(R.id.tv_input_number);
        tv_get_coins = findViewById(R.id.tv_menu_name);
        tv_no_coins = findViewById(R.id.tv_reward);
        tv_diamond_rank_bottom = findViewById(R.id.tv_invitation);
        tv_diamond_my_rank = findViewById(R.id.tv_intro);
        ll_diamond_rank_hasCoins = findViewById(R.id.ll_preview);
        ll_diamond_rank_me = findViewById(R.id.ll_rank_child_header);

        // Opens HomepageActivity for the stored user id from PreferenceManager, not for any ranked
        // entry.
        iv_diamond_rank_avator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiamondRankActivity.this, HomepageActivity.class);
                intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                startActivity(intent);
            }
        });

        // A logged-in user with gender 1 has the own-rank panel and its label hidden. A null user
        // leaves both visible.
        if (UserHelper.getInstance().getUser() != null) {
            if (UserHelper.getInstance().getUser().getGender() == 1) {
                ll_diamond_rank_me.setVisibility(View.GONE);
                tv_diamond_my_rank.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Sends the claim request. On success with an "ok" status it shows the prize dialog; on a
     * reported error code it refreshes the ranking instead.
     */
    private void getDiamondGift() {
        String apiRankGetDiamondPrize = ApiUtils.getApiRankGetDiamondPrize();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiRankGetDiamondPrize,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The dialog path runs only when showErrorCode returns false; a true
                            // result sends control to initData so the panel reflects the server
                            // state.
                            if (!MySingleton.showErrorCode(DiamondRankActivity.this, response)) {
                                User_Vip_Gift user_vip_gift = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                                // A status other than "ok" (case-insensitive) does nothing
                                // visible.
                                if ("ok".equalsIgnoreCase(user_vip_gift.getStatus())) {

                                    showPopupWindow(user_vip_gift.getPrize());

                                }
                            } else {
                                initData();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only shows the failure toast and does not refresh the ranking.
                ToastUtils.getInstance().showToast(DiamondRankActivity.this, getString(R.string.fail), Toast.LENGTH_SHORT).show();
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Shows at most four prizes from the list. A null list throws inside this method and is caught
     * by getDiamondGift's response handler.
     */
    private void showPopupWindow(List<PrizeBean> prizeBean) {

        // The view tree and click handler are built once. Later calls reuse the same dialog and
        // only rewrite the row contents.
        if (popupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.rank_switch_item, null);
             linear1 = view.findViewById(R.id.ll_button);
             linear2 = view.findViewById(R.id.ll_buy_container);
             linear3 = view.findViewById(R.id.ll_callin_info);
             linear4 = view.findViewById(R.id.ll_chat_bottom);

             imageView_gift1 = view.findViewById(com.lihang.R.id.italic);
             imageView_gift2 = view.findViewById(R.id.item1);
             imageView_gift3 = view.findViewById(R.id.item2);
             imageView_gift4 = view.findViewById(R.id.item3);

             textView_gift1 = view.findViewById(R.id.toast_txt);
             textView_gift2 = view.findViewById(R.id.todaySalary);
             textView_gift3 = view.findViewById(R.id.todaySalaryHint);
             textView_gift4 = view.findViewById(R.id.todaySalaryLayout);

             textView_num1 = view.findViewById(R.id.toggle_stealth_label);
             textView_num2 = view.findViewById(R.id.toggle_switch);
             textView_num3 = view.findViewById(R.id.tomorrowSalary);
             textView_num4 = view.findViewById(R.id.tomorrowSalaryHint);

            textView_num1 = view.findViewById(R.id.toggle_stealth_label);
            textView_num2 = view.findViewById(R.id.toggle_switch);
            textView_num3 = view.findViewById(R.id.tomorrowSalary);
            textView_num4 = view.findViewById(R.id.tomorrowSalaryHint);

            // The dialog button shows a toast, dismisses the dialog and re-fetches the ranking so
            // the panel's button state updates.
            view.findViewById(R.id.buyWardButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(DiamondRankActivity.this, "领取成功", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                    initData();

                }
            });
            popupWindow = new Dialog(this, R.style.Dialog_Fullscreen);
            popupWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupWindow.setContentView(view);
            popupWindow.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            // The window background comes from the black30 color resource drawn behind the
            // full-screen dialog content.
            Drawable drawable = getResources().getDrawable(R.color.black30);
            popupWindow.getWindow().setBackgroundDrawable(drawable);

        }

        // All rows are hidden first so a reused dialog does not keep rows from an earlier, longer
        // prize list.
        linear1.setVisibility(View.GONE);
        linear2.setVisibility(View.GONE);
        linear3.setVisibility(View.GONE);
        linear4.setVisibility(View.GONE);

        // Each row appears only if the list reaches its index. For example, two prizes show rows 1
        // and 2, and a number of 5 displays "X5"; prizes past the fourth are ignored, and an empty
        // list shows the dialog with no rows.
        if (prizeBean.size()>=1){
            linear1.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(DiamondRankActivity.this, prizeBean.get(0).getPic(), imageView_gift1);
            textView_gift1.setText(prizeBean.get(0).getName());
            textView_num1.setText("X"+prizeBean.get(0).getNumber());
        }
        if (prizeBean.size()>=2){
            linear2.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(DiamondRankActivity.this, prizeBean.get(1).getPic(), imageView_gift2);
            textView_gift2.setText(prizeBean.get(1).getName());
            textView_num2.setText("X"+prizeBean.get(1).getNumber());
        }
        if (prizeBean.size()>=3){
            linear3.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(DiamondRankActivity.this, prizeBean.get(2).getPic(), imageView_gift3);
            textView_gift3.setText(prizeBean.get(2).getName());
            textView_num3.setText("X"+prizeBean.get(2).getNumber());
        }
        if (prizeBean.size()>=4){
            linear4.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(DiamondRankActivity.this, prizeBean.get(3).getPic(), imageView_gift4);
            textView_gift4.setText(prizeBean.get(3).getName());
            textView_num4.setText("X"+prizeBean.get(3).getNumber());
        }

        // Shown even when no rows are visible, so an "ok" claim with no prizes still opens the
        // dialog.
        popupWindow.show();
    }

}
