package com.pelvonor.chat;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.modules.GenderSelectActivity;
import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.modules.PhoneLoginActivity;
import com.pelvonor.chat.modules.SplashActivity2;
import com.pelvonor.chat.modules.index.ADHelper;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import stubserver.ApiServer;

/**
 * The host's part in running the app under Robolectric, and no more: a process named as the app's
 * (MyApplication reads its name from /proc/&lt;pid&gt;/cmdline), the stub API server on this machine with
 * the "api.host" setting pointing at it, the MQTT service bound when the app binds it (the broker is
 * Debian's mosquitto on 127.0.0.1:1883), and a looper that runs while the app's requests come back.
 * Tests that use it run with {@code @LazyApplication(ON)}, so that MyApplication is created after
 * {@link #start()}.
 */
public final class AppHost {

    private static Process appProcess;
    private static ApiServer server;
    /** The screens next has opened in this test, destroyed once finished by leaveScreens, as the system does. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    private AppHost() {
    }

    public static synchronized ApiServer start() throws IOException {
        screens.clear();
        if (appProcess == null || !appProcess.isAlive()) {
            appProcess = new ProcessBuilder("bash", "-c", "exec -a com.laolaiyue.dating cat").start();
            Runtime.getRuntime().addShutdownHook(new Thread(appProcess::destroy));
        }
        ShadowProcess.setPid((int) appProcess.pid());
        if (server == null) {
            server = ApiServer.start(0);
        }
        System.setProperty("api.host", server.baseUrl());
        System.setProperty("oss.endpoint", "http://127.0.0.1:" + server.port());
        Application app = RuntimeEnvironment.getApplication();
        for (boolean idle = false; !idle; ) {
            try {
                ShadowLooper.idleMainLooper();
                idle = true;
            } catch (NullPointerException e) {
                // A client bound before the service is registered here (one left by the previous
                // test; there may be several) is handed no binder; that stale client is dropped.
                if (!e.getStackTrace()[0].getClassName().startsWith("org.eclipse.paho")) {
                    throw e;
                }
            }
        }
        MqttService mqtt = Robolectric.buildService(MqttService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), mqtt.onBind(new Intent()));
        return server;
    }

    /** Lets the main looper run until the condition holds, at most thirty seconds. */
    public static <T> T waitFor(String what, Supplier<T> condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * The next activity of that type that {@code from} starts, created and resumed as the system
     * would; screens of other types started before it (a late answer's pop-up) are passed over.
     */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A next(Activity from, Class<A> type) {
        Intent intent = waitFor(type.getSimpleName() + " to be started", () -> {
            for (Intent started; (started = Shadows.shadowOf(from).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && type.getName().equals(started.getComponent().getClassName())) {
                    return started;
                }
            }
            return null;
        });
        ActivityController<A> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The screen a banner (or room icon) with that action opens, as a tap on it does. */
    public static <A extends Activity> A openByBanner(Activity from, String action, Class<A> type) {
        Ad_list.AdListBean.CustomBean banner = new Ad_list.AdListBean.CustomBean();
        banner.setAction(action);
        ADHelper.setClick(from, banner);
        return next(from, type);
    }

    /** A tap, a second after whatever came before (the app ignores taps closer than that). */
    public static void click(Activity activity, int id) {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A tap on a view, a second after whatever came before, as click does. */
    public static void tap(View view) {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A finger drags the list, one drag after another, until it goes no further: towards its end
     * for direction 1, back to its start for -1. It is held still before it lifts, so the list does
     * not fling; frames are drawn between drags, as on a phone.
     */
    public static void swipeToEnd(View list, int direction) {
        swipeUntil(list, direction, () -> false);
    }

    /** As swipeToEnd, the finger stopping as soon as the condition holds. */
    public static void swipeUntil(View list, int direction, Supplier<Boolean> done) {
        for (int drags = 0; drags < 100; drags++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (done.get() || !list.canScrollVertically(direction)) return;
            int[] at = new int[2];
            list.getLocationInWindow(at);
            float x = at[0] + list.getWidth() / 2f;
            float from = at[1] + list.getHeight() * (direction > 0 ? 0.8f : 0.2f);
            float by = list.getHeight() * 0.6f * -direction;
            View window = list.getRootView();
            long t = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
            for (int step = 1; step <= 10; step++) {
                window.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, from + by * step / 10, 0));
            }
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, x, from + by, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, from + by, 0));
        }
    }

    /** Whether the view shows whole inside its window, where a finger can reach it. */
    public static boolean wholeInWindow(View view) {
        Rect seen = new Rect();
        View window = view.getRootView();
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(seen)
                && seen.width() == view.getWidth() && seen.height() == view.getHeight()
                && new Rect(0, 0, window.getWidth(), window.getHeight()).contains(seen);
    }

    /** The view under root that shows exactly this text, or null. */
    public static View viewShowing(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewShowing(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The item with this text in the dialog on screen (a bottom menu), once it shows. */
    public static View dialogItem(String text) {
        return waitFor("the item " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() ? viewShowing(d.getWindow().getDecorView(), text) : null;
        });
    }

    /**
     * The screens a test left open close as a person closes them, so that nothing of one test is
     * laid out in the next: back on each dialog still showing, back on a room until it is left;
     * the screens that finished are destroyed.
     */
    public static void leaveScreens() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) dialogs.get(i).onBackPressed();
        }
        for (ActivityController<?> screen : screens) {
            for (int back = 0; back < 5 && screen.get() instanceof BaseRoomActivity && !screen.get().isFinishing(); back++) {
                screen.get().onBackPressed();
                ShadowLooper.idleMainLooper();
            }
            if (screen.get().isFinishing()) {
                IBinder window = screen.get().getWindow().getDecorView().getWindowToken();
                screen.pause().stop().destroy();
                // As on a phone, the popups still on a destroyed screen go with it.
                if (window != null) WindowManagerGlobal.getInstance().closeAll(window, null, null);
            }
        }
        screens.clear();
        ShadowLooper.idleMainLooper();
    }

    /** App singletons outlive a test: the user leaves the room's screens, then the room, and signs out. */
    public static void leaveRoomAndSignOut() {
        leaveScreens();
        if (PreferenceManager.getInstance().getUserId() > 0) {
            RoomController.getInstance().logoutBeforeRoom();
            RoomController.getInstance().setClose(true);
            RoomController.getInstance().setNeedFloat(false);
            PreferenceManager.getInstance().setUserToken("");
            PreferenceManager.getInstance().setUserId(0);
            MqttReceiver.getInstance().close();
        }
        // An answer still on its way is dropped, so it lays nothing out in the next test.
        MySingleton.getInstance().getRequestQueue().cancelAll(request -> true);
    }

    /**
     * Whether the app's chat connection has subscribed to the room's topic (the app's log tells it,
     * once the test has turned it on with Log.setDebug(true)).
     */
    public static boolean subscribedTo(int roomId) {
        boolean asked = false;
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("MqttReceiver")) {
            if (l.msg.startsWith("subscribe before unsubscribe: ") && l.msg.matches(".*/room/" + roomId + "[],].*")) {
                asked = true;
            } else if (asked && "subscribe onSuccess".equals(l.msg)) {
                return true;
            }
        }
        return false;
    }

    /** The text of the last toast shown; the app's toasts carry it in a view of their own. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(com.lihang.R.id.message)).getText().toString();
    }

    /**
     * Signs a new user up by phone through the app's own screens, from SplashActivity2 to
     * MainActivity (as StartTest does), and returns the main screen. The app's singletons outlive
     * a test: the login of an earlier test is dropped first, as on a fresh install.
     */
    public static MainActivity signUp(ApiServer server, String phone) {
        GenderSelectActivity gender = toGenderSelect(server, phone);
        click(gender, R.id.iv_male);
        click(gender, R.id.tv_next);
        return next(gender, MainActivity.class);
    }

    /** As {@link #signUp(ApiServer, String)}, up to the gender page of a new user. */
    public static GenderSelectActivity toGenderSelect(ApiServer server, String phone) {
        PreferenceManager.getInstance().clear();
        MqttReceiver.getInstance().close();
        SplashActivity2 splash =
                Robolectric.buildActivity(SplashActivity2.class).setup().get();
        LoginActivity login = next(splash, LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        click(login, R.id.tv_phone);
        PhoneLoginActivity phoneLogin = next(login, PhoneLoginActivity.class);
        ((EditText) phoneLogin.findViewById(R.id.et_phone)).setText(phone);
        click(phoneLogin, R.id.tv_get_validate_code);
        String code = waitFor("the sms code", () -> server.sentCode(phone));
        ((EditText) phoneLogin.findViewById(R.id.et_validate_code)).setText(code);
        click(phoneLogin, R.id.tv_phoneLogin_sure);
        return next(phoneLogin, GenderSelectActivity.class);
    }
}
