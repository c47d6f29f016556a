package com.pelvonor.chat.bdface;

/**
 * The access token of the face service, as parsed by AccessTokenParser: the raw response, the
 * token, and its lifetime in seconds.
 */
public class AccessToken {

    private String json;
    private String accessToken;
    private int expiresIn;

    public void setJson(String json) {
        this.json = json;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }
}
