/*
 * Shows one ranking board whose sub-tabs come from the MenuConfigModel.Rank passed in the
 * arguments, with an optional room id. Each tab name is the key for two maps: the last page number
 * requested and the accumulated RankModel. Tab switches, pull-to-refresh and load-more all go
 * through loadData, which appends to the cache and draws the result only if the tab is still
 * selected. Responses also drive the reward countdown, the "my rank" bar and a sticky rule event,
 * and the receive buttons call getPrize against the current tab's cached click link. onCreate must
 * run before initView because initView reads the arguments and maps it creates.
 */
package com.pelvonor.chat.modules.rank.fragment;

import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.customview.switchview.SwitchView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.model.event.UpdateRankRuleShowEvent;
import com.pelvonor.chat.modules.rank.adapter.IndexRankAdapter;
import com.pelvonor.chat.modules.rank.adapter.RankSwithAdapter;
import com.pelvonor.chat.modules.rank.listener.RankItemClickListener;
import com.pelvonor.chat.modules.rank.model.RankModel;
import com.pelvonor.chat.modules.rank.model.RankUser;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Arguments are read in onCreate and the view is inflated once per instance, so both survive view
 * recreation.
 */
public class IndexRankChildFragment extends BaseFragment {
    private View contentView;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private IndexRankAdapter rankAdapter;
    private StatusView statusView;
    private RankSwithAdapter swithAdapter;
    private SwitchView switchView;
    /**
     * Tab list and colour attributes, deserialized from the "data" argument.
     */
    private MenuConfigModel.Rank data;
    /**
     * Name of the selected tab; it is the key for both caches and is passed to
     * ApiUtils.getApiMiddle when loading.
     */
    private String currentType;
    /**
     * Last page number requested per tab name. loadData increments it before the request, and
     * failures roll it back.
     */
    private Map<String, Integer> cachePage;
    /**
     * Accumulated rank data per tab name. Later pages append to the stored model's list, and
     * pull-to-refresh removes the entry.
     */
    private Map<String, RankModel> cacheData;
    private View cl_count_down;
    private TextView tv_count_down;
    /**
     * The single running countdown; startTimeCount cancels any previous one first.
     */
    private CountDownTimer mTimer;
    private String mRoomId = "";
    /**
     * Intro text of the last model given to setRule, exposed through getRuleInfo.
     */
    private String mRuleInfo = "";

    /**
     * Creates a fragment with an empty room id, so it gets the taller header and a visible
     * countdown row.
     */
    public static IndexRankChildFragment newInstance(MenuConfigModel.Rank rank) {
        return newInstance(rank, "");
    }

