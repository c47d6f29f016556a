// Stand-in for the WuTa beauty SDK demo's com.benqu.demo.wutasdk.WTBeauty, which drives the camera preview and
// recording of a beauty screen: the camera is a device the JVM lacks, so it opens none and draws nothing. When a
// recording stops, the file it was given holds an MP4 with no pictures: a file type box and a movie header (moov/mvhd)
// with the time from start to stop as its duration, which the FFmpegMediaMetadataRetriever stand-in reads back.
package com.benqu.demo.wutasdk;

import android.app.Activity;
import android.util.Log;

import com.benqu.wutasdk.WTSDK;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WTBeauty {

    private Activity activity;
    private boolean frontCamera = true;
    private String recordFile;
    private long recordStart;

    public void initData(Activity activity) {
        this.activity = activity;
        WTSDK.sdk.start(activity, new int[3]);
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void onResume() {
        if (activity != null) {
            WTSDK.sdk.resume(activity, new int[3]);
        }
    }

    public void onPause() {
        WTSDK.sdk.pause();
    }

    public void onDestroy() {
        recordFile = null;
        activity = null;
        WTSDK.sdk.destroy();
    }

    public void startRecordFile(String filename) {
        recordFile = filename;
        recordStart = System.currentTimeMillis();
    }

    public void stopRecordFile() {
        if (recordFile == null) {
            return;
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(recordFile))) {
            out.writeInt(16);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0); // version 0, no flags
            out.writeInt(0); // created
            out.writeInt(0); // modified
            out.writeInt(1000); // time scale: milliseconds
            out.writeInt((int) (System.currentTimeMillis() - recordStart));
            out.writeInt(0x10000); // rate 1.0
            out.writeShort(0x100); // volume 1.0
            out.write(new byte[10]);
            for (int m : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) { // identity matrix
                out.writeInt(m);
            }
            out.write(new byte[24]);
            out.writeInt(1); // next track id
        } catch (IOException e) {
            Log.w("WTBeauty", "cannot write " + recordFile, e);
        }
        recordFile = null;
    }
}
