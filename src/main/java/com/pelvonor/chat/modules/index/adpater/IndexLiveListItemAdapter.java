/*
 * Shows the home live list as a RecyclerView whose rows are IndexLiveListItem objects, each
 * carrying its own view type. Creation and binding use view holders from
 * IndexLiveList3RecycledViewPoolPreloadHelper. Each holder gets the part of the item it needs plus
 * one of three listeners set through setListener. refresh appends or replaces rows, and the
 * position of the last bound speed-dating row is remembered so notifySpeedDating can patch that
 * item and redraw only that row.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.modules.index.IndexLiveList3RecycledViewPoolPreloadHelper;
import com.pelvonor.chat.modules.index.IndexLiveList3RecycledViewPoolPreloadHelper.BannerViewHolder;
import com.pelvonor.chat.modules.index.IndexLiveList3RecycledViewPoolPreloadHelper.CountryViewHolder;
import com.pelvonor.chat.modules.index.IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder;
import com.pelvonor.chat.modules.index.IndexLiveList3RecycledViewPoolPreloadHelper.RankViewHolder;
import com.pelvonor.chat.modules.index.IndexLiveList3RecycledViewPoolPreloadHelper.SpeedDatingViewHolder;
import com.pelvonor.chat.modules.index.model.IndexLiveListItem;

import java.util.ArrayList;
import java.util.List;

public class IndexLiveListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private List<IndexLiveListItem> data;
    private LayoutInflater inflater;
    private Context context;
    /**
     * -1 means no speed-dating row has been bound yet, which makes notifySpeedDating do nothing.
     */
    private int speedDatingIndex = -1;
    private View.OnClickListener speedDatingListener,countryClickListener,onClickListener;

    public IndexLiveListItemAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        data = new ArrayList<>();
    }

    /**
     * Listeners are read only at bind time, so rows already bound keep the earlier ones until they
     * are rebound.
     */
    public void setListener(View.OnClickListener speedDatingListener,View.OnClickListener countryClickListener,View.OnClickListener onClickListener) {
        this.speedDatingListener = speedDatingListener;
        this.countryClickListener = countryClickListener;
        this.onClickListener = onClickListener;

    }

    /**
     * With clear, replaces all rows and redraws; otherwise appends and notifies only the new
     * range, so 10 rows plus 5 new give insertions at positions 10 to 14. The list argument must
     * be non-null.
     */
    public void refresh(boolean clear,List<IndexLiveListItem> data) {
        if (clear) {
            this.data.clear();
        }
        int before = this.data.size();
        this.data.addAll(data);
        if (clear) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(before,data.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Only the banner and rank ordinals get dedicated layouts; every other view type is built
        // as the default live item holder.
        RecyclerView.ViewHolder viewHolder;
        if (viewType == IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_BANNER.ordinal()) {
            viewHolder = new IndexLiveList3RecycledViewPoolPreloadHelper.BannerViewHolder(inflater.inflate(R.layout.index_live_list_item_type_banner, viewGroup, false));
        }else if (viewType == IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_RANK.ordinal()) {
            viewHolder = new IndexLiveList3RecycledViewPoolPreloadHelper.RankViewHolder(inflater.inflate(R.layout.index_live_list_item_type_rank, viewGroup, false));
        }else {
            viewHolder = new IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder(inflater.inflate(R.layout.index_live_list_item_type_default, viewGroup, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Branches on the holder's class rather than the item's view type, so the holder decides
        // which part of the item is bound.
        IndexLiveListItem item = this.data.get(position);

        if (viewHolder instanceof IndexLiveList3RecycledViewPoolPreloadHelper.SpeedDatingViewHolder) {
            // Overwritten on each bind of a speed-dating holder, so notifySpeedDating targets the
            // row bound most recently.
            speedDatingIndex = position;
            SpeedDatingViewHolder speedDatingViewHolder = (IndexLiveList3RecycledViewPoolPreloadHelper.SpeedDatingViewHolder)viewHolder;
            speedDatingViewHolder.bindViewHolder(item.getSpeed_dating_room_cover(),item.getSpeed_dating_title(),item.getSpeed_dating_desc() ,speedDatingListener);
        }else if (viewHolder instanceof BannerViewHolder) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder)viewHolder;
            bannerViewHolder.bindViewHolder(item.getAdList(),context);
        }else if (viewHolder instanceof CountryViewHolder) {
            CountryViewHolder countryViewHolder = (CountryViewHolder)viewHolder;
            countryViewHolder.bindViewHolder(item.getCountryList(),countryClickListener);
        }else if (viewHolder instanceof RankViewHolder) {
            RankViewHolder rankViewHolder = (RankViewHolder)viewHolder;
            rankViewHolder.bindViewHolder();
        }else {
            LiveList2Model.LiveList2Bean bean = item.getLiveListBean();
            ItemViewHolder holder = (ItemViewHolder)viewHolder;
            // The position tag lets a click listener read the row's adapter position from the
            // clicked view, for example to call getLiveListItem.
            holder.itemView.setTag(position);
            holder.bindViewHolder(bean,onClickListener);
        }
    }

    /**
     * Lets speed-dating holders run their own cleanup when RecyclerView recycles them.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof IndexLiveList3RecycledViewPoolPreloadHelper.SpeedDatingViewHolder) {
            ((IndexLiveList3RecycledViewPoolPreloadHelper.SpeedDatingViewHolder)holder).onViewRecycled();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    @Override
    public int getItemViewType(int position) {
        return data.get(position).getViewType();
    }

    /**
     * Bounds-checked view type lookup: returns -1 for positions at or past the end, where
     * getItemViewType would throw. A negative position still throws.
     */
    public int getItemType(int position) {
        int viewType;
        if (position < this.data.size()) {
            viewType = this.data.get(position).getViewType();
            return viewType;
        } else {
            return -1;
        }
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside the list.
     */
    public LiveList2Model.LiveList2Bean getLiveListItem(int position) {
        return this.data.get(position).getLiveListBean();
    }

    /**
     * Writes the new cover, title and description into the stored item so later rebinds show them
     * too, then redraws only that row.
     */
    public void notifySpeedDating(String cover, String title, String desc) {
        if (this.speedDatingIndex == -1) return;
        this.data.get(this.speedDatingIndex).setSpeed_dating_room_cover(cover);
        this.data.get(this.speedDatingIndex).setSpeed_dating_title(title);
        this.data.get(this.speedDatingIndex).setSpeed_dating_desc(desc);
        this.notifyItemChanged(this.speedDatingIndex);
    }
}
