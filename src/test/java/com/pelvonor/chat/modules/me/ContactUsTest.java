/*
 * Robolectric tests of customer service, reached from the me tab. A question is asked on the ask
 * screen and returned to the question list. It is then opened as a thread where text replies,
 * photo replies and the reply pane are driven. Two helpers sign up and open a new question's
 * thread, and feed picked photos to the reply pane through a simulated system picker.
 */
package com.pelvonor.chat.modules.me;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.rowShowing;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.main.MainActivity;
import com.tencent.qcloud.ui.ChatInput;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContactUsTest {

    /**
     * Clears the stored token and user id after each test, so the next sign-up is not signed in
     * already.
     */
    @After
    public void logOut() {
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserId(0);
    }

    @Test
    public void aQuestionIsAskedFromTheMeTabListedAndAnsweredInItsThread() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13919000001");
        click(main, R.id.tab_me);
        rowShowing(main, main.getString(R.string.customer_service)).performClick();
        ContactUsActivity contactUs = next(main, ContactUsActivity.class);
        // No question yet: the list opens the ask screen by itself.
        AddQuestionActivity ask = next(contactUs, AddQuestionActivity.class);

        // Submitting with no text is refused with a toast, and the ask screen stays open.
        click(ask, R.id.tv_submit);
        assertEquals(ask.getString(R.string.enter_your_feedback), AppHost.lastToast());
        assertFalse(ask.isFinishing());

        ((EditText) ask.findViewById(R.id.et_content)).setText("充值没有到账");
        click(ask, R.id.tv_submit);
        waitFor("the question sent", ask::isFinishing);
        // The ask screen finishes with RESULT_OK once the question is sent.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(ask).getResultCode());
        // The list is given the result it would get on return from the ask screen, through the
        // intent that started that screen.
        Shadows.shadowOf(contactUs).receiveResult(
                new Intent(contactUs, AddQuestionActivity.class), Activity.RESULT_OK, null);

        rowShowing(contactUs, "充值没有到账").performClick();
        ContactUsDetailActivity thread = next(contactUs, ContactUsDetailActivity.class);
        // The thread's first row is the question itself, with its title shown.
        TextView title = rowShowing(thread, "充值没有到账").findViewById(R.id.tv_title);
        assertTrue(title.isShown());

        ChatInput input = thread.findViewById(R.id.input_panel);
        input.setText("订单号 20261214");
        textView(input, "发送").performClick();
        rowShowing(thread, "订单号 20261214");
        // The input is emptied after sending, and the sent text appears as a row just above.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void aReplySendsThePhotosOfEveryPick() throws Exception {
        ContactUsDetailActivity thread = askAndOpenTheThread("13919000002", "礼物没有送出");

        click(thread, R.id.tv_reply);
        View reply = thread.findViewById(R.id.fl_reply_container);
        // Three photos, then two more.
        pickPhotos(thread, reply.findViewById(R.id.gridview), 1, 2, 3);
        // A second pick adds to the first, so 3 + 2 = 5 photos are sent.
        pickPhotos(thread, reply.findViewById(R.id.gridview), 4, 5);
        ((EditText) reply.findViewById(R.id.et_content)).setText("截图在这里");
        reply.findViewById(R.id.tv_submit).performClick();

        ViewPager photos = rowShowing(thread, "截图在这里").findViewById(R.id.viewpager);
        assertTrue(photos.isShown());
        // All five pictures from both picks are in the reply row's photo pager.
        assertEquals(5, photos.getAdapter().getCount());
    }

    /** Taps the grid's add cell, 添加照片, and picks pictures of these widths in the system's picker. */
    private static void pickPhotos(Activity activity, GridView grid, int... widths) throws Exception {
        // The grid's last cell is the add cell.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        View add = waitFor("the add menu", () -> {
            Dialog menu = ShadowDialog.getLatestDialog();
            // Returns null until the newest dialog is showing and holds the 添加照片 entry, so the
            // wait goes on until then.
            return menu != null && menu.isShowing() ? AppHost.viewShowing(menu.getWindow().getDecorView(), "添加照片") : null;
        });
        add.performClick();
        Intent pick = waitFor("the picker", () -> Shadows.shadowOf(activity).getNextStartedActivity());
        ClipData clip = null;
        for (int width : widths) {
            File png = new File(activity.getCacheDir(), width + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Uri uri = Uri.fromFile(png);
            // The first picture creates the ClipData and each later one is added to it, so the
            // picker's result carries all of them.
            if (clip == null) {
                clip = ClipData.newRawUri("", uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        // The pick comes back as the result of the very intent the picker was started with.
        Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
    }

    @Test
    public void replyTappedTwiceOpensOnePaneThatBackCloses() throws Exception {
        ContactUsDetailActivity thread = askAndOpenTheThread("13919000003", "提现多久到账");
        // Waits until the question row shows, so the thread has loaded before the reply button is
        // tapped.
        rowShowing(thread, "提现多久到账");

        click(thread, R.id.tv_reply);
        // A second tap must not add a second pane, and the back press below must then leave none.
        click(thread, R.id.tv_reply);
        thread.onBackPressed();
        ViewGroup pane = thread.findViewById(R.id.fl_reply_container);
        waitFor("the reply pane closed", () -> pane.getChildCount() == 0);
        // Back closes only the reply pane, not the thread.
        assertFalse(thread.isFinishing());
    }

    /** Signs up, asks this question from the me tab and opens its thread. */
    private static ContactUsDetailActivity askAndOpenTheThread(String phone, String question) throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, phone);
        click(main, R.id.tab_me);
        rowShowing(main, main.getString(R.string.customer_service)).performClick();
        ContactUsActivity contactUs = next(main, ContactUsActivity.class);
        AddQuestionActivity ask = next(contactUs, AddQuestionActivity.class);
        ((EditText) ask.findViewById(R.id.et_content)).setText(question);
        click(ask, R.id.tv_submit);
        waitFor("the question sent", ask::isFinishing);
        Shadows.shadowOf(contactUs).receiveResult(
                new Intent(contactUs, AddQuestionActivity.class), Activity.RESULT_OK, null);
        rowShowing(contactUs, question).performClick();
        return next(contactUs, ContactUsDetailActivity.class);
    }
}
