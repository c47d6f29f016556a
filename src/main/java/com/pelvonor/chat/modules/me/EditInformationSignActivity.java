/*
 * Edits the signature locally and returns it to the caller; no server request is made here. The
 * field and an "n/250" counter are prefilled from the "sign" extra. A TextWatcher keeps the
 * counter current and cuts input that goes past 250 characters. The right title-bar button returns
 * the text with RESULT_OK.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.utils.ToastUtils;

public class EditInformationSignActivity extends BaseActivity implements View.OnClickListener {
    private EditText sign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit_information_sign_activity);
        sign = findViewById(R.id.sign);
        initView();
    }

    private void initView() {
        TextView title = findViewById(R.id.title);
        title.setText("个性签名");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.topBarRightBtnTxt)).setText("确定");
        if (getIntent().getStringExtra("sign") != null) {
            sign.setText(getIntent().getStringExtra("sign"));
            ((TextView) findViewById(R.id.strNum)).setText(getIntent().getStringExtra("sign").length() + "/250");
        }
        sign.addTextChangedListener(new TextWatcher() {
            private int selectionEnd;
            private int selectionStart;
            // Holds the sequence passed to beforeTextChanged. afterTextChanged reads its length
            // for the counter and for the limit check.
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                temp = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                selectionStart = sign.getSelectionStart();
                selectionEnd = sign.getSelectionEnd();
                ((TextView) findViewById(R.id.strNum)).setText(temp.length() + "/250");
                // Over the limit, the character before the cursor is removed. For example, typing
                // a 251st character at the end deletes the range 250–251, writes the text back and
                // puts the cursor at 250.
                if (temp.length() > 250) {
                    ToastUtils.getInstance().showToast(EditInformationSignActivity.this, "最多只能输入250个字符");
                    editable.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    // Setting the text fires the watcher again. The length is then 250 or less, so
                    // no second cut runs.
                    sign.setText(editable);
                    sign.setSelection(tempSelection);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.topBarRightBtn:
                // Returns whatever the field holds, including an empty string.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("sign", sign.getText().toString());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                EditInformationSignActivity.this.finish();
                break;
        }
    }
}
