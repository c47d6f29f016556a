/*
 * Checks the invite page for a signed-up user. It has to show the user's id as the invitation
 * code, hold three posters with the middle one current, and copy the code to the clipboard with a
 * success toast.
 */
package com.pelvonor.chat.modules.apprentice;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InviteFriendActivityTest {

    /**
     * Clears the token and user id after the test so that later tests start signed out.
     */
    @After
    public void logOut() {
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserId(0);
    }

    @Test
    public void theInvitationCodeAndPostersShowAndTheCodeIsCopied() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13919000041");
        // The invitation code is the user's id, as stored by signUp.
        String code = String.valueOf(PreferenceManager.getInstance().getUserId());
        // Opened as the recruit task opens it for a user who has a master.
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        // The posters show the code too, in views of the same id: the page's own is the one
        // showing the bare code.
        TextView codeView = waitFor("the invitation code", () -> textView(invite.getWindow().getDecorView(), code));
        assertEquals(R.id.tv_invitation_code, codeView.getId());
        ViewPager posters = invite.findViewById(R.id.viewpager);
        // Three posters, with the pager opened on index 1, the middle of the three.
        assertEquals(3, posters.getAdapter().getCount());
        assertEquals(1, posters.getCurrentItem());

        // Copying has to both toast the success string and leave exactly the code as the
        // clipboard's first item.
        click(invite, R.id.tv_copy);
        assertEquals(invite.getString(R.string.copy_success), AppHost.lastToast());
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().equals(code));
    }
}
