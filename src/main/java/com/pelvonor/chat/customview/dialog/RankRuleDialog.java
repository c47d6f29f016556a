/*
 * Shows a rule title and scrollable rule text that are passed in at construction, using a fixed
 * dialog theme. onCreate sets a translucent status bar on KitKat and later, inflates the layout
 * and fills in the texts. It then makes both the close button and the root view dismiss the
 * dialog.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.laolaiyue.dating.R;

public class RankRuleDialog extends Dialog implements View.OnClickListener {
    private String mRuleContent;
    private String mRuleTitle;

    public RankRuleDialog(Context context, String rulecontent, String title) {
        super(context, R.style.dialog);
        mRuleContent = rulecontent;
        mRuleTitle = title;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The window can be null, so the animation and flag are applied only when it exists and
        // the platform supports a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            getWindow().setWindowAnimations(R.style.AppBaseTheme);//使用style中设置好的Activity的样式
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.setContentView(R.layout.dialog_common_rank_rule);

        // The title is set only together with the content. A null content leaves both views with
        // their layout text.
        if (null != mRuleContent) {
            TextView mRuleContentTv = ((TextView) findViewById(R.id.rank_dialog_rule_tv));
            mRuleContentTv.setText(mRuleContent);
            // Lets the rule text scroll inside its TextView when it is longer than the visible
            // area.
            mRuleContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
            ((TextView) findViewById(R.id.tv_title)).setText(mRuleTitle);
        }

        findViewById(R.id.rank_dialog_close).setOnClickListener(this);
        // A tap on the root view also dismisses, so taps on the background close the dialog as
        // well as the close button.
        findViewById(R.id.rank_dialog_root).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rank_dialog_close:
            case R.id.rank_dialog_root:
                dismiss();
                break;
        }
    }
}
