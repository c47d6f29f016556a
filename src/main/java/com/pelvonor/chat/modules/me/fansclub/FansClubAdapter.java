/*
 * Binds each FansClubModel to a row that shows avatar, name, two text lines, club level, badge
 * state and room or live state. Taps on its four targets are forwarded to an
 * OnFansClubItemClickListener, and they are ignored while no listener is set. The list given to
 * the constructor is kept as the backing list, and refresh clears or appends to it in place.
 */
package com.pelvonor.chat.modules.me.fansclub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.FansClubLevelView;
import com.pelvonor.chat.modules.me.fansclub.model.FansClubModel;
import com.pelvonor.chat.modules.me.fansclub.model.JoinClubData;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class FansClubAdapter extends RecyclerView.Adapter {
	private LayoutInflater mInflater;

	/**
	 * Backing rows: the same list object given to the constructor, changed in place by refresh.
	 */
	private List<FansClubModel> mData;
	private OnFansClubItemClickListener mListener;

	public FansClubAdapter(Context context, List<FansClubModel> data) {
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	public void setOnFansClubItemClickListener(OnFansClubItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new FansClubHolder(mInflater.inflate(R.layout.fans_club_item_layout, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		FansClubHolder holder = (FansClubHolder) viewHolder;
		FansClubModel model = mData.get(position);
		holder.sdvAvatar.setImageURI(OtherUtils.getFileUrl(model.getAvatar()));
		holder.tvName.setText(model.getTitle());
		holder.tvEndTime.setText(model.getText());
		holder.tvHoneyNumber.setText(model.getText2());
		JoinClubData joinClubData = model.getJoin_club_data();
		// The club level arrives as a string and is parsed to an int for the level view.
		holder.clubLevelView.setLevel(joinClubData.getName(), Integer.valueOf(joinClubData.getClub_level()));
		// Badge value "1" means the badge is worn; any other value, including null, shows the
		// prompt to wear it.
		if ("1".equals(joinClubData.getBadge())) {
			holder.tvbadgeStatus.setText("已佩带徽章");
		} else {
			holder.tvbadgeStatus.setText("佩戴徽章");
		}

		// Room status wins over live status when both are "1". The label is hidden when neither is
		// "1", which also clears it on recycled rows.
		if ("1".equals(model.getIn_room())) {
			holder.tvRoomStatus.setVisibility(View.VISIBLE);
			holder.tvRoomStatus.setText("房间中");
		} else if ("1".equals(model.getIs_live())) {
			holder.tvRoomStatus.setVisibility(View.VISIBLE);
			holder.tvRoomStatus.setText("直播中");
		} else {
			holder.tvRoomStatus.setVisibility(View.GONE);
		}

		// Listeners are set again on every bind so a recycled holder reports the model at its
		// current position.
		holder.tvRenew.setOnClickListener(v -> {
			if (mListener != null) {
				mListener.onRenewClick(model);
			}
		});

		holder.tvbadgeStatus.setOnClickListener(v -> {
			if (mListener != null) {
				mListener.onBadgeClick(model);
			}
		});

		holder.sdvAvatar.setOnClickListener(v -> {
			if (mListener != null) {
				mListener.onAvatarClick(model);
			}
		});

		holder.itemView.setOnClickListener(v -> {
			if (mListener != null) {
				mListener.onFansItemClick(model);
			}
		});
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	/**
	 * Replaces all rows when isRefresh is true and appends otherwise, then sends the matching
	 * change notification.
	 */
	public void refresh(boolean isRefresh, List<FansClubModel> list) {
		if (isRefresh) {
			mData.clear();
		}

		// Read after the optional clear, so for an append it is the index of the first new row:
		// with 20 rows and 10 new ones, the insert covers positions 20 to 29.
		int positionStart = mData.size();
		// the server may omit the list entirely
		if (list != null) {
			mData.addAll(list);
		}
		// A full refresh notifies even when list is null, so the cleared rows disappear. An append
		// with a null list changes nothing and notifies nothing.
		if (isRefresh) {
			notifyDataSetChanged();
		} else if (list != null) {
			notifyItemRangeInserted(positionStart, list.size());
		}
	}

	/**
	 * Caches the row's child views, looked up once when the holder is created.
	 */
	static class FansClubHolder extends RecyclerView.ViewHolder {
		SimpleDraweeView sdvAvatar;
		TextView tvName;
		TextView tvbadgeStatus;
		TextView tvRenew;
		TextView tvEndTime;
		TextView tvHoneyNumber;
		FansClubLevelView clubLevelView;
		TextView tvRoomStatus;

		public FansClubHolder(View itemView) {
			super(itemView);
			sdvAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
			tvName = (TextView) itemView.findViewById(R.id.tv_name);
			tvbadgeStatus = (TextView) itemView.findViewById(R.id.tv_badge_status);
			tvRenew = (TextView) itemView.findViewById(R.id.tv_renew);
			tvEndTime = (TextView) itemView.findViewById(R.id.tv_endtime);
			tvHoneyNumber = (TextView) itemView.findViewById(R.id.tv_honey_number);
			clubLevelView = (FansClubLevelView) itemView.findViewById(R.id.fansclublevelview);
			tvRoomStatus = (TextView) itemView.findViewById(R.id.tv_room_status);
		}
	}

	/**
	 * Callbacks for the four tap targets of a row, each given that row's model.
	 */
	public interface OnFansClubItemClickListener {
		void onRenewClick(FansClubModel model);

		void onBadgeClick(FansClubModel model);

		void onAvatarClick(FansClubModel model);

		void onFansItemClick(FansClubModel model);
	}
}
