/*
 * Shows a list of Apprentice records in a RecyclerView, one vip_apprentice_item row per record.
 * Callers feed pages through refresh, which either replaces the whole list or appends and notifies
 * only the inserted range. The mIsApprentice flag, set through setIsApprentice, is passed to every
 * row bind and decides whether the inviter line is visible. The view holder looks up the row's
 * child views once and fills them from an Apprentice in bindData.
 */
package com.pelvonor.chat.modules.apprentice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.Apprentice;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class VipApprenticeAdapter extends RecyclerView.Adapter<VipApprenticeAdapter.VipApprenticeViewHolder> {

    /**
     * Backing list, created empty in the constructor; getItemCount and onBindViewHolder both read
     * it, so it must only change through refresh, which sends the matching notification.
     */
    private List<Apprentice> mData;

    private LayoutInflater mInflater;

    private ApprenticeItemClickListener mListener;

    /**
     * Read at bind time only; setIsApprentice sends no notification, so rows already on screen
     * keep their old inviter visibility until they are bound again.
     */
    public boolean mIsApprentice;

    public VipApprenticeAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mData = new ArrayList<>();
    }

    @Override
    public VipApprenticeAdapter.VipApprenticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VipApprenticeAdapter.VipApprenticeViewHolder(mInflater.inflate(R.layout.vip_apprentice_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VipApprenticeAdapter.VipApprenticeViewHolder holder, int position) {
        // Each bind passes the flag's current value, so a recycled row always reflects the latest
        // setting.
        holder.bindData(mData.get(position),mIsApprentice);
        holder.itemView.setOnClickListener(view -> {
        });
    }

    public void setIsApprentice(boolean isApprentice) {
        this.mIsApprentice = isApprentice;
    }

    /**
     * @param isRefresh 是否按一页处理
     */
    public void refresh(boolean isRefresh, List<Apprentice> data) {
        // A refresh empties the list before adding, so the new data becomes the whole content.
        if (isRefresh) mData.clear();
        // The size is taken after any clear, so for an append it is the index of the first new
        // row: with 20 rows present and 10 arriving, notifyItemRangeInserted(20, 10) is sent; data
        // must not be null, because addAll would throw.
        int size = mData.size();
        mData.addAll(data);
        if (isRefresh) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(size, data.size());
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnItemClickListener(ApprenticeItemClickListener dl) {
        mListener = dl;
    }

    public interface ApprenticeItemClickListener {
        void onItemClickListener(Apprentice apprentice);
    }

    /**
     * Caches the row's views by id once per inflated row, so binding does no lookups.
     */
    static class VipApprenticeViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView sdvHeader;
        TextView tvName;
        TextView tvFrom;
        TextView tvTodayTurnover;
        TextView tvMonthTurnover;
        ImageView ivVip;
        TextView tvApprenticeCount;

        public VipApprenticeViewHolder(View itemView) {
            super(itemView);
            sdvHeader = itemView.findViewById(R.id.sdv_avatar);
            tvName = itemView.findViewById(R.id.tv_username);
            tvApprenticeCount = itemView.findViewById(R.id.tv_count);
            ivVip = itemView.findViewById(R.id.iv_vip);
            tvFrom = itemView.findViewById(R.id.tv_from);
            tvTodayTurnover = itemView.findViewById(R.id.tv_today_turnover);
            tvMonthTurnover = itemView.findViewById(R.id.tv_month_turnover);
        }

        /**
         * Fills every field from the record; the count, today's turnover and effective-days values
         * are shown after fixed label prefixes.
         */
        public void bindData(Apprentice apprentice, boolean isApprentice) {
            sdvHeader.setImageURI(OtherUtils.getFileUrl(apprentice.getAvatar()));
            tvName.setText(apprentice.getNickname());
            tvApprenticeCount.setText("收徒人数："+apprentice.getCount());
            tvTodayTurnover.setText("今日流水：" + apprentice.getToday_turnover());
            tvMonthTurnover.setText("本月有效开播天数：" + apprentice.getInviter_effect());
            // The vip value is turned into a string before comparing, so "0" hides the badge
            // whatever numeric type getVip returns; any other value is looked up through
            // ImageRes.getVipLevel as a string.
            if ("0".equals(apprentice.getVip() + "")) {
                ivVip.setVisibility(View.GONE);
            } else {
                ivVip.setVisibility(View.VISIBLE);
                ivVip.setImageResource(ImageRes.getVipLevel(apprentice.getVip() + ""));
            }
            // A missing upline shows a fixed "none" label instead of dereferencing null.
            if (apprentice.getUpline() == null) {
                tvFrom.setText("邀请人：无");
            } else {
                tvFrom.setText("邀请人：" + apprentice.getUpline().getNickname());
            }
            // The inviter text is still set above and only its visibility depends on the flag, so
            // flipping the flag needs no other rebinding work.
            if (isApprentice) {
                tvFrom.setVisibility(View.GONE);
            } else {
                tvFrom.setVisibility(View.VISIBLE);
            }
        }
    }
}
