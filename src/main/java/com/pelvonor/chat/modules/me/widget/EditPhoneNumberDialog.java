/*
 * Dialog for entering or changing a phone number. Input must be exactly 11 characters after
 * trimming. The number is sent to the API as a phone query parameter. When the server answers
 * status "ok", the dialog closes and reports the number through OnEditPhoneNumberListener. Callers
 * open it with show(String) so that the field is prefilled.
 */
package com.pelvonor.chat.modules.me.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

public class EditPhoneNumberDialog extends AppCompatDialog {
    private EditText et_phoneNum;
    /**
     * Optional callback; it may stay null, and success then only closes the dialog.
     */
    private OnEditPhoneNumberListener onEditPhoneNumberListener;

    public void setOnEditPhoneNumberListener(OnEditPhoneNumberListener onEditPhoneNumberListener) {
        this.onEditPhoneNumberListener = onEditPhoneNumberListener;
    }

    public EditPhoneNumberDialog(Context context) {
        super(context, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowAttributes();
        setContentView(R.layout.dialog_edit_phone_number);
        et_phoneNum = findViewById(R.id.et_phoneNum);
        // Length is the only check. For example, "13800001111" (11 characters) is saved, "" asks
        // for a number, and "12345" reports a wrong digit count.
        findViewById(R.id.btn).setOnClickListener(v -> {
            String phone = et_phoneNum.getText().toString().trim();
            if (phone.length() == 11) {
                save(phone);
            } else if (phone.length() == 0) {
                ToastUtils.getInstance().showToast(getContext(), "请先填写手机号");
            } else {
                ToastUtils.getInstance().showToast(getContext(), "手机号位数不对");
            }
        });
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int padding = OtherUtils.dpToPx(40);
        window.getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);
        window.setDimAmount(0.4f);
    }

    /**
     * super.show() runs first because onCreate, which looks up et_phoneNum, only runs on the first
     * show. The null check covers the case where the view is still missing. The cursor is placed
     * after the prefilled text.
     */
    public void show(String phone) {
        super.show();
        if (et_phoneNum != null) {
            et_phoneNum.setText(phone);
            et_phoneNum.setSelection(phone.length());
        }
    }

    public interface OnEditPhoneNumberListener {
        void onEditPhoneNumberSuccess(String phone);
    }

    private void save(final String phone) {
        String urld = ApiUtils.getApiUserGetVipCharge("&phone=" + phone);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(urld, null, response -> {
            try {
                // Success requires a "status" field equal to "ok". Any "msg" is shown before the
                // dialog closes and the listener gets the submitted number. On failure, only an
                // "err_msg" field produces feedback; otherwise nothing is shown.
                if (response.has("status") && response.getString("status").equals("ok")) {
                    if (response.has("msg")) {
                        ToastUtils.getInstance().showToast(getContext(), response.getString("msg"));
                    }
                    dismiss();
                    if (onEditPhoneNumberListener != null) {
                        onEditPhoneNumberListener.onEditPhoneNumberSuccess(phone);
                    }
                } else if (response.has("err_msg")) {
                    ToastUtils.getInstance().showToast(getContext(), response.getString("err_msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(getContext(), error));
        // 5000 ms initial timeout with up to 3 retries. With a backoff multiplier of 1, Volley
        // doubles the timeout on each retry: 5 s, 10 s, 20 s, 40 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
