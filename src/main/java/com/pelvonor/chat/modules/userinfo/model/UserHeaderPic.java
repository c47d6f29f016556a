package com.pelvonor.chat.modules.userinfo.model;

import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.Video;

/**
 * One page of the picture banner on a user's home page: a photo, or a video shown by its cover.
 */
public class UserHeaderPic {

    private boolean picture;
    private Photo photo;
    private Video video;

    public boolean isPicture() {
        return picture;
    }

    public void setPicture(boolean picture) {
        this.picture = picture;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     * The file shown on the page: the photo's file, or the video's cover file.
     */
    public String getPictureUrl() {
        if (picture) {
            return photo == null ? null : photo.getFilename();
        }
        return video == null ? null : video.getCover_filename();
    }
}
