/*
 * Shows the config's missing-picture placeholder as the moving picture at first. In both
 * directions it then asks the config's image loader to load the source image at the same position
 * into that TransferImage, with the placeholder shown while it loads.
 */
package com.pelvonor.chat.modules.video;

import android.graphics.drawable.Drawable;

import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.view.image.TransferImage;

/**
 * No thumbnail, but the video's picture is already on the device: it is loaded into the
 * transfer picture.
 */
class VideoLocalThumState extends VideoTransferState {

    VideoLocalThumState(VideoLayout videoLayout) {
        super(videoLayout);
    }

    @Override
    Drawable getPicture(int position) {
        return getMissPlaceHolder();
    }

    @Override
    TransferImage createTransferIn(int position) {
        TransferImage image = super.createTransferIn(position);
        // The load starts after super has added the image and begun the move, so the placeholder
        // from getPicture shows until the loader delivers.
        load(image, position);
        return image;
    }

    @Override
    TransferImage transferOut(int position) {
        TransferImage image = super.transferOut(position);
        load(image, position);
        return image;
    }

    private void load(TransferImage image, int position) {
        TransferConfig config = videoLayout.getTransConfig();
        // With no source list, or a position past its end, nothing is loaded and the image keeps
        // the placeholder.
        if (config.isSourceEmpty() || position >= config.getSourceImageList().size()) {
            return;
        }
        config.getImageLoader().showImage(config.getSourceImageList().get(position), image, getMissPlaceHolder(), null);
    }
}
