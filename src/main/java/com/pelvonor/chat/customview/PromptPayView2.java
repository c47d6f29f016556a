/*
 * A confirmation dialog with text, close and OK buttons, and a toggleable selection whose state
 * callers read with getSelect. show builds the dialog once and binds the text and click handlers,
 * while showDialog actually displays it, so show must run first. Clicks are routed by view id
 * through this object's onClick.
 */
package com.pelvonor.chat.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.laolaiyue.dating.R;

public class PromptPayView2 implements View.OnClickListener {

    /**
     * Starts true; the matching icon is not set here, and select swaps the icon on each toggle.
     */
    private boolean isSelected = true;

    private String text;
    private Dialog mDialog;
    private ImageView iv_select;
    private Context context;
    private View.OnClickListener onYesClickListener;

    public PromptPayView2(Context context) {
        this.context = context;
    }

    public void show() {
        if (this.context == null)
            return;
        // Built lazily on the first call and reused; later calls only rebind the text and
        // listeners.
        if (mDialog == null) {
            ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.prompt_pay2_layout, null);
            mDialog = new Dialog(context, R.style.Dialog_Fullscreen);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(contentView);
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            mDialog.getWindow().getAttributes();
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mDialog.setCancelable(true);
        }
        TextView tv_content = (TextView) mDialog.findViewById(R.id.tv_content);
        tv_content.setText(text);
        mDialog.findViewById(R.id.btn_close).setOnClickListener(this);
        mDialog.findViewById(R.id.ll_select).setOnClickListener(this);
        iv_select = (ImageView) mDialog.findViewById(R.id.iv_select);
        // The OK button is wired only when a listener was set before this call, so
        // setYesClickListener must come first for OK clicks to be handled here.
        if (onYesClickListener != null) {
            mDialog.findViewById(R.id.btn_ok).setOnClickListener(this);
        }
    }

    public void showDialog() {
        // Does nothing if show has not built the dialog yet or it is already showing.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setYesClickListener(View.OnClickListener onClickListener) {
        this.onYesClickListener = onClickListener;
    }

    public boolean getSelect() {
        return isSelected;
    }

    private void dismiss() {
        mDialog.dismiss();
    }

    private void select() {
        // Flips the flag, showing the hover icon when selected and the normal icon when not.
        if (!isSelected) {
            isSelected = true;
            iv_select.setImageResource(R.drawable.icon_zhifujinbi_xuankuang_hover);
        } else if (isSelected) {
            isSelected = false;
            iv_select.setImageResource(R.drawable.icon_zhifujinbi_xuankuang_normal);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_ok:
                // Dismisses before calling the listener, which is non-null here because the button
                // is only bound once a listener is set.
                dismiss();
                onYesClickListener.onClick(view);
                break;
            case R.id.ll_select:
                select();
                break;
        }
    }
}
