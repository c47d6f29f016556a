/*
 * Checks the room admin list from the anchor's side. A fixture makes a second account an admin of
 * the signed-up user's room. The user then goes live, opens the room's more menu, taps its admin
 * entry, reads the single admin row and removes it after a confirmation. Rows are read by creating
 * and binding a view holder from the adapter directly, so the checks do not rely on the list's
 * layout.
 */
package com.pelvonor.chat.modules.room.widgets;

import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowDialog;


import stubserver.ApiServer;
import stubserver.Fixtures;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomAdminListDialogTest {

    @Test
    public void aLiveAnchorSeesTheRoomsAdminsAndRemovesOne() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13914300001");
        Fixtures.avatar(server, "13914300001");
        int me = PreferenceManager.getInstance().getUserId();
        // The admin is registered on the server before the room is opened, so the list is expected
        // to load with exactly one row.
        Fixtures.roomAdmin(server, me, "13914300002", "房管一号");

        RoomController.getInstance().startLiveRoom(main);
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the own room entered", () -> RoomController.getInstance().isRoomInSuc()
                && room.findViewById(R.id.button_start).isShown());
        ((CheckBox) room.findViewById(R.id.checkbox_agreement)).setChecked(true);
        tap(room.findViewById(R.id.button_start));
        // Going live counts only once the server reports the room open.
        waitFor("live", () -> Fixtures.isOpen(server, me));

        // The room's "more" menu offers the anchor the admin list.
        tap(room.findViewById(R.id.live_room_fragment_container).findViewById(R.id.moreButton));
        // The popup is read straight after the tap with no wait, so the tap itself is expected to
        // show the menu.
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View admin = menu.getContentView().findViewById(R.id.admin);
        // The admin entry must be visible to the room's own anchor.
        assertEquals(View.VISIBLE, admin.getVisibility());
        tap(admin);
        Dialog list = waitFor("the admin list", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The instanceof check lets only the admin list dialog match, whatever other dialog is
            // newest.
            return d instanceof RoomAdminListDialog && d.isShowing() ? d : null;
        });
        RecyclerView rows = list.findViewById(R.id.loadMoreRecyclerView);
        // The count is polled because the rows come from the server after the dialog shows.
        waitFor("the admin", () -> rows.getAdapter().getItemCount() == 1);
        // Building and binding a holder for position 0 reads the row's text without waiting for
        // the RecyclerView to lay out its children.
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(0));
        rows.getAdapter().bindViewHolder(row, 0);
        assertEquals("房管一号", ((TextView) row.itemView.findViewById(R.id.nickname)).getText().toString());

        // Removing asks first; once the server has taken the role back the list is empty.
        tap(row.itemView.findViewById(R.id.tv_cancel_admin));
        Dialog confirm = waitFor("the removal question", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The admin list itself is excluded, so only a second dialog with a yes button counts
            // as the question.
            return d != null && d != list && d.isShowing() && d.findViewById(R.id.yes) != null ? d : null;
        });
        tap(confirm.findViewById(R.id.yes));
        // The same RecyclerView's adapter is polled, so the list is expected to refresh in place
        // once the removal succeeds.
        waitFor("no admins", () -> rows.getAdapter().getItemCount() == 0);
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }
}
