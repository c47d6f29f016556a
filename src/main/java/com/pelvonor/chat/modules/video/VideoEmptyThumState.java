package com.pelvonor.chat.modules.video;

import android.graphics.drawable.Drawable;

/**
 * Neither a thumbnail nor the picture is at hand: the placeholder stands in for it.
 */
class VideoEmptyThumState extends VideoTransferState {

    VideoEmptyThumState(VideoLayout videoLayout) {
        super(videoLayout);
    }

    @Override
    Drawable getPicture(int position) {
        return getMissPlaceHolder();
    }
}
