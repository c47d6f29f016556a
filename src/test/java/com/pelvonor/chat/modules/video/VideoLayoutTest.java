/*
 * Checks, on a Robolectric host activity with a paused main looper, that a video view which is
 * already playing when it is added to a VideoLayout leaves the layout's stop-play cover hidden.
 */
package com.pelvonor.chat.modules.video;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** The full-screen video page (VideoPlayer's). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoLayoutTest {

    @Test
    public void aPlayingVideoBroughtInShowsNoStopMarkOverIt() throws Exception {
        AppHost.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoLayout layout = new VideoLayout(host);
        PLVideoTextureView video = new PLVideoTextureView(host);
        video.setVideoPath("user/1/walk.mp4");
        video.start();
        // Polls until isPlaying is true, so the layout only ever sees the video in the playing
        // state the test is about.
        AppHost.waitFor("the video playing", video::isPlaying);

        layout.addView(video, new MediaController(host));
        // The cover must be exactly GONE; INVISIBLE or VISIBLE would fail the check.
        assertEquals(View.GONE, layout.findViewById(R.id.cover_stop_play).getVisibility());
    }
}