    public static IndexRankChildFragment newInstance(MenuConfigModel.Rank rank, String roomId) {
        Bundle args = new Bundle();
        args.putSerializable("data", rank);
        args.putString("room_id", roomId);
        IndexRankChildFragment fragment = new IndexRankChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            data = (MenuConfigModel.Rank) getArguments().getSerializable("data");
            mRoomId = getArguments().getString("room_id");
        }
        cachePage = new ArrayMap<>();
        cacheData = new ArrayMap<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing contentView keeps initView from running again and rebinding listeners when the
        // fragment's view is recreated.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.index_rank_child_fragment, container, false);
            initView();
        }
        return contentView;
    }

    @Override
    protected void innerLazyLoad() {
        // Loads only while the list is empty, so returning to a filled tab doesn't refetch page 1
        // on top of the cached pages.
        if (rankAdapter != null && rankAdapter.getItemCount() == 0) {
            refreshLayout.setRefreshing(true);
            loadData(currentType);
        }
    }

    private void initView() {
        cl_count_down = contentView.findViewById(R.id.cl_count_down);
        // The countdown row is visible only without a room id; with a room id it stays invisible
        // until a response brings a non-zero countdown.
        cl_count_down.setVisibility(TextUtils.isEmpty(mRoomId) ? View.VISIBLE : View.INVISIBLE);
        tv_count_down = contentView.findViewById(R.id.tv_count_down);
        tv_count_down.setText(String.format("%s：00:00:00", getContext().getString(R.string.receive_countdown)));
        statusView = contentView.findViewById(R.id.status_view);
        View ll_rank_child_header = contentView.findViewById(R.id.ll_rank_child_header);
        int statusBarHeight = ScreenUtil.getStatusBarHeight(getContext());
        // For example, with no room id the header is 160dp plus the status bar and the switch
        // container is 160 − 44 = 116dp tall; with a room id the header is 100dp and the switch
        // container 56dp.
        int headerHeight = (TextUtils.isEmpty(mRoomId) ? OtherUtils.dpToPx(160) : OtherUtils.dpToPx(100)) + statusBarHeight;
        ll_rank_child_header.getLayoutParams().height = headerHeight;
        contentView.findViewById(R.id.ll_switch_container).getLayoutParams().height = headerHeight - (statusBarHeight + OtherUtils.dpToPx(44));
        // If several children are marked "1", the last one wins; if none is, currentType stays
        // null.
        for (int i = 0; i < data.getChildren().size(); i++) {
            if ("1".equals(data.getChildren().get(i).getPick())) {
                this.currentType = data.getChildren().get(i).getName();
            }
        }
        switchView = contentView.findViewById(R.id.switch_view);
        swithAdapter = new RankSwithAdapter(getContext(), data.getChildren(), data.getAttr().getColor());
        switchView.setAdapter(swithAdapter);
        switchView.setSelectedColor(data.getAttr().getColor());
        switchView.setOnSwitchItemClickListener(index -> {
            MenuConfigModel.Children children = data.getChildren().get(index);
            // Tapping the tab that is already selected does nothing.
            if (currentType.equals(children.getName())) {
                return;
            }
            currentType = children.getName();
            // A cached tab is restored without a network call. The full accumulated list is passed
            // with the true flag, and the list scrolls back to the top.
            if (cacheData.containsKey(children.getName())) {
                RankModel rankModel = cacheData.get(children.getName());
                if (rankModel.getList().size() == 0) {
                    statusView.showEmptyStatus();
                } else {
                    statusView.hide();
                }
                rankAdapter.refresh(true, rankModel.getList());
                recyclerView.smoothScrollToPosition(0);
                // Only visibility is set here; startTimeCount runs only from network responses.
                if (rankModel.getCountdown() != 0L) {
                    cl_count_down.setVisibility(View.VISIBLE);
                } else {
                    cl_count_down.setVisibility(View.INVISIBLE);
                }
                setRule(rankModel);
                setupMyRank(rankModel.getMyself());
            } else {
                refreshLayout.setRefreshing(true);
                loadData(children.getName());
            }
        });
        // Because && binds tighter than ||, the switch is hidden when there are no children, or
        // when there is one child whose label is empty.
        if (data.getChildren() == null || data.getChildren().size() == 0 || data.getChildren().size() == 1 && TextUtils.isEmpty(data.getChildren().get(0).getLabel())) {
            switchView.setVisibility(View.INVISIBLE);
        } else {
            switchView.setVisibility(View.VISIBLE);
        }

        refreshLayout = contentView.findViewById(R.id.refresh_layout);
        // Colours that the refresh spinner cycles through.
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        refreshLayout.setOnRefreshListener(() -> {
            // Both cache entries are dropped before loading, so loadData restarts at page 1 and
            // stores a fresh RankModel instead of appending.
            cacheData.remove(currentType);
            cachePage.remove(currentType);
            loadData(currentType);
        });


        recyclerView = contentView.findViewById(R.id.recycler_view);
        // Load-more reuses the page counter, so it requests the page after the last one stored for
        // the current tab.
        recyclerView.setOnLoaMoreListener(() -> {
            LogUtil.log("load more");
            loadData(currentType);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Award taps in list rows pass that row's rank string to getPrize.
        rankAdapter = new IndexRankAdapter(getContext(), data.getAttr().getColor(), new RankItemClickListener() {
            @Override
            public void onGetAwardClick(String rank) {
                getPrize(rank);
            }
        });
        recyclerView.setAdapter(rankAdapter);
        statusView.hide();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Extending the outline past the bottom edge rounds only the top corners
            ViewOutlineProvider vop = new ViewOutlineProvider() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    // 16dp in pixels: for example, 48px at density 3. A view 800px high then gets
                    // an outline 848px high with a 48px corner radius.
                    float dd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());
                    int w = view.getWidth();
                    int h = (int) (view.getHeight() + dd);
                    outline.setRoundRect(0, 0, w, h, dd);
                }
            };
            refreshLayout.setOutlineProvider(vop);
            refreshLayout.setClipToOutline(true);
        }

        myRankContainer = contentView.findViewById(R.id.my_rank_container);
        tvMyRankTip = contentView.findViewById(R.id.tv_my_rank_tip);
        tvMyRankNum = contentView.findViewById(R.id.tv_my_rank_num);
        tvMyRankDesc = contentView.findViewById(R.id.tv_my_rank_desc);
        tvMyRankReceive = contentView.findViewById(R.id.tv_receive);
        // The 1000ms guard ignores repeat taps. The claim uses the current tab's own rank, and
        // only when the cached model has a non-empty one.
        tvMyRankReceive.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                RankModel rankModel = cacheData.get(currentType);
                if (rankModel != null && rankModel.getMyself() != null && !TextUtils.isEmpty(rankModel.getMyself().getRank())) {
                    getPrize(rankModel.getMyself().getRank());
                }
            }
        });
    }

    /**
     * name is captured by the callbacks, so a response is filed under the tab that requested it
     * even if the user has since switched tabs.
     */
    private void loadData(String name) {
        // The room id, when present, goes into the query suffix ahead of the page parameter.
        String url = TextUtils.isEmpty(mRoomId) ? "" : "&room_id=" + mRoomId;
        int nextPage = 1;
        if (cachePage.containsKey(name)) {
            // Page numbering starts at 1. For example, with page 2 stored, the next call requests
            // 3 and stores 3 before the request is sent.
            nextPage = cachePage.get(name) + 1;
        }
        cachePage.put(name, nextPage);
        final int page = nextPage;
        url += "&page=" + page;
        url = ApiUtils.getApiMiddle(name, url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject jsonObject) {
                refreshLayout.setRefreshing(false);
                statusView.hide();
                LoadMoreRecyclerView.Status status;
                // The body is parsed only when MySingleton.showErrorCode returns false; otherwise
                // the else branch handles it as a server-side failure.
                if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                    RankModel rankModel = JSONUtil.fromJSON(jsonObject, RankModel.class);
                    if (cacheData.containsKey(name)) {
                        RankModel oldRankModel = cacheData.get(name);
                        // Later pages are appended to the cached list. myself is replaced only
                        // when the new page carries one, so an earlier value is kept otherwise.
                        oldRankModel.getList().addAll(rankModel.getList());
                        if (rankModel.getMyself() != null) {
                            oldRankModel.setMyself(rankModel.getMyself());
                        }
                    } else {
                        cacheData.put(name, rankModel);
                    }
                    // A response for a type that is no longer shown is only cached.
                    if (!name.equals(currentType)) {
                        recyclerView.loadingComplete();
                        return;
                    }
                    // The first flag is true only on page 1. Later pages pass just the newly
                    // fetched items, not the accumulated cached list.
                    rankAdapter.refresh(page == 1, rankModel.getList());
                    if (page == 1 && rankModel.getList().size() == 0) {
                        statusView.showEmptyStatus();
                        status = LoadMoreRecyclerView.Status.STATUS_NONE;
                    } else if (rankModel.getList().size() < 8) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    } else {
                        status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    }
                    if (rankModel.getCountdown() != 0L) {
                        startTimeCount(rankModel.getCountdown());
                        cl_count_down.setVisibility(View.VISIBLE);
                    } else {
                        cl_count_down.setVisibility(View.INVISIBLE);
                    }
                    setupMyRank(rankModel.getMyself());
                    setRule(rankModel);
                } else {
                    // With rows already shown, a server error keeps them visible and leaves
                    // load-more enabled.
                    if (rankAdapter.getItemCount() == 0) {
                        statusView.showErrorStatus();
                        status = LoadMoreRecyclerView.Status.STATUS_NONE;
                    } else {
                        status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    }
                    // Roll back the page counter so the failed page is requested again
                    if (page > 1) {
                        // For example, a failed page 3 resets the counter to 2, so the next
                        // load-more requests 3 again. A failed page 1 removes the entry.
                        cachePage.put(name, page - 1);
                    } else {
                        cachePage.remove(name);
                    }
                }
                recyclerView.setStatus(status);
                recyclerView.loadingComplete();
            }
        }, error -> {
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
            // Same rollback as in the server-error branch. The error view is shown only when there
            // is nothing on screen to keep.
            if (page > 1) {
                cachePage.put(name, page - 1);
            } else {
                cachePage.remove(name);
            }
            // With an empty list, the error view shows the Volley error description and load-more
            // is turned off.
            if (rankAdapter.getItemCount() == 0) {
                statusView.showErrorStatus(MySingleton.getVolleyErrorDesc(error));
                recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            }
        });
        MySingleton.getInstance().sendRequest(jsonObjectRequest);
    }

    public void stopTimeCount() {
        // Safe to call when no timer exists. It clears the field so a later start begins fresh.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void startTimeCount(long time) {
        stopTimeCount();
        // time is in seconds and ticks come once per second. For example, 3600 becomes
        // 3,600,000ms, shown through OtherUtils.getTimeStr with whole seconds remaining.
        mTimer = new CountDownTimer(time * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Ticks can arrive after the fragment detaches; the getActivity check keeps
                // getString from being called then.
                if (getActivity() != null) {
                    tv_count_down.setText(String.format("%s：%s", getString(R.string.receive_countdown), OtherUtils.getTimeStr((int) millisUntilFinished / 1000)));
                }
            }

            public void onFinish() {
                if (getActivity() != null) {
                    tv_count_down.setText(String.format("%s：%s", getString(R.string.receive_countdown), "00:00:00"));
                }
            }
        }.start();
    }

    private void setRule(RankModel rankModel) {
        if (rankModel != null) {
            this.mRuleInfo = rankModel.getIntro();
            // A sticky post means a subscriber that registers later still receives whether the
            // current tab has any intro text.
            EventBus.getDefault().postSticky(new UpdateRankRuleShowEvent(!TextUtils.isEmpty(mRuleInfo)));
        }
    }

    public String getRuleInfo() {
        return this.mRuleInfo;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer holds tv_count_down, so it is cancelled along with the view.
        stopTimeCount();
    }

    private View myRankContainer;
    private TextView tvMyRankTip;
    private TextView tvMyRankNum;
    private TextView tvMyRankDesc;
    private TextView tvMyRankReceive;

    private void setupMyRank(RankUser user) {
        // A null user leaves the bar as it was, which may still show a previous tab's data.
        if (user == null) {
            return;
        }

        MenuConfigModel.UiAttr attr = data.getAttr();
        // Both gradient stops are the same colour, so the background is a flat fill of the light
        // colour.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{attr.getLight_color(), attr.getLight_color()});
        myRankContainer.setBackground(gradientDrawable);
        tvMyRankTip.setTextColor(attr.getColor());
        tvMyRankNum.setTextColor(attr.getColor());
        tvMyRankDesc.setTextColor(attr.getColor());

        tvMyRankNum.setText(user.getRank());
        tvMyRankDesc.setText(user.getText());
        if (TextUtils.isEmpty(user.getButton_text())) {
            tvMyRankReceive.setVisibility(View.GONE);
        } else {
            tvMyRankReceive.setText(user.getButton_text());
            tvMyRankReceive.setVisibility(View.VISIBLE);
        }

        GradientDrawable gradientDrawable1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{attr.getColor(), attr.getColor()});
        // The large corner radius makes the button pill-shaped at normal button heights.
        gradientDrawable1.setCornerRadius(200);
        tvMyRankReceive.setBackground(gradientDrawable1);

        // The button is enabled only when button_click is "1"; otherwise it is drawn at half
        // opacity.
        tvMyRankReceive.setEnabled("1".equals(user.getButton_click()));
        tvMyRankReceive.setAlpha("1".equals(user.getButton_click()) ? 1.0f : 0.5f);
        myRankContainer.setVisibility(View.VISIBLE);
    }

    private void getPrize(String rank) {
        String url = "&rank=" + rank;
        // Uses the current tab's cached model for its click link. With nothing cached yet, there
        // is nothing to claim against.
        final RankModel clickModel = cacheData.get(currentType);
        if (clickModel == null) {
            return;
        }
        url = ApiUtils.getApiMiddle(clickModel.getClick_link(), url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, jsonObject -> {
            try {
                if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                    if (clickModel.getMyself() != null) {
                        // The cached model is marked as claimed, so restoring this tab from the
                        // cache later renders the button disabled.
                        clickModel.getMyself().setButton_click("0");
                    }
                    tvMyRankReceive.setEnabled(false);
                    tvMyRankReceive.setAlpha(0.5f);
                    String prize = jsonObject.optString("prize");
                    String prizeType = jsonObject.optString("prize_type");
                    if (!TextUtils.isEmpty(prize)) {
                        new ReceiveRewardDialog(getContext(), prize, prizeType).show();
                    }

                    // The identity check confirms that the tab was not switched or refreshed while
                    // the claim was in flight, since a refresh stores a new RankModel object.
                    if (rankAdapter != null && clickModel == cacheData.get(currentType) && clickModel.getMyself() != null) {
                        rankAdapter.updateAwardStatus(clickModel.getMyself().getRank());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, volleyError -> MySingleton.showVolleyError(getContext(), volleyError));
        // Volley DefaultRetryPolicy: 5000ms timeout, up to 3 retries, backoff multiplier 1.0 so
        // the timeout does not grow.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
