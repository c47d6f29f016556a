/*
 * Shows the text of one of the user's bottles in a dialog that closes from its backdrop or close
 * button. The constructor stores the text and the day/night flag, and onCreate applies them to the
 * inflated layout. In night mode the panel gets the night background drawable.
 */
package com.pelvonor.chat.modules.drift_bottle.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.laolaiyue.dating.R;

public class DriftBottleMyBottleDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private String mContent;
    /**
     * The default of true is always overwritten by the constructor argument.
     */
    private boolean isDayTime = true;

    public DriftBottleMyBottleDialog(Context context, String content, boolean isDayTime) {
        super(context, R.style.dialog);
        mContext = context;
        mContent = content;
        this.isDayTime = isDayTime;
        View viewRank = getLayoutInflater().inflate(R.layout.dialog_drift_bottle_mybottle, null);
        super.setContentView(viewRank);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.dialog_my_bottle_root).setOnClickListener(this);
        findViewById(R.id.dialog_my_bottle_close).setOnClickListener(this);
        TextView bottleContent = (TextView) findViewById(R.id.dialog_my_bottle_content);
        // A null content string is shown as empty text.
        bottleContent.setText(mContent != null ? mContent : "");
        // In day mode the panel keeps the background defined by the layout itself.
        if (!isDayTime) {
            findViewById(R.id.dialog_my_bottle_layout).setBackgroundResource(R.drawable.drift_bottle_content_night_bg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_my_bottle_root:
            case R.id.dialog_my_bottle_close:
                dismiss();
                break;
        }
    }
}
