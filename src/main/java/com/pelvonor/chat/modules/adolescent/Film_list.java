/*
 * Holds a data list of film entries, each with a name, cover and video_url. Neither class is
 * Serializable, and getData returns the held list, which is null until setData runs.
 */
package com.pelvonor.chat.modules.adolescent;

import java.util.List;

/**
 * One page of the teen-mode film list.
 */
public class Film_list {

    private List<FilmDataBean> data;

    public List<FilmDataBean> getData() {
        return data;
    }

    public void setData(List<FilmDataBean> data) {
        this.data = data;
    }

    public static class FilmDataBean {

        private String name;
        private String cover;
        private String video_url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        /**
         * The accessors name the bean property videoUrl, not video_url, so a mapper working by
         * property names matches videoUrl.
         */
        public String getVideoUrl() {
            return video_url;
        }

        public void setVideoUrl(String video_url) {
            this.video_url = video_url;
        }
    }
}
