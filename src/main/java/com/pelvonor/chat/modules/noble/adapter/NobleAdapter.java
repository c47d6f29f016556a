/*
 * Shows noble privilege entries in a RecyclerView, each row an icon, a title and a content text.
 * Rows come from a list of IntroListBean items, which either arrive through the three-argument
 * constructor or replace the current contents through addAll, which also triggers a full rebind.
 * The small-layout flag is fixed at construction and picks which row layout every created view
 * holder inflates.
 */
package com.pelvonor.chat.modules.noble.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.Noble;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class NobleAdapter extends RecyclerView.Adapter<NobleAdapter.ViewHolder> {
    /**
     * Backing list read by getItemCount and onBindViewHolder; the three-argument constructor
     * replaces it with the caller's list reference rather than a copy.
     */
    private List<Noble.NobleLevelDataBean.IntroListBean> mDatas = new ArrayList<>();
    private Context context;
    /**
     * Stays false for the one-argument constructor, so that path inflates the full-size row
     * layout.
     */
    private boolean mIsSmallLayout;

    public NobleAdapter(Context context) {
        this.context = context;
    }

    public NobleAdapter(Context context, List<Noble.NobleLevelDataBean.IntroListBean> introListBeans,boolean isSmallLayout) {
        this.context = context;
        this.mDatas = introListBeans;
        this.mIsSmallLayout=isSmallLayout;
    }

    @Override
    public NobleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(mIsSmallLayout ? R.layout.item_noble_small : R.layout.item_noble, parent, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * Looks up the icon, title and content views once per inflated row, so binding only sets their
     * contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView mIcon;
        private TextView mTitle;
        private TextView mContent;

        public ViewHolder(View itemView)  {
            super(itemView);
            mIcon=(SimpleDraweeView)itemView.findViewById(R.id.item_icon);
            mTitle=(TextView)itemView.findViewById(R.id.item_title);
            mContent=(TextView)itemView.findViewById(R.id.item_content);
        }
    }

    /**
     * Clearing before copying makes this a replace, not an append; notifyDataSetChanged then
     * rebinds every visible row.
     */
    public void addAll(List<Noble.NobleLevelDataBean.IntroListBean> introListBeanList){
            mDatas.clear();
            mDatas.addAll(introListBeanList);
            notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Noble.NobleLevelDataBean.IntroListBean item = mDatas.get(position);
        holder.mIcon.setImageURI(OtherUtils.getFileUrl(item.getIcon()));
        holder.mTitle.setText(item.getTitle());
        holder.mContent.setText(item.getContent());
    }
}
