/*
 * Lets the user edit a short free-text field, prefilled from the launching intent's "content"
 * extra, and returns the trimmed text to the caller as the activity result. A text watcher keeps
 * the character counter and the save button's background in step with the input, and it cuts off
 * anything past the limit. The title bar's right button is the save action.
 */
package com.pelvonor.chat.modules.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

public class EditOffenHauntedActivity extends BaseActivity implements View.OnClickListener {
    private TitleBarLayout mTitleBar;

    private EditText mEtInput;
    private TextView mTvNumber;
    /**
     * The limit is counted in Java chars. The counter and the truncation in afterTextChanged both
     * use it.
     */
    private int mMaxInput = 25;
    private String mStrContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_offen_haunted);
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setBarTitle("经常出没");
        mTitleBar.showRightButton(true, "保存");
        mTitleBar.setOnBarClickListener(this);

        mEtInput = (EditText) findViewById(R.id.et_input);
        mTvNumber = findViewById(R.id.tv_number);
        getDataFromIntent();
        int length = mEtInput.getText().length();
        mTitleBar.getRightButton().setBackgroundResource(length != 0 ? R.drawable.common_btn_red_clickable_bg : R.drawable.common_btn_red_disable_bg);
        mTvNumber.setText(length + "/" + mMaxInput);
        mEtInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptiness is tested on the raw text, so whitespace-only input shows the enabled
                // background even though the save handler trims it and does nothing.
                if (s.length() != 0) {
                    mTitleBar.getRightButton().setBackgroundResource(R.drawable.common_btn_red_clickable_bg);
                } else {
                    mTitleBar.getRightButton().setBackgroundResource(R.drawable.common_btn_red_disable_bg);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pasting 30 chars keeps only the first 25. The setText call fires this watcher
                // again with 25 chars, which takes the else branch. The caret is then moved to the
                // end, because setText resets it.
                if (s.length() > mMaxInput) {
                    mEtInput.setText(s.subSequence(0, mMaxInput));
                    mEtInput.setSelection(mEtInput.getText().toString().length());
                    mTvNumber.setText(mMaxInput + "/" + mMaxInput);

                } else {
                    mTvNumber.setText(s.length() + "/" + mMaxInput);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    private void getDataFromIntent() {
        mStrContent = getIntent().getStringExtra("content");
        if (!TextUtils.isEmpty(mStrContent)) {
            mEtInput.setText(mStrContent);
            mEtInput.setSelection(mStrContent.length());
        }
    }

    @Override
    public void onBarRightButtomClick() {
        // The text is trimmed before the empty check and before it is returned. An empty result
        // returns silently, leaving the screen open.
        String strContent = mEtInput.getText().toString().trim();
        if (TextUtils.isEmpty(strContent)){
            return;
        }

        saveData(strContent);
    }

    private void saveData(String strContent) {
        //这里保存数据
        Intent intent = new Intent();
        intent.putExtra("content", strContent);
        setResult(RESULT_OK, intent);
        finish();
    }


}
