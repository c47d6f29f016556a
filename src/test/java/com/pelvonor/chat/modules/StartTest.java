/*
 * Covers the start of the app: phone sign-up from the splash to the main screen, a single age step
 * from the nickname step, and refusing a code for a short number. Screens are followed with next,
 * and the SMS code is read from the local ApiServer that received the request.
 */
package com.pelvonor.chat.modules;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

    @Test
    public void aNewUserSignsUpByPhoneAndEndsOnTheMainScreen() throws Exception {
        ApiServer server = AppHost.start();
        SplashActivity2 splash = Robolectric.buildActivity(SplashActivity2.class).setup().get();
        LoginActivity login = next(splash, LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        click(login, R.id.tv_phone);
        PhoneLoginActivity phoneLogin = next(login, PhoneLoginActivity.class);
        String phone = "13900000001";
        ((EditText) phoneLogin.findViewById(R.id.et_phone)).setText(phone);
        click(phoneLogin, R.id.tv_get_validate_code);
        // The code is taken from the server, the only place it shows up here.
        String code = waitFor("the sms code", () -> server.sentCode(phone));
        ((EditText) phoneLogin.findViewById(R.id.et_validate_code)).setText(code);
        click(phoneLogin, R.id.tv_phoneLogin_sure);

        GenderSelectActivity gender = next(phoneLogin, GenderSelectActivity.class);
        click(gender, R.id.iv_male);
        click(gender, R.id.tv_next);
        MainActivity main = next(gender, MainActivity.class);

        assertFalse(main.isFinishing());
        // A stored id and a non-empty token show the sign-up finished, not just the screen change.
        assertTrue(PreferenceManager.getInstance().getUserId() > 0);
        assertFalse(PreferenceManager.getInstance().getUserToken().isEmpty());
    }

    @Test
    public void theEnterKeyOnTheNicknameStepOpensTheAgeStepOnce() throws Exception {
        ApiServer server = AppHost.start();
        // Leaves a signed-up user at the gender step so the nickname screen has a session.
        AppHost.toGenderSelect(server, "13900000002");
        // Opened as the sign-up opens it when the name is the step left.
        LoginSetNickNameActivity nickname = Robolectric.buildActivity(LoginSetNickNameActivity.class).setup().get();
        EditText name = nickname.findViewById(R.id.et_input);
        name.setText("Ava");
        // Both the key-down and key-up of Enter are sent, and together they must start the age
        // step only once.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        next(nickname, LoginSetAgeActivity.class);
        // About a second of idling in 20 ms steps gives any late second start time to appear
        // before the check.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertNull(Shadows.shadowOf(nickname).getNextStartedActivity());
    }

    @Test
    public void aShortPhoneNumberGetsNoCode() throws Exception {
        ApiServer server = AppHost.start();
        PhoneLoginActivity phoneLogin = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((EditText) phoneLogin.findViewById(R.id.et_phone)).setText("1390000");
        click(phoneLogin, R.id.tv_get_validate_code);

        assertEquals(phoneLogin.getString(R.string.import_correct_phone), AppHost.lastToast());
        // The server never received a request for this number.
        assertNull(server.sentCode("1390000"));
    }
}
