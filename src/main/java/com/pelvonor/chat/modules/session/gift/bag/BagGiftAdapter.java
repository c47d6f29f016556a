/*
 * Shows one page of at most eight bag items from a shared list, starting at the absolute index
 * given to the constructor. Each cell shows the item's image, name, count and formatted price. The
 * cell whose absolute index equals the owning BagFragment's selected index is highlighted and
 * animated. Cells are sized to a quarter of the display width less 24dp, so the parent
 * RecyclerView must use a GridLayoutManager.
 */
package com.pelvonor.chat.modules.session.gift.bag;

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
import com.pelvonor.chat.model.BagItemList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class BagGiftAdapter extends RecyclerView.Adapter<BagGiftAdapter.ViewHolder> {
    /**
     * The whole bag list, shared across pages; each adapter reads only its own eight-item window
     * of it.
     */
    private List<BagItemList.BagItem> mDatas = new ArrayList<>();
    private Context mContext;
    private BagFragment mFragment;
    private Animation mGiftAnimation;
    /**
     * Absolute index of this page's first item, e.g. 8 for the second page.
     */
    private int mStartIndex;

    public BagGiftAdapter(BagFragment fragment, Context context, List<BagItemList.BagItem> bagItem, int mStartIndex) {
        this.mContext = context;
        mFragment = fragment;
        this.mStartIndex = mStartIndex;
        this.mDatas = bagItem;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.room_bag_gift_item, parent,
                false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int size = mDatas.size();

        // Turns the page-local position into an index into the full list, e.g. local 2 on the page
        // starting at 8 reads item 10.
        position += mStartIndex;

        if (position < size) {
            holder.mImage.setImageURI(OtherUtils.getFileUrl(mDatas.get(position).getItem().getFilename()));
            holder.mName.setText(mDatas.get(position).getItem().getName());
            holder.mNumber.setText("x" + mDatas.get(position).getNumber());
            // The price is held as a string, so it is parsed as an int before
            // OtherUtils.format3Num formats it.
            String price = OtherUtils.format3Num(Integer.parseInt(mDatas.get(position).getPrice()));
            holder.mPrice.setText(price);

            // getDefaultSelected is an absolute index, so it is compared with the shifted
            // position, not the local one.
            if (mFragment.getDefaultSelected() == position && mFragment.getDefaultSelected() - mStartIndex < 8) {
                holder.mSelected.setVisibility(View.VISIBLE);
                holder.mNumber.setTextColor(mContext.getResources().getColor(R.color.white));
                holder.mPrice.setTextColor(mContext.getResources().getColor(R.color.room_msg_text_nickname_new));
                // A single Animation is loaded once and shared by whichever cell is currently
                // selected.
                if (mGiftAnimation == null)
                    mGiftAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_gift_show);
                holder.mImage.startAnimation(mGiftAnimation);
            } else {
                // Recycled holders may still carry the selection animation from an earlier bind,
                // so it is cancelled and cleared before the cell is shown as unselected.
                if (holder.mImage.getAnimation() != null) {
                    holder.mImage.getAnimation().cancel();
                    holder.mImage.clearAnimation();
                    holder.mImage.setAnimation(null);
                }
                holder.mSelected.setVisibility(View.GONE);
                holder.mPrice.setTextColor(mContext.getResources().getColor(R.color.white60));
                holder.mNumber.setTextColor(mContext.getResources().getColor(R.color.white60));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Cells left from the start index, capped at eight, e.g. 19 items starting at 16 gives 3
        // cells.
        return Math.min(mDatas.size() - mStartIndex, 8);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mImage;
        private TextView mPrice;
        private TextView mName;
        private TextView mNumber;
        private View mSelected;

        /**
         * Square cell edge, e.g. if the display is 1080px and dpToPx(24) returns 72, each cell is
         * (1080 − 72) / 4 = 252px.
         */
        private int avatarSize = (ScreenUtil.getDisplayWidth() - OtherUtils.dpToPx(24)) / 4;

        public ViewHolder(View itemView) {
            super(itemView);
            mImage = (SimpleDraweeView) itemView.findViewById(R.id.item_imge);
            mPrice = (TextView) itemView.findViewById(R.id.item_price);
            mName = (TextView) itemView.findViewById(R.id.item_name);
            mNumber = (TextView) itemView.findViewById(R.id.item_number);
            mSelected = itemView.findViewById(R.id.item_selected);

            // The inflated view gets its layout params from the parent's layout manager, so this
            // cast holds only when that manager is a GridLayoutManager.
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            params.width = this.avatarSize;
            params.height = this.avatarSize;
        }
    }
}
