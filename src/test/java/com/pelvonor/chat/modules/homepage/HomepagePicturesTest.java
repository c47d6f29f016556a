/*
 * Checks, against a stub API server, how another user's homepage header pager treats photos for a
 * viewer who has none of their own, and then for one who has uploaded one. The owner is set up
 * through Peer calls and the viewer is driven through AppHost and Robolectric activities, with
 * waitFor polling until each asynchronous step shows. Before the upload, some pages carry the
 * limit overlay, the third photo (h2) is served blurred, tapping it starts nothing, and its upload
 * button leads to the edit-info screen. After a photo is picked there, a fresh homepage has no
 * overlay on any page, and the third photo opens in the big viewer.
 */
package com.pelvonor.chat.modules.homepage;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.customview.EditInfoPictureItemView;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.PhotoBigViewerActivity;
import com.pelvonor.chat.modules.userinfo.EditUserInfoActivity;
import com.pelvonor.chat.modules.userinfo.EditUserInfoTest;
import com.pelvonor.chat.utils.OtherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomepagePicturesTest {

    @Test
    public void anotherUsersPhotosFromTheThirdOnOpenOnceIHaveUploadedMyOwn() throws Exception {
        ApiServer server = AppHost.start();
        Peer owner = Peer.signUp(server, "13716000013", 2, "小满");
        // The third photo has an edge: red on the left, blue on the right.
        Bitmap sharp = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // Worked numbers: the loop sets 128 pixels, where p % 8 gives x from 8 to 15 and p / 8
        // gives y from 0 to 15, so exactly the right half turns blue and pixel (0,0) stays pure
        // red for the comparison below.
        sharp.eraseColor(0xFFFF0000);
        for (int p = 0; p < 128; p++) sharp.setPixel(8 + p % 8, p / 8, 0xFF0000FF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        sharp.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Only h2.png gets real bytes. h1.png and h3.png are named in photo/create without an
        // upload.
        owner.upload("user/" + owner.uid + "/h2.png", png.toByteArray());
        owner.call("photo/create", "photos=user/" + owner.uid + "/h1.png,user/" + owner.uid + "/h2.png,user/" + owner.uid + "/h3.png");
        MainActivity main = AppHost.signUp(server, "13716000014");
        Intent intent = new Intent(main, HomepageActivity.class).putExtra("uid", owner.uid);
        HomepageActivity page = Robolectric.buildActivity(HomepageActivity.class, intent).setup().get();
        ViewPager pictures = page.findViewById(R.id.viewpager_pic);
        // The pager's child views are read only after the adapter reports four pages, so that the
        // photo list has arrived before any page is inspected.
        waitFor("the header pictures", () -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 4);

        // Another user's photos beyond the first are blurred until one's own are uploaded.
        // (The looping pager keeps copies of its edge pages, so pages are told apart by state.)
        List<View> limited = new ArrayList<>();
        // Only pages the pager has instantiated are children, and some may be copies, so the
        // checks below are lower bounds rather than exact counts.
        int open = 0;
        for (int i = 0; i < pictures.getChildCount(); i++) {
            View v = pictures.getChildAt(i);
            if (v.findViewById(R.id.ll_limit_container).getVisibility() == View.VISIBLE) limited.add(v);
            else open++;
        }
        assertTrue(open >= 2);
        assertTrue(limited.size() >= 2);
        // The window shown, the pictures load: the third comes blurred, its edge smoothed away.
        ReflectionHelpers.callInstanceMethod(page.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // The key is the blur URL built for h2 at this page's screen width, so it only matches a
        // request the app made for the blurred variant at that same width.
        SimpleCacheKey blurred = new SimpleCacheKey(OtherUtils.getBlurPictureUrl("user/" + owner.uid + "/h2.png", OtherUtils.getScreenWidth(page)));
        // waitFor keeps polling until Fresco's main disk cache returns a non-null resource for
        // that key, and then hands it back.
        BinaryResource fetched = waitFor("the blurred photo", () -> Fresco.getImagePipelineFactory().getMainFileCache().getResource(blurred));
        try (InputStream in = fetched.openStream()) {
            // The source's corner pixel is pure red, so a byte-for-byte copy of the sharp image
            // would decode to the same value there; a differing corner shows a processed image was
            // served.
            assertNotEquals(sharp.getPixel(0, 0), BitmapFactory.decodeStream(in).getPixel(0, 0));
        }
        limited.get(0).findViewById(R.id.sdv_picture).performClick();
        // A limited page swallows the tap on its picture, so no activity is queued.
        assertNull(Shadows.shadowOf(page).peekNextStartedActivity());
        limited.get(0).findViewById(R.id.tv_upload_now).performClick();
        EditUserInfoActivity edit = AppHost.next(page, EditUserInfoActivity.class);
        EditInfoPictureItemView slot = edit.findViewById(R.id.layout_2);
        // Slot 1 is awaited first so the viewer's profile has loaded before slot 2 is tapped.
        waitFor("my profile", () -> ((EditInfoPictureItemView) edit.findViewById(R.id.layout_1)).hasPicture());
        click(edit, R.id.layout_2);
        EditUserInfoTest.pick(edit, 0xFF3366CC);
        // slot was looked up before the pick and is polled until it reports a picture, which marks
        // the upload as finished.
        waitFor("my photo uploaded", slot::hasPicture);

        // Their page, opened again: every photo opens, the third among them.
        HomepageActivity again = Robolectric.buildActivity(HomepageActivity.class, intent).setup().get();
        ViewPager after = again.findViewById(R.id.viewpager_pic);
        waitFor("the header pictures again", () -> after.getAdapter() != null && after.getAdapter().getCount() == 4);
        Intent third = null;
        for (int i = 0; i < after.getChildCount(); i++) {
            View v = after.getChildAt(i);
            assertEquals(View.GONE, v.findViewById(R.id.ll_limit_container).getVisibility());
            v.findViewById(R.id.sdv_picture).performClick();
            // getNextStartedActivity consumes the queued intent, so each iteration reads the
            // viewer started by its own click. A page whose click started nothing would give null
            // and fail on the cast line below.
            Intent viewer = Shadows.shadowOf(again).getNextStartedActivity();
            // Pages are matched by the photo's filename ending, because the looping pager's copies
            // make child order unreliable.
            if (((Photo) viewer.getSerializableExtra("photo")).getFilename().endsWith("/h2.png")) third = viewer;
        }
        assertNotNull(third);
        // The viewer opened with the third photo's intent must still be running right after setup.
        assertFalse(Robolectric.buildActivity(PhotoBigViewerActivity.class, third).setup().get().isFinishing());
    }
}
