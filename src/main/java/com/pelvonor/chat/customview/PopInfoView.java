/*
 * Shows one shared full-screen message dialog with a title, a body text and a single confirm
 * button. The dialog is built on the first show and reused after that. Callers chain the setters
 * on the instance from getInstance, then call show with an Activity. Tapping the button or the
 * outer layout only dismisses the dialog, so a later show reuses the cached dialog and texts.
 * close drops the dialog, the texts and the singleton, so the next getInstance starts from
 * defaults.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;

public class PopInfoView {
    /**
     * A null value means show uses a default: the tip and ok strings for title and button, and an
     * empty body. show writes that default back into the field.
     */
    private String title, text, yesStr;
    private Dialog win;
    private static PopInfoView _instance;
    /**
     * When this is non-null, show displays it instead of text.
     */
    private SpannableString spannableString;
    private DialogInterface.OnDismissListener onDismissListener;

    public static PopInfoView getInstance() {
        if (_instance == null)
            _instance = new PopInfoView();
        return _instance;
    }

    public PopInfoView setTitle(String title) {
        this.title = title;
        return _instance;
    }

    public PopInfoView setText(String text) {
        this.text = text;
        // Clearing the styled text lets this plain string take effect, because show prefers
        // spannableString whenever it is set.
        this.spannableString = null;
        return _instance;
    }

    public PopInfoView setText(SpannableString spathStr) {
        // The plain text is kept but stays hidden while this is non-null.
        this.spannableString = spathStr;
        return _instance;
    }

    public PopInfoView setYesText(String yesText) {
        this.yesStr = yesText;
        return _instance;
    }

    public PopInfoView setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.onDismissListener = dismissListener;
        return this;
    }


    public void show(final Context activity) {
        // Views and click handlers are wired only when the dialog is first built. Later shows just
        // refresh the texts and the listener on the cached dialog.
        if (win == null) {
            final ViewGroup layout = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.customview_popinfoview, null);
            layout.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves win set, so the same dialog can be shown again.
                    win.dismiss();
                }
            });
            layout.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    win.dismiss();
                }
            });

            win = new Dialog(activity, R.style.Dialog_Fullscreen); //创建提示框
            win.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
            win.requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
            win.setContentView(layout);
            win.getWindow().setWindowAnimations(R.style.AppBaseTheme);
        }

        // A null listener leaves in place any listener set by an earlier show, because the dialog
        // is reused.
        if (onDismissListener != null) {
            win.setOnDismissListener(onDismissListener);
        }

        if (title == null) {
            title = activity.getString(R.string.tip);
        }
        ((TextView) win.findViewById(com.lihang.R.id.title)).setText(title);
        if (text == null) {
            text = "";
        }
        ((TextView) win.findViewById(com.lihang.R.id.content)).setText(spannableString != null ? (CharSequence) spannableString : text);

        if (yesStr == null) {
            yesStr = activity.getString(R.string.ok);
        }
        ((TextView) win.findViewById(R.id.yes)).setText(yesStr);

        // Only an Activity that is not finishing shows the dialog. Other contexts get a built and
        // filled dialog that stays hidden.
        if (activity instanceof Activity) {
            if (!((Activity) activity).isFinishing() && !win.isShowing()) {
                win.show();//显示对话框
            }
        }
    }

    public void close(Context activity) {
        if (activity instanceof Activity) {
            // Only the Activity that owns the dialog can close it. If that Activity is finishing,
            // dismiss is skipped but the state is still reset.
            if (win != null && activity == OtherUtils.scanForActivity(win.getContext())) {
                if (!((Activity) activity).isFinishing()) {
                    win.dismiss();
                }
                title = null;
                text = null;
                yesStr = null;
                onDismissListener = null;
                win = null;
                _instance = null;
            }
        }
    }
}
