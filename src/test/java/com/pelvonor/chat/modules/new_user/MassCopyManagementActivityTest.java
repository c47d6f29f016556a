/*
 * Drives the greeting-text management screen against the in-process stub server that AppHost
 * starts. One test adds a text through the send dialog, sees it listed, deletes it from the
 * long-press sheet and confirms the server's list is empty. The other test calls the screen's
 * fragment to delete an id the server does not hold, and expects the server's message as a toast.
 * Each test signs up a fresh user before building the activity, so the list belongs to a user with
 * nothing saved yet. The greetings helper reads the server's copy through the app's Volley queue,
 * so checks cover stored state and not only the UI.
 */
package com.pelvonor.chat.modules.new_user;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.room.widgets.MassTextingDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.tencent.qcloud.timchat.ui.ConversationFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MassCopyManagementActivityTest {

    @Test
    public void aGreetingTextIsAddedListedAndDeletedByLongPress() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13900001341");
        // With the looper paused, the screen's list request completes asynchronously, so the list
        // is waited for rather than read at once.
        MassCopyManagementActivity copies = Robolectric.buildActivity(MassCopyManagementActivity.class).setup().get();
        RecyclerView list = waitFor("the list", () -> copies.findViewById(R.id.lrv_one_to_one_list));
        // The status view being shown marks the first load as done with no rows, so the single-row
        // check below starts from zero.
        waitFor("the empty list loaded", () -> copies.findViewById(R.id.status_view).isShown());

        click(copies, R.id.tv_add);
        // Only a MassTextingDialog counts, so a dialog opened earlier is not taken for the text
        // dialog; the result is null until it appears.
        Dialog add = waitFor("the text dialog", () -> ShadowDialog.getLatestDialog() instanceof MassTextingDialog
                ? ShadowDialog.getLatestDialog() : null);
        ((EditText) add.findViewById(R.id.et_content)).setText("nice to meet you");
        add.findViewById(R.id.tv_send).performClick();

        // Exactly one child means the sent text came back as the only row, and that row is
        // returned for the text check.
        View row = waitFor("the text listed", () -> list.getChildCount() == 1 ? list.getChildAt(0) : null);
        assertEquals("nice to meet you", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

        row.performLongClick();
        // The sheet is the newest showing dialog that is not the add dialog; its view showing the
        // text Delete is returned, and the result is null while the sheet is still closed.
        View delete = waitFor("the delete sheet", () -> {
            Dialog sheet = ShadowDialog.getLatestDialog();
            return sheet != add && sheet.isShowing() ? AppHost.viewShowing(sheet.getWindow().getDecorView(), "Delete") : null;
        });
        delete.performClick();
        // The wait is on the adapter's item count, which drops once the deletion is applied, and
        // the server's list is read as well, so a removal made only on screen would fail.
        waitFor("the text gone", () -> list.getAdapter().getItemCount() == 0);
        // me_greet_list holds the user's own texts in the server's answer; zero confirms the
        // delete reached the server.
        assertEquals(0, greetings().getJSONArray("me_greet_list").size());
    }

    @Test
    public void deletingAGreetingThatIsGoneGetsTheServersWord() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13900001342");
        MassCopyManagementActivity copies = Robolectric.buildActivity(MassCopyManagementActivity.class).setup().get();
        // No list is needed here; the loaded status view only shows that the fragment is ready
        // before its method is called.
        waitFor("the empty list loaded", () -> copies.findViewById(R.id.status_view).isShown());
        // The fragment is taken from the activity's container so deleteGreet can be called
        // directly, skipping the long-press sheet.
        com.pelvonor.chat.modules.new_user.fragment.MassCopyManagementFragment fragment =
                (com.pelvonor.chat.modules.new_user.fragment.MassCopyManagementFragment)
                        copies.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // This fresh user never created 999, so the server answers with an error and deletes
        // nothing.
        fragment.deleteGreet("999");
        // The toast must equal the server's message text exactly, so the error reaches the user as
        // the server worded it.
        waitFor("the server's answer", () -> "该问候语不存在".equals(AppHost.lastToast()));
        // The system greetings are still listed afterwards, so the failed delete removed nothing
        // the server holds.
        assertTrue(greetings().getJSONArray("system_greet_list").size() > 0);
    }

    /** The greetings as the server keeps them for the user logged in. */
    private static JSONObject greetings() {
        // The answer arrives on a Volley callback, so an AtomicReference carries it out to the
        // test; it stays null until then, which keeps the wait going.
        AtomicReference<JSONObject> got = new AtomicReference<>();
        // The error listener does nothing, so a failed request leaves the reference empty and the
        // wait unmet.
        MySingleton.getInstance().getRequestQueue().add(new com.android.volley.toolbox.JsonObjectRequest(
                ApiUtils.getGreetList("&type=1"), null, r -> got.set(JSONObject.parseObject(r.toString())), e -> { }));
        return waitFor("the greetings", got::get);
    }
}
