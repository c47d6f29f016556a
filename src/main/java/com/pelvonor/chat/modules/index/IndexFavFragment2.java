/*
 * Shows the user's favorites as full-width rows in a two-column grid, and adds recommended live
 * rooms as half-width cards when there are few favorites. The first load (lazy load,
 * pull-to-refresh or back-to-top) resets pageIndex to 1 and makes one combined request for
 * favorites and recommendations. Load-more then pages through favorites alone or recommendations
 * alone, depending on how many favorites are held. pageIndex is the one page cursor shared by all
 * three requests. On an error response or a failed request, the two load-more requests step it
 * back. Tapping a favorite opens their homepage or enters their voice room, and tapping a
 * recommendation enters its room.
 */
package com.pelvonor.chat.modules.index;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BackTopView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.divider.IndexFavDividerDecoration;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.IndexFavListModel;
import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.index.adpater.IndexFavAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class IndexFavFragment2 extends BaseFragment {

    /**
     * The first load shows recommendations at up to 6 favorites, and load-more fetches favorites
     * only above 6. With exactly 6, the first load shows recommendations and the next load-more
     * requests the next recommendations page.
     */
    private static final int SHOW_RECOMMEND_MIN_COUNT = 6;
    private IndexFavAdapter adapter;
    /**
     * Page cursor, 1-based. It is set to 1 on every full reload, raised before a load-more request
     * and lowered again when that request fails, but never below 1.
     */
    private int pageIndex;
    private View contentView;
    private LoadMoreRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Favorites held so far, deduplicated with contains, so it relies on FavListBean equality.
     */
    private List<IndexFavListModel.FavListBean> globalData = new ArrayList<>();
    private List<LiveList2Model.LiveList2Bean> recommends = new ArrayList<>();

    public IndexFavFragment2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_index_fav2, container, false);
            initView();
        }
        return contentView;
    }

    /**
     * Clicks within 1000 ms of the previous one are ignored by NoDoubleClickListener.
     */
    private NoDoubleClickListener onClickListener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View view) {
            IndexFavAdapter.FavListViewHolder viewTag = (IndexFavAdapter.FavListViewHolder) view.getTag();
            // A tap on the avatar, or on a user whose in_room is null, empty or "0", opens their
            // homepage. Any other tap treats in_room as a room id and enters that voice room. For
            // example, in_room "0" opens the homepage and in_room "123" enters room 123.
            if (view.getId() == R.id.avatar || (viewTag.data.in_room == null || viewTag.data.in_room.isEmpty() || "0".equals(viewTag.data.in_room))) {
                FragmentActivity activity = getActivity();
                // uid is parsed with Integer.parseInt, so a non-numeric uid throws here. The
                // homepage is started with request code 1.
                Objects.requireNonNull(activity).startActivityForResult(new Intent(getActivity(), HomepageActivity.class).putExtra("uid", Integer.parseInt(viewTag.data.uid)).putExtra("avatar", viewTag.data.avatar).putExtra("nickname", viewTag.data.nickname), 1);
            } else {
                RoomController.getInstance().setRoom_cover(viewTag.data.room_cover);
                RoomController.getInstance().setRoom_enter_cover(viewTag.data.room_enter_cover);
                RoomController.getInstance().startVoiceRoom(getContext(), viewTag.data.in_room);
            }
        }
    };

    private View.OnClickListener recommendOnClickListener = view -> {
        LiveList2Model.LiveList2Bean viewTag = (LiveList2Model.LiveList2Bean) view.getTag();
        // The cover images are stored on the RoomController singleton before startVoiceRoom, so
        // the room screen can use them.
        RoomController.getInstance().setRoom_cover(viewTag.room_cover);
        RoomController.getInstance().setRoom_enter_cover(viewTag.room_enter_cover);
        RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(viewTag.id));
    };

    private void initView() {
        refreshLayout = contentView.findViewById(R.id.swipeRefresh);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, Color.CYAN, Color.BLUE);
        refreshLayout.setOnRefreshListener(() -> {
            pageIndex = 1;
            initDatFromServer();
        });

        recyclerView = contentView.findViewById(R.id.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        // Recommendation cards take one of the two columns, so two sit side by side. Every other
        // view type spans both columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (Objects.requireNonNull(recyclerView.getAdapter()).getItemViewType(position) == IndexFavAdapter.ViewType.RECOMMENDS_LIST.ordinal()) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Adds 6 dp spacing in both directions for the recommendation view type.
        recyclerView.addItemDecoration(new IndexFavDividerDecoration(ScreenUtil.dip2px(6f), ScreenUtil.dip2px(6f), IndexFavAdapter.ViewType.RECOMMENDS_LIST.ordinal()));
        adapter = new IndexFavAdapter(getContext());
        adapter.setRecommendOnClickListener(recommendOnClickListener);
        adapter.setFavOnClickListener(onClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoaMoreListener(() -> {
            // With 7 or more favorites, load-more fetches the next favorites page. With 6 or
            // fewer, it fetches recommendations. The page only advances if some recommendations
            // are already held, so an empty list re-requests the same page. For example, 6
            // favorites and 10 recommendations on page 1 make the next request live_list2 page 2.
            if (globalData.size() > SHOW_RECOMMEND_MIN_COUNT) {
                ++pageIndex;
                getFavData();
            } else {
                if (!recommends.isEmpty()) {
                    ++pageIndex;
                }
                getRecommends();
            }
        });
        BackTopView backTopView = contentView.findViewById(R.id.backTopView);
        backTopView.setRecyclerView(recyclerView);
        backTopView.setOnBackTopListener(() -> {
            refreshLayout.setRefreshing(true);
            pageIndex = 1;
            initDatFromServer();
        });
    }

    /**
     * Both lists are cleared and the cursor reset before the spinner and the combined request, so
     * the first response starts from an empty list.
     */
    @Override
    protected void innerLazyLoad() {
        globalData.clear();
        recommends.clear();
        pageIndex = 1;
        refreshLayout.setRefreshing(true);
        initDatFromServer();
    }

    private void initDatFromServer() {
        // One request asks for the favorites count, the favorites list and the recommendations
        // list for the current page.
        String url = ApiUtils.getApiUserInfo("fav_count|fav_list|live_list2&type=&page=" + pageIndex);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // STATUS_NONE is kept when the server returns an error code, so that case shows no
                // load-more footer.
                LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NONE;
                if (!MySingleton.showErrorCode(getContext(), response)) {
                    IndexFavListModel IndexFavListModel = JSONUtil.fromJSON(response, IndexFavListModel.class);
                    // The lists are cleared again in the response, because refresh and back-to-top
                    // reach this method without innerLazyLoad's clearing.
                    globalData.clear();
                    recommends.clear();
                    List<IndexFavListModel.FavListBean> data = IndexFavListModel.fav_list;
                    if (data != null) {
                        for (IndexFavListModel.FavListBean item : data) {
                            if (!globalData.contains(item)) {
                                globalData.add(item);
                            }
                        }
                        // A page of fewer than 10 items is taken as the last page. For example, 7
                        // favorites give STATUS_NO_MORE_DATA.
                        status = data.size() < 10 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    }
                    // At 6 or fewer favorites the recommendations decide the status and overwrite
                    // the favorites result. With no recommendations, a fav_count of 0 gives
                    // STATUS_NONE and anything else gives STATUS_NO_MORE_DATA.
                    if (globalData.size() <= SHOW_RECOMMEND_MIN_COUNT) {
                        List<LiveList2Model.LiveList2Bean> dataMore = IndexFavListModel.live_list2;
                        if (dataMore != null && dataMore.size() != 0) {
                            for (LiveList2Model.LiveList2Bean item : dataMore) {
                                if (!recommends.contains(item)) {
                                    recommends.add(item);
                                }
                            }
                            status = dataMore.size() < 10 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : LoadMoreRecyclerView.Status.STATUS_NORMAL;
                        } else {
                            status = IndexFavListModel.fav_count == 0 ? LoadMoreRecyclerView.Status.STATUS_NONE : LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                        }
                        // The adapter gets both lists in the recommendation case and only the
                        // favorites otherwise. The true flag replaces its existing favorites.
                        adapter.refreshData(globalData, recommends);
                    } else {
                        adapter.refreshFavData(true, globalData);
                    }
                }
                // Runs whether or not the server returned an error code, so the spinner and
                // load-more state are always cleared after a response.
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setStatus(status);
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
            }
        }, error -> {
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        // Volley retry policy: 5000 ms timeout, up to 3 retries, backoff multiplier 1.0 so the
        // timeout does not grow.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void getFavData() {
        String url = ApiUtils.getApiUserInfo("fav_count|fav_list&page=" + pageIndex);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(getContext(), response)) {
                IndexFavListModel IndexFavListModel = JSONUtil.fromJSON(response, IndexFavListModel.class);
                LoadMoreRecyclerView.Status status;
                List<IndexFavListModel.FavListBean> dataList = IndexFavListModel.fav_list;
                // Collects only items not already held, so the adapter appends just the new rows.
                // pageIndex == 1 tells it to replace instead.
                List<IndexFavListModel.FavListBean> favLists = new ArrayList<>();
                if (dataList != null) {
                    for (IndexFavListModel.FavListBean item : dataList) {
                        if (!globalData.contains(item)) {
                            globalData.add(item);
                            favLists.add(item);
                        }
                    }
                    status = dataList.size() < 10 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : LoadMoreRecyclerView.Status.STATUS_NORMAL;
                } else {
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                }
                adapter.refreshFavData(pageIndex == 1, favLists);
                recyclerView.setStatus(status);
            } else {
                // Steps the cursor back so the next load-more asks for the same page again.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        }, error -> {
            if (pageIndex > 1) {
                pageIndex--;
            }
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * 获取推荐直播数据
     */
    private void getRecommends() {
        String url = ApiUtils.getApiUserInfo("live_list2&type=&page=" + pageIndex);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(getContext(), response)) {
                LiveList2Model liveList2Model = JSONUtil.fromJSON(response, LiveList2Model.class);
                LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                List<LiveList2Model.LiveList2Bean> newData = new ArrayList<>();
                if (liveList2Model.live_list2 != null && liveList2Model.live_list2.size() != 0) {
                    // When no recommendations are held, the page is taken without the duplicate
                    // check. Later pages skip items already present.
                    if (recommends.isEmpty()) {
                        recommends.addAll(liveList2Model.live_list2);
                        newData.addAll(liveList2Model.live_list2);
                    } else {
                        for (LiveList2Model.LiveList2Bean item : liveList2Model.live_list2) {
                            if (!recommends.contains(item)) {
                                recommends.add(item);
                                newData.add(item);
                            }
                        }
                    }
                    // Fewer than 10 recommendations on a page, or none, ends paging with
                    // STATUS_NO_MORE_DATA.
                    if (liveList2Model.live_list2.size() < 10) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    }
                } else {
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                }
                recyclerView.setStatus(status);
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
                // Only the newly added cards are passed. On page 1 the adapter replaces its
                // recommendations.
                adapter.refreshRecommendData(pageIndex == 1, newData);
            } else {
                if (pageIndex > 1) {
                    pageIndex--;
                }
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
            }
        }, error -> {
            if (pageIndex > 1) {
                pageIndex--;
            }
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
