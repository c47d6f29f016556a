/*
 * Binds a list of MeMenuItem entries into rows with an icon and a name, and forwards each row tap,
 * with the tapped item and its position, to a MeMenuItemClickListener if one is set. Rows whose
 * menu type is 1005 also show the extra text view; all other rows hide it.
 */
package com.pelvonor.chat.modules.me.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.me.model.MeMenuItem;

import java.util.List;

public class MeMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private MeMenuItemClickListener mListener;

    public void setMenuItemClickListener(MeMenuItemClickListener mListener) {
        this.mListener = mListener;
    }

    public interface MeMenuItemClickListener{
        void onMeMenuClick(MeMenuItem menu, int pos);
    }

    private List<MeMenuItem> mData;
    private LayoutInflater mInflater;
    /**
     * The list may be null; getItemCount then reports 0 rows.
     */
    public MeMenuAdapter(Context con, List<MeMenuItem> list){
        this.mData = list;
        this.mInflater = LayoutInflater.from(con);
    }

    /**
     * A null list is ignored and the current rows stay; otherwise the whole list is replaced and
     * every row is redrawn.
     */
    public void refreshData(List<MeMenuItem> list){
        if(list == null)return;
        this.mData = list;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MeMenuItemHolder(mInflater.inflate(R.layout.me_menu_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        final MeMenuItem menu = mData.get(position);
        MeMenuItemHolder holder = (MeMenuItemHolder)h;

        holder.tvMenu.setText(menu.getMenu());
        holder.ivIcon.setImageResource(menu.getIconRes());
        // Taps made before a listener is set are dropped.
        holder.itemView.setOnClickListener(v -> {
            if(mListener != null){
                mListener.onMeMenuClick(menu, position);
            }
        });
        // Visibility is set in both branches because holders are recycled; without the else
        // branch, a reused row could keep showing the extra view.
        if(menu.getMenuType() == 1005){
            holder.tvExtends.setVisibility(View.VISIBLE);
        }else{
            holder.tvExtends.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    static class MeMenuItemHolder extends RecyclerView.ViewHolder{
        private TextView tvMenu;
        private ImageView ivIcon;
        private TextView tvExtends;
        public MeMenuItemHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_menu_icon);
            tvMenu = itemView.findViewById(R.id.tv_menu_name);
            tvExtends = itemView.findViewById(R.id.tv_menu_extend);
        }
    }
}
