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
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContactUsTest {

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

        click(ask, R.id.tv_submit);
        assertEquals(ask.getString(R.string.enter_your_feedback), AppHost.lastToast());
        assertFalse(ask.isFinishing());

        ((EditText) ask.findViewById(R.id.et_content)).setText("充值没有到账");
        click(ask, R.id.tv_submit);
        waitFor("the question sent", ask::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(ask).getResultCode());
        Shadows.shadowOf(contactUs).receiveResult(
                new Intent(contactUs, AddQuestionActivity.class), Activity.RESULT_OK, null);

        rowShowing(contactUs, "充值没有到账").performClick();
        ContactUsDetailActivity thread = next(contactUs, ContactUsDetailActivity.class);
        TextView title = rowShowing(thread, "充值没有到账").findViewById(R.id.tv_title);
        assertTrue(title.isShown());

        ChatInput input = thread.findViewById(R.id.input_panel);
        input.setText("订单号 20261214");
        textView(input, "发送").performClick();
        rowShowing(thread, "订单号 20261214");
        assertEquals("", input.getText().toString());
    }
}
