package com.pelvonor.chat.modules.me.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One app language: a language code and an optional country code, e.g. "zh" and "CN". Two models
 * are the same language when their language tags ("zh-CN", or "en" without a country) match.
 */
public class LanguageModel implements Serializable {

    private String language;
    private String country;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * The language tag in the form the app stores it: language and country joined by "-", or the
     * language alone when there is no country.
     */
    public String getLanguageStr() {
        String lang = language == null ? "" : language;
        return TextUtils.isEmpty(country) ? lang : lang + "-" + country;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LanguageModel)) {
            return false;
        }
        return getLanguageStr().equals(((LanguageModel) o).getLanguageStr());
    }

    @Override
    public int hashCode() {
        return getLanguageStr().hashCode();
    }
}
