/*
 * Shows a ranked list of users and their earned amounts in a RecyclerView. setData takes the users
 * from the model's last_days_money list. Each bind then reads the user at that position. The first
 * three positions show medal backgrounds, and the others show a 1-based rank number. Every row
 * shows the avatar, the live level, the nickname and an amount prefixed with a yuan sign.
 */
package com.pelvonor.chat.modules.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.User_make_money_list;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;

public class MakeMoneyRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Starts empty so binding and counting work before setData is called.
     */
    private ArrayList<User> data = new ArrayList<>();

    public MakeMoneyRankAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The list starts empty and is swapped for the model's list only when the model is non-null.
     * The adapter is not notified here, so a refresh must follow the call.
     */
    public void setData(User_make_money_list user_make_money_list) {
        data = new ArrayList<>();
        if (user_make_money_list != null) {
            data = user_make_money_list.getLast_days_money();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the stored activity rather than the parent's context, and
        // attachToRoot is false so RecyclerView can add them itself.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.make_money_rank_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The rank comes from the position alone, so the data must already be ordered from highest
        // to lowest.
        switch (position) {
            case 0:
                ((ViewHolder) holder).tv_rank.setBackgroundResource(R.drawable.diamondranking_first);
                ((ViewHolder) holder).tv_rank.setText("");
                break;
            case 1:
                ((ViewHolder) holder).tv_rank.setBackgroundResource(R.drawable.diamondranking_second);
                ((ViewHolder) holder).tv_rank.setText("");
                break;
            case 2:
                ((ViewHolder) holder).tv_rank.setBackgroundResource(R.drawable.diamondranking_third);
                ((ViewHolder) holder).tv_rank.setText("");
                break;

            // Holders are recycled, so the medal background is cleared here. Position 3, for
            // example, shows the text "4".
            default:
                ((ViewHolder) holder).tv_rank.setBackgroundDrawable(null);
                ((ViewHolder) holder).tv_rank.setText(String.valueOf(position + 1));
        }

        OtherUtils.displayImage(activity, data.get(position).getAvatar(), ((ViewHolder) holder).avatar);
        // LevelView turns the numeric live level into its own display.
        int live_level = data.get(position).getLive_level();
        ((ViewHolder) holder).iv_level.setLiveLevel(live_level);
        ((ViewHolder) holder).nickname.setText(data.get(position).getNickname());
        String money = "￥" + OtherUtils.format3Num(data.get(position).getRmb());
        ((ViewHolder) holder).money.setText(money);

    }

    @Override
    public long getItemId(int position) {
        // Uses the user's uid as the row id instead of the position.
        return data.get(position).getUid();
    }

    @Override
    public int getItemCount() {
        // Also covers a null list, which can come from the model's getter, by reporting zero rows.
        if (data != null && data.size() > 0) {
            return data.size();
        }
        return 0;
    }


    /**
     * Looks up the row's views once per holder so binding does not search the layout again.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        LevelView iv_level;
        TextView nickname, money, tv_rank;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_rank = itemView.findViewById(R.id.tv_rank);
            avatar = itemView.findViewById(R.id.avatar);
            nickname = itemView.findViewById(R.id.nickname);
            money = itemView.findViewById(R.id.money);
            iv_level = itemView.findViewById(R.id.iv_level);
        }
    }
}
