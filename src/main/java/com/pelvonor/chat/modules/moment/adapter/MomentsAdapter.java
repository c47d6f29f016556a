/*
 * Feeds a RecyclerView of moments, optionally topped by one banner row taken from an ad entry.
 * When the banner is present it takes adapter position 0 and every moment shifts down by one, so
 * getItemCount, getItemViewType and onBindViewHolder must apply the same offset. Each moment row
 * shows text, an optional comment and either one sized picture, a grid of up to nine, or none, and
 * taps go to a MomentClickListener. A single picture's display size is measured once by a Glide
 * listener and remembered per url in mSizeCaches for later binds.
 */
package com.pelvonor.chat.modules.moment.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.GlideApp;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.modules.index.ADHelper;
import com.pelvonor.chat.modules.moment.MomentClickListener;
import com.pelvonor.chat.modules.moment.model.Moment;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.ImageSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MomentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * HEADER is returned only for position 0 and only while mHeader is non-null.
     */
    public static final int ITEM_TYPE_HEADER = 1;
    public static final int ITEM_TYPE_NORMAL = 2;

    /**
     * Null means there is no banner row.
     */
    private Ad_list.AdListBean mHeader;
    private Context mContext;
    /**
     * This is the caller's list itself; refresh() clears and appends to it in place.
     */
    private List<Moment> mData;
    private LayoutInflater mInflater;
    private MomentClickListener mListener;

    /**
     * Holds the display size of each single picture, keyed by the raw image string from Moment
     * rather than the file URL. Entries are added on first load and never removed.
     */
    private Map<String, ImageSize> mSizeCaches;

    /**
     * Sets the widest a single picture may be, which is the screen width less 80dp.
     */
    private int mSingleImageMaxWidth;

    public void setMomentClickListener(MomentClickListener listener) {
        this.mListener = listener;
    }

    public MomentsAdapter(Context context, List<Moment> data, Ad_list.AdListBean header) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mHeader = header;
        mContext = context;

        mSizeCaches = new ArrayMap<>();

        mSingleImageMaxWidth = OtherUtils.getScreenWidth(context) - OtherUtils.dpToPx(80);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER) {
            return new HeaderHolder(mInflater.inflate(R.layout.moment_item_header, parent, false));
        } else {
            return new MomentHolder(mInflater.inflate(R.layout.moment_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With a banner, adapter position 1 is mData index 0. The banner row itself arrives as -1,
        // which setupBanner does not use.
        if (mHeader != null) {
            position = position - 1;
        }
        if (holder instanceof MomentHolder) {
            setupMomentItem((MomentHolder) holder, position);
        } else {
            setupBanner((HeaderHolder) holder);
        }
    }

    /**
     * Holders are recycled, so every visibility and click listener is set again on each bind for
     * this moment.
     */
    private void setupMomentItem(MomentHolder holder, int position) {
        final Moment moment = mData.get(position);

        holder.tvTime.setText(moment.getTime());
        holder.tvName.setText(moment.getNickname());
        holder.sdvAvatar.setImageURI(OtherUtils.getFileUrl(moment.getAvatar()));
        holder.tvShareNumber.setText(moment.getShare_num());
        holder.tvContent.setText(moment.getText_content());

        // An empty or null comment hides the whole copy block.
        if (TextUtils.isEmpty(moment.getComment())) {
            holder.viewCopyContainer.setVisibility(View.GONE);
        } else {
            holder.viewCopyContainer.setVisibility(View.VISIBLE);
            holder.tvComment.setText(moment.getComment());
        }

        final List<String> image = moment.getImage();
        // There are three layouts: no images hides both picture views, one image uses the single
        // sized view, and two or more use the grid.
        if (image == null || image.size() == 0) {
            holder.ivSinglePicture.setVisibility(View.GONE);
            holder.viewMultPictures.setVisibility(View.GONE);
        } else if (image.size() == 1) {
            holder.viewMultPictures.setVisibility(View.GONE);
            holder.ivSinglePicture.setVisibility(View.VISIBLE);

            holder.ivSinglePicture.setOnClickListener(v -> {
                if (mListener != null)
                    mListener.onPictureClick(holder.ivSinglePicture, image.get(0));
            });

            // sizes are cached by image url once the image has been measured
            if (mSizeCaches.containsKey(image.get(0))) {
                // The cached size is applied before loading, so the row takes its final height at
                // once.
                ImageSize size = mSizeCaches.get(image.get(0));
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.ivSinglePicture.getLayoutParams();
                layoutParams.width = size.width;
                layoutParams.height = size.height;
                holder.ivSinglePicture.setLayoutParams(layoutParams);

                GlideApp.with(mContext).load(OtherUtils.getFileUrl(image.get(0))).into(holder.ivSinglePicture);
            } else {
                // On the first load of this url, the view keeps its current size until
                // MyRequestListener measures the loaded image and stores the result.
                GlideApp.with(mContext).load(OtherUtils.getFileUrl(image.get(0))).addListener(new MyRequestListener(position, holder.ivSinglePicture, image.get(0))).into(holder.ivSinglePicture);
            }
        } else {
            holder.ivSinglePicture.setVisibility(View.GONE);
            holder.viewMultPictures.setVisibility(View.VISIBLE);

            int imageSize = image.size();
            // visibleRows is the index of the last grid row needed at three images per row. Two or
            // three images give 0, four to six give 1, and seven to nine give 2.
            int visibleRows = imageSize / 3 + ((imageSize % 3 == 0) ? -1 : 0);
            for (int i = 0; i < holder.llRows.size(); i++) {
                // The i == 0 test keeps the first row visible. With more than nine images
                // visibleRows reaches 3, and all rows show.
                if (i == 0 || i <= visibleRows) {
                    holder.llRows.get(i).setVisibility(View.VISIBLE);
                } else {
                    holder.llRows.get(i).setVisibility(View.GONE);
                }
            }

            // Only nine grid views exist, so images past the ninth are not shown.
            for (int i = 0; i < holder.imageViews.size(); i++) {
                if (i < imageSize) {
                    holder.imageViews.get(i).setVisibility(View.VISIBLE);
                    GlideApp.with(mContext).load(OtherUtils.getFileUrl(image.get(i))).centerCrop().into(holder.imageViews.get(i));

                    // index is copied to a final local so each listener reports its own cell and
                    // url.
                    final int index = i;
                    holder.imageViews.get(i).setOnClickListener(v -> {
                        if (mListener != null)
                            mListener.onPictureClick(holder.imageViews.get(index), image.get(index));
                    });
                } else {
                    // INVISIBLE keeps an empty cell's space, unlike GONE, so a partly filled row
                    // stays aligned with full ones.
                    holder.imageViews.get(i).setVisibility(View.INVISIBLE);
                }
            }
        }

        holder.viewShare.setOnClickListener(v -> {
            if (mListener != null)
                mListener.shareMoment(moment);
        });

        holder.viewCopyComment.setOnClickListener(v -> {
            if (mListener != null)
                mListener.copyComment(moment.getComment());
        });
    }

    /**
     * This is called only for the header view type, which exists only while mHeader is non-null.
     */
    private void setupBanner(HeaderHolder headerHolder) {
        headerHolder.sdvBanner.setImageURI(OtherUtils.getFileUrl(mHeader.getContent()));
        headerHolder.itemView.setOnClickListener(v -> ADHelper.setClick(mContext, mHeader.getCustom()));
    }

    /**
     * With isRefresh true the list is replaced; otherwise data is appended. start is read before
     * addAll, the old row count with the header, so it is the adapter position of the first new
     * moment.
     */
    public void refresh(boolean isRefresh, List<Moment> data) {
        if (isRefresh)
            mData.clear();

        int start = getItemCount();
        // data must be non-null, because addAll throws on null.
        mData.addAll(data);
        if (isRefresh)
            notifyDataSetChanged();
        else
            notifyItemRangeInserted(start, data.size());
    }

    /**
     * Passing null removes the banner row. Either way every moment's position shifts by one, hence
     * the full notifyDataSetChanged.
     */
    public void refreshBanner(Ad_list.AdListBean banner) {
        this.mHeader = banner;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mHeader == null ? mData.size() : mData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && mHeader != null) {
            return ITEM_TYPE_HEADER;
        } else {
            return ITEM_TYPE_NORMAL;
        }
    }

    /**
     * The nine grid cells and three rows are collected into lists in id order so the bind code can
     * index them by image number.
     */
    static class MomentHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdvAvatar;
        TextView tvName;
        TextView tvShareNumber;
        TextView tvContent;
        TextView tvComment;
        TextView tvTime;
        View viewShare;
        View viewCopyComment;
        View viewCopyContainer;
        View viewMultPictures;
        ImageView ivSinglePicture;

        List<View> llRows;
        List<ImageView> imageViews;

        public MomentHolder(View itemView) {
            super(itemView);
            sdvAvatar = itemView.findViewById(R.id.sdv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvShareNumber = itemView.findViewById(R.id.tv_share_number);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvComment = itemView.findViewById(R.id.tv_comment);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivSinglePicture = itemView.findViewById(R.id.iv_moment_single_picture);

            viewShare = itemView.findViewById(R.id.ll_share);
            viewCopyComment = itemView.findViewById(R.id.ll_copy_comment);
            viewCopyContainer = itemView.findViewById(R.id.ll_comment_container);

            viewMultPictures = itemView.findViewById(R.id.ll_moment_pics);

            llRows = new ArrayList<>();
            llRows.add(itemView.findViewById(R.id.ll_row_1));
            llRows.add(itemView.findViewById(R.id.ll_row_2));
            llRows.add(itemView.findViewById(R.id.ll_row_3));

            imageViews = new ArrayList<>();
            imageViews.add(itemView.findViewById(R.id.iv_01));
            imageViews.add(itemView.findViewById(R.id.iv_02));
            imageViews.add(itemView.findViewById(R.id.iv_03));
            imageViews.add(itemView.findViewById(R.id.iv_04));
            imageViews.add(itemView.findViewById(R.id.iv_05));
            imageViews.add(itemView.findViewById(R.id.iv_06));
            imageViews.add(itemView.findViewById(R.id.iv_07));
            imageViews.add(itemView.findViewById(R.id.iv_08));
            imageViews.add(itemView.findViewById(R.id.iv_09));
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdvBanner;

        public HeaderHolder(View itemView) {
            super(itemView);
            sdvBanner = itemView.findViewById(R.id.sdv_banner);
        }
    }

    /**
     * Glide callback for a single picture with no cached size; it sizes the view and fills
     * mSizeCaches.
     */
    private class MyRequestListener implements RequestListener<Drawable> {
        private int position;
        private ImageView imageView;
        private String url;

        public MyRequestListener(int position, ImageView imageView, String url) {
            this.position = position;
            this.imageView = imageView;
            this.url = url;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // Returning false leaves failure handling to Glide. No size is cached, so the next
            // bind loads with a listener again.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            ImageSize size = null;

            // Drawables without an intrinsic size report -1, and such non-positive values skip
            // sizing and caching.
            int width = resource.getIntrinsicWidth();
            int height = resource.getIntrinsicHeight();
            if (width > 0 && height > 0) {
                // The picture is fitted to 220dp tall, then narrowed to mSingleImageMaxWidth if
                // wider, keeping its aspect ratio. For example, a 400x200 image with 220dp as
                // 660px gives width 1320; if the cap is 900, the size becomes 900x450.
                int maxHeight = OtherUtils.dpToPx(220);

                double whRatio = ((double) width / (double) height);
                int calculateWith = (int) (maxHeight * whRatio);

                if (calculateWith > mSingleImageMaxWidth) {
                    calculateWith = mSingleImageMaxWidth;
                    maxHeight = (int) (calculateWith / whRatio);
                }

                size = new ImageSize(calculateWith, maxHeight);
                // It is stored under the url given at construction, the same key the bind code
                // checks.
                mSizeCaches.put(url, size);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.width = size.width;
                layoutParams.height = size.height;

                imageView.setLayoutParams(layoutParams);
            }
            // false lets Glide put the drawable into the view as usual.
            return false;
        }
    }
}
