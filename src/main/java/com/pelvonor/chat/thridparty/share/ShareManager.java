/*
 * Declares two static Facebook sharing entry points that take an activity and share details, one
 * of them also taking a bitmap.
 */
package com.pelvonor.chat.thridparty.share;

import android.app.Activity;
import android.graphics.Bitmap;

public class ShareManager {

    public static void shareToFacebook(Activity activity, ShareInfo shareModel, Bitmap bitmap) {

    }

    public static void shareToFacebookWebpage(Activity activity, ShareInfo shareInfo) {
        
    }
}
