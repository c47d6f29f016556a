/*
 * Shows one shared full-screen dialog asking the user to send a configured gift to another user,
 * then records the gift on the server. Callers configure the static instance through chained
 * setters for type, title, recipient uid and gift, then call show. show rebuilds the dialog, fills
 * in the gift image, gift name and title, and starts an announcement request for tv_ann. The right
 * button calls sendGift, which closes the dialog and notifies the OnSendSuccessListener only after
 * a response passes the error check. The state is held by one instance, so the setters must run
 * before each show.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Contact_gift;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;

import org.json.JSONObject;

public class SendGiftDialog {
	/**
	 * Lazily created shared instance, handed out by getInstance and returned by every setter for
	 * chaining.
	 */
	private static SendGiftDialog _instance;
    private String TAG;
    /**
     * The dialog currently built; it is set to null on each dismiss so the next show builds a new
     * one.
     */
    private Dialog mDialog;
	/**
	 * Sent as created_from in the gift request.
	 */
	private String type;
	private String title;
	/**
	 * Recipient's uid, sent as to_uid.
	 */
	private int to_uid;
	/**
	 * Gift to display and send; show reads its filename and name and sendGift reads its id, so it
	 * must be set before show.
	 */
	private Contact_gift contact_gift;
	private SendGiftDialog.OnSendSuccessListener onSendSuccessListener;

	public static SendGiftDialog getInstance() {
        if (_instance == null) {
			_instance = new SendGiftDialog();
        }
        return _instance;
    }

	/**
	 * type and title start as empty strings, so skipping their setters leaves empty text rather
	 * than "null" in the title and request.
	 */
	public SendGiftDialog() {
        this.TAG = SendGiftDialog.class.getSimpleName();
		this.type = "";
		this.title = "";
	}

	public SendGiftDialog setType(String type) {
        this.type = type;
		return _instance;
	}

	public SendGiftDialog setTitle(String title) {
        this.title = title;
		return _instance;
	}

	public SendGiftDialog setTo_uid(int to_uid) {
		this.to_uid = to_uid;
		return _instance;
	}

	public SendGiftDialog setContact(Contact_gift contact_gift) {
		this.contact_gift = contact_gift;
		return _instance;
	}

	/**
	 * Any existing dialog is dismissed and dropped when the context is a live Activity, so the
	 * dialog is rebuilt for the current context. A null context with an existing dialog returns
	 * early. Exceptions are caught and printed, so a missing gift or view makes the call do
	 * nothing visible.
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
            // Builds a transparent, title-less, non-cancelable full-screen dialog; back press does
            // not close it, so btn_left is the way out.
            if (this.mDialog == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                ViewGroup contentView = (ViewGroup) inflater.inflate(
                        R.layout.send_gift_layout, null);
                mDialog = new Dialog(context, R.style.Dialog_Fullscreen);

                Window window = this.mDialog.getWindow();
                window.setBackgroundDrawable(
                        new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));

                // requestWindowFeature has to come before setContentView, or the platform throws.
                this.mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                this.mDialog.setContentView(contentView);
                this.mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
                mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                this.mDialog.setCancelable(false);
                // Clearing mDialog after dismiss makes the next show build a new dialog.
                this.mDialog.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mDialog != null && mDialog.isShowing() && !((Activity) context).isFinishing()) {
                            mDialog.dismiss();
                                mDialog = null;
                            }
                    }
                });
                // The dialog stays open while the request runs and closes only after a successful
                // response.
                this.mDialog.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        sendGift(context);
                    }
                });
            }

            // Filled on each call from the current contact_gift, so the latest gift appears even
            // if the instance was used before.
            OtherUtils.displayImage(context,contact_gift.getFilename(),(ImageView) this.mDialog.findViewById(R.id.iv_gift));
            // Example: a gift named Rose appears as “Rose”.
            String gift_name = "“" + contact_gift.getName()+"”";
            ((TextView) this.mDialog.findViewById(R.id.tv_gift_name)).setText(gift_name);

            String title_name = "即可查看Ta的" + title;
            ((TextView) this.mDialog.findViewById(R.id.tv_title)).setText(title_name);


            // Shown only for a live Activity when the dialog is not already showing; requireData
            // starts at the same time, so tv_ann fills in after its response arrives.
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing() && !this.mDialog.isShowing()) {
                requireData((TextView) this.mDialog.findViewById(R.id.tv_ann));
                this.mDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Shows a loading popup, then sends one gift through query parameters. roomid and
	 * created_in_id are fixed at 0, number at 1, and created_in takes the UNKNOWN source value.
	 */
	private void sendGift(final Context context)
	{
		PopLoading.getInstance().setText("加载中").show(context);
		// The gift id must be numeric text; Integer.valueOf throws for anything else.
		int gift_id = Integer.valueOf(contact_gift.getId());
		// Example: gift id 12, to_uid 345 and type "chat" give
		// &gift_id=12&to_uid=345&roomid=0&number=1&created_in=<UNKNOWN
		// value>&created_id_id=0&created_from=chat, with created_in_id actually spelled as in the
		// code.
		String gift_tag = "&gift_id=" + gift_id + "&to_uid=" + to_uid + "&roomid=0&number=1&created_in=" + CreateInType.UNKNOWN.getValue() + "&created_in_id=0&created_from=" + type;
		String url = ApiUtils.getApiGiftLogCreate(gift_tag);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				try {
					PopLoading.getInstance().hide(context);
					// If showErrorCode returns true, the handler stops here, leaving the dialog
					// open and the listener uncalled.
					if (MySingleton.showErrorCode(context, response)) {
						return;
					}
					
					if (mDialog != null && mDialog.isShowing() && !((Activity) context).isFinishing()) {
						mDialog.dismiss();
						mDialog = null;
					}

					// Runs after the dialog is closed and only for a response that passed the
					// error check.
					if (onSendSuccessListener != null) onSendSuccessListener.onSendSuccess();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				PopLoading.getInstance().hide(context);
				MySingleton.showVolleyError(context, volleyError);
			}
		});
		// 5-second timeout with zero retries, so Volley never resends the gift request on its own.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
		MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * Requests user info with the ann field for code view_contact and writes the announcement
	 * content into the given TextView. A failure is only logged, and the text stays as the layout
	 * set it.
	 */
	private void requireData(final TextView textView) {
		String url = ApiUtils.getApiUserInfo("ann&code=view_contact");
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					User user = JSON.parseObject(response.toString(), User.class);
					// A missing ann throws here; the catch absorbs it and the text stays
					// unchanged.
					String content = user.getAnn().getContent();

                    textView.setText(content);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e(TAG, "---------requireData-----volleyError:" + volleyError);
			}
		});
		// Unlike the gift request, this read retries up to 3 times after a 5-second timeout.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
		MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
	}

    /**
     * The listener persists across later show calls until it is replaced.
     */
    public SendGiftDialog setOnSendSuccessListener(SendGiftDialog.OnSendSuccessListener onSendSuccessListener) {
        this.onSendSuccessListener = onSendSuccessListener;
        return this;
    }

    public interface OnSendSuccessListener {

        void onSendSuccess();

    }

}
