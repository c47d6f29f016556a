/*
 * Robolectric tests that play videos and open private photos and pictures the way a user would,
 * against a stub API server started fresh in each test. Most tests have a peer upload media and
 * publish it through the server's API, sign a viewer up in the app, then tap from a list or a chat
 * into the viewer screen and follow the price prompt. The main looper is paused, so nothing queued
 * on the main thread runs until a test idles it or waits on a condition; every step that depends
 * on loading is written as a wait. Charges are checked as the drop in the viewer's coin balance on
 * the server.
 */
package com.pelvonor.chat.modules.me;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.frame;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.rowShowing;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.model.LKCustomPrivatePhotoMessage;
import com.pelvonor.chat.common.imageView.MsgThumbImageView;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.moment.MomentsActivity;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import stubserver.ApiServer;
import stubserver.Fixtures;
import stubserver.Peer;

/**
 * In paused looper mode, posted main-thread work is held until a test idles the looper, which is
 * why the waits below idle or render frames before they check. The application object is created
 * lazily on first use.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MediaViewersTest {

    @Test
    public void aMomentsVideoIsFetchedFromTheFileDomainAndPlaysPastItsCover() throws Exception {
        ApiServer server = AppHost.start();
        Peer author = Peer.signUp(server, "13716000061", 2, "小溪");
        // The clip is named by its storage key under the author's uid. The same key, passed
        // through OtherUtils.md5_code, names the file the player caches.
        String clip = "user/" + author.uid + "/walk.mp4";
        byte[] bytes = "the clip as it was uploaded".getBytes("UTF-8");
        author.upload(clip, bytes);
        // The moment carries the video and its cover only as storage keys, so the app has to
        // resolve them itself before it can play.
        author.call("dynamic/create", "content=" + URLEncoder.encode("河边散步", "UTF-8") + "&video_url=" + clip
                + "&video_cover=user/" + author.uid + "/walk.jpg&video_length=12000");
        MainActivity main = AppHost.signUp(server, "13716000062");

        click(main, R.id.tab_moments);
        // The tap goes to the video area of the row whose text matches the moment, not to the row
        // as a whole.
        rowShowing(main, "河边散步").findViewById(R.id.rl_video).performClick();
        VideoPlayerActivity player = AppHost.next(main, VideoPlayerActivity.class);
        View cover = player.findViewById(R.id.cover);
        waitFor("the video playing past its cover", () -> {
            // Each check idles half a second of main-thread time. Without it the paused looper
            // would never deliver the player's callbacks, and the cover would stay.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return cover.getVisibility() == View.GONE;
        });
        // Checks that the player stayed open once playback began.
        assertFalse(player.isFinishing());
        File cached = new File(AppHelper.getLBVideoCachePathDir(), OtherUtils.md5_code(clip) + ".mp4");
        // Comparing bytes, not just checking that the file exists, shows the whole clip was
        // downloaded exactly as uploaded.
        assertArrayEquals(bytes, Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void aMomentsVideoStopsWhileTheAppIsAwayAndPlaysOnWhenItComesBack() throws Exception {
        ApiServer server = AppHost.start();
        Peer author = Peer.signUp(server, "13716000070", 2, "小河");
        String clip = "user/" + author.uid + "/swim.mp4";
        author.upload(clip, "a clip".getBytes("UTF-8"));
        author.call("dynamic/create", "content=" + URLEncoder.encode("河里游泳", "UTF-8") + "&video_url=" + clip
                + "&video_cover=user/" + author.uid + "/swim.jpg&video_length=12000");
        MainActivity main = AppHost.signUp(server, "13716000071");

        click(main, R.id.tab_moments);
        rowShowing(main, "河里游泳").findViewById(R.id.rl_video).performClick();
        VideoPlayerActivity player = AppHost.next(main, VideoPlayerActivity.class);
        PLVideoTextureView video = player.findViewById(R.id.videoView);
        // Waits on the video view's own playing state, which the lifecycle checks below read
        // again.
        waitFor("the video playing", () -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return video.isPlaying();
        });

        // The home key: the player goes to the background and comes back.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // The callbacks run in the order Android delivers them when the app is sent away. The
        // assertion follows stop directly, with no idling, so playback must halt inside these
        // callbacks.
        host.callActivityOnPause(player);
        host.callActivityOnStop(player);
        assertFalse(video.isPlaying());
        // Restart, start and resume bring the player back in order. Again no looper idling comes
        // before the check, so playback must restart within the callbacks.
        host.callActivityOnRestart(player);
        host.callActivityOnStart(player);
        host.callActivityOnResume(player);
        assertTrue(video.isPlaying());
    }

    @Test
    public void anotherUsersPrivateVideoIsPaidForAndPlaysPastItsCover() throws Exception {
        ApiServer server = AppHost.start();
        Peer owner = Peer.signUp(server, "13716000064", 2, "晚晴");
        String clip = "user/" + owner.uid + "/v1.mp4";
        String still = "user/" + owner.uid + "/v1.png";
        owner.upload(clip, "a private clip".getBytes("UTF-8"));
        // A real 8 by 8 PNG is stored as the cover, so the list and the player have an image that
        // decodes.
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF996633);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.PNG, 100, png);
        owner.upload(still, png.toByteArray());
        // The video is registered with the clip key and cover key uploaded above.
        owner.call("video/create", "filename=" + clip + "&cover_filename=" + still + "&length=15000");
        AppHost.signUp(server, "13716000065");
        // The viewer gets 25 coins, which is enough for one paid view.
        Fixtures.paidRecharge(server, "13716000065", 25);

        // The owner's uid goes in as a string extra, and the list shows that user's videos.
        Intent open = new Intent().putExtra("uid", String.valueOf(owner.uid));
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, open).setup().get();
        RecyclerView grid = list.findViewById(R.id.recycler_view);
        waitFor("the video", () -> {
            // Each check renders a frame, so the grid lays out its first cell once the list has
            // arrived.
            frame(list);
            return grid.getLayoutManager().findViewByPosition(0) != null;
        });
        // Runs main-thread work delayed by up to 1.1 seconds before the tap, the same pause that
        // tapPhoto in PhotoListTest takes.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.thumb).performClick();
        // The list loads the cover from the file domain before it opens the player.
        PrivateVideoPlayerActivity player = AppHost.next(list, PrivateVideoPlayerActivity.class);
        Dialog prompt = waitFor("the price prompt", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The latest dialog counts only once it is showing and has a positive button, which
            // tells the price prompt apart from other dialogs.
            return d != null && d.isShowing() && d.findViewById(R.id.positiveButton) != null ? d : null;
        });
        // A viewer without a VIP is offered one.
        assertEquals("开通VIP，尊享专属会员标识", ((TextView) prompt.findViewById(R.id.vipMessage)).getText().toString());
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.openVip).getVisibility());
        prompt.findViewById(R.id.positiveButton).performClick();
        View videoCover = player.findViewById(R.id.videoCover);
        waitFor("the video playing past its cover", () -> player.findViewById(R.id.videoView).getVisibility() == View.VISIBLE
                && videoCover.getVisibility() == View.GONE);
        // fenLayout is hidden once the video has been paid for.
        assertEquals(View.GONE, player.findViewById(R.id.fenLayout).getVisibility());
        // Recharged 25 and left with 5, the viewer paid 20 coins for the video.
        assertEquals(5, Fixtures.coins(server, "13716000065"));
    }

    @Test
    // Native graphics, as the start runs in: Fresco decodes into a pooled bitmap, which the legacy graphics don't reuse.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withBurnAfterReadingOnAPrivatePhotoInAChatBurnsAfterViewingAndItsVipButtonOpensTheNoblePage() throws Exception {
        ApiServer server = AppHost.start();
        // Burn after reading is switched on at the server. The app learns of it through
        // MyApplication.seen_burn_switch, which is awaited before the chat opens.
        Fixtures.seenBurnSwitch(server, true);
        MainActivity main = AppHost.signUp(server, "13716000068");
        Fixtures.paidRecharge(server, "13716000068", 20);
        Peer owner = Peer.signUp(server, "13716000069", 2, "晓月");
        String key = "user/" + owner.uid + "/p1.jpg";
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A JPEG, its top left block black and the rest white: blurred, the black is gone.
        Bitmap shot = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xFFFFFFFF);
        // The loop covers 64 pixels with x = p % 8 and y = p / 8. For example, p = 9 paints (1, 1)
        // and p = 63 paints (7, 7), so the 8 by 8 top-left quarter turns black, including pixel
        // (0, 0).
        for (int p = 0; p < 64; p++) shot.setPixel(p % 8, p / 8, 0xFF000000);
        shot.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        owner.upload(key, jpeg.toByteArray());
        // The server answers with the ids of the new photos; the single photo created here is the
        // first.
        String id = owner.call("photo/create", "photos=" + key).getJSONArray("photo_ids").getString(0);
        // The photo is sent to the signed-in viewer, whose id comes from PreferenceManager.
        owner.call("photo/send", "to_uid=" + PreferenceManager.getInstance().getUserId() + "&id=" + id);
        // The chat opens only after the app's flag is set, so the bubble can show the burn label
        // searched for below.
        waitFor("burn after reading on", () -> MyApplication.seen_burn_switch);
        ChatActivity.navToChat(main, String.valueOf(owner.uid), "晓月", "");
        ChatActivity chat = AppHost.next(main, ChatActivity.class);

        // Tapped as soon as it is found: the list rebinds its rows when the user card comes.
        View bubble = waitFor("the photo to burn", () -> {
            frame(chat);
            // The search looks for the burn label's text inside the chat list. The loop that
            // follows walks up from that text to the left message row.
            return AppHost.viewShowing(chat.findViewById(R.id.rv_chat_list), "阅后即焚");
        });
        while (bubble.getId() != R.id.leftMessage) bubble = (View) bubble.getParent();
        // The bubble asks for the cover, not the photo.
        MsgThumbImageView thumb = bubble.findViewById(R.id.message_item_thumb_thumbnail);
        // The controller's main URI is read by reflection and must differ from the photo's file
        // URL.
        assertNotEquals(Uri.parse(OtherUtils.getFileUrl(key)), ReflectionHelpers.callInstanceMethod(thumb.getController(), "getMainUri"));
        // The cover decodes in the bubble, which takes its size from it.
        waitFor("the cover in the bubble", () -> thumb.getLayoutParams().width == LKCustomPrivatePhotoMessage.getImageMinEdge());
        bubble.performClick();
        PrivatePhotoViewerActivity viewer = AppHost.next(chat, PrivatePhotoViewerActivity.class);
        Supplier<Dialog> prompt = () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The check keys on the openVip view, so the same supplier finds both the first prompt
            // and the one after the review tap.
            return d != null && d.isShowing() && d.findViewById(R.id.openVip) != null ? d : null;
        };
        Dialog price = waitFor("the price prompt", prompt);
        // Unpaid, the cover behind the prompt is the photo blurred; paid for, the photo shows whole.
        ImageView cover = viewer.findViewById(R.id.cover);
        // Waits for a decoded cover bitmap and reads its pixel (0, 0). That pixel is black in the
        // photo, so any other colour shows the cover is not the sharp photo.
        assertNotEquals(0xFF000000, waitFor("the cover", () -> cover.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) cover.getDrawable()).getBitmap() : null).getPixel(0, 0));
        price.findViewById(R.id.positiveButton).performClick();
        ImageView photo = viewer.findViewById(R.id.photoView);
        waitFor("the photo", () -> photo.getVisibility() == View.VISIBLE);
        // Once paid for, the sharp photo keeps the black pixel at (0, 0).
        assertEquals(0xFF000000, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0));
        TextView fen = viewer.findViewById(R.id.tv_fen);
        // tv_fen is not on screen while the photo can be viewed.
        assertFalse(fen.isShown());
        // Likes are the photo list's: the chat's photo shows none.
        assertFalse(viewer.findViewById(R.id.likeClickView).isShown());
        // Recharged 20 and left with 10, so one viewing cost 10 coins.
        assertEquals(10, Fixtures.coins(server, "13716000068"));
        // Five seconds on it is burnt; another look costs as much again, or comes with a VIP.
        waitFor("the photo burnt", () -> {
            // Each check idles one second of main-thread time, so the five-second burn advances
            // about a second per round.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return photo.getVisibility() == View.GONE && "已焚毁".equals(fen.getText().toString());
        });
        click(viewer, R.id.btn_review);
        waitFor("the prompt again", prompt).findViewById(R.id.openVip).performClick();
        // Passing means the VIP button on the second prompt started NobleActivity.
        AppHost.next(viewer, NobleActivity.class);
    }

    @Test
    public void withBurnAfterReadingOnAnotherUsersPrivatePhotoIsLikedThenDislikedInItsViewer() throws Exception {
        ApiServer server = AppHost.start();
        Fixtures.seenBurnSwitch(server, true);
        Peer owner = Peer.signUp(server, "13716000066", 2, "小雨");
        owner.call("photo/create", "photos=user/" + owner.uid + "/p1.png");
        AppHost.signUp(server, "13716000067");
        // The viewer gets 10 coins before the list opens.
        Fixtures.paidRecharge(server, "13716000067", 10);
        // Waiting on the flag puts the app in burn mode before the photo is opened.
        waitFor("burn after reading on", () -> MyApplication.seen_burn_switch);
        Intent open = new Intent().putExtra("uid", String.valueOf(owner.uid));
        PhotoListActivity photos = Robolectric.buildActivity(PhotoListActivity.class, open).setup().get();

        PhotoListTest.tapPhoto(photos, 0);
        PrivatePhotoViewerActivity viewer = AppHost.next(photos, PrivatePhotoViewerActivity.class);
        // pricePrompt(null) accepts any showing price prompt, because none came before this one.
        waitFor("the price prompt", () -> PhotoListTest.pricePrompt(null)).findViewById(R.id.positiveButton).performClick();
        TextView likes = viewer.findViewById(R.id.likeCount);
        TextView dislikes = viewer.findViewById(R.id.dislikeCount);
        AppHost.tap(viewer.findViewById(R.id.likeClickView));
        waitFor("the like counted", () -> "1".equals(likes.getText().toString()));
        AppHost.tap(viewer.findViewById(R.id.dislikeClickView));
        waitFor("the dislike counted", () -> "1".equals(dislikes.getText().toString()));
        // The dislike takes back the like: the like count falls from 1 to 0 while the dislike
        // count becomes 1.
        assertEquals("0", likes.getText().toString());

        // Listed again, the photo is burnt and keeps its dislike.
        PhotoListActivity again = Robolectric.buildActivity(PhotoListActivity.class, open).setup().get();
        // A fresh list loads the photo from the server again, so the labels below reflect what was
        // stored.
        RecyclerView grid = again.findViewById(R.id.recyclerView);
        View row = waitFor("the photo listed", () -> {
            frame(again);
            // The wait returns the laid-out first cell itself once it is no longer null.
            return grid.getLayoutManager().findViewByPosition(0);
        });
        // Viewed once with burning on, the photo is now listed as burnt.
        assertEquals("已焚毁", ((TextView) row.findViewById(R.id.tv_fen)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.dislikeCount)).getText().toString());
    }

    @Test
    public void aMaterialsPictureOpensInTheBigViewer() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13716000063");
        // No peer posts anything here; the row with the picture comes from the stub server's own
        // moments.
        MomentsActivity moments = Robolectric.buildActivity(MomentsActivity.class).setup().get();

        rowShowing(moments, "真诚是交朋友最好的开场").findViewById(R.id.iv_moment_single_picture).performClick();
        PhotoBigViewerActivity viewer = AppHost.next(moments, PhotoBigViewerActivity.class);
        ImageView photo = viewer.findViewById(R.id.photoView);
        // Waits until a decoded bitmap sits in the viewer.
        Bitmap shown = waitFor("the picture", () -> photo.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) photo.getDrawable()).getBitmap() : null);
        // The operators' picture as stored: 64 by 48.
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());
    }
}
