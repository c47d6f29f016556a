/*
 * Fills one page of the gift grid: each adapter gets the shared gift list plus a start offset and
 * shows at most GIFT_PER_PAGE items from there. The selected gift is a static absolute index
 * shared by all page adapters, together with the previous selection. This lets the view class move
 * the highlight across pages by setting the index and refreshing the affected adapters. Binding
 * the selected cell highlights it, plays an animation and reports its intro and name to a
 * listener.
 */
package com.pelvonor.chat.modules.session.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class ChatGiftAdapter extends BaseAdapter {
    private Context context;
    private List<GiftList.GiftItem> giftItemList;
    private int startIndex;
    private GiftSelectedListener listener;
    /**
     * Absolute index into the whole gift list, not a position within this page; -1 means no
     * selection. Being static, every page adapter and ChatGiftView see the same value.
     */
    private static int selected = -1;
    /**
     * Holds the index selected before the last change, so the page that owned it can be refreshed.
     */
    private static int pre_selected = -1;

    public static void setSelected(int index) {
        selected = index;
    }

    public static int getSelected() {
        return selected;
    }

    public static void setPre_selected(int index) {
        pre_selected = index;
    }

    public static int getPre_selected() {
        return pre_selected;
    }

    public void setGiftSelectedListener(GiftSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // With 8 per page, 19 items and startIndex 16 this gives min(3, 8) = 3 cells.
        return Math.min(giftItemList.size() - startIndex, ChatGiftView.GIFT_PER_PAGE);
    }

    public ChatGiftAdapter(Context mContext, List<GiftList.GiftItem> itemList, int startIndex) {
        context = mContext;
        this.startIndex = startIndex;
        giftItemList = itemList;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the absolute list index, so position 2 on the page starting at 8 yields 10.
        return startIndex + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up once per inflated cell and kept in the tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.avchat_gift_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.rl_root = convertView.findViewById(R.id.rl_root);
            viewHolder.iv_gift_icon = convertView.findViewById(R.id.iv_gift_icon);
            viewHolder.avchat_gift_award = convertView.findViewById(R.id.avchat_gift_award);
            viewHolder.avchat_gift_xingyun = convertView.findViewById(R.id.avchat_gift_xingyun);
            viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            viewHolder.tv_price = convertView.findViewById(R.id.tv_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int size = giftItemList.size();
        int index = startIndex + position;
        // Binding runs only for absolute indexes inside the list.
        if (index < size) {
            GiftList.GiftItem giftItem = giftItemList.get(index);
            if (giftItem != null) {
                viewHolder.iv_gift_icon.setImageURI(OtherUtils.getFileUrl(giftItem.getFilename()));
                viewHolder.avchat_gift_award.setVisibility(giftItem.isStar() ? View.VISIBLE : View.GONE);
                viewHolder.avchat_gift_xingyun.setVisibility(giftItem.isLuck() ? View.VISIBLE : View.GONE);
                viewHolder.tv_name.setText(giftItem.getName());
                viewHolder.tv_price.setText(OtherUtils.format3Num(giftItem.getPrice()));
            }
            // Comparing with the absolute index means only the page holding the selection draws a
            // highlight.
            if (selected == index) {
                viewHolder.rl_root.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.avchat_gift_item_bg));
                // The report happens on every bind of the selected cell, not only on a click, so
                // the listener can be called again each time the grid redraws.
                if (listener != null && giftItem != null)
                    listener.onGiftSelected(getSelected(), giftItem.getIntro(), giftItem.getName());
                viewHolder.tv_price.setTextColor(context.getResources().getColor(R.color.room_msg_text_nickname_new));


                // One animation instance is loaded lazily and reused for the selected cell of this
                // adapter.
                if (mGiftAnimation == null) {
                    mGiftAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_gift_show);
                }
                viewHolder.iv_gift_icon.startAnimation(mGiftAnimation);
            } else {
                // A recycled view may still carry the selection animation from another cell, so it
                // is cancelled and detached before the cell is drawn unselected.
                if (viewHolder.iv_gift_icon.getAnimation() != null) {
                    viewHolder.iv_gift_icon.getAnimation().cancel();
                    viewHolder.iv_gift_icon.clearAnimation();
                    viewHolder.iv_gift_icon.setAnimation(null);
                }

                viewHolder.rl_root.setBackgroundDrawable(null);
                viewHolder.tv_price.setTextColor(context.getResources().getColor(R.color.white60));
            }
        }
        return convertView;
    }

    private Animation mGiftAnimation;
    class ViewHolder {
        View rl_root;
        SimpleDraweeView iv_gift_icon;
        ImageView avchat_gift_award, avchat_gift_xingyun;
        TextView tv_name, tv_price;
    }
}
