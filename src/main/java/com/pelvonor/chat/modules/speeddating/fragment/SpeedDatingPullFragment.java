/*
 * Runs a speed-dating screen: it asks the server for a partner, plays that partner's stream in a
 * video container, and lets the user call, skip, follow or swipe vertically to load another
 * partner. setViewBgAnimation is the central reset. It stops playback and the heartbeat, shows the
 * loading cover and calls joinDating. The response either fills the partner view
 * (setJoinDatingView, then linkVideo and the connection timers) or shows a no-partner panel with
 * recommended users. A private Handler drives the 3-second heartbeat, the robbed-banner timeout
 * and the 1 s and 4 s connection-waiting timers. The boolean flags are shared between these
 * callbacks, network responses and lifecycle methods, and onStop clears every pending message.
 */
package com.pelvonor.chat.modules.speeddating.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.ButtonView;
import com.pelvonor.chat.customview.CircleTextProgressbar;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.divider.IndexDatingDividerDecoration;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SimpleUserInfo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.index.adpater.IndexDatingListAdapter;
import com.pelvonor.chat.modules.index.model.IndexDatingListItem;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingMsgHelper;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingPullHelper;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.modules.speeddating.model.JoinDating;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.AudioPlayer;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.utils.WealthUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * As an Observer it is registered with SpeedDatingMsgHelper in initView and removed in onDestroy,
 * so server messages reach update for as long as the fragment lives.
 */
public class SpeedDatingPullFragment extends BaseFragment implements Observer {
    /**
     * These are the "what" codes handled by MyHandler. WHAT_HEARTBEAT reposts itself every 3000
     * ms. The other three codes each fire once per scheduling.
     */
    private static final int WHAT_HEARTBEAT = 101;
    private static final int WHAT_HIDE_ROBBED = 103;
    private static final int WHAT_ARRIVE_CONNECTION_WAITING_MIN_TIME = 104;
    private static final int WHAT_ARRIVE_CONNECTION_WAITING_MAX_TIME = 105;
    /**
     * Connection timing runs as follows. setJoinDatingView schedules the MIN message 1000 ms out.
     * If no frame has rendered by then, MAX is scheduled 4000 ms later, so a stream gets about 5 s
     * in total before the screen resets to another partner. A first frame at 2.5 s cancels MAX and
     * shows the video at once.
     */
    private static final long CONNECTION_TIME_MIN = 1000;
    private static final long CONNECTION_TIME_MAX = 4 * 1000;

    private final static int VIEW_INDEX_CHANGE = 201;
    private final static int VIEW_INDEX_SEE = 202;
    private final static int VIEW_INDEX_ACCEPT = 203;
    private final static int VIEW_INDEX_RAND = 204;


    /**
     * This is true while the no-partner panel is up. setGirlRobbed ignores every trigger in that
     * state.
     */
    private boolean isNoJoinDatingBean;
    private boolean mCanShowGirlRobbed; //是否可显示女嘉宾被抢
    private boolean mRenderingStart;    //第一帧是否已到达
    private boolean mIsConnectionTime;  //当前是否连接时间内(区别于非连接时间内) 超过连接时间内一定时间内，将刷新页面重新连接
    /**
     * This guards setViewBgAnimation against re-entry. It is set there and cleared in every join
     * response or error, in onStart, in the call-finish broadcast and in initNextJoinDating.
     */
    private boolean mIsLoadingAnimation;    //是否正在动画中,防止动画异常
    private boolean isFirst = true;
    private Activity mActivity;
    private Context mContext;
    private Typeface typeface;
    private View mRootView;
    /**
     * The list is ordered most recent first and capped at 20 entries by addHistoryList. A
     * successful non-random call pops its head.
     */
    private LinkedList<JoinDating> historyList = new LinkedList<>();

    /**
     * The uid stored here is consumed once by the next onStart, which joins that specific partner
     * through getDataFromIndex instead of a generic join. It must therefore be set before the
     * fragment starts.
     */
    public void setFromIndex(String fromIndex) {
        this.fromIndex = fromIndex;
    }

    /**
     * This runs before onCreateView, so screenWidth is already known when initView calls fixSeat.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        typeface = Typeface.createFromAsset(context.getAssets(), "DINCondensedBold.woff.ttf");
        screenWidth = OtherUtils.getScreenWidth(context);
    }

    /**
     * mActivity is used for the local broadcast receiver, for Volley error display and for the
     * SpeedDatingActivity casts in the call, follow and back paths.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }


    /**
     * The root view is cached in mRootView, so initView and its observer registration run only
     * once per fragment instance, even if the view is recreated. The AudioPlayer and the broadcast
     * receiver are created on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAudioPlayer = new AudioPlayer();
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_speed_dating_pull, container, false);
            mRootView.setOnTouchListener(onTouchListener);
            initView();
        }

        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        // When a call that was started from dating ends ("from" equals the DATING value), the
        // flags are cleared and a new partner is loaded. mIsLoadingAnimation must be cleared
        // first, or setViewBgAnimation would return immediately.
        avChatFinishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (CreateInType.DATING.getValue().equals(intent.getStringExtra("from"))) {
                    mIsLoadingAnimation = false;
                    isDating = false;
                    setViewBgAnimation();
                }
            }
        };
        // This registration is undone in onDestroyView, so each create/destroy view cycle
        // registers exactly one receiver.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(avChatFinishReceiver,
                new IntentFilter("onAVChatFinish"));
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(avChatFinishReceiver);
    }

    /**
     * Clearing isVideoChat here re-enables the call buttons when the user comes back from the call
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        isVideoChat = false;
    }

    /**
     * Each start shows the partner area, re-enables join responses through isDating, and clears
     * the load guard so the reset below is not skipped.
     */
    @Override
    public void onStart() {
        super.onStart();
        initListData();
        isDating = false;
        mIsLoadingAnimation = false;
        if (!TextUtils.isEmpty(fromIndex)) {
            String from_index1 = fromIndex;
            // fromIndex is cleared before use, so a later restart falls back to the generic join
            // path.
            fromIndex = null;
            getDataFromIndex(from_index1);
        } else {
            setViewBgAnimation();
        }
    }


