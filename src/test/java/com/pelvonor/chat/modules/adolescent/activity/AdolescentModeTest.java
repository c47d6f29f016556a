/*
 * Tests adolescent mode: setting a guardian password, staying in the mode across a restart,
 * leaving it by password or by a date-based password, and the pages that lead into and out of it.
 * Each test starts and ends logged out, most sign up through AppHost, and type enters digits and
 * taps next on the open screen. The quit flag is read per user through uid.
 */
package com.pelvonor.chat.modules.adolescent.activity;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.vcedittext.VerificationView;
import com.pelvonor.chat.modules.SplashActivity2;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdolescentModeTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserId(0);
    }

    /** Leaves the app logged out, so the next test's start binds no MQTT client before its host is ready. */
    @After
    public void logOut() {
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserId(0);
    }

    /**
     * Filling the verification view alone does nothing; the next tap submits the digits.
     */
    private static void type(AdolescentOpenActivity screen, String digits) {
        ((VerificationView) screen.findViewById(R.id.verification_view)).setText(digits);
        click(screen, R.id.tv_next_step);
    }

    /**
     * The quit flag is stored per user id, so the id is read after sign-up.
     */
    private String uid() {
        return String.valueOf(PreferenceManager.getInstance().getUserId());
    }

    @Test
    public void aParentTurnsTheModeOnAndTheNextStartStaysInItUntilThePasswordEndsIt() throws Exception {
        AppHost.signUp(server, "13933330001");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.cl_adolescent);
        AdolescentOpenActivity open = next(settings, AdolescentOpenActivity.class);
        // The first entry sets the password and the second confirms it; a match opens the mode.
        type(open, "246810");
        type(open, "246810");
        AdolescentModelActivity mode = next(open, AdolescentModelActivity.class);
        waitFor("the films", () -> mode.mFilmAdapter.getItemCount() > 0);

        // A fresh start while the mode is on goes straight to the mode screen, not the main
        // screen.
        SplashActivity2 splash = Robolectric.buildActivity(SplashActivity2.class).setup().get();
        AdolescentModelActivity again = next(splash, AdolescentModelActivity.class);
        click(again, R.id.tv_pink_right);
        AdolescentOpenActivity quit = next(again, AdolescentOpenActivity.class);
        type(quit, "246810");

        next(quit, MainActivity.class);
        // Quitting by password stores the quit flag for this user.
        assertTrue(PreferenceManager.getInstance().getIsQuitAdolescentModel(uid()));
    }

    @Test
    public void passwordsMustMatchAndTheOfficialPasswordAlsoEndsTheMode() throws Exception {
        AppHost.signUp(server, "13933330002");
        AdolescentOpenActivity open = Robolectric.buildActivity(AdolescentOpenActivity.class).setup().get();
        // On a fresh open the relation layout stays hidden.
        assertFalse(open.findViewById(R.id.relation_layout).isShown());
        // Four digits leave next disabled, so the tap submits nothing.
        type(open, "1234");
        assertFalse(open.findViewById(R.id.tv_next_step).isEnabled());
        type(open, "111111");
        // A mismatched confirmation is refused with a toast and opens nothing.
        type(open, "222222");
        assertEquals("密码错误，请重新输入", AppHost.lastToast());
        assertNull(Shadows.shadowOf(open).getNextStartedActivity());

        AdolescentModelActivity mode = Robolectric.buildActivity(AdolescentModelActivity.class).setup().get();
        assertFalse(PreferenceManager.getInstance().getIsQuitAdolescentModel(uid()));
        click(mode, R.id.tv_pink_right);
        AdolescentOpenActivity quit = next(mode, AdolescentOpenActivity.class);
        assertEquals("请输入监护密码", ((TextView) quit.findViewById(R.id.tv_title)).getText().toString());
        type(quit, "333333");
        assertEquals("密码错误，请重新输入", AppHost.lastToast());
        // Today's date as yyMMdd, taken in the JVM's default time zone, is accepted in place of
        // the guardian password.
        type(quit, new SimpleDateFormat("yyMMdd", Locale.CHINA).format(new Date()));
        next(quit, MainActivity.class);
    }

    @Test
    public void theNotOpenPageLeadsToTurningTheModeOn() throws Exception {
        // The app's start, which the app's screens expect to have run.
        Robolectric.buildActivity(SplashActivity2.class).setup();
        AdolescentNotOpenActivity notOpen = Robolectric.buildActivity(AdolescentNotOpenActivity.class).setup().get();
        click(notOpen, R.id.tv_go_adolescent);

        AdolescentOpenActivity open = next(notOpen, AdolescentOpenActivity.class);
        // Going on to turn the mode on closes the page that led there.
        assertTrue(notOpen.isFinishing());
        assertEquals("开启青少年模式", ((TextView) open.findViewById(R.id.tv_title_titlebar)).getText().toString());
    }

    @Test
    public void aFilmOpensItsDetailsAndTheyLeadToQuitting() throws Exception {
        AppHost.signUp(server, "13933330003");
        AdolescentModelActivity mode = Robolectric.buildActivity(AdolescentModelActivity.class).setup().get();
        waitFor("the films", () -> mode.mFilmAdapter.getItemCount() > 0);
        androidx.recyclerview.widget.RecyclerView list = mode.findViewById(R.id.rv_film);
        // Laying the list out lets it create its first film row so it can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();

        AdolescentModelDetailsActivity details = next(mode, AdolescentModelDetailsActivity.class);
        click(details, R.id.tv_quit_adolescent);
        AdolescentOpenActivity quit = next(details, AdolescentOpenActivity.class);
        assertTrue(details.isFinishing());
        // The quit screen reached from the details shows the relation layout, unlike a fresh open.
        assertTrue(quit.findViewById(R.id.relation_layout).isShown());
    }
}
