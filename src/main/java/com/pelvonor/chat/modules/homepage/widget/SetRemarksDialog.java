/*
 * Edit dialog that sets the remark name for the user with the given uid, limited to 7 characters.
 * The confirm click compares the trimmed input with the remark recorded by setEditText. Unchanged
 * input just closes the dialog. Otherwise setRemarks URL-encodes the input and saves it on the
 * server under key remark_name. On success it shows a toast, passes the new name to the
 * RemarksSuccessListener and closes; on failure it shows a toast and stays open.
 */
package com.pelvonor.chat.modules.homepage.widget;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.dialog.CustomEditDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SetRemarksDialog  extends CustomEditDialog {

    /**
     * Remark known before editing, as recorded by setEditText; it is never null because
     * setEditText turns null into an empty string.
     */
    private String remarkName="";
    private RemarksSuccessListener remarksSuccessListener;


    /**
     * resId goes straight to CustomEditDialog; the uid is captured by the click handler and sent
     * with each save.
     */
    public SetRemarksDialog(final Context context, final String uid, int resId) {
        super(context, resId);
        setEditTextMaxLength(7);
        setEditHint(context.getResources().getString(R.string.remarks_modify_hint));
        // Example: a stored remark "Amy" and the input " Amy " both trim to "Amy", so the dialog
        // closes without a request.
        setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                String  resultremarkName=et_content.getText().toString().trim();
                if (resultremarkName.equals(remarkName.trim())) {
                    dismiss();
                } else {
                    // mContext and et_content come from CustomEditDialog.
                    setRemarks(mContext,uid,resultremarkName);
                }

            }
        });
        // tv_cancel may not be in the layout, so it is wired only when found.
        View cancel = findViewById(R.id.tv_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(v -> dismiss());
        }


    }
    public interface RemarksSuccessListener {
        void remarksResult(String result);
    }

    public void setOnRemarksSuccessListener(RemarksSuccessListener remarksSuccessListener) {
        this.remarksSuccessListener = remarksSuccessListener;
    }
    //设置备注
    private void setRemarks(final Context context, String uid, final String name){
        // Encoding keeps spaces and non-ASCII text from breaking the query; for example, "my
        // friend" becomes my+friend. UTF-8 is a standard charset in Java, so the raw-name fallback
        // is not expected to run.
        String encodedName;
        try {
            encodedName = URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedName = name;
        }
        // Example: uid 42 and name "Amy" give &uid=42&key=remark_name&value=Amy.
        String apikey="&uid=" + uid + "&key=remark_name&value=" +encodedName;
        String url = ApiUtils.getApiUserSet(apikey);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(context, response)) {
                        return;
                    }

                    ToastUtils.getInstance().showToast(context, "设置成功", Toast.LENGTH_LONG).show();

                    if (remarksSuccessListener!=null) {
                        // The listener receives the trimmed, unencoded name.
                        remarksSuccessListener.remarksResult(name);
                    }

                    // The dialog is dismissed only after success, so after an error the user's
                    // input stays in place.
                    dismiss();



                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtils.getInstance().showToast(context, "设置失败", Toast.LENGTH_LONG).show();
            }
        });

        // Retries up to 3 times after a 5-second timeout before the failure toast appears.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    @Override
    public void setEditText(String edittext) {
        super.setEditText(edittext);
        if (edittext==null) {
            this.remarkName="";
        } else {
            this.remarkName=edittext;
        }
    }
}
