/*
 * Binds one page of at most eight gifts, taken from a shared gift list starting at a fixed offset,
 * into square grid cells. Each cell shows the gift's image, name, formatted price and up to four
 * tip badges. Which cell is highlighted is read from the owning GiftFragment's default selection
 * on every bind. A single lazily loaded animation object is shared by whichever cell is currently
 * highlighted.
 */
package com.pelvonor.chat.modules.session.gift;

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

public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.ViewHolder> {
    private List<GiftList.GiftItem> mDatas = new ArrayList<GiftList.GiftItem>();
    private Context mContext;
    private GiftFragment mFragment;
    /**
     * Offset of this page's first gift in mDatas; adapter position p maps to list index
     * mStartIndex + p.
     */
    private int mStartIndex;
    /**
     * Loaded on the first highlighted bind and reused for every later one.
     */
    private Animation mGiftAnimation;

    class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mImage;
        private TextView mName;
        private TextView mPrice;
        private View mSelected;
        private SimpleDraweeView mTipsView1;
        private SimpleDraweeView mTipsView2;
        private SimpleDraweeView mTipsView3;
        private SimpleDraweeView mTipsView4;
        /**
         * Four equal columns across the screen width less 24dp, e.g. a 1080px-wide screen at
         * density 3 gives (1080 - 72) / 4 = 252px per cell.
         */
        private int avatarSize = (ScreenUtil.getDisplayWidth() - OtherUtils.dpToPx(24)) / 4;

        public ViewHolder(View itemView) {
            super(itemView);
            mImage = (SimpleDraweeView) itemView.findViewById(R.id.item_imge);
            mName = (TextView) itemView.findViewById(R.id.item_name);
            mPrice = (TextView) itemView.findViewById(R.id.item_price);
            mSelected = itemView.findViewById(R.id.item_selected);
            mTipsView1 = (SimpleDraweeView) itemView.findViewById(R.id.item_gift_tips_image_1);
            mTipsView2 = (SimpleDraweeView) itemView.findViewById(R.id.item_gift_tips_image_2);
            mTipsView3 = (SimpleDraweeView) itemView.findViewById(R.id.item_gift_tips_image_3);
            mTipsView4 = (SimpleDraweeView) itemView.findViewById(R.id.item_gift_tips_image_4);
            // Assigning both width and height to the same value makes every cell square.
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.width = avatarSize;
            layoutParams.height = avatarSize;
        }
    }

    /**
     * The item argument becomes mStartIndex; the passed list replaces the empty default list.
     */
    public GiftAdapter(GiftFragment fragment, Context ctx, List<GiftList.GiftItem> datas, int item) {
        mContext = ctx;
        mFragment = fragment;
        mStartIndex = item;
        mDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.room_gift_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        int maxLength = mDatas.size();
        // Only positions that map inside the list are filled with gift data.
        if (mStartIndex + position < maxLength) {
            holder.mImage.setImageURI(OtherUtils.getFileUrl(mDatas.get(mStartIndex + position).getFilename()));
            holder.mName.setText(mDatas.get(mStartIndex + position).getName());
            holder.mPrice.setText(OtherUtils.format3Num(Integer.valueOf(mDatas.get(mStartIndex + position).getPrice())));

            // The cell is highlighted when its list index equals the fragment's default selection.
            // For example, with mStartIndex 8 and a default selection of 11, position 3 is
            // highlighted.
            if (mFragment.getDefaultSelected() == mStartIndex + position && mFragment.getDefaultSelected() - mStartIndex < 8) {
                holder.mSelected.setVisibility(View.VISIBLE);
                holder.mPrice.setTextColor(mContext.getResources().getColor(R.color.room_msg_text_nickname_new));
                if (mGiftAnimation == null) {
                    mGiftAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_gift_show);
                }
                holder.mImage.startAnimation(mGiftAnimation);
            } else {
                // A recycled holder may still carry the shared animation from an earlier
                // highlighted bind. Cancelling and clearing it stops the pulse from showing on an
                // unselected gift.
                if (holder.mImage.getAnimation() != null) {
                    holder.mImage.getAnimation().cancel();
                    holder.mImage.clearAnimation();
                    holder.mImage.setAnimation(null);
                }
                holder.mSelected.setVisibility(View.GONE);
                holder.mPrice.setTextColor(mContext.getResources().getColor(R.color.white60));
            }
        }
        // Tips are refreshed on each bind, so badges left over from a recycled holder are replaced
        // or hidden.
        setTips(mDatas.get(mStartIndex + position).getTips(), holder);
    }

    @Override
    public int getItemCount() {
        // The page holds at most eight cells. For example, 19 gifts with mStartIndex 16 gives 3,
        // and mStartIndex 8 gives 8.
        return Math.min(mDatas.size() - mStartIndex, 8);
    }

    /**
     * Fills the four badge slots in order from the first four tip entries. Any extra entries are
     * ignored, and slots with no entry are hidden.
     */
    private void setTips(List<String> tips, ViewHolder viewHolder) {
        if (viewHolder == null) {
            return;
        }
        // A null or empty list hides all four slots.
        if (tips == null || tips.isEmpty()) {
            viewHolder.mTipsView1.setVisibility(View.GONE);
            viewHolder.mTipsView2.setVisibility(View.GONE);
            viewHolder.mTipsView3.setVisibility(View.GONE);
            viewHolder.mTipsView4.setVisibility(View.GONE);
            return;
        }
        viewHolder.mTipsView1.setVisibility(View.VISIBLE);
        viewHolder.mTipsView1.setImageURI(OtherUtils.getFileUrl(tips.get(0)));
        if (tips.size() > 1) {
            viewHolder.mTipsView2.setVisibility(View.VISIBLE);
            viewHolder.mTipsView2.setImageURI(OtherUtils.getFileUrl(tips.get(1)));
        } else {
            viewHolder.mTipsView2.setVisibility(View.GONE);
        }
        if (tips.size() > 2) {
            viewHolder.mTipsView3.setVisibility(View.VISIBLE);
            viewHolder.mTipsView3.setImageURI(OtherUtils.getFileUrl(tips.get(2)));
        } else {
            viewHolder.mTipsView3.setVisibility(View.GONE);
        }
        if (tips.size() > 3) {
            viewHolder.mTipsView4.setVisibility(View.VISIBLE);
            viewHolder.mTipsView4.setImageURI(OtherUtils.getFileUrl(tips.get(3)));
        } else {
            viewHolder.mTipsView4.setVisibility(View.GONE);
        }
    }
}
