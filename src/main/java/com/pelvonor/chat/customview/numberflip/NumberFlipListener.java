package com.pelvonor.chat.customview.numberflip;

/**
 * Told when a NumberFlipView has flipped all the way to the number it was given.
 */
public interface NumberFlipListener {
    void onFlipFinish();
}
