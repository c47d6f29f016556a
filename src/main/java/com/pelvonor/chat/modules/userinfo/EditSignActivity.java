/*
 * Edits the user's signature up to 200 chars, prefilled from the "sign" extra. Saving text that
 * differs from the original posts it to the user-settings API through Volley under a loading
 * popup. Only a response that passes MySingleton.showErrorCode finishes with the new text as the
 * result. Unchanged text just navigates back without sending a request.
 */
package com.pelvonor.chat.modules.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class EditSignActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtInput;
    private TitleBarLayout mTitleBar;
    private TextView mTvInputCounter;
    /**
     * This renders as, for example, "12/200": the current length, then MAX_INPUT.
     */
    private static final String COUNTER_FORMAT = "%d/%d";
    private static final int MAX_INPUT = 200;
    /**
     * This holds the last text that fit the limit. The watcher restores it when an edit overflows,
     * so an over-long paste is rejected whole rather than truncated. For example, with 190 chars,
     * pasting 20 gives 210, so the text reverts to the 190 and the counter shows 190/200.
     */
    private CharSequence mBeforeText = "";

    /**
     * This is the original value from the intent. The save handler compares against it to decide
     * whether a request is needed. It stays "" when no extra was passed.
     */
    private String strSign = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sign);
        mEtInput = findViewById(R.id.et_input);
        initView();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setBarTitle(getString(R.string.edit_bio));//设置title
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.showBarRightText(true);
        mTitleBar.setBarRightText(getString(R.string.save));

        mTvInputCounter = findViewById(R.id.tv_count);

        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= MAX_INPUT) {
                    mTvInputCounter.setText(String.format(COUNTER_FORMAT, s.length(), MAX_INPUT));
                    mBeforeText = String.valueOf(s);
                } else {
                    // The setText call re-enters this watcher with the restored text. That text
                    // fits the limit, so the first branch rewrites the same counter and baseline.
                    mEtInput.setText(mBeforeText);
                    mEtInput.setSelection(mBeforeText.length());
                    mTvInputCounter.setText(String.format(COUNTER_FORMAT, mBeforeText.length(), MAX_INPUT));
                }
            }
        });
        // The watcher is already attached here, so the setText below fires it. mBeforeText is
        // assigned first so that the watcher's fallback matches the incoming text.
        if (getIntent().getStringExtra("sign") != null) {
            strSign = getIntent().getStringExtra("sign");
            mBeforeText = String.valueOf(strSign);
            mEtInput.setText(strSign);
            mEtInput.setSelection(mEtInput.getText().toString().length());
        }

    }

    @Override
    public void onBarRightTextClick() {
        super.onBarRightTextClick();
        // The trimmed text is compared with the untrimmed original. An original with trailing
        // spaces therefore counts as changed and is sent again.
        String str = mEtInput.getText().toString().trim();
        if (str.isEmpty()) {
            ToastUtils.getInstance().showToast(getString(R.string.import_contents));
            return;
        }
        if (!str.equals(strSign)) {
            updateSign(str);
        } else {
            onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    /**
     * The result carries the field's trimmed text under "sign" in a Bundle. EditUserInfoActivity
     * reads it back with getStringExtra("sign").
     */
    private void onResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("sign", mEtInput.getText().toString().trim());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The network check runs before the popup is shown, so an offline save only toasts and nothing
     * needs hiding. On success, onResult runs only when showErrorCode returns false. A transport
     * error just hides the popup and keeps the screen open for another attempt.
     */
    private void updateSign(String strValue) {


        if (!OtherUtils.isNetworkAvailable(this)) {
            ToastUtils.getInstance().showToast(getString(R.string.network_unavailable));
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("key", "sign");
        params.put("value", strValue);

        PopLoading.getInstance().setText(getString(R.string.saving)).show(EditSignActivity.this);
        String url = ApiUtils.getApiUserSet();
        NormalPostRequest jsObjRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                PopLoading.getInstance().hide(EditSignActivity.this);
                if (!MySingleton.showErrorCode(EditSignActivity.this, jsonObject)) {
                    onResult();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(EditSignActivity.this);
            }
        }, params);
        // Volley's policy here means a 5000 ms timeout, up to 3 retries, and a backoff multiplier
        // of 1, so the timeout does not grow between attempts.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }
}
