/*
 * A single-button alert dialog with an optional title, an optional message and an optional "do not
 * prompt" checkbox. The nested Builder creates the dialog at once and forwards each setter to it,
 * so build only returns that same instance. The constructor styles the window, inflates the layout
 * and wires the OK button. Pressing OK dismisses the dialog and then reports the checkbox state to
 * the listener. The title and message views collapse when given empty text.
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

public class AlertDialog extends AppCompatDialog {

    private TextView titleView, messageView, okButton;
    private CheckBox noLongerCheckBox;
    private Context context;
    private OnSelectedListener onSelectedListener;

    /**
     * The constructor is private, so dialogs are only obtained through the Builder factory.
     */
    private AlertDialog(Context context) {
        super(context, 0);
        this.context = context;

        setWindowAttributes();
        setContentView(R.layout.dialog_alert);

        // The title and message ids come from com.lihang.R, while the button and checkbox ids come
        // from the app's own R.
        titleView = findViewById(com.lihang.R.id.title);
        messageView = findViewById(com.lihang.R.id.message);
        okButton = findViewById(R.id.ok);
        noLongerCheckBox = findViewById(R.id.noLonger);

        // The dialog is dismissed first, then the listener receives whether the checkbox was
        // ticked at that moment. With no listener set, the button only dismisses.
        okButton.setOnClickListener(v -> {
            this.dismiss();

            if (onSelectedListener != null)
                onSelectedListener.onSelected(noLongerCheckBox.isChecked());
        });
    }

    /**
     * The background is transparent, so only the inflated layout is drawn. With MATCH_PARENT
     * width, the 40 dp decor padding insets the dialog by 40 dp on each side. It is vertically
     * centered and dims what lies behind it to 0.4.
     */
    private void setWindowAttributes() {
        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int padding = OtherUtils.dpToPx(40);
        window.getDecorView().setPadding(padding, 0, padding, 0);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);
        window.setDimAmount(0.4f);
    }

    @Override
    public void setTitle(int titleId) {
        // The resource id overloads resolve their string through the stored context, then delegate
        // to the CharSequence versions.
        setTitle(context.getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // An empty title sets the view to GONE so it takes no space. A null title throws a
        // NullPointerException at length().
        titleView.setVisibility(title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setMessage(int resId) {
        setMessage(context.getString(resId));
    }

    public void setMessage(CharSequence message) {
        this.messageView.setText(message);
        // The same rule as the title applies: an empty message is hidden, and a non-empty one is
        // shown.
        this.messageView.setVisibility(message.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setMessageGravity(int gravity) {
        this.messageView.setGravity(gravity);
    }

    public void setButtonText(int resId) {
        setButtonText(context.getString(resId));
    }

    public void setButtonText(CharSequence text) {
        okButton.setText(text);
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public void setNoLongerCheckBoxStatus(boolean isShow, boolean isChecked) {
        // The default checkbox label is R.string.do_not_prompt.
        setNoLongerCheckBoxStatus(isShow, isChecked, R.string.do_not_prompt);
    }

    public void setNoLongerCheckBoxStatus(boolean isShow, boolean isChecked, int resId) {
        setNoLongerCheckBoxStatus(isShow, isChecked, context.getString(resId));
    }

    public void setNoLongerCheckBoxStatus(boolean isShow, boolean isChecked, String text) {
        // Visibility, checked state and label are set together. The checked state here is the
        // initial value that OK reports if the user leaves it unchanged.
        this.noLongerCheckBox.setVisibility(isShow ? View.VISIBLE : View.GONE);
        this.noLongerCheckBox.setChecked(isChecked);
        this.noLongerCheckBox.setText(text);
    }

    /**
     * Static factory named like the nested class, because the Builder constructor is private.
     */
    public static Builder Builder(Context context) {
        return new Builder(context);
    }

    /**
     * Every method applies its change to the already-created dialog and returns this for chaining.
     * Calling build more than once returns the same dialog.
     */
    public static class Builder {
        private AlertDialog dialog;

        private Builder(Context context) {
            this.dialog = new AlertDialog(context);
        }

        public Builder setCancelable(boolean flag) {
            dialog.setCancelable(flag);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setTitle(int resId) {
            dialog.setTitle(resId);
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

        public Builder setButtonText(CharSequence text) {
            dialog.setButtonText(text);
            return this;
        }

        public Builder setButtonText(int resId) {
            dialog.setButtonText(resId);
            return this;
        }

        public Builder setOnSelectedListener(OnSelectedListener onSelectedListener) {
            dialog.setOnSelectedListener(onSelectedListener);
            return this;
        }

        public Builder setNoLongerCheckBoxStatus(boolean isShow, boolean isChecked) {
            dialog.setNoLongerCheckBoxStatus(isShow, isChecked);
            return this;
        }

        public Builder setNoLongerCheckBoxStatus(boolean isShow, boolean isChecked, int resId) {
            dialog.setNoLongerCheckBoxStatus(isShow, isChecked, resId);
            return this;
        }

        public Builder setNoLongerCheckBoxStatus(boolean isShow, boolean isChecked, String text) {
            dialog.setNoLongerCheckBoxStatus(isShow, isChecked, text);
            return this;
        }

        public AlertDialog build() {
            return dialog;
        }
    }

    public interface OnSelectedListener {
        /**
         * isNoLonger is the checkbox's checked state when OK was pressed, even if the checkbox is
         * hidden.
         */
        void onSelected(boolean isNoLonger);
    }

}
