/*
 * Collects one text message in a dialog and hands it to a caller-supplied callback when Send is
 * tapped. onCreate sets the layout, sizes the window and then wires the views; a text watcher
 * refreshes the Send button's enabled state and the character counter after each edit. Send and
 * Close share one click listener that dispatches on view id, and the callback set through
 * setOnClick is read at click time, so it may be set before or after the dialog is shown.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;

public class MassTextingDialog extends Dialog {

    private EditText mEtContent;
    private TextView mTvCount;
    private TextView mTvSend;
    private ImageView mIvClose;

    private OnClickListener listener;
    /**
     * Counter label format; the current length fills the placeholder, so 12 characters read 12/80.
     * Nothing in this class limits the input to that number.
     */
    private String TEXT_COUNT = "%s/80";

    public MassTextingDialog(Context context) {
        super(context);
    }

    public MassTextingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MassTextingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.dialog_mass_texting);
        setWindow();
        initView();
    }

    private void initView() {
        mEtContent = findViewById(R.id.et_content);
        mTvCount = findViewById(R.id.tv_count);
        mTvSend = findViewById(R.id.tv_send);
        mIvClose = findViewById(R.id.iv_close);

        // The listener is an instance field initializer, so it already exists when onCreate
        // attaches it here.
        mTvSend.setOnClickListener(mNoDoubleClickListener);
        mIvClose.setOnClickListener(mNoDoubleClickListener);

        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every change, deletions included, so the counter and Send state
                // follow the text; before the first edit both keep their layout defaults.
                setSendStatus();
            }
        });
    }


    NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.tv_send:
                    // With no callback set, Send does nothing and the dialog stays open; the text
                    // is passed untrimmed, exactly as typed.
                    if (listener != null) {
                        listener.OnClick(mEtContent.getText().toString());
                        dismiss();
                    }
                    break;

                case R.id.iv_close:
                    dismiss();
                    break;
            }
        }
    };

    public void setSendStatus() {
        // An empty field disables Send and dims it to half opacity; any character, even a space,
        // enables it.
        if (mEtContent.getText().toString().length() > 0) {
            mTvSend.setEnabled(true);
            mTvSend.setAlpha(1);
        } else {
            mTvSend.setEnabled(false);
            mTvSend.setAlpha(0.5f);
        }
        mTvCount.setText(String.format(TEXT_COUNT, mEtContent.getText().toString().length()));
    }

    private void setWindow() {
        Window window = this.getWindow();
        // The translucent status flag is added only on KitKat and later, while the size change
        // below applies on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full screen width and content height, replacing the default dialog width.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    public void setOnClick(OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener {
        void OnClick(String text);
    }
}
