/*
 * Turns a raw JSON response into an AccessToken, keeping the original text plus the access_token
 * and expires_in fields. Malformed JSON is rethrown as a FaceException with code 11000.
 */
package com.pelvonor.chat.bdface;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenParser implements Parser<AccessToken> {
    @Override
    public AccessToken parse(String string) throws FaceException {
        try {
            AccessToken accessToken = new AccessToken();
            accessToken.setJson(string);
            JSONObject jsonObject = new JSONObject(string);
            // optString and optInt return an empty string and 0 when a key is absent, so a
            // well-formed but incomplete response still parses without error.
            accessToken.setAccessToken(jsonObject.optString("access_token"));
            accessToken.setExpiresIn(jsonObject.optInt("expires_in"));
            return accessToken;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new FaceException(11000, "Json parse error", e);
        }
    }
}
