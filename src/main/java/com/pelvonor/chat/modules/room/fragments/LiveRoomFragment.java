/*
 * Hosts the live room layout and hands its root view to the live room presenter of a
 * BaseRoomHelper. setBaseRoomHelper links helper and fragment both ways; it must be called before
 * the view is created, or initViews and init skip their work. onActivityCreated records a flag and
 * notifies an optional callback. On destroy, a user who is not the anchor and is not leaving for a
 * floating window has their own mic closed.
 */
package com.pelvonor.chat.modules.room.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.room.FragmentOnActivityCreated;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

public class LiveRoomFragment extends BaseRoomFragment {

    private View mRootView;
    private boolean onActivityCreated = false;
    private FragmentOnActivityCreated fragmentOnActivityCreated;

    private BaseRoomHelper baseRoomHelper;

    /**
     * Besides storing the helper, this registers the fragment with it, so the helper can reach
     * this fragment.
     */
    public void setBaseRoomHelper(BaseRoomHelper baseRoomHelper) {
        this.baseRoomHelper = baseRoomHelper;
        baseRoomHelper.setLiveRoomFragment(this);
    }

    public void setFragmentOnActivityCreated(FragmentOnActivityCreated fragmentOnActivityCreated) {
        this.fragmentOnActivityCreated = fragmentOnActivityCreated;
    }

    public boolean getOnActivityCreated() {
        return onActivityCreated;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            // Inflated once without a parent; later calls reuse the cached root.
            mRootView = inflater.inflate(R.layout.fragment_live_room, null);
            View status_view = mRootView.findViewById(R.id.status_view);
            ViewGroup.LayoutParams layoutParams = status_view.getLayoutParams();
            // Sizes the spacer to the status bar height. On Lollipop and later it is then hidden
            // unless the screen has a notch.
            layoutParams.height = OtherUtils.getStatusBarHeight(getContext());
            status_view.setLayoutParams(layoutParams);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !OtherUtils.hasNotchScreen(getActivity())) {
                status_view.setVisibility(View.GONE);
            }
            initViews();
        }
        // A reused root may still be attached to its previous container; detaching it lets the
        // caller add it again without an error.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Exposed through getOnActivityCreated, so callers can tell whether the callback has
        // already fired.
        onActivityCreated = true;
        if (fragmentOnActivityCreated != null) {
            fragmentOnActivityCreated.onActivityCreated();
        }
    }


    private void initViews() {
        if (baseRoomHelper != null)
            baseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().setRootView(mRootView);
    }

    public void init() {
        if (baseRoomHelper != null)
            baseRoomHelper.getLiveRoomPresenter().init();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(RoomController.getInstance() == null) {
            return ;
        }
        // The mic is closed only when the user is not the anchor, the room is not floating, and
        // the helper reports the user on mic.
        if( !RoomController.getInstance().isAnchor() && !isFloating()){
            BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
            if(helper != null){
                if(helper.isOnMic()){
                    helper.closeUserMic(PreferenceManager.getInstance().getUserId());
                }
            }
        }


    }

    private boolean isFloating(){
        // Treats a missing controller as not floating.
        return RoomController.getInstance() == null ? false : RoomController.getInstance().isNeedFloat();
    }
}
