/*
 * Robolectric tests of profile editing, each with a newly signed-up user on the ApiServer:
 * nickname and sign, a city chosen by province and then city, the avatar and header pictures, and
 * refusal of an empty nickname. A finished screen's result is handed back to its caller by
 * returnResult, step by step along the chain of screens. Screens are checked by waiting for text
 * through shows, which draws a frame and searches TextViews. Persistence is checked by building a
 * fresh screen that must show the saved values. pick answers the system picker with a generated
 * PNG, and the row and text lookups come from MomentsTest.
 */
package com.pelvonor.chat.modules.userinfo;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.EditInfoPictureItemView;
import com.pelvonor.chat.modules.dynamic.MomentsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditUserInfoTest {

    /** Hands the finished screen's result back to the one that started it, as the system does. */
    private static void returnResult(Activity from, Activity to) {
        ShadowActivity done = Shadows.shadowOf(from);
        // The request intent is the finished screen's own getIntent, and the result code and data
        // are whatever it set before finishing.
        Shadows.shadowOf(to).receiveResult(from.getIntent(), done.getResultCode(), done.getResultIntent());
    }

    /** Waits for a text view (not an input) on screen whose text begins with text. */
    private static void shows(Activity activity, String text) {
        // Each retry draws a frame with MomentsTest.frame before searching the window's views.
        waitFor(text + " on screen", () -> {
            frame(activity);
            return begins(activity.getWindow().getDecorView(), text);
        });
    }

    private static boolean begins(View root, String text) {
        // EditText is excluded, so text typed into an input cannot satisfy the wait. Matching is
        // by prefix, so "深圳市" is also found in a TextView reading "深圳市 …".
        if (root instanceof TextView && !(root instanceof EditText)) {
            return ((TextView) root).getText().toString().startsWith(text);
        }
        // The search is depth first over children and stops at the first match; a leaf that is
        // neither kind gives false.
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
        // The nickname field is edited only once it is non-empty, that is, once the screen has
        // filled it.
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

        // A newly built screen must show both values again, which it cannot get from the results
        // handed back earlier.
        EditUserInfoActivity again = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        shows(again, "山间清风");
        shows(again, "喜欢徒步和摄影");
    }

    @Test
    public void theCityIsChosenByProvinceThenCityAndShownAgain() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13716000023");
        UserInfoEditActivity base = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        // A user with no city shows not_input at first.
        shows(base, base.getString(R.string.not_input));

        click(base, R.id.layout_country);
        UserInfoEditCitySelectProvinceActivity province = AppHost.next(base, UserInfoEditCitySelectProvinceActivity.class);
        row(province, "广东省").performClick();
        UserInfoEditCitySelectCityActivity city = AppHost.next(province, UserInfoEditCitySelectCityActivity.class);
        row(city, "深圳市").performClick();
        // Choosing a city finishes its screen at once; its result goes to the province screen,
        // which then finishes and passes its own result to base.
        assertTrue(city.isFinishing());
        returnResult(city, province);
        waitFor("the city to be saved", province::isFinishing);
        returnResult(province, base);
        shows(base, "深圳市");

        UserInfoEditActivity again = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        shows(again, "深圳市");
    }

    /** Answers the system picker that activity opened with a small PNG of this colour. */
    public static void pick(Activity activity, int color) throws Exception {
        // The file name carries the colour in hex, so different colours write different files:
        // 0xFF22AA66 gives header-ff22aa66.png.
        File photo = new File(activity.getCacheDir(), "header-" + Integer.toHexString(color) + ".png");
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Waits for the picker intent the activity started, then answers it with RESULT_OK and the
        // file's Uri.
        Intent picker = waitFor("the picker", () -> Shadows.shadowOf(activity).getNextStartedActivity());
        Shadows.shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    private static EditInfoPictureItemView slot(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void theAvatarIsChangedAndAHeaderPictureAddedThenDeleted() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13716000024");
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        // Waits for the avatar slot to hold a picture, so the avatar read next is the loaded one.
        waitFor("the profile", () -> slot(edit, R.id.layout_1).hasPicture());
        String before = PreferenceManager.getInstance().getUserAvatar();

        click(edit, R.id.layout_1);
        pick(edit, 0xFF22AA66);
        // The new avatar is the first stored value that is non-empty and differs from before;
        // layout_1 must then hold that filename.
        String avatar = waitFor("the new avatar", () -> {
            String now = PreferenceManager.getInstance().getUserAvatar();
            return now != null && !now.isEmpty() && !now.equals(before) ? now : null;
        });
        assertEquals(avatar, slot(edit, R.id.layout_1).getPhoto().filename);

        click(edit, R.id.layout_2);
        pick(edit, 0xFFAA2266);
        waitFor("the picture added", () -> slot(edit, R.id.layout_2).hasPicture());
        String picture = slot(edit, R.id.layout_2).getPhoto().filename;

        // A fresh screen must show both filenames, so both were stored.
        EditUserInfoActivity again = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        waitFor("the profile again", () -> slot(again, R.id.layout_1).hasPicture());
        assertEquals(avatar, slot(again, R.id.layout_1).getPhoto().filename);
        assertEquals(picture, slot(again, R.id.layout_2).getPhoto().filename);

        click(again, R.id.layout_2);
        // Tapping a filled header slot opens a menu, and its delete item is found by text.
        Dialog menu = waitFor("the picture menu", ShadowDialog::getLatestDialog);
        MomentsTest.textView(menu.getWindow().getDecorView(), again.getString(R.string.delete)).performClick();
        waitFor("the picture deleted", () -> !slot(again, R.id.layout_2).hasPicture());
        // A third screen built after the delete must show layout_2 empty.
        EditUserInfoActivity third = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        waitFor("the profile a third time", () -> slot(third, R.id.layout_1).hasPicture());
        assertFalse(slot(third, R.id.layout_2).hasPicture());
    }

    @Test
    public void aPictureAddedWhereOneWasDeletedShows() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13716000025");
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        waitFor("the profile", () -> slot(edit, R.id.layout_1).hasPicture());
        click(edit, R.id.layout_2);
        pick(edit, 0xFFAA2266);
        waitFor("the picture added", () -> slot(edit, R.id.layout_2).hasPicture());
        click(edit, R.id.layout_2);
        Dialog menu = waitFor("the picture menu", ShadowDialog::getLatestDialog);
        MomentsTest.textView(menu.getWindow().getDecorView(), edit.getString(R.string.delete)).performClick();
        waitFor("the picture deleted", () -> !slot(edit, R.id.layout_2).hasPicture());

        click(edit, R.id.layout_2);
        pick(edit, 0xFF2266AA);
        waitFor("the new picture", () -> slot(edit, R.id.layout_2).hasPicture());
        // After a delete and a re-add in the same slot, its animation view must be shown and its
        // add icon hidden.
        assertTrue(slot(edit, R.id.layout_2).getAnimationView().isShown());
        assertFalse(slot(edit, R.id.layout_2).findViewById(R.id.iv_add_icon).isShown());
    }

    /** The list row showing exactly text, once the list has it. */
    private static View row(Activity activity, String text) {
        // Each retry draws a frame and finds a TextView with exactly this text, returning its row
        // from MomentsTest.row, or null until it exists.
        return waitFor(text + " in the list", () -> {
            frame(activity);
            TextView v = MomentsTest.textView(activity.getWindow().getDecorView(), text);
            return v == null ? null : MomentsTest.row(v);
        });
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
        // Clearing the loaded nickname and saving must toast please_input_nickname and keep the
        // screen open.
        name.setText("");
        click(base, R.id.tv_pink_right);

        assertEquals(base.getString(R.string.please_input_nickname), AppHost.lastToast());
        assertFalse(base.isFinishing());
    }
}
