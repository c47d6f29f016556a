/*
 * Signs a new user up against the stub API server, opens the settings from the Me tab and taps the
 * version row. It passes once the app's toast says there is no newer release. The @After step
 * clears the stored token and user id, so the next test starts signed out.
 */
package com.pelvonor.chat;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.rowShowing;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.SettingActivity;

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
public class CheckUpdateVersionHelperTest {

    @After
    public void logOut() {
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserId(0);
    }

    @Test
    public void aManualCheckFromTheSettingsFindsNoNewerRelease() throws Exception {
        ApiServer server = AppHost.start();
        // The code that signUp types in is read back from the stub server with sentCode for this
        // phone number.
        MainActivity main = AppHost.signUp(server, "13919000061");
        click(main, R.id.tab_me);
        rowShowing(main, main.getString(R.string.settings)).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        click(settings, R.id.cl_version);
        // waitFor idles the main looper and asks again until the comparison is true; lastToast is
        // null until a toast shows, and calling equals on the expected string turns that null into
        // false, so the test waits instead of failing.
        waitFor("the answer", () -> settings.getString(R.string.update_no_new).equals(AppHost.lastToast()));
    }
}
