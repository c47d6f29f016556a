/*
 * Holds the name, gender/age, last-time and favourite-status views found once in a home-page item
 * view, so callers can fill them without looking them up again.
 */
package com.pelvonor.chat.modules.homepage.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.GenderAndAgeView;

public class HomePageUserInfoViewHolder {
    public TextView tvName;
    public GenderAndAgeView genderView;
    public TextView tvLastTime;
    public ImageView ivFavStatus;
    /**
     * Each lookup assumes itemView's layout has that id; a missing id leaves the matching field
     * null.
     */
    public HomePageUserInfoViewHolder(View itemView) {

        tvName = (TextView) itemView.findViewById(R.id.tv_name);
        genderView = (GenderAndAgeView) itemView.findViewById(R.id.gender_view);
        tvLastTime = (TextView) itemView.findViewById(R.id.tv_last_time);
        ivFavStatus = (ImageView) itemView.findViewById(R.id.iv_fav_status);

    }

}
