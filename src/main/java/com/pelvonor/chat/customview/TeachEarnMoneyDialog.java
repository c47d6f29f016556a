/*
 * Shows a full-width dialog with a text body and a go button; touching outside does not close it.
 * onCreate sets the layout and window size, then initView finds the body text view and wires the
 * button. The button opens TaskActivity1 and dismisses the dialog. setData fills the body from a
 * JSON object's "desc" field. Because tv_content is assigned only in initView, setData must be
 * called after the dialog has been created, typically after show().
 */
package com.pelvonor.chat.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.me.TaskActivity1;

import org.json.JSONObject;

public class TeachEarnMoneyDialog extends Dialog {
    private TextView tv_content;


    public TeachEarnMoneyDialog(Context context) {
        super(context);
    }

    public TeachEarnMoneyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TeachEarnMoneyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teach_earn_money_dialog);
        // Back-press cancelling is not changed here; only taps outside the window are ignored.
        setCanceledOnTouchOutside(false);
        Window dialogWindow = this.getWindow();
        // Width MATCH_PARENT with WRAP_CONTENT height stretches the dialog across the screen while
        // fitting its content vertically.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        initView();
    }

    public void initView() {
        tv_content = findViewById(R.id.tv_content);

        // Wrapped in NoDoubleClickListener with an argument of 100, and the dialog is dismissed
        // once the activity is started.
        findViewById(R.id.tv_go).setOnClickListener(new NoDoubleClickListener(100) {

            @Override
            public void onNoDoubleClick(View v) {
                getContext().startActivity(new Intent(getContext(), TaskActivity1.class));

                dismiss();
            }
        });

    }

    public void setData(JSONObject response) {
        // A null response leaves the body text unchanged; a missing "desc" key gives an empty
        // string from optString.
        if (response != null) {
            String desc = response.optString("desc");

            tv_content.setText(desc);
        }
    }
}
