/*
 * Serializable holder for a film's name and picture string. Both are set in the constructor and
 * can be changed through setters, and Serializable lets instances be stored in bundles or intent
 * extras.
 */
package com.pelvonor.chat.modules.adolescent;

import java.io.Serializable;

/**
 * 電影列表實體類。
 */

public class FilmInfo implements Serializable {
    private String mFilmName;//電影名稱
    private String mFilmPicture;//電影圖片

    public FilmInfo(String mFilmName, String mFilmPicture) {
        this.mFilmName = mFilmName;
        this.mFilmPicture = mFilmPicture;
    }

    public String getFilmName() {
        return mFilmName;
    }

    public void setFilmName(String mFilmName) {
        this.mFilmName = mFilmName;
    }

    public String getFilmPicture() {
        return mFilmPicture;
    }

    public void setFilmPicture(String mFilmPicture) {
        this.mFilmPicture = mFilmPicture;
    }
}
