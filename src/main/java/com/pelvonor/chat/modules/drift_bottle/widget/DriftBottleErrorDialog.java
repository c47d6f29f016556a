/*
 * Shows a message in a dialog that closes when the backdrop or the image is tapped. The text is
 * stored by the constructor and written into the view in onCreate, once the content view set in
 * the constructor is in place.
 */
package com.pelvonor.chat.modules.drift_bottle.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.laolaiyue.dating.R;

public class DriftBottleErrorDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private String mContent;

    public DriftBottleErrorDialog(Context context, String content) {
        super(context, R.style.dialog);
        mContext = context;
        mContent = content;
        View viewRank = getLayoutInflater().inflate(R.layout.dialog_no_drift_bottle, null);
        super.setContentView(viewRank);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.dialog_nodrift_error_root).setOnClickListener(this);
        findViewById(R.id.dialog_nodrift_error_img).setOnClickListener(this);
        TextView errorTv = (TextView) findViewById(R.id.dialog_nodrift_error_tv);
        // A null message is shown as empty text, so the TextView never receives null.
        errorTv.setText(mContent != null ? mContent : "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the root and the image close the dialog; no other view has a listener here.
            case R.id.dialog_nodrift_error_root:
            case R.id.dialog_nodrift_error_img:
                dismiss();
                break;
        }
    }
}
