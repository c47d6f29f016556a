/*
 * Keeps one process-wide RecyclerView.RecycledViewPool for the index live list, fills it with
 * pre-inflated row holders, and defines the holder classes for each row kind. preload inflates 64
 * default item holders and 2 speed-dating holders. Each holder's view type is written by
 * reflection to its ViewType ordinal, so the pool files it where the adapter will look.
 * association hands that pool to a RecyclerView, which can then take the preloaded holders instead
 * of inflating its own. The enum ordinals are the view type ids that the pool keys on.
 */
package com.pelvonor.chat.modules.index;

import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.CountryView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.model.Country_list;
import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.modules.rank.RankActivity;
import com.pelvonor.chat.modules.widgets.CircularWaveView;
import com.pelvonor.chat.utils.OtherUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class IndexLiveList3RecycledViewPoolPreloadHelper {

    /**
     * Each constant's ordinal is the integer view type used for pool limits and holder typing, so
     * reordering constants changes those ids.
     */
    public static enum ViewType {
        TYPE_SPEED_DATING,
        TYPE_BANNER,
        TYPE_FIRST_ITEM,
        TYPE_ITEM,
        TYPE_COUNTRY,
        TYPE_RANK,
    }

    /**
     * Loaded once when the class is initialised, from the application's assets, and shared by
     * every ItemViewHolder's online-count label.
     */
    private static final Typeface typeface;

    static {
        typeface = Typeface.createFromAsset(MyApplication.getInstance().getAssets(), "DINCondensedBold.woff.ttf");
    }

    /**
     * Eager singleton, so every caller of getInstance shares the same pool and the same preloaded
     * holders.
     */
    private static final IndexLiveList3RecycledViewPoolPreloadHelper INSTANCE = new IndexLiveList3RecycledViewPoolPreloadHelper();

    public static IndexLiveList3RecycledViewPoolPreloadHelper getInstance() {
        return IndexLiveList3RecycledViewPoolPreloadHelper.INSTANCE;
    }

    private RecyclerView.RecycledViewPool recycledViewPool;

    /**
     * Stays null if the reflective lookup below fails; setViewHolderType then swallows the
     * resulting exception and leaves the holder's type unchanged.
     */
    private Field viewHolderViewTypeFiled;

    private IndexLiveList3RecycledViewPoolPreloadHelper() {
        recycledViewPool = new RecyclerView.RecycledViewPool();
        // Preloaded holders must carry their view type so the pool files them under the right type
        try {
            viewHolderViewTypeFiled = RecyclerView.ViewHolder.class.getDeclaredField("mItemViewType");
            viewHolderViewTypeFiled.setAccessible(true);
        } catch (Exception ignore) {
        }
    }

    /**
     * Inflates with the given context and no parent, so each holder's layout is built before any
     * list needs it.
     */
    public void preload(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Limits are raised before putting holders because the pool discards any holder beyond its
        // per-type maximum; with the default of 5, only 5 of the 64 holders below would be kept.
        // Here TYPE_FIRST_ITEM is only capped at 2 and gets no preloaded holders.
        recycledViewPool.setMaxRecycledViews(ViewType.TYPE_FIRST_ITEM.ordinal(), 2);
        recycledViewPool.setMaxRecycledViews(ViewType.TYPE_ITEM.ordinal(), 64);
        for (int index = 0; index < 64; index++) {
            ItemViewHolder itemViewHolder = new ItemViewHolder(inflater.inflate(R.layout.index_live_list_item_type_default, null, false));
            // Typing must happen before putRecycledView, because the pool reads the holder's view
            // type to choose the bucket it goes into.
            setViewHolderType(itemViewHolder, ViewType.TYPE_ITEM.ordinal());
            this.recycledViewPool.putRecycledView(itemViewHolder);
        }

        recycledViewPool.setMaxRecycledViews(ViewType.TYPE_SPEED_DATING.ordinal(), 2);
        for (int index = 0; index < 2; index++) {
            SpeedDatingViewHolder speedDatingViewHolder = new SpeedDatingViewHolder(inflater.inflate(R.layout.index_live_list_item_type_speed_dating, null, false));
            setViewHolderType(speedDatingViewHolder, ViewType.TYPE_SPEED_DATING.ordinal());
            this.recycledViewPool.putRecycledView(speedDatingViewHolder);
        }
    }

    /**
     * Any number of RecyclerViews can be given this same pool; they then draw from and return to
     * the one shared set of holders.
     */
    public void association(RecyclerView recyclerView) {
        recyclerView.setRecycledViewPool(recycledViewPool);
    }

    /**
     * Reflection failures are ignored, so a holder whose type could not be set is still put into
     * the pool under its existing type.
     */
    private void setViewHolderType(RecyclerView.ViewHolder viewHolder, int type) {
        try {
            viewHolderViewTypeFiled.set(viewHolder, type);
        } catch (Exception ignore) {
        }
    }

    public static class SpeedDatingViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView sdv_avatar;
        private View animationLayout;
        private CircularWaveView circularWaveView;
        private TextView tv_content, tv_title;

        /**
         * Sizes a square for a two-column grid: display width minus 44dp of spacing, halved. For
         * example, at 1080 px wide with 44dp equal to 132 px, each side is (1080 - 132) / 2 = 474
         * px.
         */
        private int avatarSize = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(44)) / 2;

        public SpeedDatingViewHolder(View itemView) {
            super(itemView);
            sdv_avatar = itemView.findViewById(R.id.sdv_avatar);
            ConstraintLayout.LayoutParams linearLayoutParams = (ConstraintLayout.LayoutParams) sdv_avatar.getLayoutParams();
            linearLayoutParams.width = avatarSize;
            linearLayoutParams.height = avatarSize;

            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);
            animationLayout = itemView.findViewById(R.id.animationLayout);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) animationLayout.getLayoutParams();
            // The same offset is applied as a right margin in right-to-left layouts and a left
            // margin otherwise, so the animation view keeps the same position relative to the
            // avatar in both directions.
            if (OtherUtils.isRTL()) {
                // Shifts the animation view by the avatar width minus its own width, plus 16dp.
                // With a 474 px avatar, a 100 px view and 16dp as 48 px, the margin is 474 - 100 +
                // 48 = 422 px.
                layoutParams.rightMargin = avatarSize - layoutParams.width + ScreenUtil.dip2px(16);
            } else {
                layoutParams.leftMargin = avatarSize - layoutParams.width + ScreenUtil.dip2px(16);
            }
            circularWaveView = itemView.findViewById(R.id.circularWaveView);
        }

        /**
         * Only head and the listener are applied here; an empty head shows the bundled default
         * picture instead of a remote image.
         */
        public void bindViewHolder(String head, String title, String content, View.OnClickListener onClickListener) {
            sdv_avatar.setOnClickListener(onClickListener);
            if (!TextUtils.isEmpty(head)) {
                sdv_avatar.setImageURI(OtherUtils.getFileUrl(head));
            } else {
                sdv_avatar.setActualImageResource(R.drawable.supei_default);
            }
            // The check keeps repeated binds of a holder whose animation is already running from
            // starting it again.
            if (!circularWaveView.isAnimationPlaying()) {
                circularWaveView.startAnimation();
            }
        }

        /**
         * Stops the wave animation that bindViewHolder starts, so the animation does not keep
         * running once the holder is recycled.
         */
        public void onViewRecycled() {
            circularWaveView.stopAnimation();
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        FrameLayout flVideoContainer;
        SimpleDraweeView avatarView;
        public TextView nicknameView;
        private TextView onlineCountView;
        private CountryView countryView;

        /**
         * Same two-column square size as the speed-dating avatar, applied to both the cover image
         * and the video container so they overlap exactly.
         */
        private int avatarSize = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(44)) / 2;
        private int spaceMargin = ScreenUtil.dip2px(8.4f);

        public ItemViewHolder(View itemView) {
            super(itemView);
            flVideoContainer = itemView.findViewById(R.id.fl_video_container);
            countryView = itemView.findViewById(R.id.country_view);
            avatarView = itemView.findViewById(R.id.avatar);
            ConstraintLayout.LayoutParams linearLayoutParams = (ConstraintLayout.LayoutParams) avatarView.getLayoutParams();
            linearLayoutParams.width = avatarSize;
            linearLayoutParams.height = avatarSize;
            ConstraintLayout.LayoutParams frameLayoutParams = (ConstraintLayout.LayoutParams) flVideoContainer.getLayoutParams();
            frameLayoutParams.width = avatarSize;
            frameLayoutParams.height = avatarSize;

            // Outline clipping exists only from API 21; on older versions the video container
            // keeps square corners.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // The radius is recomputed on every outline request, and the rectangle
                        // uses the view's size at that moment, so the rounding follows any later
                        // resize.
                        int radius = OtherUtils.dpToPx(8);
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                };
                flVideoContainer.setOutlineProvider(viewOutlineProvider);
                flVideoContainer.setClipToOutline(true);
            }
            nicknameView = itemView.findViewById(R.id.nickname);
            onlineCountView = itemView.findViewById(R.id.onlineCount);
            onlineCountView.setTypeface(typeface);
        }

        /**
         * Fills the cover, nickname, viewer count and country from one room bean.
         */
        public void bindViewHolder(LiveList2Model.LiveList2Bean liveListBean, View.OnClickListener onClickListener) {
            avatarView.setImageURI(OtherUtils.getFileUrl(liveListBean.room_cover));
            nicknameView.setText(liveListBean.nickname);
            onlineCountView.setText(liveListBean.view_count);

            // The bean is stored as the avatar's tag so the shared click listener can find out
            // which room was tapped from the clicked view.
            avatarView.setTag(liveListBean);
            avatarView.setOnClickListener(onClickListener);

            countryView.setData(liveListBean.getCountry_code(), liveListBean.getCountry_flag());
        }
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        private ConvenientBanner banner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner);
        }

        /**
         * The list must really be an ArrayList, because it is cast to one before being handed to
         * ADHelper.
         */
        public void bindViewHolder(List<Ad_list.AdListBean> adList, Context context) {
            ConvenientBanner convenientBanner = ADHelper.getInstance().getBanner(banner, context, (ArrayList<Ad_list.AdListBean>) adList);
            // When ADHelper returns null, nothing is changed and turning is neither started nor
            // stopped.
            if (convenientBanner == null) return;
            // Pages turn every 5000 ms only when there is more than one ad, and turning is stopped
            // for a single ad. The isTurning check keeps the running timer from being restarted on
            // each bind.
            if (adList.size() > 1) {
                if (!convenientBanner.isTurning()) {
                    convenientBanner.startTurning(5000);
                }
            } else {
                convenientBanner.stopTurning();
            }
        }
    }

    public static class RankViewHolder extends RecyclerView.ViewHolder {
        /**
         * The two rank cards each take half the usable width, using the same formula as the grid
         * avatars.
         */
        private int avatarSize = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(44)) / 2;

        public RankViewHolder(View itemView) {
            super(itemView);
            View left = itemView.findViewById(R.id.cl_left);
            View right = itemView.findViewById(R.id.cl_right);
            ConstraintLayout.LayoutParams leftLayoutParams = (ConstraintLayout.LayoutParams) left.getLayoutParams();
            leftLayoutParams.width = avatarSize;
            ConstraintLayout.LayoutParams rightLayoutParams = (ConstraintLayout.LayoutParams) right.getLayoutParams();
            rightLayoutParams.width = avatarSize;

            // The rank config is read once, when the holder is built, and both click handlers
            // capture that list.
            ArrayList<String> rankList = ADHelper.getStrRankList();
            left.setOnClickListener(new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent(v.getContext(), RankActivity.class);
                    intent.putStringArrayListExtra("rank_config", rankList);
                    // The left card opens RankActivity on item "1" and the right card on item "0";
                    // both pass the same rank_config list.
                    intent.putExtra("current_item", "1");
                    v.getContext().startActivity(intent);
                }
            });
            right.setOnClickListener(new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent(v.getContext(), RankActivity.class);
                    intent.putStringArrayListExtra("rank_config", rankList);
                    intent.putExtra("current_item", "0");
                    v.getContext().startActivity(intent);
                }
            });

        }

        /**
         * Does nothing because all of this row's setup happens in the constructor.
         */
        public void bindViewHolder() {
        }
    }

    public static class CountryViewHolder extends RecyclerView.ViewHolder {
        private View viewHasSelectedCountry;
        private View viewNoSelectedCountry;

        private LinearLayout llFlagContainer;

        private LinearLayout.LayoutParams flagParams;

        private LinearLayout.LayoutParams flagIconParams;

        public View viewMore;

        public CountryViewHolder(View itemView) {
            super(itemView);
            llFlagContainer = itemView.findViewById(R.id.ll_country_container);
            // Country flags are 36dp wide at full row height and the leading round icon is 22dp
            // square, each with a 12dp right margin. Each params object is reused for every child
            // of that kind.
            flagParams = new LinearLayout.LayoutParams(OtherUtils.dpToPx(36), ViewGroup.LayoutParams.MATCH_PARENT);
            flagParams.rightMargin = OtherUtils.dpToPx(12);
            flagIconParams = new LinearLayout.LayoutParams(OtherUtils.dpToPx(22), OtherUtils.dpToPx(22));
            flagIconParams.rightMargin = OtherUtils.dpToPx(12);

            viewMore = itemView.findViewById(R.id.iv_arrow_right);
        }

        public void bindViewHolder(List<Country_list.CountryItem> countryList, View.OnClickListener onClickListener) {

            viewMore.setOnClickListener(onClickListener);
            viewHasSelectedCountry.setOnClickListener(onClickListener);
            // The container is cleared first so that rebinding rebuilds the flags instead of
            // appending to the old ones.
            llFlagContainer.removeAllViews();
            viewNoSelectedCountry.setVisibility(View.VISIBLE);
            viewHasSelectedCountry.setVisibility(View.GONE);

            // The first child is always a circular icon from a fixed app resource, added ahead of
            // any flags.
            SimpleDraweeView allCountryIconView = new SimpleDraweeView(llFlagContainer.getContext());
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(1);
            roundingParams.setRoundAsCircle(true);
            allCountryIconView.getHierarchy().setRoundingParams(roundingParams);
            allCountryIconView.setImageURI(Uri.parse("res:///2131231243"));
            llFlagContainer.addView(allCountryIconView, flagIconParams);

            if (countryList != null && countryList.size() > 0) {
                // Each country gets a flag with 4dp corners, tagged with its CountryItem so the
                // shared listener can tell which country was clicked.
                for (Country_list.CountryItem countryItem : countryList) {
                    SimpleDraweeView flagIcon = new SimpleDraweeView(llFlagContainer.getContext());
                    RoundingParams flagIconRoundingParams = RoundingParams.fromCornersRadius(OtherUtils.dpToPx(4));
                    flagIcon.getHierarchy().setRoundingParams(flagIconRoundingParams);
                    flagIcon.setImageURI(OtherUtils.getFileUrl(countryItem.flag));
                    llFlagContainer.addView(flagIcon, flagParams);

                    flagIcon.setTag(countryItem);
                    // Clicks go through this wrapper, so a null listener makes the flags do
                    // nothing instead of throwing.
                    flagIcon.setOnClickListener(v -> {
                        if (onClickListener != null) {
                            onClickListener.onClick(v);
                        }
                    });
                }
            } else {
                // Placeholder flags shown until the country list is available
                for (int index = 0; index < 8; index++) {
                    // Each placeholder uses a fixed app resource image and is tagged with a new
                    // CountryItem with code "IN" and name "India", so tapping a placeholder
                    // reports that country.
                    SimpleDraweeView flagIcon = new SimpleDraweeView(llFlagContainer.getContext());
                    RoundingParams flagIconRoundingParams = RoundingParams.fromCornersRadius(OtherUtils.dpToPx(4));
                    flagIcon.getHierarchy().setRoundingParams(flagIconRoundingParams);
                    flagIcon.setImageURI(Uri.parse("res:///2131231112"));
                    llFlagContainer.addView(flagIcon, flagParams);
                    Country_list.CountryItem countryItem = new Country_list.CountryItem();
                    countryItem.setCode("IN");
                    countryItem.setName("India");
                    flagIcon.setTag(countryItem);
                    flagIcon.setOnClickListener(v -> {
                        if (onClickListener != null) {
                            onClickListener.onClick(v);
                        }
                    });
                }
            }
        }
    }
}
