/*
 * Singleton over the private SharedPreferences file "chat_cache". It stores counters and
 * timestamps that control video-dating popups, a time for potential notifications, and a time per
 * user for the video-call guide. init must be called with a Context before getInstance. One shared
 * editor handles every write, and each setter commits at once. A no-response count that reaches 4
 * records a no-pop time. canPopDatingVideo refuses for the rest of that day and clears the mark
 * and both counters once the day has passed.
 */
package com.pelvonor.chat.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvonor.chat.utils.OtherUtils;

public class ChatPreferenceManager {

    private static final String PREFERENCE_NAME = "chat_cache";

    private static final String _KEY_CHAT_VIDEO_GUIDE_ = "_KEY_CHAT_VIDEO_GUIDE_";
    private static final String _KEY_POP_VIDEO_NO_RESPONSE_COUNT_ = "_KEY_POP_VIDEO_NO_RESPONSE_COUNT_";
    private static final String _KEY_POP_VIDEO_NO_POP_ = "_KEY_POP_VIDEO_NO_POP_";
    //reject video dating 
    private static final String _KEY_POP_VIDEO_REJECT_COUNT_ = "_KEY_POP_VIDEO_REJECT_COUNT_";

    private static final String _KEY_NOTIFY_POTENTIAL_ = "_KEY_NOTIFY_POTENTIAL_";

    /**
     * Static, yet assigned by the private constructor, which only init calls, and only once.
     */
    private static ChatPreferenceManager mPreferenceManager;
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor editor;


    /**
     * False while a no-pop mark from today stands. Otherwise a mark from an earlier day and both
     * counters are cleared and the result is true, so a new day starts from zero. A stored 0 means
     * no mark, so the result is true and the counters are kept.
     */
    public boolean canPopDatingVideo() {
        long noPopTime = mSharedPreferences.getLong(_KEY_POP_VIDEO_NO_POP_, 0);
        long now = System.currentTimeMillis();
        boolean isSameDay = OtherUtils.isSameDay(noPopTime, now);
        if (isSameDay) {
            return false;
        } else {
            if (noPopTime != 0) {
                // Clearing the mark alongside the counters means the next call sees 0 and skips
                // this reset.
                editor.putLong(_KEY_POP_VIDEO_NO_POP_, 0).commit();
                resetPopVideoNoRespCount();
                resetPopVideoRejectCount();
            }
            return true;
        }
    }

    public int getPopVideoNoRespCount() {
        return mSharedPreferences.getInt(_KEY_POP_VIDEO_NO_RESPONSE_COUNT_, 0);
    }

    public void updatePopVideoNoRespCount() {
        int noResponseCount = getPopVideoNoRespCount();
        noResponseCount++;
        // The count and the possible no-pop mark are both staged on the editor and written
        // together by the single commit below. Example: a stored 3 becomes 4, which also stamps
        // the current time.
        editor.putInt(_KEY_POP_VIDEO_NO_RESPONSE_COUNT_, noResponseCount);
        //no-response count >= 4: stop popping for the rest of the day
        if (noResponseCount >= 4) {
            // Each further no-response at or above 4 restamps the mark with the current time.
            editor.putLong(_KEY_POP_VIDEO_NO_POP_, System.currentTimeMillis());
        }
        editor.commit();
    }


    public void resetPopVideoNoRespCount() {
        editor.putInt(_KEY_POP_VIDEO_NO_RESPONSE_COUNT_, 0).commit();
    }

    public int getPopVideoRejectCount() {
        return mSharedPreferences.getInt(_KEY_POP_VIDEO_REJECT_COUNT_, 0);
    }

    public void updatePopVideoRejectCount() {
        int rejectCount = getPopVideoRejectCount();
        rejectCount++;
        // This count has no limit here, and this class reads it only through the getter and the
        // reset.
        editor.putInt(_KEY_POP_VIDEO_REJECT_COUNT_, rejectCount).commit();
    }

    public void resetPopVideoRejectCount() {
        editor.putInt(_KEY_POP_VIDEO_REJECT_COUNT_, 0).commit();
    }

    public long getPotentialNotifyTime() {
        return mSharedPreferences.getLong(_KEY_NOTIFY_POTENTIAL_, 0);
    }

    public void setPotentialNotifyTime() {
        editor.putLong(_KEY_NOTIFY_POTENTIAL_, System.currentTimeMillis()).commit();
    }

    public long getLastShowVideoCallGuideTime(String uid) {
        // The key is the prefix followed by the uid, so each user has a separate time. 0 means the
        // guide was never recorded for that user.
        return mSharedPreferences.getLong(_KEY_CHAT_VIDEO_GUIDE_ + uid, 0);
    }

    public void setLastShowVideoCallGuideTime(String uid) {
        editor.putLong(_KEY_CHAT_VIDEO_GUIDE_ + uid, System.currentTimeMillis()).commit();
    }


    private ChatPreferenceManager(Context cxt) {
        mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    synchronized public static void init(Context cxt) {
        // Calls after the first one are ignored, including calls with a different Context.
        if (mPreferenceManager == null) {
            mPreferenceManager = new ChatPreferenceManager(cxt);
        }
    }

    synchronized public static ChatPreferenceManager getInstance() {
        if (mPreferenceManager == null) {
            // Fails loudly when called before init, instead of returning null.
            throw new RuntimeException("please init first!");
        }
        return mPreferenceManager;
    }

}
