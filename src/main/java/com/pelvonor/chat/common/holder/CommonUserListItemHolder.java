package com.pelvonor.chat.common.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.UserLiveStatusView;

/**
 * Caches one user list row's child views so binding skips repeated findViewById lookups. A field
 * is null when the inflated layout has no view with that id.
 */
public class CommonUserListItemHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView avatarView;
    public TextView nicknameView;
    public TextView signView;
    public UserLiveStatusView statusView;
    public GenderAndAgeView genderAgeView;
    public View onlineStatus;
    public TextView tvOnline;
    public View mAuthView;

    public CommonUserListItemHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.avatar);
        nicknameView = itemView.findViewById(R.id.nickname);
        signView = itemView.findViewById(R.id.sign);
        statusView = itemView.findViewById(R.id.user_status_view);
        genderAgeView = itemView.findViewById(R.id.gender_age_view);
        onlineStatus = itemView.findViewById(R.id.online_status);
        tvOnline = itemView.findViewById(R.id.tv_online);
        mAuthView = itemView.findViewById(R.id.auth_view);
    }
}
