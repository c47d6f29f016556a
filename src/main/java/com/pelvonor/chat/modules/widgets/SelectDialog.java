/*
 * Builds a centred confirm dialog with a title, a message, a "no longer" checkbox and two buttons.
 * It reports which button closed it, together with the checkbox's state. Construction follows
 * InputDialog: the private constructor inflates the layout and wires both buttons. The static
 * Builder(context) factory creates the one instance, each chained setter forwards to it at once,
 * and build() returns it. The title and message views hide themselves when given empty text. The
 * checkbox's visibility, checked state and label are set together by setNoLongerCheckBoxStatus.
 */
package com.pelvonor.chat.modules.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;

public class SelectDialog extends AppCompatDialog {

    public interface OnSelectedListener {
        int SELECT_ID_NEGATIVE = 0;
        int SELECT_ID_POSITIVE = 1;

        /**
         * isNoLongerChecked is the checkbox state when the button was pressed, and it is reported
         * even while the checkbox is hidden.
         */
        void onSelected(int which, boolean isNoLongerChecked);
    }

    private Context context;
    private TextView titleView;
    private TextView messageView;
    private CheckBox noLongerCheckBox;
    private TextView positiveButton;
    private TextView negativeButton;
    private OnSelectedListener onSelectedListener;

    private SelectDialog(Context context) {
        super(context, 0);
        this.context = context;

        setWindowAttributes();
        setContentView(R.layout.dialog_select);

        titleView = findViewById(com.lihang.R.id.title);
        messageView = findViewById(com.lihang.R.id.message);
        // Until setNoLongerCheckBoxStatus runs, the checkbox's visibility, checked state and label
        // come from the layout.
        noLongerCheckBox = findViewById(R.id.noLonger);

        // Dismisses first, then reports the button id and the checkbox's checked state. With no
        // listener set, a click only closes the dialog.
        View.OnClickListener onClickListener = v -> {
            dismiss();
            if (onSelectedListener != null) {
                switch (v.getId()) {
                    case R.id.negativeButton:
                        onSelectedListener.onSelected(SelectDialog.OnSelectedListener.SELECT_ID_NEGATIVE, noLongerCheckBox.isChecked());
                        break;
                    case R.id.positiveButton:
                        onSelectedListener.onSelected(SelectDialog.OnSelectedListener.SELECT_ID_POSITIVE, noLongerCheckBox.isChecked());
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
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Side padding on the decor view, with MATCH_PARENT width, leaves a margin of that size on
        // each side of the dialog.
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
        // Empty text collapses the title with GONE so the message moves up.
        titleView.setVisibility(title.length() != 0 ? View.VISIBLE : View.GONE);
    }

    public void setMessage(int resId) {
        setMessage(context.getString(resId));
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        // Same rule as the title: empty text removes the message view from the layout.
        messageView.setVisibility(message.length() != 0 ? View.VISIBLE : View.GONE);
    }

    public void setMessageGravity(int gravity) {
        // Aligns only the text inside the message view; the window itself stays centred.
        messageView.setGravity(gravity);
    }

    public void setOnSelectedListener(OnSelectedListener
                                              onSelectedListener) {
        this.onSelectedListener = onSelectedListener;

    }

    /**
     * The two-argument form uses R.string.do_not_prompt as the label. Every overload ends in the
     * String version.
     */
    public void setNoLongerCheckBoxStatus(boolean isVisible, boolean isChecked) {
        setNoLongerCheckBoxStatus(isVisible, isChecked, R.string.do_not_prompt);
    }

    public void setNoLongerCheckBoxStatus(boolean isVisible, boolean isChecked, int summaryId) {
        setNoLongerCheckBoxStatus(isVisible, isChecked, context.getString(summaryId));
    }

    public void setNoLongerCheckBoxStatus(boolean isVisible, boolean isChecked, String summary) {
        noLongerCheckBox.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // The checked state is applied even when the box is hidden, and that is the value the
        // listener receives.
        noLongerCheckBox.setChecked(isChecked);
        noLongerCheckBox.setText(summary);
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
     * Static factory named like the class, so callers write SelectDialog.Builder(context); the
     * dialog's constructor is private.
     */
    public static Builder Builder(Context context) {
        return new Builder(context);
    }

    /**
     * Each setter changes the dialog made in the constructor at once, so later calls overwrite
     * earlier ones for the same view.
     */
    public static class Builder {
        private SelectDialog dialog;

        private Builder(Context context) {
            dialog = new SelectDialog(context);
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

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setMessage(int resId) {
            dialog.setMessage(resId);
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            dialog.setMessageGravity(gravity);
            return this;
        }

        public Builder setOnSelectedListener(OnSelectedListener onSelectedListener) {
            dialog.setOnSelectedListener(onSelectedListener);
            return this;
        }

        public Builder setNoLongerCheckBoxStatus(boolean isVisible, boolean isChecked) {
            dialog.setNoLongerCheckBoxStatus(isVisible, isChecked);
            return this;
        }

        public Builder setNoLongerCheckBoxStatus(boolean isVisible, boolean isChecked, int summaryId) {
            dialog.setNoLongerCheckBoxStatus(isVisible, isChecked, summaryId);
            return this;
        }

        public Builder setNoLongerCheckBoxStatus(boolean isVisible, boolean isChecked, String summary) {
            dialog.setNoLongerCheckBoxStatus(isVisible, isChecked, summary);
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
         * Returns the instance the setters changed; repeated calls return the same dialog.
         */
        public SelectDialog build() {
            return dialog;
        }
    }
}
