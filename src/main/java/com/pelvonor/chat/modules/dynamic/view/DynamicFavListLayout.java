/*
 * Shows a row of small round avatars for the users who liked a dynamic post, wrapped by the
 * FlowLayout parent. The owner calls setLikeList with a Glide RequestManager and the like list,
 * and each call rebuilds every child from scratch. All children share the single LayoutParams
 * built in init, and tapping an avatar opens HomepageActivity with that user's uid.
 */
package com.pelvonor.chat.modules.dynamic.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bumptech.glide.RequestManager;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.CircleImageView;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.model.Likes_info;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class DynamicFavListLayout extends FlowLayout {

    /**
     * One instance is shared by every avatar child, so changing it changes the size and margins of
     * all of them.
     */
    private LinearLayout.LayoutParams mItemParams;

    public DynamicFavListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DynamicFavListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicFavListLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Each avatar is 30 dp square with 3 dp on every side, so one item takes 36 dp of row
        // space.
        mItemParams = new LinearLayout.LayoutParams(OtherUtils.dpToPx(30),OtherUtils.dpToPx(30));
        mItemParams.setMargins(OtherUtils.dpToPx(3),OtherUtils.dpToPx(3),OtherUtils.dpToPx(3),OtherUtils.dpToPx(3));
    }

    public void setLikeList(RequestManager glide, List<Likes_info> list) {
        // Clearing first keeps repeated calls from stacking duplicates; an empty list leaves the
        // layout empty, while a null list throws when the loop starts.
        removeAllViews();
        for (Likes_info user :
                list) {
            // Inflating with a null parent drops any layout params from the item XML, which is why
            // the shared params are applied right after adding.
            CircleImageView imageView = (CircleImageView) LayoutInflater.from(getContext()).inflate(R.layout.dynamic_fav_avatar_item, null);
            addView(imageView);
            imageView.setLayoutParams(mItemParams);
            glide.load(OtherUtils.getFileUrl(user.getAvatar()))
                    .placeholder(R.drawable.avatar_default)
                    .into(imageView);
            // The lambda captures this item's user, so each avatar opens its own profile through
            // the uid extra.
            imageView.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), HomepageActivity.class);
                intent.putExtra("uid", user.getUid());
                getContext().startActivity(intent);
            });
        }
    }
}
