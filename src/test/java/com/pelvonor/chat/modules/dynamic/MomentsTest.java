package com.pelvonor.chat.modules.dynamic;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.modules.PhoneLoginActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.renredex.imagepicker.bean.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MomentsTest {

    /** A photo picked from the gallery, as PublishTypeDialog hands the picked items on. */
    public static DynamicAddActivity1 compose(Activity from, int color) throws Exception {
        File photo = new File(from.getCacheDir(), "picked-" + color + ".png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(new ImageItem(photo.getAbsolutePath(), photo.getName(), System.currentTimeMillis()));
        Intent intent = new Intent(from, DynamicAddActivity1.class);
        intent.putExtra("images", (Serializable) items);
        return Robolectric.buildActivity(DynamicAddActivity1.class, intent).setup().get();
    }

    public static void post(DynamicAddActivity1 add, String text) {
        ((EditText) add.findViewById(R.id.et_content)).setText(text);
        click(add, R.id.tv_send);
        waitFor("the moment to be posted", add::isFinishing);
    }

    @Test
    public void aMomentWithAPhotoIsUploadedAndPosted() throws Exception {
        ApiServer server = AppHost.start();
        Activity main = AppHost.signUp(server, "13916000001");
        DynamicAddActivity1 add = compose(main, 0xFF3366CC);
        post(add, "第一条动态");

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(add).getResultCode());
        assertEquals(add.getString(R.string.new_post), AppHost.lastToast());
        DynamicActivity mine = Robolectric.buildActivity(DynamicActivity.class).setup().get();
        waitFor("the feed", () -> mine.findViewById(R.id.load_more_recycler_view) != null
                && ((androidx.recyclerview.widget.RecyclerView) mine.findViewById(R.id.load_more_recycler_view)).getAdapter().getItemCount() > 0);
    }

    /** Signs an existing user in again by phone, through the app's login screen. */
    public static MainActivity signIn(ApiServer server, String phone) {
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        click(login, R.id.tv_get_validate_code);
        String code = waitFor("the sms code", () -> server.sentCode(phone));
        ((EditText) login.findViewById(R.id.et_validate_code)).setText(code);
        click(login, R.id.tv_phoneLogin_sure);
        return AppHost.next(login, MainActivity.class);
    }

    /** The view showing exactly this text under root, or null. */
    public static TextView textView(View root, String text) {
        if (root instanceof TextView && !(root instanceof EditText) && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = textView(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row (a RecyclerView's child) holding view, or null. */
    public static View row(View view) {
        View v = view;
        while (v != null && !(v.getParent() instanceof RecyclerView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    /** Lays the screen out again, as the next frame would, so that lists bind their rows. */
    public static void frame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
    }

    /** Waits for a row of the screen's lists showing text. */
    public static View rowShowing(Activity activity, String text) {
        return waitFor("a row showing " + text, () -> {
            frame(activity);
            TextView v = textView(activity.getWindow().getDecorView(), text);
            return v == null || !v.isShown() ? null : row(v);
        });
    }

    @Test
    public void theMomentsTabListsOthersMomentsAndALikeIsGivenAndTakenBack() throws Exception {
        ApiServer server = AppHost.start();
        Activity author = AppHost.signUp(server, "13916000002");
        post(compose(author, 0xFFCC3366), "周末去爬山");
        MainActivity main = AppHost.signUp(server, "13916000003");

        click(main, R.id.tab_moments);
        View item = rowShowing(main, "周末去爬山");
        TextView likes = item.findViewById(R.id.tv_like_count);
        assertEquals("0", likes.getText().toString());
        item.findViewById(R.id.iv_fav).performClick();
        waitFor("the like", () -> "1".equals(((TextView) rowShowing(main, "周末去爬山").findViewById(R.id.tv_like_count)).getText().toString()));
        rowShowing(main, "周末去爬山").findViewById(R.id.iv_fav).performClick();
        waitFor("the like taken back", () -> "0".equals(((TextView) rowShowing(main, "周末去爬山").findViewById(R.id.tv_like_count)).getText().toString()));
    }

    @Test
    public void aCommentIsPostedOnTheDetailAndDeletedByItsAuthor() throws Exception {
        ApiServer server = AppHost.start();
        Activity author = AppHost.signUp(server, "13916000004");
        post(compose(author, 0xFF33CC66), "新买的相机");
        MainActivity main = AppHost.signUp(server, "13916000005");
        click(main, R.id.tab_moments);
        rowShowing(main, "新买的相机").findViewById(R.id.item_layout).performClick();
        DynamicDetailActivity detail = AppHost.next(main, DynamicDetailActivity.class);
        rowShowing(detail, "新买的相机");

        EditText input = detail.findViewById(R.id.et_input);
        input.setText("拍得真好");
        click(detail, R.id.btn_send);
        View comment = rowShowing(detail, "拍得真好");
        assertEquals(detail.getString(R.string.succeed), AppHost.lastToast());

        textView(comment, "拍得真好").performClick();
        Dialog sheet = waitFor("the comment menu", ShadowDialog::getLatestDialog);
        textView(sheet.getWindow().getDecorView(), detail.getString(R.string.delete)).performClick();
        waitFor("the comment to go", () -> {
            frame(detail);
            return textView(detail.getWindow().getDecorView(), "拍得真好") == null;
        });
    }
}
