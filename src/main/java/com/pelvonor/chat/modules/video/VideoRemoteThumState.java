package com.pelvonor.chat.modules.video;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The video was opened from a thumbnail on the screen: its picture is moved.
 */
class VideoRemoteThumState extends VideoTransferState {

    VideoRemoteThumState(VideoLayout videoLayout) {
        super(videoLayout);
    }

    @Override
    Drawable getPicture(int position) {
        ImageView thumbnail = getThumbnail(position);
        if (thumbnail != null && thumbnail.getDrawable() != null) {
            Drawable.ConstantState state = thumbnail.getDrawable().getConstantState();
            return state != null ? state.newDrawable() : thumbnail.getDrawable();
        }
        return getMissPlaceHolder();
    }
}
