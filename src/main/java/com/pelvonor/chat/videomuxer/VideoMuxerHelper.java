/*
 * Runs one mux job that puts an audio track onto a video and passes its outcome to the UI thread.
 * startMux calls muxStart on the caller's thread. VideoMuxer then runs the work on a background
 * thread and calls back into this object as its VideoCodecListener. Both callbacks are reposted to
 * the main-looper Handler before they reach the VideoMuxListener.
 */
package com.pelvonor.chat.videomuxer;

import android.os.Handler;
import android.os.Looper;

import com.pelvonor.chat.videomuxer.listener.VideoCodecListener;
import com.pelvonor.chat.videomuxer.listener.VideoMuxListener;
import com.pelvonor.chat.videomuxer.video.VideoMuxer;

public class VideoMuxerHelper implements VideoCodecListener {

    private String mInputVideoPath;
    private String mInputAudioPath;
    private String mOutPath;
    private int mVideoDuration;
    private VideoMuxListener mListener;

    /**
     * Static, so every helper shares one handler bound to the main thread, whichever thread
     * created it.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public VideoMuxerHelper(String inputVideoPath,String inputAudioPath,int videoDuration,String outpPath){
        mInputAudioPath = inputAudioPath;
        mInputVideoPath = inputVideoPath;
        mVideoDuration = videoDuration;
        mOutPath = outpPath;
    }


    public void startMux(VideoMuxListener listener){
        mListener = listener;
        if (mListener != null) mListener.muxStart();
        VideoMuxer videoMuxer = new VideoMuxer();
        videoMuxer.startMux(mOutPath, mInputVideoPath, mInputAudioPath, this);
    }

    @Override
    public void muxFail() {
        mHandler.post(() -> {
            if (mListener != null) mListener.muxFail();
        });
    }

    @Override
    public void muxSucceed(String path) {
        mHandler.post(() -> {
            if (mListener != null) mListener.muxSucceed(path);
        });
    }
}
