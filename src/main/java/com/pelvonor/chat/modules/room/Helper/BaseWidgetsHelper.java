/*
 * Looks up the room screen's views through the presenter's activity, keeps them in fields that the
 * getters expose, and passes the live video views and PK background views to the room manager from
 * RoomController. When MyApplication.wtEnabled is set, initViews also builds a beauty controller
 * and a dialog fragment and links each to the other. showBeautyPanel then shows that dialog, or
 * calls CheckUpdateVersionHelper.checkBeautyVersion when the flag is off. The getters return null
 * until initViews has run.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.torvalia.wtbeautylibrary.widgets.ViewLive;
import com.benqu.demo.wutasdk.WTBeautyController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fy.tablayout.R;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.widgets.StartLiveLayout;
import com.pelvonor.chat.modules.room.widgets.ViewLiveGroup;

public class BaseWidgetsHelper extends AWidgetsHelper {
    public static final String TAG = "BaseWidgetsHelper";

    private View container; //用户容器
    private View containerVoice; // 用户音量的容器
    private ImageView mPkBg;
    private ImageView mHiLiveBg;
    private LinearLayout llBigViewGroup; // 组件大小窗的容器
    private ViewLive vlBigView; // 缩放视频大窗口
    private ViewLive vlPKView; // PK视频大窗口
    private ViewLive vlSmallViewPlay; // 拉流小窗口
    private ViewLive vlSmallViewPublish; // 推流小窗口
    private ViewLiveGroup vlGroup;
    public LinearLayout llPkBothBg; // pk双方背景布局
    public SimpleDraweeView sdvPkAnchorBg;
    public SimpleDraweeView sdvPkNegativeSideBg;
    private StartLiveLayout startLiveLayout;

    /**
     * Every view lookup and the beauty panel reach the activity through this presenter.
     */
    public BaseWidgetsHelper(ARoomPresenter aRoomPresenter) {
        this.aRoomPresenter = aRoomPresenter;
    }

    @Override
    protected View findViewById(int resId) {
        // The search covers the activity's whole view hierarchy, not one sub-view, so the ids used
        // below must be unique in that layout.
        return aRoomPresenter.getActivity().findViewById(resId);
    }

    @Override
    public void initViews() {
        container = findViewById(R.id.container);
        containerVoice = findViewById(com.laolaiyue.dating.R.id.voice_container);
        mPkBg = (ImageView) findViewById(com.laolaiyue.dating.R.id.pk_bg);
        mHiLiveBg = (ImageView) findViewById(com.laolaiyue.dating.R.id.hilive_bg);
        llBigViewGroup = (LinearLayout) findViewById(com.laolaiyue.dating.R.id.ll_big_view_group);
        vlBigView = (ViewLive) findViewById(com.laolaiyue.dating.R.id.vl_big_view);
        vlPKView = (ViewLive) findViewById(com.laolaiyue.dating.R.id.vl_pk_view);
        vlSmallViewPlay = (ViewLive) findViewById(com.laolaiyue.dating.R.id.vl_small_view_play);
        vlSmallViewPublish = (ViewLive) findViewById(com.laolaiyue.dating.R.id.vl_small_view_publish);
        vlGroup = (ViewLiveGroup) findViewById(com.laolaiyue.dating.R.id.vl_group);
        llPkBothBg = (LinearLayout) findViewById(com.laolaiyue.dating.R.id.ll_pk_both_bg);
        sdvPkAnchorBg = (SimpleDraweeView) findViewById(com.laolaiyue.dating.R.id.sdv_pk_anchor_bg);
        sdvPkNegativeSideBg = (SimpleDraweeView) findViewById(com.laolaiyue.dating.R.id.sdv_pk_negative_side_bg);
        // StartLiveLayout wraps the found view, and showRelativeAvatar later changes its avatar
        // layout.
        startLiveLayout = new StartLiveLayout(aRoomPresenter.getActivity(), findViewById(com.laolaiyue.dating.R.id.start_live_layout));

        // This runs after all the lookups above, so the manager receives the views just found;
        // moving it earlier would pass nulls.
        RoomController.getInstance().getRoomManager().initViews(getVlBigView(), getVlPKView(), getLlBigViewGroup(), getVlSmallViewPlay(), getVlSmallViewPublish(), getVlGroup());
        RoomController.getInstance().getRoomManager().initPkBothBg(llPkBothBg, sdvPkAnchorBg, sdvPkNegativeSideBg);
        // The flag is read here and again in showBeautyPanel. If it is false here but true later,
        // beautyDialogFragment stays null and showBeautyPanel shows nothing.
        if (MyApplication.wtEnabled) {
            initWTBeauty();
        }
    }


    public View getContainer() {
        return container;
    }

    public View getContainerVoice() {
        return containerVoice;
    }

    public ImageView getPkBg() {
        return mPkBg;
    }
    public ImageView getHiLiveBg() {
        return mHiLiveBg;
    }


    public ViewLive getVlBigView() {
        return vlBigView;
    }

    public ViewLive getVlPKView() {
        return vlPKView;
    }

    public LinearLayout getLlBigViewGroup() {
        return llBigViewGroup;
    }

    public ViewLive getVlSmallViewPlay() {
        return vlSmallViewPlay;
    }

    public ViewLive getVlSmallViewPublish() {
        return vlSmallViewPublish;
    }

    public ViewLiveGroup getVlGroup() {
        return vlGroup;
    }

    public StartLiveLayout getStartLiveLayout() {
        return startLiveLayout;
    }

    private WTBeautyController wtBeautyController;
    private BeautyDialogFragment beautyDialogFragment;

    public WTBeautyController getWtBeautyController() {
        return wtBeautyController;
    }

    /**
     * The fragment gets the controller as its callback and the controller holds the fragment, so
     * each one refers to the other.
     */
    public void initWTBeauty() {
        wtBeautyController = new WTBeautyController();
        beautyDialogFragment = new BeautyDialogFragment();
        beautyDialogFragment.setBeautyCallback(wtBeautyController);
        wtBeautyController.set(beautyDialogFragment);
    }

    //显示美颜面板
    public void showBeautyPanel() {
        if(MyApplication.wtEnabled) {
            // The isAdded check skips a second show of the same fragment, because adding a
            // fragment that is already added throws.
            if (beautyDialogFragment != null && !beautyDialogFragment.isAdded()) {
                // The support FragmentManager exists only on AppCompatActivity, so other
                // activities get no panel and no error.
                if (aRoomPresenter.getActivity() instanceof AppCompatActivity) {
                    beautyDialogFragment.show((((AppCompatActivity) aRoomPresenter.getActivity())).getSupportFragmentManager(), "BeautyDialogFragment");
                }
            }
        }else{
            CheckUpdateVersionHelper.checkBeautyVersion(aRoomPresenter.getActivity());
        }
    }

    //隐藏美颜面板
    public void hideBeautyPanel() {
        // Dismissing only an added fragment makes this a no-op when the panel is not showing or
        // was never created.
        if (beautyDialogFragment != null && beautyDialogFragment.isAdded()) {
            beautyDialogFragment.dismiss();
        }
    }


    public void showRelativeAvatar() {
        StartLiveLayout starLiveLayout = getStartLiveLayout();
        // This guards against calls made before initViews has created the layout.
        if (starLiveLayout != null) {
            starLiveLayout.relativeLayout_avatar.setVisibility(View.VISIBLE);
        }
    }
}
