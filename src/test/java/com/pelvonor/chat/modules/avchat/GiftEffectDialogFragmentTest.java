/*
 * Checks that a gift effect shown as a DialogFragment goes away when its playing time runs out
 * while the activity is stopped. The effect is added under a tag and waited on until its animated
 * webp is running. The activity is then paused, has its state saved and is stopped, and three
 * seconds pass on the main looper. After a restart, the tag must find no fragment.
 */
package com.pelvonor.chat.modules.avchat;

import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.Animatable;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.model.GiftList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GiftEffectDialogFragmentTest {

    /**
     * Leaves any room and signs out after the test.
     */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }

    @Test
    public void anEffectThatEndsWhileTheAppIsAwayCloses() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13919100011");
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Calls the view root's hidden dispatchAppVisibility(true) by reflection; this is the call
        // through which the window manager tells a window that its app is visible.
        ReflectionHelpers.callInstanceMethod(screen.get().getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        GiftList.GiftItem ring = new GiftList.GiftItem();
        ring.setEffect_pic("gift/4.webp");
        // An effect length of 3000 ms, the same span the main looper is idled for further down.
        ring.setEffect_length(3000);
        GiftEffectDialogFragment effect = new GiftEffectDialogFragment();
        effect.setGiftItem(ring);
        // Shown as GiftPopWindow shows the effect of a gift sent.
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, effect, "chat_gift_effect")
                .commitAllowingStateLoss();
        // Polls until the effect's view exists and its drawee controller has a running animatable,
        // so the backgrounding starts mid-effect.
        waitFor("the effect playing", () -> {
            DraweeController c = effect.getView() == null ? null
                    : ((SimpleDraweeView) effect.getView().findViewById(R.id.sdv_webp)).getController();
            Animatable playing = c == null ? null : c.getAnimatable();
            return playing != null && playing.isRunning();
        });

        // The app goes to the background before the effect's three seconds are over.
        screen.pause().saveInstanceState(new Bundle()).stop();
        // State is saved before the stop, as the system does when an app goes to the background;
        // the three seconds then pass while the activity is stopped.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        screen.start().resume();

        // After the restart, no fragment may remain under the tag the effect was added with.
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("chat_gift_effect"));
    }
}
