/*
 * Shows the input_tag_dialog layout in a platform Dialog, and its three constructors pass the
 * context, theme or cancel settings straight to Dialog.
 */
package com.pelvonor.chat.modules.userinfo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.laolaiyue.dating.R;

public class InputTagDialog extends Dialog implements View.OnClickListener {

    protected InputTagDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public InputTagDialog(Context context) {
        super(context);
    }

    public InputTagDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set in onCreate, which Dialog runs when the dialog is first created or
        // shown, so its views do not exist right after construction.
        setContentView(R.layout.input_tag_dialog);
    }

}
