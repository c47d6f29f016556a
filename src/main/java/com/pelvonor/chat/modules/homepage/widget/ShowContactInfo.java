/*
 * Shows one shared full-screen dialog with a title and a content string for another user,
 * configured through chained setters on a static instance, as SendGiftDialog is. show rebuilds the
 * dialog for the current Activity and then fills in its texts. btn_ok only closes it. tv_report
 * closes it and opens the report popup, passing type and to_uid.
 */
package com.pelvonor.chat.modules.homepage.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.PopReportView;

public class ShowContactInfo {
	/**
	 * Shared instance, returned by getInstance and by every setter.
	 */
	private static ShowContactInfo _instance;
    private String TAG;
    private Dialog mDialog;
	/**
	 * Passed to PopReportView as the report type.
	 */
	private String type;
	private String title;
	/**
	 * Held as a string and passed to PopReportView as both type_id and to_uid.
	 */
	private String to_uid;
	/**
	 * Written into et_content on each show.
	 */
	private String content;

	public static ShowContactInfo getInstance() {
        if (_instance == null) {
			_instance = new ShowContactInfo();
        }
        return _instance;
    }

	/**
	 * Fields start as empty strings, so a skipped setter shows empty text rather than "null".
	 */
	public ShowContactInfo() {
        this.TAG = SendGiftDialog.class.getSimpleName();
		this.type = "";
		this.title = "";
		this.to_uid = "";
		this.content = "";
	}

	public ShowContactInfo setType(String type) {
        this.type = type;
		return _instance;
	}

	public ShowContactInfo setTitle(String title) {
        this.title = title;
		return _instance;
	}

	public ShowContactInfo setTo_uid(String to_uid) {
		this.to_uid = to_uid;
		return _instance;
	}

	public ShowContactInfo setContent(String content) {
		this.content = content;
		return _instance;
	}

	/**
	 * With an existing dialog and a live Activity context, the old dialog is dismissed and
	 * replaced, so the texts go into a dialog bound to the current context. A null context with an
	 * existing dialog returns early. Exceptions are caught and printed.
	 */
	public void show(final Context context) {

        try {
            if (this.mDialog != null) {
                if (context == null)
                {
                    return;
                }
                if (context != null && context instanceof Activity && !((Activity) context).isFinishing() && mDialog.getContext() != null)
                {
                    this.mDialog.dismiss();
                    this.mDialog = null;
                }
            }
            if (this.mDialog == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                ViewGroup contentView = (ViewGroup) inflater.inflate(
                        R.layout.show_contact_info_layout, null);
                mDialog = new Dialog(context, R.style.Dialog_Fullscreen);

                Window window = this.mDialog.getWindow();
                window.setBackgroundDrawable(
                        new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
                this.mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                this.mDialog.setContentView(contentView);
                this.mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
                mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // Not cancelable, so back press and outside touches do not close it; btn_ok and
                // tv_report are the only ways out.
                this.mDialog.setCancelable(false);
                this.mDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
						if (mDialog != null && mDialog.isShowing() && !((Activity) context).isFinishing()) {
                            mDialog.dismiss();
							// Clearing the field makes the next show build a new dialog.
							mDialog = null;
						}
                    }
                });
                // This dialog closes before the report popup opens, so the two are not shown at
                // once.
                this.mDialog.findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
						if (mDialog != null && mDialog.isShowing() && !((Activity) context).isFinishing()) {
                            mDialog.dismiss();
							mDialog = null;
						}

						// to_uid serves both as the reported item's id and as the target user.
						PopReportView.getInstance().setType(type).setType_id(to_uid).setTo_uid(to_uid).show(context);
                    }
                });
            }

            // Refilled on each call, so the latest title and content appear even when the instance
            // was used before.
            String title_name = "Ta的" + title;
            ((TextView) this.mDialog.findViewById(R.id.tv_title)).setText(title_name);
            ((TextView) this.mDialog.findViewById(R.id.et_content)).setText(content);

            // Shown only for a live Activity when the dialog is not already showing; otherwise the
            // texts are set but nothing appears.
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing() && !this.mDialog.isShowing()) {

                this.mDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
