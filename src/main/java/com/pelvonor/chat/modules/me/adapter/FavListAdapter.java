/*
 * Lists favorited users with avatar, nickname and wealth level. Taps on a row or its select view
 * all go to the shared onClickListener, which reads the bean stored as that view's tag and passes
 * it to the registered OnClickFavListener. Avatar taps open HomepageActivity for the user's uid
 * through a NoDoubleClickListener built with 1000. setData replaces the list reference without
 * notifying, while refresh edits the current list in place.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.model.FavListModel;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class FavListAdapter extends RecyclerView.Adapter<FavListAdapter.FavListViewHolder> {

    private LayoutInflater inflater;
    /**
     * Starts as an adapter-owned empty list. After setData it is the caller's list, which refresh
     * then clears and appends to, so that list must be mutable.
     */
    private List<FavListModel.FavListBean> mData = new ArrayList<>();
    private OnClickFavListener mListener;

    public FavListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnClickFavListener(OnClickFavListener listener) {
        mListener = listener;
    }

    public void setData(List<FavListModel.FavListBean> list) {
        mData = list;
    }

    public boolean contains(FavListModel.FavListBean bean) {
        // Uses List.contains, so whether a bean matches depends on FavListBean's equals.
        return mData.contains(bean);
    }

    /**
     * newData must not be null. With clear true the whole list is redrawn; otherwise only the
     * appended range is announced, so 20 existing items plus 10 new ones give
     * notifyItemRangeInserted(20, 10).
     */
    public void refresh(boolean clear, List<FavListModel.FavListBean> newData) {
        if (clear) {
            mData.clear();
        }

        int start = mData.size();
        mData.addAll(newData);
        if (clear) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, newData.size());
        }
    }

    @Override
    public FavListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FavListViewHolder(inflater.inflate(R.layout.recharge_to_another_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FavListViewHolder holder, int position) {
        final FavListModel.FavListBean model = mData.get(position);
        holder.avatarView.setImageURI(OtherUtils.getFileUrl(model.avatar));
        holder.nicknameView.setText(model.nickname);
        holder.levelView.setWealthLevel(model.wealth_level);

        // The tags are reset on every bind. The shared listener is attached only once per holder,
        // so these tags are what let it see the current bean after recycling.
        holder.itemView.setTag(model);
        holder.selectView.setTag(model);

        // A new listener is built per bind and captures this row's model. The uid extra is put as
        // an Integer.
        holder.avatarView.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View view) {
                view.getContext().startActivity(new Intent(view.getContext(), HomepageActivity.class).putExtra("uid", Integer.valueOf(model.uid)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class FavListViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView avatarView;
        private TextView nicknameView;
        private LevelView levelView;
        private TextView selectView;

        public FavListViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            nicknameView = (TextView) itemView.findViewById(R.id.nickname);
            levelView = (LevelView) itemView.findViewById(R.id.level);
            selectView = (TextView) itemView.findViewById(R.id.select);

            // Attached once when the holder is created; the bean to report comes from the view
            // tags set in onBindViewHolder.
            itemView.setOnClickListener(onClickListener);
            selectView.setOnClickListener(onClickListener);
        }
    }

    /**
     * This field is initialized while the adapter is constructed, before any holder exists. A tap
     * made while no OnClickFavListener is set is ignored.
     */
    public View.OnClickListener onClickListener = v -> {
        if (mListener != null) {
            mListener.onClick((FavListModel.FavListBean) v.getTag());
        }
    };

    /**
     * Receives the bean behind a tapped row or select view.
     */
    public interface OnClickFavListener {
        void onClick(FavListModel.FavListBean bean);
    }
}
