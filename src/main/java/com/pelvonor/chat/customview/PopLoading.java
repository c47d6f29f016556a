/*
 * Shows a shared animated loading dialog for an Activity and hides it again. show builds the
 * dialog once and starts its frame animation. hide, called with the same Activity, dismisses the
 * dialog and drops both the dialog and the singleton, so the next getInstance starts fresh. Both
 * calls catch and print any exception instead of throwing it.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;

public class PopLoading {
    private Dialog popupWindow;
    private String text;

    private static PopLoading _instance;

    public static PopLoading getInstance() {
        if (_instance == null)
            _instance = new PopLoading();
        return _instance;
    }

    public PopLoading setText(String str) {
        this.text = str;
        return _instance;
    }

    public void show(final Context activity) {
        // A null context returns at once, before any dialog is built.
        if (activity == null)
            return;
        try {
            if (popupWindow == null) {
                View layout = LayoutInflater.from(activity).inflate(R.layout.customview_poploading, null);

                final ImageView iv = (ImageView) layout.findViewById(R.id.imageView_title);

                iv.setImageDrawable(activity.getResources().getDrawable(R.drawable.loading_anim));

                popupWindow = new Dialog(activity, R.style.Dialog_Not_Fullscreen); //创建提示框
                popupWindow.setContentView(layout);
                popupWindow.getWindow().setWindowAnimations(R.style.AppBaseTheme);

                // The drawable set above is read back as a frame animation and started, so its
                // frames play while the dialog is up.
                AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
                animationDrawable.start();
            } else {
                // On a repeat show from the dialog's own Activity, the dialog is dismissed first.
                // The isShowing check below then passes, and the dialog is shown again.
                if (activity == OtherUtils.scanForActivity(popupWindow.getContext())) {
                    popupWindow.dismiss();
                }
            }

            if (activity instanceof Activity) {
                if (!((Activity) activity).isFinishing() && !popupWindow.isShowing()) {
                    popupWindow.show();//显示对话框
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hide(Context activity) {
        if (activity == null)
            return;
        if (activity instanceof Activity) {
            try {
                // Only the owning Activity can hide the dialog. When that Activity is finishing,
                // dismiss is skipped but the references are still cleared, so the next show builds
                // a new dialog.
                if (popupWindow != null && activity == OtherUtils.scanForActivity(popupWindow.getContext())) {
                    if (!((Activity) activity).isFinishing()) {
                        popupWindow.dismiss();
                    }
                    popupWindow = null;
                    _instance = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
