/*
 * Shows a two-column grid of live rooms that pages in from the server and, for the default (empty)
 * type, auto-plays one visible room's stream muted in its card. refresh() or load-more sends a
 * Volley request; parseData() parses on a single background thread, merges rows into datas, and
 * posts the adapter update to the UI thread. It then schedules WHAT_GET_POSITION on MyHandler, and
 * that chain runs getPlayVideoPosition(), then WHAT_PLAY_VIDEO, then playVideo(). The empty type
 * also adds a banner, a rank card and a speed-dating header whose data is re-polled through
 * WHAT_INDEX_DATING. pageIndex, mCurrentPlayingPosition, mLastPlayingPosition and mIsVideoViewAdd
 * are shared by these steps, and onPause/onDestroy tear the chain down.
 */
package com.pelvonor.chat.modules.index;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.NetworkUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BackTopView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.model.Country_list;
import com.pelvonor.chat.model.DisplayConfig;
import com.pelvonor.chat.model.IndexDating;
import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.index.adpater.IndexLiveListItemAdapter;
import com.pelvonor.chat.modules.index.model.IndexLiveListItem;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class IndexLiveListChildFragment3 extends BaseFragment {
    /**
     * Inflated once in onCreateView and kept for the fragment's lifetime, so a recreated view
     * reuses the same hierarchy and initView() does not run twice.
     */
    private View contentView;
    private Context context;
    private StatusView mStatusView;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;

    /**
     * 1-based page number sent to the server. Page 1 means a full reload that clears datas, and a
     * failed request rolls a load-more increment back.
     */
    private int pageIndex;

    /**
     * A single worker thread so that parse jobs run one at a time and in submission order, which
     * keeps page appends to datas ordered; it is shut down in onDestroy.
     */
    private ExecutorService parseDataThreadPool = Executors.newFixedThreadPool(1);
    private static final int WHAT_INDEX_DATING = 101;
    private static final int WHAT_PLAY_VIDEO = 102;
    private static final int WHAT_GET_POSITION = 104;
    private static final int VIDEO_START_PLAY_DELAY = 500;
    private IndexLiveListItemAdapter mAdapter;
    /**
     * Every live bean shown so far, used to drop duplicates when a later page repeats rooms
     * already listed; cleared when page 1 is parsed.
     */
    private List<LiveList2Model.LiveList2Bean> datas = new ArrayList<>();
    /**
     * Empty string selects the main list with banner, rank card, speed dating and video preview;
     * any other value, such as a country code, shows a plain list.
     */
    private String type = "";
    /**
     * Taken from the "init_in_first" argument; when true, initView starts the lazy load at once
     * instead of waiting for the base class.
     */
    private boolean mIsInitFirst = false;
    private GridLayoutManager layoutManager;
    /**
     * Adapter positions of the TYPE_ITEM rows visible on screen, rebuilt on every
     * getPlayVideoPosition() call.
     */
    private List<Integer> mPlayVideoPosition = new ArrayList<>();
    /**
     * The single player view, moved between card containers instead of one player per card.
     */
    private PLVideoTextureView mVideoView;
    /**
     * Adapter position chosen to play next, or -1 when none was chosen.
     */
    private int mCurrentPlayingPosition = -1;
    /**
     * Position whose stream is currently attached; playVideo() skips when it equals the chosen
     * position, and removeVideoView() or a page-1 parse reset it to -1.
     */
    private int mLastPlayingPosition = -1;
    /**
     * True while mVideoView sits in a card container, so removeVideoView() runs its
     * stop-and-detach work only once per attach.
     */
    private boolean mIsVideoViewAdd;

    /**
     * Room card click handler: the card's tag is its LiveList2Bean, whose covers and
     * chosen/live_count extras are stored on RoomController before the voice room is started.
     */
    private View.OnClickListener onClickListener = v -> {
        LiveList2Model.LiveList2Bean tag = (LiveList2Model.LiveList2Bean) v.getTag();
        RoomController.getInstance().setRoom_cover(tag.room_cover);
        RoomController.getInstance().setRoom_enter_cover(tag.room_enter_cover);
        // A chosen value of 0 is sent as 3, and any other value is passed through unchanged.
        if (tag.chosen == 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("chosen", 3);
            try {
                // live_count is a string; if it does not parse, the "liveCount" key is simply left
                // out of the bundle.
                bundle.putInt("liveCount", Integer.parseInt(tag.live_count));
            } catch (Exception e) {
            }
            RoomController.getInstance().setExtraInfo(context, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("chosen", tag.chosen);
            try {
                bundle.putInt("liveCount", Integer.parseInt(tag.live_count));
            } catch (Exception e) {
            }
            RoomController.getInstance().setExtraInfo(context, bundle);
        }
        RoomController.getInstance().startVoiceRoom(context, String.valueOf(tag.id));
    };

    /**
     * Holds the fragment only weakly (see MyHandler), so delayed messages do not keep a destroyed
     * fragment alive.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * Factory that stores type and the eager-load flag as arguments so they survive fragment
     * recreation and are read back in onAttach.
     */
    public static IndexLiveListChildFragment3 newInstance(String type, boolean init_in_first) {
        Bundle arguments = new Bundle();
        arguments.putString("type", type);
        arguments.putBoolean("init_in_first", init_in_first);
        IndexLiveListChildFragment3 fragment = new IndexLiveListChildFragment3();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A non-empty "countryType" argument takes priority: it becomes the type and page 1 is
        // requested immediately. Otherwise type and the eager-load flag come from the newInstance
        // arguments.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String countryType = bundle.getString("countryType");
            if (!TextUtils.isEmpty(countryType)) {
                pageIndex = 1;
                type = countryType;
                getDataFromServer();
            } else {
                type = bundle.getString("type");
                mIsInitFirst = bundle.getBoolean("init_in_first", false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getContext();
        // Checked so that returning from the back stack reattaches the cached view instead of
        // inflating and wiring a new one.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_index_live_list_child, container, false);
            initView();
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After shutdown, parseData() returns early, so responses that arrive late are dropped
        // instead of being queued.
        parseDataThreadPool.shutdown();
    }

    private void initView() {
        mStatusView = contentView.findViewById(R.id.status_view);
        mProgressBar = contentView.findViewById(R.id.progressbar);
        refreshLayout = contentView.findViewById(R.id.swipe_refresh_customer_service);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        // Pull-to-refresh restarts from page 1 through refresh().
        refreshLayout.setOnRefreshListener(IndexLiveListChildFragment3.this::refresh);
        recyclerView = contentView.findViewById(R.id.recycler_view);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Only the main (empty-type) list gets the scroll listener that drives video preview.
        if ("".equalsIgnoreCase(type)) {
            addOnScrollListener();
        }

        layoutManager = new GridLayoutManager(getContext(), 2);
        // Banner, country and rank rows span both columns, and every other row takes one of the
        // two columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                int viewType = Objects.requireNonNull(adapter).getItemViewType(position);
                if (viewType == IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_BANNER.ordinal()
                        || viewType == IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_COUNTRY.ordinal()
                        || viewType == IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_RANK.ordinal()) {
                    return 2;
                }
                return 1;
            }
        });
        // Lets the layout manager recycle children when the list detaches, which fires the
        // recycler listener below.
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        // When a recycled card's tag equals mCurrentPlayingPosition, the shared player is hidden
        // so it does not show in a reused card. The tag is parsed as an int from its string form.
        recyclerView.setRecyclerListener(holder -> {
            if (holder instanceof IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder) {
                IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder itemViewHolder = ((IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder) holder);
                if (itemViewHolder.itemView.getTag() != null) {
                    if (Integer.parseInt(itemViewHolder.itemView.getTag().toString()) == mCurrentPlayingPosition) {
                        if (mVideoView != null) {
                            mVideoView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int padding = ScreenUtil.dip2px(6);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                parent.getAdapter().getItemViewType(position);

                // Every cell gets 6 dp on all four sides, whatever its view type.
                outRect.set(padding, padding, padding, padding);
            }

        });

        recyclerView.setPreloadOffset(9);
        // Load-more advances the page only once datas holds more than one bean. With zero or one
        // bean the same page is requested again.
        recyclerView.setOnLoaMoreListener(() -> {
            if (datas.size() > 1) {
                pageIndex++;
            }
            getDataFromServer();
        });

        mAdapter = new IndexLiveListItemAdapter(getContext());
        // Listeners for the speed-dating header, the country row and room cards, in that order.
        mAdapter.setListener(speedDatingListener, countryClickListener, onClickListener);
        recyclerView.setAdapter(mAdapter);

        BackTopView backTopView = contentView.findViewById(R.id.backTopView);
        backTopView.setRecyclerView(recyclerView);
        // Back-to-top also reloads page 1 and shows the refresh spinner meanwhile.
        backTopView.setOnBackTopListener(new BackTopView.OnBackTopListener() {
            @Override
            public void onBackTop() {
                refreshLayout.setRefreshing(true);
                pageIndex = 1;
                getDataFromServer();
            }
        });

        // Created up front so the first playVideo() has a player ready; playVideo() recreates it
        // if it is null.
        initVideoView();

        if (mIsInitFirst) {
            lazyLoad();
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void innerLazyLoad() {
        // Without a view the base-class flag is set instead, so the load is deferred until the
        // view exists.
        if (contentView != null) {
            refresh();
        } else {
            isLazyLoaded = true;
        }
    }

    /**
     * Resets paging and the load-more footer before fetching. The empty type uses the combined
     * live+banner request, and every other type uses the plain list request.
     */
    private void refresh() {
        pageIndex = 1;
        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
        if ("".equals(type)) {
            getData();
        } else {
            getDataFromServer();
        }
    }

    private void getDataFromServer() {
        // Requests the live list for the current type and page. A success with no error code goes
        // to parseData with no extra header rows.
        String url = ApiUtils.getApiUserInfo("live_list2&type=" + type + "&page=" + pageIndex);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        parseData(response, new ArrayList<>(), false);
                    } else {
                        // The page is rolled back on a server error or a network failure so the
                        // next load-more asks for the same page. For example, a failed page 3 sets
                        // pageIndex back to 2, and the retry increments it to 3 again.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        refreshLayout.setRefreshing(false);
                        recyclerView.loadingComplete();
                    }
                },
                error -> {
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    mProgressBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    recyclerView.loadingComplete();
                    MySingleton.showVolleyError(getContext(), error);
                });
        // Volley policy: 5000 ms initial timeout, up to 3 retries, backoff multiplier 1 so every
        // attempt keeps the 5 s timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void getData() {
        // A single combined request returns both the live list and the "live_banner" ads; only the
        // main list uses it.
        String url = ApiUtils.getApiUserInfo("live_list2|ad_list&code=live_banner&type=" + type + "&page=" + pageIndex);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        boolean isShowBanner = false;//banner是否显示
                        try {
                            Ad_list ad_list = JSONUtil.fromJSON(response, Ad_list.class);
                            List<IndexLiveListItem> adList = new ArrayList<>();
                            // A banner row is prepended only when the ad list is non-empty.
                            // isShowBanner then shifts where insertionRank puts the rank card.
                            if (ad_list.getAd_list().size() > 0) {
                                adList.add(IndexLiveListItem.newBannerItem(ad_list.getAd_list()));
                                isShowBanner = true;
                            }
                            // The speed-dating header is fetched only with the first page and only
                            // when showDating() allows it.
                            if (pageIndex == 1 && showDating()) {
                                initHeadData();
                            }
                            parseData(response, adList, isShowBanner);
                        } catch (Exception e) {
                        }

                    } else {
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        refreshLayout.setRefreshing(false);
                        recyclerView.loadingComplete();
                    }
                },
                error -> {
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    mProgressBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    recyclerView.loadingComplete();
                    MySingleton.showVolleyError(getContext(), error);
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    /**
     * Takes the response and any rows already built (such as the banner), appends the new live
     * rows, and hands the result to the adapter on the UI thread.
     */
    private void parseData(final JSONObject response, List<IndexLiveListItem> indexLiveListItems, boolean isShowBanner) {
        if (parseDataThreadPool.isShutdown()) {
            return;
        }
        parseDataThreadPool.execute(() -> {
            LiveList2Model live_list2 = JSONUtil.fromJSON(response, LiveList2Model.class);
            // Page 1 replaces the list, so earlier beans are cleared before the merge and the
            // dedup check starts empty.
            if (pageIndex == 1) {
                datas.clear();
            }
            LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
            // An empty or missing list marks the end of paging.
            if (live_list2.live_list2 == null || live_list2.live_list2.size() == 0) {
                status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
            } else {
                //将数据添加到 indexLiveListItems中，用于直播列表中的数据
                if (datas.isEmpty()) {
                    // With nothing stored yet the whole page is added; otherwise each bean is
                    // added only if datas does not already contain it by the bean's equals.
                    datas.addAll(live_list2.live_list2);
                    for (LiveList2Model.LiveList2Bean item : live_list2.live_list2) {
                        indexLiveListItems.add(IndexLiveListItem.newLiveItem(item));
                    }
                } else {
                    for (LiveList2Model.LiveList2Bean item : live_list2.live_list2) {
                        if (!datas.contains(item)) {
                            datas.add(item);
                            indexLiveListItems.add(IndexLiveListItem.newLiveItem(item));
                        }
                    }
                }

                // A first page under 20 unique rooms is taken as the whole list. For example, 12
                // rooms on page 1 sets STATUS_NO_MORE_DATA, so load-more stops.
                if (pageIndex == 1 && datas.size() < 20) {
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                }
            }

            // A fresh first page invalidates the playing position, so playVideo() will attach
            // again even for the same index.
            if (pageIndex == 1) {
                mLastPlayingPosition = -1;
                insertionRank(live_list2.live_list2, indexLiveListItems, isShowBanner);
            }

            // Read before the posted refresh applies the new rows, so an adapter that was still
            // empty gets STATUS_NONE and no footer.
            LoadMoreRecyclerView.Status finalStatus = mAdapter.getItemCount() == 0 ? LoadMoreRecyclerView.Status.STATUS_NONE : status;
            // All view updates go through post() because this block runs on the parse thread.
            recyclerView.post(() -> {
                mProgressBar.setVisibility(View.GONE);
                recyclerView.setStatus(finalStatus);
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
                mAdapter.refresh(pageIndex == 1, indexLiveListItems);

                if (mAdapter.getItemCount() == 0) {
                    mStatusView.showEmptyStatus();
                } else {
                    mStatusView.hide();
                }
            });

            // After the rows are applied, the visible-item check for video runs about 120 ms
            // later, and any earlier pending check is dropped.
            mHandler.removeMessages(WHAT_GET_POSITION);
            mHandler.sendEmptyMessageDelayed(WHAT_GET_POSITION, 120);

        });
    }

    /**
     * Adds the rank card to first-page rows of the main list only.
     */
    public void insertionRank(List<LiveList2Model.LiveList2Bean> live_list, List<IndexLiveListItem> indexLiveListItems, boolean isShowBanner) {
        if (TextUtils.equals(type, "")) {
            // With at least 5 rooms the card lands after the fourth room card. The index is 5 when
            // a banner occupies index 0, and 4 without a banner. For example, banner plus 6 rooms
            // gives a list of 7 and the card goes in at 5.
            if (live_list != null && live_list.size() >= 5) {
                if (isShowBanner) {
                    indexLiveListItems.add(5, IndexLiveListItem.newRankItem());
                } else {
                    indexLiveListItems.add(4, IndexLiveListItem.newRankItem());
                }
            } else {
                // Fewer than 5 rooms, or no list at all, puts the card at the end.
                indexLiveListItems.add(IndexLiveListItem.newRankItem());
            }
        }
    }


    /**
     * Picks which visible room card should play a preview, and ends by scheduling playVideo().
     */
    private void getPlayVideoPosition() {
        if (!"".equals(type)) {
            return;
        }
        if (isFloating()) {
            return;
        }
        if (mAdapter.getItemCount() == 0) {
            return;
        }
        // Off Wi-Fi any playing preview is stopped and nothing new is chosen.
        if (!NetworkUtil.isWifi(getContext())) {
            removeVideoView();
            return;
        }
        // Visible bounds include partly shown rows, and completely visible bounds only rows fully
        // on screen; both come from the grid layout manager.
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        int lastPos = layoutManager.findLastVisibleItemPosition();
        int startPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int endPosition = layoutManager.findLastCompletelyVisibleItemPosition();
        mPlayVideoPosition.clear();
        for (int position = firstPos; position <= lastPos; position++) {
            int itemType = mAdapter.getItemType(position);
            boolean isShow = itemType == IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_ITEM.ordinal();
            if (isShow) {
                mPlayVideoPosition.add(position);
            }
        }
        // Reset first, so when no room card is visible nothing gets scheduled.
        mCurrentPlayingPosition = -1;
        if (mPlayVideoPosition.size() > 0) {
            boolean playRecommendPosition = false;
            //优先查找是否有在完全显示区域内的推荐item
            int returnP = -1;
            // Takes the first "recommend" room card whose position lies from the first completely
            // visible position up to, but not including, the last completely visible one. Rows
            // whose lookup throws are skipped.
            for (int position = firstPos; position <= lastPos; position++) {
                try {
                    if (mAdapter.getItemType(position) == IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_ITEM.ordinal() && "recommend".equalsIgnoreCase(mAdapter.getLiveListItem(position).flag_type) && position >= startPosition && position < endPosition && returnP == -1) {
                        playRecommendPosition = true;
                        returnP = position;
                    }
                } catch (Exception e) {
                }
            }
            if (playRecommendPosition) {
                mCurrentPlayingPosition = returnP;
            } else {
                // Without a recommended card, a single candidate, or a list whose first completely
                // visible position is 0, plays the first visible room card.
                if (mPlayVideoPosition.size() == 1 || startPosition == 0) {
                    mCurrentPlayingPosition = mPlayVideoPosition.get(0);
                } else {
                    // Otherwise the card halfway between the first and last visible candidates
                    // plays, using integer division. For example, candidates 3 to 8 give 3 + (8 -
                    // 3) / 2 = 5.
                    mCurrentPlayingPosition = mPlayVideoPosition.get(0) + (mPlayVideoPosition.get(mPlayVideoPosition.size() - 1) - mPlayVideoPosition.get(0)) / 2;
                }
            }
        }
        if (mCurrentPlayingPosition != -1) {
            sendPlayVideoMessage();
        }
    }

    private void sendPlayVideoMessage() {
        if (!TextUtils.isEmpty(type)) {
            return;
        }
        // Debounces playback: each new choice replaces the pending message, so only a choice that
        // holds for 500 ms starts a stream.
        mHandler.removeMessages(WHAT_PLAY_VIDEO);
        mHandler.sendEmptyMessageDelayed(WHAT_PLAY_VIDEO, VIDEO_START_PLAY_DELAY);
    }

    /**
     * Moves the shared player into the chosen card and starts its stream. The target holder must
     * still be bound, otherwise the call does nothing and leaves mLastPlayingPosition as it was.
     */
    private void playVideo() {
        if (!TextUtils.isEmpty(type)) {
            return;
        }
        // Already attached to this position, so the running stream continues without a restart.
        if (mLastPlayingPosition == mCurrentPlayingPosition) {
            return;
        }
        View mPlayingView = recyclerView.findViewHolderForAdapterPosition(mCurrentPlayingPosition) == null ?
                null : recyclerView.findViewHolderForAdapterPosition(mCurrentPlayingPosition).itemView;
        if (mPlayingView == null) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(mCurrentPlayingPosition);
        // Only room item holders have a video container. For other holder types nothing is
        // attached, but the position is still recorded below.
        if (holder instanceof IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder) {
            IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder roomHolder = ((IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder) holder);
            roomHolder.flVideoContainer.setVisibility(View.VISIBLE);
            if (null == mVideoView) {
                initVideoView();
            }
            // Detaches from the previous card and stops its stream before re-adding, since a view
            // cannot have two parents.
            removeVideoView();
            mIsVideoViewAdd = true;
            roomHolder.flVideoContainer.addView(mVideoView);
            mVideoView.setVisibility(View.VISIBLE);
            // The stream URL comes from the adapter item at the chosen position, not from datas.
            mVideoView.setVideoPath(mAdapter.getLiveListItem(mCurrentPlayingPosition).getLive_flv_url());
            mVideoView.start();
        }
        mLastPlayingPosition = mCurrentPlayingPosition;
    }

    /**
     * Called when scrolling stops, and stops the preview once its card has left the visible range.
     */
    private void stopPlayVideoWhileScrollStop() {
        if (!"".equals(type)) {
            return;
        }
        if (isFloating()) {
            return;
        }
        if (mLastPlayingPosition == -1) {
            return;
        }
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        int lastPos = layoutManager.findLastVisibleItemPosition();
        // Stops the preview only when the playing card is completely off screen; a partly visible
        // card keeps playing.
        if (mLastPlayingPosition < firstPos || mLastPlayingPosition > lastPos) {
            removeVideoView();
        }
    }

    /**
     * Speed-dating header click. It shows a toast instead of acting while the global speed-dating
     * state is STATE_START_DATING, and acts only after the permission check passes.
     */
    private View.OnClickListener speedDatingListener = new NoDoubleClickListener(2000) {
        @Override
        public void onNoDoubleClick(View v) {
            if (MyApplication.SpeedDatingState != SpeedDatingConstants.STATE_START_DATING) {
                if (RoomController.checkDatingPushPermissions((BaseActivity) IndexLiveListChildFragment3.this.getActivity())) {
                    // A stored gender of 2 opens a live room with from value 2, and every other
                    // value opens SpeedDatingActivity.
                    if (PreferenceManager.getInstance().getUserGender() == 2) {
                        RoomController.getInstance().startLiveRoomWithFrom(getContext(), 2);
                    } else {
                        SpeedDatingActivity.start((BaseActivity) IndexLiveListChildFragment3.this.getActivity());
                    }
                }
            } else {
                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.out_room_ann));
            }
        }
    };

    /**
     * Lets onResume skip its first call, because the initial load already fetches the header and
     * schedules the video check.
     */
    private boolean isFirstLoadSpeedDating = true;

    /**
     * The header needs both the main (empty) type and OtherUtils.canShowSupei().
     */
    private boolean showDating() {
        return "".equals(type) && OtherUtils.canShowSupei();
    }

    /**
     * Fetches the speed-dating header data. It cancels any pending re-poll first, so at most one
     * WHAT_INDEX_DATING is queued.
     */
    private void initHeadData() {
        mHandler.removeMessages(WHAT_INDEX_DATING);
        String url = ApiUtils.getApiUserInfo("index_dating");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        User user = JSON.parseObject(response.toString(), User.class);
                        setInitSpeedData(user);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
                error.printStackTrace();
            }
        });
        // No retries here, because the next poll scheduled in setInitSpeedData repeats the request
        // anyway.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Schedules the next header poll and updates the header. Nothing happens when index_dating is
     * absent, so polling stops in that case.
     */
    private void setInitSpeedData(User user) {
        if (user.getIndex_dating() != null) {
            mHandler.removeMessages(WHAT_INDEX_DATING);
            List<IndexDating.ListBean> list = user.getIndex_dating().getList();
            if (list != null && list.size() > 0 && list.get(0) != null) {
                // next_time is in seconds. For example, next_time 30 schedules the next fetch
                // after 30000 ms.
                mHandler.sendEmptyMessageDelayed(WHAT_INDEX_DATING, user.getIndex_dating().getNext_time() * 1000);
                updateSpeedDating(user);
            } else {
                // With no usable entry, polling falls back to every 10 s, and one empty bean is
                // inserted so updateSpeedDating can still read get(0).
                mHandler.sendEmptyMessageDelayed(WHAT_INDEX_DATING, 10000);
                List<IndexDating.ListBean> listBeans = new ArrayList<>();
                listBeans.add(new IndexDating.ListBean());
                user.getIndex_dating().setList(listBeans);
                updateSpeedDating(user);
            }
        }
    }

    private void updateSpeedDating(User user) {
        String enterCover = user.getIndex_dating().getList().get(0).getRoom_enter_cover();
        // Label and intro come from the locally stored display config, not from the response. They
        // stay empty when that string is empty or does not parse.
        String indexDating = PreferenceManager.getInstance().getIndexDating();
        String label = "";
        String intro = "";
        if (!TextUtils.isEmpty(indexDating)) {
            try {
                DisplayConfig.IndexBean.DatingBean dating = JSON.parseObject(indexDating, DisplayConfig.IndexBean.DatingBean.class);

                if (dating == null) {

                } else {
                    label = dating.getLabel();
                    intro = dating.getIntro();
                }
            } catch (Exception e) {

            }
        }
        // Guards against the header response arriving before initView has created the adapter.
        if (mAdapter != null) {
            mAdapter.notifySpeedDating(enterCover, label, intro);
        }
    }

    /**
     * 国家的点击事件
     */
    private View.OnClickListener countryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The arrow opens the full country picker, and any other view with a
            // Country_list.CountryItem tag opens that country's live list with its code as "type".
            if (v.getId() == R.id.iv_arrow_right) {
                Intent intent = new Intent(getContext(), CountrySelectedActivity.class);
                startActivity(intent);
            } else {
                if (v.getTag() != null) {
                    Country_list.CountryItem item = (Country_list.CountryItem) v.getTag();
                    Intent it = new Intent(getContext(), CountryLiveActicity.class);
                    it.putExtra("type", item.getCode());
                    it.putExtra("name", item.getName());
                    getContext().startActivity(it);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume with the header enabled, the method returns at once and consumes the
        // flag. Later resumes re-fetch the header, because onPause cancelled its polling.
        if (showDating()) {
            if (isFirstLoadSpeedDating) {
                isFirstLoadSpeedDating = false;
                return;
            } else {
                initHeadData();
            }
        }
        // Re-runs the video check 200 ms after resume, except on the first resume when the flag is
        // still set.
        if ("".equalsIgnoreCase(type)) {
            if (isFirstLoadSpeedDating) {
                isFirstLoadSpeedDating = false;
            } else {
                mHandler.sendEmptyMessageDelayed(WHAT_GET_POSITION, 200);
            }
        }
    }

    /**
     * Cancels pending header polls, video checks and playback, and detaches the player so no
     * stream runs while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (showDating()) {
            mHandler.removeMessages(WHAT_INDEX_DATING);
        }
        if ("".equalsIgnoreCase(type)) {
            mHandler.removeMessages(WHAT_PLAY_VIDEO);
            mHandler.removeMessages(WHAT_GET_POSITION);
            removeVideoView();
        }
    }

    private void addOnScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scrolling cancels pending video checks. Coming to rest stops an off-screen
                // preview and schedules a fresh check after 100 ms.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    stopPlayVideoWhileScrollStop();
                    mHandler.removeMessages(WHAT_GET_POSITION);
                    mHandler.sendEmptyMessageDelayed(WHAT_GET_POSITION, 100);
                } else {
                    mHandler.removeMessages(WHAT_GET_POSITION);
                }
            }
        });
    }

    /**
     * Dispatches the three delayed message codes to the fragment. It does nothing once the
     * fragment has been collected.
     */
    static class MyHandler extends Handler {
        private WeakReference<IndexLiveListChildFragment3> weakReference;

        public MyHandler(IndexLiveListChildFragment3 view) {
            weakReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message that fires after the fragment is gone is ignored.
            if (weakReference.get() == null) {
                return;
            }

            switch (msg.what) {
                case WHAT_INDEX_DATING:
                    weakReference.get().initHeadData();
                    break;
                case WHAT_PLAY_VIDEO:
                    weakReference.get().playVideo();
                    break;
                case WHAT_GET_POSITION:
                    weakReference.get().getPlayVideoPosition();
                    break;
            }
        }
    }

    /**
     * Builds the reusable player: full-size in its container and filling it by aspect ratio.
     */
    private void initVideoView() {
        mVideoView = (PLVideoTextureView) LayoutInflater.from(getContext()).inflate(R.layout.video_view_layout, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A negative top margin pulls the video 60 dp above its container's top edge.
        layoutParams.topMargin = OtherUtils.dpToPx(-60);
        mVideoView.setLayoutParams(layoutParams);
        mVideoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT);
        // Previews are muted on both channels.
        mVideoView.setVolume(0, 0);
        mVideoView.setAVOptions(createAVOptions());
        // On any playback error the player is detached and the position reset, so a later check
        // can try again. Returning false leaves the library's own error handling in place.
        mVideoView.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int i) {
                removeVideoView();
                return false;
            }
        });
    }


    private AVOptions createAVOptions() {
        AVOptions options = new AVOptions();
        // 超时时间
        options.setInteger(AVOptions.KEY_PREPARE_TIMEOUT, 3 * 1000);
        // Sets a 3000 ms prepare timeout, two open retries and live-stream mode, plus fixed
        // decoder, preferred-format and log-level values.
        options.setInteger("open-retry-times", 2);
        options.setInteger(AVOptions.KEY_LIVE_STREAMING, 1);
        options.setInteger(AVOptions.KEY_MEDIACODEC, 0);
        options.setInteger(AVOptions.KEY_PREFER_FORMAT, 3);
        options.setInteger(AVOptions.KEY_LOG_LEVEL, 5);
        return options;

    }




    /**
     * 移除直播视频View
     */
    private void removeVideoView() {
        // Guarded so repeated calls from onPause, scroll stop and errors stop playback only once.
        if (!mIsVideoViewAdd) {
            return;
        }
        mIsVideoViewAdd = false;
        // Cleared before the null checks, so playVideo() can reattach at the same position even if
        // the detach below returns early.
        mLastPlayingPosition = -1;
        if (mVideoView == null) {
            return;
        }
        mVideoView.stopPlayback();
        mVideoView.setVideoPath(null);
        // The player may already have been removed from its parent, in which case playback is
        // stopped but nothing is detached.
        ViewGroup viewGroup = (ViewGroup) mVideoView.getParent();
        if (viewGroup == null) {
            return;
        }
        int indexOfChild = viewGroup.indexOfChild(mVideoView);
        if (indexOfChild >= 0) {
            viewGroup.removeViewAt(indexOfChild);
        }
    }

    /**
     * True while RoomController reports it needs a floating window; previews are then neither
     * chosen nor stopped by scrolling.
     */
    private boolean isFloating() {
        return RoomController.getInstance() != null && RoomController.getInstance().isNeedFloat();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
