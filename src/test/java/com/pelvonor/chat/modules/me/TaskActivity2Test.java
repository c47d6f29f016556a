/*
 * Checks the tasks page under Robolectric against a stub server, with the page always opened
 * through the "user/task" banner action. In the first test, a task at 0/1 pays nothing when
 * claimed. A sign is then set through the same API call the profile editor makes, which turns the
 * sign task to 1/1; claiming it adds 5 coins once and nothing the second time. The second test
 * turns the pager to the apprentice tab and checks that a user without a master is told to find
 * one and is sent to the apprentice page. Coin balances are read from the server fixtures, not
 * from the screen.
 */
package com.pelvonor.chat.modules.me;

import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.rowShowing;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.ApiServer;
import stubserver.Fixtures;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TaskActivity2Test {

    @After
    public void logOut() {
        // Clearing every preference after each test leaves the next one signed out.
        PreferenceManager.getInstance().clear();
    }

    private static void tapGet(View row) {
        // Moves the main looper 2100 ms of simulated time forward before the tap, so work the page
        // posted with a delay has run. The idle after the click then runs the work the tap itself
        // posted; the coin checks that follow tapGet rely on both.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        row.findViewById(R.id.ll_get).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aDoneTaskIsClaimedOnceAndATaskNotDoneGivesNothing() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13918000131");
        // The task banner's action opens the task page.
        TaskActivity2 tasks = AppHost.openByBanner(main, "user/task", TaskActivity2.class);

        View notDone = rowShowing(tasks, "发布一条动态");
        assertEquals("0/1", ((TextView) notDone.findViewById(R.id.tv_progress_desc)).getText().toString());
        // A task still at 0/1 is claimed anyway; the balance staying 0 shows the server grants
        // nothing for it.
        tapGet(notDone);
        assertEquals(0, Fixtures.coins(server, "13918000131"));

        // The sign is set as the profile editor sets it; the task list is read again.
        AtomicBoolean signed = new AtomicBoolean();
        // The request goes through the app's own request queue, and only the success callback sets
        // the flag; an error leaves signed false, so the wait below never passes.
        MySingleton.getInstance().sendRequest(new JsonObjectRequest(ApiUtils.getApiUserSet("&key=sign&value=hello"), null,
                response -> signed.set(true), error -> { }));
        waitFor("the sign set", signed::get);
        // The page is opened anew because the open one still shows the progress it read before the
        // sign was set.
        TaskActivity2 reopened = AppHost.openByBanner(main, "user/task", TaskActivity2.class);
        View done = rowShowing(reopened, "完善个人签名");
        assertEquals("1/1", ((TextView) done.findViewById(R.id.tv_progress_desc)).getText().toString());
        tapGet(done);
        waitFor("the reward", () -> reopened.getString(R.string.succeed).equals(AppHost.lastToast()));
        assertEquals(5, Fixtures.coins(server, "13918000131"));

        View claimed = rowShowing(reopened, "完善个人签名");
        // The same row is claimed a second time after a success; the balance staying at 5 shows
        // the reward is paid only once.
        tapGet(claimed);
        assertEquals(5, Fixtures.coins(server, "13918000131"));
    }

    @Test
    public void theApprenticeTabSendsAUserWithoutAMasterToFindOneFirst() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13918000132");
        TaskActivity2 tasks = AppHost.openByBanner(main, "user/task", TaskActivity2.class);
        ViewPager pager = tasks.findViewById(R.id.vp_task);
        // The apprentice tab exists only once the adapter reports two pages, so the pager is not
        // turned before then.
        waitFor("the tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);

        pager.setCurrentItem(1);
        // The pager is moved 200 ms forward in simulated time so the tab switch settles before its
        // rows are looked up.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        rowShowing(tasks, "已收徒弟 0 人");
        rowShowing(tasks, "还没有拜师");
        rowShowing(tasks, "好友注册时填写你的邀请码，即成为你的徒弟");
        waitFor("the apprentice button", () -> tasks.findViewById(R.id.tv_get_apprentice) != null
                && tasks.findViewById(R.id.tv_get_apprentice).isShown()).booleanValue();
        tasks.findViewById(R.id.tv_get_apprentice).performClick();
        // A user with no master gets this toast on the apprentice button, and the next line
        // requires the apprentice page to open as well.
        assertEquals("请先拜师", AppHost.lastToast());
        AppHost.next(tasks, ApprenticeActivity.class);
    }
}
