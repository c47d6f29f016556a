/*
 * Shows a full-width dialog saying a chat function is locked, with the lock text built from the
 * unlock entry held by ChatDataHelper. Each of its three buttons dismisses the dialog first. The
 * send button then calls the FriendFunctionLimitListener that the caller set. The more-info button
 * requests the friend rule for the peer in identify and opens a FiveHeartDialog with the result on
 * the app's top activity.
 */
package com.tencent.qcloud.timchat.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.tencent.qcloud.timchat.helper.ChatDataHelper;
import com.tencent.qcloud.timchat.ui.customview.FiveHeartDialog;

import org.json.JSONObject;

public class CannotSendPhotoGuideDialog extends Dialog implements View.OnClickListener {
    private TextView tvLockDesc;
    /**
     * Receives the send-gift tap; while it is null, the send button only closes the dialog.
     */
    private FriendFunctionLimitListener mListener;
    /**
     * Peer id from the two-argument constructor, sent as uid in the friend-rule request; the other
     * constructors leave it null.
     */
    private String identify;
	/**
	 * Holds the rule dialog built in the response callback of getFlHeart.
	 */
	private FiveHeartDialog fiveHeartDialog;

	public void setFriendFunctionLimitListener(FriendFunctionLimitListener friendFunctionLimitListener) {
        mListener = friendFunctionLimitListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cannot_send_photo);
        // Outside taps do not close it, so only the three buttons close it.
        setCanceledOnTouchOutside(false);
        Window win = this.getWindow();
        // Attributes are set after setContentView so the window spans the screen width and is as
        // tall as its content.
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_send).setOnClickListener(this);
        findViewById(R.id.tv_more_info).setOnClickListener(this);
        tvLockDesc = findViewById(R.id.tv_desc);
        // This local hides the identify field, so the text shows the unlock entry's name, or an
        // empty string when ChatDataHelper has none, not the peer id.
        String identify = ChatDataHelper.getInstance().getChatButtonUnlock() == null ? "" : ChatDataHelper.getInstance().getChatButtonUnlock().getName();
        String lockDesc = String.format(getContext().getString(R.string.function_not_available_info), identify);
        tvLockDesc.setText(lockDesc);
    }


    /**
     * Applies CommonDialogStyle and records the peer id for the more-info request.
     */
    public CannotSendPhotoGuideDialog(Context context, String identify) {
        this(context, R.style.CommonDialogStyle);
        this.identify = identify;
    }

    public CannotSendPhotoGuideDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CannotSendPhotoGuideDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.tv_send) {
            dismiss();
            if (mListener != null) {
                mListener.onGotoSendGiftClick();
            }
        } else if (id == R.id.tv_more_info) {
            // Closed before the request, so the rule dialog appears once this one is gone.
            dismiss();
            getFlHeart();
        }
    }

    //五心弹窗
    private void getFlHeart() {
        // String concatenation means a null identify is sent as the text null.
        String url = ApiUtils.getApiUserInfo("friend_rule&uid=" + identify);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            // The rule data is read only when showErrorCode returns false for the response.
            if (!MySingleton.showErrorCode(MyApplication.getInstance().getTopAct(), response)) {
                JSONObject subResponse = response.optJSONObject("friend_rule");
                JSONObject subSubResponse = subResponse.optJSONObject("data");
                // FiveHeartDialog needs an Activity, so the top activity is cast; the nested data
                // object and the peer id are passed on.
                fiveHeartDialog = new FiveHeartDialog((Activity) MyApplication.getInstance().getTopAct(), subSubResponse, identify);
                fiveHeartDialog.doShowDialog();
            }
        }, error -> MySingleton.showVolleyError(MyApplication.getInstance().getTopAct(), error));
        MySingleton.getInstance().sendRequest(jsonObjectRequest);
    }


    /**
     * Fired only by the send button, after the dialog has been dismissed.
     */
    public interface FriendFunctionLimitListener {
        void onGotoSendGiftClick();
    }
}
