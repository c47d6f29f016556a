package com.pelvonor.chat.modules.video;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.view.image.TransferImage;

import java.util.List;

/**
 * How the video page opens from (and closes back to) the picture it was opened from: a
 * TransferImage with that picture moves between the thumbnail's place and the full screen while
 * the video itself is hidden. The states differ in which picture they show.
 */
abstract class VideoTransferState {
    protected final VideoLayout videoLayout;

    VideoTransferState(VideoLayout videoLayout) {
        this.videoLayout = videoLayout;
    }

    /**
     * The picture of the video at this position, or null.
     */
    abstract Drawable getPicture(int position);

    /**
     * Puts the transfer picture over the page and moves it in; the page shows the video when it
     * has arrived.
     */
    TransferImage createTransferIn(int position) {
        TransferImage image = newTransferImage(position);
        image.transformIn();
        return image;
    }

    /**
     * Moves the transfer picture back out to the thumbnail; the page is reset when it is gone.
     */
    TransferImage transferOut(int position) {
        TransferImage image = newTransferImage(position);
        image.transformOut();
        return image;
    }

    private TransferImage newTransferImage(int position) {
        TransferConfig config = videoLayout.getTransConfig();
        TransferImage image = new TransferImage(videoLayout.getContext());
        image.setDuration(config.getDuration());
        image.setOnTransferListener(videoLayout.getTransListener());
        ImageView thumbnail = getThumbnail(position);
        if (thumbnail != null && thumbnail.isShown()) {
            int[] location = new int[2];
            thumbnail.getLocationOnScreen(location);
            image.setOriginalInfo(location[0], location[1], thumbnail.getWidth(), thumbnail.getHeight());
        } else {
            image.setOriginalInfo(0, 0, 0, 0);
        }
        Drawable picture = getPicture(position);
        if (picture != null) {
            image.setImageDrawable(picture);
        }
        videoLayout.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return image;
    }

    ImageView getThumbnail(int position) {
        List<ImageView> originImages = videoLayout.getTransConfig().getOriginImageList();
        if (originImages == null || position < 0 || position >= originImages.size()) {
            return null;
        }
        return originImages.get(position);
    }

    /**
     * The config's placeholder for a picture not there (yet), or null.
     */
    Drawable getMissPlaceHolder() {
        int res = videoLayout.getTransConfig().getMissPlaceHolder();
        return res != 0 ? videoLayout.getContext().getResources().getDrawable(res, null) : null;
    }
}
