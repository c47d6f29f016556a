/*
 * Groups a ClubCreateIntroBean, which holds one intro string, with a ClubData object. Both
 * references are null until their setters run.
 */
package com.pelvonor.chat.model;

public class CreateFansGroupIntroData {

    private ClubCreateIntroBean club_create_intro;
    private ClubData club_data;

    public ClubCreateIntroBean getClub_create_intro() {
        return club_create_intro;
    }

    public void setClub_create_intro(ClubCreateIntroBean club_create_intro) {
        this.club_create_intro = club_create_intro;
    }

    public ClubData getClub_data() {
        return club_data;
    }

    public void setClub_data(ClubData club_data) {
        this.club_data = club_data;
    }

    /**
     * Static nested, so it can be built without an enclosing CreateFansGroupIntroData instance.
     */
    public static class ClubCreateIntroBean {

        private String intro;

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

    }
}
