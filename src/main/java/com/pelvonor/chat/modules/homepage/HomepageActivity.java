/*
 * Shows one user's profile page. It reads a uid from the launching intent and fetches that user's
 * fields as JSON with a Volley request, parsed into the shared `user` object. From that data it
 * builds a looping banner of videos and photos, the name and online row, and a two-tab pager for
 * info and moments. On another person's page it also shows a bottom bar with chat, call, room and
 * transfer actions. The `isMyHomepage` flag, set by comparing the uid with the logged-in user id,
 * switches between owner actions (edit info, upload an auth video) and visitor actions (follow,
 * blacklist, report, call). Screens started for a result come back through onActivityResult, which
 * sets mRefreshData and requests the data again so the info tab is refreshed in place instead of
 * rebuilt.
 */
package com.pelvonor.chat.modules.homepage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.laolaiyue.dating.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.CallRingView;
import com.pelvonor.chat.customview.CallWaveRippleView;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.drawable.AppDrawableBuilder;
import com.pelvonor.chat.customview.loopviewpager.LoopViewPager;
import com.pelvonor.chat.customview.loopviewpager.LooperIndicator;
import com.pelvonor.chat.customview.loopviewpager.ViewPagerScroller;
import com.pelvonor.chat.customview.tablayout.GalaTabLayout;
import com.pelvonor.chat.customview.tablayout.IndexRankNavigatorAdapter;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.avchat.PopVideoChatHelper;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.face.AvatarAuthActivity;
import com.pelvonor.chat.modules.face.RealCertificationActivity;
import com.pelvonor.chat.modules.homepage.adapter.HomePageVpAdapter;
import com.pelvonor.chat.modules.homepage.fragment.HomePageInfoFragment;
import com.pelvonor.chat.modules.homepage.widget.HomePageUserInfoViewHolder;
import com.pelvonor.chat.modules.homepage.widget.SetRemarksDialog;
import com.pelvonor.chat.modules.index.IndexDynamicChildFragment;
import com.pelvonor.chat.modules.me.PhotoBigViewerActivity;
import com.pelvonor.chat.modules.me.ReportActivity;
import com.pelvonor.chat.modules.me.VideoPlayerActivity;
import com.pelvonor.chat.modules.me.auth.RealVideoAuthActivity;
import com.pelvonor.chat.modules.me.transfer.TransferActivity;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.modules.userinfo.EditUserInfoActivity;
import com.pelvonor.chat.modules.userinfo.adapter.HeaderPictureAdapter;
import com.pelvonor.chat.modules.userinfo.adapter.UserHomePageAdapter;
import com.pelvonor.chat.modules.userinfo.listener.OnBannerItemClickListener;
import com.pelvonor.chat.modules.userinfo.model.UserHeaderPic;
import com.pelvonor.chat.modules.userinfo.model.UserHomePageItem;
import com.pelvonor.chat.modules.userinfo.model.UserTag;
import com.pelvonor.chat.modules.videoauth.AuthVideoPlayActivity;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HomepageActivity extends BaseActivity implements View.OnClickListener, OnBannerItemClickListener, UserHomePageAdapter.OnItemClickListener {
    /**
     * Request code for a photos or videos screen; a result with this code reloads the profile only
     * when the page is the owner's own.
     */
    private static final int TO_PHOTOS_OR_VIDEOS_ACTIVITY_REQUEST_CODE = 18;

    /**
     * Request code used by the edit-info screen, the unvalidated avatar-auth screen and the
     * auth-video upload screen; any result with it reloads the profile with mRefreshData set,
     * whatever the result code.
     */
    private static final int RC_EDIT_INFO = 1;
    /**
     * Request code whose OK result carries a new auth video filename, which is written into the
     * first banner item.
     */
    private static final int RC_VIEW_AUTH_VIDEO = 101;
    private static final int CHAT_UP_DISABLE_TIME = 500;
    /**
     * When true, the next successful response refreshes the existing info fragment instead of
     * rebuilding both tabs; setupData sets it back to false after every use.
     */
    public boolean mRefreshData;

    private View mViewContainer;
    private SimpleDraweeView mSdvLivingAnimate;
    private View mViewBottom;
    private View mViewBottomLevelUpon3;
    private View mViewBottomLevelBelow3;
    private View mViewChat;
    private View mViewRoomStatus;
    private ImageView mIvRoomStatus;
    private HomePageUserInfoViewHolder mUserInfoViewHolder;
    private View mViewCallContainer;
    private CallWaveRippleView mCallRippleView;
    private CallRingView mCallRingView;
    private LinearLayout mLlAuthTag;
    private TextView mTvAnth;
    private StatusView mStatusView;
    private View mTitleBarContainer;
    private TitleBarLayout mTitleBar;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingToolBarLayout;
    private LoopViewPager mBannerViewPager;
    private LooperIndicator mLooperIndicator;
    private HeaderPictureAdapter mHeaderPictureAdapter;
    private ViewPager mViewPager;
    private GalaTabLayout mTabLayout;
    private HomePageVpAdapter mVpAdapter;
    /**
     * Measured lazily on the first offset change, because the container has no height before
     * layout; 0 means not measured yet.
     */
    private int mTitleBarContainerHeight;
    /**
     * Header height in pixels, set in initView from a 340-unit design height scaled by screen
     * width over 375.
     */
    private int mHeaderHeight;
    /**
     * Uid of the profile being shown, always kept as a string, whether the intent carried it as an
     * int or a String.
     */
    private String mId;
    /**
     * True until the first successful or error response is handled, so the jump to the moments tab
     * happens only on the first load.
     */
    private boolean mIsFirstIn;
    private boolean isMyHomepage;

    /**
     * Set only by onBarRightTextClick2; while true, requestData uses the popup loader instead of
     * the full-page status view, and it is cleared after each response.
     */
    private boolean mIsEditInfo = false;//编辑资料后刷新资料数据，刷新显示提示框

    /**
     * Resource-scheme Uri whose path is the numeric id of a drawable, built once for the whole
     * class.
     */
    private static final Uri animationUri = new Uri.Builder().scheme("res")
            .path(String.valueOf(R.drawable.zb_1_1s_webp_maker)).build();
    /**
     * Lets onResume skip the popup video helper's resume on the resume that directly follows
     * creation.
     */
    private boolean mIsFirstCreate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is hidden before the content is set; initView then adds the status bar
        // height as a top margin to the title bar and toolbar.
        hideStatusBar();
        setContentView(R.layout.activity_user_homepage);
        mIsFirstIn = true;
        // Views are looked up before the uid is read, so every field used by requestData's
        // callbacks already exists when the response arrives.
        initView();
        //uid 可能以 int 或 String 形式传入
        try {
            // If the extra was stored as a String, getIntExtra returns the default 0, giving "0",
            // and the next check reads the string extra instead; for example, int 1234 gives
            // "1234" directly, while string "1234" gives "0" and then "1234".
            mId = getIntent().getIntExtra("uid", 0) + "";
        } catch (Exception e) {
            mId = null;
        }

        if (mId == null || mId.equals("0")) {
            mId = getIntent().getStringExtra("uid");
        }

        // With no usable uid, isMyHomepage keeps its field default of false, so the page acts as a
        // visitor's page.
        if (mId != null && !mId.isEmpty()) {
            isMyHomepage = mId.equals(String.valueOf(PreferenceManager.getInstance().getUserId()));
        }

        // The owner's page replaces the more-menu icon with the right text action, which opens the
        // edit screen through onBarRightTextClick2.
        if (isMyHomepage) {
            mTitleBar.showRightMoreMenuIcon(false);
            mTitleBar.showRightText(true);
        }
        requestData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Resolves the uid the same way as onCreate, but the title bar icons are not switched
        // here, and if the new uid is empty isMyHomepage keeps its earlier value.
        super.onNewIntent(intent);
        //uid 可能以 int 或 String 形式传入
        try {
            mId = intent.getIntExtra("uid", 0) + "";
        } catch (Exception e) {
            mId = null;
        }

        if (mId == null || mId.equals("0")) {
            mId = intent.getStringExtra("uid");
        }

        if (mId != null && !mId.isEmpty()) {
            isMyHomepage = mId.equals(String.valueOf(PreferenceManager.getInstance().getUserId()));
        }
        requestData();

    }

    /**
     * Only looks up the header banner views; the banner adapter is set later in setupPicViewPager
     * once data has arrived.
     */
    private void initBannerView() {
        mBannerViewPager = findViewById(R.id.viewpager_pic);

        mLooperIndicator = findViewById(R.id.looper_indicator);
        // The two drawables are the normal and the focused indicator dot.
        mLooperIndicator.setIndicators(R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused);

        mLlAuthTag = findViewById(R.id.ll_auth_container);

        mTvAnth = findViewById(R.id.tv_auth);
    }

    /**
     * Looks up views and attaches listeners only; nothing here needs the profile data.
     */
    private void initView() {
        mAppBarLayout = findViewById(R.id.appbar_layout);
        // verticalOffset is 0 when the bar is fully expanded and grows negative as it collapses,
        // so the absolute value is the distance scrolled.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                updateTitleBarBg(Math.abs(verticalOffset));
            }
        });

        //头部高度按屏幕宽度以 375:340 等比缩放
        double rate = OtherUtils.getScreenWidth(this) / 375.0;
        // For example, a 1080-pixel-wide screen gives rate 2.88 and a header height of 979 pixels.
        mHeaderHeight = (int) (340 * rate);

        mCollapsingToolBarLayout = findViewById(R.id.collapsing_layout);

        //init viewPager
        initBannerView();

        mStatusView = findViewById(R.id.status_view);
        mStatusView.showLoading();

        //init top userInfo top
        mUserInfoViewHolder = new HomePageUserInfoViewHolder(findViewById(R.id.ll_userinfo_container));

        //加载完成后显示出pagerView
        mViewContainer = findViewById(R.id.cl_content_container);

        mTitleBarContainer = findViewById(R.id.fl_titlebar_container);
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.setBarbackIcon(R.drawable.ic_title_back_white);

        // The top margins push the title bar and toolbar down by the status bar height, so they
        // sit below the status bar area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //设置toolbar的topMargin
            int statusBarHeight = OtherUtils.getStatusBarHeight(this);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTitleBar.getLayoutParams();
            lp.topMargin = statusBarHeight;

            CollapsingToolbarLayout.LayoutParams lp2 = (CollapsingToolbarLayout.LayoutParams) findViewById(R.id.toolbar).getLayoutParams();
            lp2.topMargin = statusBarHeight;
            findViewById(R.id.toolbar).setLayoutParams(lp2);
        }
        mTitleBar.showRightMoreMenuIcon(true);

        mViewPager = findViewById(R.id.viewpager);
        mTabLayout = findViewById(R.id.tablayout);
        //懒加载,设置缓存
        mViewPager.setOffscreenPageLimit(6);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only index 1, the moments tab, is loaded lazily; the isAdded check keeps
                // lazyLoad from running on a fragment that is not attached yet.
                if (position == 1) {
                    Fragment mFragment = mVpAdapter.getItem(position);
                    if (mFragment instanceof BaseFragment && mFragment.isAdded()) {
                        ((BaseFragment) mFragment).lazyLoad();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        mViewBottom = findViewById(R.id.ll_bottom);
        mViewBottomLevelUpon3 = findViewById(R.id.ll_level_upon_3);
        mViewBottomLevelBelow3 = findViewById(R.id.ll_home_page_chat_b);
        mViewBottomLevelBelow3.setOnClickListener(this);
        mViewChat = findViewById(R.id.ll_home_page_chat);
        mViewChat.setOnClickListener(this);

        mViewRoomStatus = findViewById(R.id.fl_room_status);
        mViewRoomStatus.setOnClickListener(this);
        mIvRoomStatus = findViewById(R.id.iv_home_page_room_status);
        mSdvLivingAnimate = findViewById(R.id.sdv_living_animate);

        mViewCallContainer = findViewById(R.id.ll_home_page_dating);
        mViewCallContainer.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                videoChat();
            }
        });

        // The transfer button goes through onClick, which only opens the transfer screen once user
        // is loaded.
        findViewById(R.id.ll_home_page_transfer).setOnClickListener(this);
        mCallRippleView = findViewById(R.id.call_ripple_view);
        mCallRingView = findViewById(R.id.call_ring_view);
    }


    /**
     * 根据滚动距离更新titleBar的背景透明度
     *
     * @param verticalOffset AppBarLayout 的滚动距离
     */
    private void updateTitleBarBg(int verticalOffset) {
        // updateTitleBarBg: Reads the container height once, on the first call after layout, and
        // reuses it after that.
        if (mTitleBarContainerHeight == 0) {
            mTitleBarContainerHeight = mTitleBarContainer.getMeasuredHeight();
        }
        // dValue is the scroll distance over which the bar fades from clear to opaque white.
        int dValue = mHeaderHeight - mTitleBarContainerHeight;

        // With header 979 and container 200, dValue is 779; an offset of 389 gives alpha (389 /
        // 779) * 255 ≈ 127, and any offset of 779 or more gives 255.
        int alpha = (verticalOffset >= dValue ? 255 : (int) ((verticalOffset / (double) dValue) * 255d));
        mTitleBarContainer.setBackgroundColor(Color.argb(alpha, 255,
                255, 255));

        // 需要修改头部和标题栏的颜色所作出的兼容.
        if (alpha > 80) {
            mTitleBar.setBarbackIcon(R.drawable.icon_back_titlebar);
            mTitleBar.setRightMenuIcon(R.drawable.icon_gengduo_black);
        } else {
            mTitleBar.setBarbackIcon(R.drawable.ic_title_back_white);
            mTitleBar.setRightMenuIcon(R.drawable.icon_gengduo_white);
        }

        // user is null until the first response, so title text is only set after loading.
        if (user != null) {
            // The nickname appears only once the offset is 24 dp past the point of full opacity;
            // with dValue 779 on a density-3 screen, that is past 851 pixels.
            if (verticalOffset > dValue + OtherUtils.dpToPx(24)) {
                mTitleBar.setBarTitle(user.getNickname());
                mTitleBar.setRightTextColor2(R.color.common_light_gray);
            } else {
                mTitleBar.setBarTitle("");
                mTitleBar.setRightTextColor2(R.color.white);
            }
        }
    }


    /**
     * 更新数据数据，包括轮播和信息
     *
     * @param data 传递给个人资料fragment的数据，用于界面初始化和刷新
     */
    private void setupData(String data) {
        // Needs user to be set, which requestData does just before calling this method.
        List<Video> videoList = user.getVideo_list();
        List<Photo> photoList = user.getPhoto_list();

        // Type 1 marks the header item; the user-info item below uses type 2.
        UserHomePageItem pagerItem = new UserHomePageItem(1);
        List<UserHeaderPic> userHeaderPics = new ArrayList<>();
        // Each video becomes a banner entry whose cover is replaced by the avatar; when there are
        // no videos, the avatar becomes the first banner picture, so the list always has at least
        // one entry.
        if (videoList != null && videoList.size() > 0) {
            for (Video video : videoList) {
                UserHeaderPic userHeaderPic = new UserHeaderPic();
                userHeaderPic.setPicture(false);
                video.setCover(user.getAvatar());
                video.setCover_filename(user.getAvatar());
                userHeaderPic.setVideo(video);
                userHeaderPics.add(userHeaderPic);
            }
        } else {
            Photo photo = new Photo();
            photo.filename = user.getAvatar();
            UserHeaderPic userHeaderPic = new UserHeaderPic();
            userHeaderPic.setPicture(true);
            userHeaderPic.setPhoto(photo);
            userHeaderPics.add(userHeaderPic);
        }

        // Photos are appended after the video or avatar entries; for example, one video and two
        // photos give video, photo, photo, while no video and two photos give avatar, photo,
        // photo.
        if (photoList != null) {
            for (Photo photo : photoList) {
                UserHeaderPic userHeaderPic = new UserHeaderPic();
                userHeaderPic.setPicture(true);
                userHeaderPic.setPhoto(photo);
                userHeaderPics.add(userHeaderPic);
            }
        }

        pagerItem.setUser(user);
        pagerItem.setMe(isMyHomepage);
        pagerItem.setHeaderPics(userHeaderPics);


        setupPicViewPager(pagerItem);

        UserHomePageItem userInfoItem = new UserHomePageItem(2);
        userInfoItem.setUser(user);
        userInfoItem.setMe(isMyHomepage);
        setupUserInfo(mUserInfoViewHolder, userInfoItem);

        mViewContainer.setVisibility(View.VISIBLE);

        // mRefreshData is set only in onActivityResult. When an earlier response already built the
        // pager adapter, the info fragment at index 0 is refreshed in place instead of the tabs
        // being rebuilt; otherwise the tabs are built now.
        if (mRefreshData && mVpAdapter != null) {
            ((HomePageInfoFragment) mVpAdapter.getItem(0)).refreshData(data);
        } else {
            List<Fragment> fragments = new ArrayList<>();
            // The info tab gets the raw response JSON, so it can build its own view from the same
            // data.
            fragments.add(HomePageInfoFragment.newInstance(data, mId, HomepageActivity.this));
            int height;
            if (!mId.equals(PreferenceManager.getInstance().getUserId() + "")) {
                height = OtherUtils.dpToPx(86);
            }
            // The second tab is the moments list for this uid; its index matches the lazy-load
            // check in the page listener.
            fragments.add(IndexDynamicChildFragment.newInstance("homepage", mId));

            String titles[] = {getString(R.string.info), getString(R.string.moments)};

            mVpAdapter = new HomePageVpAdapter(getSupportFragmentManager(), fragments, titles);
            //绑定ViewPager与Tablayout
            mViewPager.setAdapter(mVpAdapter);
            // Binds the tab strip to the pager; the colour is the strip's highlight colour passed
            // to the navigator adapter.
            mTabLayout.setAdapter(new IndexRankNavigatorAdapter(mViewPager, Color.parseColor("#ff9a51ff")));

            //首次进入且有动态时切换到动态页
            if (mIsFirstIn && user.getDynamic_count() > 0) {
                // Posted so the switch to the moments tab runs after the new adapter is attached,
                // and only when the user has at least one moment.
                mViewPager.post(() -> mViewPager.setCurrentItem(1));
            }
        }

        // Cleared on both paths, so a later response rebuilds the tabs unless onActivityResult
        // sets the flag again.
        mRefreshData = false;
    }


    /**
     * 设置用户的数据
     */
    private void setupUserInfo(HomePageUserInfoViewHolder viewHolder, UserHomePageItem item) {
        // setupUserInfo: The tvName text set here is replaced right away by the spanned label from
        // setNickName.
        User userInfo = item.getUser();

        if (!TextUtils.isEmpty(userInfo.getRemark_name())) {
            viewHolder.tvName.setText(userInfo.getRemark_name());
        } else {
            viewHolder.tvName.setText(userInfo.getNickname());
        }

        // Only is_online equal to "0" shows the last-online text; any other value, null included,
        // shows the online label.
        if (TextUtils.equals(userInfo.getIs_online(), "0")) {
            viewHolder.tvLastTime.setText(userInfo.getLast_online_at_text());
            viewHolder.tvLastTime.setTextColor(getResources().getColor(R.color.gala_desc_color));
        } else {
            viewHolder.tvLastTime.setText(getString(R.string.on_line));
            viewHolder.tvLastTime.setTextColor(getResources().getColor(R.color.user_on_line));
        }

        setNickName(viewHolder, userInfo);
        // The follow button is hidden when the user is already followed or when the page is the
        // owner's own; fav() toggles it later.
        if (userInfo.getIs_fav() == 1 || isMyHomepage) {
            viewHolder.ivFavStatus.setVisibility(View.GONE);
        } else {
            viewHolder.ivFavStatus.setVisibility(View.VISIBLE);
        }
        viewHolder.ivFavStatus.setOnClickListener(this);
    }


    private void setNickName(HomePageUserInfoViewHolder viewHolder, User userInfo) {
        // setNickName: Builds "name - " where the dash is a placeholder that the gender-and-age
        // icon span covers.
        StringBuilder nickBuilder = new StringBuilder();

        // A non-empty remark name takes priority over the nickname, as in setupUserInfo.
        String nick = TextUtils.isEmpty(userInfo.getRemark_name()) ? userInfo.getNickname() : userInfo.getRemark_name();
        nickBuilder.append(nick).append(" ").append("-").append(" ");
        SpannableString spannableLabel = new SpannableString(nickBuilder);

        Drawable iconDrawable = AppDrawableBuilder.getGenderAndAgeDrawable(HomepageActivity.this, String.valueOf(userInfo.getGender()), String.valueOf(userInfo.getAge()), OtherUtils.dpToPx(16));

        CenterImageSpan imageSpan = new CenterImageSpan(iconDrawable, DynamicDrawableSpan.ALIGN_BASELINE);

        // For nick "Amy" the text is "Amy - ", so start is 4 and the span covers only the dash at
        // index 4.
        int start = nick.length() + 1;
        spannableLabel.setSpan(imageSpan, start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        viewHolder.tvName.setText(spannableLabel);
        viewHolder.tvName.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private Bitmap getBitmapFromView(View v) {
        // getBitmapFromView: Falls back to 10 pixels for each unmeasured dimension, because
        // Bitmap.createBitmap throws on a width or height of 0.
        int width = v.getMeasuredWidth() > 0 ? v.getMeasuredWidth() : 10;
        int height = v.getMeasuredHeight() > 0 ? v.getMeasuredHeight() : 10;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * setBottomVisibility: Runs after every successful response, so the bar follows the current
     * value of isMyHomepage.
     */
    private void setBottomVisibility() {
        if (isMyHomepage()) {
            mViewBottom.setVisibility(View.GONE);
        } else {
            mViewBottom.setVisibility(View.VISIBLE);
            // Posted so the call button has been measured; the ripple starts at the button width
            // minus 19 dp and 46 dp tall.
            mViewCallContainer.post(() -> {
                int width = mViewCallContainer.getMeasuredWidth() - OtherUtils.dpToPx(19);
                int height = OtherUtils.dpToPx(46);
                mCallRippleView.setStartSizes(width, height);
                mCallRippleView.startRipple();
                mCallRingView.start();
            });
            mViewBottom.setPadding(0, 0, 0, 0);
            mViewBottomLevelBelow3.setVisibility(View.VISIBLE);
            // Giving the chat button and the dating container width 0 and weight 1 splits the row
            // evenly between them.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewBottomLevelBelow3.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 1;

            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) findViewById(R.id.fl_dating_container).getLayoutParams();
            layoutParams2.width = 0;
            layoutParams2.weight = 1;

            mViewBottomLevelUpon3.setVisibility(View.GONE);

        }
    }


    /**
     * 为ViewPager设置对应的数据
     */
    private void setupPicViewPager(UserHomePageItem item) {
        //如果已认证，显示认证通过的样式
        if (OtherUtils.isRTL()) {
            // The RTL check picks mirrored tag backgrounds; real_person_state 1 selects the
            // verified look and text.
            mLlAuthTag.setBackgroundResource(user.getReal_person_state() == 1 ? R.drawable.home_authed_tag_right_bg : R.drawable.home_auth_tag_right_bg);
        } else {
            mLlAuthTag.setBackgroundResource(user.getReal_person_state() == 1 ? R.drawable.home_authed_tag_bg : R.drawable.home_auth_tag_bg);
        }

        mTvAnth.setText(getString(user.getReal_person_state() == 1 ? R.string.verified : R.string.unverified));

        mLlAuthTag.setOnClickListener(this);

        // The banner is given the scaled header height so it lines up with the fade distance used
        // in updateTitleBarBg.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, mHeaderHeight);
        mBannerViewPager.setLayoutParams(layoutParams);

        List<UserHeaderPic> urls = item.getHeaderPics();
        // Input built by setupData always has at least one entry, so this return only applies to
        // other callers.
        if (urls == null || urls.size() == 0) {
            return;
        }

        // The first response creates the adapter; later responses refresh the same adapter and set
        // it again so the pager rebinds.
        if (mBannerViewPager.getAdapter() == null) {
            mHeaderPictureAdapter = new HeaderPictureAdapter(mBannerViewPager, this, item.getHeaderPics());
            // Visitors of a user whose is_photo_auth is not 1 get a limited banner; the adapter
            // passes this on as canClick in onBannerItemClick.
            boolean limit = !isMyHomepage && user.getIs_photo_auth() != 1;
            mHeaderPictureAdapter.setLimit(limit);
            mHeaderPictureAdapter.setOnBannerItemClickListener(this);
            // An offscreen limit equal to the entry count keeps every banner page alive.
            mBannerViewPager.setOffscreenPageLimit(item.getHeaderPics().size());
            mBannerViewPager.setBoundaryCaching(true);
            mBannerViewPager.setAdapter(mHeaderPictureAdapter);

            // Reflection swaps ViewPager's private mScroller for a ViewPagerScroller; if the field
            // cannot be found or set, the error is printed and the default scroller stays.
            try {
                Field mScroller;
                mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                mScroller.set(mBannerViewPager, new ViewPagerScroller(this));
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else {
            mHeaderPictureAdapter.refresh(item.getHeaderPics());
            mHeaderPictureAdapter.setLimit(!isMyHomepage && user.getIs_photo_auth() != 1);
            mBannerViewPager.setAdapter(mHeaderPictureAdapter);
        }

        // The indicator is bound again after each setup so its dots match the current entry count.
        mLooperIndicator.setupViewPager(mBannerViewPager);
    }

    private void onAvatarAuthClick() {
        // onAvatarAuthClick: On the owner's page, an avatar that is not validated yet opens the
        // auth screen for a result so the profile reloads afterwards; an already validated one, or
        // any visitor view, just shows it.
        Intent intent = new Intent(this, AvatarAuthActivity.class);
        if (isMyHomepage) {
            intent.putExtra("is_validate", user.getAvatar_auth_status() > 0);
            if (user.getAvatar_auth_status() > 0) {
                startActivity(intent);
            } else {
                startActivityForResult(intent, RC_EDIT_INFO);
            }
        } else {
            intent.putExtra("is_validate", true);
            intent.putExtra("avatar", user.getAvatar());
            startActivity(intent);
        }
    }

    public RoomManager getRoomManager() {
        // getRoomManager: Delegates to the RoomController singleton, which owns the room manager.
        return RoomController.getInstance().getRoomManager();
    }

    /**
     * enterRoom: Refuses to start while a video call or speed-dating session is not idle, or while
     * already living in a room; each case shows a long toast and returns.
     */
    private void enterRoom() {
        if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle || MyApplication.SpeedDatingState != SpeedDatingConstants.STATE_IDLE) {
            ToastUtils.getInstance().showToast(this, "您当前已经在一个视频速配中, 请结束了再操作吧！", Toast.LENGTH_LONG).show();
            return;
        }
        if (RoomController.getInstance().isLiving()) {
            ToastUtils.getInstance().showToast(this, "您当前在直播/语聊中, 结束了再去跑骚吧！", Toast.LENGTH_LONG).show();
            return;
        }

        // The owner starts their own voice room after a permission check; a visitor passes the
        // user's cover images and then joins by the user's uid.
        if (isMyHomepage()) {
            if (RoomController.checkPushVoicePermissions(this)) {
                RoomController.getInstance().startVoiceRoom(this);
            }
        } else {
            RoomController.getInstance().setRoom_cover(user.getRoom_cover());
            RoomController.getInstance().setRoom_enter_cover(user.getRoom_enter_cover());
            RoomController.getInstance().startVoiceRoom(this, String.valueOf(user.getUid()));
        }
    }

    /**
     * onLiveClick: Does nothing until user is loaded or when in_room is empty or "0"; otherwise
     * the in_room value is used as the room id to join.
     */
    private void onLiveClick() {
        if (user == null) {
            return;
        }
        if (TextUtils.isEmpty(user.getIn_room()) || Integer.valueOf(user.getIn_room()) == 0) {
            return;
        }
        RoomController.getInstance().setRoom_cover(user.getRoom_cover());
        RoomController.getInstance().setRoom_enter_cover(user.getRoom_enter_cover());
        RoomController.getInstance().startVoiceRoom(this, user.getIn_room());
    }

    /**
     * buildTagItem: Wraps a tag list in a page item of the given content type.
     */
    private UserHomePageItem buildTagItem(List<UserTag> tags, int contentType) {
        UserHomePageItem contentItem = new UserHomePageItem(contentType);
        contentItem.setTags(tags);
        return contentItem;
    }

    /**
     * 初始化数据
     */
    public void requestData() {
        // requestData: During a reload after editing, the popup loader covers the page, because
        // the status view has already been hidden.
        if (mIsEditInfo) {
            PopLoading.getInstance().show(this);
        }
        // The field list is joined with '|' and the uid is appended as a separate query parameter.
        String url = ApiUtils.getApiUserInfo(
                "uid|avatar|nickname|remark_name|gender|age|live_level|last_online_at_text|wealth_level" +
                        "|sign|city|uid|fav_count|follow_count|gift_wall|is_black|in_room|is_online|in_room_text" +
                        "|room_cover|room_enter_cover|country|country_code|country_flag|is_fav|avatar_auth_status|dynamic_count" +
                        "|photo_list|video_list|user_interest|is_auth|is_video_auth|is_photo_auth|real_person_state|homepage_btn_type" +
                        "&uid=" + mId);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            mStatusView.hide();
            if (mIsEditInfo) {
                PopLoading.getInstance().hide(this);
            }
            // Parses only when showErrorCode returns false; on true, the popup loader is hidden
            // after an edit, and the error status is shown otherwise.
            if (!MySingleton.showErrorCode(HomepageActivity.this, response)) {
                // The whole response is parsed into user, which every later action reads.
                user = JSON.parseObject(response.toString(), User.class);
                //更新数据
                mViewContainer.setVisibility(View.VISIBLE);
                setupData(response.toString());
                setBottomVisibility();
            } else {
                if (mIsEditInfo) {
                    PopLoading.getInstance().hide(this);
                } else {
                    mStatusView.showErrorStatus();
                }
            }
            // Both flags are cleared after any response, but the network-error path clears only
            // mIsEditInfo, so mIsFirstIn stays true after a failed first load.
            mIsFirstIn = false;
            mIsEditInfo = false;
        }, volleyError -> {
            if (mIsEditInfo) {
                PopLoading.getInstance().hide(this);
            } else {
                mStatusView.showErrorStatus();
            }
            mIsEditInfo = false;
        });
        // Volley's DefaultRetryPolicy with a 5000 ms timeout, 3 retries and multiplier 1.0 doubles
        // the timeout on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * fav: Follows or unfollows based on the current is_fav value: 0 calls the create API,
     * anything else calls the delete API.
     */
    private void fav() {
        String extra = "&fuid=" + mId;
        String url = (user.getIs_fav() == 0 ? ApiUtils.getApiUserFavCreate(extra) : ApiUtils.getApiUserFavDelete(extra));
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(HomepageActivity.this, response)) {
                    // Subtracting from 1 toggles 0 and 1 locally, only after the server reports
                    // success.
                    user.setIs_fav(1 - user.getIs_fav());
                    mUserInfoViewHolder.ivFavStatus.setVisibility(user.getIs_fav() == 0 ? View.VISIBLE : View.GONE);
                    ToastUtils.getInstance().showToast(this, user.getIs_fav() == 0 ? getString(R.string.unfollowed) : getString(R.string.followed));
                    // 直播间
                    if (RoomController.getInstance() != null && RoomController.getInstance().getRoomManager() != null) {
                        String room = RoomController.getInstance().getRoomManager().getRoomId();
                        if (TextUtils.equals(mId, room)) {
                            if (getRoomStateInfo() != null) {
                                getRoomStateInfo().setIs_fav(!(user.getIs_fav() == 0));
                                RoomController.getInstance().getBaseRoomHelper().removeShowFavAnchorDialogMsg();
                                if (RoomController.getInstance().isVoice()) {
                                    RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getRoomUserList().setFav();
                                } else {
                                    RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().setFav();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            PopLoading.getInstance().hide(this);
        }, volleyError -> {
            MySingleton.showVolleyError(HomepageActivity.this, volleyError);
            PopLoading.getInstance().hide(this);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * getRoomStateInfo: Assumes the room manager exists; fav() checks it before calling this.
     */
    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    @Override
    public void onBarRightMoreMenuClick() {
        showMoreMenu();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch reloads through requestData with mRefreshData set, so the info tab refreshes
        // in place instead of being rebuilt.
        if (requestCode == RC_EDIT_INFO) {
            mRefreshData = true;
            requestData();
        } else if (requestCode == TO_PHOTOS_OR_VIDEOS_ACTIVITY_REQUEST_CODE) {
            if (isMyHomepage()) {
                mRefreshData = true;
                requestData();
            }
        } else if (requestCode == RC_VIEW_AUTH_VIDEO) {
            if (resultCode == RESULT_OK && data != null) {
                updateAuthVideoPath(data.getStringExtra("new_auth_video_filename"));
            }
        }
    }

    /**
     * 如果重新上传过认证视频，更新视频路径到viewPager的Adapter中
     *
     * @param videoFilePath 视频路径
     */
    private void updateAuthVideoPath(String videoFilePath) {
        // updateAuthVideoPath: Only the first banner entry can hold the auth video, because
        // setupData puts videos first; if that entry is a picture, nothing changes.
        List<UserHeaderPic> data = mHeaderPictureAdapter.getData();
        if (data == null || data.size() == 0) {
            return;
        }

        UserHeaderPic userHeaderPic = data.get(0);
        if (userHeaderPic.isPicture()) {
            return;
        }

        userHeaderPic.getVideo().setFilename(videoFilePath);
    }


    private boolean isMyHomepage() {
        return isMyHomepage;
    }

    @Override
    public void onClick(View v) {
        // onClick: Handles the views that were given this activity as their click listener.
        switch (v.getId()) {
            case R.id.iv_fav_status:
                fav();
                break;
            case R.id.fl_room_status:
                // If the user is in a room, the visitor joins it; otherwise enterRoom starts the
                // owner's room or joins by the viewed uid.
                if (user != null && user.isInRoom()) {
                    onLiveClick();
                } else {
                    enterRoom();
                }
                break;
            case R.id.ll_home_page_chat:
            case R.id.ll_home_page_chat_b:
                ChatActivity.navToChat(this, mId, user.getNickname(), user.getAvatar());
                break;
            case R.id.ll_home_page_transfer:
                if (user != null) {
                    TransferActivity.startActivity(this, user.getAvatar(), user.getNickname(), mId);
                }
                break;
            case R.id.ll_auth_container:
                // The certification screen opens only when the tapped tag is on the owner's own
                // page.
                if (user.getUid() == PreferenceManager.getInstance().getUserId()) {
                    startActivity(new Intent(this, RealCertificationActivity.class));
                }
                break;
        }
    }

    private void nobilityChat() {
        // nobilityChat: Opens the noble screen with its upgrade flag set.
        Intent intent = new Intent(this, NobleActivity.class);
        intent.putExtra("UPGRADE_NOBILITY_ITEM", true);
        startActivity(intent);
    }


    /**
     * 视频
     */
    private void videoChat() {
        // videoChat: A call that is not idle blocks with a long toast; a floating or existing room
        // blocks with a short toast.
        if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle) {
            ToastUtils.getInstance().showToast(this, getString(R.string.out_room_ann), Toast.LENGTH_LONG).show();
            return;
        }
        if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
            ToastUtils.getInstance().showToast(this, getResources().getString(R.string.out_room_ann));
        } else {
            if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                startAVCall();
            } else {
                // An active speed-dating session is ended first, and the call starts from that
                // callback.
                SpeedDatingConstants.endDating(this, () -> startAVCall());
            }
        }
    }

    /**
     * 去聊天室
     *
     * @param room_id 房间 id
     */
    private void toRoom(String room_id) {
        // toRoom: Uses the same guards and owner or visitor split as enterRoom, but joins the room
        // id passed in instead of the uid.
        if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle || MyApplication.SpeedDatingState != SpeedDatingConstants.STATE_IDLE) {
            ToastUtils.getInstance().showToast(this, "您当前已经在一个视频速配中, 请结束了再操作吧！", Toast.LENGTH_LONG).show();
            return;
        }
        if (RoomController.getInstance().isLiving()) {
            ToastUtils.getInstance().showToast(this, "您当前在直播/语聊中, 结束了再去跑骚吧！", Toast.LENGTH_LONG).show();
            return;
        }

        if (isMyHomepage()) {
            if (RoomController.checkPushVoicePermissions(this)) {
                RoomController.getInstance().startVoiceRoom(this);
            }
        } else {
            RoomController.getInstance().setRoom_cover(user.getRoom_cover());
            RoomController.getInstance().setRoom_enter_cover(user.getRoom_enter_cover());
            RoomController.getInstance().startVoiceRoom(this, room_id);
        }

        // A "close" extra on the launching intent also hides the web view; any error there is
        // printed and ignored.
        if (getIntent().getBooleanExtra("close", false)) {
            try {
                MyWebView.getInstance().hide(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发起视频通话
     */
    private void startAVCall() {
        // startAVCall: Calls the viewed uid and tags the call with the home-page source value.
        AVChatController.getInstance().startVideoChat(this, mId, CreateInType.HOME_PAGE.getValue(), null);
    }

    private void showMoreMenu() {
        if (user == null) {
            return;
        }
        // showMoreMenu: A remark counts as set only when it is not blank after trimming.
        boolean isSetRemark = user.getRemark_name() == null ? false : !user.getRemark_name().trim().isEmpty();
        boolean is_black = user.getIs_black() == 1;
        BSheetDialog.Builder builder = BSheetDialog.Builder(this);
        // Menu ids map to actions in the listener below: 4 blacklist, 2 follow, 3 report; the
        // labels follow the current is_black and is_fav values.
        builder.addItem(4, getString(is_black == false ? R.string.blacklist_add : R.string.blacklist_delete));
        builder.addItem(2, user.getIs_fav() == 0 ? getResources().getString(R.string.follow) : getResources().getString(R.string.un_follow))
                .addItem(3, getString(R.string.report));
        builder.setOnItemClickListener(i -> {
            switch (i) {
                // Id 1 opens the remark editor, prefilled when a non-blank remark exists; on
                // success the name row shows the new remark or, when it is cleared, the nickname.
                case 1:
                    boolean isName = user.getRemark_name() == null ? false : !user.getRemark_name().trim().isEmpty();
                    SetRemarksDialog dialog = new SetRemarksDialog(HomepageActivity.this, mId, R.layout.dialog_live_remark_name_edit);
                    dialog.setTitle(getResources().getString(isName == false ? R.string.remark : R.string.remarks_modify));
                    if (isName == true)
                        dialog.setEditText(user.getRemark_name());
                    dialog.setOnRemarksSuccessListener(name -> {
                        user.setRemark_name(name);

                        if (name != null && !name.isEmpty()) {
                            mUserInfoViewHolder.tvName.setText(name);
                        } else {
                            mUserInfoViewHolder.tvName.setText(user.getNickname());
                        }
                    });
                    dialog.show();
                    break;
                case 2:
                    fav();
                    break;
                case 3:
                    Intent intent = new Intent(HomepageActivity.this, ReportActivity.class);
                    intent.putExtra("type", "user");
                    intent.putExtra("to_uid", mId);
                    startActivity(intent);
                    break;
                case 4:
                    black();
                    break;
            }
        }).build().show();
    }

    /**
     * 添加拉黑
     */
    private void black() {
        // black: The blacklist toggle works like fav(): is_black 0 calls create, otherwise delete,
        // and the local value flips only after success.
        PopLoading.getInstance().setText("处理中").show(this);
        String extra = "&uid=" + mId;
        String url = (user.getIs_black() == 0 ? ApiUtils.getApiUserBlacklistCreate(extra) : ApiUtils.getApiUserBlacklistDelete(extra));
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(HomepageActivity.this, response)) {
                user.setIs_black(1 - user.getIs_black());
                ToastUtils.getInstance().showToast(this, getResources().getString(user.getIs_black() == 0 ? R.string.blacklist_delete_success : R.string.blacklist_add_success));
            }
            PopLoading.getInstance().hide(this);
        }, volleyError -> {
            MySingleton.showVolleyError(HomepageActivity.this, volleyError);
            PopLoading.getInstance().hide(this);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // onPause: Stops the banner auto-scroll while the page is not visible.
        if (mHeaderPictureAdapter != null)
            mHeaderPictureAdapter.stopLoop();

        PopVideoChatHelper.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume: Restarts the banner auto-scroll once the adapter exists.
        if (mHeaderPictureAdapter != null) {
            mHeaderPictureAdapter.startLoop();
        }

        // 首次创建时不调用
        if (!mIsFirstCreate) {
            PopVideoChatHelper.getInstance().onResume();
        }

        mIsFirstCreate = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHeaderPictureAdapter != null) {
            mHeaderPictureAdapter.stopLoop();
        }
    }


    @Override
    public void onBannerItemClick(UserHeaderPic headerPic, View view, boolean canClick) {
        // onBannerItemClick: Pictures open the viewer only when the adapter allows the click;
        // videos always open the player, limited for visitors when is_video_auth is not 1.
        if (headerPic.isPicture()) {
            if (canClick) {
                toPhotoViewerActivity(null, headerPic.getPhoto());
            }
        } else {
            boolean limitVideo = user.getIs_video_auth() != 1 && !isMyHomepage;
            AuthVideoPlayActivity.play(HomepageActivity.this, mId, headerPic.getVideo().getFilename(), user.getAvatar(), limitVideo);
        }
    }


    @Override
    public void onBarRightTextClick2() {
        // onBarRightTextClick2: Sets the edit flag before opening the editor, so the reload on
        // return uses the popup loader.
        mIsEditInfo = true;
        startActivityForResult(new Intent(this, EditUserInfoActivity.class), RC_EDIT_INFO);
    }


    private void toPhotoViewerActivity(View myview, Photo photo) {
        // toPhotoViewerActivity: Opens one photo in the viewer with the like layout hidden and the
        // public flag set.
        Intent intent = new Intent(this, PhotoBigViewerActivity.class);
        intent.putExtra("photo", photo);
        intent.putExtra("showLikeLayout", false);
        intent.putExtra("public", true);
        startActivity(intent);
    }

    private void toVideoViewerActivity(Video video, View theView) {
        // toVideoViewerActivity: The cover image is loaded first, and the player opens only after
        // it loads, with a shared-element transition named "cover" from the given view.
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        ImageLoader.getInstance().loadImage(OtherUtils.getFileUrl(video.getCover_filename()), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed cover load hides the loader and shows a toast, and the player is not
                // opened.
                PopLoading.getInstance().hide(HomepageActivity.this);
                ToastUtils.getInstance().showToast(HomepageActivity.this, "图片加载失败");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                PopLoading.getInstance().hide(HomepageActivity.this);
                Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        HomepageActivity.this,
                        theView,
                        "cover").toBundle();
                Intent intent = new Intent(HomepageActivity.this, VideoPlayerActivity.class);
                intent.putExtra("video", video);
                intent.putExtra("showLikeLayout", false);
                startActivity(intent, options);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }


    private void authVideoUpload() {
        // authVideoUpload: Passes the first video when one exists, along with the current
        // verification state, and starts for RC_EDIT_INFO so the profile reloads on return.
        Intent intent = new Intent(this, RealVideoAuthActivity.class);
        if (user.getVideo_list() != null && user.getVideo_list().size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("video", (Serializable) user.getVideo_list().get(0));
            intent.putExtras(bundle);
        }
        intent.putExtra("real_person_state", user.getReal_person_state());
        startActivityForResult(intent, RC_EDIT_INFO);
    }

    @Override
    public void onAddPictureClick() {
        // onAddPictureClick: Adding a picture goes through the same edit screen and reload path as
        // the title bar action.
        onBarRightTextClick2();
    }

    @Override
    public void onAddAuthVideoClick() {
        authVideoUpload();
    }
}
