/*
 * Pages through a user's header pictures and videos in a ViewPager and advances them automatically
 * on the main thread. The constructor copies the items into the adapter's own list, registers the
 * adapter as the pager's page change listener and creates a main-looper Handler, and the adapter
 * itself is the Runnable posted to that Handler. Each run moves the pager one page forward. Each
 * page selection cancels the pending run and posts a new one after the delay, so the cycle
 * continues while there are at least two items. In limit mode, pages from position 2 on show a
 * blurred image with an upload prompt and report clicks as not in watch mode.
 */
package com.pelvonor.chat.modules.userinfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.userinfo.EditUserInfoActivity;
import com.pelvonor.chat.modules.userinfo.listener.OnBannerItemClickListener;
import com.pelvonor.chat.modules.userinfo.model.UserHeaderPic;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 头部照片显示的适配器
 */
@SuppressWarnings("ALL")
public class HeaderPictureAdapter extends PagerAdapter implements Runnable, ViewPager.OnPageChangeListener{

    /**
     * Delay in milliseconds between automatic page advances. mDelayMillis starts from this value.
     */
    private static final int DEFAULT_DELAY_MILLIS = 3000;

    private int mCurrentIndex = 0;

    private int mDelayMillis = DEFAULT_DELAY_MILLIS;

    /**
     * When true, pages at position 2 and later are blurred and their clicks are flagged as not
     * viewable. It only affects pages instantiated after setLimit is called.
     */
    private boolean mIsLimit = false;

    private OnBannerItemClickListener mListener;

    private List<UserHeaderPic> mData = new ArrayList<>();

    private LayoutInflater mInflater;

    private ViewPager mViewPager;

    private Handler mHandler;

    /**
     * Screen width in pixels, passed to the blur URL builder for limited pages.
     */
    private int mPictureWidth;

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * reach the pager until refresh is called.
     */
    public HeaderPictureAdapter(ViewPager viewPager, Context mContext, List<UserHeaderPic> data){
        this.mData.clear();
        this.mData.addAll(data);

        mInflater = LayoutInflater.from(mContext);
        this.mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        // Binding to the main looper makes run execute on the UI thread, which is where the
        // ViewPager is changed.
        mHandler = new Handler(Looper.getMainLooper());
        mPictureWidth = OtherUtils.getScreenWidth(mContext);
    }

    public List<UserHeaderPic> getData(){
        return mData;
    }

    /**
     * Because getItemPosition returns POSITION_NONE, this notification makes the pager rebuild
     * every page instead of keeping the old ones.
     */
    public void refresh(List<UserHeaderPic> data){
        mData.clear();
        mData.addAll(data);

        notifyDataSetChanged();
    }

    public void  setLimit(boolean isLimit){
        this.mIsLimit = isLimit;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener){
        this.mListener = listener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final UserHeaderPic headerPic = mData.get(position);
        // The view is inflated without a parent and then added to the container below, because the
        // pager owns page layout.
        View view = mInflater.inflate(R.layout.pic_item_in_user_home_page, null);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView)
                view.findViewById(R.id.sdv_picture);

        //受限时位置大于1的显示模糊图
        if(mIsLimit && position > 1){
            view.findViewById(R.id.ll_limit_container).setVisibility(View.VISIBLE);
            // With limit on, positions 0 and 1 take the other branch, and position 2 onward loads
            // a blurred URL built from the original URL and the screen width.
            String url = OtherUtils.getBlurPictureUrl(headerPic.getPictureUrl(), mPictureWidth);
            simpleDraweeView.setImageURI(url);
        }else{
            view.findViewById(R.id.ll_limit_container).setVisibility(View.GONE);
            simpleDraweeView.setImageURI(OtherUtils.getFileUrl(headerPic.getPictureUrl()));
        }

        //立即上传
        view.findViewById(R.id.tv_upload_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(v.getContext(), EditUserInfoActivity.class);
                v.getContext().startActivity(it);
            }
        });

        ImageView ivPlay = (ImageView) view.findViewById(R.id.iv_video_play);
        // The play icon is shown only for entries that are not pictures.
        ivPlay.setVisibility(headerPic.isPicture() ? View.GONE : View.VISIBLE);

        container.addView(view);

        simpleDraweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){

                    //当位置小于或者等于1的时候不限制
                    //或者是不受限
                    boolean isWatchMode = (position <= 1) || (!mIsLimit);
                    // With limit on, position 2 gives isWatchMode false. Position 1, or any
                    // position with limit off, gives true.
                    mListener.onBannerItemClick(headerPic, v, isWatchMode);
                }
            }
        });
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public void run() {
        // Advances one page with a smooth scroll. The resulting onPageSelected then schedules the
        // next advance.
        int index = mViewPager.getCurrentItem();
        mViewPager.setCurrentItem(++index, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mCurrentIndex = position;

        // Clearing the pending advance first means a manual swipe restarts the full delay and runs
        // never pile up.
        mHandler.removeCallbacks(this);

        int size = mData.size();

        autoScroll();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Posts without removing first, so it relies on the caller, as in onPageSelected, having
     * cleared any pending run.
     */
    public void autoScroll() {
        if (canScroll()) {
            mHandler.postDelayed(this, mDelayMillis);
        }
    }

    public void stopLoop(){
        mHandler.removeCallbacks(this);
    }

    public void startLoop(){
        if (canScroll()){
            // Removing before posting keeps at most one run queued when startLoop is called
            // repeatedly.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, mDelayMillis);
        }
    }

    private boolean canScroll(){
        // Auto scrolling needs at least two items. With zero or one item, nothing is posted.
        return getData() != null && getData().size() >= 2;
    }
}
