/*
 * Binds contact-us conversation entries to a RecyclerView as chat bubbles, placing each entry on
 * the left or right according to its admin id. getItemViewType picks the type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder routes to setupLeftHolder or
 * setupRightHolder. Those methods fill the time, title and avatar, plus at most one media block.
 * Photos go through setupViewPager into a rounded pager with a dot indicator. Tapping a video
 * cover calls onVideoClick, which opens VideoPlayerActivity with a shared-element transition.
 * refresh changes the list passed to the constructor in place, so the caller and the adapter share
 * one list.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.customview.ClickableMovementMethod;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.me.VideoPlayerActivity;
import com.pelvonor.chat.modules.me.model.ContactUsQuestionDetail;
import com.pelvonor.chat.utils.OtherUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ContactUsDetailAdapter extends RecyclerView.Adapter {

    /**
     * View types returned by getItemViewType; onCreateViewHolder treats any value other than
     * TYPE_LEFT as a right-side row.
     */
    private static final int TYPE_LEFT = 1;
    private static final int TYPE_RIGHT = 2;

    private LayoutInflater mInflater;
    /**
     * The constructor stores the caller's list without copying it, and refresh clears and appends
     * to that same object, so it must be mutable.
     */
    private List<ContactUsQuestionDetail> mData;
    /**
     * An Activity rather than a plain Context is needed because onVideoClick builds
     * scene-transition options from it and starts the player with them.
     */
    private Activity mAct;

    public ContactUsDetailAdapter(Activity context, List<ContactUsQuestionDetail> mData) {
        mInflater = LayoutInflater.from(context);
        mAct = context;
        this.mData = mData;
    }

    /**
     * A null newData returns with no change and no notification. With clear true the list is
     * emptied and fully redrawn. Otherwise only the appended range is announced: 5 existing items
     * plus 3 new ones give notifyItemRangeInserted(5, 3).
     */
    public void refresh(boolean clear, List<ContactUsQuestionDetail> newData) {
        if (newData == null) {
            return;
        }

        if (clear) {
            mData.clear();
        }

        // start is read after the optional clear, so it is 0 on a replace and the old size on an
        // append.
        int start = mData.size();
        mData.addAll(newData);
        if (clear) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, newData.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LEFT) {
            return new LeftViewHolder(mInflater.inflate(R.layout.contactus_detail_left_item, parent, false));
        } else {
            return new RightViewHolder(mInflater.inflate(R.layout.contactus_detail_right_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the view type, decides which setup method runs.
        if (holder instanceof LeftViewHolder) {
            setupLeftHolder((LeftViewHolder) holder, position);
        } else if (holder instanceof RightViewHolder) {
            setupRightHolder((RightViewHolder) holder, position);
        }
    }

    /**
     * Each branch sets visibility on every block because holders are recycled. Without this, a
     * holder last used for a video entry would keep showing that video when rebound to a text-only
     * entry.
     */
    private void setupRightHolder(RightViewHolder holder, int position) {
        ContactUsQuestionDetail item = mData.get(position);
        holder.tvTime.setText(item.getCreated_at_text());

        if (TextUtils.isEmpty(item.getTitle())) {
            holder.tvTitle.setVisibility(View.GONE);
            // The text is cleared as well as hidden, so a recycled holder keeps no stale title.
            holder.tvTitle.setText("");
        } else {
            holder.tvTitle.setVisibility(View.VISIBLE);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            // The title is turned into spanned text by MoonUtil.makeSpannableStringTags with
            // arguments 0.6f and 0. The shared ClickableMovementMethod instance is then installed
            // to handle touches on that text.
            spannableStringBuilder.append(MoonUtil.makeSpannableStringTags(holder.tvTitle.getContext(), item.getTitle(), 0.6f, 0));
            holder.tvTitle.setText(spannableStringBuilder);
            holder.tvTitle.setMovementMethod(ClickableMovementMethod.getInstance());
        }
        holder.sdv_avatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
        // Only the first video is shown
        if (item.getVideo_list() != null && item.getVideo_list().size() > 0) {
            holder.flVideoContainer.setVisibility(View.VISIBLE);
            holder.flPhotoContainer.setVisibility(View.GONE);
            ContactUsQuestionDetail.VideoInfo videoInfo = item.getVideo_list().get(0);
            holder.sdvVideoCover.setImageURI(OtherUtils.getFileUrl(videoInfo.getCover()));
            // The lambda captures this entry's videoInfo and is replaced on every bind, so a
            // recycled row opens only the current entry's video. The cover view is passed along as
            // the shared transition element.
            holder.flVideoContainer.setOnClickListener(v -> onVideoClick(holder.sdvVideoCover, videoInfo.getCover(), videoInfo.getUrl()));
        } else if (item.getPhoto_list() != null && item.getPhoto_list().size() > 0) {
            holder.flPhotoContainer.setVisibility(View.VISIBLE);
            holder.flVideoContainer.setVisibility(View.GONE);

            setupViewPager(holder.viewPager, holder.indicator, item.getPhoto_list());
        } else {
            holder.flVideoContainer.setVisibility(View.GONE);
            holder.flPhotoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Left-side counterpart of setupRightHolder with the same binding steps and branch order. Only
     * the inflated layout and the bubble drawable chosen in LeftViewHolder differ.
     */
    private void setupLeftHolder(LeftViewHolder holder, int position) {
        ContactUsQuestionDetail item = mData.get(position);
        holder.tvTime.setText(item.getCreated_at_text());

        if (TextUtils.isEmpty(item.getTitle())) {
            holder.tvTitle.setVisibility(View.GONE);
            holder.tvTitle.setText("");
        } else {
            holder.tvTitle.setVisibility(View.VISIBLE);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(MoonUtil.makeSpannableStringTags(holder.tvTitle.getContext(), item.getTitle(), 0.6f, 0));
            holder.tvTitle.setText(spannableStringBuilder);
            holder.tvTitle.setMovementMethod(ClickableMovementMethod.getInstance());
        }
        holder.sdv_avatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
        // Only the first video is shown
        if (item.getVideo_list() != null && item.getVideo_list().size() > 0) {
            holder.flVideoContainer.setVisibility(View.VISIBLE);
            holder.flPhotoContainer.setVisibility(View.GONE);
            ContactUsQuestionDetail.VideoInfo videoInfo = item.getVideo_list().get(0);
            holder.sdvVideoCover.setImageURI(OtherUtils.getFileUrl(videoInfo.getCover()));
            holder.flVideoContainer.setOnClickListener(v -> onVideoClick(holder.sdvVideoCover, videoInfo.getCover(), videoInfo.getUrl()));
        } else if (item.getPhoto_list() != null && item.getPhoto_list().size() > 0) {
            holder.flPhotoContainer.setVisibility(View.VISIBLE);
            holder.flVideoContainer.setVisibility(View.GONE);

            setupViewPager(holder.viewPager, holder.indicator, item.getPhoto_list());
        } else {
            holder.flVideoContainer.setVisibility(View.GONE);
            holder.flPhotoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Collects each photo's filename into a list of strings for ContactUsDetailItemVpAdapter and
     * attaches that adapter. It then links the indicator to the pager. Both callers pass this
     * method only non-empty photo lists.
     */
    private void setupViewPager(ViewPager viewPager, CirclePageIndicator pagerIndicator, List<ContactUsQuestionDetail.PhotoInfo> item) {
        List<String> photos = new ArrayList<>();
        for (int i = 0; i < item.size(); i++) {
            photos.add(item.get(i).getFilename());
        }
        ContactUsDetailItemVpAdapter adapter = new ContactUsDetailItemVpAdapter(viewPager.getContext(), photos);
        viewPager.setAdapter(adapter);
        pagerIndicator.setViewPager(viewPager);

        // Outline providers and setClipToOutline exist only from Lollipop, so older devices show
        // the pager with square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewPager.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // 12dp is converted with the device's display metrics, giving 36px at density
                    // 3.0. The outline is rebuilt from the view's current width and height each
                    // time it is requested.
                    float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            12, viewPager.getContext().getResources().getDisplayMetrics());
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            viewPager.setClipToOutline(true);
        }
    }

    /**
     * Builds a Video from the cover and video strings as received and starts VideoPlayerActivity.
     * The intent carries extras "video", "from" set to 2 and "showLikeLayout" set to false, with a
     * scene transition bundle built from the tapped view.
     */
    private void onVideoClick(View view, String coverUrl, String videoUrl) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This name must equal the "cover" name passed to makeSceneTransitionAnimation for the
            // shared element to be matched. Transition names exist only from Lollipop.
            view.setTransitionName("cover");
        }
        Video video = new Video();
        video.setCover_filename(coverUrl);
        video.setFilename(videoUrl);
        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(mAct, view, "cover").toBundle();
        mAct.startActivity(new Intent(mAct, VideoPlayerActivity.class).putExtra("video", video).putExtra("from", 2).putExtra("showLikeLayout", false), bundle);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Calling equals on the literal means a null admin_id puts the entry on the left instead
        // of throwing. Only the exact string "0" puts an entry on the right.
        if ("0".equals(mData.get(position).getAdmin_id())) {
            return TYPE_RIGHT;
        }
        return TYPE_LEFT;
    }

    /**
     * Holds the views of a left-side row. The bubble drawable is chosen once at creation from
     * OtherUtils.isRTL(), so a recycled holder keeps it.
     */
    static class LeftViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTime;
        private TextView tvTitle;
        private SimpleDraweeView sdv_avatar;
        private ViewPager viewPager;
        private FrameLayout flPhotoContainer;
        private CirclePageIndicator indicator;
        private FrameLayout flVideoContainer;
        private SimpleDraweeView sdvVideoCover;

        public LeftViewHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvTitle.setBackgroundResource(OtherUtils.isRTL() ? R.drawable.chat_bubbles_right_bg1 : R.drawable.chat_bubbles_left_bg);
            sdv_avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewpager);
            flPhotoContainer = (FrameLayout) itemView.findViewById(R.id.fl_picture_container);
            indicator = (CirclePageIndicator) itemView.findViewById(R.id.indicator);
            // Photo and video containers both get the screen width minus 16dp and 80dp. On a
            // 1080px screen at density 3.0 that is 1080 - 48 - 240 = 792px, so switching between
            // photo and video entries keeps the row height.
            int height = OtherUtils.getScreenWidth(viewPager.getContext()) - OtherUtils.dpToPx(16) - OtherUtils.dpToPx(80);
            flPhotoContainer.getLayoutParams().height = height;
            flVideoContainer = (FrameLayout) itemView.findViewById(R.id.fl_video_container);
            flVideoContainer.getLayoutParams().height = height;
            sdvVideoCover = (SimpleDraweeView) itemView.findViewById(R.id.sdv_video_cover);
        }
    }

    /**
     * Holds the views of a right-side row. The lookups and the container sizing match
     * LeftViewHolder; only the bubble drawables differ.
     */
    static class RightViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTime;
        private TextView tvTitle;
        private SimpleDraweeView sdv_avatar;
        private ViewPager viewPager;
        private FrameLayout flPhotoContainer;
        private CirclePageIndicator indicator;
        private FrameLayout flVideoContainer;
        private SimpleDraweeView sdvVideoCover;

        public RightViewHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvTitle.setBackgroundResource(OtherUtils.isRTL() ? R.drawable.chat_bubbles_left_bg1 : R.drawable.chat_bubbles_right_bg);
            sdv_avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewpager);
            flPhotoContainer = (FrameLayout) itemView.findViewById(R.id.fl_picture_container);
            indicator = (CirclePageIndicator) itemView.findViewById(R.id.indicator);
            int height = OtherUtils.getScreenWidth(viewPager.getContext()) - OtherUtils.dpToPx(16) - OtherUtils.dpToPx(80);
            flPhotoContainer.getLayoutParams().height = height;
            flVideoContainer = (FrameLayout) itemView.findViewById(R.id.fl_video_container);
            flVideoContainer.getLayoutParams().height = height;
            sdvVideoCover = (SimpleDraweeView) itemView.findViewById(R.id.sdv_video_cover);
        }
    }
}
