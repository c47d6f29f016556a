/*
 * Shows recommended users, each with an avatar, nickname and gender/age badge, plus a check mark
 * that is toggled by tapping the avatar. Each refreshData call marks every loaded user as
 * selected. Selected ids live in selectUser, which getSelectUser joins into a comma-separated
 * string. A toggle rebinds the row with a payload, and that path only redraws the check mark.
 * Avatar load success or failure is reported to an optional listener.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.modules.index.model.RecommendUser;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class RandomUserListAdapter extends RecyclerView.Adapter<RandomUserListAdapter.ViewHolder> {

    private Context context;
    private List<RecommendUser.RecommendUserItem> mData = new ArrayList<>();
    /**
     * Square avatar side in pixels, half of the screen width minus 44dp and 24dp; at 1080px wide
     * and density 3 that is (1080 - 132 - 72) / 2 = 438.
     */
    private int avatarSize = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(44) - OtherUtils.dpToPx(24)) / 2;
    /**
     * Used as a set, with the id as both key and value; ArrayMap orders keys by hash, so the
     * iteration order is not the list order.
     */
    private Map<String, String> selectUser = new ArrayMap<>();
    private OnLoadImgListener mListener;

    public RandomUserListAdapter(Context context) {
        this.context = context;
    }

    public void refreshData(List<RecommendUser.RecommendUserItem> list) {
        mData.clear();
        // Clears the old selection, then preselects every user in the new list; duplicate ids
        // collapse into one entry.
        selectUser.clear();
        mData.addAll(list);
        for (RecommendUser.RecommendUserItem item : list) {
            selectUser.put(item.getId(), item.getId());
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_random_user_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        final RecommendUser.RecommendUserItem item = mData.get(position);
        // A non-empty payload means only the selection changed, so the row skips rebuilding the
        // Fresco controller and reloading the avatar.
        if (payloads.size() > 0) {
            if (selectUser.containsKey(item.getId())) {
                holder.iv_select.setImageResource(R.drawable.ic_checked);
            } else {
                holder.iv_select.setImageResource(R.drawable.all_default);
            }
        } else {
            holder.genderview.setData(item.getGender(), item.getAge());
            holder.tv_nickname.setText(item.getNickname());

            // A new listener is made on every full bind, so the callbacks fire once per avatar
            // load, including rebinds of the same user.
            BaseControllerListener controllerListener = new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    if (mListener != null) mListener.onLoadImgSuc();
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    if (mListener != null) mListener.onLoadImgFail();
                }
            };
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(OtherUtils.getFileUrl(item.getAvatar()))
                    .setAutoPlayAnimations(true)
                    .setControllerListener(controllerListener)
                    .build();
            holder.sdv_avatar.setController(controller);
            if (selectUser.containsKey(item.getId())) {
                holder.iv_select.setImageResource(R.drawable.ic_checked);
            } else {
                holder.iv_select.setImageResource(R.drawable.all_default);
            }
            // Updates the icon at once, then notifyItemChanged with payload 0 goes back through
            // the payload-only path above.
            holder.sdv_avatar.setOnClickListener(v -> {
                if (selectUser.containsKey(item.getId())) {
                    selectUser.remove(item.getId());
                    holder.iv_select.setImageResource(R.drawable.all_default);
                } else {
                    selectUser.put(item.getId(), item.getId());
                    holder.iv_select.setImageResource(R.drawable.ic_checked);
                }
                notifyItemChanged(position, 0);
            });
        }

    }

    public void setOnLoadImgListener(OnLoadImgListener listener) {
        mListener = listener;
    }

    public String getSelectUser() {
        // Returns null when nothing is selected; otherwise it returns the ids joined by commas
        // with the trailing comma cut off, for example ids 12 and 34 give "12,34" in map order.
        if (selectUser.size() <= 0) return null;
        Iterator<String> it = selectUser.keySet().iterator();
        String ids = "";
        while (it.hasNext()) {
            ids = ids + it.next();
            ids = ids + ",";
        }
        ids = ids.substring(0, ids.length() - 1);
        return ids;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // An empty payload list forces the full bind path.
        onBindViewHolder(holder, position, new ArrayList<>());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView sdv_avatar;
        private GenderAndAgeView genderview;
        private TextView tv_nickname;
        private ImageView iv_select;

        public ViewHolder(View view) {
            super(view);
            sdv_avatar = (SimpleDraweeView) view.findViewById(R.id.sdv_avatar);
            // Sizes the avatar once per holder; the cast requires the avatar's parent to be a
            // ConstraintLayout.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) sdv_avatar.getLayoutParams();
            params.width = avatarSize;
            params.height = avatarSize;
            genderview = (GenderAndAgeView) view.findViewById(R.id.genderview);
            tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
            iv_select = (ImageView) view.findViewById(R.id.tv_select);
        }
    }

    public interface OnLoadImgListener {
        void onLoadImgSuc();

        void onLoadImgFail();
    }
}
