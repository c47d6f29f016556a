/*
 * First registration step: the user enters a nickname, which is posted to the server before the
 * age step opens. Both the keyboard done action and the next button go through saveData, which
 * trims the text, rejects an empty name, hides the keyboard and calls updateNickName. That method
 * checks connectivity, shows a saving indicator, and on a successful response replaces this screen
 * with LoginSetAgeActivity.
 */
package com.pelvonor.chat.modules;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginSetNickNameActivity extends BaseActivity {

    private EditText mEtNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_set_nickname);
        initView();
    }

    private void initView() {
        mEtNickname = (EditText) findViewById(R.id.et_input);
        mEtNickname.setOnEditorActionListener((v, actionId, event) -> {
            // An IME action arrives with a null event, while a hardware Enter sends both a down
            // and an up event. Acting only on a null event or ACTION_DOWN saves once per press,
            // and returning true consumes both events.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    saveData();
                }
                return true;
            }
            return false;
        });
        //取消输入空格
        mEtNickname.setFilters(new InputFilter[]{new OtherUtils.SpaceFilter(), new InputFilter.LengthFilter(16)});
        findViewById(R.id.tv_next).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View view) {
                saveData();
            }
        });
        findViewById(R.id.iv_clear).setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View view) {
                mEtNickname.setText("");
            }
        });
    }

    private void saveData() {
        // Trimming means a name made only of whitespace counts as empty and gets the prompt
        // instead of being sent.
        String nickname = mEtNickname.getText().toString().trim();
        if (nickname.isEmpty()) {
            ToastUtils.getInstance().showToast(getString(R.string.please_input_nickname));
            return;
        }
        OtherUtils.hideSoftInputFromWindow(mEtNickname);
        updateNickName(nickname);
    }

    private void updateNickName(String nickname) {
        // Checked before the loading indicator is shown, so an offline tap leaves no indicator to
        // hide.
        if (!OtherUtils.isNetworkAvailable(this)) {
            ToastUtils.getInstance().showToast(getString(R.string.network_unavailable));
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("key", "nickname");
        map.put("value", nickname);
        PopLoading.getInstance().setText(getString(R.string.saving)).show(this);
        String url = ApiUtils.getApiUserSet();
        NormalPostRequest mModifyRequest = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The indicator is hidden before the error check, so it disappears on both
                        // server success and server error.
                        PopLoading.getInstance().hide(LoginSetNickNameActivity.this);
                        if (MySingleton.showErrorCode(LoginSetNickNameActivity.this, response))
                            return;
                        startActivity(new Intent(LoginSetNickNameActivity.this, LoginSetAgeActivity.class));
                        finish();
                    }
                }, error -> PopLoading.getInstance().hide(LoginSetNickNameActivity.this), map);
        // Up to four attempts with timeouts of 5, 10, 20 and 40 seconds, because Volley doubles
        // the timeout on each retry when the multiplier is 1.
        mModifyRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(mModifyRequest);
    }

    /**
     * The empty override means back does nothing, which keeps the user in the registration flow.
     */
    @Override
    public void onBackPressed() {

    }
}
