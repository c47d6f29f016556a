/*
 * Full-width dialog that offers to open the system settings page where the user allows this app to
 * draw over other apps. Both buttons dismiss it; only the confirm button first launches that page
 * for this package.
 */
package com.tencent.qcloud.timchat.pop;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.laolaiyue.dating.R;

/**
 * Asks the user to allow drawing over other apps, which the message popup needs, and opens the
 * system page for it.
 */
public class DrawOverlaysPermissionDialog extends Dialog implements View.OnClickListener {

    public DrawOverlaysPermissionDialog(Context context) {
        // The shared dialog style; onCreate then widens the window.
        super(context, R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_draw_overlays_permission);
        Window win = getWindow();
        if (win != null) {
            WindowManager.LayoutParams lp = win.getAttributes();
            // Widened to the screen width after setContentView; height follows the content.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
        }
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            // The "package:" URI opens the settings entry for this app rather than the general
            // list.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getContext().getPackageName()));
            // Starting an activity from a non-activity context needs a new task.
            if (!(getContext() instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // startActivity throws ActivityNotFoundException when no settings screen handles the
            // action; the error is logged and the dialog still closes.
            try {
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for either button, so cancel only closes.
        dismiss();
    }
}
