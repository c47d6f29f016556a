/*
 * Builds a store screen with up to three swipeable tabs, and plays full-screen previews of ride
 * animations on top of it. onCreate sets up the views, then initData requests the mall data;
 * setData turns each known action in the reply into a fragment page for the pager. Fragments call
 * setAnimation to start a preview: a WebP file is downloaded, shown through Fresco, paired with a
 * sound, and hidden by a delayed handler message or by the back key. The fields mRoomDriveCar,
 * mIsPreviewing and mAnimatable are the preview state that all these paths share. Tab styling
 * follows MyPageChangeListener, which restyles the headers and moves the indicator as pages
 * change.
 */
package com.pelvonor.chat.modules.me.store;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoScrollViewPager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MallData;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.modules.chatroom.helper.WebpHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.me.fragment.OpenVipFragment;
import com.pelvonor.chat.modules.me.fragment.SeatDriveFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONObject;

public class StoreActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backBtn;
    private NoScrollViewPager viewPagerStore;

    private TextView driveSeatTabView;
    private TextView vipTab;
    private TextView protectTab;

    private String user_id;
    private String current_item;

    /**
     * Width of one tab header in pixels. The indicator moves by this amount per page, so it has to
     * match the tab width in the layout.
     */
    private int tabSize = OtherUtils.dpToPx(100);
    public static final String CURRENT_ITEM = "current_item";
    private String mType;
    private View indicatorView;


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_store);
        hideStatusBar();
        // The launching intent supplies these extras; any of them may be null.
        current_item = getIntent().getStringExtra(CURRENT_ITEM);
        user_id = getIntent().getStringExtra("user_id");
        mType = getIntent().getStringExtra("type");

        initView();
        initData();
    }

    private void initView() {
        View stateBar = findViewById(R.id.fake_status_bar);
        // On API 19 and above, the placeholder view is resized to the real status bar height, so
        // the content below sits under the system bar area.
        if (Build.VERSION.SDK_INT >= 19) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) stateBar.getLayoutParams();
            layoutParams.height = OtherUtils.getStatusBarHeight(this);
            stateBar.setLayoutParams(layoutParams);
        }

        backBtn = (ImageView) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        viewPagerStore = (NoScrollViewPager) findViewById(R.id.viewpager_store);
        // With at most three pages, a limit of 2 keeps every page alive. Switching tabs then never
        // destroys a fragment.
        viewPagerStore.setOffscreenPageLimit(2);
        driveSeatTabView = (TextView) findViewById(R.id.driveSeatTab);
        // Each tab header jumps to a fixed pager index. The pages themselves come in the order the
        // server lists them, so index and header only line up if that order matches.
        driveSeatTabView.setOnClickListener((view) -> viewPagerStore.setCurrentItem(0, true));
        vipTab = (TextView) findViewById(R.id.vipTab);
        vipTab.setOnClickListener((view) -> viewPagerStore.setCurrentItem(1, true));
        protectTab = (TextView) findViewById(R.id.protectTab);
        protectTab.setOnClickListener((view) -> viewPagerStore.setCurrentItem(2, true));
        // The first tab starts larger and fake-bold. onPageSelected later clears the fake bold and
        // switches to typeface-based styling.
        driveSeatTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtherUtils.dpToPx(18));
        driveSeatTabView.getPaint().setFakeBoldText(true);
        indicatorView = findViewById(R.id.indicator);
        indicatorView.setBackgroundResource(R.drawable.shape_gradient_primary_secondary_corners_100);


        // The preview views live in the activity layout, above the pager, so a preview started
        // from any fragment covers the whole screen.
        viewPagerStore.addOnPageChangeListener(new MyPageChangeListener());
        mPreviewAnimation = (SimpleDraweeView) findViewById(R.id.fragment_animation);
        mPreviewLoading = (ImageView) findViewById(R.id.fragment_animation_loading);
        mLoadingLayout = (RelativeLayout) findViewById(R.id.fragment_animation_loading_rl);
        mPreviewLayout = (RelativeLayout) findViewById(R.id.fragment_animation_rl);

    }

    private void initData() {
        final String square_info_url = ApiUtils.getApiUserInfo("mall_data");
        // GET request for the mall data, since the body is null. Volley delivers both callbacks on
        // the main thread, so they can touch views directly.
        JsonObjectRequest square_info_request = new JsonObjectRequest(square_info_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The loading popup is hidden before parsing, so it goes away even if the
                    // reply turns out to be malformed.
                    PopLoading.getInstance().hide(StoreActivity.this);
                    MallData mallData = JSON.parseObject(response.toString(), MallData.class);
                    setData(mallData);

                } catch (Exception e) {
                    // A parse failure is only logged. setData never runs, and the pager is left
                    // without an adapter.
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(StoreActivity.this);
            }
        });

        // Each attempt times out after 5000 ms, with up to 3 retries using Volley's default
        // backoff multiplier.
        square_info_request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(square_info_request);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                // Reports RESULT_OK to the caller whenever the back button in the toolbar is used,
                // not when the system back key is used.
                setResult(Activity.RESULT_OK);
                StoreActivity.this.finish();
                break;
        }
    }

    private void setData(MallData mallData) {
        // A null or empty reply returns early and leaves the pager empty.
        if (mallData == null || mallData.getMall_data() == null || mallData.getMall_data().isEmpty()) {
            return;
        }
        List<MallData.MallDataBean> mallDataList = mallData.getMall_data();
        List<Fragment> fragmentList = new ArrayList<>();
        for (int i = 0; i < mallDataList.size(); i++) {
            MallData.MallDataBean mallDataBean = mallDataList.get(i);
            // Actions are compared without regard to case, and only these two make a page. For
            // example, the actions ["limo/list", "pay/vip", "other"] give two pages: the
            // seat/drive page, then the VIP page.
            if ("pay/vip".equalsIgnoreCase(mallDataBean.getAction())) {
                fragmentList.add(new OpenVipFragment());
            } else if ("limo/list".equalsIgnoreCase(mallDataBean.getAction())) {
                fragmentList.add(new SeatDriveFragment());
            }
        }
        MyFragmentPageAdapter fragmentPageAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), fragmentList);
        viewPagerStore.setAdapter(fragmentPageAdapter);
        // Starts on the first page whatever CURRENT_ITEM asked for.
        viewPagerStore.setCurrentItem(0);
    }

    /**
     * Preview state. mRoomDriveCar is the item being previewed and is used to drop stale
     * callbacks. mIsPreviewing makes onBackPressed close the preview instead of the screen.
     * mAnimatable is the running animation, kept so it can be stopped.
     */
    private Animatable mAnimatable;
    private boolean mIsPreviewing;
    private RoomDriveCar mRoomDriveCar;
    private RelativeLayout mPreviewLayout, mLoadingLayout;
    private SimpleDraweeView mPreviewAnimation;
    private ImageView mPreviewLoading;
    private LkHandler mHandler;
    /**
     * Message code for the delayed message that ends a preview.
     */
    private final int WHAT_REMOVE_ANIMATION = 101;

    /**
     * Starts a preview for the given item, replacing any earlier one. Items with no Android
     * animation are ignored. The handler is created lazily on the calling thread's looper.
     */
    public void setAnimation(final RoomDriveCar seatBean) {
        if (seatBean == null || seatBean.getAnimation_android() == null) {
            return;
        }
        if (mHandler == null) {
            mHandler = new LkHandler(this);
        }
        // Cancels a pending end-of-preview from an earlier item, so it cannot cut the new preview
        // short.
        mHandler.removeMessages(WHAT_REMOVE_ANIMATION);
        mRoomDriveCar = seatBean;
        // Set before the download finishes, so back closes the preview even while it is still
        // loading.
        mIsPreviewing = true;
        startLoadAnimation();
        WebpHelper.getInstance().downLoadWebp(seatBean.getAnimation_android(), new WebpHelper.OnDownLoadWebpListener() {
            @Override
            public void downloadSuccess(String filePath) {
                // The user may have switched items or pressed back while downloading.
                // mRoomDriveCar is then null or a different item.
                if (mRoomDriveCar == null || mRoomDriveCar.getAnimation_android() == null) {
                    return;
                }
                // The downloaded path must contain the MD5 of the current item's URL. A finished
                // download for an older item is dropped. If the hash is null, this check is
                // skipped.
                String md5Name = OtherUtils.md5_code(mRoomDriveCar.getAnimation_android());
                if (md5Name != null) {
                    if (!filePath.contains(md5Name)) {
                        return;
                    }
                }

                mPreviewLayout.setVisibility(View.VISIBLE);
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + filePath)).build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                                // Identity check: if another setAnimation call or back has
                                // replaced the item since this request began, the result is
                                // ignored.
                                if (mRoomDriveCar != seatBean) {
                                    return;
                                }
                                if (animatable != null) {
                                    mLoadingLayout.setVisibility(View.GONE);
                                    animatable.start();
                                    mIsPreviewing = true;
                                    mAnimatable = animatable;
                                    //同时播放音乐
                                    if (seatBean.getSound() != null && !seatBean.getSound().isEmpty()) {
                                        MusicManager.getInstance().StartMusic(ApiUtils.getAssetHost() + seatBean.getSound(), 0);
                                    }
                                    // Ends the preview after the item's own duration, in
                                    // milliseconds, through LkHandler.
                                    mHandler.sendEmptyMessageDelayed(WHAT_REMOVE_ANIMATION, seatBean.getAnimation_android_time());
                                } else {
                                    mAnimatable = null;
                                    mIsPreviewing = false;
                                    mPreviewLayout.setVisibility(View.INVISIBLE);
                                    stopLoadAnimation();
                                }
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                super.onFailure(id, throwable);
                                mAnimatable = null;
                                mIsPreviewing = false;
                                mPreviewLayout.setVisibility(View.INVISIBLE);
                                stopLoadAnimation();
                            }
                        })
                        .setOldController(mPreviewAnimation.getController())
                        .build();
                mPreviewAnimation.setController(controller);
            }

            @Override
            public void fail() {
                // On a download failure the state is reset the same way as on a decode failure, so
                // back again closes the screen.
                mAnimatable = null;
                mIsPreviewing = false;
                mPreviewLayout.setVisibility(View.INVISIBLE);
                stopLoadAnimation();
            }
        });
    }

    /**
     * Serves the fragments built in setData. An empty or null list gives zero pages.
     */
    private class MyFragmentPageAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentList;

        public MyFragmentPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int i) {
            if (fragmentList == null || fragmentList.size() == 0) {
                return null;
            }
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            if (fragmentList == null || fragmentList.size() == 0) {
                return 0;
            }
            return fragmentList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Treats every page as changed, so the pager rebuilds all fragments on a data change
            // instead of keeping old ones.
            return POSITION_NONE;
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // While a preview is active, back only closes the preview: it stops the animation, the
        // sound and the spinner, clears the item and cancels the timed removal. mHandler is
        // non-null here, because mIsPreviewing only becomes true in setAnimation after the handler
        // exists.
        if (mIsPreviewing) {
            stopAnimationView();
            stopSound();
            stopLoadAnimation();
            // Clearing the item makes any download or image callback still in flight drop its
            // result.
            mRoomDriveCar = null;
            mHandler.removeMessages(WHAT_REMOVE_ANIMATION);
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this item's sound first, then every track MusicManager still plays.
        stopSound();
        MusicManager.getInstance().stopAll();

    }

    private void stopAnimationView() {
        // Stops the animation and hides the overlay, but leaves mRoomDriveCar unchanged.
        if (mAnimatable != null) {
            mAnimatable.stop();
            mAnimatable = null;
        }
        mIsPreviewing = false;
        mPreviewLayout.setVisibility(View.INVISIBLE);
    }

    private void stopSound() {
        // The sound URL is rebuilt the same way as when it started, asset host plus path, so
        // StopMusic gets the same key.
        if (mRoomDriveCar != null && mRoomDriveCar.getSound() != null && !mRoomDriveCar.getSound().isEmpty()) {
            MusicManager.getInstance().StopMusic(ApiUtils.getAssetHost() + mRoomDriveCar.getSound());
        }
    }

    private void startLoadAnimation() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        // Sets a fresh loading drawable on each start. stopLoadAnimation casts whatever drawable
        // is shown to AnimationDrawable, so it expects this call to have run first.
        mPreviewLoading.setImageDrawable(getResources().getDrawable(R.drawable.loading_anim));
        ((AnimationDrawable) mPreviewLoading.getDrawable()).start();
    }

    private void stopLoadAnimation() {
        mLoadingLayout.setVisibility(View.GONE);
        ((AnimationDrawable) mPreviewLoading.getDrawable()).stop();
    }


    /**
     * Ends the timed preview. The weak reference lets a finished activity be collected while a
     * delayed message is still queued.
     */
    private class LkHandler extends Handler {
        WeakReference<StoreActivity> storeActivity;

        LkHandler(StoreActivity storeActivity) {
            this.storeActivity = new WeakReference<StoreActivity>(storeActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StoreActivity activity = storeActivity.get();
            // Nothing is done once the activity has been collected.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_REMOVE_ANIMATION:
                    stopAnimationView();
                    stopLoadAnimation();
                    break;
            }
        }
    }


    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Text sizes in pixels for the selected and unselected tab headers.
         */
        private int mSelectTextSize = OtherUtils.dpToPx(16);
        private int mNormalTextSize = OtherUtils.dpToPx(14);


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The indicator slides with the swipe. For example, at position 1 and offset 0.5 it
            // moves by 1.5 tab widths, so with a 300 px tab it sits at 450 px.
            indicatorView.setTranslationX(position * tabSize + tabSize * positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Undoes the fake bold set in initView, since selection now uses a bold typeface.
            driveSeatTabView.getPaint().setFakeBoldText(false);
            if (position == 0) {
                // Pages 0 and 2 share the light look: dark back icon, black text and the gradient
                // indicator.
                setStatusBarStyle(R.color.transparent, true, true);
                backBtn.setImageResource(R.drawable.icon_back_hei);
                indicatorView.setBackgroundResource(R.drawable.shape_gradient_primary_secondary_corners_100);

                driveSeatTabView.setTypeface(Typeface.DEFAULT_BOLD);
                driveSeatTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize);
                driveSeatTabView.setTextColor(getResources().getColor(R.color.black));

                vipTab.setTypeface(Typeface.DEFAULT);
                vipTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
                vipTab.setTextColor(getResources().getColor(R.color.black));

                protectTab.setTypeface(Typeface.DEFAULT);
                protectTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
                protectTab.setTextColor(getResources().getColor(R.color.black));

            } else if (position == 1) {
                // The VIP page uses the dark look: a white back icon, white text and a plain white
                // pill indicator. It passes false as the last status bar argument, unlike the
                // other two pages.
                setStatusBarStyle(R.color.transparent, true, false);
                backBtn.setImageResource(R.drawable.icon_back_bai);
                GradientDrawable vipDrawable = new GradientDrawable();
                vipDrawable.setColor(0xffffffff);
                // The corner radius is in pixels. It is large enough to round the ends of a thin
                // indicator fully.
                vipDrawable.setCornerRadius(100);
                indicatorView.setBackground(vipDrawable);

                vipTab.setTypeface(Typeface.DEFAULT_BOLD);
                vipTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize);
                vipTab.setTextColor(getResources().getColor(R.color.white));

                driveSeatTabView.setTypeface(Typeface.DEFAULT);
                driveSeatTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
                driveSeatTabView.setTextColor(getResources().getColor(R.color.white));

                protectTab.setTypeface(Typeface.DEFAULT);
                protectTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
                protectTab.setTextColor(getResources().getColor(R.color.white));

            } else if (position == 2) {
                setStatusBarStyle(R.color.transparent, true, true);
                backBtn.setImageResource(R.drawable.icon_back_hei);
                indicatorView.setBackgroundResource(R.drawable.shape_gradient_primary_secondary_corners_100);
                protectTab.setTypeface(Typeface.DEFAULT_BOLD);
                protectTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize);
                protectTab.setTextColor(getResources().getColor(R.color.black));

                vipTab.setTypeface(Typeface.DEFAULT);
                vipTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
                vipTab.setTextColor(getResources().getColor(R.color.black));

                driveSeatTabView.setTypeface(Typeface.DEFAULT);
                driveSeatTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
                driveSeatTabView.setTextColor(getResources().getColor(R.color.black));
            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

}
