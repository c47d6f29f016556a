/*
 * Shows the user's money balance in an animated number view under a collapsing image header, with
 * the withdrawal rules fetched from the server listed below it. initView sets up views and click
 * handlers once, in onCreate. initData fetches the balance and rules again on every onResume and
 * after each successful withdrawal. The conversion button opens BeansConversionActivity, and the
 * withdraw button sends a withdrawal request and shows the server's reply. Both buttons need the
 * agreement checkbox ticked; otherwise showAgreement opens a dialog whose yes button ticks it and
 * carries on with the chosen action. Scrolling the app bar fades the title bar background from
 * clear to white and switches its icon and text colours.
 */
package com.pelvonor.chat.modules.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.model.BeansRules;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.util.List;

public class BeansActivity extends BaseActivity {
    private AppBarLayout mAppBarLayout;
    private TitleBarLayout mTitleBar;
    private View mTitleBarContainer;
    /**
     * Expanded header height in pixels, set from the screen width in initView; updateTitleBarBg
     * uses it as the upper end of the fade range.
     */
    private int mHeaderHeight;
    /**
     * Read lazily on the first offset change, because the container has no measured size yet
     * during onCreate; zero means not yet read.
     */
    private int mTitleBarContainerHeight;
    private Typeface typeface;

    private TickerView tv_money;
    private CheckBox cbAgreement;
    private TextView tvAgreement;
    private LinearLayout rules_layout;
    private String show_exchange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beans);
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the balance after returning from the conversion or
        // account setup screens.
        initData();
    }

    public void initView() {
        hideStatusBar();
        initTitleBar();
        mAppBarLayout = findViewById(R.id.app_bar);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is zero when the header is fully expanded and becomes more
                // negative as it collapses, so its absolute value is the distance scrolled.
                updateTitleBarBg(Math.abs(verticalOffset));
            }
        });

        //根据图片尺寸计算展开后的高度
        int width = OtherUtils.getScreenWidth(this);
        // Keeps the header at the 1500:907 proportions of its image; for example, a 1080 px wide
        // screen gives 1080 / 1500 * 907 = 653.04, cast down to 653 px.
        mHeaderHeight = (int) ((double) width / 1500 * 907);
        mAppBarLayout.getLayoutParams().height = mHeaderHeight;

        tv_money = findViewById(R.id.tv_money);
        // The number character list lets the ticker animate digit by digit when initData sets a
        // new balance.
        tv_money.setCharacterLists(TickerUtils.provideNumberList());
        tv_money.setTypeface(typeface);

        cbAgreement = findViewById(R.id.rb_agreement);
        tvAgreement = findViewById(R.id.tv_agreement);

        findViewById(R.id.btn_exchange).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                if (cbAgreement.isChecked()) {
                    doExchangeToCoins();
                } else {
                    // Argument 0 makes showAgreement go on to conversion once the user agrees,
                    // while 1 makes it go on to withdrawal.
                    showAgreement(0);
                }
            }
        });

        // Each button is shown or hidden by its preference flag; btn_excharge starts a withdrawal
        // and btn_exchange opens conversion, as their click handlers show.
        findViewById(R.id.btn_excharge).setVisibility(PreferenceManager.getInstance().canWithdraw() ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_exchange).setVisibility(PreferenceManager.getInstance().isShowExchange() ? View.VISIBLE : View.GONE);

        // When both buttons are hidden, the bottom bar and its shadow are hidden too, so no empty
        // bar is left on screen.
        if (!PreferenceManager.getInstance().canWithdraw() && !PreferenceManager.getInstance().isShowExchange()) {
            findViewById(R.id.ll_bottom).setVisibility(View.GONE);
            findViewById(R.id.view_shadow).setVisibility(View.GONE);
        }

        findViewById(R.id.btn_excharge).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                if (cbAgreement.isChecked()) {
                    doExchange();
                } else {
                    showAgreement(1);
                }
            }
        });

        initAgreement();
    }

    private void initAgreement() {
        String string = getString(R.string.recharge_share_money_agreement);
        SpannableString sp = new SpannableString(string);
        ClickableSpan privacyClickable = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AppChromeActivity.showWebView(BeansActivity.this, "共享经济伙伴协议", ApiUtils.getApiUserShareMoneyAgreement());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#a1a1c5"));
            }
        };
        // The link runs from character index 8 to the end of the string resource, so the
        // resource's text must have exactly eight characters before the agreement title; if its
        // wording changes, this offset must change with it.
        sp.setSpan(privacyClickable, 8, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvAgreement.setText(sp);
        // LinkMovementMethod is what makes the ClickableSpan respond to taps.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());;
        tvAgreement.setHighlightColor(Color.TRANSPARENT);
        // Returning true consumes long presses, so no text selection starts on the agreement line.
        tvAgreement.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Tapping the label toggles the checkbox, so the whole line behaves as the checkbox's
        // label.
        tvAgreement.setOnClickListener(v -> cbAgreement.setChecked(!cbAgreement.isChecked()));
    }

    private void showAgreement(int type) {
        String string = "请确认已阅读并同意《共享经济伙伴协议》";
        SpannableString sp = new SpannableString(string);
        ClickableSpan privacyClickable = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AppChromeActivity.showWebView(BeansActivity.this, "共享经济伙伴协议", ApiUtils.getApiUserShareMoneyAgreement());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#a1a1c5"));
            }
        };
        // Indices 9 to 19 cover the bracketed title: the prompt has nine characters before 《, and
        // the title takes ten characters including both brackets, ending the string at 19.
        sp.setSpan(privacyClickable, 9, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        PopConfirmView.getInstance()
                .setLayoutId(R.layout.customview_popconfirmview2)
                .setText(sp)
                .setNoText(getString(R.string.cancel))
                .setYesText(getString(R.string.has_read_and_agree))
                .setYesClickListener(v -> {
                    // Ticking the box here records the agreement, so later taps on either button
                    // skip this dialog.
                    cbAgreement.setChecked(true);
                    if (type == 1) {
                        doExchange();
                    } else {
                        doExchangeToCoins();
                    }
                })
                .show(BeansActivity.this);

    }

    private void doExchangeToCoins() {
        Intent intent = new Intent(this, BeansConversionActivity.class);
        startActivity(intent);
    }

    private void doExchange() {
        PopLoading.getInstance().show(this);

        String url = ApiUtils.getApiWithdrawCreate("&row=money");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                // The loading popup is hidden before the body is read, so it closes whatever the
                // reply holds; the catch hides it again if a step below throws.
                PopLoading.getInstance().hide(this);
                String err_code = response.optString("err_code");
                String err_msg = response.optString("err_msg");
                String status = response.optString("status");
                String msg = response.optString("msg");

                // optString gives an empty string for a missing key, so a reply without a status
                // goes to the error branch, and one without err_code goes to the default case.
                if (status.equals("ok")) {
                    // RESULT_OK lets a caller that started this screen for a result learn that a
                    // withdrawal went through.
                    setResult(Activity.RESULT_OK);
                    if (!msg.trim().isEmpty()) {
                        PopConfirmView.getInstance()
                                .setTitle(getString(R.string.tip))
                                .setLayoutId(R.layout.customview_popconfirmview2)
                                .setText(msg, true)
                                .setHideNo()
                                .setYesText(getString(R.string.ok))
                                .show(this);
                    }
                    // Fetches again so the balance on screen reflects the withdrawal.
                    initData();
                } else {
                    switch (err_code) {
                        // Both codes get the same dialog, whose yes button opens AuthNameActivity2
                        // to set up a withdrawal account.
                        case "no_bank_id":
                        case "no_auth":
                            PopConfirmView
                                    .getInstance()
                                    .setLayoutId(R.layout.customview_popconfirmview2)
                                    .setTitle("设置提现账号")
                                    .setText(err_msg)
                                    .setYesClickListener(v -> startActivity(new Intent(this, AuthNameActivity2.class)))
                                    .setYesText("去设置")
                                    .show(this);
                            break;
                        default:
                            PopConfirmView.getInstance()
                                    .setLayoutId(R.layout.customview_popconfirmview2)
                                    .setTitle(getString(R.string.tip))
                                    .setText(err_msg)
                                    .setHideNo()
                                    .setYesText(getString(R.string.ok))
                                    .show(this);
                            break;
                    }
                }
            } catch (Exception e) {
                PopLoading.getInstance().hide(this);
                e.printStackTrace();
            }
        }, error -> {
            // Network failures and timeouts arrive here, and the loading popup is hidden before
            // the error is shown.
            PopLoading.getInstance().hide(this);
            MySingleton.showVolleyError(BeansActivity.this, error);
        });
        // Allows 5 seconds and no retry: a retried withdrawal would be applied for again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    public void initData() {
        // The field list asks for the withdrawal rules and the money balance, the two things this
        // screen displays.
        String url = ApiUtils.getApiUserInfo("withdraw_rule|money");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            // The body is parsed as a User only when showErrorCode returns false for the reply.
            if (!MySingleton.showErrorCode(this, response)) {
                User userFromServer = JSONUtil.fromJSON(response, User.class);
                OtherUtils.setNumberTxt(tv_money, OtherUtils.format3Num(userFromServer.getMoney()));
                List<BeansRules> resu = userFromServer.getWithdraw_rule();

                //规则列表
                rules_layout = findViewById(R.id.rules_layout);
                // Clearing first stops repeated calls, from onResume and after withdrawals, from
                // stacking duplicate rule rows.
                rules_layout.removeAllViews();
                // Each rule group adds one header row with its title, then one row per rule
                // string, in the order the server sends them.
                for (int i = 0; i < resu.size(); i++) {
                    View headerView = View.inflate(this, R.layout.index_fav_recommends_header_list_item, null);
                    TextView tv_title = headerView.findViewById(R.id.tv_title);
                    tv_title.setText(resu.get(i).getTitle());
                    rules_layout.addView(headerView);

                    List<String> rules_list = resu.get(i).getRules_list();

                    for (String s : rules_list) {
                        View contentView = View.inflate(this, R.layout.item_rules, null);
                        TextView tv_rule = contentView.findViewById(R.id.tv_rule);
                        tv_rule.setText(s);
                        rules_layout.addView(contentView);
                    }
                }

            }
        }, error -> {
            MySingleton.showVolleyError(this, error);
        });

        //设置超时和重复请求
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Sets the title and the details text, sends bar clicks to this activity, and gives the title
     * bar and the collapsing toolbar a top margin equal to the status bar height.
     */
    private void initTitleBar() {
        //加入偏移值 margin
        mTitleBarContainer = findViewById(R.id.fl_titlebar_container);
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setBarTitle(getString(R.string.beans));
        mTitleBar.setBarRightText(getString(R.string.details));
        mTitleBar.setOnBarClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = OtherUtils.getStatusBarHeight(this);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTitleBar.getLayoutParams();
            lp.topMargin = statusBarHeight;
            CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) findViewById(R.id.toolbar).getLayoutParams();
            params.topMargin = statusBarHeight;
            findViewById(R.id.toolbar).setLayoutParams(params);
        }
    }

    private void updateTitleBarBg(int offset) {
        if (mTitleBarContainerHeight == 0) {
            mTitleBarContainerHeight = mTitleBarContainer.getMeasuredHeight();
        }
        // The fade ends once the header has scrolled until only the title bar container's height
        // is left showing.
        int maxOffset = mHeaderHeight - mTitleBarContainerHeight;
        // Alpha rises linearly with the offset, for example header 653 and container 200 give
        // maxOffset 453, and offset 226 gives 226 / 453 * 255 = 127.2, cast to 127; any offset at
        // or past maxOffset gives 255.
        int alpha = offset >= maxOffset ? 255 : (int) ((double) offset / maxOffset * 255);
        mTitleBarContainer.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
        // Above alpha 80 the background is light enough that dark icons and text are used; below
        // it, white ones stay readable over the image.
        if (alpha > 80) {
            mTitleBar.setBarbackIcon(R.drawable.icon_back_titlebar);
            mTitleBar.getIvTitle().setTextColor(getResources().getColor(R.color.common_black));
            mTitleBar.setRightTextColor(R.color.common_black);
        } else {
            mTitleBar.setBarbackIcon(R.drawable.ic_title_back_white);
            mTitleBar.getIvTitle().setTextColor(0xffffffff);
            mTitleBar.setRightTextColor(R.color.white);
        }

        // When user is set, the second right-hand text turns light gray once the offset is within
        // 24 dp of maxOffset, and white before that.
        if (user != null) {
            //滑动到底部切换灰色字体
            if (offset > (maxOffset - OtherUtils.dpToPx(24))) {
                mTitleBar.setRightTextColor2(R.color.common_light_gray);
            } else {
                mTitleBar.setRightTextColor2(R.color.white);
            }
        }
    }

    /**
     * Handles taps on the details text set in initTitleBar by opening FairyTicketDetailActivity
     * with a detail_type extra of ormosia_type.
     */
    @Override
    public void onBarRightTextClick() {
        super.onBarRightTextClick();
        Intent intent = new Intent(BeansActivity.this, FairyTicketDetailActivity.class);
        intent.putExtra("detail_type", "ormosia_type");
        startActivity(intent);

    }


}
