/*
 * Checks the online counter in the header of the dating tab's popular list, and what tapping the
 * header does. Two peers are online when the viewer signs up, and a third signs up afterwards. The
 * test finds the list through the visible tab's child fragments, then reads the header by binding
 * position 0 afresh, advancing the main looper until the count updates. It then clicks the
 * header's dating view and expects SpeedDatingActivity to start with no uid extra.
 */
package com.pelvonor.chat.modules.index;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DatingHeaderTest {

    /** The list of the dating tab's first page (popular), once it holds its header. */
    private static RecyclerView popularDating(MainActivity main) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            // Only the visible dating tab counts, and within it only the page whose user-visible
            // hint is set, so pager pages kept off-screen are skipped.
            if (!(tab instanceof IndexTabDatingFragment) || !tab.isVisible()) continue;
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                if (page instanceof IndexDatingListFragment && page.getUserVisibleHint() && page.getView() != null) {
                    RecyclerView rv = page.getView().findViewById(R.id.recyclerview);
                    // Returns null until the adapter holds rows, which lets waitFor keep polling.
                    if (rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0) return rv;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static View header(RecyclerView list) {
        // A fresh holder is created and bound at position 0 rather than reading an attached child,
        // so the header text reflects the adapter's current data even when it is off-screen.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 0);
        return row.itemView;
    }

    @Test
    public void theHeaderCountsWhoIsOnlineAndOpensSpeedDating() throws Exception {
        ApiServer server = AppHost.start();
        Peer.signUp(server, "13914200001", 2, "HeaderAnn");
        Peer.signUp(server, "13914200002", 2, "HeaderBea");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = AppHost.signUp(server, "13914200003");
        click(main, R.id.tab_dating);
        RecyclerView list = waitFor("the dating header", () -> {
            RecyclerView rv = popularDating(main);
            // "在线：2" must match a TextView's whole text exactly; it stands for the two peers
            // signed up above.
            return rv != null && IndexListsTest.shows(header(rv), "在线：2") ? rv : null;
        });

        // Someone else comes online; the header asks again five seconds later.
        Peer.signUp(server, "13914200004", 2, "HeaderCat");
        waitFor("the new count", () -> {
            // Each poll advances the main looper by one second, so the re-ask about five seconds
            // later fires after about five polls.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return IndexListsTest.shows(header(list), "在线：3");
        });

        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        header(list).findViewById(R.id.dating_view).performClick();
        Intent opened = waitFor("speed dating", () -> Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals(SpeedDatingActivity.class.getName(), opened.getComponent().getClassName());
        // The header starts speed dating without naming a user.
        assertTrue(opened.getStringExtra("uid") == null);
    }
}
