/*
 * Builds an input dialog with a title, a text field, a close icon and a confirm button whose
 * action the caller supplies. Both public constructors first run the private one, which applies
 * the style, a transparent background and keyboard-friendly window flags. They then load a layout
 * and call initView. show() opens the soft keyboard 100 ms after display through a lazily created
 * Handler. dismiss() cancels that pending call and hides the keyboard before closing.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * 自定义带输入框的Dialog
 */
public class CustomEditDialog extends Dialog {
    protected Context mContext;
    protected TextView tv_title;
    protected EditText et_content;
    protected TextView tv_ok;
    private Handler showDialogHandler;
    private boolean isTouchOutside = true;

    /**
     * Shared window setup for both public constructors; it runs before any content view exists.
     */
    private CustomEditDialog(Context context, boolean hasLayoutResID) {
        super(context, R.style.input_dialog);
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.AppBaseTheme);
            window.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
            // Clearing these two flags lets the window take focus and the soft keyboard attach to
            // the EditText.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // The keyboard starts hidden and the window resizes when the keyboard appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public CustomEditDialog(Context context) {
        this(context, false);
        this.setContentView(R.layout.dialog_common_edit);
        initView();
    }

    /**
     * A custom layout needs views with the ids initView looks up; editText_content,
     * imageView_close and root_view are used there without null checks.
     */
    public CustomEditDialog(Context context, int layoutResID) {
        this(context, true);
        this.setContentView(layoutResID);
        initView();
    }


    private void initView() {
        tv_title = (TextView) findViewById(R.id.textView_title);
        et_content = (EditText) findViewById(R.id.editText_content);
        tv_ok = (TextView) findViewById(R.id.tv_ok);

        et_content.setText("");

        findViewById(R.id.imageView_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A tap on the root view is treated as a tap outside the content and dismisses the dialog
        // only while isTouchOutside is true, which is the default.
        findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTouchOutside()) {
                    dismiss();
                }
            }
        });
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setEditHint(String hint) {
        et_content.setHint(hint);
    }

    public void setEditText(String text) {
        et_content.setText(text);
        // The cursor is moved to the end, e.g. after the text "abc" it sits at index 3.
        et_content.setSelection(et_content.getText().toString().length());
    }

    /**
     * 设置输入内容的最大限制字数
     */
    public void setEditTextMaxLength(int count) {
        // This replaces any filters already on the field; a count of 20 stops input at 20
        // characters.
        et_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
    }

    public void setOnClickListener(View.OnClickListener listener) {
        if (tv_ok != null)
            tv_ok.setOnClickListener(listener);
    }


    @Override
    public void show() {
        super.show();

        if (!OtherUtils.scanForActivity(mContext).isFinishing()) {
            if (showDialogHandler == null) {
                showDialogHandler = new Handler();
            }
            // The keyboard request is delayed 100 ms so the newly shown window can take focus
            // first, and it is skipped if the activity is finishing.
            showDialogHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    OtherUtils.showSoftInputFromWindow(et_content);
                }
            }, 100);
        }
    }

    @Override
    public void dismiss() {
        if (showDialogHandler != null) {
            // Removing pending callbacks keeps a queued keyboard request from firing after
            // dismissal, and nulling the field makes the next show() create a fresh Handler.
            showDialogHandler.removeCallbacksAndMessages(null);
        }
        showDialogHandler = null;

        // The keyboard is hidden only while the hosting activity is still running.
        if (!OtherUtils.scanForActivity(mContext).isFinishing()) {
            OtherUtils.hideSoftInputFromWindow(et_content);
        }
        super.dismiss();
    }

    public boolean isTouchOutside() {
        return isTouchOutside;
    }

    public void setTouchOutside(boolean touchOutside) {
        isTouchOutside = touchOutside;
    }
}