    /**
     * Setting isDating to true makes any join response still in flight return early, and stops
     * joinDating from sending. This keeps a backgrounded screen from starting playback or
     * heartbeats.
     */
    @Override
    public void onStop() {
        super.onStop();
        unSubscribe();
        if (speedDatingPullHelper != null) {
            speedDatingPullHelper.stopPlay(mIdentify);
        }
        isDating = true;
        removeHeartBeat();
        removeMsgConnectionWaiting();
        removeRobbedMessage();
        showLayout(false, false);
        // This drops every queued message, including heartbeat reposts and connection timers, that
        // the targeted removals above might have missed.
        mHandler.removeCallbacksAndMessages(null);
        stopBgm();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with addObserver in initView, so the singleton helper stops calling update on
        // this fragment.
        SpeedDatingMsgHelper.getInstance().deleteObserver(this);
        unSubscribe();
        if (speedDatingPullHelper != null) {
            speedDatingPullHelper.stopPlay(mIdentify);
        }
        removeRobbedMessage();
    }

    /**
     * Binds the views once and wires the covers, buttons, play helper and recommendation grid. It
     * depends on screenWidth already being set by onAttach.
     */
    private void initView() {
        SpeedDatingMsgHelper.getInstance().addObserver(this);
        mTopCover = mRootView.findViewById(R.id.iv_room_slide_top_cover);
        mTvCity = mRootView.findViewById(R.id.tv_city);
        mBottomCover = mRootView.findViewById(R.id.iv_room_slide_bottom_cover);
        mSlideLayout = mRootView.findViewById(R.id.iv_room_slide_layout);

        // screenHeight is kept equal to the slide layout's bottom. The top cover is parked one
        // full height above the screen and the bottom cover one full height below, ready for the
        // swipe gesture.
        mSlideLayout.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            screenHeight = bottom;
            mTopCover.setTranslationY(-bottom);
            mBottomCover.setTranslationY(screenHeight);
        });
        // If the layout is not yet measured (height 0), the full screen height is used. The second
        // post runs after this one, in queue order, and so sees the value set here.
        mSlideLayout.post(() -> {
            screenHeight = mSlideLayout.getMeasuredHeight() == 0 ? OtherUtils.getScreenHeight(mActivity) : mSlideLayout.getMeasuredHeight();
        });
        mSlideLayout.post(() -> {
            mTopCover.setTranslationY(-screenHeight);
            mBottomCover.setTranslationY(screenHeight);
        });
        rootView = mRootView.findViewById(R.id.rootView);

        mRobbedLayout = mRootView.findViewById(R.id.ll_robbed);
        rl_no_data = mRootView.findViewById(R.id.rl_no_data);
        // On API 19 and above, the back row and the no-data panel are pushed down by the status
        // bar height, and the robbed banner by the status bar height plus a further 68 dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View rl_back = mRootView.findViewById(R.id.rl_back);
            ConstraintLayout.LayoutParams mLayoutParams = (ConstraintLayout.LayoutParams) rl_back.getLayoutParams();
            mLayoutParams.topMargin = ScreenUtil.getStatusBarHeight(mContext);
            rl_back.setLayoutParams(mLayoutParams);

            RelativeLayout.LayoutParams mLayoutParams2 = (RelativeLayout.LayoutParams) mRobbedLayout.getLayoutParams();
            mLayoutParams2.topMargin = ScreenUtil.getStatusBarHeight(mContext) + OtherUtils.dpToPx(68);
            mRobbedLayout.setLayoutParams(mLayoutParams2);

            RelativeLayout.LayoutParams mLayoutParams3 = (RelativeLayout.LayoutParams) rl_no_data.getLayoutParams();
            mLayoutParams3.topMargin = ScreenUtil.getStatusBarHeight(mContext);
            rl_no_data.setLayoutParams(mLayoutParams3);

        }
        //无连点监听实例化
        initNoDoubleClickListener();

        mVideoLayout = mRootView.findViewById(R.id.speed_dating_fl);
        cardView = mRootView.findViewById(R.id.cardView);
        mVideo = mRootView.findViewById(R.id.speed_dating_vedio);
        mLoadingLayout = mRootView.findViewById(R.id.speed_dating_loading_ll);
        mLoadingCover = mRootView.findViewById(R.id.speed_dating_loading_cover);
        mLoadingAnima = mRootView.findViewById(R.id.speed_dating_loading);
        mGenderAgeView = mRootView.findViewById(R.id.gender_age_view);
        mChatNobleDiscount = mRootView.findViewById(R.id.speed_dating_chat_noble_discount);

        layout_man = mRootView.findViewById(R.id.layout_man);
        tv_name = mRootView.findViewById(R.id.speed_dating_name);
        tv_fav = mRootView.findViewById(R.id.speed_dating_fav);

        tv_count_down = mRootView.findViewById(R.id.tv_count_down);
        mCountDownLayout = mRootView.findViewById(R.id.ll_count_down);
        count_down_layout = mRootView.findViewById(R.id.count_down_layout);
        iv_count_down = mRootView.findViewById(R.id.iv_count_down);
        btn_refresh = mRootView.findViewById(R.id.btn_refresh);
        btn_rand = mRootView.findViewById(R.id.btn_rand);
        btn_next = mRootView.findViewById(R.id.btn_next);
        tv_next = mRootView.findViewById(R.id.tv_next);
        btn_see_again = mRootView.findViewById(R.id.btn_see_again);
        mRootView.findViewById(R.id.speed_dating_close).setOnClickListener(noDoubleClickListener);
        mRootView.findViewById(R.id.speed_dating_nodate_close).setOnClickListener(noDoubleClickListener);

        btn_refresh.setOnClickListener(noDoubleClickListener);
        // With a 2 s debounce, the server is asked for a random partner uid, and a call to that
        // uid then starts in videoChatRand.
        btn_rand.setOnClickListener(new NoDoubleClickListener(2000) {
            @Override
            public void onNoDoubleClick(View v) {
                startAnim(btn_rand);
                joinDatingRand();
            }
        });
        // With a 2 s debounce, this calls the partner currently shown, identified by mIdentify.
        btn_next.setOnClickListener(new NoDoubleClickListener(2000) {
            @Override
            public void onNoDoubleClick(View v) {
                startAnim(btn_next);
                videoChat();
            }
        });
        btn_see_again.setOnClickListener(noDoubleClickListener);
        tv_fav.setOnClickListener(noDoubleClickListener);

        // The helper is created once here. onStop, onDestroy and the reset path null-check it
        // because they can run before the view exists.
        speedDatingPullHelper = new SpeedDatingPullHelper();

        iv_left_seat = mRootView.findViewById(R.id.iv_left_seat);
        iv_right_seat = mRootView.findViewById(R.id.iv_right_seat);
        iv_right_seat.setOnClickListener(noDoubleClickListener);
        iv_right_seat.setClickable(false);
        fixSeat();

        btn_next.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_gift_show));

        mRvRecommend = mRootView.findViewById(R.id.rv_recommend);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        // Item view types 1 and 3 fill both columns of the 2-span grid. Every other type takes one
        // span, so those items sit two per row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemViewType = Objects.requireNonNull(mRvRecommend.getAdapter()).getItemViewType(position);
                if (itemViewType == 1 || itemViewType == 3) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        mRvRecommend.setLayoutManager(gridLayoutManager);
        mRvRecommend.addItemDecoration(new IndexDatingDividerDecoration(OtherUtils.dpToPx(16), OtherUtils.dpToPx(16), ScreenUtil.dip2px(10), ScreenUtil.dip2px(5)));
        mRecommendAdapter = new IndexDatingListAdapter(getContext());
        mRvRecommend.setAdapter(mRecommendAdapter);
    }

    private GenderAndAgeView mGenderAgeView;
    private TextView mChatNobleDiscount;
    private NoDoubleClickListener noDoubleClickListener;
    private FrameLayout mSlideLayout;
    private TextView mTvCity;

    private int screenWidth;
    public int screenHeight;
    private ImageView iv_left_seat;
    private ImageView iv_right_seat;
    private SpeedDatingPullHelper speedDatingPullHelper;
    private View rl_no_data;
    private IndexDatingListAdapter mRecommendAdapter;
    private RecyclerView mRvRecommend;
    private RelativeLayout rootView;
    private SimpleDraweeView mTopCover;
    private SimpleDraweeView mBottomCover;

    // 移到队头，最多保留20条
    private void addHistoryList(JoinDating mJoinDating) {
        JoinDating first = historyList.peekFirst();
        historyList.remove(mJoinDating);
        historyList.offerFirst(mJoinDating);
        if (historyList.size() > 20) {
            historyList.pollLast();
        }
    }

    /**
     * Sizes both seats to half the screen width minus 9 dp, with the height set to 1.754386 times
     * the width. For example, a 1080 px screen with 9 dp = 27 px gives a width of 513 and a height
     * of about 900 after the int cast truncates.
     */
    private void fixSeat() {
        int itemWidth = (screenWidth / 2) - OtherUtils.dpToPx(9);
        //noinspection SuspiciousNameCombination
        int itemHeight = (int) (itemWidth * 1.754386F);
        ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) iv_left_seat.getLayoutParams();
        layoutParams1.width = itemWidth;
        layoutParams1.height = itemHeight;
        iv_left_seat.setLayoutParams(layoutParams1);

        ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) iv_right_seat.getLayoutParams();
        layoutParams2.width = itemWidth;
        layoutParams2.height = itemHeight;
        iv_right_seat.setLayoutParams(layoutParams2);
    }

    private View count_down_layout;
    private View layout_man;
    private TextView tv_name;
    private ButtonView tv_fav;

    private CircleTextProgressbar tv_count_down;
    private LinearLayout mCountDownLayout;
    private ImageView iv_count_down;

    private View mRobbedLayout; //显示女嘉宾抢走Layout
    private AudioPlayer mAudioPlayer;
    private ImageView btn_refresh;
    private View btn_rand;
    private ImageView btn_next;
    private TextView tv_next;
    private View btn_see_again;
    private boolean isDating = false;
    private String fromIndex = null;
    private FrameLayout mVideoLayout;
    private CardView cardView;
    private FrameLayout mVideo;
    private RelativeLayout mLoadingLayout;
    private SimpleDraweeView mLoadingCover;
    private SimpleDraweeView mLoadingAnima;
    private JoinDating mJoinDating;
    /**
     * This holds the countdown total in seconds, read from preferences in initCountDown.
     * countDownUpdate multiplies it by 1000 for the progress bar.
     */
    private int mCountDownTime; //相亲最大倒计时时间

    private boolean isVideoChat = false;


    /**
     * This shows the partner and video area and hides the no-data panel, the same state the
     * loading cover needs.
     */
    private void initListData() {
        showLayout(true, false);
    }

    /**
     * Joins the partner identified by to_uid rather than a server-chosen one. The success handling
     * matches joinDating, but a server error code shows the robbed banner and then falls back to a
     * normal reset.
     */
    private void getDataFromIndex(String to_uid) {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
        mLoadingCover.setImageResource(R.drawable.speed_dating_default);
        Uri gifUri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(
                R.drawable.speed_dating_loading)).build();
        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(gifUri)
                .setAutoPlayAnimations(true) // 设置自动播放动画
                .setOldController(mLoadingAnima.getController()) //传入已经存在的controller，避免内存分配
                .build();
        if (mLoadingAnima != null) {
            mLoadingAnima.setController(draweeController);
        }
        String url = ApiUtils.getApiRoomJoinDatingFromIndex("&to_uid=" + to_uid);

        JsonObjectRequest joinDatingFromIndexRequest = new JsonObjectRequest(url, null, response -> {
            try {
                mIsLoadingAnimation = false;
                // The response is dropped once the screen has stopped or a call has begun, because
                // isDating is true in both states.
                if (isDating) {
                    return;
                }
                if (!MySingleton.showErrorCode(mContext, response)) {
                    JoinDating joinDating = JSON.parseObject(response.toString(), JoinDating.class);
                    onJoinDatingBean(joinDating);

                    //请求下一个倒计时时间(秒)
                    PreferenceManager.getInstance().setDatingNextTime(joinDating.getDating_next_time());

                    // unSubscribe reads the currently stored topic list, so it must run before
                    // that list is replaced with the new partner's topics.
                    unSubscribe();
                    setDating_server_topic(joinDating.getDating_server_topic());
                    mRoomId = joinDating.getHome_id();
                    mIdentify = joinDating.getId();
                    // 进入先记录
                    addHistoryList(joinDating);
                    subscribe();
                    initHeartBeat();
                } else {
                    // The flag is forced on so the banner appears, even though no countdown
                    // enabled it. setGirlRobbed then resets to a server-chosen partner unless the
                    // no-partner panel is showing.
                    mCanShowGirlRobbed = true;
                    // 设置女嘉宾被抢
                    setGirlRobbed();
                }
            } catch (Exception e) {
                e.printStackTrace();
                mIsLoadingAnimation = false;
                setViewBgAnimation();
            }
        }, error -> {
            MySingleton.showVolleyError(mActivity, error);
            mIsLoadingAnimation = false;
            setViewBgAnimation();
        });
        // Volley is given a 5 s timeout, zero retries and a backoff multiplier of 1, so a slow
        // request fails once instead of being sent again.
        joinDatingFromIndexRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
        MySingleton.getInstance().addToRequestQueue(joinDatingFromIndexRequest);
    }

    /**
     * Single entry point for moving on to a new partner. It clears the connection and render
     * flags, hides the countdown, stops the current stream and the heartbeat, and shows the
     * loading animation before requesting. A call made while a load is pending does nothing until
     * a response or error clears the guard.
     */
    private void setViewBgAnimation() {
        if (mIsLoadingAnimation) {
            return;
        }
        mIsLoadingAnimation = true;
        mIsConnectionTime = false;
        mRenderingStart = false;
        if (mCountDownLayout != null) {
            mCountDownLayout.setVisibility(View.GONE);
        }
        if (iv_count_down != null) {
            iv_count_down.setVisibility(View.GONE);
        }
        mCanShowGirlRobbed = false;
        if (speedDatingPullHelper != null) {
            speedDatingPullHelper.stopPlay(mIdentify);
        }
        removeHeartBeat();
        showLayout(true, false);
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
        mLoadingCover.setImageResource(R.drawable.speed_dating_default);
        Uri gifUri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(
                R.drawable.speed_dating_loading)).build();
        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(gifUri)
                .setAutoPlayAnimations(true) // 设置自动播放动画
                .setOldController(mLoadingAnima.getController()) //传入已经存在的controller，避免内存分配
                .build();
        if (mLoadingAnima != null) {
            mLoadingAnima.setController(draweeController);
        }
        joinDating();
    }

    /**
     * This fires 1 s after a partner is set. If a frame already arrived, the video is shown now.
     * Otherwise the 4 s MAX timer starts, and the play callback can still show the video before
     * that timer resets the screen.
     */
    private void arriveConnectionWaitingMinTime() {
        mIsConnectionTime = true;
        if (mRenderingStart) {
            mRenderingStart = false;
            setVideoView(mJoinDating);
        } else {
            mHandler.sendEmptyMessageDelayed(WHAT_ARRIVE_CONNECTION_WAITING_MAX_TIME, (CONNECTION_TIME_MAX));
        }
    }

    private void arriveConnectionWaitingMaxTime() {
        setViewBgAnimation();
    }

    /**
     * mRoomId and mIdentify are cleared before the request, so the call and refuse paths do
     * nothing while a load is pending. It does nothing at all while isDating is true.
     */
    private void joinDating() {
        if (isDating) {
            return;
        }
        // Pending timers from the previous partner are removed, so they cannot fire against the
        // new one.
        removeMsgConnectionWaiting();
        mRoomId = 0;
        mIdentify = null;
        String joinUrl = ApiUtils.getApiRoomJoinDating();
        JsonObjectRequest joinDatingRequest = new JsonObjectRequest(joinUrl, null, response -> {
            try {
                mIsLoadingAnimation = false;
                if (isDating) {
                    return;
                }
                if (!MySingleton.showErrorCode(mContext, response)) {
                    // An action of room/no-dating (case-insensitive) means no partner is
                    // available. The same JSON, parsed as User, supplies the city and the
                    // recommended live users.
                    if (response.has("action") && "room/no-dating".equalsIgnoreCase(response.getString("action"))) {
                        User user = JSON.parseObject(response.toString(), User.class);
                        List<SimpleUserInfo> userLive = user.getLive_list();
                        String msg = response.has("msg") ? response.getString("msg") : "";
                        String intro = response.has("intro") ? response.getString("intro") : "";
                        mTvCity.setText(user.getCity());
                        this.onNoJoinDatingBean(msg, intro, userLive);
                    } else {
                        // The same response is parsed twice: as User for the city label and as
                        // JoinDating for the partner data.
                        User user = JSON.parseObject(response.toString(), User.class);
                        mTvCity.setText(user.getCity());

                        JoinDating joinDating = JSON.parseObject(response.toString(), JoinDating.class);
                        onJoinDatingBean(joinDating);

                        //请求下一个倒计时时间(秒)
                        PreferenceManager.getInstance().setDatingNextTime(joinDating.getDating_next_time());

                        unSubscribe();
                        setDating_server_topic(joinDating.getDating_server_topic());
                        mRoomId = joinDating.getHome_id();
                        mIdentify = joinDating.getId();
                        // 进入先记录
                        addHistoryList(joinDating);
                        subscribe();
                        initHeartBeat();
                    }
                }
            } catch (Exception e) {
                // A parse or view exception restarts the whole load through the reset, after the
                // guard has been cleared.
                e.printStackTrace();
                mIsLoadingAnimation = false;
                setViewBgAnimation();
            }
        }, error -> {
            MySingleton.showVolleyError(mActivity, error);
            mIsLoadingAnimation = false;
            setViewBgAnimation();
        });
        joinDatingRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
        MySingleton.getInstance().addToRequestQueue(joinDatingRequest);
    }

    /**
     * A null partner only clears the no-partner flag. An exception thrown here, for example by the
     * preference comparison, goes up to the caller's catch, which resets the screen.
     */
    private void onJoinDatingBean(JoinDating joinDating) {
        isNoJoinDatingBean = false;
        if (joinDating == null) {
            return;
        }
        // The next button is relabelled unless the show-price preference equals "1".
        if (tv_next != null && !PreferenceManager.getInstance().getShowDatingPrice().equals("1")) {
            tv_next.setText(R.string.dating);
        }
        if (isFirst) {
            isFirst = false;
        }
        setJoinDatingView(joinDating);
        showLayout(true, false);

        playBgm();
    }

    /**
     * Stops and resets the countdown, hides the partner and video area, and shows the no-data
     * panel. The recommendation list is built from the live users and hidden when it is empty. msg
     * and intro are accepted here but are not shown.
     */
    private void onNoJoinDatingBean(String msg, String intro, final List<SimpleUserInfo> userLive) {
        isNoJoinDatingBean = true;
        countDownEnd();
        showLayout(false, true);
        if (btn_see_again != null) {
            btn_see_again.setVisibility(View.VISIBLE);
        }
        List<IndexDatingListItem> dataList = new ArrayList<>();
        for (SimpleUserInfo userInfo : userLive) {
            IndexDatingListItem indexDatingListItem = new IndexDatingListItem(2);
            indexDatingListItem.setUser(userInfo);
            dataList.add(indexDatingListItem);
        }
        mRecommendAdapter.refresh(true, dataList);

        mRvRecommend.setVisibility(dataList.size() > 0 ? View.VISIBLE : View.GONE);

    }

    /**
     * Stores the partner and resets the countdown, which also disables the robbed banner until
     * initCountDown runs. It then clears old stream views, fills the labels and cover, starts the
     * stream and schedules the 1 s MIN check.
     */
    private void setJoinDatingView(JoinDating joinDating) {
        if (joinDating == null) {
            return;
        }
        mJoinDating = joinDating;
        countDownEnd();
        if (tv_name != null) {
            tv_name.setText(joinDating.getNickname());
        }
        if (tv_fav != null) {
            tv_fav.setVisibility(joinDating.getIs_fav() == 0 ? View.VISIBLE : View.GONE);
        }
        if (mVideo != null) {
            mVideo.removeAllViews();
        }
        mGenderAgeView.setData(String.valueOf(2), String.valueOf(joinDating.getAge()));
        if (mChatNobleDiscount != null) {
            mChatNobleDiscount.setText(WealthUtil.formatWealthNoUnit(getContext(), String.valueOf(joinDating.getVideo_chat_price()), OtherUtils.dpToPx(20), OtherUtils.dpToPx(20)));
        }
        if (mLoadingCover != null) {
            mLoadingCover.setImageURI(OtherUtils.getFileUrl(joinDating.getRoom_enter_cover()));
        }
        linkVideo(mJoinDating);
        mHandler.sendEmptyMessageDelayed(WHAT_ARRIVE_CONNECTION_WAITING_MIN_TIME, CONNECTION_TIME_MIN);
    }

    /**
     * The first flag controls the partner and video area and the second controls the no-data
     * panel. They are set independently: (true,false) while loading or showing a partner,
     * (false,true) when there is no partner, and (false,false) in onStop.
     */
    private void showLayout(boolean show, boolean isShow1) {
        if (layout_man != null) {
            layout_man.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (mVideoLayout != null) {
            mVideoLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (rl_no_data != null) {
            rl_no_data.setVisibility(isShow1 ? View.VISIBLE : View.GONE);
        }
    }

    private GradientDrawable getSelectedBg(String color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(OtherUtils.dpToPx(100));
        gradientDrawable.setColor(Color.parseColor("#" + color));
        return gradientDrawable;
    }

    /**
     * The loading cover is hidden in both branches. Only a partner with a play URL starts the
     * countdown, and with it the robbed banner eligibility.
     */
    private void setVideoView(JoinDating joinDating) {
        if (joinDating == null) {
            return;
        }
        // 显示正常节目
        if (joinDating.getDating_play_url() != null && !joinDating.getDating_play_url().isEmpty()) {
            if (mLoadingLayout != null) {
                mLoadingLayout.setVisibility(View.GONE);
            }
            initCountDown();
        } else {
            if (mLoadingLayout != null) {
                mLoadingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Playback starts only when a play URL exists. The callback treats state 0 as the first
     * rendered frame. Before the MIN timer this only sets mRenderingStart, which the MIN handler
     * reads. After it, when mIsConnectionTime is true, the video is shown at once and the MAX
     * reset is cancelled.
     */
    private void linkVideo(JoinDating joinDating) {
        if (joinDating == null) {
            return;
        }
        if (joinDating.getDating_play_url() != null && !joinDating.getDating_play_url().isEmpty()) {
            if (speedDatingPullHelper != null) {
                speedDatingPullHelper.setOnPlayCallback(state -> {
                    if (state == 0) {
                        mRenderingStart = true;
                        if (mIsConnectionTime) { //连接结束时间，关闭连接计时，刷新连接
                            mIsConnectionTime = false;
                            mHandler.removeMessages(WHAT_ARRIVE_CONNECTION_WAITING_MAX_TIME);
                            setVideoView(mJoinDating);
                        }
                    }
                });
                speedDatingPullHelper.startPlay(mContext, mVideo, joinDating.getId(), joinDating.getDating_play_url());
            }
        }
    }

    /**
     * mIdentify is cleared before the request is queued, so a second tap cannot refuse the same
     * partner twice. An empty id sends nothing.
     */
    private void refuseDating() {
        if (!TextUtils.isEmpty(mIdentify)) {
            String params = "&uid=" + mIdentify;
            mIdentify = "";
            String url = ApiUtils.getApiRoomRefuseDating(params);
            JsonObjectRequest refuseDatingRequest = new JsonObjectRequest(url, null, response -> {
                try {
                    MySingleton.showErrorCode(mContext, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> MySingleton.showVolleyError(mActivity, error));
            refuseDatingRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
            MySingleton.getInstance().addToRequestQueue(refuseDatingRequest);
        }
    }

    private boolean mIsPlayingBgm = false;

    private void playBgm() {
    }

    private void stopBgm() {
    }

    /**
     * mRoomId is sent as created_in_id in each heartbeat and is 0 whenever no partner is active.
     * mIdentify is the partner id used for calling, refusing and stopping playback.
     */
    private int mRoomId = 0;
    private String mIdentify = null;

    /**
     * The application-wide heartbeat is stopped and replaced by this fragment's 3 s heartbeat,
     * which starts immediately. removeHeartBeat does the reverse, so exactly one of the two runs.
     */
    private void initHeartBeat() {
        if (MyApplication.hasHeartBeat) {
            MyApplication.getInstance().removeHeartBeat();
        }
        mHandler.sendEmptyMessage(WHAT_HEARTBEAT);
    }

    /**
     * The application heartbeat is restored if it is not running, and this fragment's heartbeat
     * chain is cancelled.
     */
    private void removeHeartBeat() {
        if (!MyApplication.hasHeartBeat) {
            MyApplication.getInstance().postHeartBeat();
        }
        mHandler.removeMessages(WHAT_HEARTBEAT);
    }

    /**
     * This runs on every tick. The application heartbeat is removed again in case it was restarted
     * elsewhere during the interval.
     */
    private void sendHeartBeat() {
        if (MyApplication.hasHeartBeat) {
            MyApplication.getInstance().removeHeartBeat();
        }
        heartBeat(mRoomId);
    }

    /**
     * Once the fragment is detached, the heartbeat stops and the application heartbeat takes over.
     * A response action of room/join-dating means the current partner is no longer available,
     * which triggers the robbed path.
     */
    private void heartBeat(int id) {
        if (isDetached()) {
            removeHeartBeat();
            return;
        }
        String url = ApiUtils.getApiUserInfo("heart_beat&created_in=room&created_in_action=dating&created_in_id=" + id);
        JsonObjectRequest heartBeatRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(mContext, response)) {
                    if (response.has("action") && "room/join-dating".equals(response.getString("action"))) {
                        // 显示女嘉宾被抢
                        setGirlRobbed();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(mActivity, error));
        heartBeatRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
        MySingleton.getInstance().addToRequestQueue(heartBeatRequest);
    }

    /**
     * A display preference of 1 shows the countdown layout, and any other value hides it. The
     * countdown always runs either way, and from this point the robbed banner may show for this
     * partner.
     */
    private void initCountDown() {
        if (PreferenceManager.getInstance().getDatingTimeDisplay() == 1) {
            if (mCountDownLayout != null) {
                mCountDownLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mCountDownLayout != null) {
                mCountDownLayout.setVisibility(View.GONE);
            }
            if (iv_count_down != null) {
                iv_count_down.setVisibility(View.GONE);
            }
        }
        mCanShowGirlRobbed = true;
        mCountDownTime = PreferenceManager.getInstance().getDatingNextTime();
        if (tv_count_down != null) {
            tv_count_down.setText(String.valueOf(mCountDownTime));
        }
        countDownUpdate();
    }

    /**
     * The bar runs for the stored number of seconds. On each progress tick the countdown image is
     * updated, and at progress 0 the bar stops and the screen moves on to the next partner.
     */
    private void countDownUpdate() {
        if (tv_count_down != null) {
            tv_count_down.setTimeMillis(mCountDownTime * 1000);
            tv_count_down.start();
            tv_count_down.setCountdownProgressListener(0, (what, progress) -> {
                // The local variable shadows the field, and the field is the total. For a 30 s
                // total at 50% progress, COUNT_BACK gives 16 and any other type gives 15. For
                // COUNT_BACK at 0% the result is 1, so the image index stays at 1 or above.
                int mCountDownTime = (int) (tv_count_down.getProgressType() == CircleTextProgressbar.ProgressType.COUNT_BACK ? progress / 100.0f * (this.mCountDownTime) + 1 : progress / 100.0f * (this.mCountDownTime));
                if (iv_count_down != null) {
                    iv_count_down.setBackgroundResource(ImageRes.getBlindDateCountDown(mCountDownTime));
                }
                if (progress == 0) {
                    if (tv_count_down != null) {
                        tv_count_down.stop();
                    }
                    setViewBgAnimation();
                }
            });
        }
    }

    /**
     * The countdown is hidden, banner eligibility is turned off, and the progress is reset, so the
     * next start begins from full.
     */
    private void countDownEnd() {
        if (mCountDownLayout != null) {
            mCountDownLayout.setVisibility(View.GONE);
        }
        if (iv_count_down != null) {
            iv_count_down.setVisibility(View.GONE);
        }
        mCanShowGirlRobbed = false;
        if (tv_count_down != null) {
            tv_count_down.stop();
            tv_count_down.resetProgress();
        }
    }

    private boolean isShowGirlRobbed;

    /**
     * Ignored while the no-partner panel is showing. Otherwise the banner appears at most once per
     * countdown, because the flag is consumed, and is hidden 2 s later. The screen always resets
     * to a new partner. It is reached from heartbeat responses, END_DATING messages and failed
     * index joins.
     */
    private void setGirlRobbed() {
        if (isNoJoinDatingBean) {
            return;
        }
        if (mCanShowGirlRobbed) {
            mCanShowGirlRobbed = false;
            isShowGirlRobbed = true;
            if (mRobbedLayout != null) {
                mRobbedLayout.setVisibility(View.VISIBLE);
            }
            mHandler.removeMessages(WHAT_HIDE_ROBBED);
            mHandler.sendEmptyMessageDelayed(WHAT_HIDE_ROBBED, 2000L);
        }
        setViewBgAnimation();
    }

    private void hideGirlRobbed() {
        isShowGirlRobbed = false;
        if (mRobbedLayout != null) {
            mRobbedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The pending hide message is dropped and the banner is hidden immediately, so it cannot
     * reappear after stop or destroy.
     */
    private void removeRobbedMessage() {
        mHandler.removeMessages(WHAT_HIDE_ROBBED);
        hideGirlRobbed();
    }

    /**
     * The server chooses the uid. optString returns an empty string when uid is missing, and
     * videoChatRand then does nothing.
     */
    private void joinDatingRand() {
        String url = ApiUtils.getApiRoomJoinDatingRand();
        JsonObjectRequest joinDatingRandRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(mContext, response)) {
                    String uid = response.optString("uid");
                    videoChatRand(uid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(mContext, error));
        joinDatingRandRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
        MySingleton.getInstance().addToRequestQueue(joinDatingRandRequest);
    }

    /**
     * Requires the host to be SpeedDatingActivity, and shows the login dialog on a first install.
     * isVideoChat blocks repeat calls until the call fails or onResume clears it. Before the call
     * starts, the countdown, robbed banner eligibility and heartbeat are torn down.
     */
    private void videoChatRand(String uid) {
        if (mActivity instanceof SpeedDatingActivity) {
            SpeedDatingActivity activity = (SpeedDatingActivity) mActivity;
            if (activity.first_install) {
                activity.showLoginDialog();
                return;
            }
        } else {
            return;
        }

        if (isVideoChat) {
            return;
        }
        if (!TextUtils.isEmpty(uid)) {
            if (speedDatingPullHelper != null) {
                speedDatingPullHelper.stopPlay(uid);
            }
            mRoomId = 0;
            if (mCountDownLayout != null) {
                mCountDownLayout.setVisibility(View.GONE);
            }
            if (iv_count_down != null) {
                iv_count_down.setVisibility(View.GONE);
            }
            mCanShowGirlRobbed = false;
            removeHeartBeat();
            isVideoChat = true;
            startVideoCall(uid, true);
        }
    }

    /**
     * Same gatekeeping and teardown as videoChatRand, but it targets the partner currently shown
     * and does nothing while mIdentify is empty, for example during a load.
     */
    private void videoChat() {
        if (mActivity instanceof SpeedDatingActivity) {
            SpeedDatingActivity activity = (SpeedDatingActivity) mActivity;
            if (activity.first_install) {
                activity.showLoginDialog();
                return;
            }
        } else {
            return;
        }

        if (isVideoChat) {
            return;
        }
        if (!TextUtils.isEmpty(mIdentify)) {
            if (speedDatingPullHelper != null) {
                speedDatingPullHelper.stopPlay(mIdentify);
            }
            mRoomId = 0;
            if (mCountDownLayout != null) {
                mCountDownLayout.setVisibility(View.GONE);
            }
            if (iv_count_down != null) {
                iv_count_down.setVisibility(View.GONE);
            }
            mCanShowGirlRobbed = false;
            removeHeartBeat();
            isVideoChat = true;
            startVideoCall(mIdentify, false);
        }
    }

    /**
     * A failure is recognised only when status is present, is not "ok", and err_code is present.
     * Any other response counts as entering the call, so status "fail" without err_code still
     * enters. A successful non-random call pops the head of the history.
     */
    private void startVideoCall(String identity, boolean isRandCall) {
        AVChatController.getInstance().startVideoChat(mActivity, identity, CreateInType.DATING.getValue(), new AVChatController.ApiCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("status") && !response.getString("status").equals("ok") && response.has("err_code")) {
                        onVideoChat(false);
                        isVideoChat = false;
                    } else {
                        if (!isRandCall) {
                            historyList.pollFirst();
                        }
                        onVideoChat(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isVideoChat = false;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                onVideoChat(false);
                isVideoChat = false;
            }
        });
    }

    /**
     * Entering a call sets isDating, so join responses still in flight are dropped and the
     * connection timers are removed. A failed call resets the screen to a new partner.
     */
    private void onVideoChat(boolean enter) {
        if (enter) {
            isDating = true;
            removeMsgConnectionWaiting();
        } else {
            isDating = false;
            setViewBgAnimation();
        }
        stopBgm();
    }

    private Animation animation;

    /**
     * The animation is loaded once and shared by every button, so starting it on one button moves
     * it to that view.
     */
    private void startAnim(View v) {
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_speed_dating_btn);
        }
        v.startAnimation(animation);
    }

    /**
     * Stops the fragment heartbeat, restoring the application one, and the connection timers
     * before closing. The cast requires the host to be SpeedDatingActivity.
     */
    public void backPressed() {
        mRoomId = 0;
        removeHeartBeat();
        removeMsgConnectionWaiting();
        ((SpeedDatingActivity) mActivity).closeActivity();
    }

    private void removeMsgConnectionWaiting() {
        mHandler.removeMessages(WHAT_ARRIVE_CONNECTION_WAITING_MIN_TIME);
        mHandler.removeMessages(WHAT_ARRIVE_CONNECTION_WAITING_MAX_TIME);
    }

    /**
     * This holds the partner's server topics, stored on each successful join. It decides whether
     * subscribe and unSubscribe act at all.
     */
    private ArrayList<String> dating_server_topic;

    private ArrayList<String> getDating_server_topic() {
        return dating_server_topic;
    }

    private void setDating_server_topic(ArrayList<String> dating_server_topic) {
        this.dating_server_topic = dating_server_topic;
    }

    private void subscribe() {
        if (getDating_server_topic() != null && !getDating_server_topic().isEmpty()) {
            MqttReceiver.getInstance().subscribe(getDating_server_topic());
        }
    }

    /**
     * unSubscribe takes no topic list and is called only when topics were stored. With a null or
     * empty list, nothing is unsubscribed.
     */
    private void unSubscribe() {
        if (getDating_server_topic() != null && !getDating_server_topic().isEmpty()) {
            MqttReceiver.getInstance().unSubscribe();
        }
    }

    private BroadcastReceiver avChatFinishReceiver;

    /**
     * The argument is expected to be a String. A cast failure or any handler error is caught, so a
     * bad message never reaches the observable's notifier.
     */
    @Override
    public void update(Observable o, Object arg) {
        try {
            String msg = (String) arg;
            handleCustomMsg(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a JSON object whose string "type" matches the END_DATING key, ignoring case, ends the
     * current partner. A missing key, a non-object message or unparsable text throws and is
     * caught.
     */
    private void handleCustomMsg(String msg) {
        try {
            Object object = new JSONTokener(msg).nextValue();
            JSONObject msgObject = (JSONObject) object;
            if (msgObject.get("type") != null && msgObject.get("type") instanceof String && msgObject.getString("type").equalsIgnoreCase(MsgTypeEnum.END_DATING.getKey())) {
                setGirlRobbed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One instance with a 1 s debounce serves the close, follow, refresh and see-again views,
     * dispatching on view id.
     */
    private void initNoDoubleClickListener() {
        noDoubleClickListener = new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.speed_dating_close:
                    case R.id.speed_dating_nodate_close:
                        backPressed();
                        break;
                    case R.id.speed_dating_fav:
                        fav();
                        break;
                    case R.id.btn_refresh:
                        startAnim(btn_refresh);
                        // The id is saved because the reset below calls joinDating, which clears
                        // mIdentify. Restoring it lets refuseDating report the partner that was
                        // skipped, and refuseDating then clears it again.
                        String refusedId = mIdentify;
                        setViewBgAnimation();
                        mIdentify = refusedId;
                        refuseDating();
                        isDating = false;
                        break;
                    // Requests a fresh partner from the no-partner panel.
                    case R.id.btn_see_again:
                        startAnim(btn_see_again);
                        setViewBgAnimation();
                        isDating = false;
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Follows the partner currently shown. It has the same host and first-install gate as the call
     * paths. On status "ok" a toast confirms and the follow button is hidden, and otherwise
     * err_msg, if present, is shown.
     */
    public void fav() {
        if (mActivity instanceof SpeedDatingActivity) {
            SpeedDatingActivity activity = (SpeedDatingActivity) mActivity;
            if (activity.first_install) {
                activity.showLoginDialog();
                return;
            }
        } else {
            return;
        }

        if (mJoinDating != null && mJoinDating.getId() != null) {
            String url = ApiUtils.getApiUserFavCreate("&fuid=" + mJoinDating.getId());
            JsonObjectRequest commitFavRequest = new JsonObjectRequest(url, null, response -> {
                try {
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        ToastUtils.getInstance().showToast(getActivity(), getActivity().getString(R.string.followed));
                        tv_fav.setVisibility(View.GONE);
                    } else if (response.has("err_msg") && response.getString("err_msg") != null) {
                        ToastUtils.getInstance().showToast(getActivity(), response.getString("err_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            },error -> MySingleton.showVolleyError(mActivity, error));
            commitFavRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
            MySingleton.getInstance().getRequestQueue().add(commitFavRequest);
        }
    }

    private void modeOneWindow() {
        iv_right_seat.setClickable(false);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cardView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.width = -1;
        layoutParams.height = -1;
        cardView.setLayoutParams(layoutParams);
        cardView.setRadius(0);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mLoadingAnima.getLayoutParams();
        layoutParams2.bottomMargin = OtherUtils.dpToPx(110);
        mLoadingAnima.setLayoutParams(layoutParams2);
    }

    /**
     * A tap, meaning release within 5 px of the press on both axes, calls the partner while the
     * video area is visible. A vertical drag moves the root view and both covers together.
     * Releasing after at least a sixth of screenHeight completes the slide and loads the next
     * partner, and a shorter drag snaps back.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (Math.abs(videoChatDownX - event.getX()) <= 5 && Math.abs(videoChatDownY - event.getY()) <= 5) {
                    if (mVideoLayout.getVisibility() == View.VISIBLE) {
                        startAnim(btn_next);
                        videoChat();
                    }
                }
            }

            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (rootView.getTranslationY() != 0) {
                    downY = -1F;
                    isUp = true;
                    float currentTranslationY = rootView.getTranslationY();
                    // The threshold uses integer division. With screenHeight 1800 it is 300 px, so
                    // a 350 px downward drag completes the slide: the root moves to 1800 while the
                    // top cover slides to 0.
                    if (Math.abs(currentTranslationY) >= screenHeight / 6) {
                        if (currentTranslationY > 0) {
                            rootView.animate().translationY(screenHeight).setDuration(200).start();
                            mTopCover.animate().translationY(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    rootView.setTranslationY(0);
                                    mBottomCover.setTranslationY(screenHeight);
                                    initNextJoinDating();
                                }
                            }).start();
                        } else {
                            rootView.animate().translationY(-screenHeight).setDuration(200).start();
                            mBottomCover.animate().translationY(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    rootView.setTranslationY(0);
                                    mTopCover.setTranslationY(-screenHeight);
                                    initNextJoinDating();
                                }
                            }).start();
                        }
                    } else {
                        rootView.animate().translationY(0).setDuration(200).start();
                        mTopCover.animate().translationY(-screenHeight).setDuration(200).setListener(null).start();
                        mBottomCover.animate().translationY(screenHeight).setDuration(200).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                            }
                        }).start();
                    }
                } else {
                    // Without a drag offset the covers are simply returned to their parked
                    // positions.
                    resetCovers();
                }
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isUp = false;
                    downY = event.getY();
                    videoChatDownX = event.getX();
                    videoChatDownY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // downY is -1 after a release, so the next move re-anchors the drag instead of
                    // jumping by the distance from a stale press.
                    if (downY == -1F) {
                        isUp = false;
                        downY = event.getY();
                    } else {
                        if (!isUp) {
                            float v1 = event.getY() - downY;
                            rootView.setTranslationY(v1);
                            mTopCover.setTranslationY(-screenHeight + v1);
                            mBottomCover.setTranslationY(screenHeight + v1);
                        }
                    }
                    break;
            }
            // Returning true consumes the whole gesture, which is needed to receive the MOVE and
            // UP events that follow a DOWN.
            return true;
        }
    };
    private boolean isUp;
    /**
     * These fields hold the anchor of the current drag and the press point used for tap detection.
     * isUp blocks move handling once a release has started the settle animation.
     */
    private float downY = -1F;//点下时候的y值
    private float videoChatDownX = -1F;
    private float videoChatDownY = -1F;

    //重置封面
    private void resetCovers() {
        rootView.animate().cancel();
        mTopCover.animate().cancel();
        mBottomCover.animate().cancel();
        rootView.setTranslationY(0);
        mTopCover.setTranslationY(-screenHeight);
        mBottomCover.setTranslationY(screenHeight);
    }

    //获取下一个约会对象
    private void initNextJoinDating() {
        mIsLoadingAnimation = false;
        setViewBgAnimation();
        resetCovers();
    }


    /**
     * The handler holds the fragment only weakly, so queued messages do not keep it alive.
     * Messages that arrive after it has been collected are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SpeedDatingPullFragment> mSpeedDatingPullFragment;

        MyHandler(SpeedDatingPullFragment fragment) {
            mSpeedDatingPullFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SpeedDatingPullFragment fragment = mSpeedDatingPullFragment.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_HEARTBEAT:
                    // Removing queued ticks before reposting keeps a single heartbeat chain, even
                    // if WHAT_HEARTBEAT was sent twice.
                    removeMessages(WHAT_HEARTBEAT);
                    fragment.sendHeartBeat();
                    sendEmptyMessageDelayed(WHAT_HEARTBEAT, 3000);
                    break;
                case WHAT_HIDE_ROBBED:
                    fragment.hideGirlRobbed();
                    break;
                case WHAT_ARRIVE_CONNECTION_WAITING_MIN_TIME:
                    fragment.arriveConnectionWaitingMinTime();
                    break;
                case WHAT_ARRIVE_CONNECTION_WAITING_MAX_TIME:
                    fragment.arriveConnectionWaitingMaxTime();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates it, so
     * the fragment must be created on a looper thread such as the main thread.
     */
    private final Handler mHandler = new MyHandler(this);
}
