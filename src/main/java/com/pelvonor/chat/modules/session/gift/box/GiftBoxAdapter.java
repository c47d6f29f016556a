/*
 * Binds one page of at most eight gift items into a grid of square cells. The page is a window of
 * a list that begins at a start offset. Each adapter position is turned into a real list index by
 * adding that offset. The fragment's default-selected index picks the cell that shows the
 * selection marker, the highlighted price colour and a show animation. Other bound cells have any
 * leftover animation cancelled and their styling reset.
 */
package com.pelvonor.chat.modules.session.gift.box;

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

public class GiftBoxAdapter extends RecyclerView.Adapter<GiftBoxAdapter.ViewHolder> {

    /**
     * Kept as the same list object passed to the constructor. Adapter positions 0 to 7 are read at
     * indices mStartIndex to mStartIndex + 7.
     */
    private List<GiftList.GiftItem> mDatas = new ArrayList<>();
    private Context mContext;
    /**
     * Offset of this page in the list. With 20 items and startIndex 8, this page binds items 8 to
     * 15.
     */
    private int mStartIndex;
    private BoxFragment mFragment;
    /**
     * Loaded the first time a selected cell is bound, then reused for later selected cells.
     */
    private Animation mGiftAnimation;

    public GiftBoxAdapter(BoxFragment fragment, Context context, List<GiftList.GiftItem> giftItemList, int startIndex) {
        this.mContext = context;
        mFragment = fragment;
        mStartIndex = startIndex;
        mDatas = giftItemList;
    }

    @Override
    public GiftBoxAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftBoxAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.room_box_item, parent, false));
    }

    @Override
    public void onBindViewHolder(GiftBoxAdapter.ViewHolder holder, int position) {
        int size = mDatas.size();
        //位置加上开始的位置，是实际的位置
        int dataPosition = mStartIndex + position;
        // Positions past the end of the list bind nothing, so such a holder keeps whatever it last
        // showed.
        if (dataPosition < size) {
            holder.mImage.setImageURI(OtherUtils.getFileUrl(mDatas.get(dataPosition).getFilename()));
            holder.mName.setText(mDatas.get(dataPosition).getName());
            String price = OtherUtils.format3Num(Integer.valueOf(mDatas.get(dataPosition).getPrice()));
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
                // A recycled holder may still carry the animation from an earlier selected item.
                // It is cancelled and detached here so an unselected cell does not keep animating.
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
        // At most eight cells per page. With 20 items and start 16, this returns min(4, 8) = 4.
        return Math.min(mDatas.size() - mStartIndex, 8);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Side of each square cell: a quarter of the display width after taking away 24dp. On a
         * 1080px screen where 24dp is 72px, this gives (1080 - 72) / 4 = 252px.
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

            // Inflating with the parent gives params built by the parent's layout manager. The
            // cast therefore needs the grid to use GridLayoutManager.
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.width = avatarSize;
            layoutParams.height = avatarSize;
        }
    }
}
