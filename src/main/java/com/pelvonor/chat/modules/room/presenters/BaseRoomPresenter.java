package com.pelvonor.chat.modules.room.presenters;

import android.app.Activity;

import com.pelvonor.chat.modules.room.Helper.BaseWidgetsHelper;

/**
 * Presenter of the room screen's own views, the ones every room type shares: the video windows,
 * the PK and party backgrounds, the start-live page and the beauty panel. They live in the room
 * activity's layout, so they are looked up as soon as the presenter gets its activity.
 */
public class BaseRoomPresenter extends ARoomPresenter {

    private final BaseWidgetsHelper widgetsHelper = new BaseWidgetsHelper(this);
    private Activity activity;

    /**
     * The activity must have set its content view: the shared views are looked up here and
     * handed to the room manager.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            widgetsHelper.initViews();
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public BaseWidgetsHelper getWidgetsHelper() {
        return widgetsHelper;
    }
}
