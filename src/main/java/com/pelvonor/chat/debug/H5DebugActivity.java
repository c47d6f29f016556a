/*
 * Debug screen that opens a typed web link in the app's browser activity. The last link opened is
 * stored in the private "debug" SharedPreferences under the key "url". onCreate reads that key
 * back to prefill the input, and go() writes it after a successful launch, so the two steps share
 * that one key.
 */
package com.pelvonor.chat.debug;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

public class H5DebugActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtInputLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_debug);
        TitleBarLayout titleBarLayout = findViewById(R.id.title_bar);
        titleBarLayout.setOnBarClickListener(this);
        titleBarLayout.setBarTitle("H5 页面测试");

        findViewById(R.id.btn_go).setOnClickListener(this);
        mEtInputLink = findViewById(R.id.et_input);
        SharedPreferences sp = getSharedPreferences("debug", MODE_PRIVATE);
        // Falls back to an empty string when nothing has been saved yet, so the field starts blank
        // on first use.
        String url = sp.getString("url", "");
        mEtInputLink.setText(url);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_go) {
            go();
        }
    }


    private void go() {
        // Trimming makes input of only spaces count as empty, so it is neither opened nor saved.
        String link = mEtInputLink.getText().toString().trim();
        if (!TextUtils.isEmpty(link)) {
            AppChromeActivity.showWebView(this, "H5 测试界面", link);
            SharedPreferences sp = getSharedPreferences("debug", MODE_PRIVATE);
            // commit() writes synchronously on the UI thread and its boolean result is not
            // checked; the link is saved only after the web view has been requested.
            sp.edit().putString("url", link).commit();
        }
    }
}
