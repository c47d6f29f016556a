/*
 * A payment prompt dialog with a title, a message, a checkbox, an optional VIP message with an
 * open-VIP action, and positive and negative buttons. Instances come only from the static Builder
 * method. Its Builder creates the dialog up front and forwards each setter to it, and build
 * returns that same dialog. The constructor sets the window attributes, inflates the layout and
 * wires the click handlers. Each handler dismisses the dialog before calling its listener, and the
 * selection listener receives which button was pressed together with the checkbox state at that
 * moment.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * 支付提示弹窗
 */
public class PromptPayView extends AppCompatDialog {

    private TextView titleView;
    private TextView messageView;
    private CheckBox noLongerCheckBox;
    private TextView openVipView;//开通VIP
    private TextView vipMessageView;
    private TextView positiveButton;
    private TextView negativeButton;

    /**
     * Kept to resolve string resources in the int overloads of the setters.
     */
    private Context context;

    private OnOpenVipListener onOpenVipListener;
    private OnSelectedListener onSelectedListener;

    private PromptPayView(Context context) {
        super(context, 0);
        this.context = context;
        // Runs before setContentView, so the window's background, padding and size are in place
        // when the layout is attached.
        setWindowAttributes();//代码设置Window属性
        setContentView(R.layout.prompt_pay_layout);

        // The title and message ids come from com.lihang.R, not the app's R, so the layout must
        // contain views with those ids or findViewById returns null.
        titleView = findViewById(com.lihang.R.id.title);
        messageView = findViewById(com.lihang.R.id.message);
        noLongerCheckBox = findViewById(R.id.noLonger);

        vipMessageView = findViewById(R.id.vipMessage);
        openVipView = findViewById(R.id.openVip);
        openVipView.setOnClickListener(v -> {
            dismiss();
            if (null != onOpenVipListener) {
                onOpenVipListener.onOpenVip();
            }
        });

        // Shared by both buttons and told apart by view id. Other ids fall to the empty default,
        // and with no listener set a click only dismisses the dialog.
        View.OnClickListener onClickListener = v -> {
            dismiss();
            if (null != onSelectedListener) {
                switch (v.getId()) {
                    case R.id.negativeButton:
                        onSelectedListener.onSelected(OnSelectedListener.SELECT_ID_NEGATIVE, noLongerCheckBox.isChecked());
                        break;
                    case R.id.positiveButton:
                        onSelectedListener.onSelected(OnSelectedListener.SELECT_ID_POSITIVE, noLongerCheckBox.isChecked());
                        break;
                    default:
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

        // 设置背景透明
        window.setBackgroundDrawable(new ColorDrawable(0));

        // 设置padding值
        int dp = 40;
        int px = OtherUtils.dpToPx(dp);
        // Combined with the MATCH_PARENT width below, this padding leaves the dialog the screen
        // width minus 40 dp on each side.
        window.getDecorView().setPadding(px, 0, px, 0);

        // 设置宽度占屏幕宽度
        // 设置高度包裹内容
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // 设置居中
        // 设置动画
        // 设置背景变暗值
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);
        // Dims whatever lies behind the dialog to 40 percent.
        window.setDimAmount(0.4f);
    }

    /**
     * 设置标题
     */
    @Override
    public void setTitle(@StringRes int titleId) {
        // Resolves the string and goes through setTitle(CharSequence) so the visibility rule
        // applies.
        setTitle(context.getString(titleId));
    }

    /**
     * 设置标题
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // An empty title hides the view; the title must be non-null because length() is called on
        // it.
        titleView.setVisibility(title.length() != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置提示信息
     */
    public void setMessage(@StringRes int resId) {
        setMessage(context.getString(resId));
    }

    /**
     * 设置提示信息
     */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
        // Same rule as the title: empty text collapses the message view with GONE, removing its
        // space from the layout.
        messageView.setVisibility(message.length() != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置提示信息居中居左居右
     */
    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    /**
     * 设置VIP信息
     */
    public void setVipMessage(CharSequence message) {
        vipMessageView.setText(message);
        // The VIP message and the open-VIP action are shown or hidden together, both keyed on
        // whether the text is empty.
        vipMessageView.setVisibility(message.length() != 0 ? View.VISIBLE : View.GONE);
        openVipView.setVisibility(message.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置开通VIP事件
     */
    public void setOnOpenVipListener(OnOpenVipListener onOpenVipListener) {
        this.onOpenVipListener = onOpenVipListener;
    }

    /**
     * 设置选择事件
     */
    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    /**
     * 勾选框设置
     *
     * @param isVisible 是否显示
     * @param isChecked 是否勾选
     */
    public void setNoLongerCheckBoxStatus(boolean isVisible, boolean isChecked) {
        // Uses R.string.do_not_prompt as the checkbox label.
        setNoLongerCheckBoxStatus(isVisible, isChecked, R.string.do_not_prompt);
    }

    /**
     * 勾选框设置
     *
     * @param isVisible 是否显示
     * @param isChecked 是否勾选
     */
    public void setNoLongerCheckBoxStatus(boolean isVisible, boolean isChecked, @StringRes int textResId) {
        setNoLongerCheckBoxStatus(isVisible, isChecked, context.getString(textResId));
    }

    /**
     * 勾选框设置
     *
     * @param isVisible 是否显示
     * @param isChecked 是否勾选
     */
    public void setNoLongerCheckBoxStatus(boolean isVisible, boolean isChecked, String text) {
        noLongerCheckBox.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // The checked state set here is what the buttons report to onSelected, unless the user
        // toggles the box first.
        noLongerCheckBox.setChecked(isChecked);
        noLongerCheckBox.setText(text);
    }

    /**
     * 设置积极按钮文本
     */
    public void setPositiveButtonText(@StringRes int resId) {
        setPositiveButtonText(context.getString(resId));
    }

    /**
     * 设置积极按钮文本
     */
    public void setPositiveButtonText(CharSequence text) {
        positiveButton.setText(text);
    }

    /**
     * 设置消极按钮文本
     */
    public void setNegativeButtonText(@StringRes int resId) {
        setNegativeButtonText(context.getString(resId));
    }

    /**
     * 设置消极按钮文本
     */
    public void setNegativeButtonText(CharSequence text) {
        negativeButton.setText(text);
    }

    /**
     * The only way to obtain an instance, since the dialog's constructor is private; despite its
     * name, it is a method that returns a new Builder.
     */
    public static Builder Builder(Context context) {
        return new Builder(context);
    }

    /**
     * 开通VIP事件
     */
    public interface OnOpenVipListener {
        void onOpenVip();
    }

    /**
     * 选择事件
     */
    public interface OnSelectedListener {
        /**
         * Values passed as the which argument of onSelected.
         */
        int SELECT_ID_NEGATIVE = 0;//取消
        int SELECT_ID_POSITIVE = 1;//确定

        void onSelected(int which, boolean isChecked);
    }

    public static class Builder {

        private PromptPayView dialog;

        /**
         * The dialog is constructed here, so its views exist before any setter is forwarded to it.
         */
        private Builder(Context context) {
            dialog = new PromptPayView(context);
        }

        public Builder setCancelable(boolean flag) {
            dialog.setCancelable(flag);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setTitle(@StringRes int resId) {
            dialog.setTitle(resId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setMessage(@StringRes int resId) {
            dialog.setMessage(resId);
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            dialog.setMessageGravity(gravity);
            return this;
        }

        public Builder setVipMessage(CharSequence message) {
            dialog.setVipMessage(message);
            return this;
        }

        public Builder setOnOpenVipListener(OnOpenVipListener onOpenVipListener) {
            dialog.setOnOpenVipListener(onOpenVipListener);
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

        public Builder setNoLongerCheckBoxStatus(boolean isVisible, boolean isChecked, @StringRes int textResId) {
            dialog.setNoLongerCheckBoxStatus(isVisible, isChecked, textResId);
            return this;
        }

        public Builder setNoLongerCheckBoxStatus(boolean isVisible, boolean isChecked, String text) {
            dialog.setNoLongerCheckBoxStatus(isVisible, isChecked, text);
            return this;
        }

        public Builder setPositiveButtonText(@StringRes int resId) {
            dialog.setPositiveButtonText(resId);
            return this;
        }

        public Builder setPositiveButtonText(CharSequence text) {
            dialog.setPositiveButtonText(text);
            return this;
        }

        public Builder setNegativeButtonText(@StringRes int resId) {
            dialog.setNegativeButtonText(resId);
            return this;
        }

        public Builder setNegativeButtonText(CharSequence text) {
            dialog.setNegativeButtonText(text);
            return this;
        }

        /**
         * Returns the same dialog the setters modified, so calling build twice gives one instance;
         * showing it is left to the caller.
         */
        public PromptPayView build() {
            return dialog;
        }
    }
}
