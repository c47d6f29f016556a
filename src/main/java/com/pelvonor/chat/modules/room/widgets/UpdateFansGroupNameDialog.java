/*
 * Shows a full-width dialog where the user types a new fan group name and sends it to the server.
 * The submit button calls updateName, which trims and URL-encodes the text, builds the address
 * through ApiUtils and queues a Volley JSON request on the MySingleton queue. Any server reply
 * closes the dialog and shows a success toast unless MySingleton.showErrorCode returns true. A
 * network failure only reports the error and leaves the dialog open, so the user can submit again.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 修改粉丝团名称dialog
 */
public class UpdateFansGroupNameDialog extends Dialog implements View.OnClickListener {

    private TextView mTvSubmit;
    private EditText mEtInput;
    /**
     * Text for the submit button. Only the (Context, String) constructor sets it, so with the
     * other constructors it stays null and the button keeps its layout text.
     */
    private String price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_fansgroup_name_dialog);
        mEtInput = findViewById(R.id.et_new_name);
        findViewById(R.id.cancel).setOnClickListener(this);
        mTvSubmit = findViewById(R.id.tv_submit);

        mTvSubmit.setOnClickListener(this);
        if (!TextUtils.isEmpty(price)) {
            mTvSubmit.setText(price);
        }
        // This runs after setContentView so the window exists: the dialog spans the full screen
        // width and wraps its height to the content.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    public UpdateFansGroupNameDialog(Context context, String price) {
        super(context, R.style.CommonDialogStyle);
        this.price = price;
    }

    public UpdateFansGroupNameDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    protected UpdateFansGroupNameDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            //修改名称
            case R.id.tv_submit:
                updateName();
                break;
        }
    }

    /**
     * 更改名称
     */
    private void updateName() {
        if (mEtInput == null) {
            return;
        }
        String name = mEtInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.getInstance().showToast("请输入新的粉丝团名称");
            return;
        }
        // Uri.encode escapes spaces and '&', so a name like "a b&c" is sent as a%20b%26c and
        // cannot split into extra query parameters.
        String params = "&name=" + Uri.encode(name);
        String url = ApiUtils.updateFansGroupName(params);
        // With a null request body Volley sends this as a GET, so the name travels only in the
        // URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    dismiss();
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        ToastUtils.getInstance().showToast("修改成功");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
            }
        });
        // The first timeout is 5000 ms, with up to 3 retries and a backoff multiplier of 1. Volley
        // adds timeout × multiplier on each retry, so the attempts wait 5, 10, 20 and 40 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }
}
