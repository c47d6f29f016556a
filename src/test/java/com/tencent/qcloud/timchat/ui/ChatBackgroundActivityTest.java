/*
 * Checks the chat background picker as the voice room's seat menu opens it: its list must load
 * three backgrounds, and a tile must show a real picture. Tapping a tile must finish the picker
 * with RESULT_OK. Robolectric keeps the result on the activity's shadow, where the test reads it.
 */
package com.tencent.qcloud.timchat.ui;

import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatBackgroundActivityTest {

    @Test
    public void aRoomBackgroundChosenFromTheListIsSavedAndReported() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13900001351");
        // As the voice room's seat menu opens it.
        Intent intent = new Intent().putExtra(ChatBackgroundActivity.SELECT_CHAT_BACKGROUND_TYPE,
                ChatBackgroundActivity.SELECT_CHAT_TYPE_SPEEK_CHAT);
        // The extra selects the voice-room case (SELECT_CHAT_TYPE_SPEEK_CHAT) before the activity
        // is created.
        ChatBackgroundActivity picker = Robolectric.buildActivity(ChatBackgroundActivity.class, intent).setup().get();

        RecyclerView list = picker.findViewById(R.id.lrv_one_to_one_list);
        // Rows are laid out only after the list loads, so the test waits for at least one child.
        waitFor("the backgrounds", () -> list.getChildCount() > 0);
        // The adapter must hold exactly three backgrounds, whether or not all are on screen.
        assertEquals(3, list.getAdapter().getItemCount());
        // A background shows its picture in its tile.
        ImageView tile = list.getChildAt(0).findViewById(R.id.img);
        // Waits until the tile holds a BitmapDrawable, then reads its top-left pixel; 0 is fully
        // transparent, so any other value shows that something was drawn.
        assertNotEquals(0, waitFor("a background's picture", () -> tile.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) tile.getDrawable()).getBitmap() : null).getPixel(0, 0));
        tile.performClick();

        // Tapping the tile must save the choice and finish the picker, so the test waits for
        // isFinishing before it reads the result.
        waitFor("the choice saved", picker::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
    }
}
