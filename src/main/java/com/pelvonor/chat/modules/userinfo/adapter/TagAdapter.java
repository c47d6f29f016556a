/*
 * Shows selectable user tags in a RecyclerView, each with a name and an icon driven by its
 * is_select value, where 0 means unchecked and any other value means checked. A row click only
 * reports a position to TagItemClickListener. The caller uses checkedCanSelectedAble to cap
 * selections at 9 and updateChecked to flip a tag. getCheckedData and getCheckListData read back
 * the checked tags as a comma-joined string or as a new list. addOwn puts a new tag first and
 * rebinds the rows it shifts.
 */
package com.pelvonor.chat.modules.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.userinfo.model.UserTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签选择的Adapter
 */
@SuppressWarnings("ALL")
public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<UserTag> mData;
    private LayoutInflater mInflater;

    private TagItemClickListener mListener;

    public TagAdapter(Context context, List<UserTag> data){
        mData = data;
        mInflater = LayoutInflater.from(context);
    }

    public void setTagItemClickListener(TagItemClickListener listener){
        mListener = listener;
    }

    /**
     * Receives only the clicked row's position, and the tag itself is read from the adapter's
     * list.
     */
    public static interface TagItemClickListener{
        public void onTagItemClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(mInflater.inflate(R.layout.user_tag_item_layout, parent,
                false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TagViewHolder tag = (TagViewHolder)holder;

        UserTag data = mData.get(position);
        tag.tvName.setText(data.getName());
        // An is_select of 0 shows the default icon, and any other value, not only 1, shows the
        // checked icon.
        tag.ivCheckStatus.setImageResource(data.getIs_select() == 0 ? R.drawable
                .ic_userinfo_default : R.drawable.ic_userinfo_checked);
        tag.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onTagItemClick(position);
                }
            }
        });
    }

    public void  updateChecked(int position, int checked){

    }

    public void refresh(List<UserTag> data){
        mData.clear();
        mData.addAll(data);

        notifyDataSetChanged();
    }

    /**
     * Joins the names of checked tags with commas and drops the final comma. For tags A (1), B (0)
     * and C (1), the result is A,C.
     */
    public String getCheckedData(){
        StringBuilder sb = new StringBuilder();
        for(int index = 0; index < mData.size(); index++){
            if(mData.get(index).getIs_select() != 0){
                sb.append(mData.get(index).getName() + ",");
            }
        }

        // With no checked tags, the result is an empty string. Without this check, subSequence(0,
        // -1) would throw.
        if(sb.length() == 0){
            return "";
        }
        return sb.subSequence(0, sb.length() - 1).toString();
    }

    /**选中的list集合*/
    public List<UserTag> getCheckListData(){
        // Returns a new list holding the same tag objects. Changes to those tags affect the
        // adapter's data, but adding to or removing from the result does not.
        List<UserTag> data = new ArrayList<>();
        for(int index = 0; index < mData.size(); index++){
            if(mData.get(index).getIs_select() != 0){
                data.add(mData.get(index));
            }
        }

        return data;
    }



    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class TagViewHolder extends RecyclerView.ViewHolder{
        TextView tvName;
        ImageView ivCheckStatus;
        public TagViewHolder(View itemView) {
            super(itemView);

            ivCheckStatus = (ImageView) itemView.findViewById(R.id.iv_checked_status);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    public boolean checkedCanSelectedAble(int position){
        // An already checked tag is always allowed, so it can be unchecked. An unchecked tag is
        // allowed only while fewer than 9 are checked, so with 9 checked this returns false.
        if(mData.get(position).getIs_select() != 0){
            return true;
        }else if(getCurrentSelected() < 9){
            return true;
        }else{
            return false;
        }
    }

    public int getCurrentSelected(){
        // Scans the whole list on each call and counts tags with a non-zero is_select.
        int current = 0;
        for(int index = 0; index < mData.size(); index++){
            if(mData.get(index).getIs_select() != 0){
                current++;
            }
        }
        return current;
    }

    public void updateChecked(int position){
        // Toggles between 0 and 1: an is_select of 0 becomes 1, and any non-zero value becomes 0.
        int checked = mData.get(position).getIs_select() == 0 ? 1 : 0;
        mData.get(position).setIs_select(checked);

        notifyItemChanged(position);
    }

    //添加新建行到首位
    public void addOwn(UserTag data){
        // Inserting at index 0 moves every existing tag down by one.
        mData.add(0, data);
        notifyItemInserted(0);

        // Rows after the new one are rebound because their click listeners hold the positions from
        // their last bind. With 4 tags after the insert, positions 1 to 3 are rebound. With only
        // the new tag, there is nothing to rebind.
        if(mData.size() > 1){
            notifyItemRangeChanged(1, mData.size() - 1);
        }
    }
}
