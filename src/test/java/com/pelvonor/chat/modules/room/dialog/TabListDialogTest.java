/*
 * Signs up a user, shows a TabListDialog over the main activity, and taps confirm without choosing
 * any tag. The dialog is then expected to close.
 */
package com.pelvonor.chat.modules.room.dialog;

import static com.pelvonor.chat.AppHost.tap;
import static org.junit.Assert.assertFalse;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TabListDialogTest {

    @Test
    public void confirmingBeforeATagIsPickedClosesTheDialog() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13918500001");
        TabListDialog dialog = new TabListDialog(main);
        dialog.show();
        // No tag has been picked, so confirm acts on the dialog's initial state.
        tap(dialog.findViewById(R.id.tv_confirm));
        assertFalse(dialog.isShowing());
    }

    /**
     * App singletons outlive a test, so the user leaves any room and signs out, even though this
     * test entered no room.
     */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }
}
