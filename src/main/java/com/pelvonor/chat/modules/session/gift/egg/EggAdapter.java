/*
 * Shows one page of up to eight egg-gift items in a square-celled grid. The page starts at a given
 * offset into a shared gift list, and each adapter position is mapped to a real list index by
 * adding that offset. When the fragment's default-selected index falls on a cell, that cell shows
 * the selected marker, a highlighted price and a show animation. Other bound cells are reset and
 * their leftover animation is cleared.
 */
package com.pelvonor.chat.modules.session.gift.egg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class EggAdapter extends RecyclerView.Adapter<EggAdapter.ViewHolder> {

    /**
     * The constructor stores this list by reference. Cells read it at mStartIndex plus their
     * adapter position.
     */
    private List<GiftList.GiftItem> mDatas = new ArrayList<>();
    private Context mContext;
    /**
     * First list index shown on this page. For example, startIndex 16 makes adapter position 0
     * show item 16.
     */
    private int mStartIndex;
    private EggFragment mFragment;
    /**
     * Created lazily on the first selected bind and shared by later selected cells of this
     * adapter.
     */
    private Animation mGiftAnimation;

    public EggAdapter(EggFragment fragment, Context context, List<GiftList.GiftItem> giftItemList, int startIndex) {
        this.mContext = context;
        mFragment = fragment;
        mStartIndex = startIndex;
        mDatas = giftItemList;
    }

    @Override
    public EggAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EggAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.room_egg_item, parent, false));
    }

    @Override
    public void onBindViewHolder(EggAdapter.ViewHolder holder, int position) {
        int size = mDatas.size();
        //位置加上开始的位置，是实际的位置
        int dataPosition = mStartIndex + position;
        // Skips binding when the real index runs past the list end, leaving the holder's earlier
        // content in place.
        if (dataPosition < size) {
            holder.mImage.setImageURI(OtherUtils.getFileUrl(mDatas.get(dataPosition).getFilename()));
            holder.mName.setText(mDatas.get(dataPosition).getName());
            // Unlike the box page, the price value goes straight into format3Num.
            String price = OtherUtils.format3Num(mDatas.get(dataPosition).getPrice());
            holder.mPrice.setText(price);
            //如果当前位置是默认选择位置并且低于8个，则添加动画
            if (mFragment.getDefaultSelected() == dataPosition && mFragment.getDefaultSelected() - mStartIndex < 8) {
                holder.mSelected.setVisibility(View.VISIBLE);
                holder.mPrice.setTextColor(mContext.getResources().getColor(R.color.room_msg_text_nickname_new));
                if (mGiftAnimation == null) {
                    mGiftAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_gift_show);
                }
                holder.mImage.startAnimation(mGiftAnimation);
            } else {
                // Recycled holders can keep a running animation from a previous selection.
                // Cancelling, clearing and nulling it stops a stale animation on this cell.
                if (holder.mImage.getAnimation() != null) {
                    holder.mImage.getAnimation().cancel();
                    holder.mImage.clearAnimation();
                    holder.mImage.setAnimation(null);
                }
                holder.mSelected.setVisibility(View.GONE);
                holder.mPrice.setTextColor(mContext.getResources().getColor(R.color.white60));
            }

        }
    }

    @Override
    public int getItemCount() {
        // Caps the page at eight cells. With 11 items and start 8, it returns 3.
        return Math.min(mDatas.size() - mStartIndex, 8);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Square cell side: the display width minus 24dp, split four ways. This is recomputed for
         * each new holder.
         */
        private int avatarSize = (ScreenUtil.getDisplayWidth() - OtherUtils.dpToPx(24)) / 4;
        private SimpleDraweeView mImage;
        private TextView mName;
        private TextView mPrice;
        private View mSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.item_imge);
            mName = itemView.findViewById(R.id.item_name);
            mPrice = itemView.findViewById(R.id.item_price);
            mSelected = itemView.findViewById(R.id.item_selected);

            // Params come from the parent passed at inflation, so the cast relies on a
            // GridLayoutManager host.
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.width = avatarSize;
            layoutParams.height = avatarSize;
        }
    }
}
