/*
 * Drives the app's in-app web page screen under Robolectric: the privacy page and its delayed
 * agree button, the links in two agreement dialogs, and the page's JavaScript bridge. Each test
 * starts AppHost and runs SplashActivity2 once, so the app's start-up has run before a screen
 * opens. Screens are caught with AppHost.next, which builds the started activity from the intent
 * the host recorded. Nothing renders the pages, so the tests read the shadow WebView's last loaded
 * URL and call its chrome client and interface directly.
 */
package com.pelvonor.chat.chrome;

import static com.pelvonor.chat.AppHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.dialog.AgreementDialog;
import com.pelvonor.chat.customview.dialog.LoginXieyiDialog;
import com.pelvonor.chat.customview.webview.LKJSObject;
import com.pelvonor.chat.modules.apprentice.InviteFriendActivity;
import com.pelvonor.chat.modules.dynamic.MomentsTest;
import com.pelvonor.chat.modules.SplashActivity2;
import com.pelvonor.chat.utils.ApiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppChromeActivityTest {

    /**
     * Collects every ClickableSpan over the whole text, and the tests pick a link by its index in
     * this array. The cast needs the view's text to be Spanned.
     */
    private static ClickableSpan[] links(TextView text) {
        return ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
    }

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // The app's start, which the app's screens expect to have run.
        Robolectric.buildActivity(SplashActivity2.class).setup();
    }

    @Test
    public void thePrivacyPageIsAgreedToAfterItHasBeenRead() throws Exception {
        // Starts from not agreed, so the check at the end shows that the tap itself stored the
        // agreement.
        PreferenceManager.getInstance().setAgreeToPrivateAgreement(false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppChromeActivity.showWebView(host, "隐私政策", ApiUtils.getApiUserPrivacyAgreement());
        AppChromeActivity page = next(host, AppChromeActivity.class);
        WebView web = page.findViewById(R.id.webview);
        // A query is appended to the URL when it loads, so only the part before the '?' is
        // compared.
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().startsWith(ApiUtils.getApiUserPrivacyAgreement() + "?"));

        TextView agree = page.findViewById(R.id.tv_agree);
        assertFalse(agree.isEnabled());
        // The page has loaded (the WebView reports it; here nothing renders it).
        Shadows.shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // A fifteen-second read before the button takes a tap.
        ShadowLooper.idleMainLooper(13, TimeUnit.SECONDS);
        // Thirteen seconds after loading finished, which is still short of the fifteen-second
        // read.
        assertFalse(agree.isEnabled());
        // Three more seconds make sixteen, which is past fifteen, so the button now takes a tap.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(agree.isEnabled());
        agree.performClick();

        assertTrue(PreferenceManager.getInstance().isAgreeToPrivateAgreement());
        // The same tap that stored the agreement also finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void theAgreementDialogsLinkToTheAgreementPages() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        AgreementDialog dialog = new AgreementDialog(host);
        dialog.show();
        TextView content = dialog.findViewById(R.id.tv_content);
        // The second link in AgreementDialog's text opens the privacy URL outside the app, as an
        // ACTION_VIEW intent, and not in AppChromeActivity.
        links(content)[1].onClick(content);
        Intent view = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(ApiUtils.getApiUserPrivacyAgreement(), view.getDataString());

        LoginXieyiDialog xieyi = new LoginXieyiDialog(host);
        xieyi.show();
        TextView text = xieyi.findViewById(R.id.tv_content);
        // The first link in LoginXieyiDialog opens the user agreement in the app's own page.
        links(text)[0].onClick(text);
        AppChromeActivity page = next(host, AppChromeActivity.class);
        assertTrue(Shadows.shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith(ApiUtils.getApiUserAgreement() + "?"));
        // Opened from this link, the page shows no agree button.
        assertFalse(page.findViewById(R.id.tv_agree).isShown());
    }

    @Test
    public void thePagesCallsToTheAppAreCarriedOut() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppChromeActivity.showWebView(host, "活动", ApiUtils.getApiUserAgreement());
        AppChromeActivity page = next(host, AppChromeActivity.class);
        // What the page's script reaches as window.APPJs.
        LKJSObject js = (LKJSObject) Shadows.shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("APPJs");

        // Each call takes a JSON string whose "action" picks the effect. Here web/title sets the
        // page's title, which is then found as text among the window's views.
        js.createAction("{\"action\":\"web/title\",\"title\":\"新人活动\"}");
        assertNotNull(MomentsTest.textView(page.getWindow().getDecorView(), "新人活动"));
        // createTip shows its text as a toast, and lastToast reads the text back from the toast's
        // own view.
        js.createTip("领取成功", 0);
        assertEquals("领取成功", AppHost.lastToast());
        js.createAction("{\"action\":\"user/invite\"}");
        // Nobody is logged in here: the app's own start may have sent this page to the login too.
        Intent started;
        // Goes through the page's started intents, skipping any others such as a login screen,
        // until it reaches the invite screen's intent or none are left. If none was found,
        // assertNotNull fails.
        do {
            started = Shadows.shadowOf(page).getNextStartedActivity();
        } while (started != null && !InviteFriendActivity.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
        // web/close finishes the page itself.
        js.createAction("{\"action\":\"web/close\"}");
        assertTrue(page.isFinishing());
    }
}
