/*
 * Shows a random-user recommendation dialog through one process-wide instance, so the dialog
 * reference and the isShow flag are shared by every caller. show() returns early if a dialog is
 * already on screen, or if isSameDay reports that the time stored for the current user id falls on
 * the same day as now. While the video-chat popup is visible it retries every 5 seconds until that
 * popup is gone or the Activity is finishing. Otherwise it stores the current time, shows the
 * dialog and fills it, and isShow stays true until the dismiss listener clears it.
 */
package com.pelvonor.chat.modules.index;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.avchat.PopVideoChatHelper;
import com.pelvonor.chat.modules.index.Dialog.RandomUserListDialog;
import com.pelvonor.chat.modules.index.model.RecommendUser;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class PopRandomUserListHelper {

    private RandomUserListDialog randomUserListDialog;

    private boolean isShow = false;

    private boolean isF = true;

    /**
     * Holder idiom: INSTANCE is built when the JVM first initializes this nested class, which
     * happens on the first getInstance() call.
     */
    private static class SingletonHolder {
        private static final PopRandomUserListHelper INSTANCE = new PopRandomUserListHelper();
    }

    public static PopRandomUserListHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void show(final Context context, final List<RecommendUser.RecommendUserItem> recommend_user) {
        if (randomUserListDialog != null && randomUserListDialog.isShowing()) {
            return;
        }
        // A fresh dialog replaces the field before the day check, so the isShowing() test in the
        // next condition runs against this new, unshown dialog.
        randomUserListDialog = new RandomUserListDialog(context);
        if (OtherUtils.isSameDay(PreferenceManager.getInstance().getRandomUserListDialogShowTime(String.valueOf(PreferenceManager.getInstance().getUserId())),System.currentTimeMillis())
                || randomUserListDialog.isShowing()) {
            return;
        }
        if (PopVideoChatHelper.getInstance().isPopVideoShowing()) {
            // Handler() binds to the calling thread's looper. Each retry calls show() again, which
            // builds a new dialog and repeats the day and video-popup checks.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (context instanceof Activity && ((Activity) context).isFinishing()) {
                        return;
                    }
                    show(context,recommend_user);
                }
            },5000);
            isShow = false;
        } else {
            // The time is stored before the dialog appears, so a second call on the same day
            // returns at the day check even if this dialog is still open.
            PreferenceManager.getInstance().setRandomUserListDialogShowTime(String.valueOf(PreferenceManager.getInstance().getUserId()));
            randomUserListDialog.show();
            randomUserListDialog.setData(recommend_user);
            randomUserListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isShow = false;
                }
            });
            isShow = true;
        }
    }

    private void hide() {
        if (randomUserListDialog != null) {
            randomUserListDialog.dismiss();
        }
    }

    public boolean isShow() {
        return isShow;
    }
}
