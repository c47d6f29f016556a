/*
 * Tests of the photo list screen: the owner adds a picked photo, and another user pays per photo
 * with coins from a paid recharge. Two static helpers are shared with MediaViewersTest. tapPhoto
 * waits for a grid cell to be laid out and taps its thumbnail, and pricePrompt then picks out the
 * price dialog that the tap raises. Results are read from the list adapter, the stub server's coin
 * balance, toasts and started activities.
 */
package com.pelvonor.chat.modules.me;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.dynamic.MomentsTest;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;
import stubserver.Fixtures;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhotoListTest {

    @Test
    public void aPickedPhotoIsUploadedAndListedAgain() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13716000031");
        // A 12 by 12 PNG written to the app's cache dir is the file the picker returns.
        File photo = new File(main.getCacheDir(), "private1.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The list is opened for the signed-in user's own uid, so it is the owner's list and
        // offers the add button.
        Intent open = new Intent(main, PhotoListActivity.class).putExtra("uid", PreferenceManager.getInstance().getUserId());
        PhotoListActivity photos = Robolectric.buildActivity(PhotoListActivity.class, open).setup().get();
        RecyclerView list = photos.findViewById(R.id.recyclerView);

        click(photos, R.id.addButton);
        // The add button starts the picker. Its intent is captured and then answered through
        // receiveResult with the file's URI, as if the user had chosen it.
        Intent pick = waitFor("the picker", () -> Shadows.shadowOf(photos).getNextStartedActivity());
        Shadows.shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor("the upload", () -> "上传成功".equals(AppHost.lastToast()));
        waitFor("the photo listed", () -> {
            frame(photos);
            return list.getAdapter().getItemCount() == 1;
        });

        // A second activity built from the same intent lists the photos from the server, which
        // shows the upload was stored and not only added locally.
        PhotoListActivity again = Robolectric.buildActivity(PhotoListActivity.class, open).setup().get();
        RecyclerView listAgain = again.findViewById(R.id.recyclerView);
        waitFor("the photo listed again", () -> listAgain.getAdapter().getItemCount() == 1);
        assertEquals(1, listAgain.getAdapter().getItemCount());
    }

    /** The price prompt on screen, if it is not the one given. */
    static Dialog pricePrompt(Dialog not) {
        // The latest dialog can be one that was dismissed earlier, so it must also be showing to
        // count.
        Dialog d = ShadowDialog.getLatestDialog();
        // Passing the earlier prompt as not skips it, so a second prompt is told apart from the
        // first; null accepts any prompt.
        return d != null && d != not && d.isShowing() && d.findViewById(R.id.positiveButton) != null ? d : null;
    }

    /** Taps the picture at position of the list, once the list has laid it out. */
    static void tapPhoto(PhotoListActivity photos, int position) {
        RecyclerView list = photos.findViewById(R.id.recyclerView);
        waitFor("the photo at " + position, () -> {
            // Each check renders a frame until the cell at the given position exists.
            frame(photos);
            return list.getLayoutManager().findViewByPosition(position) != null;
        });
        // Lets main-thread work delayed by up to 1.1 seconds run before the thumbnail is tapped.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        list.getLayoutManager().findViewByPosition(position).findViewById(R.id.thumb).performClick();
    }

    @Test
    public void anotherUsersPrivatePhotoIsPaidForOnceAndNotWithTooFewCoins() throws Exception {
        ApiServer server = AppHost.start();
        Peer owner = Peer.signUp(server, "13716000032", 2, "夏天");
        // Two photos are created in one call and listed at positions 0 and 1.
        owner.call("photo/create", "photos=user/" + owner.uid + "/p1.png,user/" + owner.uid + "/p2.png");
        MainActivity main = AppHost.signUp(server, "13716000033");
        // The viewer gets 15 coins: enough for one photo, not for two.
        Fixtures.paidRecharge(server, "13716000033", 15);
        Intent open = new Intent(main, PhotoListActivity.class).putExtra("uid", String.valueOf(owner.uid));
        PhotoListActivity photos = Robolectric.buildActivity(PhotoListActivity.class, open).setup().get();

        tapPhoto(photos, 0);
        Dialog prompt = waitFor("the price prompt", () -> pricePrompt(null));
        prompt.findViewById(R.id.positiveButton).performClick();
        AppHost.next(photos, PhotoViewerActivity.class);
        // The balance went from 15 down to 5, so one photo costs 10.
        assertEquals(5, Fixtures.coins(server, "13716000033"));

        // Seen once, it opens again without a charge.
        tapPhoto(photos, 0);
        AppHost.next(photos, PhotoViewerActivity.class);
        assertEquals(5, Fixtures.coins(server, "13716000033"));

        tapPhoto(photos, 1);
        // pricePrompt(prompt) skips the first prompt in case it is still the latest dialog.
        Dialog second = waitFor("the second prompt", () -> pricePrompt(prompt));
        second.findViewById(R.id.positiveButton).performClick();
        // Too few coins: the recharge sheet tells how many are missing.
        waitFor("the recharge sheet", () -> {
            Dialog sheet = ShadowDialog.getLatestDialog();
            // The sheet must be a different dialog. The shortfall is 5 because the photo costs 10
            // and the balance is 5.
            return sheet != second && MomentsTest.textView(sheet.getWindow().getDecorView(), "金币不足，还差5金币") != null;
        });
        assertEquals(5, Fixtures.coins(server, "13716000033"));
        // Nothing was charged and no viewer was opened.
        assertNull(Shadows.shadowOf(photos).getNextStartedActivity());
    }
}
