/*
 * Shows a centered, dimmed, wrap-content dialog whose body text is fetched from the server each
 * time it is shown. The constructor inflates the layout and wires the OK button to dismiss. show()
 * opens the window first and then issues a Volley JSON request, so the dialog is on screen while
 * the request runs. The reply's "five_heart" field is parsed as compact HTML into the scrollable
 * text view.
 */
package com.tencent.qcloud.timchat.ui.customview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.text.HtmlCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;

public class FiveHeartDetailDialog extends AppCompatDialog {
    private final Activity activity;
    private TextView contentView;

    public FiveHeartDetailDialog(Activity activity) {
        super(activity, 0);
        this.activity = activity;
        init();
    }

    private void init() {
        setWindowAttributes();
        setContentView(R.layout.dialog_five_heart_detail);

        contentView = findViewById(R.id.tv_content);
        // Scrolling movement lets long server text scroll inside the wrap-content dialog instead
        // of being cut off.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        findViewById(R.id.tv_ok).setOnClickListener(v -> dismiss());
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // A transparent background lets the layout's own shape show without the default dialog
        // frame.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);
        window.setDimAmount(0.4F);
    }

    @Override
    public void show() {
        super.show();
        initData();
    }

    private void initData() {
        String url = ApiUtils.getApiUserInfo("five_heart");
        // The reply is applied only when the error-code check passes and the dialog is still
        // showing, so a late reply after dismissal does not touch the view.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, respond -> {
            try {
                if (!MySingleton.showErrorCode(activity, respond)) {
                    String fiveHeart = respond.optString("five_heart");
                    if (isShowing() && contentView != null) {
                        contentView.setText(HtmlCompat.fromHtml(fiveHeart, HtmlCompat.FROM_HTML_MODE_COMPACT));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            // A failed request only hides the shared loading popup; the content view keeps
            // whatever the layout held.
            PopLoading.getInstance().hide(activity);
        });
        // This sets a 5000 ms timeout, up to 3 retries and a multiplier of 1.0, so each retry
        // waits the same 5000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
