/*
 * Shows a centred confirm dialog with content text, yes and cancel buttons and an optional close
 * icon, all through one shared instance. Callers chain getInstance, which resets most options,
 * then setters, then show. show dismisses any previous dialog whose activity is still alive,
 * builds a new AlertDialog, shows it, and only then installs the layout and wires the views in
 * initView. Yes and cancel both dismiss before running their listener. close tears the instance
 * down when called from the dialog's own activity, so the next getInstance starts from defaults.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;

public class PopConfirmView {
    private static PopConfirmView _instance;
    /**
     * Resets content, labels, visibility, listeners and auto-dismiss for each new use. layoutId,
     * isHtml and textSelectAble are not reset, so a value set by an earlier caller, such as
     * another layout id, stays in effect until it is set again.
     */
    public static PopConfirmView getInstance() {
        if (_instance == null) {
            _instance = new PopConfirmView();
        }
        _instance.title = null;
        _instance.text = null;
        _instance.yesStr = null;
        _instance.noStr = null;
        _instance.yesHide = View.VISIBLE;
        _instance.noHide = View.VISIBLE;
        _instance.isShowRightTopIcon = false;
        _instance.onYesClickListener = null;
        _instance.onNoClickListener = null;
        _instance.onDismissListener = null;
        _instance.defaultDismiss = true;
        return _instance;
    }

    private boolean isShowRightTopIcon;
    /**
     * Visibility constants applied to the yes and cancel buttons; setHideYes and setHideNo switch
     * them to GONE.
     */
    private int yesHide;
    private int noHide;
    private String title, yesStr, noStr;
    private CharSequence text;
    private View.OnClickListener onYesClickListener;
    private View.OnClickListener onNoClickListener;
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * The dialog from the latest show; each new show replaces it after dismissing the old one.
     */
    private AlertDialog win;
    private boolean isHtml;
    private boolean textSelectAble;
    /**
     * Passed to setCanceledOnTouchOutside by the one-argument show; setNoAutoDismiss turns
     * outside-tap dismissal off.
     */
    private boolean defaultDismiss = true;
    /**
     * The layout must contain the yes, cancel and content ids that initView looks up, while
     * iv_close is optional.
     */
    private int layoutId = R.layout.customview_popconfirmview;

    public PopConfirmView setShowRightTopIcon(boolean showRightTopIcon) {
        isShowRightTopIcon = showRightTopIcon;
        return _instance;
    }

    public PopConfirmView setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return _instance;
    }

    public PopConfirmView setNoAutoDismiss() {
        defaultDismiss = false;
        return _instance;
    }

    public PopConfirmView setTitle(String title) {
        this.title = title;
        return _instance;
    }

    public PopConfirmView setText(CharSequence text) {
        this.text = text;
        return _instance;
    }

    public PopConfirmView setText(CharSequence text, boolean isHtml) {
        this.text = text;
        this.isHtml = isHtml;
        return _instance;
    }

    public PopConfirmView setText(CharSequence text, boolean isHtml, boolean textSelectAble) {
        this.text = text;
        this.isHtml = isHtml;
        this.textSelectAble = textSelectAble;
        return _instance;
    }

    public PopConfirmView setYesText(String yesStr) {
        this.yesStr = yesStr;
        return _instance;
    }

    public PopConfirmView setHideYes() {
        this.yesHide = View.GONE;
        return _instance;
    }

    public PopConfirmView setNoText(String noStr) {
        this.noStr = noStr;
        return _instance;
    }

    public PopConfirmView setHideNo() {
        this.noHide = View.GONE;
        return _instance;
    }

    /**
     * Returns this rather than _instance; the two are the same object unless close has since
     * cleared _instance.
     */
    public PopConfirmView setYesClickListener(View.OnClickListener yesOnClickListener) {
        this.onYesClickListener = yesOnClickListener;
        return this;
    }

    public PopConfirmView setOnNoClickListener(View.OnClickListener onNoClickListener) {
        this.onNoClickListener = onNoClickListener;
        return this;
    }

    public PopConfirmView setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    /**
     * A null context does nothing. Any previous dialog is dismissed only while its activity is
     * alive and not finishing. Exceptions there are printed, and the new dialog is still built.
     */
    public void show(final Context activity) {
        if (activity == null) return;
        try {
            if (win != null && win.getContext() != null) {
                Activity mActivity = OtherUtils.scanForActivity(win.getContext());
                if(mActivity != null && !mActivity.isFinishing()) {
                    win.dismiss();
                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
                return;
            }
        }

        try {
            win = new AlertDialog.Builder(activity).create();
            Window mWindow = win.getWindow();
            mWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
            win.setCanceledOnTouchOutside(true);
            // Shown only for a non-finishing Activity. AlertDialog installs its own content when
            // first shown, so setContentView below must come after show or the custom layout would
            // be replaced. For a non-Activity context the window is set up but never shown.
            if (activity instanceof Activity && !((Activity) activity).isFinishing() && !win.isShowing()){
                win.show();
            }
            // Applied after show, so defaultDismiss decides outside-tap dismissal and overrides
            // the true set above.
            win.setCanceledOnTouchOutside(defaultDismiss);
            mWindow.setContentView(layoutId);
            mWindow.setGravity(Gravity.CENTER);
            // Full width, with the height wrapping the layout and the window centred.
            mWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            initView(mWindow);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as show(Context), except that outside-tap dismissal comes from the argument and
     * defaultDismiss is ignored.
     */
    public void show(final Context activity, boolean canceledOnTouchOutside) {
        if (activity == null) return;
        try {
            if (win != null && win.getContext() != null) {
                Activity mActivity = OtherUtils.scanForActivity(win.getContext());
                if(mActivity != null && !mActivity.isFinishing()) {
                    win.dismiss();
                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
                return;
            }
        }

        try {
            win = new AlertDialog.Builder(activity).create();
            Window mWindow = win.getWindow();
            mWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
            win.setCanceledOnTouchOutside(canceledOnTouchOutside);
            if (activity instanceof Activity && !((Activity) activity).isFinishing() && !win.isShowing()){
                win.show();
            }
            mWindow.setContentView(layoutId);
            mWindow.setGravity(Gravity.CENTER);
            mWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            initView(mWindow);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wires the freshly shown window's views from the current fields. A missing yes, cancel or
     * content view in the layout would throw, and show's catch prints it.
     */
    private void initView(Window mWindow) {
        if (mWindow == null) return;
        if (onDismissListener != null) {
            win.setOnDismissListener(onDismissListener);
        }
        // Dismisses before calling the listener, so a listener that opens another dialog, or calls
        // show again, starts from a closed window.
        win.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                win.dismiss();
                if (onYesClickListener != null) {
                    onYesClickListener.onClick(v);
                }

            }
        });

        if (onNoClickListener != null) {
            win.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    win.dismiss();
                    if (onNoClickListener != null) {
                        onNoClickListener.onClick(v);
                    }

                }
            });
        } else {
            win.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    win.dismiss();
                }
            });
        }
        // Null text and labels fall back to empty text and to the yes and no strings. The defaults
        // are written back into the fields, so they stay until the next getInstance.
        if (text == null) {
            text = "";
        }

        if (yesStr == null) {
            yesStr = win.getContext().getString(R.string.yes);
        }
        if (noStr == null) {
            noStr = win.getContext().getString(R.string.no);
        }

        // Only layouts that include iv_close get a close handler.
        if(win.findViewById(R.id.iv_close)!=null) {
            win.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    win.dismiss();
                }
            });
        }

        ((TextView) win.findViewById(R.id.yes)).setText(yesStr);
        ((TextView) win.findViewById(R.id.yes)).setVisibility(yesHide);
        ((TextView) win.findViewById(R.id.cancel)).setText(noStr);
        ((TextView) win.findViewById(R.id.cancel)).setVisibility(noHide);

        // In HTML mode the text goes through Html.fromHtml and selection follows textSelectAble;
        // otherwise the CharSequence keeps its spans. LinkMovementMethod below makes any
        // ClickableSpan in it respond to taps.
        if (isHtml) {
            ((TextView) win.findViewById(com.lihang.R.id.content)).setTextIsSelectable(textSelectAble);
            ((TextView) win.findViewById(com.lihang.R.id.content)).setText(Html.fromHtml(text.toString()));
        } else {
            ((TextView) win.findViewById(com.lihang.R.id.content)).setText(text);
        }
        ((TextView) win.findViewById(com.lihang.R.id.content)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) win.findViewById(com.lihang.R.id.content)).setHighlightColor(Color.TRANSPARENT);
        ((TextView) win.findViewById(com.lihang.R.id.content)).setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes long presses on the content so they go no further.
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

    }

    /**
     * Acts only when activity is the Activity hosting win. It dismisses unless that activity is
     * finishing, then clears the fields, win and _instance, so the next getInstance builds a new
     * object with the default layout. A different or non-Activity context leaves everything
     * unchanged.
     */
    public void close(Context activity) {
        if (activity instanceof Activity) {
            if (win != null) {
                Context context = win.getContext();
                if (activity == OtherUtils.scanForActivity(context)) {
                    if (!((Activity) activity).isFinishing()) {
                        win.dismiss();
                    }
                    title = null;
                    text = null;
                    yesStr = null;
                    onYesClickListener = null;
                    onDismissListener = null;
                    onNoClickListener = null;
                    defaultDismiss = true;
                    win = null;
                    _instance = null;
                }
            }
        }
    }
}
