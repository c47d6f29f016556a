/*
 * Callback from the background mux job: failure, or success with the output path.
 */
package com.pelvonor.chat.videomuxer.listener;

public interface VideoCodecListener {

    void muxFail();

    void muxSucceed(String path);

}
