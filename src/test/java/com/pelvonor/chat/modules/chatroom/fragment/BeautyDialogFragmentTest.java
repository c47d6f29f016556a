/*
 * Follows an anchor through the beauty panel, first on the room's start page and then while live,
 * checking that the filter and its strength carry over. AppHost signs the anchor up and
 * RoomController starts the live room. The panel's checkbox and SeekBar are worked by hand, and
 * each change is checked against WTSDK.sdk. The panel is then cancelled, the room goes live and
 * the panel is opened again from the "more" menu. Its second opening must show what the first one
 * left: filter off, strength 40, slider disabled.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.benqu.wutasdk.WTSDK;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiServer;
import stubserver.Fixtures;

/**
 * With PAUSED looper mode, main-thread work runs only when the test idles the looper or waitFor
 * polls.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BeautyDialogFragmentTest {

    @Test
    public void theAnchorSetsTheBeautyBeforeGoingLiveAndFindsItKeptWhileLive() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13915000001");
        Fixtures.avatar(server, "13915000001");
        int me = PreferenceManager.getInstance().getUserId();
        RoomController.getInstance().startLiveRoom(main);
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        // Both must hold: the room entry has succeeded and the start button shows.
        waitFor("the start page", () -> RoomController.getInstance().isRoomInSuc() && room.findViewById(R.id.button_start).isShown());

        // The start page's beauty button opens the panel: the filter on at its default strength.
        tap(room.findViewById(R.id.imageButton_beauty));
        Dialog panel = beautyPanel(room);
        CheckBox filter = panel.findViewById(R.id.cb_beauty_filter);
        SeekBar strength = panel.findViewById(R.id.sb_beauty_strength);
        assertTrue(filter.isChecked());
        assertEquals(80, strength.getProgress());

        // A drag of the strength reaches the beauty engine; the filter off takes the strength with it.
        strength.setProgress(40);
        // The listener is called by hand with fromUser true, as a drag of the thumb would call it.
        Shadows.shadowOf(strength).getOnSeekBarChangeListener().onProgressChanged(strength, 40, true);
        assertEquals(40, WTSDK.sdk.getImageStyleAlpha());
        tap(filter);
        assertFalse(WTSDK.sdk.isImageStyleEnabled());
        // Turning the filter off also disables the strength slider.
        assertFalse(strength.isEnabled());
        panel.cancel();
        // The looper is paused, so it is idled to run the panel's dismissal before the start page
        // is used again.
        ShadowLooper.idleMainLooper();

        ((CheckBox) room.findViewById(R.id.checkbox_agreement)).setChecked(true);
        tap(room.findViewById(R.id.button_start));
        // Live is confirmed on the stub server, which must report the anchor's own room as open.
        waitFor("live", () -> Fixtures.isOpen(server, me));

        // Live, the room's "more" menu opens the same settings; the filter on again brings the strength back.
        tap(room.findViewById(R.id.live_room_fragment_container).findViewById(R.id.moreButton));
        // Robolectric's latest popup window is the menu that the "more" tap just opened.
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View beauty = menu.getContentView().findViewById(R.id.beauty);
        assertEquals(View.VISIBLE, beauty.getVisibility());
        tap(beauty);
        Dialog again = beautyPanel(room);
        CheckBox filterAgain = again.findViewById(R.id.cb_beauty_filter);
        SeekBar strengthAgain = again.findViewById(R.id.sb_beauty_strength);
        assertFalse(filterAgain.isChecked());
        assertEquals(40, strengthAgain.getProgress());
        assertFalse(strengthAgain.isEnabled());
        tap(filterAgain);
        assertTrue(WTSDK.sdk.isImageStyleEnabled());
        assertTrue(strengthAgain.isEnabled());
        assertEquals(40, WTSDK.sdk.getImageStyleAlpha());
    }

    /**
     * Returns the dialog of an added BeautyDialogFragment once it is showing. Until then the
     * lambda yields null.
     */
    private static Dialog beautyPanel(BaseRoomActivity room) {
        return waitFor("the beauty panel", () -> room.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BeautyDialogFragment && f.isAdded())
                .map(f -> ((BeautyDialogFragment) f).getDialog())
                .filter(d -> d != null && d.isShowing()).findFirst().orElse(null));
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }
}
