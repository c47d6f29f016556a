/*
 * Shows a ranked list of users, where each row gets the user's avatar and nickname, a rank badge,
 * a fade-in on the avatar, and a tap that opens HomepageActivity. The rank comes only from the
 * row's position, so the order in which users are appended is the ranking shown. Callers append
 * pages with addAll or empty the list with clear. The holder looks up its six views once, and
 * every bind resets all of them because holders are recycled between rows.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class IncomeRankAdapter extends RecyclerView.Adapter<IncomeRankAdapter.ViewHolder>{

    private Context context;
    /**
     * Starts empty and is never replaced, so its size is both the item count and the start index
     * for the next insert.
     */
    private List<User> data = new ArrayList<>();

    public IncomeRankAdapter(Context context){
        this.context = context;
    }

    /**
     * Appends after the current rows and notifies only the new range. For example, 10 rows plus 5
     * new ones notifies an insert of 5 at index 10. An empty input makes addAll return false, so
     * nothing is notified.
     */
    public void addAll(List<User> data){
        int d = this.data.size();
        if (this.data.addAll(data)){
            notifyItemRangeInserted(d,data.size());
        }
    }

    public void clear() {
        if (this.data != null) {
            this.data.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public IncomeRankAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout attributes are not turned into
        // RecyclerView layout params here.
        View view = View.inflate(context, R.layout.item_excharge_rank,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IncomeRankAdapter.ViewHolder holder, final int position) {
        final User user = data.get(position);
        holder.iv_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder.tv_nickname.setText(user.getNickname());
        // Positions 0, 1 and 2 hide the number text and show one of three badge drawables. Both
        // views are set in every branch, since a recycled holder keeps whatever a previous row
        // left visible.
        if (position == 0) {
            holder.tv_rank_num.setVisibility(View.GONE);
            holder.iv_rank_num.setBackgroundResource(R.drawable.zbtixian_rank_namber_1);
            holder.iv_rank_num.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            holder.tv_rank_num.setVisibility(View.GONE);
            holder.iv_rank_num.setBackgroundResource(R.drawable.zbtixian_rank_namber_2);
            holder.iv_rank_num.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            holder.tv_rank_num.setVisibility(View.GONE);
            holder.iv_rank_num.setBackgroundResource(R.drawable.zbtixian_rank_namber_3);
            holder.iv_rank_num.setVisibility(View.VISIBLE);
        } else {
            holder.iv_rank_num.setVisibility(View.GONE);
            // The sum is computed first and then joined to the empty string, so position 3 shows
            // "4".
            holder.tv_rank_num.setText(position+1+"");
            holder.tv_rank_num.setVisibility(View.VISIBLE);
        }

        holder.tv_income.setText("1000");
        holder.tv_bonuses.setText("1000");

        // The avatar's alpha restarts from 0 to 1 over 500 ms on every bind, including when a
        // recycled row scrolls back into view.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(holder.iv_avatar, "alpha", 0, 1);
        animator.setDuration(500);
        animator.start();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                // Looks the user up again by the position captured at bind time and passes that
                // user's uid under the "uid" extra.
                intent.putExtra("uid",data.get(position).getUid());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_rank_num;
        private ImageView iv_rank_num;
        private SimpleDraweeView iv_avatar;
        private TextView tv_nickname;
        private TextView tv_income;
        private TextView tv_bonuses;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_rank_num = (ImageView) itemView.findViewById(R.id.iv_rank_num);
            tv_rank_num = (TextView) itemView.findViewById(R.id.tv_rank_num);
            iv_avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            tv_income = (TextView) itemView.findViewById(R.id.tv_income);
            tv_bonuses = (TextView) itemView.findViewById(R.id.tv_bonuses);

        }
    }
}
