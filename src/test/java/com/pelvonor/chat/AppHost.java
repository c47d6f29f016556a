package com.pelvonor.chat;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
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

    private AppHost() {
    }

    public static synchronized ApiServer start() throws IOException {
        if (appProcess == null || !appProcess.isAlive()) {
            appProcess = new ProcessBuilder("bash", "-c", "exec -a com.laolaiyue.dating cat").start();
            Runtime.getRuntime().addShutdownHook(new Thread(appProcess::destroy));
        }
        ShadowProcess.setPid((int) appProcess.pid());
        if (server == null) {
            server = ApiServer.start(0);
        }
        System.setProperty("api.host", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        MqttService mqtt = Robolectric.buildService(MqttService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), mqtt.onBind(new Intent()));
        return server;
    }

    /** Lets the main looper run until the condition holds, at most ten seconds. */
    public static <T> T waitFor(String what, Supplier<T> condition) {
        long end = System.currentTimeMillis() + 10_000;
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

    /** The next activity that {@code from} starts, created and resumed as the system would. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A next(Activity from, Class<A> type) {
        Intent intent = waitFor(type.getSimpleName() + " to be started", () -> {
            Intent started = Shadows.shadowOf(from).peekNextStartedActivity();
            return started != null && type.getName().equals(started.getComponent().getClassName()) ? started : null;
        });
        Shadows.shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A tap, a second after whatever came before (the app ignores taps closer than that). */
    public static void click(Activity activity, int id) {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The text of the last toast shown; the app's toasts carry it in a view of their own. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(com.lihang.R.id.message)).getText().toString();
    }
}
