/*
 * Tests the start page shown before an anchor goes live in their own room. The tab picked changes
 * the start button's text and what starting does, and the page lets the anchor pick a room cover.
 * startPage signs up a user with an avatar and opens the start page through ownRoom. ownRoom keeps
 * main in a field so a test can reopen the room later. pick answers the system picker with a small
 * PNG written to the cache. The dating test instead goes through a woman's sign-up steps before
 * checking the dating tab.
 */
package com.pelvonor.chat.modules.room.widgets;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.modules.GenderSelectActivity;
import com.pelvonor.chat.modules.LoginSetAgeActivity;
import com.pelvonor.chat.modules.LoginSetNickNameActivity;
import com.pelvonor.chat.modules.UploadingAvatarActivity;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import stubserver.ApiServer;
import stubserver.Fixtures;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartLiveLayoutTest {

    @Test
    public void theAnchorPicksThePartyTabAndStartsAParty() throws Exception {
        ApiServer server = AppHost.start();
        BaseRoomActivity room = startPage(server, "13915000201");
        int me = PreferenceManager.getInstance().getUserId();
        TextView start = room.findViewById(R.id.button_start);
        // Before any tab is picked, the button reads as the plain live start.
        assertEquals(room.getString(R.string.start_live), start.getText().toString());

        tap(room.findViewById(R.id.stv_party));
        // Picking the party tab changes the button's text at once, with no wait.
        assertEquals(room.getString(R.string.start_party), start.getText().toString());
        ((CheckBox) room.findViewById(R.id.checkbox_agreement)).setChecked(true);
        tap(start);
        waitFor("live", () -> Fixtures.isOpen(server, me));
        // Once live, the start button is gone and the party background shows.
        waitFor("the party's background", () -> !start.isShown() && room.findViewById(R.id.hilive_bg).isShown());
        // The room manager records the room type that was chosen on the start page.
        assertEquals("party", RoomController.getInstance().getRoomManager().getRoomType());
    }

    @Test
    public void aWomansDatingTabLeavesTheRoomForSpeedDating() throws Exception {
        ApiServer server = AppHost.start();
        // A woman signs up: her avatar, her name and her age.
        GenderSelectActivity gender = AppHost.toGenderSelect(server, "13915000204");
        click(gender, R.id.iv_femle);
        click(gender, R.id.tv_next);
        UploadingAvatarActivity upload = next(gender, UploadingAvatarActivity.class);
        // Tapping the avatar opens the system picker, which pick answers.
        click(upload, R.id.sdv_avatar);
        pick(upload, "avatar.png");
        // Upload completion is read from the activity's private fileName by reflection. A
        // non-empty value means the upload has finished.
        Field uploaded = UploadingAvatarActivity.class.getDeclaredField("fileName");
        uploaded.setAccessible(true);
        waitFor("her avatar uploaded", () -> {
            try {
                return !TextUtils.isEmpty((String) uploaded.get(upload));
            } catch (IllegalAccessException e) {
                // A reflection failure becomes an assertion failure, since the lambda cannot throw
                // checked exceptions.
                throw new AssertionError(e);
            }
        });
        click(upload, R.id.tv_next);
        LoginSetNickNameActivity nickname = next(upload, LoginSetNickNameActivity.class);
        ((EditText) nickname.findViewById(R.id.et_input)).setText("Ava");
        click(nickname, R.id.tv_next);
        LoginSetAgeActivity age = next(nickname, LoginSetAgeActivity.class);
        click(age, R.id.tv_next);
        // Setting the field lets ownRoom start the room from this MainActivity.
        main = next(age, MainActivity.class);
        BaseRoomActivity room = ownRoom();
        TextView start = room.findViewById(R.id.button_start);
        // The dating tab must be shown for this user.
        assertTrue(room.findViewById(R.id.stv_dating).isShown());

        tap(room.findViewById(R.id.stv_dating));
        assertEquals(room.getString(R.string.start_dating), start.getText().toString());
        // The share options are hidden on the dating tab.
        assertFalse(room.findViewById(R.id.rg_share).isShown());
        ((CheckBox) room.findViewById(R.id.checkbox_agreement)).setChecked(true);
        tap(start);
        // Starting a dating launches speed dating instead of going live. The intent carries
        // start_from_room under from, and the room screen finishes.
        Intent dating = waitFor("speed dating", () -> Shadows.shadowOf(room).getNextStartedActivity());
        assertEquals(SpeedDatingActivity.class.getName(), dating.getComponent().getClassName());
        assertEquals("start_from_room", dating.getStringExtra("from"));
        assertTrue(room.isFinishing());
    }

    @Test
    public void theAnchorPicksARoomCoverOnTheStartPage() throws Exception {
        ApiServer server = AppHost.start();
        BaseRoomActivity room = startPage(server, "13915000203");
        int me = PreferenceManager.getInstance().getUserId();
        TextView hint = room.findViewById(R.id.changeCoverHint);
        // Before any cover is set, the hint asks the anchor to add one.
        waitFor("no cover yet", () -> room.getString(R.string.add_cover).equals(hint.getText().toString()));

        tap(room.findViewById(R.id.relative_avatar));
        pick(room, "cover.png");
        // After the pick, the hint switches to changing the cover once the cover has been saved.
        waitFor("the cover saved", () -> room.getString(R.string.change_cover).equals(hint.getText().toString()));
        // The saved cover is also stored on the signed-in user.
        String cover = UserHelper.getInstance().getUser().getRoom_cover();
        assertFalse(cover == null || cover.isEmpty());

        // The start page's close leaves without going live; the next start page finds the cover.
        tap(room.findViewById(R.id.imageButton_close_room));
        waitFor("the room's screen closed", room::isFinishing);
        // Closing from the start page must leave the room closed on the server.
        assertFalse(Fixtures.isOpen(server, me));
        BaseRoomActivity again = ownRoom();
        TextView hintAgain = again.findViewById(R.id.changeCoverHint);
        // The reopened start page reads the cover stored earlier, so its hint offers a change.
        waitFor("the cover", () -> again.getString(R.string.change_cover).equals(hintAgain.getText().toString()));
    }

    /**
     * Set by startPage or by a test before ownRoom is called. JUnit creates a new instance for
     * each test, so it never carries over between tests.
     */
    private MainActivity main;

    /** Answers the system picker that activity opened with a small PNG. */
    private static void pick(Activity activity, String name) throws Exception {
        // The image is written into the activity's cache directory and handed back as a file URI.
        File photo = new File(activity.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // A 10 × 10 bitmap filled with one colour. PNG is lossless, so the quality value of 100
        // does not change the output.
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The wait returns the next activity that this activity started, taken to be the picker.
        // It is then answered with RESULT_OK and the photo's URI.
        Intent picker = waitFor("the picker", () -> Shadows.shadowOf(activity).getNextStartedActivity());
        Shadows.shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** A new user with an avatar opens their own room to go live, up to the start page. */
    private BaseRoomActivity startPage(ApiServer server, String phone) {
        // The field is set first so that ownRoom uses this user's MainActivity.
        main = AppHost.signUp(server, phone);
        Fixtures.avatar(server, phone);
        return ownRoom();
    }

    /**
     * Opens the signed-in user's own room from main and waits until the room is entered and the
     * start button shows.
     */
    private BaseRoomActivity ownRoom() {
        RoomController.getInstance().startLiveRoom(main);
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the start page", () -> RoomController.getInstance().isRoomInSuc() && room.findViewById(R.id.button_start).isShown());
        return room;
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }
}
