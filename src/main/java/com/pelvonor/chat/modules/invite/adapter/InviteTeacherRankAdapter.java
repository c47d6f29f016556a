/*
 * Shows a ranked list of users with a rank marker, avatar, nickname, prize text and an optional
 * claim button, and opens HomepageActivity when a row is tapped. Rows are filled from one list
 * that the caller resets with clear and extends with addAll. Tapping the button passes the row's
 * 1-based rank to receive, which calls getPrize on the owning fragment only when that fragment is
 * an InviteTeacherRankFragment.
 */
package com.pelvonor.chat.modules.invite.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.invite.InviteTeacherRankFragment;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class InviteTeacherRankAdapter extends RecyclerView.Adapter<InviteTeacherRankAdapter.ViewHolder> {
    private List<User> mDatas;
    /**
     * Fragment that receives claim requests from the row buttons; it is fixed for the adapter's
     * lifetime.
     */
    private final Fragment fragment;

    public InviteTeacherRankAdapter(Fragment fragment) {
        this.mDatas = new ArrayList<>();
        this.fragment = fragment;
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<User> newDatas) {
        // Read before appending so the inserted range starts at the old end; an empty list makes
        // addAll return false and skips the notification.
        int startIndex = mDatas.size();
        boolean result = mDatas.addAll(newDatas);
        if (result) {
            notifyItemRangeInserted(startIndex, newDatas.size());
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final User user = mDatas.get(position);
        // Positions 0 to 2 get a fixed drawable and hide the number, and from position 3 on the
        // number position + 1 is shown instead. Every branch sets both views since holders are
        // reused.
        if (position == 0) {
            holder.sdv_rank.setVisibility(View.VISIBLE);
            holder.tv_rank.setVisibility(View.GONE);
            holder.sdv_rank.setImageResource(R.drawable.icon_styq_shoutupaihang);
        } else if (position == 1) {
            holder.sdv_rank.setVisibility(View.VISIBLE);
            holder.tv_rank.setVisibility(View.GONE);
            holder.sdv_rank.setImageResource(R.drawable.icon_success);
        } else if (position == 2) {
            holder.sdv_rank.setVisibility(View.VISIBLE);
            holder.tv_rank.setVisibility(View.GONE);
            holder.sdv_rank.setImageResource(R.drawable.icon_supei_huan);
        } else {
            holder.sdv_rank.setVisibility(View.GONE);
            holder.tv_rank.setVisibility(View.VISIBLE);
            holder.tv_rank.setText(String.valueOf(position + 1));
        }
        holder.sdv_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder.tv_name.setText(user.getNickname());
        holder.tv_money.setText(user.getPrize_text() + "");
        String button_text = user.getButton_text();
        holder.btn_receive.setText(button_text);
        // TextUtils.equals treats null as unequal to "1", so a missing flag leaves the button
        // disabled.
        boolean clickable = TextUtils.equals("1", user.getButton_click());
        holder.btn_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is shifted to 1-based, so the row at position
                // 0 asks for prize number 1.
                receive(position + 1);
            }
        });
        // This call must follow setOnClickListener, because setting a listener makes the view
        // clickable again and would undo a false value.
        holder.btn_receive.setClickable(clickable);
        holder.btn_receive.setBackgroundResource(clickable ? R.drawable.item_tab_list_bg : R.drawable.button_accost);
        // A null or empty label hides the button entirely, whatever the clickable flag says.
        holder.btn_receive.setVisibility(TextUtils.isEmpty(button_text) ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(holder.itemView.getContext(), HomepageActivity.class);
                intent.putExtra("uid", Integer.valueOf(user.getUid()));
                holder.itemView.getContext().startActivity(intent);
            }
        });
    }

    private void receive(int num) {
        // With any other fragment type the tap is ignored.
        if (fragment instanceof InviteTeacherRankFragment) {
            ((InviteTeacherRankFragment) fragment).getPrize(num);
        }
    }

    @Override
    public int getItemCount() {
        if (mDatas == null) {
            return 0;
        }
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView sdv_rank;
        private final TextView tv_rank;
        private final SimpleDraweeView sdv_avatar;
        private final TextView tv_name;
        private final TextView tv_money;
        private final Button btn_receive;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            sdv_rank = itemView.findViewById(R.id.selectAll);
            tv_rank = itemView.findViewById(R.id.tv_task_string2);
            sdv_avatar = itemView.findViewById(R.id.sdv_wealth_level);
            tv_name = itemView.findViewById(R.id.tv_redo);
            tv_money = itemView.findViewById(R.id.tv_ratio);
            btn_receive = itemView.findViewById(R.id.btn_receive_vip3);
        }
    }
}
