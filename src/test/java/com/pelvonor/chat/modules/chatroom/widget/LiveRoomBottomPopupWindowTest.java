package com.pelvonor.chat.modules.chatroom.widget;

import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.share.GalaShareDialog;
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

import stubserver.ApiServer;
import stubserver.Fixtures;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveRoomBottomPopupWindowTest {

    @Test
    public void aViewerSharesFromTheRoomsMoreMenu() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13914500001", "主播分享", "live");
        MainActivity main = AppHost.signUp(server, "13914500002");
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());

        tap(room.findViewById(R.id.live_room_fragment_container).findViewById(R.id.moreButton));
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View share = menu.getContentView().findViewById(R.id.share);
        assertEquals(View.VISIBLE, share.getVisibility());
        tap(share);
        assertFalse(menu.isShowing());
        GalaShareDialog dialog = waitFor("the share dialog", () -> {
            DialogFragment d = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("share");
            return d != null && d.getDialog() != null && d.getDialog().isShowing() ? (GalaShareDialog) d : null;
        });
        // A room share has no poster to copy or save; the poster's card goes once the user's
        // share info has come from the server.
        View root = dialog.getDialog().getWindow().getDecorView();
        assertEquals(View.GONE, root.findViewById(R.id.ll_copy_link).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_save).getVisibility());
        waitFor("the share info", () -> root.findViewById(R.id.cv_container).getVisibility() == View.GONE);

        // The share button hands the share on and closes.
        tap(root.findViewById(R.id.ll_share_facebook));
        assertNull(room.getSupportFragmentManager().findFragmentByTag("share"));
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }
}
