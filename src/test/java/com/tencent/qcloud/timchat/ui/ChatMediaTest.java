/*
 * Robolectric tests that drive the chat screen's media actions against a stub API server: voice
 * clips, a picked picture, a camera photo, a gif face, a private video taken from the library or
 * recorded, and a recorded video with its cover. Each test starts the host, signs up the app's
 * user and a peer, opens the chat through chatWith, works the UI, and then uses heard to wait for
 * the message the peer receives from the app's user. Uploaded bytes are checked through
 * StoredObjects. The looper is paused, so touch idles the main looper itself after each event. The
 * Microphone shadow replaces MediaRecorder for every test in the class, and the size of its output
 * depends on the wall-clock time between start and stop.
 */
package com.tencent.qcloud.timchat.ui;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.dynamic.MomentsTest;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.BeautyCaptureVideoActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.me.VideoListTest;
import com.pelvonor.chat.utils.ApiUtils;
import com.renredex.imagepicker.AndroidImagePicker;
import com.tencent.qcloud.timchat.adapters.GifFaceAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import stubserver.ApiServer;
import stubserver.Peer;
import stubserver.StoredObjects;
import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * In paused looper mode, tasks posted to the main thread run only when the looper is idled. The
 * Config line installs Microphone in place of every MediaRecorder the app creates.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ChatMediaTest.Microphone.class)
public class ChatMediaTest {

    /**
     * Stand-in for the microphone (there is none here): the recorder writes what it "heard", one
     * silent AAC (ADTS) frame header per 100 ms recorded, to its output file when stopped.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * This is the wall-clock time in milliseconds when start ran. stop reads it to decide how
         * many frames to write.
         */
        private long startedAt;

