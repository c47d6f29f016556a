/*
 * Lists countries as rounded pills showing a flag and a name. The row whose code equals the stored
 * selection is highlighted, and taps are passed to a listener. refresh copies the given items into
 * the adapter's own list and redraws. setSelected only stores the code, so the caller must refresh
 * or notify for the highlight to move.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.Country_list;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private List<Country_list.CountryItem> mData;
    private OnCountryClickListener mListener;
    private String mSelected;

    public CountrySelectedAdapter(Context context, OnCountryClickListener listener) {
        this.mListener = listener;
        mInflater = LayoutInflater.from(context);
        mSelected = "";
        mData = new ArrayList<>();
    }

    public void setSelected(String item) {
        this.mSelected = item;
    }

    public String getSelected() {
        return mSelected;
    }

    /**
     * Copies into mData rather than keeping the caller's list, so later changes to that list do
     * not show until refresh is called again.
     */
    public void refresh(List<Country_list.CountryItem> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        return new CountryItemHolder(mInflater.inflate(R.layout.adapter_coutnry_select, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Background and text color are both set on every bind, so a recycled row never keeps a
        // previous row's selected look.
        final Country_list.CountryItem countryItem = mData.get(i);
        CountryItemHolder countryItemHolder = (CountryItemHolder) viewHolder;
        countryItemHolder.tvCountry.setText(countryItem.getName());
        countryItemHolder.sdvBanner.setImageURI(OtherUtils.getFileUrl(countryItem.getFlag()));
        // Unselected rows get a flat light fill, with both gradient stops equal, and purple text.
        // The selected row gets a left-to-right gradient and white text.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFFF7EBFF, 0xFFF7EBFF});
        int color = 0xFFB94DFF;
        // TextUtils.equals also counts two nulls as a match.
        if (TextUtils.equals(countryItem.getCode(), mSelected)) {
            color = 0xFFFFFFFF;
            gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFFD649FF, 0xFF9A51FF});
        }
        // A 200 px radius fully rounds the ends of rows up to 400 px tall.
        gd.setCornerRadius(200);
        countryItemHolder.itemView.setBackground(gd);
        countryItemHolder.tvCountry.setTextColor(color);
        // The click passes the item bound at this position; with a null listener, taps are
        // ignored.
        countryItemHolder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCountryClick(countryItem);
            }

        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private static class CountryItemHolder extends RecyclerView.ViewHolder {
        private TextView tvCountry;
        private SimpleDraweeView sdvBanner;

        public CountryItemHolder(View itemView) {
            super(itemView);
            tvCountry = (TextView) itemView.findViewById(R.id.tv_country);
            sdvBanner = (SimpleDraweeView) itemView.findViewById(R.id.sdv_banner);
        }
    }

    public interface OnCountryClickListener {
        void onCountryClick(Country_list.CountryItem item);
    }

}
