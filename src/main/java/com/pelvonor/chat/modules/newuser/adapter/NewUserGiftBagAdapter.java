/*
 * Adapts a mixed list of GiftBagModel rows, where each row's type selects one of three layouts: a
 * static header, a GiftBagView box or an HTML rule text. The list passed to the constructor is
 * kept as the backing store, and refresh replaces its contents.
 */
package com.pelvonor.chat.modules.newuser.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.newuser.model.GiftBagModel;
import com.pelvonor.chat.modules.newuser.view.GiftBagView;

import java.util.List;

public class NewUserGiftBagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private List<GiftBagModel> mData;
    /**
     * These constants double as RecyclerView view types: the fragment sets them on the models, and
     * getItemViewType returns them.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_INTRO = 2;
    public static final int TYPE_BOX = 3;

    public NewUserGiftBagAdapter(Context context, List<GiftBagModel> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_INTRO:
                return new IntroItemHolder(mInflater.inflate(R.layout.nu_giftbag_intro_item, parent, false));
            case TYPE_HEADER:
                return new HeaderItemHolder(mInflater.inflate(R.layout.nu_giftbag_header_item, parent, false));
            case TYPE_BOX:
                return new GiftBagItemHolder(mInflater.inflate(R.layout.nu_giftbag_box_item, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GiftBagModel item = mData.get(position);
        // Header holders bind nothing because their layout has no data.
        if (holder instanceof IntroItemHolder) {
            setupIntroItemHolder((IntroItemHolder) holder, item, position);
        } else if (holder instanceof GiftBagItemHolder) {
            setupGiftBagItemHolder((GiftBagItemHolder) holder, item, position);
        }
    }

    private void setupGiftBagItemHolder(GiftBagItemHolder holder, GiftBagModel item, int position) {
        holder.bagView.bindData(item);
    }

    private void setupIntroItemHolder(IntroItemHolder holder, GiftBagModel item, int position) {
        // The rule string carries HTML, such as the <br /> separators added by the fragment, so it
        // is rendered as formatted text.
        holder.tvIntro.setText(Html.fromHtml(item.getRule()));
    }

    /**
     * Clears and then copies into the list received in the constructor, then redraws every row.
     */
    public void refresh(List<GiftBagModel> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's own type decides which holder onCreateViewHolder builds.
        return mData.get(position).getType();
    }

    static class GiftBagItemHolder extends RecyclerView.ViewHolder {
        GiftBagView bagView;

        public GiftBagItemHolder(@NonNull View itemView) {
            super(itemView);
            // The box layout's root view must itself be a GiftBagView, or this cast throws.
            bagView = (GiftBagView) itemView;
        }
    }

    static class IntroItemHolder extends RecyclerView.ViewHolder {
        TextView tvIntro;

        public IntroItemHolder(@NonNull View itemView) {
            super(itemView);
            tvIntro = itemView.findViewById(R.id.nu_giftbag_intro);
        }
    }

    static class HeaderItemHolder extends RecyclerView.ViewHolder {

        public HeaderItemHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
