/*
 * Hosts the voice-room screen and hands its root view and lifecycle to the voice-room presenter
 * taken from a BaseRoomHelper. The helper must be set with setBaseRoomHelper before the view is
 * first created, because initViews reads it. The root view is inflated once and reused.
 * onActivityCreated sets a flag and notifies an optional callback. init and unInit forward to the
 * presenter, and onDestroy also calls unInit.
 */
package com.pelvonor.chat.modules.room.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.room.FragmentOnActivityCreated;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.utils.OtherUtils;

public class VoiceRoomFragment extends BaseRoomFragment {
    private View mRootView;
    private FragmentOnActivityCreated fragmentOnActivityCreated;
    private BaseRoomHelper baseRoomHelper;

    /**
     * Becomes true once onActivityCreated has run, and is never reset.
     */
    private boolean onActivityCreated = false;

    public void setBaseRoomHelper(BaseRoomHelper baseRoomHelper) {
        this.baseRoomHelper = baseRoomHelper;
        // Registers this fragment back on the helper so the two refer to each other.
        baseRoomHelper.setVoiceRoomFragment(this);
    }

    public void setFragmentOnActivityCreated(FragmentOnActivityCreated fragmentOnActivityCreated) {
        this.fragmentOnActivityCreated = fragmentOnActivityCreated;
    }

    public boolean getOnActivityCreated() {
        return onActivityCreated;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so repeated onCreateView calls reuse it and initViews runs
        // only once.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_voice_room, null);
            View statusView = mRootView.findViewById(R.id.status_view);
            ViewGroup.LayoutParams statusLayoutParams = statusView.getLayoutParams();
            // The spacer's height is set to the device's status bar height.
            statusLayoutParams.height = OtherUtils.getStatusBarHeight(getContext());
            statusView.setLayoutParams(statusLayoutParams);

            // The status bar spacer stays visible only on notch screens
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !OtherUtils.hasNotchScreen(getActivity())) {
                statusView.setVisibility(View.GONE);
            }
            initViews();
        }

        // A reused view may still be attached to its previous container. Android does not allow a
        // view with a parent to be added again, so it is detached first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onActivityCreated = true;
        if (fragmentOnActivityCreated != null) {
            fragmentOnActivityCreated.onActivityCreated();
        }
    }

    private void initViews() {
        baseRoomHelper.getVoiceRoomPresenter().getWidgetsHelper().setRootView(mRootView);
    }

    /**
     * 视图初始化及其相关控制
     */
    public void init() {
        baseRoomHelper.getVoiceRoomPresenter().init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Presenter teardown runs after the fragment's own destroy step.
        unInit();
    }

    /**
     * 视图释放
     */
    public void unInit() {
        // Skipped when no helper was ever set.
        if (baseRoomHelper != null) {
            baseRoomHelper.getVoiceRoomPresenter().unInit();
        }
    }
}
