/*
 * Shows a horizontal strip of room-category tabs above a pull-to-refresh, load-more list of voice
 * rooms, fetched page by page from the server for whichever tab is selected. The tabs arrive in
 * the "tabs" argument at lazy load, and each tab name keys two shared maps: the rooms gathered so
 * far (cacheDatas) and the page to request next (cachePages). Switching tabs goes through
 * onTabChanged, which shows that tab's cached rooms or resets it to page 1 and fetches. Refresh,
 * back-to-top and tapping the active tab again restart at page 1, while load-more advances the
 * page. getDataFromServer merges each response into its tab's cache and copies it into the shared
 * datas list only if that tab is still selected; both room adapters read datas, one as a
 * single-column list (style "1") and one as a two-column grid (style "2").
 */
package com.pelvonor.chat.modules.index;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BackTopView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.TagUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class VoiceChatFragment extends BaseFragment {
    /**
     * Root view, inflated once; later onCreateView calls return this same view, so views and
     * listeners wired in initView persist.
     */
    private View contentView;

    /**
     * Loaded in onCreateView before initView, so it is set before any room view holder applies it
     * to its count fields.
     */
    private Typeface typeface;

    private TabLayoutAdapter tabLayoutAdapter;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private BackTopView backTopView;

    /**
     * currentType is a tab name, used both as the cache key and as the request's type parameter;
     * it stays null until the first onTabChanged. currentStyle falls back to "1" when a tab has no
     * style.
     */
    private String currentStyle, currentType;
    private List<MenuConfigModel.Children> tabs = new ArrayList<>();

    /**
     * Rooms per tab, gathered across pages. Entries survive tab switches, so going back to a tab
     * redraws from here without a request.
     */
    private Map<String, List<VoiceRoomListModel.VoiceRoomListBean>> cacheDatas = new HashMap<>();
    /**
     * Next page to request per tab: load-more raises it, refresh and tab reloads set it to 1, and
     * a failed request lowers it again.
     */
    private Map<String, Integer> cachePages = new HashMap<>();

    /**
     * Backing list read by both room adapters; it is refilled from the current tab's cache rather
     * than being that cache list itself.
     */
    private List<VoiceRoomListModel.VoiceRoomListBean> datas = new ArrayList<>();

    /**
     * Local resource URI of the animated drawable that Fresco plays in every grid cell.
     */
    private Uri animationUri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.zb_1_1s_webp_maker)).build();

    /**
     * Grid spacing: even adapter positions are the left column (12dp left, 2dp right) and odd ones
     * the right column (2dp left, 12dp right). That gives 12dp outer edges, a 4dp gap between
     * columns and 12dp above each cell. It is kept as a field so setStyle can remove it before
     * adding it again.
     */
    private RecyclerView.ItemDecoration decor = new RecyclerView.ItemDecoration() {
        int padding_2 = ScreenUtil.dip2px(2);
        int padding_12 = ScreenUtil.dip2px(12);
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                outRect.set(padding_12, padding_12, padding_2, 0);
            } else {
                outRect.set(padding_2, padding_12, padding_12, 0);
            }
        }
    };

    /**
     * List-style click handler; the tapped view's tag is the bean bound in onBindViewHolder. The
     * avatar opens the profile, and any other view (the row) enters the room.
     */
    private View.OnClickListener onClickListener = v -> {
        VoiceRoomListModel.VoiceRoomListBean data = (VoiceRoomListModel.VoiceRoomListBean) v.getTag();
        if (v.getId() == R.id.avatar) {
            // uid is parsed with Integer.valueOf, so a non-numeric uid throws
            // NumberFormatException. The result comes back to the hosting activity under request
            // code 1, not to this fragment.
            getActivity().startActivityForResult(new Intent(getContext(), HomepageActivity.class).putExtra("uid", Integer.valueOf(data.uid)).putExtra("avatar", data.avatar), 1);
        } else {
            // Both covers are stored on the shared controller before startVoiceRoom is called; a
            // room_lock of "1" is passed as locked.
            RoomController.getInstance().setRoom_cover(data.room_cover);
            RoomController.getInstance().setRoom_enter_cover(data.room_enter_cover);
            RoomController.getInstance().startVoiceRoom(getContext(), data.uid, "1".equals(data.room_lock));
        }
    };

    /**
     * Grid-style click handler: the whole cell enters the room, and there is no separate avatar
     * action.
     */
    private View.OnClickListener onClickListener2 = v -> {
        VoiceRoomListModel.VoiceRoomListBean data = (VoiceRoomListModel.VoiceRoomListBean) v.getTag();
        RoomController.getInstance().setRoom_cover(data.room_cover);
        RoomController.getInstance().setRoom_enter_cover(data.room_enter_cover);
        RoomController.getInstance().startVoiceRoom(getContext(), data.uid, "1".equals(data.room_lock));
    };

    /**
     * Objects.requireNonNull throws if the fragment has no context, such as when it is not
     * attached.
     */
    @SuppressLint("WrongConstant")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            typeface = Typeface.createFromAsset(Objects.requireNonNull(getContext()).getAssets(), "DINCondensedBold.woff.ttf");
            contentView = inflater.inflate(R.layout.fragment_voice_chat, container, false);
            initView();
        }
        return contentView;
    }

    /**
     * Wires the tab strip, pull-to-refresh, load-more and back-to-top; the last three all fetch
     * for whatever currentType is at that moment.
     */
    private void initView() {
        RecyclerView tabs = contentView.findViewById(R.id.tabs);
        // Every tab gets 5dp on each side, and the first tab's left and the last tab's right
        // become 12dp. With three tabs: position 0 gets 12/5, position 1 gets 5/5, position 2 gets
        // 5/12.
        tabs.addItemDecoration(new RecyclerView.ItemDecoration() {
            int firstLastPadding = ScreenUtil.dip2px(12);
            int padding = ScreenUtil.dip2px(5);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(padding, 0, padding, 0);
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                if (childAdapterPosition == 0) {
                    outRect.left = firstLastPadding;
                }
                if (childAdapterPosition == Objects.requireNonNull(parent.getAdapter()).getItemCount() - 1) {
                    outRect.right = firstLastPadding;
                }
            }
        });

        tabs.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        tabs.setAdapter(tabLayoutAdapter = new TabLayoutAdapter());

        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        // Resetting to page 1 makes the response clear and replace the tab's cache.
        refreshLayout.setOnRefreshListener(() -> {
            cachePages.put(currentType, 1);
            getDataFromServer(currentType);
        });

        recyclerView = contentView.findViewById(R.id.list);
        // The page advances only when the tab already holds rooms. With 20 cached rooms on page 2
        // it requests page 3; with an empty cache it asks for the same page again.
        recyclerView.setOnLoaMoreListener(() -> {
            Integer page = cachePages.get(currentType);
            if (page == null) {
                page = 1;
            }
            List<VoiceRoomListModel.VoiceRoomListBean> list = cacheDatas.get(currentType);
            if (list != null && !list.isEmpty()) {
                cachePages.put(currentType, page + 1);
            }
            getDataFromServer(currentType);
        });

        backTopView = contentView.findViewById(R.id.backTopView);
        backTopView.setRecyclerView(recyclerView);
        // Shows the spinner itself, because this reload is not started by a pull gesture.
        backTopView.setOnBackTopListener(() -> {
            refreshLayout.setRefreshing(true);
            cachePages.put(currentType, 1);
            getDataFromServer(currentType);
        });
    }

    /**
     * Rebuilds tabs and clears room caches from the arguments. Pages go back to 1 for every tab
     * named in them. The active tab is the last one whose pick is "1", or index 0 if none is. An
     * empty tab list reaches get(0) and throws. tabLayoutAdapter must exist, so this relies on
     * onCreateView having run first.
     */
    @Override
    protected void innerLazyLoad() {
        tabs.clear();
        cacheDatas.clear();
        Bundle args = getArguments();
        if (args != null) {
            List<MenuConfigModel.Children> tabs = (List<MenuConfigModel.Children>) args.getSerializable("tabs");
            if (tabs != null) {
                this.tabs.addAll(tabs);
                int active = 0;
                for(int i = 0, length = this.tabs.size(); i < length; i++) {
                    MenuConfigModel.Children tab = this.tabs.get(i);
                    if (TextUtils.equals(tab.getPick(), "1")) {
                        active = i;
                    }
                    cacheDatas.put(tab.getName(), new ArrayList<>());
                    cachePages.put(tab.getName(), 1);
                }
                tabLayoutAdapter.notifyDataSetChanged();
                MenuConfigModel.Children tab = this.tabs.get(active);
                onTabChanged(tab.getName(), tab.getStyle());
            }
        }
    }

    /**
     * backTopView is reset first. The list is cleared and its current adapter notified at once,
     * then the style change and refill are posted to run on a later main-loop pass.
     */
    private void onTabChanged(String type, String style) {
        backTopView.reset();
        List<VoiceRoomListModel.VoiceRoomListBean> cachedData = cacheDatas.get(type);
        currentType = type;
        currentStyle = style;
        if (TextUtils.isEmpty(style)) {
            currentStyle = "1";
        }
        // Cached path: with fewer than 10 cached rooms load-more is marked done, otherwise it is
        // re-enabled. For example, 7 rooms gives STATUS_NO_MORE_DATA and 25 gives STATUS_NORMAL.
        if (cachedData != null && cachedData.size() != 0) {
            datas.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
            // new Handler() binds to the calling thread's looper, here the main thread, so the
            // block runs after the current UI work completes.
            new Handler().post(() -> {
                setStyle(currentStyle);
                datas.addAll(cachedData);
                if (datas.size() == 0) {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                } else if (datas.size() < 10) {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                } else {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(0);
            });
        } else {
            // Uncached path: start at page 1, show the spinner, clear the load-more status and
            // fetch after the style is applied.
            cachePages.put(currentType, 1);
            datas.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
            new Handler().post(() -> {
                setStyle(currentStyle);
                recyclerView.getAdapter().notifyDataSetChanged();
                refreshLayout.setRefreshing(true);
                recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                getDataFromServer(currentType);
            });
        }
    }

    /**
     * "1" installs a vertical list and "2" a two-column grid, each with a fresh adapter. Any other
     * value leaves the current layout manager and adapter in place.
     */
    @SuppressLint("WrongConstant")
    private void setStyle(String currentStyle) {
        if (TextUtils.equals("1", currentStyle)) {
            // Passing null makes RecyclerView create a fresh pool, so holders inflated for the
            // other style are not handed to the new adapter.
            recyclerView.setRecycledViewPool(null);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.removeItemDecoration(decor);
            recyclerView.setAdapter(new VoiceRoomListAdapter());
        } else if (TextUtils.equals("2", currentStyle)) {
            recyclerView.setRecycledViewPool(null);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            // Removing before adding keeps repeated switches to style 2 from stacking the
            // decoration's offsets.
            recyclerView.removeItemDecoration(decor);
            recyclerView.addItemDecoration(decor);
            recyclerView.setAdapter(new VoiceRoomListAdapter2());
        }
    }

    /**
     * Reads the page at call time and captures it as finalPage, so the callbacks know which page
     * they answer even after cachePages changes.
     */
    private void getDataFromServer(final String type) {
        Integer page = cachePages.get(type);
        if (page == null) {
            page = 1;
        }
        final Integer finalPage = page;
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo("voice_room_list&type=" + type + "&page=" + page), null, jsonObject -> {
            // A true result from showErrorCode is handled as a failed response in the else branch
            // below.
            if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                List<VoiceRoomListModel.VoiceRoomListBean> cacheData = cacheDatas.get(type);
                if (cacheData == null) {
                    cacheData = new ArrayList<>();
                    cacheDatas.put(type, cacheData);
                }
                VoiceRoomListModel model = JSONUtil.fromJSON(jsonObject, VoiceRoomListModel.class);
                // Page 1 clears the tab's cache so a refresh replaces it. Later pages append only
                // rooms not already present by uid. For example, a page of 10 where 3 uids are
                // already cached appends 7.
                if (model.voice_room_list != null) {
                    if (finalPage == 1) {
                        cacheData.clear();
                    }
                    boolean hasNewData = false;
                    for (VoiceRoomListModel.VoiceRoomListBean bean: model.voice_room_list) {
                        if (!cacheData.contains(bean)) {
                            cacheData.add(bean);
                            hasNewData = true;
                        }
                    }
                    // When nothing new was added the list is nudged 52dp upward, the same scroll
                    // used on failure.
                    if (!hasNewData) {
                        recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
                    }
                }

                // Status is only set for the visible tab. An empty list means no more data.
                // Otherwise, including a null list, a total cache under 10 rooms also ends
                // load-more.
                if (!type.equals(currentType)) {
                    // A response for another tab leaves the visible tab's load-more status alone.
                } else if (model.voice_room_list != null && model.voice_room_list.size() == 0) {
                    //返回空列表时：刷新时服务端没数据了，或加载下一页没有数据了
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                } else {
                    if (cacheData.size() < 10) {
                        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                    } else {
                        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    }
                }
                // A response for a tab that is no longer current stays only in its cache and
                // appears when onTabChanged returns to that tab.
                if (type.equals(currentType)) {
                    datas.clear();
                    datas.addAll(cacheData);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            } else {
                // Undoes the load-more increment so the next attempt asks for the same page. For
                // example, page 3 failing sets it back to 2, and the next load-more raises it to 3
                // again; page 1 is never lowered.
                if (finalPage > 1) {
                    cachePages.put(type, finalPage - 1);
                }
                recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
            }
            // The spinner and load-more flag are cleared on every success or error path, so
            // another load can start.
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        }, volleyError -> {
            if (finalPage > 1) {
                cachePages.put(type, finalPage - 1);
            }
            recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });

        // 5-second timeout with 3 retries. Volley grows each retry's timeout by timeout times the
        // multiplier, so 1.0 doubles it every time.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Tabs are plain CheckBoxes whose checked and bold state marks the current tab; each label
     * picks its own background and colours.
     */
    private class TabLayoutAdapter extends RecyclerView.Adapter<TabViewHolder> {
        private int leftRightPadding = ScreenUtil.dip2px(10);
        private int topBottomPadding = ScreenUtil.dip2px(4);
        @NonNull
        @Override
        public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CheckBox textView = new CheckBox(getContext());
            // The bottom padding is 4dp / 4 * 5 = 5dp, one dp more than the top.
            textView.setPadding(leftRightPadding, topBottomPadding, leftRightPadding, (int) (topBottomPadding / 4.0f * 5));
            textView.setMinHeight(0);
            textView.setMinWidth(0);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setFocusable(true);
            textView.setClickable(true);
            // The tag is the position set in onBindViewHolder. Another tab switches the list,
            // while the current tab reloads page 1 and scrolls to the top. Either way every tab
            // rebinds so the checked state follows currentType.
            textView.setOnClickListener(v -> {
                int index = (int) v.getTag();
                MenuConfigModel.Children tab = tabs.get(index);
                String type = tab.getName();
                if (!type.equals(currentType)) {
                    onTabChanged(type, tab.getStyle());
                } else {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(true);
                    }
                    cachePages.put(currentType, 1);
                    getDataFromServer(currentType);
                    recyclerView.smoothScrollToPosition(0);
                }
                notifyDataSetChanged();
            });
            return new TabViewHolder(textView);
        }

        @Override
        public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
            MenuConfigModel.Children tab = tabs.get(position);
            holder.contentView.setText(tab.getLabel());
            holder.contentView.setBackground(TagUtils.getTagBackgroundDrawable(tab.getLabel()));
            holder.contentView.setTextColor(TagUtils.getTagColors(tab.getLabel()));
            holder.contentView.setTag(position);
            // The match is by tab name against currentType, so all tabs show unchecked before the
            // first tab change.
            if (tab.getName().equals(currentType)) {
                holder.contentView.setChecked(true);
                holder.contentView.getPaint().setFakeBoldText(true);
            } else {
                holder.contentView.setChecked(false);
                holder.contentView.getPaint().setFakeBoldText(false);
            }
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }
    }

    /**
     * Removing the button drawable leaves only the text and tag background, so the CheckBox works
     * as a toggleable label.
     */
    private class TabViewHolder extends RecyclerView.ViewHolder {
        private CheckBox contentView;
        TabViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = (CheckBox) itemView;
            contentView.setButtonDrawable(null);
        }
    }

    /**
     * Single-column adapter bound to datas with the list-item layout; each row shows avatar,
     * title, online count, sign, first tag and lock.
     */
    private class VoiceRoomListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater = LayoutInflater.from(getContext());
        @Override
        public int getItemViewType(int position) {
            return position == datas.size() ? 1 : 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VoiceRoomListViewHolder(inflater.inflate(R.layout.voice_chat_voice_room_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof VoiceRoomListViewHolder) {
                VoiceRoomListModel.VoiceRoomListBean bean = datas.get(position);
                VoiceRoomListViewHolder vh = (VoiceRoomListViewHolder) holder;
                vh.avatarView.setImageURI(OtherUtils.getFileUrl(bean.avatar));
                vh.roomTitleView.setText(bean.room_title);
                vh.onlineCountView.setText(String.valueOf(bean.online_count));
                vh.signView.setText(bean.sign);
                // Only the first tag is shown; a null or empty tag list hides the tag view.
                if (bean.tag != null && bean.tag.size() != 0) {
                    String tag = bean.tag.get(0);
                    vh.tagView.setText(tag);
                    vh.tagView.setBackground(TagUtils.getTagBackgroundDrawable(tag));
                    vh.tagView.setTextColor(TagUtils.getTagColors(tag));
                    vh.tagView.setVisibility(View.VISIBLE);
                } else {
                    vh.tagView.setVisibility(View.GONE);
                }
                vh.lockView.setVisibility("1".equals(bean.room_lock) ? View.VISIBLE : View.GONE);
                // The bean is set as the tag on both the row and the avatar, which onClickListener
                // reads back.
                holder.itemView.setTag(bean);
                vh.avatarView.setTag(bean);
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * The row and the avatar share one listener, which tells them apart by the avatar's view id.
     */
    private class VoiceRoomListViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView roomTitleView;
        private TextView onlineCountView;
        private CheckBox tagView;
        private TextView signView;
        private View lockView;
        VoiceRoomListViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
            avatarView.setOnClickListener(onClickListener);
            roomTitleView = itemView.findViewById(R.id.roomTitle);

            onlineCountView = itemView.findViewById(R.id.onlineCount);
            onlineCountView.setTypeface(typeface);

            tagView = itemView.findViewById(R.id.tag);

            signView = itemView.findViewById(R.id.sign);
            lockView = itemView.findViewById(R.id.lock);
            itemView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Grid adapter bound to datas; each cell shows the room cover, not the host avatar, plus the
     * first tag as a status badge.
     */
    private class VoiceRoomListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater = LayoutInflater.from(getContext());

        @Override
        public int getItemViewType(int position) {
            return position == datas.size() ? 1 : 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VoiceRoomListViewHolder2(inflater.inflate(R.layout.voice_chat_voice_room_list_item2, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof VoiceRoomListViewHolder2) {
                VoiceRoomListViewHolder2 vh = (VoiceRoomListViewHolder2) holder;
                VoiceRoomListModel.VoiceRoomListBean data = datas.get(position);
                vh.itemView.setTag(data);
                vh.avatarView.setImageURI(OtherUtils.getFileUrl(data.room_cover));
                vh.lockView.setVisibility(TextUtils.equals("1", data.room_lock) ? View.VISIBLE : View.GONE);

                if (data.tag != null && data.tag.size() != 0) {
                    String tag = data.tag.get(0);
                    vh.statusView.setText(tag);
                    vh.statusView.setBackgroundResource(TagUtils.getTagBackgroundIcon(tag));
                    vh.statusView.setShadowLayer(1f, 0f, 1f, TagUtils.getTagShadowColor(tag));
                    vh.statusView.setVisibility(View.VISIBLE);
                } else {
                    vh.statusView.setVisibility(View.GONE);
                }

                // The mic icon and count show only when seat_count is non-empty and not "0". "3"
                // shows both with the text 3, while "0" or an empty value hides both.
                boolean hasMic = !TextUtils.isEmpty(data.seat_count) && !TextUtils.equals("0", data.seat_count);
                vh.micIconView.setVisibility(hasMic ? View.VISIBLE : View.GONE);
                vh.micCountView.setVisibility(hasMic ? View.VISIBLE : View.GONE);

                if (hasMic) {
                    vh.micCountView.setText(data.seat_count);
                }

                vh.onlineCountView.setText(String.valueOf(data.online_count));
                vh.nicknameView.setText(data.nickname);
                vh.signView.setText(data.sign);
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    private class VoiceRoomListViewHolder2 extends RecyclerView.ViewHolder {
        private final SimpleDraweeView avatarView;
        private TextView nicknameView;
        private ImageView lockView, micIconView;
        private TextView statusView, micCountView, onlineCountView, signView;
        VoiceRoomListViewHolder2(View itemView) {
            super(itemView);
            itemView.setOnClickListener(onClickListener2);

            avatarView = itemView.findViewById(R.id.avatar);
            // The square cover is half of the screen width minus 28dp, which matches the decor's
            // 12 + 2 + 2 + 12dp of horizontal offsets. For example, 1080px at density 3: (1080 -
            // 84) / 2 = 498px.
            int size = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(28)) / 2;
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) avatarView.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            avatarView.setLayoutParams(layoutParams);

            lockView = itemView.findViewById(R.id.lock);
            statusView = itemView.findViewById(R.id.status);
            nicknameView = itemView.findViewById(R.id.nickname);
            signView = itemView.findViewById(R.id.sign);

            micIconView = itemView.findViewById(R.id.micIcon);
            micCountView = itemView.findViewById(R.id.micCount);
            micCountView.setTypeface(typeface);
            onlineCountView = itemView.findViewById(R.id.onlineCount);
            onlineCountView.setTypeface(typeface);

            SimpleDraweeView animationView = itemView.findViewById(R.id.animationView);
            // Autoplays the shared animation; passing the old controller lets Fresco reuse it
            // rather than building a new one each time.
            animationView.setController(Fresco.newDraweeControllerBuilder()
                    .setUri(animationUri)
                    .setAutoPlayAnimations(true)
                    .setOldController(animationView.getController())
                    .build());
        }
    }

    /**
     * Response shape parsed by JSONUtil; voice_room_list can be null, and the fetch code allows
     * for that.
     */
    public static class VoiceRoomListModel {
        public List<VoiceRoomListBean> voice_room_list;
        public static class VoiceRoomListBean {
            public String room_cover;
            public String uid;
            public String id;
            public String nickname;
            public String roomid;
            public String room_title;
            public int online_count;
            public String avatar;
            public String room_enter_cover;
            public String room_lock; // 1 是，0 否
            public String sign;
            public int gender;
            public int age;
            public String city;
            public String distance_text;
            public String last_online_at_text;
            public String seat_count;
            public String in_room;
            public String in_room_text;
            public int live_level;
            public List<String> tag;

            /**
             * Equality uses uid alone, so the merge's contains() treats two entries with the same
             * uid as one room even when other fields differ. A bean with a null uid throws here.
             */
            @Override
            public boolean equals(@androidx.annotation.Nullable Object obj) {
                if (obj instanceof VoiceRoomListBean) {
                    return uid.equals(((VoiceRoomListBean) obj).uid);
                }
                return false;
            }
        }
    }
}
