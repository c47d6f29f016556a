/*
 * Has a viewer reach a peer's homepage from the peer's post in the moments tab, and then follow,
 * unfollow and block that peer. The follow is done with the profile's follow icon and the other
 * two steps go through the more menu. Each step is checked by its toast, by the icon's visibility
 * and, for the follow, by the relation the peer was told of.
 */
package com.pelvonor.chat.modules.homepage;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.peerPosts;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.rowShowing;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.textView;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomepageTest {

    /**
     * Opens the more sheet, waits for the most recent dialog Robolectric has recorded, and clicks
     * the entry whose text equals the given string resource.
     */
    private static void menu(HomepageActivity page, int item) {
        click(page, R.id.iv_right_more);
        Dialog sheet = waitFor("the more menu", ShadowDialog::getLatestDialog);
        textView(sheet.getWindow().getDecorView(), page.getString(item)).performClick();
    }

    @Test
    public void aUserIsFollowedFromTheirHomepageThenUnfollowedAndBlocked() throws Exception {
        ApiServer server = AppHost.start();
        Peer author = Peer.signUp(server, "13716000011", 2, "晚晴");
        peerPosts(author, "今天的晚霞");
        MainActivity main = AppHost.signUp(server, "13716000012");
        click(main, R.id.tab_moments);
        rowShowing(main, "今天的晚霞").findViewById(R.id.tv_name).performClick();
        HomepageActivity page = AppHost.next(main, HomepageActivity.class);
        // The profile counts as loaded once the follow icon both exists and is shown; returning
        // null keeps waitFor polling.
        View follow = waitFor("the profile", () -> {
            View v = page.findViewById(R.id.iv_fav_status);
            return v != null && v.isShown() ? v : null;
        });

        follow.performClick();
        waitFor("the follow", () -> page.getString(R.string.followed).equals(AppHost.lastToast()));
        // heard reads the user_relation message the peer received; a follow must reach it with
        // relation "fav".
        assertEquals("fav", author.heard("user_relation").getString("relation"));
        // The follow icon hides once followed and comes back after the unfollow checked below.
        assertEquals(View.GONE, follow.getVisibility());

        menu(page, R.string.un_follow);
        waitFor("the unfollow", () -> page.getString(R.string.unfollowed).equals(AppHost.lastToast()));
        assertEquals(View.VISIBLE, follow.getVisibility());

        menu(page, R.string.blacklist_add);
        waitFor("the block", () -> page.getString(R.string.blacklist_add_success).equals(AppHost.lastToast()));
    }
}
