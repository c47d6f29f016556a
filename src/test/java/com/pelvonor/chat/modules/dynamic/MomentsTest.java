/*
 * Robolectric tests of moments (dynamic posts) against a stub API server, where Peer accounts act
 * as other users on their own phones. They cover posting with a photo, a recorded video or a
 * picked video, and the feed's likes and comments. They also cover replies, deletion, paging, a
 * like whose request cannot reach the server, and the send button's rules. Several public helpers
 * serve other test classes too: compose and post create a moment through the user's own taps,
 * while textView, row, frame and rowShowing find a list row by its shown text after laying the
 * window out at 1080 by 1920. Results are checked on screen, or read back from the server through
 * a Peer or StoredObjects.
 */
package com.pelvonor.chat.modules.dynamic;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.Comment;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicListCommentAdapter;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.videoauth.RecordVideoActivity;
import com.pelvonor.chat.modules.videoauth.VideoAuthTest;
import com.renredex.imagepicker.ui.activity.CommonSelectedVideoPreviewActivity;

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

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;
import stubserver.Peer;
import stubserver.StoredObjects;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MomentsTest {

    /**
     * The post editor with one photo, reached as a user does: the moments tab's add button, the
     * publish dialog's picture button and a photo picked in the system's picker.
     */
    public static DynamicAddActivity1 compose(MainActivity main, int color) throws Exception {
        // The file name carries the color, so each call writes a file of its own; 0xFF3366CC, a
        // negative int, gives picked--13408564.png.
        File photo = new File(main.getCacheDir(), "picked-" + color + ".png");
        // An 8 by 8 bitmap in one color is enough to make a real PNG; the PNG format ignores the
        // quality of 100.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(main, R.id.tab_moments);
        click(main, R.id.addButton);
        // The moments tab's add button opens the publish dialog, which is taken as the latest
        // dialog.
        Dialog publish = waitFor("the publish dialog", ShadowDialog::getLatestDialog);
        publish.findViewById(R.id.iv_picture).performClick();
        // The picture button starts the system picker; the shadow returns that intent once it has
        // started, and null before then.
        Intent pick = waitFor("the picker", () -> Shadows.shadowOf(main).getNextStartedActivity());
        // The picker's result is fed back as if the user had chosen the file's URI, after which
        // the editor starts.
        Shadows.shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return AppHost.next(main, DynamicAddActivity1.class);
    }

    public static void post(DynamicAddActivity1 add, String text) {
        ((EditText) add.findViewById(R.id.et_content)).setText(text);
        // The editor finishes once the post succeeds, so waiting on isFinishing lets callers read
        // its result straight after.
        click(add, R.id.tv_send);
        waitFor("the moment to be posted", add::isFinishing);
    }

    @Test
    public void aMomentWithAPhotoIsUploadedAndPosted() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13716000001");
        DynamicAddActivity1 add = compose(main, 0xFF3366CC);
        post(add, "第一条动态");

        // The editor reports RESULT_OK to the screen that started it.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(add).getResultCode());
        assertEquals(add.getString(R.string.new_post), AppHost.lastToast());
        // The user's own moments screen, built on its own; its list must come to hold at least one
        // item.
        DynamicActivity mine = Robolectric.buildActivity(DynamicActivity.class).setup().get();
        waitFor("the feed", () -> mine.findViewById(R.id.load_more_recycler_view) != null
                && ((androidx.recyclerview.widget.RecyclerView) mine.findViewById(R.id.load_more_recycler_view)).getAdapter().getItemCount() > 0);
    }

    /** Another person, on their own phone, posts a moment with a photo; its id. */
    public static int peerPosts(Peer author, String content) throws Exception {
        // The photo is given as a path under the author's uid rather than uploaded; the created
        // moment's id comes from the response.
        JSONObject made = author.call("dynamic/create", "content=" + URLEncoder.encode(content, "UTF-8")
                + "&photos=user/" + author.uid + "/photo1.png");
        return made.getIntValue("id");
    }

    /** The view showing exactly this text under root, or null. */
    public static TextView textView(View root, String text) {
        // EditText extends TextView, so inputs are excluded to keep typed text from matching. The
        // search is depth-first and returns the first match in child order.
        if (root instanceof TextView && !(root instanceof EditText) && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = textView(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row (a RecyclerView's child) holding view, or null. */
    public static View row(View view) {
        View v = view;
        // Climbs until the parent is a RecyclerView; a parent that is not a View, such as the
        // window's root, ends the climb with null.
        while (v != null && !(v.getParent() instanceof RecyclerView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    /** Lays the screen out again, as the next frame would, so that lists bind their rows. */
    public static void frame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Measures exactly at 1080 by 1920 and lays out from the origin, then idles the looper, so
        // work posted during layout, such as binding rows, runs.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
    }

    /** Waits for a row of the screen's lists showing text. */
    public static View rowShowing(Activity activity, String text) {
        return waitFor("a row showing " + text, () -> {
            frame(activity);
            TextView v = textView(activity.getWindow().getDecorView(), text);
            // A match must also be shown, which needs every ancestor to be visible and attached;
            // null keeps the wait going, and each poll lays the screen out again.
            return v == null || !v.isShown() ? null : row(v);
        });
    }

    @Test
    public void theMomentsTabListsOthersMomentsAndALikeIsGivenAndTakenBack() throws Exception {
        ApiServer server = AppHost.start();
        Peer author = Peer.signUp(server, "13716000002", 2, "小雨");
        peerPosts(author, "周末去爬山");
        MainActivity main = AppHost.signUp(server, "13716000003");

        click(main, R.id.tab_moments);
        View item = rowShowing(main, "周末去爬山");
        TextView likes = item.findViewById(R.id.tv_like_count);
        // Nobody has liked the new moment yet.
        assertEquals("0", likes.getText().toString());
        item.findViewById(R.id.iv_fav).performClick();
        // The row is found again on each poll, because a rebind may replace the views captured
        // before the click.
        waitFor("the like", () -> "1".equals(((TextView) rowShowing(main, "周末去爬山").findViewById(R.id.tv_like_count)).getText().toString()));
        // The author's peer receives the like as a notice with this content.
        assertEquals("赞了你的动态", author.heard("like").getString("content"));
        // A second click on the same heart takes the like back, returning the count to 0.
        rowShowing(main, "周末去爬山").findViewById(R.id.iv_fav).performClick();
        waitFor("the like taken back", () -> "0".equals(((TextView) rowShowing(main, "周末去爬山").findViewById(R.id.tv_like_count)).getText().toString()));
    }

    @Test
    public void aCommentIsPostedOnTheDetailAndDeletedByItsAuthor() throws Exception {
        ApiServer server = AppHost.start();
        Peer author = Peer.signUp(server, "13716000004", 2, "阿紫");
        peerPosts(author, "新买的相机");
        MainActivity main = AppHost.signUp(server, "13716000005");
        click(main, R.id.tab_moments);
        // item_layout opens the moment's detail screen.
        rowShowing(main, "新买的相机").findViewById(R.id.item_layout).performClick();
        DynamicDetailActivity detail = AppHost.next(main, DynamicDetailActivity.class);
        rowShowing(detail, "新买的相机");

        EditText input = detail.findViewById(R.id.et_input);
        input.setText("拍得真好");
        click(detail, R.id.btn_send);
        View comment = rowShowing(detail, "拍得真好");
        // The comment's row appears before the toast is read, so the toast has been shown by then.
        assertEquals(detail.getString(R.string.succeed), AppHost.lastToast());

        // Clicking the user's own comment opens a menu that holds a delete entry.
        textView(comment, "拍得真好").performClick();
        Dialog sheet = waitFor("the comment menu", ShadowDialog::getLatestDialog);
        textView(sheet.getWindow().getDecorView(), detail.getString(R.string.delete)).performClick();
        // Each poll lays the detail out again; the wait ends once no view shows the comment.
        waitFor("the comment to go", () -> {
            frame(detail);
            return textView(detail.getWindow().getDecorView(), "拍得真好") == null;
        });
    }

    @Test
    public void aCommentWithAnAmpersandKeepsItsWholeText() throws Exception {
        ApiServer server = AppHost.start();
        Peer author = Peer.signUp(server, "13716000020", 2, "阿珂");
        peerPosts(author, "今天的算术题");
        MainActivity main = AppHost.signUp(server, "13716000021");
        click(main, R.id.tab_moments);
        rowShowing(main, "今天的算术题").findViewById(R.id.item_layout).performClick();
        DynamicDetailActivity detail = AppHost.next(main, DynamicDetailActivity.class);

        ((EditText) detail.findViewById(R.id.et_input)).setText("你&我");
        click(detail, R.id.btn_send);
        // rowShowing needs an exact match of 你&我, so a text cut at the ampersand would never
        // satisfy it.
        rowShowing(detail, "你&我");
    }

    @Test
    public void aCommentFromTheCommentBoxWithAnAmpersandKeepsItsWholeText() throws Exception {
        ApiServer server = AppHost.start();
        Peer author = Peer.signUp(server, "13716000050", 2, "阿宁");
        peerPosts(author, "雨后的街道");
        MainActivity main = AppHost.signUp(server, "13716000051");
        click(main, R.id.tab_moments);
        rowShowing(main, "雨后的街道").findViewById(R.id.item_layout).performClick();
        DynamicDetailActivity detail = AppHost.next(main, DynamicDetailActivity.class);
        rowShowing(detail, "雨后的街道");

        ((DynamicDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).comment();
        Dialog input = waitFor("the comment box", ShadowDialog::getLatestDialog);
        ((EditText) input.findViewById(R.id.et_input)).setText("你&我");
        input.findViewById(R.id.btn_send).performClick();
        rowShowing(detail, "你&我");
    }

    @Test
    public void aLikeThatCannotReachTheServerTakesItsLoadingDown() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13716000052");
        post(compose(main, 0xFF3399CC), "山顶的云");
        DynamicActivity mine = Robolectric.buildActivity(DynamicActivity.class).setup().get();
        View like = rowShowing(mine, "山顶的云").findViewById(R.id.iv_fav);
        // Opening and closing a socket on port 0 yields a free port with nothing listening on it,
        // so requests to it are refused.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Points the app's API host at that port for the like only; the finally block restores the
        // stub server's URL for later calls.
        System.setProperty("api.host", "http://127.0.0.1:" + closed + "/api/");
        try {
            like.performClick();
            // The loading dialog shows on the click itself, before any response.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            waitFor("the loading to close", () -> !loading.isShowing());
        } finally {
            System.setProperty("api.host", server.baseUrl());
        }
    }

    @Test
    public void theRowBelowAMomentDeletedOnItsDetailOpensItself() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13716000053");
        // Two moments; the test expects the later one, 晚上的月亮, to sit above 早上的咖啡 in this list.
        post(compose(main, 0xFF33AA66), "早上的咖啡");
        post(compose(main, 0xFF66AA33), "晚上的月亮");
        DynamicActivity mine = Robolectric.buildActivity(DynamicActivity.class).setup().get();
        rowShowing(mine, "晚上的月亮").findViewById(R.id.item_layout).performClick();
        DynamicDetailActivity detail = AppHost.next(mine, DynamicDetailActivity.class);
        rowShowing(detail, "晚上的月亮").findViewById(R.id.iv_more).performClick();
        // Deletes from the detail's more menu, after which the detail finishes.
        AppHost.dialogItem(detail.getString(R.string.delete)).performClick();
        waitFor("the moment to be deleted", detail::isFinishing);
        // The detail's result code and intent are handed to the feed by hand, as its
        // onActivityResult would receive them.
        Shadows.shadowOf(mine).receiveResult(detail.getIntent(), Shadows.shadowOf(detail).getResultCode(),
                Shadows.shadowOf(detail).getResultIntent());
        waitFor("its row to go", () -> {
            frame(mine);
            return textView(mine.getWindow().getDecorView(), "晚上的月亮") == null;
        });

        rowShowing(mine, "早上的咖啡").findViewById(R.id.tv_content).performClick();
        // The feed starts the detail with a pos extra; the default of -1 would show that the extra
        // is absent.
        Intent open = Shadows.shadowOf(mine).getNextStartedActivity();
        // With the upper row gone, the remaining moment is first, so its click must carry position
        // 0 rather than its old 1.
        assertEquals(0, open.getIntExtra("pos", -1));
    }

    @Test
    public void theAuthorRepliesToACommentFromTheirOwnMoments() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13716000006");
        post(compose(main, 0xFF6633CC), "湖边散步");
        Peer reader = Peer.signUp(server, "13716000007", 2, "小青");
        // The reader finds the user's moment id through the homepage list, which has the newest
        // moment first at index 0.
        JSONObject list = reader.call("dynamic/list", "type=homepage&uid=" + PreferenceManager.getInstance().getUserId());
        int id = list.getJSONArray("dynamic_list").getJSONObject(0).getIntValue("id");
        // A comment posted as the reader gives the author something to reply to.
        reader.call("comment/create", "created_in=dynamic&created_in_id=" + id + "&content=" + URLEncoder.encode("风景不错", "UTF-8"));

        DynamicActivity mine = Robolectric.buildActivity(DynamicActivity.class).setup().get();
        View comment = waitFor("the comment", () -> {
            frame(mine);
            // findComment looks only inside shown comment item views, and matches text by its
            // ending.
            return findComment(mine.getWindow().getDecorView(), "风景不错");
        });
        // Tapping another user's comment under the user's own moment opens the reply box.
        comment.performClick();
        Dialog input = waitFor("the reply box", ShadowDialog::getLatestDialog);
        ((EditText) input.findViewById(R.id.et_input)).setText("谢谢");
        input.findViewById(R.id.btn_send).performClick();
        waitFor("the reply", () -> {
            frame(mine);
            return findComment(mine.getWindow().getDecorView(), "谢谢");
        });
        assertEquals("发送成功", AppHost.lastToast());
        JSONObject heard = reader.heard("comment");
        assertEquals("谢谢", heard.getString("content"));
        // to_uid, sent as a string, names the reader, which shows the reply was addressed to the
        // commenter.
        assertEquals(String.valueOf(reader.uid), heard.getString("to_uid"));
    }

    @Test
    public void aFurtherPageOfCommentsShowsBelowTheFirst() throws Exception {
        ApiServer server = AppHost.start();
        Peer author = Peer.signUp(server, "13716000030", 2, "阿兰");
        int id = peerPosts(author, "海边日落");
        // More comments than the screen holds: the last of them is out of sight.
        for (int i = 1; i <= 8; i++) {
            author.call("comment/create", "created_in=dynamic&created_in_id=" + id + "&content=" + URLEncoder.encode("评论" + i, "UTF-8"));
        }
        MainActivity main = AppHost.signUp(server, "13716000031");
        click(main, R.id.tab_moments);
        rowShowing(main, "海边日落").findViewById(R.id.item_layout).performClick();
        DynamicDetailActivity detail = AppHost.next(main, DynamicDetailActivity.class);
        // Laid out as the phone lays it out, no frame of the test's own.
        RecyclerView list = detail.findViewById(R.id.lrv_one_to_one_list);
        DynamicListCommentAdapter adapter = (DynamicListCommentAdapter) list.getAdapter();
        // Waits for all eight comments in the adapter, attached children and no pending layout, so
        // the scroll starts from a settled list.
        waitFor("the first page", () -> adapter.getData().size() == 8 && list.getChildCount() > 0 && !list.isLayoutRequested());

        // The next page, appended as load-more appends it.
        List<Comment> page = new ArrayList<>();
        // Ten more comments, 评论9 to 评论18, each given an empty User because a comment row binds its
        // author.
        for (int i = 9; i <= 18; i++) {
            Comment comment = new Comment();
            comment.setCreated_by_user(new User());
            comment.setContent("评论" + i);
            page.add(comment);
        }
        adapter.refresh(false, page);
        AppHost.swipeToEnd(list, 1);
        // 评论18, the last one appended, shows once the list is scrolled to its end.
        assertNotNull(AppHost.viewShowing(list, "评论18"));
    }

    /** The comment view of a moment's row whose text ends with text, or null. */
    private static View findComment(View root, String text) {
        if (root instanceof DynamicCommentItemView && root.isShown()) {
            // Returns the matching TextView inside the item view rather than the item view itself,
            // and that TextView is what callers click.
            TextView content = textEnding(root, text);
            if (content != null) return content;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findComment(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static TextView textEnding(View root, String text) {
        // Matches by ending, so text placed before the comment in the same view does not stop the
        // match.
        if (root instanceof TextView && ((TextView) root).getText().toString().endsWith(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textEnding(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The recorder for a moment's video, reached as a user does: the moments tab's add button and the video button. */
    private static RecordVideoActivity recorder(MainActivity main) {
        // Grants camera, microphone and storage first, so the recorder is not held up at a
        // permission request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main, R.id.tab_moments);
        click(main, R.id.addButton);
        // The publish dialog's video button opens the recorder.
        waitFor("the publish dialog", ShadowDialog::getLatestDialog).findViewById(R.id.iv_video).performClick();
        return AppHost.next(main, RecordVideoActivity.class);
    }

    /** My newest moment as the server holds it, with the stored video's key. */
    private static JSONObject myVideoMoment(ApiServer server, String phone) throws Exception {
        // Signs up a fresh reader account on each call, so each caller passes a phone number of
        // its own.
        Peer reader = Peer.signUp(server, phone, 2, "读者");
        JSONObject list = reader.call("dynamic/list", "type=homepage&uid=" + PreferenceManager.getInstance().getUserId());
        // The newest moment's first video, which carries the url, cover and length keys read by
        // the tests.
        return list.getJSONArray("dynamic_list").getJSONObject(0).getJSONArray("video_list").getJSONObject(0);
    }

    @Test
    public void aRecordedVideoIsUploadedWithItsCoverAndPosted() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13716000008");
        RecordVideoActivity record = recorder(main);
        click(record, R.id.record_btn);
        VideoAuthTest.recordPastSixSeconds(record.findViewById(R.id.record_times));
        click(record, R.id.record_stop);
        // Stopping the recording shows the preview before the upload button is tapped.
        waitFor("the preview", () -> record.findViewById(R.id.fl_preview_container).getVisibility() == View.VISIBLE);
        click(record, R.id.ll_upload);
        DynamicAddActivity1 add = AppHost.next(record, DynamicAddActivity1.class);
        post(add, "傍晚的海浪");

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(add).getResultCode());
        JSONObject video = myVideoMoment(server, "13716000010");
        // A length over 6000, in line with a recording taken past six seconds.
        assertTrue(video.getIntValue("length") > 6000);
        // Both the video and its cover must exist in the store with some content.
        assertTrue(StoredObjects.get(video.getString("url")).length > 0);
        assertTrue(StoredObjects.get(video.getString("cover")).length > 0);
    }

    @Test
    public void aPickedVideoIsPreviewedAndPosted() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13716000011");
        File clip = new File(main.getCacheDir(), "beach.mp4");
        // The clip is plain text bytes rather than a real video; only the bytes are compared
        // later.
        Files.write(clip.toPath(), "a clip from the gallery".getBytes("UTF-8"));
        RecordVideoActivity record = recorder(main);
        click(record, R.id.tv_local_video);
        Intent pick = waitFor("the picker", () -> Shadows.shadowOf(record).getNextStartedActivity());
        Shadows.shadowOf(record).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        CommonSelectedVideoPreviewActivity preview = AppHost.next(record, CommonSelectedVideoPreviewActivity.class);
        click(preview, R.id.tv_next);
        post(AppHost.next(preview, DynamicAddActivity1.class), "海边");

        String key = myVideoMoment(server, "13716000012").getString("url");
        // The stored object must equal the file byte for byte, so the picked clip was uploaded
        // unchanged.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), StoredObjects.get(key));
    }

    @Test
    public void aMomentWithoutTextOrWithoutPicturesCannotBeSent() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13716000009");
        DynamicAddActivity1 photoOnly = compose(main, 0xFF999999);
        // A photo without text leaves send disabled.
        assertFalse(photoOnly.findViewById(R.id.tv_send).isEnabled());

        // Built directly, this editor has no photo, and text alone also leaves send disabled.
        DynamicAddActivity1 textOnly = Robolectric.buildActivity(DynamicAddActivity1.class).setup().get();
        ((EditText) textOnly.findViewById(R.id.et_content)).setText("只有文字");
        assertFalse(textOnly.findViewById(R.id.tv_send).isEnabled());
    }
}
