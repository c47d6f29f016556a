/*
 * Wraps one DataBean of eight string fields with plain accessors and no logic. Six of them come in
 * white and night pairs (a plain webp pair, a fishing pair and a send pair) alongside the bare
 * send and fishing values. A caller choosing between the members of a pair has to pick the field
 * itself, since nothing here selects one.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Bottle implements Serializable {
    /**
     * Null until set, so getData().getSend() throws NullPointerException if the wrapper was never
     * filled.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be built without a Bottle instance.
     */
    public static class DataBean implements Serializable {
        private String send;
        private String fishing;
        private String white_webp;
        private String night_webp;
        private String fishing_white_webp;
        private String fishing_night_webp;
        private String white_send_webp;
        private String night_send_webp;

        public String getSend() {
            return send;
        }

        public void setSend(String send) {
            this.send = send;
        }

        public String getFishing() {
            return fishing;
        }

        public void setFishing(String fishing) {
            this.fishing = fishing;
        }

        public String getWhite_webp() {
            return white_webp;
        }

        public void setWhite_webp(String white_webp) {
            this.white_webp = white_webp;
        }

        public String getNight_webp() {
            return night_webp;
        }

        public void setNight_webp(String night_webp) {
            this.night_webp = night_webp;
        }

        public String getFishing_white_webp() {
            return fishing_white_webp;
        }

        public void setFishing_white_webp(String fishing_white_webp) {
            this.fishing_white_webp = fishing_white_webp;
        }

        public String getFishing_night_webp() {
            return fishing_night_webp;
        }

        public void setFishing_night_webp(String fishing_night_webp) {
            this.fishing_night_webp = fishing_night_webp;
        }

        public String getWhite_send_webp() {
            return white_send_webp;
        }

        public void setWhite_send_webp(String white_send_webp) {
            this.white_send_webp = white_send_webp;
        }

        public String getNight_send_webp() {
            return night_send_webp;
        }

        public void setNight_send_webp(String night_send_webp) {
            this.night_send_webp = night_send_webp;
        }
    }
}
