package com.tencent.qcloud.timchat.utils;

import android.media.MediaRecorder;

import com.pelvonor.common.log.Log;

import java.io.File;

/**
 * Records the microphone to an AAC file in the chat cache. Each recording gets a new file.
 */
public class RecorderUtil {

    private static final String TAG = "RecorderUtil";

    private MediaRecorder mRecorder;
    private String mFilePath;
    private long startTime;
    private long timeInterval;
    private boolean isRecording;

    public RecorderUtil() {
    }

    /**
     * Starts a new recording. A recording still running is stopped first.
     */
    public void startRecording() {
        if (isRecording) {
            stopRecording();
        }
        mFilePath = FileUtil.getCacheFilePath("voice_" + System.currentTimeMillis() + ".aac");
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
            isRecording = true;
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            Log.e(TAG, "startRecording failed: " + e);
            releaseRecorder();
            new File(mFilePath).delete();
            mFilePath = null;
            timeInterval = 0;
        }
    }

    /**
     * Stops the recording and keeps its length. A recording too short to hold data is dropped by
     * the recorder; its file is deleted.
     */
    public void stopRecording() {
        if (!isRecording) {
            return;
        }
        isRecording = false;
        timeInterval = System.currentTimeMillis() - startTime;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopRecording failed: " + e);
            new File(mFilePath).delete();
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Path of the last recording, or null before the first one or if it failed to start.
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * Length of the last finished recording in seconds.
     */
    public long getTimeInterval() {
        return timeInterval / 1000;
    }
}
