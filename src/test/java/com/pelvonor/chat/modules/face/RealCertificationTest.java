/*
 * Signs a new user up against a local API server in a Robolectric test, then walks from the Me tab
 * through the auth list to the avatar check. It grants the camera permission and starts the face
 * check. It then lets fifteen seconds of main-looper time pass and expects a timeout toast and a
 * finishing face screen. With the looper paused, nothing queued on the main thread runs until the
 * test idles it or waits. The @After hook clears the stored login so that the next test starts
 * signed out.
 */
package com.pelvonor.chat.modules.face;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.rowShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.userinfo.AuthListActivity;

import org.junit.After;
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

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RealCertificationTest {

    @After
    public void logOut() {
        // PreferenceManager is reached through getInstance, so the token and user id outlive this
        // test unless they are reset here.
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserId(0);
    }

    @Test
    public void theAvatarCheckOpensTheFaceCheckWhichSeesNoFaceAndTimesOut() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13919000081");
        click(main, R.id.tab_me);
        rowShowing(main, main.getString(R.string.my_auth_list)).performClick();
        AuthListActivity list = next(main, AuthListActivity.class);
        click(list, R.id.card_avatar_auth);
        RealCertificationActivity avatar = next(list, RealCertificationActivity.class);
        View start = avatar.findViewById(R.id.tv_start_auth);
        // Waiting for the start button to become visible ensures the page has loaded the unchecked
        // state before anything is tapped.
        waitFor("the state of a user never checked", () -> start.getVisibility() == View.VISIBLE);

        // The permission is granted before the tap, so that the start button leads on to the face
        // check that next expects.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(avatar, R.id.tv_start_auth);
        OfflineFaceLivenessActivity face = next(avatar, OfflineFaceLivenessActivity.class);
        // The face stand-in sees no face: after the configured detection time the check gives up.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // Comparing against the resource string rather than a literal keeps the check tied to
        // whatever text the app shows.
        assertEquals(face.getString(R.string.detect_timeout), AppHost.lastToast());
        assertTrue(face.isFinishing());
    }
}
