/*
 * Shows a bottom sheet where a user submits a name to create a fan club. On creation it fetches
 * the creation intro and the current club state. That state decides whether the name field and
 * submit button are locked while under review, reopened for resubmission after rejection, or open
 * for a first request. Submitting sends the URL-encoded name: a non-error status closes the
 * dialog, and an error status shows the server message in a toast. A text watcher keeps the button
 * disabled while the field is empty.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.CreateFansGroupData;
import com.pelvonor.chat.model.CreateFansGroupIntroData;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

/**
 * 创建粉丝团弹框
 */
public class RoomFansGroupCreateDialog extends AppCompatDialogFragment implements View.OnClickListener {

    private Dialog dialog;
    private TextView mBtn;
    private TextView mIntro;
    private TextView mTitle;
    private EditText editText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_name_fans_group);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.giftDialogAnim);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        mBtn = dialog.findViewById(R.id.text_sure);
        mIntro = dialog.findViewById(R.id.text_intro);
        mTitle = dialog.findViewById(R.id.text_name);
        editText = dialog.findViewById(R.id.dialog_edittext);
        // Runs on every edit, including programmatic setText calls, so any state that must keep
        // the button disabled has to disable it after setting the text.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness is checked, so a name made only of spaces still enables the
                // button.
                if (s.toString().length() == 0) {
                    mBtn.setEnabled(false);
                } else {
                    mBtn.setEnabled(true);
                }
            }
        });
        mBtn.setOnClickListener(this);
        // The state-driven setup in the response overrides what the watcher set once the response
        // arrives.
        getCreateGroupInfo();
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog whenever the fragment pauses, so leaving the screen discards any typed
        // name.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_sure:
                createFansGroup();
                break;
        }
    }

    /**
     * 获取创建粉丝团,粉丝团介绍
     */
    private void getCreateGroupInfo() {
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo("club_create_intro|club_data"), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        return;
                    }
                    CreateFansGroupIntroData data = JSON.parseObject(response.toString(), CreateFansGroupIntroData.class);
                    // Exceptions here, such as a missing intro or club_data object or a null
                    // state, are caught below and leave the later views as they were.
                    mIntro.setText(data.getClub_create_intro().getIntro());
                    //0 审核中, -1 审核失败
                    if (data.getClub_data().getState().equals("0")) {
                        // setText fires the watcher, which enables the button, so disabling it has
                        // to follow this line.
                        editText.setText(data.getClub_data().getName());
                        editText.setEnabled(false);
                        mBtn.setEnabled(false);
                        mBtn.setText("审核中");
                        mBtn.setBackgroundResource(R.drawable.shape_corners_100_black15);
                    } else if (data.getClub_data().getState().equals("-1")) {
                        // Rejected state: the field and button are re-enabled and the title shows
                        // the failure, but the earlier name is not refilled.
                        editText.setEnabled(true);
                        mBtn.setEnabled(true);
                        mBtn.setText("重新提交");
                        mTitle.setText("审核失败");
                        mBtn.setBackgroundResource(R.drawable.gradient_corner_100_fd5c4d_fb2d7a);
                    } else {
                        // Any state other than "0" or "-1" is treated as a first creation.
                        editText.setEnabled(true);
                        mBtn.setEnabled(true);
                        mBtn.setText("确定创建");
                        mBtn.setBackgroundResource(R.drawable.gradient_corner_100_fd5c4d_fb2d7a);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * 创建粉丝团
     */
    private void createFansGroup() {
        // The name is percent-encoded before being appended, e.g. "my club" becomes
        // "&name=my%20club".
        String url = "&name=" + Uri.encode(editText.getText().toString());
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.createFansGroup(url), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        return;
                    }
                    CreateFansGroupData data = JSON.parseObject(response.toString(), CreateFansGroupData.class);
                    // Only the exact status "err" counts as failure; any other status dismisses
                    // the dialog.
                    if (!data.getStatus().equals("err")) { //创建成功
                        dismiss();
                    } else {
                        Toast.makeText(getActivity(), data.getErr_msg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Same policy as the fetch: up to four attempts, with timeouts doubling from 5000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
