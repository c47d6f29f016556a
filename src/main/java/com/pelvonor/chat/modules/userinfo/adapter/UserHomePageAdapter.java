/*
 * Builds a user's profile page as one RecyclerView list of typed sections: user info, titles,
 * secret and public photos and videos, gifts, interests and blank spacers. Each UserHomePageItem's
 * getType() picks a layout and holder in onCreateViewHolder. onBindViewHolder then dispatches on
 * the holder's class to a setup method that fills it from the item. Public photo and video taps
 * are gated by the item's limit flags, and a blocked tap opens a confirm popup that leads to an
 * upload or verification screen. Taps on the add tiles go to OnItemClickListener. One
 * GiftWallAdapter is kept across binds, and updateFollowStatus and updateName edit fixed rows 0
 * and 1 of the caller's list.
 */
package com.pelvonor.chat.modules.userinfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.UserInfoCommonTitleLayout;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.gift.adapter.GiftWallAdapter;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.modules.me.auth.RealVideoAuthActivity;
import com.pelvonor.chat.modules.userinfo.EditUserInfoActivity;
import com.pelvonor.chat.modules.userinfo.model.UserHomePageItem;
import com.pelvonor.chat.modules.videoauth.AuthVideoPlayActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class UserHomePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids returned by getItemViewType from each item's getType(); onCreateViewHolder
     * matches them by value, so they need not be contiguous, but each one used must be distinct.
     */
    public static final int TYPE_ITEM_HEADER_PICTURE = 1;
    public static final int TYPE_ITEM_USER_INFO = 2; // 基本信息 id，关注数，粉丝数，签名，所在城市
    public static final int TYPE_ITEM_COMMON_TITLE = 4; // 通用的 title
    public static final int TYPE_ITEM_SECRET_PHOTO = 5; // 加密相册，4 张一组
    public static final int TYPE_ITEM_SECRET_VIDEO = 6; // 加密视频，样式与加密相册一致，只是显示封面
    public static final int TYPE_ITEM_GIFTS = 17; // 礼物墙，4 列
    public static final int TYPE_ITEM_QUESTION = 16; // 提问
    public static final int TYPE_ITEM_INTERESTS = 19; // 兴趣

    /**
     * Public photo and video sections, bound with an add tile for the owner and tap-through limits
     * from the item.
     */
    public static final int TYPE_ITEM_PUBLIC_PHOTO = 20;
    public static final int TYPE_ITEM_PUBLIC_VIDEO = 21;

    /**
     * Blank spacer row; it is inflated but matches no branch in onBindViewHolder, so nothing is
     * bound to it.
     */
    public static final int TYPE_ITEM_EMPTY = 18; // 空白 item

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * The caller's list, kept by reference; refresh, updateFollowStatus and updateName change it
     * in place, so the caller's list changes too.
     */
    private List<UserHomePageItem> mData;
    private FrameLayout.LayoutParams mHeaderLayoutParams;
    private OnItemClickListener mListener;
    /**
     * Public flag that updateFollowStatus sets to true before rebinding row 0.
     */
    public boolean refreshBanner = true;
    private HeaderPictureAdapter mHeaderPictureAdapter;
    private QuestionAdapter mQuestionAdapter;
    /**
     * A single gift adapter shared by every GiftViewHolder; mGiftData keeps the list reference it
     * was built from so setupGift can tell when the item's list changes.
     */
    private GiftWallAdapter mGiftAdapter;
    private Object mGiftData;

    /**
     * Builds header params with full parent width and a height equal to the screen width, e.g. a
     * 1080-px-wide screen gives a 1080-px-tall, square-looking header.
     */
    public UserHomePageAdapter(Context mContext, List<UserHomePageItem> mData) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.mData = mData;
        int screenWidth = OtherUtils.getScreenWidth(mContext);
        mHeaderLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Replaces the contents of the shared list rather than the reference, then rebinds every row.
     */
    public void refresh(List<UserHomePageItem> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
         RecyclerView.ViewHolder holder = null;
         switch (viewType) {
             case TYPE_ITEM_USER_INFO: {
                 View view = mInflater.inflate(R.layout.user_home_page_info_adapter_item, parent, false);
                 holder = new UserInfoViewHolder(view);
                 break;
             }
             case TYPE_ITEM_COMMON_TITLE:{
                 View view = mInflater.inflate(R.layout.user_home_page_common_title_item, parent, false);
                 holder = new CommonTitleViewHolder(view);
                 break;
             }
             // Secret videos reuse the secret photo layout because SecretVideoViewHolder inherits
             // the four fl_/sdv_ slot lookups from SecretPhotoViewHolder.
             case TYPE_ITEM_SECRET_VIDEO:{
                 View view = mInflater.inflate(R.layout.user_home_page_secret_photo_item, parent, false);
                 holder = new SecretVideoViewHolder(view);
                 break;
             }
             case TYPE_ITEM_SECRET_PHOTO: {
                 View view = mInflater.inflate(R.layout.user_home_page_secret_photo_item, parent, false);
                 holder = new SecretPhotoViewHolder(view);
                 break;
             }
             case TYPE_ITEM_GIFTS:{
                 View view = mInflater.inflate(R.layout.user_home_page_gift_item, parent, false);
                 holder = new GiftViewHolder(view);
                 break;
             }
             case TYPE_ITEM_INTERESTS:{
                 View view = mInflater.inflate(R.layout.user_home_page_interest_item, parent, false);
                 holder = new InterestViewHolder(view);
                 break;
             }
             case TYPE_ITEM_PUBLIC_PHOTO:{
                 View view = mInflater.inflate(R.layout.user_home_page_public_photo_item, parent, false);
                 holder = new PublicPhotoViewHolder(view);
                 break;
             }
             case TYPE_ITEM_PUBLIC_VIDEO: {
                 View view = mInflater.inflate(R.layout.user_home_page_public_video_item, parent, false);
                 holder = new PublicVideoViewHolder(view);
                 break;
             }
             case TYPE_ITEM_EMPTY:{
                 View view = mInflater.inflate(R.layout.user_home_page_empty, parent, false);
                 holder = new EmptyHolder(view);
                 break;
             }
         }
         return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UserHomePageItem item = mData.get(position);

        if (holder instanceof UserInfoViewHolder){
            setupUserInfo((UserInfoViewHolder) holder, item);
        } else if (holder instanceof CommonTitleViewHolder) {
            setupCommonTitle((CommonTitleViewHolder) holder, item);
        } else if (holder instanceof SecretVideoViewHolder) {
            setupSecretVideo((SecretVideoViewHolder) holder, item);
        } else if (holder instanceof SecretPhotoViewHolder) {
            setupSecretPhoto((SecretPhotoViewHolder) holder, item);
        } else if (holder instanceof  GiftViewHolder) {
            setupGift((GiftViewHolder) holder, item);
        } else if (holder instanceof  InterestViewHolder) {
            setupInterestHolder((InterestViewHolder) holder, item);
        } else if (holder instanceof  PublicPhotoViewHolder) {
            setupPublicPhoto((PublicPhotoViewHolder) holder, item);
        } else if (holder instanceof  PublicVideoViewHolder) {
            setupPublicVideo((PublicVideoViewHolder) holder, item);
        }
    }

    /**
     * Adds one hobby_item chip per interest, with its name as the text; an empty interest list
     * leaves the container empty.
     */
    private void setupInterestHolder(InterestViewHolder holder, UserHomePageItem item) {
        // Clearing first is needed because a recycled holder still holds the previous item's
        // chips, which would otherwise pile up.
        holder.llInterestContainer.removeAllViews();
        for (int i = 0; i < item.getInterests().size(); i++) {
            View view = mInflater.inflate(R.layout.hobby_item, holder.llInterestContainer, false);
            TextView hobby = view.findViewById(R.id.tv_hobby);
            hobby.setText(item.getInterests().get(i).getName());
            holder.llInterestContainer.addView(view);
        }
    }

    private void setupGift(GiftViewHolder holder, UserHomePageItem item) {
        // Created on the first gift bind, and again whenever the item holds a different gift list.
        // Otherwise later binds reuse this same adapter.
        if (mGiftAdapter == null || mGiftData != item.getGifts()) {
            // The check uses reference inequality, so a new list with the same contents still
            // rebuilds the adapter, while items changed inside the same list object do not.
            mGiftData = item.getGifts();
            mGiftAdapter = new GiftWallAdapter(mContext, item.getGifts());
        }

        // Layout manager is attached once per holder. The adapter is replaced when the holder
        // shows an older one. The grid has 4 columns.
        if (holder.recyclerView.getAdapter() == null) {
            holder.recyclerView.setLayoutManager(new GridLayoutManager(holder.recyclerView.getContext(), 4));
        }
        if (holder.recyclerView.getAdapter() != mGiftAdapter) {
            holder.recyclerView.setAdapter(mGiftAdapter);
        }
    }

    /**
     * The listener is set again on every bind; with no OnItemClickListener registered, a tap on
     * the add tile does nothing.
     */
    private  void setupPublicVideo(PublicVideoViewHolder holder, UserHomePageItem item){
        holder.bindData(item);
        holder.viewAdd.setOnClickListener(v -> {
            if (mListener != null) mListener.onAddAuthVideoClick();
        });
    }

    /**
     * Same pattern as the video section; the add tile's visibility itself is decided in
     * PublicPhotoViewHolder.bindData.
     */
    private void setupPublicPhoto(PublicPhotoViewHolder holder, UserHomePageItem item){
        holder.bindData(item);
        holder.viewAdd.setOnClickListener(v -> {
            if (mListener != null) mListener.onAddPictureClick();
        });
    }

    private  void setupSecretPhoto(SecretPhotoViewHolder holder, UserHomePageItem item){
        holder.bindData(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click is consumed without further action
            }
        });
    }

    private void setupSecretVideo(SecretVideoViewHolder holder, UserHomePageItem item) {
        holder.bindData(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click is consumed without further action
            }
        });
    }

    /**
     * Expects item.getUser() to be non-null for this row type.
     */
    private void setupUserInfo(UserInfoViewHolder holder, UserHomePageItem item) {
        User user = item.getUser();

        holder.tvId.setText(String.format("ID: %s", user.getUid()));
        // The city is shown only when it is non-empty and not in the case where the stored own
        // gender is 1 and this user's gender is 2. For example, city "X" with genders 1 and 2
        // leaves the field blank, while genders 2 and 2 show "常住地: X".
        if (!TextUtils.isEmpty(user.getCity()) && !(PreferenceManager.getInstance().getUserGender() == 1 && user.getGender() == 2)){
            holder.tvCity.setText(String.format("常住地: %s", user.getCity()));
        } else {
            // Set explicitly because a recycled holder would otherwise keep the city text from an
            // earlier user.
            holder.tvCity.setText("");
        }
        // Counts are converted with String.valueOf, so a zero count shows as "0", not as a blank
        // field.
        holder.tvFavNumber.setText(String.valueOf(user.getFav_count()));
        holder.tvFollowerNumber.setText(String.valueOf(user.getFollow_count()));
        holder.tvSign.setText(user.getSign());
    }

    private void setupCommonTitle(CommonTitleViewHolder holder, UserHomePageItem item){
        holder.titleLayout.bindData(item.getTitle(), item.isShowArrow());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click is consumed without further action
            }
        });
    }

    /**
     * Assumes row 0 exists and its item carries a non-null User; only that row is rebound, not the
     * whole list.
     */
    public void updateFollowStatus(int status) {
        mData.get(0).getUser().setIs_fav(status);
        refreshBanner = true;
        notifyItemChanged(0);
    }

    /**
     * Assumes row 1 exists with a non-null User; the new remark name shows once row 1 is rebound.
     */
    public void updateName(String name) {
        mData.get(1).getUser().setRemark_name(name);
        notifyItemChanged(1);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Decides which holder onCreateViewHolder builds for this row, based on the item's own type.
     */
    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getType();
    }

    static class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    static class CommonTitleViewHolder extends RecyclerView.ViewHolder {
        UserInfoCommonTitleLayout titleLayout;
        public CommonTitleViewHolder(View itemView) {
            super(itemView);
            // The layout's root view must be a UserInfoCommonTitleLayout, otherwise this cast
            // throws when the holder is created.
            titleLayout = (UserInfoCommonTitleLayout) itemView;
        }
    }

    static class UserInfoViewHolder extends RecyclerView.ViewHolder {
        TextView tvId;
        TextView tvFavNumber;
        TextView tvFollowerNumber;
        TextView tvSign;
        TextView tvCity;
        public UserInfoViewHolder(View itemView) {
            super(itemView);
            tvId = itemView.findViewById(R.id.tv_uid);
            tvFavNumber = itemView.findViewById(R.id.tv_fav_number);
            tvFollowerNumber = itemView.findViewById(R.id.tv_follower_number);
            tvSign = itemView.findViewById(R.id.tv_sign);
            tvCity = itemView.findViewById(R.id.tv_city);
        }
    }

    /**
     * Callbacks for the owner's add tiles in the public photo and public video sections.
     */
    public interface OnItemClickListener {
        void onAddPictureClick();
        void onAddAuthVideoClick();
    }

    /**
     * Shares the parent's four slots and layout, but fills them from the item's video covers
     * instead of its photos.
     */
    static class SecretVideoViewHolder extends SecretPhotoViewHolder {

        public SecretVideoViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(UserHomePageItem item) {
            List<Video> videos = item.getVideos();
            for (int i = 0; i < container.size(); i++) {
                container.get(i).setVisibility(View.INVISIBLE);
            }
            for (int i = 0; i < videos.size(); i++) {
                if (i < container.size()) {
                    container.get(i).setVisibility(View.VISIBLE);
                    draweeViews.get(i).setImageURI(OtherUtils.getFileUrl(videos.get(i).getCover()));
                }
            }
        }
    }

    /**
     * Four fixed slots, where container.get(i) is the frame and draweeViews.get(i) is the image
     * inside it at the same index.
     */
    static class SecretPhotoViewHolder extends RecyclerView.ViewHolder {

        List<View> container = new ArrayList<>();
        List<SimpleDraweeView> draweeViews = new ArrayList<>();

        public SecretPhotoViewHolder(View itemView) {
            super(itemView);
            container.add(itemView.findViewById(R.id.fl_1));
            container.add(itemView.findViewById(R.id.fl_2));
            container.add(itemView.findViewById(R.id.fl_3));
            container.add(itemView.findViewById(R.id.fl_4));

            draweeViews.add(itemView.findViewById(R.id.sdv_1));
            draweeViews.add(itemView.findViewById(R.id.sdv_2));
            draweeViews.add(itemView.findViewById(R.id.sdv_3));
            draweeViews.add(itemView.findViewById(R.id.sdv_4));
        }

        /**
         * Example: with 2 photos, slots 1 and 2 show covers and slots 3 and 4 stay invisible; with
         * 6 photos, only the first four appear.
         */
        public void bindData(UserHomePageItem item) {
            List<Photo> photos = item.getPhotos();
            // INVISIBLE rather than GONE keeps empty slots taking up space, so the filled ones
            // keep their grid positions.
            for (int i = 0; i < container.size(); i++) {
                container.get(i).setVisibility(View.INVISIBLE);
            }
            for (int i = 0; i < photos.size(); i++) {
                if (i < container.size()) {
                    container.get(i).setVisibility(View.VISIBLE);
                    draweeViews.get(i).setImageURI(OtherUtils.getFileUrl(photos.get(i).getCover()));
                }
            }
        }
    }

    /**
     * Six image slots plus an add tile; slots with no photo collapse, and each filled slot opens
     * the viewer or a limit popup.
     */
    static class PublicPhotoViewHolder extends RecyclerView.ViewHolder {

        List<SimpleDraweeView> draweeViews = new ArrayList<>();
        View viewAdd;

        public PublicPhotoViewHolder(View itemView) {
            super(itemView);
            draweeViews.add(itemView.findViewById(R.id.sdv_1));
            draweeViews.add(itemView.findViewById(R.id.sdv_2));
            draweeViews.add(itemView.findViewById(R.id.sdv_3));
            draweeViews.add(itemView.findViewById(R.id.sdv_4));
            draweeViews.add(itemView.findViewById(R.id.sdv_5));
            draweeViews.add(itemView.findViewById(R.id.sdv_6));
            viewAdd = itemView.findViewById(R.id.ll_add);
        }

        public void bindData(UserHomePageItem item) {
            List<Photo> photos = item.getPhotos();
            // Filenames of all photos, in order, captured by every slot's click listener and sent
            // to PhotoViewerActivity as "photo_list".
            final ArrayList<String> list = new ArrayList<>();

            for(int i = 0; i < photos.size(); i++) {
                list.add(photos.get(i).getFilename());
            }

            // Walks all six slots so that slots from an earlier, longer list are hidden when fewer
            // photos are bound.
            for (int i = 0; i < draweeViews.size(); i++) {
                if (i < photos.size()) {
                    draweeViews.get(i).setVisibility(View.VISIBLE);
                    draweeViews.get(i).setImageURI(OtherUtils.getFileUrl(photos.get(i).getFilename()));
                    // A final copy of the index is needed because the anonymous listener cannot
                    // capture the changing loop variable.
                    final int photoIndex = i;
                    draweeViews.get(i).setOnClickListener(new NoDoubleClickListener(500) {
                        @Override
                        public void onNoDoubleClick(View v) {
                            // When limited, only indexes 0 and 1 open the viewer. Example: with 5
                            // photos, tapping index 1 opens the viewer with id 1 and the first two
                            // filenames, while tapping index 3 shows the upload popup.
                            if (item.isLimitPhoto()) {
                                if (photoIndex < 2) {
                                    Intent i = new Intent(v.getContext(), PhotoViewerActivity.class);
                                    i.putExtra("id", photoIndex);
                                    ArrayList<String> fileList = new ArrayList<>();
                                    // subList is copied into a new ArrayList, so the intent extra
                                    // holds at most two names and does not alias list.
                                    if(list.size() > 2) {
                                        fileList.addAll(list.subList(0, 2));
                                    }else{
                                        fileList.addAll(list);
                                    }
                                    i.putStringArrayListExtra("photo_list", fileList);
                                    v.getContext().startActivity(i);
                                } else {
                                    // The popup is shown on MyApplication's top activity, not on
                                    // the tapped view's context; its yes button opens
                                    // EditUserInfoActivity.
                                    PopConfirmView.getInstance()
                                            .setLayoutId(R.layout.customview_popconfirmview2)
                                            .setText(MyApplication.getInstance().getTopAct().getString(R.string.watch_photo_limit_tip))
                                            .setNoText(MyApplication.getInstance().getTopAct().getString(R.string.cancel))
                                            .setYesText(MyApplication.getInstance().getTopAct().getString(R.string.upload))
                                            .setYesClickListener(new NoDoubleClickListener(500) {
                                                @Override
                                                public void onNoDoubleClick(View view) {
                                                    Intent intent = new Intent(view.getContext(), EditUserInfoActivity.class);
                                                    view.getContext().startActivity(intent);
                                                }
                                            })
                                            .show(MyApplication.getInstance().getTopAct());
                                }
                            } else {
                                // Not limited: the viewer gets the tapped index and the full
                                // filename list.
                                Intent i = new Intent(v.getContext(), PhotoViewerActivity.class);
                                i.putExtra("id", photoIndex);
                                i.putStringArrayListExtra("photo_list", list);
                                v.getContext().startActivity(i);
                            }
                        }
                    });
                } else {
                    // GONE collapses unused slots; the click listener set on an earlier bind stays
                    // attached but is not reachable while the slot is hidden.
                    draweeViews.get(i).setVisibility(View.GONE);
                }
            }
            // The add tile shows only on the owner's page with fewer than 6 photos, e.g. 4 photos
            // and isMe gives VISIBLE, while 6 photos gives GONE.
            viewAdd.setVisibility(photos.size() < 6 && item.isMe() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows only the first video of the item: its cover, its duration and a tap to play it, or an
     * add tile when there is none.
     */
    static class PublicVideoViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView sdvCover;
        TextView tvTime;
        View viewAdd;

        public PublicVideoViewHolder(View itemView) {
            super(itemView);
            sdvCover = itemView.findViewById(R.id.sdv_cover);
            tvTime = itemView.findViewById(R.id.tv_time);
            viewAdd = itemView.findViewById(R.id.ll_add);
        }

        public void bindData(UserHomePageItem item) {
            List<Video> videos = item.getVideos();

            // The add tile is hidden whenever there is at least one video, even on the owner's
            // page.
            if (videos.size() > 0) {
                sdvCover.setImageURI(OtherUtils.getFileUrl(videos.get(0).getCover_filename()));
                sdvCover.setVisibility(View.VISIBLE);
                viewAdd.setVisibility(View.GONE);
                // The length is divided by 1000 with integer division before formatting, e.g.
                // 65400 becomes 65; a length of 0 or less shows "00:00" without calling
                // getTimeStr2.
                tvTime.setText(videos.get(0).getLength() > 0
                        ? OtherUtils.getTimeStr2(videos.get(0).getLength() / 1000) : "00:00");
                sdvCover.setOnClickListener(new NoDoubleClickListener(500) {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // Not limited: plays the first video through AuthVideoPlayActivity,
                        // passing the user's uid as a string and their avatar. Limited: shows a
                        // popup whose yes button opens RealVideoAuthActivity.
                        if (!item.isLimitVideo()) {
                            AuthVideoPlayActivity.play(MyApplication.getInstance().getTopAct(),
                                    String.valueOf(item.getUser().getUid()), videos.get(0).getFilename(),
                                    item.getUser().getAvatar(), item.isLimitVideo());
                        } else {
                            PopConfirmView.getInstance()
                                    .setLayoutId(R.layout.customview_popconfirmview2)
                                    .setText(MyApplication.getInstance().getTopAct().getString(R.string.watch_video_limit_tip))
                                    .setNoText(MyApplication.getInstance().getTopAct().getString(R.string.cancel))
                                    .setYesText(MyApplication.getInstance().getTopAct().getString(R.string.upload))
                                    .setYesClickListener(new NoDoubleClickListener(500) {
                                        @Override
                                        public void onNoDoubleClick(View v) {
                                            v.getContext().startActivity(new Intent(v.getContext(), RealVideoAuthActivity.class));
                                        }
                                    }).show(MyApplication.getInstance().getTopAct());
                        }
                    }
                });
            } else {
                // With no videos the cover is hidden and only the owner sees the add tile.
                sdvCover.setVisibility(View.GONE);
                viewAdd.setVisibility(item.isMe() ? View.VISIBLE : View.GONE);
            }

        }
    }

    static class GiftViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recyclerView;

        public GiftViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rv_gift);
        }
    }

    static class InterestViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llInterestContainer;

        public InterestViewHolder(View itemView) {
            super(itemView);
            llInterestContainer = itemView.findViewById(R.id.ll_interest_container);
        }
    }
}
