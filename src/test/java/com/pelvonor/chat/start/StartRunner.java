/*
 * Walks the app's start as a person would: the launcher screen, checking the agreement, phone
 * login, gender choice, then the main screen. The SMS code is taken from the stub ApiServer.
 * Between steps, show settles the main looper, draws the window's decor view into a bitmap and
 * writes a numbered PNG. The screens counter keeps those files in the order they were taken.
 */
package com.pelvonor.chat.start;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.modules.GenderSelectActivity;
import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.modules.PhoneLoginActivity;
import com.pelvonor.chat.modules.SplashActivity2;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;

/**
 * The start, as a person goes through it: the launcher screen, the agreement, phone login with the
 * code the stub server prints, the sign-up steps, the main screen. Prints each screen's name and
 * saves what it shows in target/screens. Run by the README's start command; not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartRunner {

    /**
     * Counts the pictures taken so far; it is bumped before each name is built, so the first file
     * is numbered 01.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        ApiServer server = AppHost.start();
        SplashActivity2 splash = Robolectric.buildActivity(SplashActivity2.class).setup().get();
        show(splash);
        LoginActivity login = next(splash, LoginActivity.class);
        show(login);
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        click(login, R.id.tv_phone);
        PhoneLoginActivity phoneLogin = next(login, PhoneLoginActivity.class);
        // Set -Dphone to log in with another number; without it, the default number is used.
        String phone = System.getProperty("phone", "13912345678");
        ((EditText) phoneLogin.findViewById(R.id.et_phone)).setText(phone);
        click(phoneLogin, R.id.tv_get_validate_code);
        // Polls the stub server until it holds a code for this number; the code is then typed in
        // like a user would.
        String code = waitFor("the sms code", () -> server.sentCode(phone));
        ((EditText) phoneLogin.findViewById(R.id.et_validate_code)).setText(code);
        show(phoneLogin);
        click(phoneLogin, R.id.tv_phoneLogin_sure);
        GenderSelectActivity gender = next(phoneLogin, GenderSelectActivity.class);
        click(gender, R.id.iv_male);
        show(gender);
        click(gender, R.id.tv_next);
        MainActivity main = next(gender, MainActivity.class);
        // Moves the looper two seconds forward so work the main screen posts with a delay has run
        // before it is drawn.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        show(main);
    }

    private void show(Activity activity) throws IOException {
        // Runs the pending main-looper tasks so the picture shows the settled screen.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, which a decor view has before layout, so
        // each side is at least 1 pixel.
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode on the class makes this draw real pixels, not an empty bitmap.
        root.draw(new Canvas(picture));
        File dir = new File("target/screens");
        // mkdirs returns false if the folder already exists; the later write still works.
        dir.mkdirs();
        // %02d pads the count: screen 3 of LoginActivity becomes 03-LoginActivity.png, while 12
        // stays 12 and 100 gets three digits.
        File file = new File(dir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN " + screens + ": " + activity.getClass().getName() + " -> " + file);
    }
}
