// Stand-in for China Mobile one-key login's com.cmic.sso.sdk.AuthThemeConfig: the look of the carrier's login
// page. The Builder's chained setters record their arguments by setter name; the stand-in shows no page.
package com.cmic.sso.sdk;

import com.cmic.sso.sdk.auth.BackPressedListener;
import com.cmic.sso.sdk.auth.CheckBoxListener;
import com.cmic.sso.sdk.auth.LoginClickListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AuthThemeConfig {

    private final Map<String, Object[]> settings;

    private AuthThemeConfig(Map<String, Object[]> settings) {
        this.settings = Collections.unmodifiableMap(new HashMap<>(settings));
    }

    public static class Builder {

        private final Map<String, Object[]> settings = new HashMap<>();

        private Builder put(String name, Object... values) {
            settings.put(name, values);
            return this;
        }

        public Builder setStatusBar(int color, boolean lightColor) {
            return put("setStatusBar", color, lightColor);
        }

        public Builder setAuthLayoutResID(int layoutResId) {
            return put("setAuthLayoutResID", layoutResId);
        }

        public Builder setClauseLayoutResID(int layoutResId, String returnId) {
            return put("setClauseLayoutResID", layoutResId, returnId);
        }

        public Builder setNavTextSize(int size) {
            return put("setNavTextSize", size);
        }

        public Builder setNavTextColor(int color) {
            return put("setNavTextColor", color);
        }

        public Builder setNavColor(int color) {
            return put("setNavColor", color);
        }

        public Builder setNumberSize(int size, boolean bold) {
            return put("setNumberSize", size, bold);
        }

        public Builder setNumberColor(int color) {
            return put("setNumberColor", color);
        }

        public Builder setNumberOffsetX(int offsetX) {
            return put("setNumberOffsetX", offsetX);
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            return put("setNumFieldOffsetY", offsetY);
        }

        public Builder setNumFieldOffsetY_B(int offsetY) {
            return put("setNumFieldOffsetY_B", offsetY);
        }

        public Builder setLogBtnTextColor(int color) {
            return put("setLogBtnTextColor", color);
        }

        public Builder setLogBtnImgPath(String imgPath) {
            return put("setLogBtnImgPath", imgPath);
        }

        public Builder setLogBtnText(String text, int color, int size, boolean bold) {
            return put("setLogBtnText", text, color, size, bold);
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            return put("setLogBtnOffsetY", offsetY);
        }

        public Builder setLogBtnOffsetY_B(int offsetY) {
            return put("setLogBtnOffsetY_B", offsetY);
        }

        public Builder setLogBtn(int width, int height) {
            return put("setLogBtn", width, height);
        }

        public Builder setLogBtnMargin(int marginLeft, int marginRight) {
            return put("setLogBtnMargin", marginLeft, marginRight);
        }

        public Builder setCheckTipText(String text) {
            return put("setCheckTipText", text);
        }

        public Builder setBackPressedListener(BackPressedListener listener) {
            return put("setBackPressedListener", listener);
        }

        public Builder setLogBtnClickListener(LoginClickListener listener) {
            return put("setLogBtnClickListener", listener);
        }

        public Builder setCheckBoxListener(CheckBoxListener listener) {
            return put("setCheckBoxListener", listener);
        }

        public Builder setCheckedImgPath(String imgPath) {
            return put("setCheckedImgPath", imgPath);
        }

        public Builder setUncheckedImgPath(String imgPath) {
            return put("setUncheckedImgPath", imgPath);
        }

        public Builder setCheckBoxImgPath(String checkedImgPath, String uncheckedImgPath, int width, int height) {
            return put("setCheckBoxImgPath", checkedImgPath, uncheckedImgPath, width, height);
        }

        public Builder setPrivacyState(boolean checked) {
            return put("setPrivacyState", checked);
        }

        public Builder setPrivacyAlignment(String text, String clause1, String url1, String clause2, String url2, String clause3, String url3, String clause4, String url4) {
            return put("setPrivacyAlignment", text, clause1, url1, clause2, url2, clause3, url3, clause4, url4);
        }

        public Builder setPrivacyText(int size, int textColor, int clauseColor, boolean gravityCenter, boolean bold) {
            return put("setPrivacyText", size, textColor, clauseColor, gravityCenter, bold);
        }

        public Builder setClauseColor(int textColor, int clauseColor) {
            return put("setClauseColor", textColor, clauseColor);
        }

        public Builder setPrivacyMargin(int marginLeft, int marginRight) {
            return put("setPrivacyMargin", marginLeft, marginRight);
        }

        public Builder setPrivacyOffsetY(int offsetY) {
            return put("setPrivacyOffsetY", offsetY);
        }

        public Builder setPrivacyOffsetY_B(int offsetY) {
            return put("setPrivacyOffsetY_B", offsetY);
        }

        public Builder setCheckBoxLocation(int location) {
            return put("setCheckBoxLocation", location);
        }

        public Builder setAppLanguageType(int languageType) {
            return put("setAppLanguageType", languageType);
        }

        public Builder setPrivacyBookSymbol(boolean bookSymbol) {
            return put("setPrivacyBookSymbol", bookSymbol);
        }

        public Builder setAuthPageWindowMode(int width, int height) {
            return put("setAuthPageWindowMode", width, height);
        }

        public Builder setThemeId(int themeId) {
            return put("setThemeId", themeId);
        }

        public AuthThemeConfig build() {
            return new AuthThemeConfig(settings);
        }
    }
}
