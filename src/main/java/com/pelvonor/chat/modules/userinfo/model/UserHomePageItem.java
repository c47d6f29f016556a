/*
 * One row of a user's home page list. The type given to the constructor cannot be changed
 * afterwards. The other fields are filled through setters as the row needs: header pictures, the
 * user, photo and video lists with their limit flags, gifts, interests and tags. Any field that is
 * not set stays null or false.
 */
package com.pelvonor.chat.modules.userinfo.model;

import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.gift.model.GiftEnty;
import java.util.List;

public class UserHomePageItem {

    /**
     * Set only in the constructor; there is no setter.
     */
    private int type;
    private String title;
    private boolean showArrow;
    private User user;
    private boolean me;
    private List<UserHeaderPic> headerPics;
    private List<Photo> photos;
    private boolean limitPhoto;
    private List<Video> videos;
    private boolean limitVideo;
    private List<GiftEnty> gifts;
    private List<UserTag> interests;

    private int subType;
    private List<UserTag> tags;

    public UserHomePageItem(int type) {
        this.type = type;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setTags(List<UserTag> tags) {
        this.tags = tags;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isMe() {
        return me;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public List<UserHeaderPic> getHeaderPics() {
        return headerPics;
    }

    public void setHeaderPics(List<UserHeaderPic> headerPics) {
        this.headerPics = headerPics;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public boolean isLimitPhoto() {
        return limitPhoto;
    }

    public void setLimitPhoto(boolean limitPhoto) {
        this.limitPhoto = limitPhoto;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    public boolean isLimitVideo() {
        return limitVideo;
    }

    public void setLimitVideo(boolean limitVideo) {
        this.limitVideo = limitVideo;
    }

    public List<GiftEnty> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftEnty> gifts) {
        this.gifts = gifts;
    }

    public List<UserTag> getInterests() {
        return interests;
    }

    public void setInterests(List<UserTag> interests) {
        this.interests = interests;
    }
}
