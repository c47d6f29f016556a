/*
 * Base class for room presenters: subclasses must supply their widgets helper and activity, and
 * may override the mic and kick callbacks, which do nothing by default.
 */
package com.pelvonor.chat.modules.room.presenters;

import android.app.Activity;

import com.pelvonor.chat.modules.room.Helper.AWidgetsHelper;

public abstract class ARoomPresenter {
    public abstract AWidgetsHelper getWidgetsHelper();

    public abstract Activity getActivity();

    public void refreshMicList(String content) {

    }

    public void onKick() {

    }

    public void onClickMic() {

    }

    public void upUserMic(int mic) {

    }

    public void beInvitedMic(final int mic) {

    }
}
