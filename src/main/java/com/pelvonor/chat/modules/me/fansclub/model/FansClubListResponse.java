/*
 * Holds the reply of the fan-club list call: an intro block and a list of FansClubModel entries,
 * each filled through its setter and read back through its getter. The accessors keep the fields'
 * underscore names, so each bean property name equals its field name.
 */
package com.pelvonor.chat.modules.me.fansclub.model;

import java.util.List;

/**
 * 粉丝团列表API响应对象
 */
public class FansClubListResponse {
    /**
     * Null until set.
     */
    private FansClubIntro club_intro;
    private List<FansClubModel> join_club_list;

    public FansClubIntro getClub_intro() {
        return club_intro;
    }

    public void setClub_intro(FansClubIntro club_intro) {
        this.club_intro = club_intro;
    }

    public List<FansClubModel> getJoin_club_list() {
        return join_club_list;
    }

    public void setJoin_club_list(List<FansClubModel> join_club_list) {
        this.join_club_list = join_club_list;
    }

    /**
     * 粉丝团介绍
     */
    public class FansClubIntro {
        private String detail_name;
        private String intro;

        public String getDetail_name() {
            return detail_name;
        }

        public void setDetail_name(String detail_name) {
            this.detail_name = detail_name;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }
    }
}
