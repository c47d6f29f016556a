/*
 * Displays a list of film entries, each row showing a cover image and a name, and reports row taps
 * to one optional listener. onBindViewHolder stores the row position in the item view's tag. The
 * click handler, installed once per holder, reads that tag back, so the reported position follows
 * the latest binding as views are recycled.
 */
package com.pelvonor.chat.modules.adolescent.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.adolescent.Film_list;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class FilmAdapter extends RecyclerView.Adapter<FilmAdapter.innerHolder> {

    /**
     * The list is held as given; a null list is shown as empty.
     */
    private final List<Film_list.FilmDataBean> mDatas;
    private OnItemClickListener mOnItemClickListener;

    public FilmAdapter(List<Film_list.FilmDataBean> datas) {
        mDatas = datas;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public innerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = View.inflate(parent.getContext(), R.layout.film_item, null);
        return new innerHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull innerHolder holder, int position) {
        // This tag is the only way the click handler in innerHolder learns the row's current
        // position.
        holder.itemView.setTag(position);
        holder.setData(mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    public class innerHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView mDraweeView;
        public TextView mTvFilmName;

        public innerHolder(@NonNull final View itemView) {
            super(itemView);
            mDraweeView = itemView.findViewById(R.id.iv_film_picture);
            mTvFilmName = itemView.findViewById(R.id.tv_film_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it can be set or replaced after
                    // holders exist; with none set, taps are ignored.
                    if (mOnItemClickListener != null){
                        mOnItemClickListener.onItemClick(itemView, (Integer) itemView.getTag());
                    }
                }
            });
        }

        public void setData(Film_list.FilmDataBean FilmDataBean) {
            // The cover value goes through OtherUtils.getFileUrl before the image view loads it.
            mDraweeView.setImageURI(OtherUtils.getFileUrl(FilmDataBean.getCover()));
            mTvFilmName.setText(FilmDataBean.getName());
        }

    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
}
