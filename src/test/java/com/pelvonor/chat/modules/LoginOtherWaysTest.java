/*
 * Each test starts from a logged-out state set in setUp, and loginScreen brings up a LoginActivity
 * with its agreement accepted and its box ticked. Most tests then drive a login path and check
 * that no user id is stored and that the expected toast or screen appears. The agreement test and
 * the video test build their screens themselves because they check the agreement dialog and the
 * start-up order.
 */
package com.pelvonor.chat.modules;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.common.BroadCastAction;
import com.pelvonor.chat.modules.fake.FakeSpeedDatingActivity;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;

/**
 * The ways in besides the phone code: one-key (carrier) login and WeChat login, whose stand-ins
 * refuse, the captcha that too many code requests lead to, the agreement the login screen asks
 * for, and the videos shown before the login page.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginOtherWaysTest {

    /**
     * Set anew for each test in setUp.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        // Logged out, as after SettingActivity's logout.
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserId(0);
    }

    /**
     * The 300 ms idle lets LoginActivity show its agreement dialog before the test taps yes; the
     * box is ticked by hand afterwards.
     */
    private LoginActivity loginScreen() {
        SplashActivity2 splash = Robolectric.buildActivity(SplashActivity2.class).setup().get();
        LoginActivity login = next(splash, LoginActivity.class);
        // The agreement dialog that LoginActivity opens on start.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        return login;
    }

    @Test
    public void oneKeyLoginFallsBackToPhoneLoginWhenTheCarrierRefuses() throws Exception {
        // Storage and phone-state permissions are granted first so the one-key tap is not stopped
        // at a permission request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = loginScreen();
        click(login, R.id.tv_quick_login);

        PhoneLoginActivity phoneLogin = next(login, PhoneLoginActivity.class);
        assertFalse(phoneLogin.isFinishing());
        // The fallback stores no user.
        assertEquals(0, PreferenceManager.getInstance().getUserId());
    }

    @Test
    public void aCarrierTokenIsLeftToTheServerToCheck() throws Exception {
        LoginActivity login = loginScreen();
        // A success result code with a token must still go through the server, which refuses here,
        // so no user id is stored and no screen opens.
        login.onGetTokenComplete(1, new JSONObject().put("resultCode", "103000").put("token", "carrier-token"));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        waitFor("the refusal", () -> "本机号码认证不可用，请使用验证码登录".equals(AppHost.lastToast()));
        assertEquals(0, PreferenceManager.getInstance().getUserId());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void weChatLoginAsksForTheWeChatApp() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.tv_wechat);

        assertEquals("请先安装微信", AppHost.lastToast());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aWeChatCodeIsLeftToTheServerAndACancelEndsTheAttempt() throws Exception {
        LoginActivity login = loginScreen();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());

        // isClick is set as a login tap would set it; the cancel result (errCode -2) must reset
        // it.
        login.isClick = true;
        login.registerBroadcastReceiver();
        broadcasts.sendBroadcast(new Intent(BroadCastAction.ACTION_LOGIN_CODE).putExtra("errCode", -2));
        ShadowLooper.idleMainLooper();
        assertFalse(login.isClick);

        // The receiver is registered again before the second broadcast, which carries a success
        // code and a WeChat code that the server then refuses.
        login.registerBroadcastReceiver();
        broadcasts.sendBroadcast(new Intent(BroadCastAction.ACTION_LOGIN_CODE).putExtra("errCode", 0).putExtra("code", "wx-code"));
        waitFor("the refusal", () -> "该登录方式暂不可用，请使用手机号登录".equals(AppHost.lastToast()));
        assertEquals(0, PreferenceManager.getInstance().getUserId());
    }

    @Test
    public void askingForCodesAgainAndAgainLeadsToTheCaptcha() throws Exception {
        String phone = "13911110001";
        LoginActivity login = loginScreen();
        click(login, R.id.tv_phone);
        PhoneLoginActivity phoneLogin = next(login, PhoneLoginActivity.class);
        ((EditText) phoneLogin.findViewById(R.id.et_phone)).setText(phone);
        click(phoneLogin, R.id.tv_get_validate_code);
        // This first request succeeds and starts the countdown.
        waitFor("the sms code", () -> server.sentCode(phone));
        // The button counts down a minute before it sends again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);

        // Four more requests each get the too-frequent toast; the sixth request overall brings up
        // the captcha.
        for (int i = 0; i < 4; i++) {
            // The toast count is read before each tap so the wait only ends on a new toast.
            int shown = ShadowToast.shownToastCount();
            click(phoneLogin, R.id.tv_get_validate_code);
            waitFor("an answer", () -> ShadowToast.shownToastCount() > shown);
            assertEquals("验证码发送太频繁，请稍后再试", AppHost.lastToast());
        }
        int shown = ShadowToast.shownToastCount();
        click(phoneLogin, R.id.tv_get_validate_code);
        waitFor("the captcha", () -> ShadowToast.shownToastCount() > shown);
        // The captcha service cannot be reached from here: its stand-in reports a load error.
        assertEquals("安全验证发生意外，请重试一下", AppHost.lastToast());
    }

    @Test
    public void theLoginAgreementMustBeAcceptedAndShowsTheAgreementPages() throws Exception {
        SplashActivity2 splash = Robolectric.buildActivity(SplashActivity2.class).setup().get();
        LoginActivity login = next(splash, LoginActivity.class);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.findViewById(R.id.yes).performClick();
        assertFalse(agreement.isShowing());

        TextView sentence = login.findViewById(R.id.tv_agreement);
        ClickableSpan[] links = ((Spanned) sentence.getText()).getSpans(0, sentence.length(), ClickableSpan.class);
        links[0].onClick(sentence);
        AppChromeActivity page = next(login, AppChromeActivity.class);
        // The agreement URL is loaded with a query string appended.
        assertTrue(Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith(ApiUtils.getApiUserAgreement() + "?"));

        // Without the box ticked, a way in first asks for the agreement.
        assertFalse(((CheckBox) login.findViewById(R.id.cb_agreement)).isChecked());
        click(login, R.id.tv_phone);
        // peek leaves the queue untouched, so the PhoneLoginActivity started after confirming is
        // still found by next.
        assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm.findViewById(R.id.yes));
        // Confirming both ticks the box and lets the phone login go ahead.
        confirm.findViewById(R.id.yes).performClick();
        assertTrue(((CheckBox) login.findViewById(R.id.cb_agreement)).isChecked());
        next(login, PhoneLoginActivity.class);
    }

    @Test
    public void backOnTheVideosBeforeTheirListLoadsOpensTheLoginPageOnce() throws Exception {
        // A server that takes the connection and does not answer until it closes: then the list fails.
        ServerSocket silent = new ServerSocket(0);
        // Port 0 lets the system pick a free port; api.host points the app's API calls at that
        // silent socket.
        System.setProperty("api.host", "http://127.0.0.1:" + silent.getLocalPort() + "/api/");
        FakeSpeedDatingActivity videos = Robolectric.buildActivity(FakeSpeedDatingActivity.class).setup().get();
        // Back is pressed while the list request is still pending; closing the socket afterwards
        // makes that request fail too.
        videos.onBackPressed();
        silent.close();
        // About two seconds of real time with the main looper idled every 20 ms lets the failed
        // request's result reach the activity.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        int logins = 0;
        // Every started intent is drained, so back and the failure each count if both open the
        // login page; exactly one must.
        for (Intent started; (started = Shadows.shadowOf(videos).getNextStartedActivity()) != null; ) {
            if (LoginActivity.class.getName().equals(started.getComponent().getClassName())) logins++;
        }
        assertEquals(1, logins);
    }
}
