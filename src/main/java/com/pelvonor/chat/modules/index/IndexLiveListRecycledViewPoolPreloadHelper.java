/*
 * Keeps one shared RecyclerView.RecycledViewPool for the index live list and fills it ahead of
 * time with inflated view holders, so early scrolling can reuse ready rows instead of inflating
 * them on demand. preload inflates a fixed number of holders per view type, stamps each with its
 * type by reflection and puts it in the pool; association attaches that same pool to any
 * RecyclerView. The hot, new, recommend and hot-voice section holders each host a nested
 * RecyclerView joined to the pool, keep their own copy of the room list, and refresh their inner
 * adapter only when the list or context changes. Each child adapter reports a fixed ViewType
 * ordinal that matches a key preload filled, which is what lets pooled holders be handed to it.
 */
package com.pelvonor.chat.modules.index;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.TagUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton; every nested list that calls association draws from and returns holders
 * to the same pool.
 */
public class IndexLiveListRecycledViewPoolPreloadHelper {
    /**
     * Created eagerly, so the pool exists as soon as the class loads, before preload or
     * association is called.
     */
    private final static IndexLiveListRecycledViewPoolPreloadHelper INSTANCE = new IndexLiveListRecycledViewPoolPreloadHelper();
    /**
     * Loaded during class initialization, so MyApplication.getInstance() must already return a
     * live application when any member of this class is first used; the one Typeface is shared by
     * every holder that shows an online count.
     */
    private static Typeface typeface = Typeface.createFromAsset(MyApplication.getInstance().getAssets(), "DINCondensedBold.woff.ttf");
    /**
     * Keyed by view type int; holders placed here can be taken by any RecyclerView associated with
     * this helper.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;

    /**
     * Constant ordinals are the int view types used as pool keys and returned by the child
     * adapters, so inserting or reordering constants changes every key at once.
     */
    public enum ViewType {
        TYPE_BANNER, TYPE_RECOMMEND, TYPE_NEW, TYPE_HOT,
        TYPE_HOT_CHILD, TYPE_HOT_VOICE, TYPE_RECOMMEND_CHILD, TYPE_NEW_CHILD, TYPE_HOT_VOICE_CHILD, TYPE_ITEM
    }

