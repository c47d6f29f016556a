/*
 * Robolectric tests of the contacts screen's followers tab against a stub API server. Each test
 * signs up a peer who follows the app user through user-fav/create, then opens ContactActivity
 * directly. It turns the screen's ViewPager to page 1 and finds rows by their shown text with
 * MomentsTest's helpers. The checks cover a row opening the fan's homepage, an offline fan's
 * last-online time, and a further page appended through the adapter. logOut runs after each test.
 */
package com.pelvonor.chat.modules.contact;

import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.frame;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.row;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.rowShowing;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.contact.adapter.ContactAdapter;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;
import stubserver.Fixtures;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContactActivityTest {

    @After
    public void logOut() {
        // Clears stored preferences and closes the MQTT receiver singleton, so the next test
        // starts signed out with no connection left over from this one.
        PreferenceManager.getInstance().clear();
        MqttReceiver.getInstance().close();
    }

    @Test
    public void theFollowersTabListsAFanWhoseRowOpensTheirPage() throws Exception {
        ApiServer server = AppHost.start();
        // Another account that acts through its own API calls; fan.uid identifies it later.
        Peer fan = Peer.signUp(server, "13917300001", 2, "小竹");
        MainActivity main = AppHost.signUp(server, "13917300002");
        // The fan follows the app user: fuid is the app user's id, so that user gains the follower
        // the tab lists.
        fan.call("user-fav/create", "fuid=" + PreferenceManager.getInstance().getUserId());
        // As the speed dating letters' contacts button opens it.
        main.startActivity(new Intent(main, ContactActivity.class));
        ContactActivity contacts = next(main, ContactActivity.class);

        // Measures the window at phone size before the page switch, so the pager has a size to
        // page through.
        frame(contacts);
        // The followers tab, chosen once the screen shows.
        ((ViewPager) contacts.findViewById(R.id.viewPager_hall)).setCurrentItem(1);
        rowShowing(contacts, "小竹").performClick();
        HomepageActivity page = next(contacts, HomepageActivity.class);
        // The homepage reads the uid extra; the default of 0 would fail against the fan's uid if
        // the extra were absent.
        assertEquals(fan.uid, page.getIntent().getIntExtra("uid", 0));
    }

    @Test
    public void aFanWhoIsOfflineShowsWhenTheyWereLastOnline() throws Exception {
        ApiServer server = AppHost.start();
        Peer fan = Peer.signUp(server, "13917300003", 2, "小梅");
        MainActivity main = AppHost.signUp(server, "13917300004");
        fan.call("user-fav/create", "fuid=" + PreferenceManager.getInstance().getUserId());
        // Marks the fan as offline; the 20 passed here is what the row shows as 20分钟前 in the
        // assertion below.
        Fixtures.away(server, "13917300003", 20);
        main.startActivity(new Intent(main, ContactActivity.class));
        ContactActivity contacts = next(main, ContactActivity.class);

        frame(contacts);
        ((ViewPager) contacts.findViewById(R.id.viewPager_hall)).setCurrentItem(1);
        TextView lastOnline = rowShowing(contacts, "小梅").findViewById(R.id.tv_user_time);
        assertTrue(lastOnline.isShown());
        assertEquals("20分钟前", lastOnline.getText().toString());
    }

    @Test
    public void aFurtherPageOfFollowersShowsBelowTheFirst() throws Exception {
        ApiServer server = AppHost.start();
        Peer fan = Peer.signUp(server, "13917300005", 2, "小兰");
        MainActivity main = AppHost.signUp(server, "13917300006");
        fan.call("user-fav/create", "fuid=" + PreferenceManager.getInstance().getUserId());
        main.startActivity(new Intent(main, ContactActivity.class));
        ContactActivity contacts = next(main, ContactActivity.class);
        // Laid out as the phone lays it out, no frame of the test's own.
        ((ViewPager) contacts.findViewById(R.id.viewPager_hall)).setCurrentItem(1, false);
        // Waits for the fan's name anywhere under the window, climbs to its row, and takes the
        // row's parent as the followers list.
        RecyclerView list = (RecyclerView) row(waitFor("the fan's row", () -> textView(contacts.getWindow().getDecorView(), "小兰"))).getParent();

        // The next page, appended as load-more appends it.
        List<User> page = new ArrayList<>();
        // Ten users, with uids 900001 to 900010 and names 粉丝1 to 粉丝10, so 粉丝10 is the last row
        // appended.
        for (int i = 1; i <= 10; i++) {
            User user = new User();
            user.setUid(900000 + i);
            user.setNickname("粉丝" + i);
            user.setIs_online("1");
            page.add(user);
        }
        ((ContactAdapter) list.getAdapter()).refresh(false, page);
        // Scrolls the list to its end; 粉丝10 then showing proves that the appended rows lay out
        // below the first page.
        AppHost.swipeToEnd(list, 1);
        assertNotNull(AppHost.viewShowing(list, "粉丝10"));
    }
}
