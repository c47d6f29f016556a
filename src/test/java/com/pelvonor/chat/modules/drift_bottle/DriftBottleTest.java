/*
 * Robolectric tests of the drift-bottle screens against a stub API server. The first test throws a
 * bottle, finds it among the user's own bottles and deletes them all. The second fishes up a
 * bottle another account threw and reads it in the open dialog. The third leaves during the
 * fishing animation, and no bottle is requested. Each test opens DriftBottleActivity straight
 * through Robolectric and waits for the day's chances to appear in the throw_number and
 * pick_up_number texts before acting. The fishing tests switch the window's app visibility on by
 * reflection, so Fresco starts loading the animation.
 */
package com.pelvonor.chat.modules.drift_bottle;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.rowShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleDeleteAllDialog;
import com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleOpenBottleDialog;
import com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleThrowDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DriftBottleTest {

    @After
    public void logOut() {
        // Resets the stored token and user id, so no signed-in state carries into the next test.
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserId(0);
    }

    /**
     * Reads the current text of a TextView on the sea screen, used for the two chance counters.
     */
    private static String text(DriftBottleActivity sea, int id) {
        return ((TextView) sea.findViewById(id)).getText().toString();
    }

    @Test
    public void aBottleIsThrownShowsInMyBottlesAndAllAreDeleted() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13919000011");
        // Nothing in the app opens this screen today; it is opened as its own code would be.
        DriftBottleActivity sea = Robolectric.buildActivity(DriftBottleActivity.class).setup().get();
        // The counters arrive from the server later, so the throw count is awaited before the pick
        // count is asserted.
        waitFor("the chances of the day", () -> "5".equals(text(sea, R.id.throw_number)));
        assertEquals("10", text(sea, R.id.pick_up_number));

        click(sea, R.id.throw_layout);
        Dialog dialog = waitFor("the throw dialog", ShadowDialog::getLatestDialog);
        assertTrue(dialog instanceof DriftBottleThrowDialog);
        // Sent first with no text: the dialog refuses with a toast and stays open.
        dialog.findViewById(R.id.rightBtn).performClick();
        assertEquals("请输入你想说的话", AppHost.lastToast());
        ((EditText) dialog.findViewById(R.id.drift_bottle_throw_edittext)).setText("有人在海的那边吗");
        dialog.findViewById(R.id.rightBtn).performClick();
        // One throw spent moves the count from 5 to 4; the dialog has closed by then.
        waitFor("one throw used", () -> "4".equals(text(sea, R.id.throw_number)));
        assertTrue(!dialog.isShowing());

        // The sea screen's own rightBtn, looked up in the activity rather than in the dialog,
        // which has a button with the same id.
        click(sea, R.id.rightBtn);
        DriftBottleMyBottleActivity mine = next(sea, DriftBottleMyBottleActivity.class);
        rowShowing(mine, "有人在海的那边吗");
        click(mine, R.id.rightBtn);
        Dialog confirm = waitFor("the delete-all dialog",
                () -> ShadowDialog.getLatestDialog() instanceof DriftBottleDeleteAllDialog ? ShadowDialog.getLatestDialog() : null);
        confirm.findViewById(R.id.dialog_delete_bottle_confirm).performClick();
        waitFor("the bottles deleted", () -> mine.getString(R.string.succeed).equals(AppHost.lastToast()));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.my_bottle_nodata).getVisibility());
    }

    @Test
    public void aBottleOfAnotherIsFishedAndOpened() throws Exception {
        ApiServer server = AppHost.start();
        // The peer throws a bottle; the content is URL-encoded because it travels in a form body.
        Peer.signUp(server, "13919000021", 2, "海边的人").call("bottle/send", "content=" + java.net.URLEncoder.encode("捞到就是缘分", "UTF-8"));
        AppHost.signUp(server, "13919000022");
        DriftBottleActivity sea = Robolectric.buildActivity(DriftBottleActivity.class).setup().get();
        // The window manager's part: the app's window is shown, so Fresco's views count as visible
        // and start their loads (Robolectric leaves the window's app visibility off).
        ReflectionHelpers.callInstanceMethod(sea.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        waitFor("the chances of the day", () -> "10".equals(text(sea, R.id.pick_up_number)));

        click(sea, R.id.pick_up_layout);
        // The animation's layout shows at once on the tap, before anything has loaded.
        assertEquals(View.VISIBLE, sea.findViewById(R.id.imageView_ani_pickup_layout).getVisibility());
        // The fishing animation loads, then plays for its three seconds before the bottle is asked for.
        Dialog opened = waitFor("the opened bottle", () -> {
            // Each poll moves the paused clock on by 100 ms, so the three-second animation takes
            // about thirty polls before the bottle dialog can appear.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return ShadowDialog.getLatestDialog() instanceof DriftBottleOpenBottleDialog ? ShadowDialog.getLatestDialog() : null;
        });
        assertEquals("捞到就是缘分", ((TextView) opened.findViewById(R.id.textView_content)).getText().toString());
        assertEquals("海边的人", ((TextView) opened.findViewById(R.id.textView_nickname)).getText().toString());
        // One fishing spent takes the count from 10 to 9, and the animation's layout is hidden
        // again.
        waitFor("one fishing used", () -> "9".equals(text(sea, R.id.pick_up_number)));
        assertEquals(View.GONE, sea.findViewById(R.id.imageView_ani_pickup_layout).getVisibility());
    }

    @Test
    public void backDuringTheFishingAsksForNoBottle() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13919000031");
        DriftBottleActivity sea = Robolectric.buildActivity(DriftBottleActivity.class).setup().get();
        ReflectionHelpers.callInstanceMethod(sea.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        waitFor("the chances of the day", () -> "10".equals(text(sea, R.id.pick_up_number)));

        click(sea, R.id.pick_up_layout);
        SimpleDraweeView fishing = sea.findViewById(R.id.imageView_ani_pickup);
        // Waits until Fresco's controller holds a running animatable, so back is pressed in the
        // middle of the animation.
        waitFor("the fishing animation", () -> fishing.getController() != null && fishing.getController().getAnimatable() != null
                && fishing.getController().getAnimatable().isRunning());
        sea.onBackPressed();
        // Runs three seconds of delayed work, the animation's length, so any bottle request tied
        // to its end would have been queued by now.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        assertTrue(sea.isFinishing());
        // The screen is left before the fishing ends: no bottle is asked for, so no chance is used.
        MySingleton.getInstance().getRequestQueue().cancelAll(request -> {
            assertFalse(request.getUrl(), request.getUrl().contains("/bottle/find"));
            return false;
        });
    }
}