    private IndexLiveListRecycledViewPoolPreloadHelper() {
        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    public static IndexLiveListRecycledViewPoolPreloadHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Fills the pool with 16 item, 2 hot-voice child, 6 hot child, 10 new child, 3 recommend child
     * and 1 banner holder. If it is never called the pool starts empty and the adapters inflate
     * holders through onCreateViewHolder as usual. A second call adds holders only up to each cap,
     * since the pool drops any holder put beyond the maximum for its type.
     */
    public void preload(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        RecyclerView.ViewHolder viewHolder;
        // The cap is raised before inserting because the pool discards holders once a type reaches
        // its maximum (five by default); without this, 11 of the 16 item holders would be thrown
        // away.
        recycledViewPool.setMaxRecycledViews(ViewType.TYPE_ITEM.ordinal(), 16);
        for (int i = 0; i < 16; i++) {
            // Inflated with no parent, so the root view gets no layout params from a container
            // here; HotVoiceChildViewHolder sets its own for that reason.
            view = inflater.inflate(R.layout.index_live_list_item_type_default, null, false);
            viewHolder = new ItemViewHolder(view);
            // The type must be set before putRecycledView, which files a holder under its
            // getItemViewType value; a holder left with its default type would never be handed out
            // for TYPE_ITEM.
            setViewHolderType(viewHolder, ViewType.TYPE_ITEM.ordinal());
            recycledViewPool.putRecycledView(viewHolder);
        }
        recycledViewPool.setMaxRecycledViews(ViewType.TYPE_HOT_VOICE_CHILD.ordinal(), 2);
        for (int i = 0; i < 2; i++) {//热门
            view = inflater.inflate(R.layout.index_live_list_item_type_hot_voice_child, null, false);
            viewHolder = new HotVoiceChildViewHolder(view);
            setViewHolderType(viewHolder, ViewType.TYPE_HOT_VOICE_CHILD.ordinal());
            recycledViewPool.putRecycledView(viewHolder);
        }
        // Same layout and holder class as TYPE_ITEM, but a separate key because HotChildAdapter
        // reports TYPE_HOT_CHILD; the pool only hands a holder to requests for the type it was
        // filed under.
        recycledViewPool.setMaxRecycledViews(ViewType.TYPE_HOT_CHILD.ordinal(), 6);
        for (int i = 0; i < 6; i++) {
            view = inflater.inflate(R.layout.index_live_list_item_type_default, null, false);
            viewHolder = new ItemViewHolder(view);
            setViewHolderType(viewHolder, ViewType.TYPE_HOT_CHILD.ordinal());
            recycledViewPool.putRecycledView(viewHolder);
        }
        recycledViewPool.setMaxRecycledViews(ViewType.TYPE_NEW_CHILD.ordinal(), 10);
        for (int i = 0; i < 10; i++) {//最近
            view = inflater.inflate(R.layout.index_live_list_item_type_new_child, null, false);
            viewHolder = new NewChildViewHolder(view);
            setViewHolderType(viewHolder, ViewType.TYPE_NEW_CHILD.ordinal());
            recycledViewPool.putRecycledView(viewHolder);
        }
        recycledViewPool.setMaxRecycledViews(ViewType.TYPE_RECOMMEND_CHILD.ordinal(), 3);
        for (int i = 0; i < 3; i++) {//推荐
            view = inflater.inflate(R.layout.index_live_list_item_type_recommend_child, null, false);
            viewHolder = new RecommendChildViewHolder(view);
            setViewHolderType(viewHolder, ViewType.TYPE_RECOMMEND_CHILD.ordinal());
            recycledViewPool.putRecycledView(viewHolder);
        }
        // Only one banner holder is kept, matching the cap of 1 set just above.
        recycledViewPool.setMaxRecycledViews(ViewType.TYPE_BANNER.ordinal(), 1);
        for (int i = 0; i < 1; i++) {//轮播
            view = inflater.inflate(R.layout.index_live_list_item_type_banner, null, false);
            viewHolder = new BannerViewHolder(view);
            setViewHolderType(viewHolder, ViewType.TYPE_BANNER.ordinal());
            recycledViewPool.putRecycledView(viewHolder);
        }
    }

    /**
     * Shares the preloaded pool with the given list; the section holders call this on their nested
     * lists so holders move between sections of the same type.
     */
    public void association(RecyclerView recyclerView) {
        recyclerView.setRecycledViewPool(recycledViewPool);
    }

    /**
     * Writes the library's mItemViewType field directly, since ViewHolder has no public setter for
     * its type and preload creates holders outside any adapter.
     */
    private static void setViewHolderType(RecyclerView.ViewHolder viewHolder, int type) {
        Class<? extends RecyclerView.ViewHolder> clz = viewHolder.getClass();
        // The field is looked up on the immediate superclass, so this only works for holders that
        // extend RecyclerView.ViewHolder directly, as every holder in this class does.
        Class mItemViewTypeFieldSource = clz.getSuperclass();
        try {
            Field mItemViewTypeField = mItemViewTypeFieldSource.getDeclaredField("mItemViewType");
            mItemViewTypeField.setAccessible(true);
            mItemViewTypeField.set(viewHolder, type);
        } catch (Exception e) {
        }
    }

    /**
     * Square room tile used both for TYPE_ITEM and as the hot section's grid cell; the avatar is
     * sized in code rather than by the layout.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Half the display width after subtracting 24 dp; for example, a 1080 px display with
         * dip2px(24) returning 72 gives (1080 - 72) / 2 = 504 px per side.
         */
        private int avatarSize = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(24)) / 2;
        private SimpleDraweeView avatarView;
        private TextView nicknameView;
        private TextView onlineCountView;
        private View pkFlagView;
        private TextView tagView;

        ItemViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
            // The cast requires the avatar's parent in index_live_list_item_type_default to be a
            // ConstraintLayout; setting width and height to the same value keeps the cover square.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) avatarView.getLayoutParams();
            layoutParams.width = avatarSize;
            layoutParams.height = avatarSize;
            nicknameView = itemView.findViewById(R.id.nickname);
            onlineCountView = itemView.findViewById(R.id.onLineCount);
            onlineCountView.setTypeface(typeface);
            pkFlagView = itemView.findViewById(R.id.pkFlag);
            tagView = itemView.findViewById(R.id.tag);
        }

        /**
         * Fills the tile from one room and wires the shared click listener; every visible field is
         * set on each call so a recycled holder shows nothing from its previous room.
         */
        public void bindViewHolder(IndexLiveListFragment2.IndexListModel.RoomInfoBean roomInfo, View.OnClickListener onClickListener) {
            // Only the first live tag is shown; a null or empty tag list hides the tag view.
            if (roomInfo.live_tags != null && !roomInfo.live_tags.isEmpty()) {
                String live_tag = roomInfo.live_tags.get(0);
                // For that one tag value the text is blanked, yet the view stays visible with the
                // background TagUtils picks for the same value below.
                if (!"生日快乐".equals(live_tag)) {
                    tagView.setText(live_tag);
                } else {
                    tagView.setText("");
                }
                tagView.setBackground(TagUtils.getLiveRoomTag(live_tag));
                tagView.setVisibility(View.VISIBLE);
            } else {
                tagView.setVisibility(View.GONE);
            }
            avatarView.setImageURI(OtherUtils.getFileUrl(roomInfo.room_cover));
            nicknameView.setText(roomInfo.nickname);
            onlineCountView.setText(roomInfo.online_count);
            onlineCountView.setVisibility(View.VISIBLE);
            pkFlagView.setVisibility(roomInfo.is_pk == 1 ? View.VISIBLE : View.GONE);
            // The room travels on the avatar's tag, so a single listener shared by all tiles can
            // read which room was clicked from the clicked view.
            avatarView.setTag(roomInfo);
            avatarView.setOnClickListener(onClickListener);
        }

    }

    /**
     * Section that shows its rooms in a two-column grid of ItemViewHolder tiles inside a nested
     * RecyclerView.
     */
    public static class HotViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        Context context;
        /**
         * Private copy of the rooms; the inner adapter reads this list, so later changes to the
         * caller's list do not reach the grid until bindViewHolder copies again.
         */
        private List<IndexLiveListFragment2.IndexListModel.RoomInfoBean> datas = new ArrayList<>();
        private RecyclerView recyclerView;
        private HotChildAdapter adapter;
        /**
         * Read by the inner adapter at bind time and stored only when bindViewHolder detects a
         * change.
         */
        private View.OnClickListener onClickListener;

        HotViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            // Joining the shared pool lets this grid start with the six preloaded TYPE_HOT_CHILD
            // holders.
            IndexLiveListRecycledViewPoolPreloadHelper.getInstance().association(recyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
            adapter = new HotChildAdapter(itemView.getContext());
            recyclerView.setAdapter(adapter);
            // Each cell gets 4 dp on every side, so neighbouring cells end up 8 dp apart and outer
            // edges 4 dp from the list bounds.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                int padding = ScreenUtil.dip2px(4);

                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.set(padding, padding, padding, padding);
                }
            });
        }

        /**
         * Rebinds only when the list differs by List.equals or the context is a different object;
         * with equal data and the same context, a new listener passed in is not stored.
         */
        void bindViewHolder(List<IndexLiveListFragment2.IndexListModel.RoomInfoBean> datas, Context context, View.OnClickListener onClickListener) {
            if (!this.datas.equals(datas) || this.context != context) {
                this.context = context;
                this.onClickListener = onClickListener;
                this.datas.clear();
                this.datas.addAll(datas);
                // Redraws every cell, because no per-item change information is kept.
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Inner class so it reads the enclosing holder's datas and onClickListener directly; its
         * size always follows the copied list.
         */
        private class HotChildAdapter extends RecyclerView.Adapter<ItemViewHolder> {
            private LayoutInflater inflater;

            private HotChildAdapter(Context context) {
                inflater = LayoutInflater.from(context);
            }

            @NonNull
            @Override
            public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View itemView = inflater.inflate(R.layout.index_live_list_item_type_default, parent, false);
                return new ItemViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
                IndexLiveListFragment2.IndexListModel.RoomInfoBean roomInfo = datas.get(position);
                holder.bindViewHolder(roomInfo, onClickListener);
            }

            @Override
            public int getItemCount() {
                return datas.size();
            }

            /**
             * Constant type matching the TYPE_HOT_CHILD key preload filled, so pooled holders are
             * reused here instead of freshly inflated.
             */
            @Override
            public int getItemViewType(int position) {
                return ViewType.TYPE_HOT_CHILD.ordinal();
            }
        }
    }

    /**
     * Section that shows its rooms as a horizontal strip with a visible refresh control inside a
     * nested RecyclerView.
     */
    public static class NewViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        Context context;
        private List<IndexLiveListFragment2.IndexListModel.RoomInfoBean> datas = new ArrayList<>();
        private RecyclerView recyclerView;
        private NewChildAdapter adapter;
        private View.OnClickListener onClickListener;

        NewViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            // 8 dp of vertical padding inside the strip, on top of the per-item offsets set below.
            int vs = OtherUtils.dpToPx(8);
            recyclerView.setPadding(0, vs, 0, vs);
            IndexLiveListRecycledViewPoolPreloadHelper.getInstance().association(recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            adapter = new NewChildAdapter(itemView.getContext());
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                int padding = ScreenUtil.dip2px(4);

                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.set(padding, padding, padding, padding);
                    // Ends get double spacing: with padding p, the first item has 2p on its left,
                    // the last 2p on its right, and inner gaps are p + p. With 4 dp, both ends and
                    // the gaps come to 8 dp.
                    int pos = parent.getChildAdapterPosition(view);
                    if (pos == 0) {
                        outRect.left = padding * 2;
                    }
                    if (pos == datas.size() - 1) {
                        outRect.right = padding * 2;
                    }
                }
            });
            // Refresh clicks go to the same listener as room clicks; this view carries no room in
            // its tag, unlike the avatars, so the listener can tell them apart by the view it
            // receives.
            View refresh = itemView.findViewById(R.id.refresh);
            refresh.setVisibility(View.VISIBLE);
            // The listener is read at click time, so clicks before the first bindViewHolder are
            // ignored and later ones use the most recently stored listener.
            refresh.setOnClickListener(v -> {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            });
        }

        /**
         * Same change test as the other sections; on a change the strip is also scrolled back to
         * its first item.
         */
        void bindViewHolder(List<IndexLiveListFragment2.IndexListModel.RoomInfoBean> datas, Context context, View.OnClickListener onClickListener) {
            if (!this.datas.equals(datas) || this.context != context) {
                this.context = context;
                this.onClickListener = onClickListener;
                this.datas.clear();
                this.datas.addAll(datas);
                adapter.notifyDataSetChanged();
                // Brings the horizontal list back to the start so the new first room is shown
                // rather than the old scroll offset.
                recyclerView.smoothScrollToPosition(0);
            }
        }

        /**
         * Binds NewChildViewHolder cells from the enclosing holder's copied list.
         */
        private class NewChildAdapter extends RecyclerView.Adapter<NewChildViewHolder> {
            private LayoutInflater inflater;

            private NewChildAdapter(Context context) {
                inflater = LayoutInflater.from(context);
            }

            @NonNull
            @Override
            public NewChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View itemView = inflater.inflate(R.layout.index_live_list_item_type_new_child, parent, false);
                return new NewChildViewHolder(itemView);
            }

            /**
             * Unlike the default tile, this cell shows no tag or online count, only cover,
             * nickname and the pk flag.
             */
            @Override
            public void onBindViewHolder(@NonNull NewChildViewHolder holder, int position) {
                IndexLiveListFragment2.IndexListModel.RoomInfoBean roomInfo = datas.get(position);
                holder.avatarView.setImageURI(OtherUtils.getFileUrl(roomInfo.room_cover));
                holder.nicknameView.setText(roomInfo.nickname);
                holder.pkFlagView.setVisibility(roomInfo.is_pk == 1 ? View.VISIBLE : View.GONE);
                holder.avatarView.setTag(roomInfo);
                holder.avatarView.setOnClickListener(onClickListener);
            }

            @Override
            public int getItemCount() {
                return datas.size();
            }

            /**
             * Matches the TYPE_NEW_CHILD key so the ten preloaded holders are reused.
             */
            @Override
            public int getItemViewType(int position) {
                return ViewType.TYPE_NEW_CHILD.ordinal();
            }
        }

    }

    /**
     * Holder for the new-rooms strip; the avatar keeps the size given by its layout.
     */
    private static class NewChildViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatarView;
        TextView nicknameView;
        View pkFlagView;

        NewChildViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
            nicknameView = itemView.findViewById(R.id.nickname);
            pkFlagView = itemView.findViewById(R.id.pkFlag);
        }

    }

    /**
     * Section that shows its rooms in a three-column grid of RecommendChildViewHolder cells inside
     * a nested RecyclerView.
     */
    public static class RecommendViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        Context context;
        private List<IndexLiveListFragment2.IndexListModel.RoomInfoBean> datas = new ArrayList<>();
        private RecyclerView recyclerView;
        private RecommendChildAdapter adapter;
        private View.OnClickListener onClickListener;

        RecommendViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            IndexLiveListRecycledViewPoolPreloadHelper.getInstance().association(recyclerView);
            // Three columns here, in line with the one-third avatar width computed in
            // RecommendChildViewHolder.
            recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
            adapter = new RecommendChildAdapter(itemView.getContext());
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                int padding = ScreenUtil.dip2px(4);

                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.set(padding, padding, padding, padding);
                }
            });
        }

        /**
         * Rebinds only when the list differs by List.equals or the context is a different object,
         * as in the other sections.
         */
        void bindViewHolder(List<IndexLiveListFragment2.IndexListModel.RoomInfoBean> datas, Context context, View.OnClickListener onClickListener) {
            if (!this.datas.equals(datas) || this.context != context) {
                this.context = context;
                this.onClickListener = onClickListener;
                this.datas.clear();
                this.datas.addAll(datas);
                adapter.notifyDataSetChanged();
            }
        }

        private class RecommendChildAdapter extends RecyclerView.Adapter<RecommendChildViewHolder> {
            private LayoutInflater inflater;

            private RecommendChildAdapter(Context context) {
                inflater = LayoutInflater.from(context);
            }

            @NonNull
            @Override
            public RecommendChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View itemView = inflater.inflate(R.layout.index_live_list_item_type_recommend_child, parent, false);
                return new RecommendChildViewHolder(itemView);
            }

            /**
             * Applies the same first-tag rule as the default tile, then sets the text and
             * visibility again with the same result, and hides the online count.
             */
            @Override
            public void onBindViewHolder(@NonNull RecommendChildViewHolder holder, int position) {
                IndexLiveListFragment2.IndexListModel.RoomInfoBean roomInfo = datas.get(position);

                if (roomInfo.live_tags != null && !roomInfo.live_tags.isEmpty()) {
                    String live_tag = roomInfo.live_tags.get(0);
                    if (!"生日快乐".equals(live_tag)) {
                        holder.tagView.setText(live_tag);
                    } else {
                        holder.tagView.setText("");
                    }
                    holder.tagView.setBackground(TagUtils.getLiveRoomTag(live_tag));
                    holder.tagView.setVisibility(View.VISIBLE);
                } else {
                    holder.tagView.setVisibility(View.GONE);
                }

                holder.avatarView.setImageURI(OtherUtils.getFileUrl(roomInfo.room_cover));
                holder.nicknameView.setText(roomInfo.nickname);
                if (roomInfo.live_tags != null && roomInfo.live_tags.size() != 0) {
                    holder.tagView.setText("生日快乐".equals(roomInfo.live_tags.get(0)) ? "" : roomInfo.live_tags.get(0));
                    holder.tagView.setVisibility(View.VISIBLE);
                } else {
                    holder.tagView.setVisibility(View.GONE);
                }
                holder.pkFlagView.setVisibility(roomInfo.is_pk == 1 ? View.VISIBLE : View.GONE);
                // The online count is always hidden in this grid.
                holder.onlineCountView.setVisibility(View.GONE);
                holder.avatarView.setTag(roomInfo);
                holder.avatarView.setOnClickListener(onClickListener);
            }

            @Override
            public int getItemCount() {
                return datas.size();
            }

            /**
             * Matches the TYPE_RECOMMEND_CHILD key so the three preloaded holders are reused.
             */
            @Override
            public int getItemViewType(int position) {
                return ViewType.TYPE_RECOMMEND_CHILD.ordinal();
            }
        }
    }

    /**
     * Recommend grid cell whose avatar is a square one third of the display width after margins.
     */
    private static class RecommendChildViewHolder extends RecyclerView.ViewHolder {

        /**
         * For example, a 1080 px display with dip2px(32) returning 96 gives (1080 - 96) / 3 = 328
         * px per side.
         */
        private int avatarSize = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(32)) / 3;
        private SimpleDraweeView avatarView;
        private TextView nicknameView;
        private TextView onlineCountView;
        private View pkFlagView;
        private TextView tagView;

        RecommendChildViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) avatarView.getLayoutParams();
            layoutParams.width = avatarSize;
            layoutParams.height = avatarSize;
            nicknameView = itemView.findViewById(R.id.nickname);
            onlineCountView = itemView.findViewById(R.id.onLineCount);
            onlineCountView.setTypeface(typeface);
            pkFlagView = itemView.findViewById(R.id.pkFlag);
            tagView = itemView.findViewById(R.id.tag);
        }

    }

    /**
     * Holds the carousel row; the rooms it receives are turned into ad entries for the banner.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {

        private ConvenientBanner banner;

        BannerViewHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner);
        }

        /**
         * Copies id, code, content and custom from each room into a new ad entry, keeping list
         * order; an empty list yields an empty ad list.
         */
        public void bindViewHolder(List<IndexLiveListFragment2.IndexListModel.RoomInfoBean> roomInfoBeans, Context context) {
            ArrayList<Ad_list.AdListBean> adListBeans = new ArrayList<>();
            for (IndexLiveListFragment2.IndexListModel.RoomInfoBean roomInfoBean : roomInfoBeans) {
                Ad_list.AdListBean adListBean = new Ad_list.AdListBean();
                adListBean.setId(roomInfoBean.id);
                adListBean.setCode(roomInfoBean.code);
                adListBean.setContent(roomInfoBean.content);
                adListBean.setCustom(roomInfoBean.custom);
                adListBeans.add(adListBean);
            }
            // The banner's contents are set by ADHelper from the converted list.
            ADHelper.getInstance().getBanner(banner, context, adListBeans);
        }

    }

    /**
     * Section that lists its rooms vertically, one row per room, with no item decoration.
     */
    public static class HotVoiceViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        Context context;
        private List<IndexLiveListFragment2.IndexListModel.RoomInfoBean> datas = new ArrayList<>();
        private RecyclerView recyclerView;
        private HotVoiceChildAdapter adapter;
        private View.OnClickListener onClickListener;

        HotVoiceViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            IndexLiveListRecycledViewPoolPreloadHelper.getInstance().association(recyclerView);
            // Vertical, non-reversed, so rows appear in the order of the copied list.
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            adapter = new HotVoiceChildAdapter(itemView.getContext());
            recyclerView.setAdapter(adapter);
        }

        /**
         * Rebinds only when the list differs by List.equals or the context is a different object.
         */
        void bindViewHolder(List<IndexLiveListFragment2.IndexListModel.RoomInfoBean> datas, Context context, View.OnClickListener onClickListener) {
            if (!this.datas.equals(datas) || this.context != context) {
                this.context = context;
                this.onClickListener = onClickListener;
                this.datas.clear();
                this.datas.addAll(datas);
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Binds HotVoiceChildViewHolder rows from the enclosing holder's copied list.
         */
        private class HotVoiceChildAdapter extends RecyclerView.Adapter<HotVoiceChildViewHolder> {
            private LayoutInflater inflater;

            private HotVoiceChildAdapter(Context context) {
                inflater = LayoutInflater.from(context);
            }

            @NonNull
            @Override
            public HotVoiceChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View itemView = inflater.inflate(R.layout.index_live_list_item_type_hot_voice_child, parent, false);
                return new HotVoiceChildViewHolder(itemView);
            }

            /**
             * Shows the room's avatar rather than its cover, the first voice tag with colours from
             * TagUtils, and the room notice.
             */
            @Override
            public void onBindViewHolder(@NonNull HotVoiceChildViewHolder holder, int position) {
                IndexLiveListFragment2.IndexListModel.RoomInfoBean roomInfo = datas.get(position);
                holder.avatarView.setImageURI(OtherUtils.getFileUrl(roomInfo.avatar));
                holder.nicknameView.setText(roomInfo.nickname);
                holder.onlineCountView.setText(roomInfo.online_count);
                if (roomInfo.voice_tags != null && roomInfo.voice_tags.size() != 0) {
                    String tag = roomInfo.voice_tags.get(0);
                    holder.tagView.setText(tag);
                    holder.tagView.setVisibility(View.VISIBLE);
                    holder.tagView.setBackground(TagUtils.getTagBackgroundDrawable(tag));
                    holder.tagView.setTextColor(TagUtils.getTagColors(tag));
                } else {
                    holder.tagView.setVisibility(View.GONE);
                }
                holder.noticeView.setText(roomInfo.room_notice);
                // The last row shows line2 and hides line1, every other row the reverse, so the
                // closing divider differs from the separators between rows.
                if (position == datas.size() - 1) {
                    holder.line1View.setVisibility(View.GONE);
                    holder.line2View.setVisibility(View.VISIBLE);
                } else {
                    holder.line1View.setVisibility(View.VISIBLE);
                    holder.line2View.setVisibility(View.GONE);
                }
                // Here the whole row, not just the avatar, carries the room and receives clicks.
                holder.itemView.setTag(roomInfo);
                holder.itemView.setOnClickListener(onClickListener);
            }

            @Override
            public int getItemCount() {
                return datas.size();
            }

            /**
             * Matches the TYPE_HOT_VOICE_CHILD key so the two preloaded holders are reused.
             */
            @Override
            public int getItemViewType(int position) {
                return ViewType.TYPE_HOT_VOICE_CHILD.ordinal();
            }
        }

    }

    /**
     * Row holder for the hot-voice list; the tag is a CheckBox whose background and text colour
     * are set per tag at bind time.
     */
    private static class HotVoiceChildViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatarView;
        TextView nicknameView;
        TextView onlineCountView;
        CheckBox tagView;
        TextView noticeView;
        View line1View;
        View line2View;

        HotVoiceChildViewHolder(View itemView) {
            super(itemView);
            // Layout params are set explicitly because preloaded rows are inflated with no parent;
            // full width and wrap height then hold whether the row came from preload or
            // onCreateViewHolder.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            avatarView = itemView.findViewById(R.id.avatar);
            nicknameView = itemView.findViewById(R.id.nickname);
            onlineCountView = itemView.findViewById(R.id.onLineCount);
            onlineCountView.setTypeface(typeface);
            tagView = itemView.findViewById(R.id.tag);
            noticeView = itemView.findViewById(R.id.notice);
            line1View = itemView.findViewById(R.id.line1);
            line2View = itemView.findViewById(R.id.line2);
        }

    }

}
