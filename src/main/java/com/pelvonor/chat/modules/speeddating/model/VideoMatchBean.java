/*
 * Plain bean, not Serializable, with six fields, whose equality and hash depend only on id.
 * isIntegrity reports whether the two fields that must be filled, id and dating_play_url, both
 * hold text.
 */
package com.pelvonor.chat.modules.speeddating.model;

import android.text.TextUtils;

public class VideoMatchBean {
    private String id;
    private int open_magisk;
    private String cover;
    private String nickname;
    private String dating_play_url;
    private String video_match_text;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getOpen_magisk() {
        return open_magisk;
    }

    public void setOpen_magisk(int open_magisk) {
        this.open_magisk = open_magisk;
    }

    public String getDating_play_url() {
        return dating_play_url;
    }

    public void setDating_play_url(String dating_play_url) {
        this.dating_play_url = dating_play_url;
    }

    public String getVideo_match_text() {
        return video_match_text;
    }

    public void setVideo_match_text(String video_match_text) {
        this.video_match_text = video_match_text;
    }

    /**
     * TextUtils.equals treats two null ids as equal, so two beans both without an id match each
     * other.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof VideoMatchBean) {
            VideoMatchBean bean = ((VideoMatchBean) obj);
            return TextUtils.equals(id, bean.getId());
        }
        return false;
    }

    /**
     * Kept consistent with equals: a null id hashes to 0 and equal ids give equal hashes.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * True only when both strings are non-null and non-empty; for example id "7" with
     * dating_play_url "" gives false, as does a null id.
     */
    public boolean isIntegrity() {
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(dating_play_url);
    }
}
