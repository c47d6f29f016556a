/*
 * A Robolectric test that checks an anchor can claim the go-live task reward exactly once. It
 * signs up a user and starts a live room, then goes live and waits for the stub server to report
 * the room open. Next it opens the task screen through a banner action and reads the task rows by
 * binding holders outside layout. It then claims the first reward and checks that the balance and
 * the row both change. App singletons carry over between tests, so the room is left and the user
 * signed out after each run.
 */
package com.pelvonor.chat.modules.room.activities;

import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;
import stubserver.Fixtures;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomTaskFragmentTest {

    @Test
    public void aLiveAnchorClaimsTheGoLiveTaskOnce() throws Exception {
        // The returned stub server is what the Fixtures calls below read and change.
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13914300001");
        Fixtures.avatar(server, "13914300001");
        // This user id is read after sign-up, so it is the new user's id. It is used to ask the
        // stub server whether this user's room is live.
        int me = PreferenceManager.getInstance().getUserId();
        RoomController.getInstance().startLiveRoom(main);
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        // The start button is only touched once the controller reports a successful room entry.
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        ((CheckBox) room.findViewById(R.id.checkbox_agreement)).setChecked(true);
        tap(room.findViewById(R.id.button_start));
        // Going live is confirmed on the stub server, not through the UI.
        waitFor("live", () -> Fixtures.isOpen(server, me));

        // The anchors' task screen, as an ad or room icon with the length_task action opens it.
        RoomTaskActivity screen = AppHost.openByBanner(room, "length_task", RoomTaskActivity.class);
        // The task page comes with the pager's first layout.
        RoomTaskFragment tasks = waitFor("the live tasks", () -> {
            // In PAUSED looper mode, posted main-thread work runs only when the looper is idled.
            // Each poll advances it 100 ms so the pager can create its fragments.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // find returns null until a task fragment with a view exists, so the wait keeps
            // polling until then.
            return find(screen.getSupportFragmentManager());
        });
        RecyclerView rows = tasks.getView().findViewById(R.id.recyclerView);
        // The three rows arrive asynchronously, so the checks below would otherwise read an empty
        // adapter.
        waitFor("the tasks", () -> rows.getAdapter().getItemCount() == 3);
        // Going live is done; income and viewers are not yet.
        assertTrue(row(rows, 0).itemView.findViewById(R.id.receive).isEnabled());
        assertFalse(row(rows, 1).itemView.findViewById(R.id.receive).isEnabled());
        assertEquals("0/3", ((TextView) row(rows, 2).itemView.findViewById(R.id.progressHint)).getText().toString());

        // The click listener comes from bindViewHolder, so tapping a detached holder still runs
        // the adapter's claim action.
        tap(row(rows, 0).itemView.findViewById(R.id.receive));
        TextView balance = tasks.getView().findViewById(R.id.jifen);
        // The row count is also required to stay 3, so the checks below do not run against a
        // partly refreshed list.
        waitFor("the reward in the balance", () -> "5".equals(balance.getText().toString()) && rows.getAdapter().getItemCount() == 3);
        // A fresh holder is bound after the reward so it reflects the adapter's current data, not
        // the holder tapped earlier. The label is expected to read "已领取".
        RecyclerView.ViewHolder taken = row(rows, 0);
        assertEquals("已领取", ((TextView) taken.itemView.findViewById(R.id.receive)).getText().toString());
        assertFalse(taken.itemView.findViewById(R.id.receive).isEnabled());
    }

    /**
     * Creates and binds a new holder on each call, outside the RecyclerView's own layout. A row
     * can be read even when it is off screen, and it always shows the data as it stands at call
     * time.
     */
    private static RecyclerView.ViewHolder row(RecyclerView rows, int position) {
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(position));
        rows.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    /**
     * Depth-first search through nested fragment managers. It returns the first RoomTaskFragment
     * that already has a view, or null if there is none.
     */
    private static RoomTaskFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof RoomTaskFragment && f.getView() != null) {
                return (RoomTaskFragment) f;
            }
            // Only added fragments are searched further, since their child managers belong to
            // attached fragments. A RoomTaskFragment without a view also falls through to this
            // step.
            if (f.isAdded()) {
                RoomTaskFragment found = find(f.getChildFragmentManager());
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }
}
