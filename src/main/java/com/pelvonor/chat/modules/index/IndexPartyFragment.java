/*
 * Shows the party tab of the home screen as a two-column grid of voice rooms fetched from the
 * server. initView sets up the header inset, the search button, pull-to-refresh and the grid.
 * innerLazyLoad starts the first fetch, and each pull-to-refresh goes through loadData again. The
 * response is parsed, cut by buildData into two titled groups of four rooms and handed to the
 * adapter. A tap on a room stores its covers in RoomController before opening the voice room.
 */
package com.pelvonor.chat.modules.index;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.modules.index.adpater.IndexPartyAdapter;
import com.pelvonor.chat.modules.index.model.IndexPartyEntity;
import com.pelvonor.chat.modules.index.model.IndexPartyViewType;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.search.SearchActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 首页-派对控制类
 */
public class IndexPartyFragment extends BaseFragment {
    /**
     * Kept across onCreateView calls, so the layout is inflated and its listeners are wired once
     * per fragment instance.
     */
    private View contentView;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private IndexPartyAdapter adapter;
    private StatusView statusView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating only while contentView is null means a re-created view returns the same tree,
        // and initView does not run twice.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_index_party, container, false);
            initView();
        }
        return contentView;
    }

    private void initView() {
        // On API 19 and up the header is pushed down by the status bar height; for example, a 24px
        // status bar gives a 24px top margin.
        if (Build.VERSION.SDK_INT >= 19) {
            View header_layout = contentView.findViewById(R.id.header_layout);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) header_layout.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.getStatusBarHeight(getContext());
            header_layout.setLayoutParams(layoutParams);
        }


        //查找
        contentView.findViewById(R.id.searchButton).setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            startActivity(intent);
        });

        statusView = contentView.findViewById(R.id.status_view);
        refreshLayout = contentView.findViewById(R.id.refresh_layout);
        recyclerView = contentView.findViewById(R.id.recycler_view);

        //下拉进度颜色
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        // A pull always reloads the whole list from page 1, the same request the first load makes.
        refreshLayout.setOnRefreshListener(() -> {
            loadData();
        });



        //直播
        //两列的grid
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        //每个占据的列数
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Live room cells take one of the two columns, and any other view type, such as a
                // section title, spans both. For a title at position 0 and rooms at 1 to 4, this
                // gives a full-width title over two rows of two rooms.
                return Objects.requireNonNull(recyclerView.getAdapter()).getItemViewType(position)==IndexPartyViewType.LIVE.ordinal()?1:2;
            }
        });
        recyclerView.setLayoutManager(manager);
        adapter = new IndexPartyAdapter(getContext());
        adapter.setOnLiveItemClick(v -> {
            // The room bean is read from the clicked view's tag, so the adapter must store a
            // LiveList2Bean there or the cast fails.
            LiveList2Model.LiveList2Bean tag = (LiveList2Model.LiveList2Bean) v.getTag();
            // The covers are handed to the controller before startVoiceRoom, so they are already
            // set when the room is opened.
            RoomController.getInstance().setRoom_cover(tag.room_cover);
            RoomController.getInstance().setRoom_enter_cover(tag.room_enter_cover);
            RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(tag.id));

        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 6dp is converted to pixels once, when the decoration is created.
            int padding = ScreenUtil.dip2px(6);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                // Live cells get 6dp on every side, so neighbouring cells end up 12dp apart;
                // titles get no offset and run the full width.
                if (parent.getAdapter().getItemViewType(childAdapterPosition)==IndexPartyViewType.LIVE.ordinal()) {
                    outRect.set(padding,padding,padding,padding);
                }else{
                    outRect.set(0,0,0,0);
                }
            }
        });
    }

    @Override
    protected void innerLazyLoad() {
        // The spinner is turned on here because loadData itself never shows it; the response and
        // error paths both turn it off.
        refreshLayout.setRefreshing(true);
        loadData();
    }

    private void loadData() {

        //派对直播列表
        String url = ApiUtils.getApiUserInfo("live_list2&type=party&page=1");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Every response first stops the spinner, hides the status view and ends
                        // any load-more state, and only then decides what to show.
                        refreshLayout.setRefreshing(false);
                        statusView.hide();
                        recyclerView.loadingComplete();

                        // When showErrorCode reports a server error, the current items stay, and
                        // the error view appears only if the list is empty.
                        if (!MySingleton.showErrorCode(getContext(), response)) {
                            LiveList2Model model = JSONUtil.fromJSON(response, LiveList2Model.class);
                            if (model != null) {
                                List<IndexPartyEntity> data = buildData(model.getLive_list2());
                                //刷新数据
                                adapter.refresh(true, data);
                            }
                            // The list can be empty even on success, because buildData returns
                            // nothing when the server sends fewer than 8 rooms.
                            if (adapter.getItemCount() == 0) {
                                statusView.showEmptyStatus();
                                recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                            } else {
                                if(model != null && model.live_list2.size()<8)
                                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                                recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                            }
                        } else {
                            if (adapter.getItemCount() == 0) {
                                statusView.showErrorStatus();
                            }
                        }
                    }

                },
                error -> {
                    // A network failure is handled like a server error: existing items stay, and
                    // the error view appears only when nothing is shown. The load-more footer is
                    // also set to none.
                    refreshLayout.setRefreshing(false);
                    if (adapter.getItemCount() == 0) {
                        statusView.showErrorStatus();
                    }
                    recyclerView.loadingComplete();
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                });
        // The request is queued on the shared singleton, so the callbacks above run later, after
        // loadData has returned.
        MySingleton.getInstance().sendRequest(jsonObjectRequest);
    }

    /**
     * 构建四+四
     */
    private List<IndexPartyEntity> buildData(List<LiveList2Model.LiveList2Bean> live_list2) {
        // Fewer than 8 rooms gives an empty list, so 7 rooms leave the screen at the empty status.
        // With 8 or more, only the first 8 are used and the rest are dropped.
        List<IndexPartyEntity> data = new ArrayList<>();
        if(live_list2.size()<8){
            return data;
        }else{
            // The result always has 10 entries: a title, rooms 0 to 3, a second title, then rooms
            // 4 to 7.
            data.add(new IndexPartyEntity("Hot Room"));
            for (int i = 0; i < 4; i++) {
                data.add(new IndexPartyEntity(live_list2.get(i)));
            }

            data.add(new IndexPartyEntity("Nearby"));

            for (int i = 4; i < 8; i++) {
                data.add(new IndexPartyEntity(live_list2.get(i)));
            }
            return data;
        }
    }
}
