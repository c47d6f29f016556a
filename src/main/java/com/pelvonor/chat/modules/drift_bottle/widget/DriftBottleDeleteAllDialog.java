/*
 * Confirmation dialog for removing all of the user's bottles. The layout is inflated and set in
 * the constructor, so the ids looked up in onCreate already exist. Tapping the backdrop root or
 * cancel only dismisses the dialog. Confirm asks the hosting DriftBottleMyBottleActivity to
 * deleteAllBottle and then closes.
 */
package com.pelvonor.chat.modules.drift_bottle.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.drift_bottle.DriftBottleMyBottleActivity;

public class DriftBottleDeleteAllDialog extends Dialog implements View.OnClickListener {
    private Context mContext;

    public DriftBottleDeleteAllDialog(Context context) {
        super(context, R.style.dialog);
        // The context is kept so that onClick can reach back to the hosting activity.
        mContext = context;
        View viewDialog = getLayoutInflater().inflate(R.layout.dialog_drift_bottle_delete_all, null);
        super.setContentView(viewDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.dialog_delete_bottle_root).setOnClickListener(this);
        findViewById(R.id.dialog_delete_bottle_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_delete_bottle_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_delete_bottle_cancel:
            // The root view is the dimmed backdrop, so tapping outside the panel acts like cancel.
            case R.id.dialog_delete_bottle_root:
                dismiss();
                break;

            case R.id.dialog_delete_bottle_confirm:
                // When the dialog was built with any other context, confirm does nothing and the
                // dialog stays open.
                if (mContext instanceof DriftBottleMyBottleActivity) {
                    ((DriftBottleMyBottleActivity) mContext).deleteAllBottle();
                    dismiss();
                }
                break;
        }
    }
}
