/*
 * Shows a home list of rooms: full-width section rows (banner, recommend, new, hot, hot_voice)
 * above a two-column grid of rooms, loaded page by page from the index_list endpoint through
 * Volley. datas is the one shared model. Its last entry is the room bucket whose content feeds the
 * grid, and every entry before it is one section row. The adapter, the item decoration and the
 * load-more check all rely on that layout. Responses are parsed on a single worker thread, then
 * merged into datas and shown on the main thread, while pageIndex moves forward on load-more and
 * is stepped back when a request fails.
 */
package com.pelvonor.chat.modules.index;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView.Status;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.search.SearchActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class IndexLiveListFragment2 extends BaseFragment {
    private View contentView;
    /**
     * The adapter's backing model. initData seeds it with one empty "item" bucket so getItemCount
     * and the position arithmetic have a last entry to read before any response arrives.
     */
    private IndexListModel datas;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    /**
     * 1-based page of the room grid. Page 1 rebuilds the sections and the bucket, and higher pages
     * only append rooms.
     */
    private int pageIndex;
    private View.OnClickListener onClickListener;

    /**
     * One thread runs parse tasks one at a time in submission order, so their merges are posted to
     * the main thread in that same order.
     */
    private ExecutorService parseDataThreadPool = Executors.newFixedThreadPool(1);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After shutdown, parseData drops any response that arrives later instead of submitting
        // it.
        parseDataThreadPool.shutdown();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated view is kept across onCreateView calls, so listeners, data and adapter are
        // set up once per fragment instance. initListener and initData must run before initView,
        // because the adapter it attaches reads datas and hands onClickListener to its holders.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_index_live_list2, container, false);

            initListener();
            initData();
            initView();
        }

        return contentView;
    }

    @Override
    protected void innerLazyLoad() {
        // Shows the spinner and requests page 1 with no type, which rebuilds every section. It
        // needs initView to have run, because it uses refreshLayout and recyclerView.
        refreshLayout.setRefreshing(true);
        pageIndex = 1;
        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
        getDataFromServer(null);
    }

    private void initListener() {
        // Shared by the refresh button and every room view. The refresh id re-fetches only the
        // "new" section, and any other clicked view must carry its RoomInfoBean as the tag.
        onClickListener = v -> {
            if (v.getId() == R.id.refresh) {
                refreshNew();
            } else {
                IndexListModel.RoomInfoBean item = (IndexListModel.RoomInfoBean) v.getTag();
                // The room covers are handed to RoomController before the room is started by its
                // id.
                RoomController.getInstance().setRoom_cover(item.room_cover);
                RoomController.getInstance().setRoom_enter_cover(item.room_enter_cover);
                RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(item.id));
            }
        };
    }

    private void initData() {
        datas = new IndexListModel();
        datas.index_list = new ArrayList<>();
        // Placeholder bucket, so the list always has a last entry. Page 1 parsing takes it off,
        // refills its content and puts it back last.
        IndexListModel.TypeInfoBean bean = new IndexListModel.TypeInfoBean();
        bean.type = "item";
        bean.label = "";
        bean.content = new ArrayList<>();
        datas.index_list.add(bean);

        pageIndex = 1;
    }

    private void initView() {
        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0XFF0000FF);
        // Pull to refresh restarts paging from page 1.
        refreshLayout.setOnRefreshListener(() -> {
            pageIndex = 1;
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            getDataFromServer(null);
        });

        AppBarLayout appBarLayout = contentView.findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            // Pull to refresh is enabled only while the app bar is fully expanded at offset 0. Any
            // collapse gives a negative offset and disables the gesture.
            refreshLayout.setEnabled(verticalOffset >= 0);
        });


        View searchView = contentView.findViewById(R.id.search);
        searchView.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            Objects.requireNonNull(activity);
            // The search view is the shared element of the transition, matched by the name
            // HomeSearchTName.
            activity.startActivity(new Intent(getActivity(), SearchActivity.class),
                    ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), searchView, "HomeSearchTName").toBundle());
        });

        recyclerView = contentView.findViewById(R.id.recyclerView);
        IndexLiveListRecycledViewPoolPreloadHelper.getInstance().association(recyclerView);
        recyclerView.setAdapter(new Adapter());
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Room cells take one of the two columns, and every section row takes both.
                return recyclerView.getAdapter().getItemViewType(position) == IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_ITEM.ordinal() ? 1 : 2;
            }
        });
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int padding = ScreenUtil.dip2px(4);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int adapterPosition = parent.getChildAdapterPosition(view);
                // Turns the adapter position into a room index in the bucket. Section rows give a
                // negative index and get no offsets. Example: with a banner and a recommend row
                // the size is 3, so position 2 is room 0 and position 5 is room 3.
                adapterPosition = adapterPosition - datas.index_list.size() + 1;
                if (adapterPosition >= 0) {
                    outRect.set(padding, padding, padding, padding);
                    // Each cell gets padding on all sides, doubled on the outer edge. Rooms start
                    // on a fresh row after the full-width sections, so even rooms sit in the left
                    // column and get double left padding, and odd rooms get double right.
                    if (adapterPosition % 2 == 0) {
                        outRect.left = padding * 2;
                    } else {
                        outRect.right = padding * 2;
                    }
                }
            }
        });
        recyclerView.setPreloadOffset(9);
        recyclerView.setOnLoaMoreListener(() -> {
            // The page number advances only when the list holds sections or bucket rooms.
            if (datas.index_list.size() > 1 || !datas.index_list.get(datas.index_list.size() - 1).content.isEmpty()) {
                pageIndex++;
            }
            // The request is sent even when the page number stays put, so the current page is
            // fetched again.
            getDataFromServer(null);
        });
    }

    private void getDataFromServer(String type) {
        // With a type, only that section is requested and no page is sent. Otherwise the page is
        // sent, and pages past the first ask only for the item bucket. Example: page 3 gives
        // index_list&page=3&type=item before ApiUtils.getApiUserInfo wraps it.
        String url = "index_list";
        if (type != null) {
            url += "&type=" + type;
        } else {
            url += "&page=" + pageIndex;
            if (pageIndex > 1) {
                url += "&type=item";
            }
        }
        url = ApiUtils.getApiUserInfo(url);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, response -> {
            // A true result from showErrorCode is handled the same way as a failed request.
            if (!MySingleton.showErrorCode(getContext(), response)) {
                parseData(type, response);
            } else {
                // Undoes the load-more increment so the same page is asked for next time. Page 1
                // is never lowered.
                if (pageIndex > 1) {
                    pageIndex = pageIndex - 1;
                }
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
            }
        }, error -> {
            if (pageIndex > 1) {
                pageIndex = pageIndex - 1;
            }
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        // Each attempt waits up to 5000 ms, up to 3 retries follow, and Volley's default backoff
        // multiplier applies.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    private void parseData(String type, JSONObject response) {
        // Parsing runs on the worker thread. List changes and view updates are posted back to
        // the main thread.
        if (parseDataThreadPool.isShutdown()) {
            // A response that lands after onDestroy is ignored, because execute on a shut-down
            // pool would be rejected.
            return;
        }
        parseDataThreadPool.execute(() -> {
            IndexListModel indexListModel = JSONUtil.fromJSON(response, IndexListModel.class);
            // Posting to the RecyclerView moves the merge onto the main thread, so datas only
            // changes on the thread where the adapter reads it.
            recyclerView.post(() -> {
            Status status = Status.STATUS_NORMAL;
            // A "new" response refreshes only that section. When a "new" entry already exists, its
            // rooms and label are replaced in place. An empty response changes nothing, and in
            // this branch the paging status is not touched.
            if ("new".equals(type)) {
                if (indexListModel.index_list == null || indexListModel.index_list.size() == 0) {

                } else {
                    IndexListModel.TypeInfoBean newItem = indexListModel.index_list.get(0);
                    IndexListModel.TypeInfoBean oldNewItem = null;
                    for (IndexListModel.TypeInfoBean typeInfoBean : datas.index_list) {
                        if ("new".equals(typeInfoBean.type)) {
                            oldNewItem = typeInfoBean;
                            break;
                        }
                    }
                    if (oldNewItem != null) {
                        oldNewItem.content.clear();
                        try {
                            oldNewItem.content.addAll(newItem.content);
                        } catch (Exception e) {

                        }
                        oldNewItem.label = newItem.label;
                    } else {
                        datas.index_list.add(newItem);
                    }
                }
            } else {
                if (pageIndex == 1) {
                    // On page 1 the bucket is taken off the end, all sections are dropped, and the
                    // response rebuilds them in server order. Its "item" entry, matched ignoring
                    // case, refills the bucket, which is then added back last.
                    IndexListModel.TypeInfoBean old = datas.index_list.remove(datas.index_list.size() - 1);
                    datas.index_list.clear();
                    if (indexListModel.index_list != null)
                        for (IndexListModel.TypeInfoBean typeInfoBean : indexListModel.index_list) {
                            if ("item".equalsIgnoreCase(typeInfoBean.type)) {
                                old.content.clear();
                                try {
                                    old.content.addAll(typeInfoBean.content);
                                } catch (Exception e) {

                                }
                            } else {
                                datas.index_list.add(typeInfoBean);
                            }
                        }
                    datas.index_list.add(old);
                    // A first page with fewer than 10 rooms is treated as the last page.
                    if (old.content.size() < 10) {
                        status = Status.STATUS_NO_MORE_DATA;
                    }
                } else {
                    // On later pages, an empty list or an empty first entry ends paging.
                    if (indexListModel.index_list == null || indexListModel.index_list.size() == 0) {
                        status = Status.STATUS_NO_MORE_DATA;
                    } else {
                        IndexListModel.TypeInfoBean typeInfoBean = indexListModel.index_list.get(0);
                        if (typeInfoBean.content == null || typeInfoBean.content.size() == 0) {
                            status = Status.STATUS_NO_MORE_DATA;
                        } else {
                            // Rooms from the first response entry are added to the bucket unless
                            // an equal room is already there, so overlapping pages don't repeat
                            // rooms. Equality comes from RoomInfoBean.equals.
                            typeInfoBean = datas.index_list.get(datas.index_list.size() - 1);
                            for (IndexListModel.RoomInfoBean roomInfoBean : indexListModel.index_list.get(0).content) {
                                if (!typeInfoBean.content.contains(roomInfoBean)) {
                                    typeInfoBean.content.add(roomInfoBean);
                                }
                            }
                        }

                    }
                }
                recyclerView.setStatus(status);
            }
            // Runs after every parsed response to stop the spinner and end the load-more state.
            // notifyDataSetChanged redraws everything, because sections and rooms may both have
            // changed.
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
            recyclerView.getAdapter().notifyDataSetChanged();
            });
        });
    }

    private void refreshNew() {
        getDataFromServer("new");
    }


    /**
     * Maps adapter positions onto datas: one row per section, then one cell per room in the
     * bucket.
     */
    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;

        public Adapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The four section types that list rooms share one layout and differ only in holder
            // class. Any other view type becomes a room cell.
            if (viewType == IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_BANNER.ordinal()) {
                return new IndexLiveListRecycledViewPoolPreloadHelper.BannerViewHolder(inflater.inflate(R.layout.index_live_list_item_type_banner, parent, false));
            } else if (viewType == IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_RECOMMEND.ordinal()) {
                return new IndexLiveListRecycledViewPoolPreloadHelper.RecommendViewHolder(inflater.inflate(R.layout.index_live_list_item_type_recycler, parent, false));
            } else if (viewType == IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_NEW.ordinal()) {
                return new IndexLiveListRecycledViewPoolPreloadHelper.NewViewHolder(inflater.inflate(R.layout.index_live_list_item_type_recycler, parent, false));
            } else if (viewType == IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_HOT.ordinal()) {
                return new IndexLiveListRecycledViewPoolPreloadHelper.HotViewHolder(inflater.inflate(R.layout.index_live_list_item_type_recycler, parent, false));
            } else if (viewType == IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_HOT_VOICE.ordinal()) {
                return new IndexLiveListRecycledViewPoolPreloadHelper.HotVoiceViewHolder(inflater.inflate(R.layout.index_live_list_item_type_recycler, parent, false));
            } else { //  TYPE_ITEM
                return new IndexLiveListRecycledViewPoolPreloadHelper.ItemViewHolder(inflater.inflate(R.layout.index_live_list_item_type_default, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof IndexLiveListRecycledViewPoolPreloadHelper.BannerViewHolder) {
                ((IndexLiveListRecycledViewPoolPreloadHelper.BannerViewHolder) holder).bindViewHolder(datas.index_list.get(position).content, getContext());
            } else if (holder instanceof IndexLiveListRecycledViewPoolPreloadHelper.RecommendViewHolder) {
                IndexListModel.TypeInfoBean typeInfoBean = datas.index_list.get(position);
                ((IndexLiveListRecycledViewPoolPreloadHelper.RecommendViewHolder) holder).titleView.setText(typeInfoBean.label);
                ((IndexLiveListRecycledViewPoolPreloadHelper.RecommendViewHolder) holder).bindViewHolder(typeInfoBean.content, getContext(), onClickListener);
            } else if (holder instanceof IndexLiveListRecycledViewPoolPreloadHelper.NewViewHolder) {
                IndexListModel.TypeInfoBean typeInfoBean = datas.index_list.get(position);
                ((IndexLiveListRecycledViewPoolPreloadHelper.NewViewHolder) holder).titleView.setText(typeInfoBean.label);
                ((IndexLiveListRecycledViewPoolPreloadHelper.NewViewHolder) holder).bindViewHolder(typeInfoBean.content, getContext(), onClickListener);
            } else if (holder instanceof IndexLiveListRecycledViewPoolPreloadHelper.HotViewHolder) {
                IndexListModel.TypeInfoBean typeInfoBean = datas.index_list.get(position);
                ((IndexLiveListRecycledViewPoolPreloadHelper.HotViewHolder) holder).titleView.setText(typeInfoBean.label);
                ((IndexLiveListRecycledViewPoolPreloadHelper.HotViewHolder) holder).bindViewHolder(typeInfoBean.content, getContext(), onClickListener);
            } else if (holder instanceof IndexLiveListRecycledViewPoolPreloadHelper.HotVoiceViewHolder) {
                IndexListModel.TypeInfoBean typeInfoBean = datas.index_list.get(position);
                ((IndexLiveListRecycledViewPoolPreloadHelper.HotVoiceViewHolder) holder).titleView.setText(typeInfoBean.label);
                ((IndexLiveListRecycledViewPoolPreloadHelper.HotVoiceViewHolder) holder).bindViewHolder(typeInfoBean.content, getContext(), onClickListener);
            } else if (holder instanceof IndexLiveListRecycledViewPoolPreloadHelper.ItemViewHolder) {
                // The room index is the position minus the number of sections, the same offset the
                // item decoration uses.
                IndexListModel.RoomInfoBean roomInfoBean = datas.index_list.get(datas.index_list.size() - 1).content.get(position - datas.index_list.size() + 1);
                ((IndexLiveListRecycledViewPoolPreloadHelper.ItemViewHolder) holder).bindViewHolder(roomInfoBean, onClickListener);
            }
        }

        @Override
        public int getItemCount() {
            // Count is the sections plus the bucket's rooms. Example: banner, hot and a bucket of
            // 8 rooms give 2 + 8 = 10 rows.
            return datas.index_list.size() - 1 + datas.index_list.get(datas.index_list.size() - 1).content.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only positions before the bucket are section rows, and each is typed by its type
            // string.
            if (position < datas.index_list.size() - 1) {
                switch (datas.index_list.get(position).type) {
                    case "banner":
                        return IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_BANNER.ordinal();
                    case "recommend":
                        return IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_RECOMMEND.ordinal();
                    case "new":
                        return IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_NEW.ordinal();
                    case "hot":
                        return IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_HOT.ordinal();
                    case "hot_voice":
                        return IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_HOT_VOICE.ordinal();
                }
            }
            return IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_ITEM.ordinal();
        }
    }

    /**
     * Response shape filled by JSONUtil.fromJSON and reused as the adapter's backing list.
     */
    public static class IndexListModel {

        public List<IndexListModel.TypeInfoBean> index_list;

        public static class TypeInfoBean {

            /**
             * Section kind compared as a string: banner, recommend, new, hot and hot_voice pick a
             * row layout, and "item" marks the room bucket on page 1.
             */
            public String type;
            public String label;
            /**
             * The section's rooms. For the bucket, these are the grid cells.
             */
            public List<IndexListModel.RoomInfoBean> content;
        }

        public static class RoomInfoBean {

            public String content;
            public String nickname;
            public String room_cover, room_enter_cover;
            public String uid;
            public String avatar;
            public Ad_list.AdListBean.CustomBean custom;
            public String id;
            public int is_pk;
            public String code;
            public String room_notice;
            public String online_count;
            public List<String> live_tags;
            public List<String> voice_tags;

            /**
             * Two rooms are equal by id when this room has a code, otherwise by uid. The contains
             * check in the page merge relies on this.
             */
            @Override
            public boolean equals(@Nullable Object obj) {
                if (obj instanceof RoomInfoBean) {
                    if (code != null) {
                        return id.equals(((RoomInfoBean) obj).id);
                    } else {
                        return uid.equals(((RoomInfoBean) obj).uid);
                    }
                }
                return false;
            }
        }
    }
}
