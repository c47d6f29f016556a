package com.pelvonor.chat.modules.chatroom.module;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.ReportActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ApiServer;
import stubserver.Fixtures;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserInfoPopwindowTest {

    @Test
    public void aViewerReportsTheRoomFromTheAnchorsCard() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13914600001", "主播举报", "live");
        MainActivity main = AppHost.signUp(server, "13914600002");
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());

        // The anchor's avatar at the top of the room opens their card.
        tap(room.findViewById(R.id.live_room_fragment_container).findViewById(R.id.imageView_header));
        PopupWindow card = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = card.getContentView();
        waitFor("the anchor's card", () -> "主播举报".equals(((TextView) content.findViewById(R.id.tv_nickname)).getText().toString()));
        tap(content.findViewById(R.id.btn_report));

        // Reporting the room's anchor reports the room.
        ReportActivity report = next(room, ReportActivity.class);
        assertEquals("room", report.getIntent().getStringExtra("type"));
        assertEquals(String.valueOf(roomId), report.getIntent().getStringExtra("to_uid"));
        waitFor("the reasons", () -> report.findViewById(R.id.sv_content).getVisibility() == View.VISIBLE);
        ((EditText) report.findViewById(R.id.et_others)).setText("直播内容低俗");
        File shot = new File(report.getCacheDir(), "room_report.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        frame(report);
        ((GridView) report.findViewById(R.id.gridView_report_photo)).getChildAt(0).performClick();
        Intent pick = waitFor("the picker", () -> Shadows.shadowOf(report).getNextStartedActivity());
        Shadows.shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        waitFor("the screenshot added", () -> report.findViewById(R.id.tv_submit).isEnabled());
        click(report, R.id.tv_submit);
        waitFor("the report sent", report::isFinishing);
        assertEquals(report.getString(R.string.succeed), AppHost.lastToast());
    }

    @Test
    public void theAnchorsOwnCardOffersNoReport() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13914600003");
        Fixtures.avatar(server, "13914600003");
        int me = PreferenceManager.getInstance().getUserId();
        RoomController.getInstance().startLiveRoom(main);
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the own room entered", () -> RoomController.getInstance().isRoomInSuc()
                && room.findViewById(R.id.button_start).isShown());
        ((CheckBox) room.findViewById(R.id.checkbox_agreement)).setChecked(true);
        tap(room.findViewById(R.id.button_start));
        waitFor("live", () -> Fixtures.isOpen(server, me));

        tap(room.findViewById(R.id.live_room_fragment_container).findViewById(R.id.imageView_header));
        View content = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String name = PreferenceManager.getInstance().getUserNickName();
        assertFalse(name.isEmpty());
        waitFor("the own card", () -> name.equals(((TextView) content.findViewById(R.id.tv_nickname)).getText().toString()));
        assertEquals(View.INVISIBLE, content.findViewById(R.id.btn_report).getVisibility());
        assertEquals(View.INVISIBLE, content.findViewById(R.id.iv_popmenu).getVisibility());
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }
}
