package com.pelvonor.chat;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records events worth looking at later (crashes, failed cross-room requests, unexpected data):
 * each report goes to the log and is appended with its time to files/event_report.log. The file
 * is started afresh once it passes 512 KB.
 */
public class EventReport {

    private static final String TAG = "EventReport";
    private static final String FILE_NAME = "event_report.log";
    private static final long MAX_SIZE = 512 * 1024;

    public static void report(String message) {
        Log.e(TAG, String.valueOf(message));
        append(String.valueOf(message));
    }

    public static void report(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        Log.e(TAG, "report", throwable);
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        append(sw.toString());
    }

    private static synchronized void append(String text) {
        Context context = MyApplication.applicationContext;
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), FILE_NAME);
        boolean append = !file.exists() || file.length() < MAX_SIZE;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(time + " " + text + "\n");
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
        }
    }
}
