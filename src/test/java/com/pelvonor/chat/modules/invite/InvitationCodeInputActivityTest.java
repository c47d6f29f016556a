/*
 * Robolectric tests that drive the invitation-code screen against a stub API server started fresh
 * for each test, plus paging checks on four invite list adapters. newUser signs users up one after
 * another, and the uid it leaves stored serves as that user's invitation code. enter types a code
 * into the screen and submits it. Outcomes are read from the last toast and from which activity
 * the screen starts next. The adapter tests share assertFurtherPageShows, which loads 20 rows into
 * a fixed-size list, then appends 10 more and scrolls to the end to find the 30th.
 */
package com.pelvonor.chat.modules.invite;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.InviteLogList;
import com.pelvonor.chat.model.InviteUserList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivityTest;
import com.pelvonor.chat.modules.invite.adapter.InviteDayRankAdapter;
import com.pelvonor.chat.modules.invite.adapter.InviteTeacherRankAdapter;
import com.pelvonor.chat.modules.invite.adapter.InviteTodayDetailAdapter;
import com.pelvonor.chat.modules.invite.adapter.InviteUserAdapter;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InvitationCodeInputActivityTest {

    /**
     * Stub API server from AppHost.start, replaced in setUp before every test and handed to
     * AppHost.signUp for each new user.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    /** Leaves the app logged out, so the next test's start binds no MQTT client before its host is ready. */
    @After
    public void logOut() {
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserId(0);
    }

    /** Signs a new user up through the app's screens, after a logout; returns their uid. */
    private int newUser(String phone) {
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserId(0);
        AppHost.signUp(server, phone);
        // The uid stored by signUp is the new user's id, and the tests use it as that user's
        // invitation code; the user signed up last stays logged in.
        return PreferenceManager.getInstance().getUserId();
    }

    private InvitationCodeInputActivity enter(String code) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the code is typed and the submit view is clicked.
        InvitationCodeInputActivity screen = Robolectric.buildActivity(InvitationCodeInputActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.fade)).setText(code);
        click(screen, R.id.tv_seat_number);
        return screen;
    }

    @Test
    public void aNewUserEntersTheCodeOfTheFriendWhoInvitedThem() throws Exception {
        int friend = newUser("13922220001");
        newUser("13922220002");

        // Two users are signed up, so the second is logged in while the first one's uid is entered
        // as the code.
        InvitationCodeInputActivity screen = enter(String.valueOf(friend));

        next(screen, MainActivity.class);
        assertEquals(screen.getString(R.string.success_from_master), AppHost.lastToast());
        // Gone from behind the main screen, as after a skip.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theCodeMustBeGivenAndBeAnotherUsersAndIsBoundOnce() throws Exception {
        int friend = newUser("13922220011");
        int me = newUser("13922220012");

        // Two spaces count as no code: the screen toasts its prompt string, checked at once with
        // no waitFor, unlike the server answers below.
        InvitationCodeInputActivity screen = enter("  ");
        assertEquals(screen.getString(R.string.import_invitation_code), AppHost.lastToast());

        // The order matters: the own-code and unknown-code attempts fail and leave the user
        // unbound, then one bind succeeds, and only after it does the repeat get the
        // already-filled answer.
        answerTo(enter(String.valueOf(me)), "不能填写自己的邀请码");
        answerTo(enter("99999999"), "邀请码不存在");
        next(enter(String.valueOf(friend)), MainActivity.class);
        answerTo(enter(String.valueOf(friend)), "你已经填写过邀请码");
    }

    private static void answerTo(InvitationCodeInputActivity screen, String expected) {
        // Polls until the expected server message is the latest toast, then checks that the screen
        // started no activity, meaning it stayed open after the refusal.
        waitFor(expected, () -> expected.equals(AppHost.lastToast()));
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void fromLoginTheScreenCanBeSkipped() throws Exception {
        newUser("13922220021");
        InvitationCodeInputActivity screen = Robolectric.buildActivity(InvitationCodeInputActivity.class).setup().get();
        // The toast count taken before the skip click must be unchanged afterwards, so skipping
        // shows no message on its way to the main screen.
        int shown = ShadowToast.shownToastCount();

        click(screen, R.id.tv_pink_right);

        next(screen, MainActivity.class);
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    private static List<User> inviters(int from, int to) {
        List<User> rows = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            User user = new User();
            // Row i gets uid 900000 + i and a nickname ending in i, so inviters(21, 30) gives ten
            // users whose last nickname ends in 30, the text the paging check looks for.
            user.setUid(900000 + i);
            user.setNickname("邀请人" + i);
            rows.add(user);
        }
        return rows;
    }

    /**
     * Shows the first page in a list of fixed size (its last row out of sight), appends the further
     * page and checks that its last row shows at the list's end.
     */
    private static void assertFurtherPageShows(RecyclerView.Adapter<?> adapter, Runnable firstPage, String firstRow,
                                               Runnable furtherPage, String lastRow) throws Exception {
        // A bare FragmentActivity hosts the list, so each adapter is exercised apart from the
        // invite screens that normally use it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = ApprenticeActivityTest.fixedSizeList(host, adapter);
        firstPage.run();
        // The first page must be on screen before the append, so finding the last row afterwards
        // shows that the appended rows were added to the list.
        waitFor("the first page", () -> AppHost.viewShowing(list, firstRow));

        furtherPage.run();
        // Scrolls the list to its end, where the 30th row must now be laid out.
        AppHost.swipeToEnd(list, 1);
        assertNotNull(AppHost.viewShowing(list, lastRow));
    }

    @Test
    public void aFurtherPageOfTheDayRankShowsBelowTheFirst() throws Exception {
        InviteDayRankAdapter adapter = new InviteDayRankAdapter();
        assertFurtherPageShows(adapter, () -> adapter.addAll(inviters(1, 20)), "邀请人1",
                () -> adapter.addAll(inviters(21, 30)), "邀请人30");
    }

    @Test
    public void aFurtherPageOfTheTeacherRankShowsBelowTheFirst() throws Exception {
        InviteTeacherRankAdapter adapter = new InviteTeacherRankAdapter(null);
        assertFurtherPageShows(adapter, () -> adapter.addAll(inviters(1, 20)), "邀请人1",
                () -> adapter.addAll(inviters(21, 30)), "邀请人30");
    }

    private static List<InviteLogList.InviterLogBean> logs(int from, int to) {
        List<InviteLogList.InviterLogBean> rows = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            InviteLogList.InviterLogBean log = new InviteLogList.InviterLogBean();
            // Only type_text is filled, and it is the text the paging check searches for in the
            // rows.
            log.setType_text("收益" + i);
            rows.add(log);
        }
        return rows;
    }

    @Test
    public void aFurtherPageOfTheInviteLogShowsBelowTheFirst() throws Exception {
        InviteTodayDetailAdapter adapter = new InviteTodayDetailAdapter();
        assertFurtherPageShows(adapter, () -> adapter.addAll(logs(1, 20)), "收益1",
                () -> adapter.addAll(logs(21, 30)), "收益30");
    }

    private static List<InviteUserList.InviterUserBean> invited(int from, int to) {
        List<InviteUserList.InviterUserBean> rows = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            InviteUserList.InviterUserBean user = new InviteUserList.InviterUserBean();
            // Unlike the inviter rows, these beans take the uid as a string and also carry both
            // level fields as "1".
            user.setUid(String.valueOf(900000 + i));
            user.setNickname("受邀人" + i);
            user.setWealth_level("1");
            user.setLive_level("1");
            rows.add(user);
        }
        return rows;
    }

    @Test
    public void aFurtherPageOfInvitedUsersShowsBelowTheFirst() throws Exception {
        InviteUserAdapter adapter = new InviteUserAdapter();
        assertFurtherPageShows(adapter, () -> adapter.addAll(invited(1, 20)), "受邀人1",
                () -> adapter.addAll(invited(21, 30)), "受邀人30");
    }
}
