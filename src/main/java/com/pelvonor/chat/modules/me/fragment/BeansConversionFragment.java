/*
 * Shows the user's money balance in an animated ticker and a grid of exchange amounts, and lets
 * the user exchange the selected amount either for themselves or for another user picked from a
 * paged favourites list. One user-info call fills the balance, the grid options and the current
 * target user. The list, the grid and the target card then share fields: pageIndex, datas,
 * otherUser, mSelectePricePosition and rechargeToMe. The first load starts from initView, inside
 * onCreateView. Each later onResume reloads with a popup spinner. A successful exchange reloads
 * the data again.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.adapter.PayPriceAdapter;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.adapter.FavListAdapter;
import com.pelvonor.chat.modules.me.model.FavListModel;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BeansConversionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The root view is cached, so it is inflated only once. Later calls to onCreateView return the
     * same view, and its widgets and state survive.
     */
    private View view;
    private Typeface typeface;

    private TickerView tv_money;
    private TextView mTvConversionMe;
    private TextView mTvConversionTa;
    private ScrollGrideView mGridViewRecharge;
    private LoadMoreRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Page number of the favourites list, starting at 1. It is raised before a load-more request
     * and lowered again if that request fails.
     */
    private int pageIndex;
    private FavListAdapter adapter;
    private View to_user_layout;
    private View bottom_layout;
    private SimpleDraweeView sdv_avatar;
    private TextView tv_nickname;
    private LevelView level;
    private User user;
    private StatusView statusView;
    /**
     * Holds the favourites from every page loaded so far. It is cleared when page 1 arrives, and
     * entries that contains() already finds are skipped.
     */
    private List<FavListModel.FavListBean> datas = new ArrayList<>();
    private boolean rechargeToMe = true;//默认充值给自己
    /**
     * The other user that the exchange targets. It comes from pay_to_user_info on each user-info
     * load, or is set once setPayToUid succeeds.
     */
    private FavListModel.FavListBean otherUser;
    /**
     * Index into the money_exchange_data list. It is kept across reloads and handed to each new
     * PayPriceAdapter, so the highlighted option stays selected.
     */
    private int mSelectePricePosition = 0;
    /**
     * The first onResume comes after onCreateView has already started initData(false), so that
     * resume must not load a second time.
     */
    private boolean isFirstIn = true;

    public static BaseFragment newInstance() {
        return new BeansConversionFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes, for example after coming back from another screen, refresh the balance
        // and show the popup spinner.
        if (!isFirstIn) {
            initData(true);
        }
        isFirstIn = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            // requireNonNull throws if the fragment has no context at this point.
            typeface = Typeface.createFromAsset(Objects.requireNonNull(getContext()).getAssets(), "DINCondensedBold.woff.ttf");
            view = inflater.inflate(R.layout.fragment_beans_conversion, null);
            initView();
        }
        return view;
    }

    private void initView() {
        tv_money = view.findViewById(R.id.tv_money);
        tv_money.setCharacterLists(TickerUtils.provideNumberList());
        tv_money.setTypeface(typeface);
        mTvConversionMe = view.findViewById(R.id.tv_conversion_me);
        mTvConversionTa = view.findViewById(R.id.tv_conversion_ta);
        mTvConversionMe.setOnClickListener(this);
        mTvConversionTa.setOnClickListener(this);

        mGridViewRecharge = view.findViewById(R.id.gridView_recharge);
        // Moves the highlight in the adapter and remembers the position, which the exchange button
        // reads later.
        mGridViewRecharge.setOnItemClickListener((parent, view, position, id) -> {
            ((PayPriceAdapter) parent.getAdapter()).setSelected(position);
            ((PayPriceAdapter) parent.getAdapter()).notifyDataSetChanged();
            mSelectePricePosition = position;
        });

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // ARGB colours for the refresh spinner.
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        // Pull-to-refresh always restarts at page 1, which also clears datas when the reply
        // arrives.
        refreshLayout.setOnRefreshListener(() -> {
            pageIndex = 1;
            getFavListData();
        });
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FavListAdapter(getContext());
        adapter.setOnClickFavListener(tag -> setPayToUid(tag));
        recyclerView.setAdapter(adapter);
        // The page is raised before the request. getFavListData lowers it again on failure, so the
        // next scroll asks for the same page.
        recyclerView.setOnLoaMoreListener(() -> {
            pageIndex = pageIndex + 1;
            getFavListData();
        });

        to_user_layout = view.findViewById(R.id.to_user_layout);
        sdv_avatar = view.findViewById(R.id.sdv_avatar);
        tv_nickname = view.findViewById(R.id.tv_nickname);
        level = view.findViewById(R.id.level);
        view.findViewById(R.id.changeAnother).setOnClickListener(this);
        bottom_layout = view.findViewById(R.id.bottom_layout);

        view.findViewById(R.id.btn_conversion).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                // Does nothing until the user data and its exchange list have loaded. It also
                // stops when the remembered index is past the end. For example, a stored position
                // of 5 against a reloaded list of 4 options sends no request.
                if (user == null || user.getMoney_exchange_data() == null
                        || user.getMoney_exchange_data().getList() == null
                        || mSelectePricePosition >= user.getMoney_exchange_data().getList().size()) {
                    return;
                }
                doExchange(user.getMoney_exchange_data().getList().get(mSelectePricePosition).getMoney());
            }
        });

        statusView = view.findViewById(R.id.status_view);
        // The status view covers the first load, so initData gets false and no popup spinner is
        // shown.
        statusView.showLoading();
        initData(false);
    }

    private void initData(boolean isShowLoading) {
        if (isShowLoading) {
            PopLoading.getInstance().show(getContext());
        }
        // Asks for the balance, the pay-to user and the exchange options together, as one
        // pipe-joined field list in a single request.
        String requestUrl = ApiUtils.getApiUserInfo("money|pay_to_user_info|money_exchange_data");
        JsonObjectRequest objectRequest = new JsonObjectRequest(requestUrl, null, jsonObject -> {
            try {
                if (isShowLoading) {
                    PopLoading.getInstance().hide(getContext());
                }
                statusView.hide();
                // The whole reply becomes the User. pay_to_user_info is parsed separately, so
                // every reload overwrites otherUser with the server's value.
                user = JSON.parseObject(jsonObject.toString(), User.class);
                otherUser = JSON.parseObject(jsonObject.optString("pay_to_user_info"), FavListModel.FavListBean.class);
                setData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, volleyError -> {
            if (isShowLoading) {
                PopLoading.getInstance().hide(getContext());
            }
            statusView.hide();
            MySingleton.showVolleyError(getContext(), volleyError);
        });
        // Volley waits 5000 ms first and retries up to 3 times. With a multiplier of 1.0, each
        // retry adds the current timeout to itself, so the waits run 5 s, 10 s, 20 s, then 40 s.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(objectRequest);
    }

    private void setData() {
        // The raw balance is formatted by format3Num before the ticker animates to it.
        OtherUtils.setNumberTxt(tv_money, OtherUtils.format3Num(user.getMoney()));
        // When the reply has no exchange data, the grid keeps whatever adapter it had before.
        if (user.getMoney_exchange_data() != null) {
            PayPriceAdapter adapter = new PayPriceAdapter(getContext(), user.getMoney_exchange_data(), 1, mSelectePricePosition);
            mGridViewRecharge.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The tab that is active is disabled and the other is enabled. Choosing self shows the
            // grid and the bottom bar and hides both the list and the target card.
            case R.id.tv_conversion_me:
                rechargeToMe = true;
                mGridViewRecharge.setVisibility(View.VISIBLE);
                mTvConversionMe.setEnabled(false);
                mTvConversionTa.setEnabled(true);
                hideFavList();
                to_user_layout.setVisibility(View.GONE);
                break;
            case R.id.tv_conversion_ta:
                rechargeToMe = false;
                mTvConversionMe.setEnabled(true);
                mTvConversionTa.setEnabled(false);
                // With no target yet, the favourites list opens from page 1. Otherwise the saved
                // target's card is shown again.
                if (otherUser == null) {
                    showFavList();
                    pageIndex = 1;//获取目前最新好友列表,每次都刷新最新
                    getFavListData();
                } else {
                    setPayToUser();
                }
                break;
            // Always reopens the list and reloads it from page 1, even when a target is already
            // set.
            case R.id.changeAnother:
                showFavList();
                pageIndex = 1;//获取目前最新好友列表,每次都刷新最新
                getFavListData();
                break;
        }
    }

    private void doExchange(int money) {
        PopLoading.getInstance().show(getActivity());
        // The chosen amount and row=money are added as query parameters.
        String requestUrl = ApiUtils.getApiPayExchange("&money=" + money + "&row=money");
        JsonObjectRequest objectRequest = new JsonObjectRequest(requestUrl, null, jsonObject -> {
            try {
                PopLoading.getInstance().hide(getActivity());
                // Only a status of exactly "ok" counts as success. The balance and options are
                // then reloaded without the popup spinner.
                if (jsonObject.has("status") && jsonObject.optString("status").equals("ok")) {
                    ToastUtils.getInstance().showToast(getString(R.string.exchange_suc));
                    initData(false);
                } else {
                    String err_code = jsonObject.optString("err_code");
                    String err_msg = jsonObject.optString("err_msg");
                    // A failure reply with an empty err_msg hides the spinner and shows no
                    // message.
                    if (err_msg != null && !err_msg.isEmpty()) {
                        ToastUtils.getInstance().showToast(getContext(), err_msg, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                PopLoading.getInstance().hide(getActivity());
            }
        }, volleyError -> {
            MySingleton.showVolleyError(null, volleyError);
            PopLoading.getInstance().hide(getActivity());
        });
        // Zero retries, so a timed-out exchange is sent once and is never sent again
        // automatically.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(objectRequest);
    }

    private void openAgreement() {
        MyWebView.getInstance().setTitle(getContext().getString(R.string.pay_agreement_line))
                .setUrl(ApiUtils.getApiUserAgreementPay()).show(getContext());
    }

    /**
     * The favourites list and the bottom bar with the grid and button are never shown together.
     */
    private void showFavList() {
        refreshLayout.setVisibility(View.VISIBLE);
        bottom_layout.setVisibility(View.GONE);
    }

    private void hideFavList() {
        refreshLayout.setVisibility(View.GONE);
        bottom_layout.setVisibility(View.VISIBLE);
    }

    /**
     * The target card appears only when exchanging for someone else and a target is known. In
     * every other case it is hidden.
     */
    private void setPayToUser() {
        if (rechargeToMe) {
            to_user_layout.setVisibility(View.GONE);
        } else {
            if (otherUser == null) {
                to_user_layout.setVisibility(View.GONE);
            } else {
                to_user_layout.setVisibility(View.VISIBLE);
                sdv_avatar.setImageURI(OtherUtils.getFileUrl(otherUser.avatar));
                tv_nickname.setText(otherUser.nickname);
                level.setWealthLevel(otherUser.wealth_level);
            }
        }
    }

    /**
     * Fetches one page of favourites. A full page of 10 or more keeps load-more enabled. For
     * example, if page 2 returns 7 items, the status becomes no-more-data and scrolling stops
     * requesting.
     */
    private void getFavListData() {
        String requestUrl = ApiUtils.getApiUserInfo("fav_list&page=" + pageIndex);
        JsonObjectRequest objectRequest = new JsonObjectRequest(requestUrl, null, jsonObject -> {
            // showErrorCode returning true means the server reported an error. That path lowers a
            // raised page number back.
            if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                FavListModel favList = JSONUtil.fromJSON(jsonObject, FavListModel.class);
                if (pageIndex == 1) {
                    datas.clear();
                }
                LoadMoreRecyclerView.Status status;
                // A reply without fav_list adds nothing and ends paging.
                if (favList.fav_list != null) {
                    for (FavListModel.FavListBean fav : favList.fav_list) {
                        if (!datas.contains(fav)) {
                            datas.add(fav);
                        }
                    }
                    if (favList.fav_list.size() < 10) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    } else {
                        status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    }
                } else {
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                }
                recyclerView.setStatus(status);
                adapter.setData(datas);
                adapter.notifyDataSetChanged();
            } else {
                if (pageIndex > 1) {
                    pageIndex = pageIndex - 1;
                }
            }
            // Both the refresh spinner and the load-more footer are stopped on success and on
            // error alike.
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        }, volleyError -> {
            if (pageIndex > 1) {
                pageIndex = pageIndex - 1;
            }
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Sets the target on the server first. Only after success does it store otherUser, close the
     * list and show the card, so a failed call leaves the previous target in place.
     */
    private void setPayToUid(FavListModel.FavListBean favListBean) {
        String requestUrl = ApiUtils.getApiUserSetPayToUid("&uid=" + favListBean.uid);
        JsonObjectRequest objectRequest = new JsonObjectRequest(requestUrl, null, jsonObject -> {
            if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                otherUser = favListBean;
                hideFavList();
                setPayToUser();
            }
        }, volleyError -> {
            MySingleton.showVolleyError(getContext(), volleyError);
        });
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(objectRequest);
    }
}
