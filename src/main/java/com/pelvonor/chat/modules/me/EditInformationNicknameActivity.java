/*
 * Lets the user edit their nickname, saves it to the server, and returns it to the calling screen.
 * The field is prefilled from the "nickname" extra, which is also kept in strName as the baseline.
 * Both the title bar's right text and the keyboard's done/Enter action go through saveData.
 * saveData posts only when the trimmed text differs from that baseline. A post that passes
 * showErrorCode runs onResult, which hands the text back with RESULT_OK and closes the screen.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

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

public class EditInformationNicknameActivity extends BaseActivity implements View.OnClickListener {
    private TitleBarLayout mTitleBar;
    private EditText mEtNickname;
    /**
     * Starts empty, so with no extra any non-blank input counts as a change.
     */
    private String strName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit_information_nickname_activity);
        mEtNickname = findViewById(R.id.et_input);
        initView();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setBarTitle(getString(R.string.edit_nickname));
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.showBarRightText(true);
        mTitleBar.setBarRightText(getString(R.string.save));

        findViewById(R.id.iv_clear).setOnClickListener(v -> mEtNickname.setText(""));

        if (getIntent().getStringExtra("nickname") != null) {
            strName = getIntent().getStringExtra("nickname");
            mEtNickname.setText(strName);
            // Places the cursor after the last prefilled character.
            mEtNickname.setSelection(mEtNickname.getText().toString().length());
        }

        mEtNickname.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // A hardware Enter sends both a down and an up event. Saving only on down, or when
                // event is null as with the IME action, keeps one press from saving twice.
                // Returning true consumes both events.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    saveData();
                }
                return true;
            }
            return false;
        });

        // Filters run in array order: SpaceFilter first, then a cap of 16 characters.
        mEtNickname.setFilters(new InputFilter[]{new OtherUtils.SpaceFilter(), new InputFilter.LengthFilter(16)});
    }

    private void saveData() {
        String inputText = mEtNickname.getText().toString().trim();
        if (inputText.isEmpty()) {
            ToastUtils.getInstance().showToast(getString(R.string.please_input_nickname));
            return;
        }
        OtherUtils.hideSoftInputFromWindow(mEtNickname);
        // An unchanged nickname just goes back without a request.
        if (!inputText.equals(strName)) {
            //昵称更改了
            updateNickName(inputText);
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBarRightTextClick() {
        super.onBarRightTextClick();
        saveData();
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
     * Reads the text field again at this point and returns its content under "nickname".
     */
    private void onResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("nickname", mEtNickname.getText().toString());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void updateNickName(String str) {
        // Without a network the user sees a toast and stays on the screen, and no loading popup is
        // shown.
        if (!OtherUtils.isNetworkAvailable(this)) {
            ToastUtils.getInstance().showToast(getString(R.string.network_unavailable));
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // Sent as a key/value pair that names the field to change and its new value.
        map.put("key", "nickname");
        map.put("value", str);
        PopLoading.getInstance().setText(getString(R.string.saving)).show(this);
        String url = ApiUtils.getApiUserSet();
        NormalPostRequest request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(EditInformationNicknameActivity.this);
                // The result is returned only when showErrorCode returns false. Otherwise the
                // screen stays open.
                if (!MySingleton.showErrorCode(EditInformationNicknameActivity.this, response)) {
                    onResult();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the popup is hidden and the screen stays open, so the user can save
                // again.
                PopLoading.getInstance().hide(EditInformationNicknameActivity.this);
            }
        }, map);
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
