/*
 * Event object holding one string, the new video path, set from the constructor argument.
 */
package com.pelvonor.chat.modules.videoauth.model;

public class UpdateAuthVideoEvent {
    public String newVideoPath;
    public UpdateAuthVideoEvent(String url) {
        newVideoPath = url;
    }
}
