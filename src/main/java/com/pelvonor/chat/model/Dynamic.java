/*
 * Collects one posted item: its ids, text, counters, creator, creation text and the lists of
 * comments, photos, videos and likes attached to it. Every field has a matching getter and setter
 * that store and return values unchanged, with no checks or derived values. The nested Video class
 * follows the same pattern and holds url, cover, length and pixel width and height for one clip.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Dynamic implements Serializable {
    /**
     * id is an int while uid is a String, so the two identifiers are not interchangeable, and uid
     * is never parsed here.
     */
    private int id;
    private String uid;
    private String content;
    private int comment_count;
    /**
     * Nothing here ties the size of comment_list to comment_count, so the list may hold more or
     * fewer entries than the count says.
     */
    private List<Comment> comment_list;
    private User created_by_user;
    private String created_at_text;
    /**
     * like_count and like_at are plain ints that default to 0 when never set, and this class does
     * not change them when likes is set.
     */
    private int like_count;
    private int like_at;
    /**
     * Declared as ArrayList rather than List, so setPhoto_list accepts only an ArrayList or a
     * subclass, unlike setVideo_list and setLikes.
     */
    private ArrayList<Photo> photo_list;
    private List<Video> video_list;
    private List<Likes_info> likes;
    /**
     * An int, not a boolean; any value can be stored, and this class attaches no meaning to it or
     * to auth_video_filename.
     */
    private int is_video_auth;
    private String auth_video_filename;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public List<Comment> getComment_list() {
        return comment_list;
    }

    public void setComment_list(List<Comment> comment_list) {
        this.comment_list = comment_list;
    }

    public User getCreated_by_user() {
        return created_by_user;
    }

    public void setCreated_by_user(User created_by_user) {
        this.created_by_user = created_by_user;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }

    public void setCreated_at_text(String created_at_text) {
        this.created_at_text = created_at_text;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getLike_at() {
        return like_at;
    }

    public void setLike_at(int like_at) {
        this.like_at = like_at;
    }

    public ArrayList<Photo> getPhoto_list() {
        return photo_list;
    }

    public void setPhoto_list(ArrayList<Photo> photo_list) {
        this.photo_list = photo_list;
    }

    public List<Video> getVideo_list() {
        return video_list;
    }

    public void setVideo_list(List<Video> video_list) {
        this.video_list = video_list;
    }

    public List<Likes_info> getLikes() {
        return likes;
    }

    public void setLikes(List<Likes_info> likes) {
        this.likes = likes;
    }

    public int getIs_video_auth() {
        return is_video_auth;
    }

    public void setIs_video_auth(int is_video_auth) {
        this.is_video_auth = is_video_auth;
    }

    public String getAuth_video_filename() {
        return auth_video_filename;
    }

    public void setAuth_video_filename(String auth_video_filename) {
        this.auth_video_filename = auth_video_filename;
    }

    public static class Video implements Serializable {
        private String url;
        private String cover;
        /**
         * length is a String while width and height are ints that default to 0, so a Video whose
         * size was never set reports 0 by 0.
         */
        private String length;
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
