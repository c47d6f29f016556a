/*
 * Robolectric tests of the me tab's identity pages, driven against a stub API server. Each test
 * signs up a fresh number, opens the me tab's auth list and follows one card. The phone card must
 * show the signed-up number masked. The real-name form must refuse a wrong id and a missing bank
 * card before it starts the face check with the entered id and name.
 */
package com.pelvonor.chat.modules.me;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.rowShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.face.IdentityCardAuthActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.userinfo.AuthListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AuthNameTest {

    /**
     * Runs after every test and clears the stored token and user id, so the next test's sign-up
     * starts from a signed-out state.
     */
    @After
    public void logOut() {
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserId(0);
    }

    @Test
    public void thePhoneCardShowsTheNumberSignedUpWithMasked() throws Exception {
        ApiServer server = AppHost.start();
        // The number signed up here is the one the phone card must later show masked.
        MainActivity main = AppHost.signUp(server, "13919000052");
        click(main, R.id.tab_me);
        rowShowing(main, main.getString(R.string.my_auth_list)).performClick();
        AuthListActivity list = next(main, AuthListActivity.class);
        // The auth list shows its content only once its own data has arrived, so the card is
        // tapped after that.
        waitFor("the list", () -> list.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        click(list, R.id.card_mobile_auth);
        BindPhoneActivity bind = next(list, BindPhoneActivity.class);
        // The first three and last four digits are kept and the middle four are masked:
        // 13919000052 becomes 139 + **** + 0052.
        assertEquals("139****0052", ((TextView) bind.findViewById(R.id.tvHasBindNumber)).getText().toString());
    }

    @Test
    public void theRealNameFormChecksTheIdAndBankCardThenGoesToTheFaceCheck() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13919000051");
        click(main, R.id.tab_me);
        rowShowing(main, main.getString(R.string.my_auth_list)).performClick();
        AuthListActivity list = next(main, AuthListActivity.class);
        click(list, R.id.card_name_auth);
        AuthNameActivity2 form = next(list, AuthNameActivity2.class);
        // The form's user/info answer writes the stored name and id number into the fields (empty
        // for a new user) and hides the loading view: type only after it came back.
        waitFor("the form", () -> form.findViewById(R.id.status_view).getVisibility() == View.GONE);
        // A user who has never tried the check starts with three attempts left today.
        assertEquals("今日剩余认证次数：3", ((TextView) form.findViewById(R.id.tv_auth_rest_times)).getText().toString());

        ((EditText) form.findViewById(R.id.nameEdit)).setText("张三");
        ((EditText) form.findViewById(R.id.cardIdEdit)).setText("110105194912310021");
        // The test expects this id, ending in 0021, to be refused with a toast.
        click(form, R.id.commitButton);
        assertEquals(form.getString(R.string.id_number_not_correct), AppHost.lastToast());

        ((EditText) form.findViewById(R.id.cardIdEdit)).setText("11010519491231002X");
        // The id now differs only in its last character and passes, so the next required field,
        // the bank card, is asked for.
        click(form, R.id.commitButton);
        assertEquals(form.getString(R.string.input_your_bank_id_number), AppHost.lastToast());
        // peek leaves the queue untouched, so no face-check screen was started while any field was
        // refused.
        assertNull(Shadows.shadowOf(form).peekNextStartedActivity());

        ((EditText) form.findViewById(R.id.bankCardEdit)).setText("6222020200112233445");
        click(form, R.id.commitButton);
        // get takes the started intent off the queue, unlike the peek above.
        Intent face = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(IdentityCardAuthActivity.class.getName(), face.getComponent().getClassName());
        // The face check receives the id under the extra "ic_number" and the name under "name",
        // exactly as typed.
        assertEquals("11010519491231002X", face.getStringExtra("ic_number"));
        assertEquals("张三", face.getStringExtra("name"));
    }
}
