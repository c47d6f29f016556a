/*
 * Keeps per-user on/off flags in a private SharedPreferences file named "saveInfo2", separate from
 * the one that PreferenceManager uses. Each key is a fixed prefix with the current user id from
 * PreferenceManager appended, so every flag is read and written for whichever user is current at
 * call time. init must run before getInstance. Every setter commits synchronously through one
 * editor shared by the whole class.
 */
package com.pelvonor.chat;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager2 {
    private static final String PREFERENCE_NAME = "saveInfo2";
    private static final String _FIRST_PAY_CLOSE_ = "_first_pay_close_";
    private static final String _AVCHAT_MASK_ = "_avchat_mask_";
    private static final String _AVCHAT_KAN_TA_ = "_avchat_kan_ta_";
    private static final String _AVCHAT_MASK_TIPS_ = "_avchat_mask_tips_";
    private static final String _TURNTABLE_SEND_GIFT_TIPS_ = "_turntable_send_gift_Tips_";
    private static final String _OTHER_ROOM_GRAND_PRIZE_JUMP_TIPS_ = "_other_room_grand_prize_jump_tips_";
    private static final String _LUCKY_STAR_GIFT_TIPS_ = "_lucky_star_gift_tips_";
    /**
     * Both are static and are assigned only in the constructor, so the preferences and the single
     * reused editor stay fixed for the life of the process.
     */
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor editor;
    private static PreferenceManager2 mPreferenceManager;

    private PreferenceManager2(Context cxt) {
        mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    /**
     * Only the first call builds the instance; later calls, even with another Context, are
     * ignored.
     */
    public static synchronized void init(Context cxt) {
        if (mPreferenceManager == null) {
            mPreferenceManager = new PreferenceManager2(cxt);
        }
    }

    /**
     * Throws RuntimeException until init has been called at least once.
     */
    public static synchronized PreferenceManager2 getInstance() {
        if (mPreferenceManager == null) {
            throw new RuntimeException("please init first!");
        }

        return mPreferenceManager;
    }

    public void setFirstPayClose(boolean isClose) {
        // With a user id of 42 the key becomes "_first_pay_close_42"; commit writes to disk before
        // returning, and its boolean result is ignored.
        editor.putBoolean(_FIRST_PAY_CLOSE_ + PreferenceManager.getInstance().getUserId(), isClose).commit();
    }

    public boolean getFirstPayClose() {
        // An unstored key reads as false, so a new user starts with this flag off.
        return mSharedPreferences.getBoolean(_FIRST_PAY_CLOSE_ + PreferenceManager.getInstance().getUserId(), false);
    }

    public void setAvchatMask(boolean b) {
        editor.putBoolean(_AVCHAT_MASK_ + PreferenceManager.getInstance().getUserId(), b).commit();
    }

    public boolean getAvchatMask() {
        return mSharedPreferences.getBoolean(_AVCHAT_MASK_ + PreferenceManager.getInstance().getUserId(), false);
    }

    public void setAvchatKanTa(boolean b) {
        editor.putBoolean(_AVCHAT_KAN_TA_ + PreferenceManager.getInstance().getUserId(), b).commit();
    }

    public boolean getAvchatKanTa() {
        // Unlike the mask flag above, this one defaults to true when nothing has been stored yet.
        return mSharedPreferences.getBoolean(_AVCHAT_KAN_TA_ + PreferenceManager.getInstance().getUserId(), true);
    }

    public void setAvchatMaskTips(boolean b) {
        editor.putBoolean(_AVCHAT_MASK_TIPS_ + PreferenceManager.getInstance().getUserId(), b).commit();
    }

    public boolean getAvchatMaskTips() {
        // This and the three tip flags below all default to true until set to false for the
        // current user id.
        return mSharedPreferences.getBoolean(_AVCHAT_MASK_TIPS_ + PreferenceManager.getInstance().getUserId(), true);
    }

    public void setTurntableSendGiftTips(boolean b) {
        editor.putBoolean(_TURNTABLE_SEND_GIFT_TIPS_ + PreferenceManager.getInstance().getUserId(), b).commit();
    }

    public boolean getTurntableSendGiftTips() {
        return mSharedPreferences.getBoolean(_TURNTABLE_SEND_GIFT_TIPS_ + PreferenceManager.getInstance().getUserId(), true);
    }

    public void setOtherRoomGrandPrizeJumpTips(boolean b) {
        editor.putBoolean(_OTHER_ROOM_GRAND_PRIZE_JUMP_TIPS_ + PreferenceManager.getInstance().getUserId(), b).commit();
    }

    public boolean getOtherRoomGrandPrizeJumpTips() {
        return mSharedPreferences.getBoolean(_OTHER_ROOM_GRAND_PRIZE_JUMP_TIPS_ + PreferenceManager.getInstance().getUserId(), true);
    }

    public void setLuckyStarGiftTips(boolean b) {
        editor.putBoolean(_LUCKY_STAR_GIFT_TIPS_ + PreferenceManager.getInstance().getUserId(), b).commit();
    }

    public boolean getLuckyStarGiftTips() {
        // Flags saved under an earlier user id stay in the file, but this lookup no longer sees
        // them once the id changes.
        return mSharedPreferences.getBoolean(_LUCKY_STAR_GIFT_TIPS_ + PreferenceManager.getInstance().getUserId(), true);
    }
}
