/*
 * Binds the live-room overlay views once a root view is set, and drives the short-lived effects
 * shown on them: floating hearts, the horn banner, the road banner, bullet comments, the loading
 * cover, the leave notice and clean mode. setRootView must run first, because initViews fills the
 * fields that the getters and effect methods read. Heart bursts are split into batches and queued
 * on a single-thread executor; its worker sleeps between heart messages and posts each one to
 * MyHandler, which updates HeartLayout. The same handler delays hiding the horn banner, and
 * onDestroy clears every pending message and callback on it. The loading cover stays up until the
 * background image load ends or loadingFinish runs.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fy.tablayout.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.share.GalaShareDialog;
import com.pelvonor.chat.customview.HeartLayout;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.fragment.FinishFragment;
import com.pelvonor.chat.modules.chatroom.helper.DanmuControl;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.Danmu;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomBulletEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomRoadEntity;
import com.pelvonor.chat.modules.chatroom.module.RoomMicList;
import com.pelvonor.chat.modules.chatroom.widget.ChosenListPopupWindow;
import com.pelvonor.chat.modules.chatroom.widget.DragonBallBoomAnimationView;
import com.pelvonor.chat.modules.chatroom.widget.LiveRoomBottomPopupWindow;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonAwardView1;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonAwardView2;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryPaodaoView;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.chatroom.widget.RoomMyHandleListener;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserList;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.modules.room.widgets.FansGroupDialog;
import com.pelvonor.chat.modules.room.widgets.HiLiveSudokuSeatView;
import com.pelvonor.chat.modules.room.widgets.LiveUpMicView;
import com.pelvonor.chat.modules.room.widgets.LoadingLayout;
import com.pelvonor.chat.modules.room.widgets.RoomPerformanceVerticalScrollTextView;
import com.pelvonor.chat.modules.widgets.AlertDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.image.LoadImgListener;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import master.flame.danmaku.ui.widget.DanmakuView;

public class WidgetsHelper extends AWidgetsHelper {
    public static final String TAG = "WidgetsHelper";


    /**
     * Message code that MyHandler turns into one floating heart; the executor tasks send it once
     * per heart.
     */
    private static final int MESSAGE_WHAT_SHOW_HEART = 1005;

    private View container;
    /**
     * Single-thread executor, so heart batches run one after another in the order queued and never
     * overlap. The gaps they sleep through space the hearts out on screen.
     */
    private ExecutorService mExecutorService;

    /**
     * Handler() binds to the Looper of the thread that builds this helper, so heart messages and
     * the delayed horn hide run on that thread, not on the executor.
     */
    private Handler handler = new MyHandler();
    /**
     * Hides the horn banner. showHorn posts it with a delay, and both showHorn and showCleanMode
     * remove it before acting, so only the latest horn's timer stays pending.
     */
    private Runnable hintHornRunnable = () -> {
        getmRoomLaba().destroy();
        getmRoomLaba().setVisibility(View.GONE);
    };
    /**
     * One batch of up to three hearts. An iteration sends a heart only while the top activity is a
     * BaseRoomActivity that is not stopped; otherwise it is skipped without sleeping.
     * nextInt(150)+150 gives 150–299 ms between hearts. The closing nextInt(250)+500 pause
     * (500–749 ms) keeps this batch apart from the next queued one.
     */
    private Runnable runnable = () -> {
        for (int i = 0; i < 3; i++) {
            Activity activity = MyApplication.getInstance().getTopActivityStance();
            if (activity instanceof BaseRoomActivity &&
                    !((BaseRoomActivity) activity).isStop()) {
                // The heart is added by MyHandler, not on this worker thread, so the view change
                // happens on the handler's thread.
                handler.sendEmptyMessage(MESSAGE_WHAT_SHOW_HEART);
                try {
                    // An interrupt is only printed; the loop goes on with the next heart.
                    Thread.sleep(new Random().nextInt(150) + 150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            Thread.sleep(new Random().nextInt(250) + 500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    };

    /**
     * Only stores the presenter and creates the executor; no view is bound until setRootView.
     */
    public WidgetsHelper(ARoomPresenter room) {
        aRoomPresenter = room;
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    @Override
    public void setRootView(View rootView) {
        // super.setRootView comes before initViews so findViewById has a root to search. The
        // visibility that follows is set on the shared base widgets helper, not on this one: an
        // anchor gets the big view, plus the start-live layout in a "live" room; an audience gets
        // the big view and no start-live layout; any other role leaves both unchanged.
        super.setRootView(rootView);
        initViews();
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        BaseWidgetsHelper baseWidgetsHelper = RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper();
        if ("anchor".equals(roomManager.getRoomRole())) {
            baseWidgetsHelper.getVlBigView().setVisibility(View.VISIBLE);
            if ("live".equals(roomManager.getRoomType())) {
                baseWidgetsHelper.getStartLiveLayout().setVisibility(View.VISIBLE);
            }
        } else if ("audience".equals(roomManager.getRoomRole())) {
            baseWidgetsHelper.getVlBigView().setVisibility(View.VISIBLE);
            baseWidgetsHelper.getStartLiveLayout().setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        container = findViewById(R.id.container);
        // Wraps the loading_layout view. The cover, loading and offline states below all go
        // through this wrapper.
        loadingLayout = new LoadingLayout(aRoomPresenter.getActivity(), findViewById(com.laolaiyue.dating.R.id.loading_layout));
        heartLayout = (HeartLayout) findViewById(com.laolaiyue.dating.R.id.heart_layout);
        ImageButton imageButton_close = (ImageButton) findViewById(com.laolaiyue.dating.R.id.imageButton_close);
        // The close button acts only when the presenter is a LiveRoomPresenter; for other
        // presenters the click does nothing.
        imageButton_close.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                if (aRoomPresenter instanceof LiveRoomPresenter) {
                    ((LiveRoomPresenter) aRoomPresenter).onClose();
                }
            }
        });

        // 左上角大奖区域
        roomAwardLayout = findViewById(com.laolaiyue.dating.R.id.room_award_layout);
        roomCommonAwardViewBig = (RoomCommonAwardView1) findViewById(com.laolaiyue.dating.R.id.local_room_common_award_view);
        roomCommonAwardViewSmall1 = (RoomCommonAwardView2) findViewById(com.laolaiyue.dating.R.id.common_award_view);
        roomCommonAwardViewSmall2 = (RoomCommonAwardView2) findViewById(com.laolaiyue.dating.R.id.common_award_view2);
        roomCommonAwardViewBig.setARoomPresenter(aRoomPresenter);
        // Hands the award views to the RoomGiftsManager singleton. initRoomGiftsManager registers
        // the same views again.
        RoomGiftsManager.getInstance().setLocalRoomCommonAwardView(roomCommonAwardViewBig);
        RoomGiftsManager.getInstance().setRoomCommonAwardView(roomCommonAwardViewSmall1, roomCommonAwardViewSmall2);

        roomLuxuryPaodaoView = (RoomLuxuryPaodaoView) findViewById(com.laolaiyue.dating.R.id.luxury_paodao);
        roomLuxuryPaodaoView.setOnClickListener(
                (v) -> {
                    roomLuxuryPaodaoView.doJump(aRoomPresenter.getActivity());
                }
        );

        // 直播排行和pk排行列表
        micList = findViewById(com.laolaiyue.dating.R.id.mic_list);
        // Casts the presenter to LiveRoomPresenter without a check, so initViews needs a
        // LiveRoomPresenter, or it throws ClassCastException here.
        roomMicList = new RoomMicList((LiveRoomPresenter) aRoomPresenter, micList);

        leaveView = findViewById(com.laolaiyue.dating.R.id.leaveFlag);


        // 直播房间选择排行


        chosenLayout = findViewById(com.laolaiyue.dating.R.id.chosenLayout);
        sdv_chosen_bg = (SimpleDraweeView) findViewById(com.laolaiyue.dating.R.id.sdv_chosen_bg);
        chosenArrowView = findViewById(com.laolaiyue.dating.R.id.chosenArrow);
        // Any running arrow animation is cancelled first, so the new rotation starts from the
        // arrow's current angle. A click turns the arrow to 270° and opens a new popup. On dismiss
        // the arrow turns back to 90° and the field is nulled, which makes chosenListIsShowing
        // report false. The last show argument is true only when getChosen() equals 3.
        chosenLayout.setOnClickListener(v -> {
            //切换到收起状态
            chosenArrowView.animate().cancel();
            chosenArrowView.animate().rotation(270f).setDuration(200l).setInterpolator(new DecelerateInterpolator()).start();
            chosenListPopupWindow = new ChosenListPopupWindow(aRoomPresenter.getActivity());
            chosenListPopupWindow.setOnDismissListener(() -> {
                //切换到展开状态
                chosenArrowView.animate().cancel();
                chosenArrowView.animate().rotation(90f).setDuration(200l).setInterpolator(new AccelerateInterpolator()).start();
                chosenListPopupWindow = null;
            });

            chosenListPopupWindow.show(v, RoomController.getInstance().getBaseRoomHelper().getChosenList(), RoomController.getInstance().getBaseRoomHelper().getChosen(), RoomController.getInstance().getRoomManager().getRoomId(), RoomController.getInstance().getBaseRoomHelper().getChosen() == 3);
        });
        SimpleDraweeView chosenAnimatorView = (SimpleDraweeView) findViewById(com.laolaiyue.dating.R.id.chosenAnimatorView);
        // Plays a drawable resource through a res: URI, built from the resource id as the path,
        // with animations on autoplay. Passing the old controller lets Fresco reuse the existing
        // one for this view.
        DraweeController draweeController = Fresco
                .newDraweeControllerBuilder()
                .setUri(new Uri.Builder().scheme("res")
                        .path(String.valueOf(com.laolaiyue.dating.R.drawable.zb_1_1s_webp_maker))
                        .build())
                .setAutoPlayAnimations(true)  // 这句作用就是循环播放
                .setOldController(chosenAnimatorView.getController())
                .build();
        chosenAnimatorView.setController(draweeController);
        TextView chosenCountView = (TextView) findViewById(com.laolaiyue.dating.R.id.chosenCountView);
        // 房间正在甄选几次数字排名变化
        chosenCountHintView = (TextView) findViewById(com.laolaiyue.dating.R.id.chosenCountHintView);
        // The typeface is loaded from the app assets each time initViews runs. The context comes
        // from chosenCountView, which is otherwise unused.
        chosenCountHintView.setTypeface(Typeface.createFromAsset(chosenCountView.getContext().getAssets(), "DINCondensedBold.woff.ttf"));

        dragonBallBoomAnimationView = (DragonBallBoomAnimationView) findViewById(com.laolaiyue.dating.R.id.dragonBallBoom);


        liveUpMicView = (LiveUpMicView) findViewById(com.laolaiyue.dating.R.id.live_up_mic_view);
        liveUpMicContainer = findViewById(com.laolaiyue.dating.R.id.cl_live_up_mic_view);
        liveUpMicView.setOnClickListener(v -> {
            aRoomPresenter.onClickMic();
        });

        //喜欢
        iv_fav = findViewById(com.laolaiyue.dating.R.id.iv_fav);
        iv_fav.setOnClickListener(v -> {
            doFav();
        });
        //粉丝团
        iv_fans = findViewById(com.laolaiyue.dating.R.id.iv_fans);
        iv_fans.setOnClickListener(v -> {
            // The fans-group dialog is built on the first click and reused after that, so it keeps
            // the activity it was first built with.
            if (fansGroupDialog == null) {
                fansGroupDialog = new FansGroupDialog(aRoomPresenter.getActivity());
            }
            fansGroupDialog.show(RoomController.getInstance().getRoomManager().getRoomId(), aRoomPresenter.getActivity());
        });
        comeOnButton = findViewById(com.laolaiyue.dating.R.id.comeOnButton);
        performanceLayout = findViewById(com.laolaiyue.dating.R.id.performanceLayout);
        mPerformance = (ImageView) findViewById(com.laolaiyue.dating.R.id.setting_performance);
        mPerformance.setOnClickListener((v) -> {
            if (aRoomPresenter instanceof LiveRoomPresenter) {
                ((LiveRoomPresenter) aRoomPresenter).clickPerformance();
            }
        });
        mScrollPerformance = (RoomPerformanceVerticalScrollTextView) findViewById(com.laolaiyue.dating.R.id.setting_performance_scroll);


        //hi聊房间

        hiliveSeats = (HiLiveSudokuSeatView) findViewById(com.laolaiyue.dating.R.id.hilive_sudoku_view);
        // The seat view's "my" callback opens a bottom popup anchored on the message list's
        // moreButton. The popup's action opens the share dialog through the activity's support
        // FragmentManager, which needs the activity to be a BaseActivity.
        hiliveSeats.init(aRoomPresenter, new RoomMyHandleListener() {
            @Override
            public void onMyClikeHandle() {
                // 点击我的显示的的pop
                LiveRoomBottomPopupWindow liveRoomBottomPopupWindow = new LiveRoomBottomPopupWindow();
                liveRoomBottomPopupWindow.showPopUp(aRoomPresenter.getActivity(), getRoomMessageList().findViewById(com.laolaiyue.dating.R.id.moreButton), () -> {
                    new GalaShareDialog().
                            show(((BaseActivity) aRoomPresenter.getActivity()).getSupportFragmentManager(), "share");
                });
            }
        });
    }

    @Override
    public void initRoomGiftsManager() {
        super.initRoomGiftsManager();
        RoomGiftsManager manager = RoomGiftsManager.getInstance();
        manager.setLocalRoomCommonAwardView(getRoomCommonAwardViewBig());
        manager.setRoomCommonAwardView(getRoomCommonAwardViewSmall1(), getRoomCommonAwardViewSmall2());
    }

    public ExecutorService getmExecutorService() {
        return mExecutorService;
    }

    public View getContainer() {
        return container;
    }

    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    /**
     * Looked up on first use and given the presenter once. The root view must already be set, and
     * the presenter must be a LiveRoomPresenter.
     */
    public RoomUserList getRoomUserList() {
        if (roomUserList == null) {
            roomUserList = (RoomUserList) findViewById(com.laolaiyue.dating.R.id.users_container);
            roomUserList.setLiveRoomPresenter((LiveRoomPresenter) aRoomPresenter);
        }
        return roomUserList;
    }

    /**
     * Clears data only on a list that was already looked up; unlike getRoomUserList, it never
     * triggers the lookup.
     */
    public void clearRoomUserListData() {
        if (roomUserList != null) {
            roomUserList.clearData();
        }
    }

    public HeartLayout getHeartLayout() {
        return heartLayout;
    }


    /**
     * Built on first use and bound to the sv_danmaku view, so showFlyScrren works without any
     * earlier setup call.
     */
    public DanmuControl getDanmuControl() {
        if (danmuControl == null) {
            danmuControl = new DanmuControl(aRoomPresenter.getActivity());
            DanmakuView mDanmakuView = (DanmakuView) findViewById(com.laolaiyue.dating.R.id.sv_danmaku);
            danmuControl.setDanmakuView(mDanmakuView);
        }
        return danmuControl;
    }

    /**
     * Destroys the controller but keeps the field, so getDanmuControl afterwards returns this same
     * instance and does not build a new one.
     */
    public void destroyDanmuControl() {
        if (danmuControl != null) {
            danmuControl.destroy();
        }
    }


    public RoomLuxuryPaodaoView getRoomLuxuryPaodaoView() {
        return roomLuxuryPaodaoView;
    }

    public View getRoomAwardLayout() {
        return roomAwardLayout;
    }

    public RoomCommonAwardView1 getRoomCommonAwardViewBig() {
        return roomCommonAwardViewBig;
    }

    public RoomCommonAwardView2 getRoomCommonAwardViewSmall1() {
        return roomCommonAwardViewSmall1;
    }

    public RoomCommonAwardView2 getRoomCommonAwardViewSmall2() {
        return roomCommonAwardViewSmall2;
    }

    public RoomMicList getRoomMicList() {
        return roomMicList;
    }

    public LiveUpMicView getUpMicView() {
        return liveUpMicView;
    }

    public View getIv_fav() {
        return iv_fav;
    }

    public View getIv_fans() {
        return iv_fans;
    }

    public View getComeOnButton() {
        return comeOnButton;
    }

    public View getPerformanceLayout() {
        return performanceLayout;
    }

    public ImageView getPerformanceView() {
        return mPerformance;
    }

    public RoomPerformanceVerticalScrollTextView getScrollPerformanceTextView() {
        return mScrollPerformance;
    }

    // 拦截topView
    public boolean onBackPressed() {
        // The message list gets the back press first. If it does not consume it, the result is
        // whether hiding the message view consumed it. Without a message list, back is not
        // intercepted.
        if (getRoomMessageList() != null && getRoomMessageList().onBackPressed()) {
            return true;
        }

        if (getRoomMessageList() != null) {
            return getRoomMessageList().hideRoomMessageView();
        }

        return false;
    }

    // 左上角大奖区域--------------------------------------------每走过道一次显示一次
    public void showRoad(RoomRoadEntity roadEntity) {
        // A null entity or a missing road view is ignored. In clean mode the road shows only when
        // the entity's uid equals the signed-in user's id; otherwise every road entity is shown.
        if (roadEntity == null) {
            return;
        }
        if (getRoomLuxuryPaodaoView() == null) {
            return;
        }
        if (RoomController.getInstance().getRoomManager().isCleanMode()) {//干净模式只显示自己送的大奖
            if (roadEntity.getUid() == PreferenceManager.getInstance().getUserId()) {
                // 是 自己的
                getRoomLuxuryPaodaoView().setChatEntity(aRoomPresenter.getActivity(), roadEntity);
            }
        } else {
            getRoomLuxuryPaodaoView().setChatEntity(aRoomPresenter.getActivity(), roadEntity);
        }

    }

    /**
     * A blank room_road hides the road view. JSON with no "data" key leaves the view as it was.
     * Otherwise the entity is built as AUDIO or VIDEO depending on isVoice, with the room id taken
     * from info. Any exception, including a null info or bad JSON, is caught and printed.
     */
    public void initRoadView(RoomStateInfo info) {
        if (getRoomLuxuryPaodaoView() == null) {
            return;
        }

        try {
            String roadJson = info.getRoom_road();
            if (roadJson == null || roadJson.trim().isEmpty()) {
                getRoomLuxuryPaodaoView().setVisibility(View.GONE);
                return;
            }
            JSONObject jsonObject = JSON
                    .parseObject(roadJson);
            if (jsonObject == null || jsonObject.get("data") == null) {
                return;
            }
            RoomRoadEntity entity = new RoomRoadEntity(RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, String.valueOf(info.getId()), jsonObject.getString("data"));
            getRoomLuxuryPaodaoView().setVisibility(View.VISIBLE);
            getRoomLuxuryPaodaoView().setChatEntity(aRoomPresenter.getActivity(), entity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initHornView(RoomStateInfo info) {
        if (getmRoomLaba() == null) {
            return;
        }
        try {
            String hornJson = info.getRoom_speaker();
            String endInTimeStr = info.getRoom_speaker_end_in();
            if (hornJson == null || hornJson.trim().isEmpty()) {
                return;
            }
            JSONObject jsonObject = JSON.parseObject(hornJson);
            if (jsonObject == null || jsonObject.get("data") == null) {
                return;
            }
            RoomHornEntity entity = new RoomHornEntity(RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, String.valueOf(info.getId()), jsonObject.getString("data"));
            entity.setEnd_in(Integer.valueOf(endInTimeStr));
            showHorn(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void showHorn(RoomHornEntity chatEntity) {
        // 判断干净模式
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Shows nothing when the manager is null or clean mode is on. end_in is in seconds; for
        // example 30 gives 30000 ms for both the banner and the hide delay. The earlier hide is
        // removed before reposting, so a new horn gets its full time and is not cut short by an
        // older timer.
        if (roomManager != null && !roomManager.isCleanMode()) {
            // 非干净模式才显示
            int endIn = chatEntity.getEnd_in() * 1000;
            getmRoomLaba().setVisibility(View.VISIBLE);
            getmRoomLaba().showHorn(chatEntity, endIn);
            handler.removeCallbacks(hintHornRunnable);
            handler.postDelayed(hintHornRunnable, endIn);//结束后删除
        }
    }

    /**
     * Wraps one bullet entity in a one-element list for DanmuControl, which is created on demand
     * if needed.
     */
    public void showFlyScrren(RoomBulletEntity chatEntity) {
        List<Danmu> danmuList = new ArrayList<>();
        danmuList.add(new Danmu(chatEntity.getUid(), chatEntity.getGender(), chatEntity.getLive_level(), chatEntity.getWealth_level(), chatEntity.getSenderName(), chatEntity.getContent(), chatEntity.getAvatar(), chatEntity.getVip_data()));
        getDanmuControl().addDanmuList(danmuList);
    }

    public void startLive() {
        hideAllLoading();
    }

    public void restartLive() {
        hideAllLoading();
    }

    /**
     * No heart layout, or a count of zero or less, does nothing. The count is split into full
     * batches of three plus a remainder. For example, zhan = 7 gives continuousNum = 2 and endNum
     * = 1, so two three-heart tasks and one one-heart task are queued in order: seven hearts while
     * the room activity stays visible. The executor is created again if the field is null.
     */
    public void refreshThumbUp(int zhan) {
        if (getHeartLayout() == null) {
            return;
        }

        if (zhan <= 0) {
            return;
        }
        int continuousNum = zhan / 3;//每次连续点赞的次数
        int endNum = zhan % 3;//剩余的点赞数
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        for (int i = 0; i < continuousNum; i++) {//连续点赞的次数
            mExecutorService.execute(runnable);
        }
        if (endNum != 0) {
            // The remainder task copies the batch runnable but loops endNum times (1 or 2). It
            // sends hearts under the same visible-activity check and ends with the same 500–749 ms
            // pause.
            mExecutorService.execute(() -> {
                for (int i = 0; i < endNum; i++) {
                    Activity activity = MyApplication.getInstance().getTopActivityStance();
                    if (activity instanceof BaseRoomActivity &&
                            !((BaseRoomActivity) activity).isStop()) {
                        handler.sendEmptyMessage(MESSAGE_WHAT_SHOW_HEART);
                        try {
                            Thread.sleep(new Random().nextInt(150) + 150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    Thread.sleep(new Random().nextInt(250) + 500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_WHAT_SHOW_HEART) {
                setHeartLayoutHeight();
                getHeartLayout().addFavor();
            }
        }
    }

    /**
     * While the gift picker dialog is added and not hidden, hearts rise from above its height;
     * otherwise the heart layout uses its default height.
     */
    private void setHeartLayoutHeight() {
        if (getGiftPickerDialogFragment() != null && getGiftPickerDialogFragment().isAdded() && !getGiftPickerDialogFragment().isDialoghide()) {
            heartLayout.setGiftLayoutHeght(getGiftPickerDialogFragment().getDialogHeight());
        } else {
            getHeartLayout().setFavourtHeight();
        }
    }

    /**
     * With no room background, the default cover drawable is shown and hideCover runs at once.
     * Otherwise the cover is shown with a null drawable, and the image loads into the loading
     * background view with the default as placeholder. Only a failed or completed load hides the
     * cover, so a cancelled load leaves it up. Any exception falls back to the default-cover path.
     */
    public void setRoomBackground() {
        if (getRoomStateInfo() == null || getRoomStateInfo().getRoom_background() == null || getRoomStateInfo().getRoom_background().isEmpty()) {
            showLoadingCover(aRoomPresenter.getActivity().getResources().getDrawable(com.laolaiyue.dating.R.drawable.live_avatar_bg));
            hideCover();
            return;
        }
        try {
            showLoadingCover(null);
            String room_background = getRoomStateInfo().getRoom_background();
            ImageView loadingBgView = getLoadingLayout().getLoadingBgView();
            OtherUtils.loadImage2(aRoomPresenter.getActivity(), OtherUtils.getFileUrl(room_background), loadingBgView, com.laolaiyue.dating.R.drawable.live_avatar_bg, new LoadImgListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view) {
                    hideCover();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    hideCover();
                }


                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingCover(aRoomPresenter.getActivity().getResources().getDrawable(com.laolaiyue.dating.R.drawable.live_avatar_bg));
            hideCover();
        }


    }

    /**
     * Acts only when the presenter's activity is a BaseRoomActivity. It reports the stream load as
     * successful and hides the enter cover, and any exception is swallowed.
     */
    private void hideCover() {
        try {
            if (aRoomPresenter == null || aRoomPresenter.getActivity() == null) {
                return;
            }
            if (!(aRoomPresenter.getActivity() instanceof BaseRoomActivity)) {
                return;
            }
            // 隐藏封面
            ((BaseRoomActivity) aRoomPresenter.getActivity()).onViewStreamLoadSuccess();
            ((BaseRoomActivity) aRoomPresenter.getActivity()).getIvRoomEnterCover().setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once loaded_video is true, so a late background call cannot cover a video that
     * has already loaded.
     */
    private void showLoadingCover(Drawable drawable) {
        // 展示封面
        if (!loaded_video) {
            // 没加载完成 封面显示 加载完成 取消封面
            getLoadingLayout().showLoadingCover(drawable);
        }
    }

    /**
     * loaded_video becomes true only when the loading layout is visible at this moment. hideCover
     * runs in either case.
     */
    public void loadingFinish() {
        if (getLoadingLayout().getVisibility() == View.VISIBLE) {
            loaded_video = true;
            getLoadingLayout().loadFinish();
        }
        hideCover();
    }

    public void hideAllLoading() {
        Log.w(TAG, "hideAllLoading: 隐藏整个加载界面，停止动画");
        getLoadingLayout().hideLoading();
    }

    /**
     * Skipped in PK mode, so the loading screen never covers a PK session; showAnchorOfflineView
     * applies the same check.
     */
    public void showLoading() {
        Log.w(TAG, "showLoading: 显示整个加载界面");
        if (RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
            return;
        }
        getLoadingLayout().showLoading();
    }

    public void showAnchorOfflineView() {
        if (RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
            return;
        }
        getLoadingLayout().showOfflineView();
    }

    private LoadingLayout loadingLayout;
    private HeartLayout heartLayout;

    private DanmuControl danmuControl;
    private RoomUserList roomUserList;
    // 左上角大奖区域
    private View roomAwardLayout;
    private RoomCommonAwardView1 roomCommonAwardViewBig;
    private RoomCommonAwardView2 roomCommonAwardViewSmall1;
    private RoomCommonAwardView2 roomCommonAwardViewSmall2;
    /**
     * Road banner for big prizes. showRoad and initRoadView fill it, and clean mode hides and
     * destroys it.
     */
    private RoomLuxuryPaodaoView roomLuxuryPaodaoView; // 左上角个人跑道
    // 直播排行和pk排行列表
    private View micList;
    private RoomMicList roomMicList;
    private View leaveView;
    // hilive
    private HiLiveSudokuSeatView hiliveSeats;
    // 点击六边形底部的区域
    private View chosenLayout;
    private View chosenArrowView;
    private ChosenListPopupWindow chosenListPopupWindow;

    private SimpleDraweeView sdv_chosen_bg;
    private TextView chosenCountHintView;
    private DragonBallBoomAnimationView dragonBallBoomAnimationView;
    private LiveUpMicView liveUpMicView;//直播间 底部 上麦 关注等 view 整体
    private View liveUpMicContainer;

    private View iv_fav;
    private View iv_fans;
    private View comeOnButton;
    private View performanceLayout;
    private ImageView mPerformance;
    private RoomPerformanceVerticalScrollTextView mScrollPerformance;

    /**
     * Set by loadingFinish. Nothing in this class sets it back to false, so after the first
     * finished load showLoadingCover has no effect.
     */
    public boolean loaded_video = false;

    /**
     * Flags the manager to pull the stream again, shows loading (unless in PK mode), then removes
     * any finish fragment still attached.
     */
    public void rePullStream() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            roomManager.setRePullStream(true);
        }
        showLoading();
        removeFinish();
    }

    /**
     * For an anchor who steps away, a dialog that cannot be cancelled is shown. Its only button
     * hides the leave flag again, and it uses leaveView's context.
     */
    public void leave(boolean isLeave) {
        if (leaveView != null) {
            leaveView.setVisibility(isLeave ? View.VISIBLE : View.GONE);
        }
        if (isLeave && RoomController.getInstance().isAnchor()) {
            AlertDialog.Builder(leaveView.getContext())
                    .setTitle("温馨提示")
                    .setMessage("暂离状态最多持续5分钟，超时将自动下播（不影响当日任务）；暂离时任务收益也会暂停，请尽快回来嗨！")
                    .setCancelable(false)
                    .setButtonText("我回来了")
                    .setOnSelectedListener(noLonger -> {
                        if (leaveView != null) {
                            leaveView.setVisibility(View.GONE);
                        }
                    })
                    .build()
                    .show();
        }
    }

    private FinishFragment finishFragment;

    /**
     * commitAllowingStateLoss lets the removal go through even after the fragment manager has
     * saved state. The reference is cleared only when the fragment was actually added, and
     * exceptions are swallowed.
     */
    private void removeFinish() {
        try {
            if (finishFragment != null && finishFragment.isAdded()) {
                FragmentTransaction fragmentTransaction = RoomController.getInstance().getBaseRoomHelper().getLiveRoomFragment().getChildFragmentManager().beginTransaction();
                fragmentTransaction.remove(finishFragment);
                fragmentTransaction.commitAllowingStateLoss();
                finishFragment = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads through the RoomController singleton on each call rather than caching, so it always
     * reflects the manager's current state.
     */
    public RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Drops every pending message and callback on the handler, including queued hearts and the
     * delayed horn hide. Heart tasks still queued on the executor can send new messages
     * afterwards.
     */
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public View getChosenLayout() {
        return chosenLayout;
    }

    public View getChosenArrowView() {
        return chosenArrowView;
    }

    public View getMicList() {
        return micList;
    }

    public HiLiveSudokuSeatView getHiliveSeats() {
        return hiliveSeats;
    }

    public SimpleDraweeView getSdv_chosen_bg() {
        return sdv_chosen_bg;
    }

    public TextView getChosenCountHintView() {
        return chosenCountHintView;
    }

    public DragonBallBoomAnimationView getDragonBallBoomAnimationView() {
        return dragonBallBoomAnimationView;
    }

    public void hideChosenList() {
        if (chosenListPopupWindow != null) {
            chosenListPopupWindow.dismiss();
        }
    }

    /**
     * False when no popup exists, that is, before the first open or after a dismiss.
     */
    public boolean chosenListIsShowing() {
        return chosenListPopupWindow != null ? chosenListPopupWindow.isShowing() : false;
    }

    private FansGroupDialog fansGroupDialog;

    //心动
    private void doFav() {

        String roomid = RoomController.getInstance().getRoomManager().getRoomId();
        String url = ApiUtils.getApiUserFavCreate("&fuid=" + roomid + "&roomid=" + roomid + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + roomid);
        JsonObjectRequest request = new JsonObjectRequest(
                url,
                null, new Response.Listener<org.json.JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(aRoomPresenter.getActivity(), response)) {
                        ToastUtils.getInstance().showToast(
                                aRoomPresenter.getActivity(), aRoomPresenter.getActivity().getString(com.laolaiyue.dating.R.string.followed));
                        if (getRoomStateInfo() != null) {
                            getRoomStateInfo().setIs_fav(true);
                        }
                        iv_fav.setVisibility(View.GONE);
                        getRoomStateInfo().getShow_club();
                        // getRoomUserList looks the view up if it was not yet created, so this
                        // refresh also runs when the list had never been shown.
                        RoomUserList roomUserList = getRoomUserList();
                        if (roomUserList != null) {
                            roomUserList.refreshFavInfo(true);
                        }
                        RoomMessageList roomMessageList = getRoomMessageList();
                        if (roomMessageList != null) {
                            roomMessageList.setFavOrFans(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(aRoomPresenter.getActivity(), error);
            }
        });
        // 5000 ms timeout with zero retries, so a timed-out follow request is not sent again by
        // Volley.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * The user list's horizontal translation serves as the current clean-mode offset;
     * resetCleanMode also reads it.
     */
    public float getCleanModeTranslateX() {
        return getRoomUserList().getTranslationX();
    }

    /**
     * Moves the user list, message list, up-mic container and mic list by the same distance, so
     * all four shift together.
     */
    public void setCleanModeDistance(float distance) {
        getRoomUserList().setCleanModeDistance(distance);
        getRoomMessageList().setCleanModeDistance(distance);
        OtherUtils.setCleanModeDistance(liveUpMicContainer, distance);
        OtherUtils.setCleanModeDistance(getMicList(), distance);
    }

    /**
     * 显示干净模式动画
     */
    public void showCleanMode(boolean show) {
        // The up-mic container and mic list slide by the full screen width when showing, and back
        // to 0 otherwise. Only the show path clears the horn (timer included), the road banner,
        // gift combos and other-room prizes, and only it puts the grand-prize view and
        // RoomGiftsManager into clean mode.
        getRoomUserList().showCleanMode(show);
        getRoomMessageList().showCleanMode(show);
        int translateX = show ? OtherUtils.getScreenWidth(liveUpMicContainer.getContext()) : 0;
        OtherUtils.showCleanModeAnimation(liveUpMicContainer, translateX);
        OtherUtils.showCleanModeAnimation(getMicList(), translateX);
        if (show) {
            //喇叭不显示，
            handler.removeCallbacks(hintHornRunnable);
            getmRoomLaba().destroy();
            getmRoomLaba().setVisibility(View.GONE);
            //左上角不显示
            getRoomLuxuryPaodaoView().setVisibility(View.GONE);
            getRoomLuxuryPaodaoView().destroy();
            //不显示多连击
            getRoomContinueGiftContainerView().reset();
            //其他房间的大奖不显示
            getOtherRoomGrandPrizeAnimationView().hide();
            //大奖动画不显示
            getRoomGrandPrizeAnimationView().setCleanMode(true);
            //不显示大奖动画
            RoomGiftsManager.getInstance().setCleanMode(true);
        }
    }

    /**
     * 重置干净模式
     */
    public void resetCleanMode() {
        // Returns early with no room manager, or when the user list's translationX is already 0,
        // which it reads as not in clean mode. Otherwise it clears the manager's flag and resets
        // all four shifted views.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        if (getRoomUserList().getTranslationX() == 0) {
            return;
        }
        roomManager.setCleanMode(false);
        getRoomUserList().resetCleanMode();
        getRoomMessageList().resetCleanMode();
        OtherUtils.resetCleanMode(liveUpMicContainer);
        OtherUtils.resetCleanMode(getMicList());
    }
}
