package com.pelvonor.chat.modules.userinfo;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditUserInfoTest {

    /** Hands the finished screen's result back to the one that started it, as the system does. */
    private static void returnResult(Activity from, Activity to) {
        ShadowActivity done = Shadows.shadowOf(from);
        Shadows.shadowOf(to).receiveResult(from.getIntent(), done.getResultCode(), done.getResultIntent());
    }

    /** Waits for a text view (not an input) on screen whose text begins with text. */
    private static void shows(Activity activity, String text) {
        waitFor(text + " on screen", () -> {
            frame(activity);
            return begins(activity.getWindow().getDecorView(), text);
        });
    }

    private static boolean begins(View root, String text) {
        if (root instanceof TextView && !(root instanceof EditText)) {
            return ((TextView) root).getText().toString().startsWith(text);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (begins(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void theNicknameAndSignAreSavedAndShownAgain() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13716000021");
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();

        click(edit, R.id.ll_baseinfo_container);
        UserInfoEditActivity base = AppHost.next(edit, UserInfoEditActivity.class);
        EditText name = waitFor("the nickname", () -> {
            EditText et = base.findViewById(R.id.et_name_input);
            return et.getText().length() > 0 ? et : null;
        });
        name.setText("山间清风");
        click(base, R.id.tv_pink_right);
        waitFor("the nickname to be saved", base::isFinishing);
        returnResult(base, edit);
        shows(edit, "山间清风");

        click(edit, R.id.layout_bio);
        EditSignActivity sign = AppHost.next(edit, EditSignActivity.class);
        ((EditText) sign.findViewById(R.id.et_input)).setText("喜欢徒步和摄影");
        click(sign, R.id.tv_pink_right);
        waitFor("the sign to be saved", sign::isFinishing);
        returnResult(sign, edit);
        shows(edit, "喜欢徒步和摄影");

        EditUserInfoActivity again = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        shows(again, "山间清风");
        shows(again, "喜欢徒步和摄影");
    }

    @Test
    public void anEmptyNicknameIsNotSaved() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13716000022");
        UserInfoEditActivity base = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        EditText name = waitFor("the nickname", () -> {
            EditText et = base.findViewById(R.id.et_name_input);
            return et.getText().length() > 0 ? et : null;
        });
        name.setText("");
        click(base, R.id.tv_pink_right);

        assertEquals(base.getString(R.string.please_input_nickname), AppHost.lastToast());
        assertFalse(base.isFinishing());
    }
}
