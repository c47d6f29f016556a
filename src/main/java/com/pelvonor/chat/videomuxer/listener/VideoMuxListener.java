/*
 * Caller-facing callbacks: the mux starts, then either fails or succeeds with the output path.
 */
package com.pelvonor.chat.videomuxer.listener;

public interface VideoMuxListener {

    void muxStart();

    void muxFail();

    void muxSucceed(String path);
}
