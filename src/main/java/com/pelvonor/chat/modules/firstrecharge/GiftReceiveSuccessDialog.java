/*
 * Shows a centred dialog whose image comes from the server, with an ok button that dismisses it.
 * show() does not open the window directly. It requests first_pay_data and calls the base show()
 * only after the reply passes the error check, parses, and the success_pic image is set. If the
 * request or parsing fails, the dialog never appears.
 */
package com.pelvonor.chat.modules.firstrecharge;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FirstPayDataModel;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;

public class GiftReceiveSuccessDialog extends AppCompatDialog {
    private SimpleDraweeView contentView;

    public GiftReceiveSuccessDialog(@NonNull Context context) {
        super(context);
        setWindowAttributes();
        setContentView(R.layout.dialog_gift_receive_success);
        contentView = (SimpleDraweeView) findViewById(R.id.content);
        findViewById(R.id.ok).setOnClickListener(v -> dismiss());
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        // A 12 dp side padding on the transparent, full-width window sets the gap between the
        // content and each screen edge.
        int margin = OtherUtils.dpToPx(12);
        window.getDecorView().setPadding(margin, 0, margin, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);
        window.setDimAmount(0.4f);
    }

    @Override
    public void show() {
        // The override replaces the immediate display with the request below, so calling show() on
        // this dialog only queues network work.
        getDataFromServer();
    }

    private void getDataFromServer() {
        String url = ApiUtils.getApiUserInfo("first_pay_data");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            // The body runs only when showErrorCode returns false for the response.
            if (!MySingleton.showErrorCode(getContext(), response)) {
                try {
                    FirstPayDataModel model = JSONUtil.fromJSON(response, FirstPayDataModel.class);
                    contentView.setImageURI(OtherUtils.getFileUrl(model.first_pay_data.success_pic));
                    // The only call that displays this dialog. It is reached only when
                    // first_pay_data is present and the image URI was set without an exception.
                    super.show();
                } catch (Exception ignore) {
                }
            }
        }, error -> MySingleton.showVolleyError(getContext(), error));
        // 5000 ms initial timeout, up to 3 retries, with the default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
