/*
 * Shows a full-screen confirmation dialog with an icon, a title and content text, closed by its
 * confirm button. show builds the dialog on first use, or rebuilds it when an earlier one exists
 * and the context is a live Activity. It then fills the three views and displays the dialog.
 */
package com.pelvonor.chat.modules.protect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.laolaiyue.dating.R;

public class ProtectOpenSuccessPopView {

    private Dialog win;
    private ImageView iv_icon;
    private TextView tv_title;
    private TextView tv_content;

    /**
     * The dialog is shown only when context is an Activity that is not finishing and the dialog is
     * not already showing; for any other context the views are filled but nothing appears.
     */
    public void show(final Context context, int iconId, String title, final String content) {
        if (win != null) {
            if (context instanceof Activity && !((Activity) context).isFinishing() && win != null && win.getContext() != null) {
                win.dismiss();
                win = null;
            }
        }

        if (win == null) {
            ViewGroup parent = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.protect_open_success_pop_view, null);
            win = new Dialog(context, R.style.Dialog_Fullscreen);
            win.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            win.requestWindowFeature(Window.FEATURE_NO_TITLE);
            win.setContentView(parent);

            Window window = win.getWindow();
            window.setWindowAnimations(R.style.AppBaseTheme);
            iv_icon = win.findViewById(R.id.iv_icon);
            tv_title = win.findViewById(R.id.tv_title);
            tv_content = win.findViewById(R.id.tv_content);
            // Confirm only dismisses the dialog; the Dialog and its views stay in the fields for
            // the next show call on this instance.
            win.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    win.dismiss();
                }
            });
        }
        iv_icon.setImageResource(iconId);
        tv_title.setText(title);
        tv_content.setText(content);
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing() && !win.isShowing()) {
                win.show();
            }
        }
    }

}
