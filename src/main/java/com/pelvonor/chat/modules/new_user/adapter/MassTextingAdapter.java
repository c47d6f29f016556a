/*
 * Backs a RecyclerView list of new users in which each row can be ticked to choose recipients.
 * refresh loads or appends rows, and onBindViewHolder draws each row and keeps its checkbox in
 * step with selectedItems. Row taps add or remove that user, then report through the listener
 * whether every loaded row is picked. setMassAllViewState switches select-all from outside, and
 * getSelectedUidString joins the picked uids with commas. The listener has to be set before the
 * first row tap, since each tap calls it.
 */
package com.pelvonor.chat.modules.new_user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.new_user.model.NewUserModel;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * List of new users, each with a checkbox, for picking mass-message recipients. Picks are kept as
 * User copies in selectedItems and matched by uid. allState is the "select all" mode, in which
 * every loaded row, and every row loaded or bound later, is added to the picks.
 */
public class MassTextingAdapter extends RecyclerView.Adapter<MassTextingAdapter.ViewHolder> {
    private boolean allState;

    /**
     * Called after every row tap with true only when the pick count equals the loaded row count.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void OnItemClick(boolean isAll);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatarView;
        public TextView nicknameView;
        public TextView signView;
        public GenderAndAgeView genderAgeView;
        public SimpleDraweeView sdvCountryFlag;
        public View onlineStatus;
        public CheckBox mCbMassMessage;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
            nicknameView = itemView.findViewById(R.id.nickname);
            signView = itemView.findViewById(R.id.sign);
            genderAgeView = itemView.findViewById(R.id.gender_age_view);
            sdvCountryFlag = itemView.findViewById(R.id.sdv_country_flag);
            onlineStatus = itemView.findViewById(R.id.online_status);
            mCbMassMessage = itemView.findViewById(R.id.cb_mass_message);
        }
    }

    /**
     * Rows in display order; positions passed to getItem and the click handlers index into this
     * list.
     */
    private List<NewUserModel.NewUserBean> data = new ArrayList<>();
    /**
     * One User per picked uid, because every add in this class is guarded by isSelected.
     */
    private List<User> selectedItems = new ArrayList<>();
    private Context context;

    public MassTextingAdapter(Context context) {
        this.context = context;
    }

    /**
     * With isRefresh the list, the picks and select-all mode all start over. Otherwise rows are
     * appended and only the new range is notified, e.g. 20 rows plus 10 gives
     * notifyItemRangeInserted(20, 10).
     */
    public void refresh(boolean isRefresh, List<NewUserModel.NewUserBean> data_tmp) {
        if (isRefresh) {
            this.data.clear();
            this.selectedItems.clear();
            allState=false;
        }
        // Taken before addAll, so it is the index of the first appended row.
        int start = data.size();
        this.data.addAll(data_tmp);
        // New rows are picked at once, so getSelectedItems and verificationSelected count them
        // even before they scroll into view.
        if (allState) setMassAllViewState(true);
        if (isRefresh) notifyDataSetChanged();
        else notifyItemRangeInserted(start, data_tmp.size());
    }

    public List<NewUserModel.NewUserBean> getData() {
        return data;
    }

    public NewUserModel.NewUserBean getItem(int position) {
        return data.get(position);
    }

    /**
     * The list itself is returned, so a caller's changes alter the picks.
     */
    public List<User> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Turning select-all off drops every pick. Turning it on picks every loaded row that is not
     * picked yet, whether or not it has been bound.
     */
    public void setMassAllViewState(boolean mAllState) {
        allState = mAllState;
        if(!mAllState)selectedItems.clear();
        else for (NewUserModel.NewUserBean item : data) {
            // Every uid must parse as an int, or Integer.parseInt throws NumberFormatException.
            if (!isSelected(Integer.parseInt(item.getUid()))) addSelected(item);
        }
    }

    /**
     * The copy keeps only uid, avatar and nickname.
     */
    private void addSelected(NewUserModel.NewUserBean item) {
        User tmp = new User();
        tmp.setUid(Integer.parseInt(item.getUid()));
        tmp.setAvatar(item.getAvatar());
        tmp.setNickname(item.getNickname());
        selectedItems.add(tmp);
    }

    /**
     * Linear scan, so its cost grows with the number of picks.
     */
    private boolean isSelected(int uid) {
        boolean flag = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getUid() == uid) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Removes only the first matching pick; an absent uid leaves the list unchanged.
     */
    private void removeSelected(int uid) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getUid() == uid) {
                selectedItems.remove(i);
                break;
            }
        }
    }

    /**
     * No trailing comma: picks 5 and 9 give "5,9", one pick 5 gives "5", and no picks give "".
     */
    public String getSelectedUidString() {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < selectedItems.size(); ) {
            buffer.append(selectedItems.get(i).getUid());
            buffer.append(++i == selectedItems.size() ? "" : ",");
        }
        return buffer.toString();
    }

    /**
     * Compares counts only, e.g. 20 loaded with 20 picked reports true and 19 picked reports
     * false.
     */
    public void verificationSelected() {
        if (selectedItems.size() == data.size()) {
            listener.OnItemClick(true);
        } else {
            listener.OnItemClick(false);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.new_user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NewUserModel.NewUserBean item = getItem(position);
        holder.nicknameView.setText(item.getNickname());
        holder.signView.setText(item.getSign());
        holder.avatarView.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
        holder.genderAgeView.setData(String.valueOf(item.getGender()), String.valueOf(item.getAge()));
        holder.sdvCountryFlag.setImageURI(OtherUtils.getFileUrl(item.getCountry_flag()));
        // Hidden only for the exact string "0"; any other value, null included, shows the
        // indicator.
        holder.onlineStatus.setVisibility(TextUtils.equals(item.getIs_online(), "0") ? View.GONE : View.VISIBLE);

        // Parsed once and shared by the binding below and the tap handler.
        final int uid = Integer.parseInt(item.getUid());
        if (allState) {
            // rebinding must not add the same user twice
            if (!isSelected(uid)) addSelected(item);
            holder.mCbMassMessage.setChecked(true);
        } else {
            // Holders are recycled, so the checkbox is set both ways here or it would keep the
            // state of the row it last showed.
            if (isSelected(uid)) {
                holder.mCbMassMessage.setChecked(true);
            } else {
                holder.mCbMassMessage.setChecked(false);
            }
        }

        holder.itemView.setOnClickListener(v -> {
            if (isSelected(uid)) {
                // Unticking any row leaves select-all mode, so later binds and appends stop
                // re-picking rows on their own.
                allState=false;
                removeSelected(uid);
                holder.mCbMassMessage.setChecked(false);
            } else {
                addSelected(item);
                holder.mCbMassMessage.setChecked(true);
            }
            verificationSelected();
            // Rebinds the row so its checkbox is redrawn from selectedItems.
            notifyItemChanged(position);
        });
        holder.avatarView.setOnClickListener(view -> {
            Intent intent = new Intent(context, HomepageActivity.class);
            // The uid goes to HomepageActivity as a string extra.
            intent.putExtra("uid", data.get(position).getUid());
            ((Activity) context).startActivityForResult(intent, 1);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /*===== 监听回调 =====*/
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
