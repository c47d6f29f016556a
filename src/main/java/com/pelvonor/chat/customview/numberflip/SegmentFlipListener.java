/*
 * A callback that reports the text a segment flip ended on.
 */
package com.pelvonor.chat.customview.numberflip;

/**
 * 更新完成监听接口
 */

public interface SegmentFlipListener {
    void onFlipEnd(String toText);
}
