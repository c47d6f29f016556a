/*
 * Checks that a page opened through the MyWebView singleton can open a second page via the object
 * its script reaches. It also checks that the first dialog hides when the second opens and that
 * the second's back button closes it. The test calls the JavaScript interface directly, as a page
 * script would, and reads the result from the latest dialogs.
 */
package com.pelvonor.chat.customview.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.modules.SplashActivity2;
import com.pelvonor.chat.utils.ApiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyWebViewTest {

    @Test
    public void aLinkInAPopupPageOpensTheNextPageWhoseBackButtonClosesIt() throws Exception {
        AppHost.start();
        // The app's start, which the app's screens expect to have run.
        Robolectric.buildActivity(SplashActivity2.class).setup();
        // A bare Activity serves as the window the dialog attaches to.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The builder calls chain, so title and URL are set before show.
        MyWebView.getInstance().setTitle("协议").setUrl(ApiUtils.getApiUserAgreement()).show(host);
        Dialog first = ShadowDialog.getLatestDialog();
        // What the page's script reaches as window.APPJs: a link to the next page.
        LKJSObject js = (LKJSObject) Shadows.shadowOf((WebView) first.findViewById(R.id.webview)).getJavascriptInterface("APPJs");
        js.createAction("{\"action\":\"url\",\"title\":\"隐私政策\",\"params\":{\"link\":\"" + ApiUtils.getApiUserPrivacyAgreement() + "\"}}");
        // Runs work that createAction left queued on the main looper before the dialogs are
        // checked.
        ShadowLooper.idleMainLooper();

        Dialog next = ShadowDialog.getLatestDialog();
        // The link must open a new dialog, not reload the first one.
        assertNotSame(first, next);
        assertFalse(first.isShowing());
        assertEquals("隐私政策", ((TextView) next.findViewById(R.id.title)).getText().toString());
        next.findViewById(R.id.back).performClick();
        assertFalse(next.isShowing());
    }
}
