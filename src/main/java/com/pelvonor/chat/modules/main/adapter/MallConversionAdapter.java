/*
 * Shows a list of FavListModel.FavListBean entries as rows with a level badge, a nickname and an
 * avatar. A tap on a row's send text is reported by adapter position to one OnItemClickListener.
 * The list comes in from outside through setdData and is read directly by getItemCount and
 * onBindViewHolder. A listener has to be set before any send tap can be handled.
 */
package com.pelvonor.chat.modules.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.modules.me.model.FavListModel;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class MallConversionAdapter extends RecyclerView.Adapter<MallConversionAdapter.MallHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Null until setdData is called; getItemCount then reports zero, so no row is ever bound
     * against a missing list.
     */
    private List<FavListModel.FavListBean> datas;

    private OnItemClickListener mListener;


    public MallConversionAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public MallHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MallHolder(mInflater.inflate(R.layout.adapter_mall_conversion, parent, false));
    }

    @Override
    public void onBindViewHolder(MallHolder holder, final int position) {
        FavListModel.FavListBean bean = datas.get(position);
        // live_level must hold a decimal integer string, for example "3" gives the level view 3;
        // Integer.parseInt throws NumberFormatException for anything else.
        holder.mIvLevel.setLiveLevel(Integer.parseInt(bean.live_level));
        holder.mTvName.setText(bean.nickname);
        holder.mSdvAvatar.setImageURI(OtherUtils.getFileUrl(bean.avatar));
        // The position captured here is the one at bind time, so the listener receives the row
        // index as it was when this row was last bound.
        holder.mTvSend.setOnClickListener(new NoDoubleClickListener(100) {
            @Override
            public void onNoDoubleClick(View v) {
                mListener.setOnItemClickListener(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas != null ? datas.size() : 0;
    }

    public class MallHolder extends RecyclerView.ViewHolder {

        public LevelView mIvLevel;
        public SimpleDraweeView mSdvAvatar;
        public TextView mTvName;
        public TextView mTvSend;

        public MallHolder(View itemView) {
            super(itemView);
            mIvLevel = (LevelView) itemView.findViewById(R.id.iv_level);
            mSdvAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvSend = (TextView) itemView.findViewById(R.id.tv_send);
        }
    }

    /**
     * Only swaps the list reference; nothing here notifies the adapter, so the caller has to
     * refresh the RecyclerView after setting new data.
     */
    public void setdData(List<FavListModel.FavListBean> datas) {
        this.datas = datas;
    }

    public interface OnItemClickListener {
        void setOnItemClickListener(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }
}
