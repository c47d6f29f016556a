/*
 * A help dialog that shows a title and a body of HTML fetched from the server. show(title, apiUrl)
 * sets the title, starts a Volley request and displays the dialog right away. The body text fills
 * in later, when a successful response carrying an "html" key arrives. The window spans the full
 * width with 30dp of padding and transparent system bars.
 */
package com.pelvonor.chat.modules.index;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;

public class PKHelpDialog extends androidx.appcompat.app.AppCompatDialog {

    private TextView contentView;
    private TextView titleView;

    public PKHelpDialog(Context context) {
        super(context, 0);

        setWindowAttributes();
        setContentView(R.layout.dialog_pk_help);
        findViewById(R.id.iKnow).setOnClickListener(v -> {
            dismiss();
        });
        contentView = findViewById(com.lihang.R.id.content);
        titleView = findViewById(com.lihang.R.id.title);
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 30dp of padding on the decor view insets the content on every side inside the full-width
        // window.
        int padding = ScreenUtil.dip2px(30);
        window.getDecorView().setPadding(padding, padding, padding, padding);

        // On Lollipop and later, the window lays out under the status and navigation bars and
        // draws both transparent; on KitKat, only the status bar is made translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度占满全屏
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }

    /**
     * With a null body, the JsonObjectRequest is a GET. The body is set only when showErrorCode
     * returns false and the response has an "html" key; otherwise the text stays unchanged. On
     * Android N and later, compact mode is used with a line break after headings.
     */
    private void getDataFromServer(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> {
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        if (response.has("html")){
                            Spanned html;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                html = Html.fromHtml(response.optString("html", ""), Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING);
                            } else {
                                html = Html.fromHtml(response.optString("html", ""));
                            }
                            contentView.setText(html);
                        }
                    }
                }, error -> {

            MySingleton.showVolleyError(getContext(), error);
        });
        // Timeout of 5000 ms with 3 retries and a multiplier of 1.0; Volley grows the timeout by
        // timeout*multiplier on each retry, so the four attempts wait 5000, 10000, 20000 and 40000
        // ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * The URL is a plain concatenation of host + apiUrl + the common suffix. The dialog appears
     * before the response, so the body starts as whatever the layout holds.
     */
    public void show(String title, String apiUrl) {
        titleView.setText(title);
        getDataFromServer(ApiUtils.getHost() + apiUrl + ApiUtils.getApiCommon());
        super.show();
    }
}
