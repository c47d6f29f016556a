/*
 * Drives a RecyclerView of favourited users followed by recommended live entries, laid out as
 * virtual rows over two lists. getItemCount and getItemViewType map each adapter position to one
 * of four row kinds: the placeholder row shown when there are no favourites, a favourite user row,
 * the single header before recommendations, or a recommendation row. getItemData reuses that
 * mapping to fetch the bean. The refresh methods fill the two lists and pick a full or ranged
 * notification, and onBindViewHolder fills each holder from its bean, leaving clicks to listeners
 * set by the caller.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.UserLiveStatusView;
import com.pelvonor.chat.model.IndexFavListModel;
import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.index.IndexLiveList3RecycledViewPoolPreloadHelper;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexFavAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private LayoutInflater inflater;
    /**
     * Favourite users; while this is empty, position 0 is taken by a placeholder row instead.
     */
    private List<IndexFavListModel.FavListBean> data;
    /**
     * Recommended live entries; when non-empty they add one header row plus one row per entry
     * after the favourite block.
     */
    private List<LiveList2Model.LiveList2Bean> recommends;
    private View.OnClickListener favOnClickListener, recommendOnClickListener;

    public IndexFavAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        data = new ArrayList<>();
        recommends = new ArrayList<>();
    }

    public void setRecommendOnClickListener(View.OnClickListener listener) {
        this.recommendOnClickListener = listener;
    }

    public void setFavOnClickListener(View.OnClickListener listener) {
        this.favOnClickListener = listener;
    }

    /**
     * Replaces both lists and redraws everything; both arguments must be non-null because addAll
     * is called on them.
     */
    public void refreshData(List<IndexFavListModel.FavListBean> data, List<LiveList2Model.LiveList2Bean> recommends) {
        this.data.clear();
        this.recommends.clear();
        this.data.addAll(data);
        this.recommends.addAll(recommends);
        notifyDataSetChanged();
    }

    /**
     * Appends favourites, or with clear replaces them and also drops the recommendations. The
     * ranged notification starts at the old favourite count and spans the argument's size, because
     * the parameter shadows the field: 3 existing and 2 new give inserted positions 3 and 4.
     */
    public void refreshFavData(boolean clear,List<IndexFavListModel.FavListBean> data) {
        if (clear) {
            this.data.clear();
            this.recommends.clear();
        }
        int before = this.data.size();
        this.data.addAll(data);
        if (clear) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(before,data.size());
        }
    }

    public void refreshRecommendData(boolean clear,List<LiveList2Model.LiveList2Bean> data) {
        if (clear) {
            recommends.clear();
        }
        int before = this.getItemCount();
        this.recommends.addAll(data);
        if (clear) {
            notifyDataSetChanged();
        } else {
            // Counted from the rows, since the first recommendations also bring in their header.
            notifyItemRangeInserted(before,getItemCount() - before);
        }
    }

    /**
     * Each ViewType ordinal gets its own layout, and the last branch covers RECOMMENDS_LIST, the
     * only other value getItemViewType returns, with the shared live-list item holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ViewType.FAV_HEADER.ordinal()) {
            viewHolder = new FavCountViewHolder(inflater.inflate(R.layout.index_fav_count_list_item, viewGroup, false));
        } else if (viewType == ViewType.FAV_LIST.ordinal()) {
            viewHolder = new FavListViewHolder(inflater.inflate(R.layout.common_user_list_item, viewGroup, false));
        } else if (viewType == ViewType.RECOMMENDS_HEADER.ordinal()) {
            viewHolder = new FavRecommendsHeaderViewHolder(inflater.inflate(R.layout.index_fav_recommends_header_list_item, viewGroup, false));
        } else {
            viewHolder = new IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder(inflater.inflate(R.layout.index_live_list_item_type_default, viewGroup, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The placeholder row binds nothing, and the recommendations header holder matches no
        // branch, so both show their layouts as inflated.
        if (viewHolder instanceof FavCountViewHolder) {

        } else if (viewHolder instanceof FavListViewHolder) {
            IndexFavListModel.FavListBean bean = (IndexFavListModel.FavListBean) getItemData(position);
            FavListViewHolder holder = (FavListViewHolder)viewHolder;
            holder.avatarView.setImageURI(OtherUtils.getFileUrl(bean.avatar));
            holder.avatarView.setOnClickListener(this.favOnClickListener);
            holder.itemView.setOnClickListener(this.favOnClickListener);
            holder.nicknameView.setText(bean.nickname);
            holder.signView.setText(bean.sign);
            holder.genderAgeView.setData(String.valueOf(bean.gender),String.valueOf(bean.age));
            holder.sdvCountryFlag.setImageURI(OtherUtils.getFileUrl(bean.country_flag));
            // Any nonzero is_online shows both online views; real_person_state must be exactly 1
            // to show the verification view.
            holder.onlineStatus.setVisibility(bean.is_online != 0 ? View.VISIBLE : View.GONE);
            holder.tvOnline.setVisibility(bean.is_online != 0 ? View.VISIBLE : View.GONE);
            holder.mAuthView.setVisibility(bean.real_person_state == 1 ? View.VISIBLE : View.GONE);
            //用于初始化在线状态View，注意此方法
            User user = new User();
            // Integer.parseInt throws NumberFormatException when uid is null or not a plain
            // integer string, so a bad uid fails the whole bind.
            user.setUid(Integer.parseInt(bean.uid));
            user.setIs_online(String.valueOf(bean.is_online));
            user.setLast_online_at_text(bean.last_online_at_text);
            user.setIn_room(bean.in_room);
            user.setRoom_cover(bean.room_cover);
            user.setRoom_enter_cover(bean.room_enter_cover);
            holder.statusView.setOnlineStatus(user);
            // Stored on the holder, which is also the tag of the clicked views, so a click
            // listener can reach the bound favourite through the view it receives.
            holder.data = bean;
        } else if (viewHolder instanceof IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder) {
            LiveList2Model.LiveList2Bean bean = (LiveList2Model.LiveList2Bean) getItemData(position);
            IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder holder = (IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder)viewHolder;
            holder.bindViewHolder(bean,recommendOnClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // With 0 favourites and 2 recommendations this gives 1 + 2 + 1 = 4 rows; with 3 favourites
        // and 2 recommendations it gives 3 + 2 + 1 = 6.
        int result = data.size() == 0 ? 1 : data.size();
        if (!recommends.isEmpty()) {
            result += recommends.size() + 1;
        }
        return  result;
    }

    public enum ViewType {
        FAV_HEADER,
        FAV_LIST,
        RECOMMENDS_HEADER,
        RECOMMENDS_LIST
    }

    @Override
    public int getItemViewType(int position) {
        // Traced with 3 favourites and 2 recommendations: positions 0 to 2 are FAV_LIST, 3 is
        // RECOMMENDS_HEADER, 4 and 5 are RECOMMENDS_LIST. With no favourites: 0 is FAV_HEADER, 1
        // is RECOMMENDS_HEADER, and 2 onward is RECOMMENDS_LIST.
        return position == 0 ? (data.size() == 0 ? ViewType.FAV_HEADER.ordinal() : ViewType.FAV_LIST.ordinal()) :
                data.size() > 0 ? position < data.size() ? ViewType.FAV_LIST.ordinal() :
                        position == data.size() ? ViewType.RECOMMENDS_HEADER.ordinal() : ViewType.RECOMMENDS_LIST.ordinal() :
                        position == 1 ? ViewType.RECOMMENDS_HEADER.ordinal() : ViewType.RECOMMENDS_LIST.ordinal();
    }

    /**
     * Returns null for header and placeholder rows. A recommendation index subtracts the rows
     * before it: the favourites plus one header, or with no favourites the placeholder and the
     * header. With 3 favourites, position 4 gives recommends.get(0); with none, position 2 gives
     * recommends.get(0).
     */
    private Object getItemData(int position) {
        int type = getItemViewType(position);
        if (type == ViewType.FAV_LIST.ordinal()) {
            return data.get(position);
        } else if (type == ViewType.RECOMMENDS_LIST.ordinal()) {
            return data.size() == 0 ? recommends.get(position - 1 - 1) : recommends.get(position - data.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Holder for the placeholder row at position 0 while the favourite list is empty.
     */
    private class FavCountViewHolder extends RecyclerView.ViewHolder {

        private View noFavImgView;

        FavCountViewHolder(final View itemView) {
            super(itemView);
            this.noFavImgView = itemView.findViewById(R.id.noFavImg);
        }
    }

    /**
     * Holder for the single row between favourites and recommendations; nothing is bound to it.
     */
    private class FavRecommendsHeaderViewHolder extends RecyclerView.ViewHolder {

        FavRecommendsHeaderViewHolder(final View itemView) {
            super(itemView);

        }
    }

    public class FavListViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView avatarView;
        private TextView nicknameView, signView;
        private UserLiveStatusView statusView;
        public GenderAndAgeView genderAgeView;
        public SimpleDraweeView sdvCountryFlag;
        public View onlineStatus;
        public View mAuthView;
        public TextView tvOnline;
        public IndexFavListModel.FavListBean data;

        FavListViewHolder(View itemView) {
            super(itemView);
            // The row and the avatar are both tagged with this holder and both get
            // favOnClickListener, so whichever one is clicked, the listener can read the holder
            // from the view's tag.
            itemView.setTag(this);
            this.avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            avatarView.setTag(this);
            this.nicknameView = (TextView) itemView.findViewById(R.id.nickname);
            this.statusView = itemView.findViewById(R.id.user_status_view);
            this.signView = (TextView) itemView.findViewById(R.id.sign);
            this.genderAgeView = (GenderAndAgeView) itemView.findViewById(R.id.gender_age_view);
            this.sdvCountryFlag = (SimpleDraweeView) itemView.findViewById(R.id.sdv_country_flag);
            this.onlineStatus = itemView.findViewById(R.id.online_status);
            this.tvOnline = itemView.findViewById(R.id.tv_online);
            this.mAuthView = itemView.findViewById(R.id.auth_view);
        }
    }

}
