/*
 * Mutable holder for one question detail: the admin_id, avatar, title and created_at_text strings,
 * plus two attachment lists. Photos are PhotoInfo filenames and videos are VideoInfo cover and url
 * pairs. Every field, including those of the nested classes, has a plain getter and setter, and
 * the list getters return the stored lists themselves.
 */
package com.pelvonor.chat.modules.me.model;

import java.util.List;

public class ContactUsQuestionDetail {

    private String admin_id;
    private String avatar;
    private String title;
    private String created_at_text;
    /**
     * Both lists stay null until they are set, so check for null before iterating; a detail
     * without attachments may hold null, not an empty list.
     */
    private List<PhotoInfo> photo_list;
    private List<VideoInfo> video_list;

    public String getAdmin_id() {
        return admin_id;
    }

    public void setAdmin_id(String admin_id) {
        this.admin_id = admin_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }

    public void setCreated_at_text(String created_at_text) {
        this.created_at_text = created_at_text;
    }

    public List<PhotoInfo> getPhoto_list() {
        return photo_list;
    }

    public void setPhoto_list(List<PhotoInfo> photo_list) {
        this.photo_list = photo_list;
    }

    public List<VideoInfo> getVideo_list() {
        return video_list;
    }

    public void setVideo_list(List<VideoInfo> video_list) {
        this.video_list = video_list;
    }

    /**
     * Static nested, so instances exist without an outer detail; each one wraps a single filename
     * string.
     */
    public static class PhotoInfo {

        private String filename;

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }
    }

    /**
     * Holds a video's cover and url as two separate strings; nothing here links them or checks
     * either one for null.
     */
    public static class VideoInfo {

        private String cover;
        private String url;

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
