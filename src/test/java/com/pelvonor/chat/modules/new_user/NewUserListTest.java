/*
 * Tests the new-user list's say-hi button in two cases. With no greeting saved, it leads to the
 * custom greeting screen. With one saved, it opens a dialog that offers the greeting and sends it
 * to a listed peer. Each test signs a peer up first so the list has a row, and the second saves a
 * picture greeting through the app's own request queue before the list opens. The sent greeting is
 * checked on the peer's side through heard.
 */
package com.pelvonor.chat.modules.new_user;

import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.new_user.dialog.AccostChatDialog;
import com.pelvonor.chat.utils.ApiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.ApiServer;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NewUserListTest {

    @Test
    public void theNewUsersShowAndAGreetingWithoutPresetsLeadsToSettingThemUp() throws Exception {
        ApiServer server = AppHost.start();
        // The peer signs up before the user logged in, so the list has a row to wait for.
        Peer.signUp(server, "13918000001", 2, "Newcomer");
        AppHost.signUp(server, "13918000002");
        NewUserListActicity page = Robolectric.buildActivity(NewUserListActicity.class).setup().get();
        waitFor("the new users", () -> {
            RecyclerView rv = page.findViewById(R.id.lrv_one_to_one_list);
            // The wait ends only once the list exists, has an adapter and holds a row; null is
            // returned while any of these is missing.
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 ? rv : null;
        });

        // With no greeting saved, say-hi leads to the custom greeting screen, which next takes as
        // the screen started.
        AppHost.click(page, R.id.tv_say_hi);
        next(page, MassTextingCustomActivity.class);
    }

    @Test
    public void aSavedGreetingIsOfferedWhenSayingHi() throws Exception {
        ApiServer server = AppHost.start();
        Peer freshface = Peer.signUp(server, "13918000003", 2, "Freshface");
        AppHost.signUp(server, "13918000004");
        // Fields of a picture greeting as passed to createAccostSetting: type 2, setting_id 0, the
        // text and the stored file's name.
        Map<String, String> picture = new HashMap<>();
        picture.put("type", "2");
        picture.put("setting_id", "0");
        picture.put("content", "hi there");
        picture.put("filename", "greet/hello.png");
        AtomicBoolean saved = new AtomicBoolean();
        // Only the success listener sets the flag, so a failed save shows as the wait below not
        // ending.
        MySingleton.getInstance().sendRequest(new NormalPostRequest(ApiUtils.createAccostSetting(),
                r -> saved.set(true), e -> { }, picture));
        waitFor("the greeting saved", saved::get);

        NewUserListActicity page = Robolectric.buildActivity(NewUserListActicity.class).setup().get();
        waitFor("the new users", () -> {
            RecyclerView rv = page.findViewById(R.id.lrv_one_to_one_list);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0;
        });
        AppHost.click(page, R.id.tv_say_hi);
        // The dialog is added by the list's fragment through its child fragment manager under the
        // tag accost, so it is looked up there.
        Fragment list = page.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        AccostChatDialog dialog = waitFor("the greeting dialog", () ->
                (AccostChatDialog) list.getChildFragmentManager().findFragmentByTag("accost"));
        // The dialog's list fills after the dialog opens, so it is waited on until it has an item;
        // exactly one is expected, the greeting saved above.
        RecyclerView greetings = waitFor("its greetings", () -> {
            RecyclerView rv = dialog.getView() == null ? null : dialog.getView().findViewById(R.id.rv_list);
            return rv != null && rv.getAdapter().getItemCount() > 0 ? rv : null;
        });
        assertEquals(1, greetings.getAdapter().getItemCount());

        // Advancing the paused looper's clock by 1100 ms lets timed tasks queued so far run before
        // the dialog's say-hi tap.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        dialog.getView().findViewById(R.id.tv_say_hi).performClick();
        waitFor("the greeting sent", () -> page.getString(R.string.greetings_sent_suc).equals(AppHost.lastToast()));
        // The peer receives a text message whose data carries data_type picture and the saved
        // filename, so the greeting went out as it was saved.
        JSONObject heard = freshface.heard("text");
        assertEquals("picture", heard.getJSONObject("data").getString("data_type"));
        assertEquals("greet/hello.png", heard.getJSONObject("data").getString("filename"));
    }
}
