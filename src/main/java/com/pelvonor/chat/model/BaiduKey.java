/*
 * Carries four strings named for an API key, a secret key, a license ID and a license file name,
 * with plain accessors and no checks. Nothing here loads, validates or protects the values, and
 * each is null until set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class BaiduKey implements Serializable {
    private String apiKey;
    private String secretKey;
    private String licenseID;
    private String licenseFileName;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getLicenseID() {
        return licenseID;
    }

    public void setLicenseID(String licenseID) {
        this.licenseID = licenseID;
    }

    public String getLicenseFileName() {
        return licenseFileName;
    }

    public void setLicenseFileName(String licenseFileName) {
        this.licenseFileName = licenseFileName;
    }
}
