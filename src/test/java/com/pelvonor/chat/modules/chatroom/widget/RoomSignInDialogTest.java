/*
 * Robolectric test of the daily room sign-in: a viewer enters a fixture anchor's room, taps the
 * sign-in button in the room's RoomUserList, confirms, and gets the reward dialog. The expected
 * coin text, streak text and server coin balance are those of a first sign-in by a new account.
 * The find helper locates the user-list view by type, and the @After method clears the singletons'
 * state.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;


import stubserver.ApiServer;
import stubserver.Fixtures;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomSignInDialogTest {

    @Test
    public void aViewerSignsInToTheRoomOnceADayForDiamonds() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13914300003", "签到主播", "live");
        MainActivity main = AppHost.signUp(server, "13914300004");
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        // The user list is located by type inside the room's fragment container, and the sign-in
        // button is looked up within it.
        RoomUserList users = find(room.findViewById(R.id.live_room_fragment_container), RoomUserList.class);
        View signIn = users.findViewById(R.id.user_sign_in);
        // The button appears only once the room has loaded, so the test waits for it to be shown
        // before tapping.
        waitFor("the sign-in button", signIn::isShown);

        tap(signIn);
        // The confirmation is the latest showing dialog that has a yes button.
        Dialog confirm = waitFor("the sign-in question", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.yes) != null ? d : null;
        });
        tap(confirm.findViewById(R.id.yes));
        // The reward is recognised by its type, RoomSignInDialog, and not by its content.
        Dialog signed = waitFor("the sign-in reward", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof RoomSignInDialog && d.isShowing() ? d : null;
        });
        // A new account's first sign-in gives 10 coins and a streak of 1 day. The server's balance
        // for that phone must also read 10.
        assertEquals("x10", ((TextView) signed.findViewById(R.id.room_sign_in_coin)).getText().toString());
        assertEquals("已连续签到1天", ((TextView) signed.findViewById(R.id.dialog_sign_in_continue)).getText().toString());
        assertEquals(10, Fixtures.coins(server, "13914300004"));
        // After signing in, the button is no longer shown, since signing in is once a day.
        assertFalse(signIn.isShown());
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }

    /**
     * Depth-first search that returns the root itself if it matches, otherwise the first match in
     * child order, or null when no view of that type exists.
     */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
