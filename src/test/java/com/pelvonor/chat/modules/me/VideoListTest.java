package com.pelvonor.chat.modules.me;

import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.frame;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ApiServer;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoListTest {

    @Test
    public void anotherUsersPrivateVideosAreListedWithTheirLengthAndLikes() throws Exception {
        ApiServer server = AppHost.start();
        Peer owner = Peer.signUp(server, "13716000051", 2, "林间");
        owner.call("video/create", "filename=user/" + owner.uid + "/clip1.mp4&cover_filename=user/" + owner.uid
                + "/clip1.jpg&length=65000");
        Peer viewer = Peer.signUp(server, "13716000052", 1, "路人");
        int id = owner.call("video/create", "filename=user/" + owner.uid + "/clip2.mp4&cover_filename=user/" + owner.uid
                + "/clip2.jpg&length=8000").getIntValue("id");
        viewer.call("video/like", "id=" + id);
        AppHost.signUp(server, "13716000053");

        Intent open = new Intent().putExtra("uid", String.valueOf(owner.uid));
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, open).setup().get();
        RecyclerView grid = list.findViewById(R.id.recycler_view);
        waitFor("the videos", () -> {
            frame(list);
            return grid.getAdapter().getItemCount() == 2 && textView(grid, "01:05") != null;
        });
        // Newest first: the liked one.
        View newest = grid.getLayoutManager().findViewByPosition(0);
        assertEquals("00:08", ((android.widget.TextView) newest.findViewById(R.id.time)).getText().toString());
        assertEquals("1", ((android.widget.TextView) newest.findViewById(R.id.likeCount)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.addButton).getVisibility());
    }

    @Test
    public void aSavedVideoGoesToTheCoverScreenWhichSaysNoFrameCouldBeTaken() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13716000054");
        Intent open = new Intent().putExtra("uid", PreferenceManager.getInstance().getUserId());
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.addButton).getVisibility());

        AppHost.click(list, R.id.addButton);
        Intent recorder = waitFor("the recorder", () -> Shadows.shadowOf(list).getNextStartedActivity());
        assertEquals(BeautyCaptureVideoActivity.class.getName(), recorder.getComponent().getClassName());
        File clip = new File(list.getCacheDir(), "saved1.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write("a saved clip".getBytes("UTF-8"));
        }
        Shadows.shadowOf(list).receiveResult(recorder, Activity.RESULT_OK,
                new Intent().putExtra("local_path", clip.getAbsolutePath()));

        // The server has no such file yet, so the cover screen opens; the frame grabber of this
        // machine decodes no video, which the screen reports.
        VideoSetCoverActivity cover = AppHost.next(list, VideoSetCoverActivity.class);
        cover.onWindowFocusChanged(true); // as the window manager does once the screen shows
        waitFor("the frame error", () -> "获取视频封面图失败".equals(AppHost.lastToast()));
        AppHost.click(cover, R.id.info_save);
        waitFor("the save refused", () -> "视频封面，获取失败，请重试".equals(AppHost.lastToast()));
        assertTrue(cover.isFinishing());
    }
}
