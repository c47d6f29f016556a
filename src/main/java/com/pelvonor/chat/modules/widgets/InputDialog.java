/*
 * Builds a centred text-entry dialog with a title, one edit field and two buttons, and passes the
 * typed text to a single listener when either button closes it. The private constructor inflates
 * the layout and wires the length-trimming watcher and both click handlers. The only way to get an
 * instance is the static Builder(context) factory. Its chained setters forward straight to the
 * dialog's own setters, and build() returns that same instance. maxLength is state shared between
 * setMaxLength and the text watcher, which reads it on every edit.
 */
package com.pelvonor.chat.modules.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.SimpleTextChangedListener;

public class InputDialog extends AppCompatDialog {

    /**
     * Callback that receives which button closed the dialog (SELECT_ID_NEGATIVE or
     * SELECT_ID_POSITIVE) and the edit field's text at that moment.
     */
    public interface OnSelectedListener {
        int SELECT_ID_NEGATIVE = 0;
        int SELECT_ID_POSITIVE = 1;

        void onSelected(int which, String text);
    }

    /**
     * Character limit checked by the text watcher; 0 or any negative value means no limit.
     */
    private int maxLength = 0;
    private Context context;
    private TextView titleView;
    private EditText contentEdit;
    private TextView positiveButton;
    private TextView negativeButton;
    private OnSelectedListener onSelectedListener;

    private InputDialog(Context context) {
        super(context, 0);
        this.context = context;

        setWindowAttributes();
        // The layout must be inflated before the findViewById calls below, or they would return
        // null.
        setContentView(R.layout.dialog_input);

        titleView = findViewById(com.lihang.R.id.title);
        contentEdit = findViewById(R.id.contentEdit);
        contentEdit.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trims over-long input. For example, with maxLength 10, a paste that makes 14
                // characters leaves the first 10 and puts the cursor at 10. The inner setText
                // re-enters this callback, but the new length now equals maxLength, so the
                // condition is false and the recursion stops.
                if (maxLength > 0 && s.length() > maxLength) {
                    contentEdit.setText(s.toString().substring(0, maxLength));
                    contentEdit.setSelection(maxLength);
                }
            }
        });

        // One handler serves both buttons. The dialog closes first, then the listener, if one is
        // set, gets the button id and the field's current text. With no listener, a click only
        // dismisses.
        View.OnClickListener onClickListener = v -> {
            dismiss();
            if (onSelectedListener != null) {
                switch (v.getId()) {
                    case R.id.negativeButton:
                        onSelectedListener.onSelected(InputDialog.OnSelectedListener.SELECT_ID_NEGATIVE, contentEdit.getText().toString());
                        break;
                    case R.id.positiveButton:
                        onSelectedListener.onSelected(InputDialog.OnSelectedListener.SELECT_ID_POSITIVE, contentEdit.getText().toString());
                        break;
                }
            }
        };

        positiveButton = findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(onClickListener);

        negativeButton = findViewById(R.id.negativeButton);
        negativeButton.setOnClickListener(onClickListener);
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // Shows the keyboard when the dialog opens, and pans the window rather than resizing it so
        // the focused field stays in view.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A transparent background plus side padding on the decor view leaves a margin of that
        // size on each side of the MATCH_PARENT-wide layout.
        int padding = OtherUtils.dpToPx(40);
        window.getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);
        window.setDimAmount(0.4f);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(context.getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Empty text hides the title with GONE so it takes no vertical space.
        titleView.setVisibility(title.length() != 0 ? View.VISIBLE : View.GONE);
    }

    public void setInputType(int inputType) {
        contentEdit.setInputType(inputType);
    }

    /**
     * Only stores the limit. It is enforced on the next text change, so calling this after setText
     * does not cut text already in the field until the user edits it.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMinLines(int minLines) {
        contentEdit.setMinLines(minLines);
    }

    public void setMaxLines(int maxLines) {
        contentEdit.setMaxLines(maxLines);
    }

    public void setInputHint(CharSequence inputHint) {
        contentEdit.setHint(inputHint);
    }

    public void setInputHint(int inputHintId) {
        contentEdit.setHint(inputHintId);
    }

    public void setOnSelectedListener(OnSelectedListener
                                              onSelectedListener) {
        this.onSelectedListener = onSelectedListener;

    }

    public void setText(int resid) {
        setText(context.getString(resid));
    }

    /**
     * Puts the cursor at the end. If maxLength is set and the text is longer, the watcher has
     * already trimmed it during setText, so the length read here is the trimmed one.
     */
    public void setText(CharSequence text) {
        contentEdit.setText(text);
        contentEdit.setSelection(contentEdit.getText().length());
    }

    public void setPositiveButtonText(int id) {
        setPositiveButtonText(context.getString(id));
    }

    public void setPositiveButtonText(CharSequence text) {
        positiveButton.setText(text);
    }

    public void setNegativeButtonText(int id) {
        setNegativeButtonText(context.getString(id));
    }

    public void setNegativeButtonText(CharSequence text) {
        negativeButton.setText(text);
    }

    /**
     * Static factory named like the class, so callers write InputDialog.Builder(context). It is
     * the only public way to create a dialog, because both constructors are private.
     */
    public static Builder Builder(Context context) {
        return new Builder(context);
    }

    /**
     * Each setter applies at once to the dialog made in the constructor. Order matters only where
     * the dialog's setters interact, such as setMaxLength before setText so the initial text is
     * trimmed.
     */
    public static class Builder {
        private InputDialog dialog;

        private Builder(Context context) {
            dialog = new InputDialog(context);
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setTitle(int titleId) {
            dialog.setTitle(titleId);
            return this;
        }

        public Builder setInputType(int inputType) {
            dialog.setInputType(inputType);
            return this;
        }

        public Builder setMaxLength(int maxLength) {
            dialog.setMaxLength(maxLength);
            return this;
        }

        public Builder setMinLines(int minLines) {
            dialog.setMinLines(minLines);
            return this;
        }

        public Builder setMaxLines(int maxLines) {
            dialog.setMaxLines(maxLines);
            return this;
        }

        public Builder setInputHint(CharSequence inputHint) {
            dialog.setInputHint(inputHint);
            return this;
        }

        public Builder setInputHint(int inputHintId) {
            dialog.setInputHint(inputHintId);
            return this;
        }

        public Builder setText(int resid) {
            dialog.setText(resid);
            return this;
        }

        public Builder setText(CharSequence text) {
            dialog.setText(text);
            return this;
        }

        public Builder setOnSelectedListener(OnSelectedListener onSelectedListener) {
            dialog.setOnSelectedListener(onSelectedListener);
            return this;
        }

        public Builder setPositiveButtonText(int id) {
            dialog.setPositiveButtonText(id);
            return this;
        }

        public Builder setPositiveButtonText(CharSequence text) {
            dialog.setPositiveButtonText(text);
            return this;
        }

        public Builder setNegativeButtonText(int id) {
            dialog.setNegativeButtonText(id);
            return this;
        }

        public Builder setNegativeButtonText(CharSequence text) {
            dialog.setNegativeButtonText(text);
            return this;
        }

        /**
         * Returns the instance the setters changed; calling build() twice yields the same dialog,
         * not a new one.
         */
        public InputDialog build() {
            return dialog;
        }
    }
}
