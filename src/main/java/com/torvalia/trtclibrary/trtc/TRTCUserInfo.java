/*
 * Holds a user id and stream id pair whose equality, hash and text form all use both fields, so
 * instances with the same user and stream match as set or map keys.
 */
package com.torvalia.trtclibrary.trtc;

import android.text.TextUtils;

public class TRTCUserInfo {

    public String userId;
    public String streamId;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TRTCUserInfo) {
            return TextUtils.equals(userId, ((TRTCUserInfo) obj).userId) && TextUtils.equals(streamId, ((TRTCUserInfo) obj).streamId);
        }
        return super.equals(obj);

    }

    @Override
    public int hashCode() {
        // A null field counts as hash 0, which agrees with TextUtils.equals treating two nulls as
        // equal.
        return 31 * (userId == null ? 0 : userId.hashCode()) + (streamId == null ? 0 : streamId.hashCode());
    }

    @Override
    public String toString() {
        return "TRTCUserInfo{" +
                "userId='" + userId + '\'' +
                ", streamId='" + streamId + '\'' +
                '}';
    }
}