        @Override
        @Implementation
        protected void start() {
            super.start();
            startedAt = System.currentTimeMillis();
        }

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            // The frame count is the elapsed time divided by 100, with a floor of one. A 1500 ms
            // hold gives 15 frames. A press released at once gives 0, which is raised to 1, so the
            // file is never empty.
            long frames = Math.max(1, (System.currentTimeMillis() - startedAt) / 100);
            // The output path is the one the app set on the recorder. Any earlier file at that
            // path is overwritten.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                for (long i = 0; i < frames; i++) {
                    // Every frame writes the same 7 bytes, so a 15-frame clip is 105 bytes long.
                    out.write(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x01, 0x1F, (byte) 0xFC});
                }
            } catch (IOException e) {
                // stop() cannot declare IOException, so a write failure is rethrown unchecked and
                // fails the test.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A clip held for 1.5 seconds must reach the peer as an audio message. Its object key must sit
     * under the user's folder, and the stored bytes must equal the local recording.
     */
    @Test
    public void aVoiceClipIsRecordedUploadedAndSent() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13900001351");
        int me = PreferenceManager.getInstance().getUserId();
        Peer zoe = Peer.signUp(server, "13900001352", 2, "Zoe");
        // RECORD_AUDIO is granted on the application before the voice button is tapped.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = chatWith(main, zoe, "Zoe");

        click(chat, R.id.tv_voice);
        // Only a ChatRecordDialog is accepted, so any earlier dialog that is still the latest is
        // passed over until the record dialog appears.
        Dialog record = waitFor("the record dialog", () -> ShadowDialog.getLatestDialog() instanceof ChatRecordDialog
                ? ShadowDialog.getLatestDialog() : null);
        View button = record.findViewById(R.id.iv_record);
        touch(button, MotionEvent.ACTION_DOWN);
        // The hold uses real time because Microphone measures System.currentTimeMillis(). 1.5
        // seconds is past the one-second minimum that the next test shows.
        Thread.sleep(1500);
        touch(button, MotionEvent.ACTION_UP);

        JSONObject data = heard(zoe).getJSONObject("data");
        assertEquals("audio", data.getString("data_type"));
        String key = data.getString("url");
        assertTrue(key, key.startsWith("temp/chat/audio/" + me + "/"));
        byte[] uploaded = waitFor("the clip uploaded", () -> StoredObjects.get(key));
        // The local copy is found in the app's cache under the key's last path segment. Its bytes,
        // as Microphone wrote them, must match the upload byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(com.tencent.qcloud.timchat.utils.FileUtil.getCacheFilePath(
                new File(key).getName())).toPath()), uploaded);
    }

    /**
     * Releasing the button at once must give the too-short toast instead of a message.
     */
    @Test
    public void aVoiceClipShorterThanASecondIsNotSent() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13900001353");
        Peer una = Peer.signUp(server, "13900001354", 2, "Una");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = chatWith(main, una, "Una");

        click(chat, R.id.tv_voice);
        View button = waitFor("the record dialog", () -> ShadowDialog.getLatestDialog() instanceof ChatRecordDialog
                ? ShadowDialog.getLatestDialog().findViewById(R.id.iv_record) : null);
        touch(button, MotionEvent.ACTION_DOWN);
        // Down and up come back to back, so the elapsed time is far below one second.
        touch(button, MotionEvent.ACTION_UP);

        assertEquals(chat.getString(R.string.chat_record_too_short), AppHost.lastToast());
    }

    /**
     * While the button is held, only one new Timer thread may be alive, and it must end after
     * release.
     */
    @Test
    public void aRecordingLeavesNoTimerThreadsBehind() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13900001367");
        Peer ama = Peer.signUp(server, "13900001368", 2, "Ama");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = chatWith(main, ama, "Ama");

        click(chat, R.id.tv_voice);
        View button = waitFor("the record dialog", () -> ShadowDialog.getLatestDialog() instanceof ChatRecordDialog
                ? ShadowDialog.getLatestDialog().findViewById(R.id.iv_record) : null);
        // Timer threads that already exist are recorded first, so that only those the recording
        // creates are counted.
        Set<Thread> before = timerThreads();
        touch(button, MotionEvent.ACTION_DOWN);
        Thread.sleep(3500);
        // After 3.5 seconds of real time, idling runs the ticks posted to the main looper. The
        // label is then expected to read 4 followed by the closing quote mark.
        ShadowLooper.idleMainLooper();
        TextView time = ShadowDialog.getLatestDialog().findViewById(R.id.tv_recording_time);
        assertEquals("4”", time.getText().toString());
        // Each second's timer thread ends with its tick: only the next tick's is left.
        Set<Thread> counting = timerThreads();
        // Removing the snapshot leaves only the threads started during the recording.
        counting.removeAll(before);
        assertEquals(counting.toString(), 1, counting.size());
        touch(button, MotionEvent.ACTION_UP);

        // The set is taken before release. After ACTION_UP, every thread in it must stop.
        waitFor("the count's thread to end", () -> counting.stream().noneMatch(Thread::isAlive));
    }

    /**
     * Threads are matched by the default name java.util.Timer gives them, "Timer-" followed by a
     * number. A new mutable set is returned each time, so callers can subtract from it.
     */
    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-")) timers.add(t);
        }
        return timers;
    }

    /**
     * A PNG answered to the picker's intent must reach the peer as a picture message, and the
     * stored object must hold the file's exact bytes.
     */
    @Test
    public void aPictureIsPickedUploadedAndSent() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13900001355");
        Peer vera = Peer.signUp(server, "13900001356", 2, "Vera");
        ChatActivity chat = chatWith(main, vera, "Vera");
        File picture = png(chat, "beach.png");

        click(chat, R.id.tv_more);
        click(chat, R.id.tv_action_picture);
        // The picker's intent is captured so the result can be delivered to it, as if the user had
        // chosen the file.
        Intent pick = waitFor("the picker", () -> Shadows.shadowOf(chat).getNextStartedActivity());
        Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        JSONObject data = heard(vera).getJSONObject("data");
        assertEquals("picture", data.getString("data_type"));
        // For pictures, the object key is carried in "filename".
        String key = data.getString("filename");
        assertArrayEquals(Files.readAllBytes(picture.toPath()), waitFor("the picture stored", () -> StoredObjects.get(key)));
    }

    /**
     * A camera photo taken from the private-photo menu must be stored, sent, and added to the
     * user's photo library under the same id.
     */
    @Test
    public void aPrivatePhotoTakenWithTheCameraIsUploadedAddedToTheLibraryAndSent() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13900001357");
        Peer wren = Peer.signUp(server, "13900001358", 2, "Wren");
        ChatActivity chat = chatWith(main, wren, "Wren");

        click(chat, R.id.tv_more);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(chat, R.id.tv_action_private_photo);
        // The item is searched for only while the menu dialog is showing. viewShowing looks for
        // the given text in the dialog's decor view.
        View shoot = waitFor("the photo menu", () -> {
            Dialog menu = ShadowDialog.getLatestDialog();
            return menu != null && menu.isShowing() ? AppHost.viewShowing(menu.getWindow().getDecorView(), "拍摄") : null;
        });
        shoot.performClick();
        Intent camera = waitFor("the camera", () -> Shadows.shadowOf(chat).getNextStartedActivity());
        // The image picker holds the path it gave the camera. The test plays the camera by writing
        // a 16 by 16 PNG there before returning RESULT_OK with an empty intent.
        File shot = new File(AndroidImagePicker.getInstance().getCurrentPhotoPath());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());

        JSONObject data = heard(wren).getJSONObject("data");
        assertEquals("private_photo", data.getString("data_type"));
        String key = data.getString("filename");
        assertTrue(StoredObjects.get(key) != null);
        JSONObject library = wren.call("user/info", "infos=photo_list&uid=" + PreferenceManager.getInstance().getUserId());
        // The peer reads the user's photo_list. Its first entry must carry the same id as the sent
        // message.
        assertEquals(data.getIntValue("id"), library.getJSONArray("photo_list").getJSONObject(0).getIntValue("id"));
    }

    /**
     * A gif face chosen from the set the server supplies must be sent with that face's filename.
     */
    @Test
    public void aGifFaceIsPickedFromTheServersSetAndSent() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13900001359");
        Peer yara = Peer.signUp(server, "13900001360", 2, "Yara");
        ChatActivity chat = chatWith(main, yara, "Yara");

        click(chat, R.id.tv_more);
        click(chat, R.id.tv_action_gif);
        RecyclerView faces = chat.findViewById(R.id.rv_gif_face);
        // More than one item is needed because the item at position 1 is clicked.
        waitFor("the gif faces", () -> faces.getAdapter().getItemCount() > 1);
        // The list is measured and laid out at a fixed 480 by 800, so RecyclerView creates its
        // child views. Without layout, getChildAt(1) would be null.
        faces.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        faces.layout(0, 0, 480, 800);
        // The filename is read from the adapter before the click, so it can be compared with the
        // sent message.
        String name = ((GifFaceAdapter) faces.getAdapter()).getItem(1).getFilename();
        faces.getChildAt(1).performClick();

        JSONObject data = heard(yara).getJSONObject("data");
        assertEquals("gif_face", data.getString("data_type"));
        assertEquals(name, data.getString("filename"));
    }

    /**
     * A video already on the server is picked from the library screen and must be sent with its id
     * and filename.
     */
    @Test
    public void aPrivateVideoPickedFromTheLibraryIsSent() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13900001361");
        int me = PreferenceManager.getInstance().getUserId();
        Peer zara = Peer.signUp(server, "13900001362", 2, "Zara");
        // A video already in my library, made the way VideoSetCoverActivity saves one after its upload.
        String made;
        // The video is created through the video-create URL with a filename, a cover and a length
        // of 9000. Spaces are replaced by %20 because URL does not encode them.
        try (InputStream in = new URL((ApiUtils.getApiVideoCreate()
                + "&filename=user/" + me + "/v1.mp4&cover_filename=user/" + me + "/v1.jpg&length=9000").replace(" ", "%20")).openStream()) {
            // The \A delimiter makes Scanner return the whole response as a single token.
            made = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        int id = JSON.parseObject(made).getIntValue("id");
        ChatActivity chat = chatWith(main, zara, "Zara");

        click(chat, R.id.tv_more);
        click(chat, R.id.tv_action_private_video);
        waitFor("the video menu", () -> {
            Dialog menu = ShadowDialog.getLatestDialog();
            return menu != null && menu.isShowing() ? AppHost.viewShowing(menu.getWindow().getDecorView(), "视频库选取") : null;
        }).performClick();
        Intent pick = waitFor("the video library", () -> Shadows.shadowOf(chat).getNextStartedActivity());
        // The library screen is built from the captured intent, since the started activity is only
        // recorded, not run.
        VideoListActivity library = Robolectric.buildActivity(VideoListActivity.class, pick).setup().get();
        RecyclerView grid = library.findViewById(R.id.recycler_view);
        waitFor("my video listed", () -> {
            // On each poll, MomentsTest.frame runs on the library before the first grid row is
            // looked up.
            MomentsTest.frame(library);
            return grid.getLayoutManager().findViewByPosition(0);
        }).findViewById(R.id.thumb).performClick();
        // The library's result code and intent are handed back to the chat, as if the library
        // screen had returned.
        Shadows.shadowOf(chat).receiveResult(pick, Shadows.shadowOf(library).getResultCode(),
                Shadows.shadowOf(library).getResultIntent());

        JSONObject data = heard(zara).getJSONObject("data");
        assertEquals("private_video", data.getString("data_type"));
        assertEquals(id, data.getIntValue("id"));
        assertEquals("user/" + me + "/v1.mp4", data.getString("filename"));
    }

    /**
     * A video recorded from the private-video menu must be stored and sent with a length above
     * 6000.
     */
    @Test
    public void aPrivateVideoRecordedInTheChatIsSavedAndSent() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13900001363");
        Peer xena = Peer.signUp(server, "13900001364", 2, "Xena");
        ChatActivity chat = chatWith(main, xena, "Xena");

        click(chat, R.id.tv_more);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20); // 4 GB free
        click(chat, R.id.tv_action_private_video);
        AppHost.dialogItem("拍摄").performClick();
        // VideoListTest.recordAndSave drives the recording and save screens that the menu item
        // started from chat.
        VideoListTest.recordAndSave(chat);

        JSONObject data = heard(xena).getJSONObject("data");
        assertEquals("private_video", data.getString("data_type"));
        assertTrue(StoredObjects.get(data.getString("filename")).length > 0);
        assertTrue(data.getIntValue("length") > 6000);
    }

    /**
     * A video recorded from the staff-video action must reach the peer with both the video and its
     * cover stored.
     */
    @Test
    public void aVideoRecordedInTheChatIsUploadedWithItsCoverAndReachesThePeer() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13900001365");
        Peer yola = Peer.signUp(server, "13900001366", 2, "Yola");
        ChatActivity chat = chatWith(main, yola, "Yola");

        click(chat, R.id.tv_more);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(chat, R.id.tv_action_staff_video);
        BeautyCaptureVideoActivity recorder = VideoListTest.record(chat);
        // What the phone's media framework reads from the take: the length its movie header holds, and a frame.
        String take = Shadows.shadowOf(recorder).getResultIntent().getStringExtra("path");
        // The FFmpeg retriever reads the real duration from the recorded file. That value is then
        // registered with the shadow MediaMetadataRetriever, so the app's own retriever returns
        // it.
        FFmpegMediaMetadataRetriever header = new FFmpegMediaMetadataRetriever();
        header.setDataSource(take);
        ShadowMediaMetadataRetriever.addMetadata(take, MediaMetadataRetriever.METADATA_KEY_DURATION,
                header.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION));
        // A 20 by 20 frame is registered at time 1 for this path, so a frame request made by the
        // app returns it.
        ShadowMediaMetadataRetriever.addFrame(take, 1, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        // The recorder's result is delivered to the chat against the recorder's own intent.
        Shadows.shadowOf(chat).receiveResult(recorder.getIntent(), Shadows.shadowOf(recorder).getResultCode(),
                Shadows.shadowOf(recorder).getResultIntent());

        JSONObject data = heard(yola).getJSONObject("data");
        assertEquals("video", data.getString("data_type"));
        assertTrue(StoredObjects.get(data.getString("filename")).length > 0);
        assertTrue(StoredObjects.get(data.getString("cover")).length > 0);
        assertTrue(data.getIntValue("length") > 6000);
    }

    /** Opens the chat with peer as the app does (ChatActivity.navToChat). */
    static ChatActivity chatWith(MainActivity main, Peer peer, String nickname) {
        // navToChat starts the chat from main. started then picks that intent out of main's
        // started activities.
        ChatActivity.navToChat(main, String.valueOf(peer.uid), nickname, "");
        return started(main, ChatActivity.class);
    }

    /**
     * The activity of this type that from started, created and resumed; whatever else from
     * started before it (the main screen starts screens of its own as its calls come back) is
     * passed over.
     */
    public static <A extends Activity> A started(Activity from, Class<A> type) {
        Intent intent = waitFor(type.getSimpleName() + " to be started", () -> {
            // Intents for other classes are consumed and dropped, so a later call will not see
            // them. If no match is found yet, null is returned and the poll tries again.
            Intent next = Shadows.shadowOf(from).getNextStartedActivity();
            while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
                next = Shadows.shadowOf(from).getNextStartedActivity();
            }
            return next;
        });
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The next message from the app's user that reaches peer, while the app's main looper runs
     * (the broker is shared: tests in other JVMs may write to a user of the same id).
     */
    public static JSONObject heard(Peer peer) {
        // The uid is compared as a string because each message's uid is read with getString.
        String me = String.valueOf(PreferenceManager.getInstance().getUserId());
        // The blocking wait runs on a pool thread, so the calling thread stays free to poll the
        // future with getNow.
        CompletableFuture<JSONObject> message = CompletableFuture.supplyAsync(() -> {
            try {
                JSONObject m;
                do {
                    // Each peer.heard call waits up to ten seconds for a text message. Messages
                    // from other uids are discarded, and then the loop waits again.
                    m = peer.heard("text");
                } while (!me.equals(m.getString("uid")));
                return m;
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // If peer.heard throws, the future completes exceptionally and getNow rethrows it as a
        // CompletionException.
        return waitFor("a message to " + peer.uid, () -> message.getNow(null));
    }

    public static File png(Activity activity, String name) throws IOException {
        // The file goes in the activity's cache directory. Calling png twice with the same name
        // overwrites the file.
        File f = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** A touch at the view's top left corner, as the screen reports it. */
    private static void touch(View view, int action) {
        int[] at = new int[2];
        // The event uses screen coordinates, so it lands on the view's top-left corner wherever
        // the view sits.
        view.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same instant, and the meta state is 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        view.dispatchTouchEvent(e);
        // The event is returned to MotionEvent's pool once it has been dispatched.
        e.recycle();
        // Idling runs the main-looper tasks the touch posted, so their effects are visible when
        // touch returns.
        ShadowLooper.idleMainLooper();
    }
}
