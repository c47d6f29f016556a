/*
 * Callback that receives the new poster height as an int whenever a change is reported.
 */
package com.pelvonor.chat.listener;

public interface PosterHeightListener {

    void onHeightChange(int posterHeight);
}
