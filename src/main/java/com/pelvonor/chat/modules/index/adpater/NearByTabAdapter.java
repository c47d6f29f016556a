/*
 * Shows a row of tabs built from MenuConfigModel.Children, where the item whose pick value is "1"
 * is drawn as selected with a filled background and white text, and every other item gets a
 * bordered background with gradient-shaded text. A tab click only reports its position to the
 * listener. Moving the selection is done by setTabSelected, which rewrites the pick flags in the
 * data and redraws the old and new tabs. mCurrentSelected is written both while binding and by
 * setTabSelected.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.MenuConfigModel;

import java.util.List;

public class NearByTabAdapter extends RecyclerView.Adapter<NearByTabAdapter.NearbyTabHolder> {

    private LayoutInflater mInflater;
    private OnNearbyTabClickListener mListener;
    private List<MenuConfigModel.Children> mData;
    /**
     * Index of the picked tab; it stays 0 until a picked item is bound or setTabSelected runs.
     */
    private int mCurrentSelected;

    public void setOnNearbyTabClickListener(OnNearbyTabClickListener listener) {
        mListener = listener;
    }

    public NearByTabAdapter(Context context, List<MenuConfigModel.Children> tabs) {
        mData = tabs;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public NearbyTabHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new NearbyTabHolder(mInflater.inflate(R.layout.common_tab_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NearbyTabHolder holder, final int position) {
        MenuConfigModel.Children item = mData.get(position);
        holder.tvTab.setText(item.getLabel());
        int resId = 0;
        if ("1".equals(item.getPick())) {
            // Binding records the selection as a side effect, so the value follows whichever
            // picked item was bound last.
            mCurrentSelected = position;
            resId = R.drawable.shape_gradient_corners_100;
            holder.tvTab.setTextColor(Color.parseColor("#ffffff"));
            // Holders are recycled, so a view that last showed an unselected tab still carries the
            // gradient shader; clearing it lets the white text show.
            holder.tvTab.getPaint().setShader(null);
        } else {
            resId = R.drawable.border_gradient;
            int defaultColor = Color.parseColor("#FB2D7A");
            try {
                Rect rect = new Rect();
                Paint paint = holder.tvTab.getPaint();
                // The gradient spans the measured text bounds; for text 80px wide and 30px tall it
                // runs diagonally from (0,0) to (80,30), and CLAMP holds the end colour past that
                // box.
                paint.getTextBounds(holder.tvTab.getText().toString(), 0, holder.tvTab.getText().toString().length(), rect);
                Shader shader = new LinearGradient(0, 0, rect.width(), rect.height(),
                        ContextCompat.getColor(holder.tvTab.getContext(),
                                R.color.common_gradient_start_color), ContextCompat.getColor(holder.tvTab.getContext(), R.color.common_gradient_end_color), Shader.TileMode.CLAMP);
                holder.tvTab.getPaint().setShader(shader);
            } catch (Exception e) {
                // If building the gradient throws, the text falls back to a solid colour instead.
                holder.tvTab.setTextColor(defaultColor);
            }

        }

        holder.tvTab.setBackgroundResource(resId);
        // The click does not change the selection itself; the listener decides, usually by calling
        // setTabSelected.
        holder.tvTab.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onNearbyTabClick(position);
            }
        });
    }

    public int getCurrentSelected() {
        return mCurrentSelected;
    }

    public void setTabSelected(final int position) {
        // Re-reads the picked index from the data first, so the check below works even before that
        // item was bound; if nothing is picked, the previous value is kept.
        for (int i = 0; i < mData.size(); i++) {
            if ("1".equals(mData.get(i).getPick())) {
                mCurrentSelected = i;
                break;
            }
        }
        if (mCurrentSelected == position) {
            return;
        }
        // Position must be a valid index, or get throws; the early return above means current and
        // last are never the same item here.
        MenuConfigModel.Children current = mData.get(position);
        current.setPick("1");
        MenuConfigModel.Children last = mData.get(mCurrentSelected);
        last.setPick("0");
        // Both rows are rebound so the old tab loses its fill and the new one gains it.
        notifyItemChanged(position);
        notifyItemChanged(mCurrentSelected);
        mCurrentSelected = position;
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class NearbyTabHolder extends RecyclerView.ViewHolder {

        TextView tvTab;

        public NearbyTabHolder(View itemView) {
            super(itemView);
            tvTab = (TextView) itemView.findViewById(R.id.tv_tab);

        }
    }

    public interface OnNearbyTabClickListener {
        void onNearbyTabClick(int pos);
    }
}
