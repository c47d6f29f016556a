/*
 * Starts each mux job on a new thread that runs VideoMuxerRunnable, so startMux returns at once
 * and the listener is called from that thread.
 */
package com.pelvonor.chat.videomuxer.video;

import com.pelvonor.chat.videomuxer.listener.VideoCodecListener;

public class VideoMuxer {

    public void startMux(String outPath,String videoInputPath,String audioInputPath,VideoCodecListener listener){
        VideoMuxerRunnable videoMuxerRunnable = new VideoMuxerRunnable(outPath,videoInputPath,audioInputPath,listener);
        Thread videMuxer = new Thread(videoMuxerRunnable);
        videMuxer.start();
    }

}
