/*
 * Lets the user type or edit the answer to one profile question, passed in as the "question"
 * extra, and submit it. onCreate shows the question and pre-fills any existing answer. It keeps
 * the title bar's right button styled as enabled or disabled as the text is empty or not. After a
 * short delay it focuses the field and opens the keyboard. The right-button click posts the
 * trimmed answer with the question id, and on success returns the updated Question to the caller
 * as a RESULT_OK result under the same "question" key.
 */
package com.pelvonor.chat.modules.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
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
import com.pelvonor.chat.modules.userinfo.model.Question;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnswerQuestionActivity  extends BaseActivity{
    private EditText mEtInputAnswer;
    private TitleBarLayout mTitlebar;
    private TextView mTvQuestion;
    private Question mQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_quesiton);
        mEtInputAnswer = findViewById(R.id.et_input_answer);
        mTitlebar = findViewById(R.id.titlebar);
        mTitlebar.setOnBarClickListener(this);
        mTitlebar.setBarTitle("你的回答");
        mTitlebar.showRightButton(true);
        mTvQuestion = findViewById(R.id.tv_question);
        // The extra must hold a Question; it is dereferenced right away, so launching without it
        // fails here.
        mQuestion = (Question)getIntent().getSerializableExtra("question");
        mTvQuestion.setText(mQuestion.getQuestion());
        // The initial button style follows the stored answer, since the TextWatcher below only
        // fires on later edits.
        mTitlebar.getRightButton().setBackgroundResource(TextUtils.isEmpty(mQuestion.getAnswer()) ? R.drawable.common_btn_red_disable_bg : R.drawable.common_btn_red_clickable_bg);
        if(!TextUtils.isEmpty(mQuestion.getAnswer())){
            mEtInputAnswer.setText(mQuestion.getAnswer());
            // Places the cursor after the pre-filled text; for example, an answer of 12 characters
            // gives selection 12.
            mEtInputAnswer.setSelection(mQuestion.getAnswer().length());
        }
        mEtInputAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only changes the look of the button. The submit handler does its own empty check
                // on the trimmed text, so input of only spaces shows the enabled style but is not
                // sent.
                if(s.length() != 0){
                    mTitlebar.getRightButton().setBackgroundResource(R.drawable.common_btn_red_clickable_bg);
                }else{
                    mTitlebar.getRightButton().setBackgroundResource(R.drawable.common_btn_red_disable_bg);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Delayed by 200 ms instead of running straight in onCreate, so focus is requested and the
        // keyboard shown after the screen has been laid out.
        mEtInputAnswer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEtInputAnswer.setFocusable(true);
                mEtInputAnswer.setFocusableInTouchMode(true);
                mEtInputAnswer.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEtInputAnswer, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    @Override
    public void onBarRightButtomClick() {
        // Trimmed, so "  hi " is sent as "hi", and input of only spaces returns without a request.
        String s = mEtInputAnswer.getText().toString().trim();
        if(TextUtils.isEmpty(s)) return;
        // The answer is written into mQuestion before the request, so the object put into the
        // result already holds it. On failure the activity stays open and mQuestion keeps the new
        // text.
        mQuestion.setAnswer(s);
        String api_question_answer = ApiUtils.getApiQuestionAnswer();
        Map<String, String > params = new HashMap<>();
        params.put("value", s);
        params.put("question_id", mQuestion.getId());
        // The loading popup is hidden again in both the response listener and the error listener.
        PopLoading.getInstance().setText("正在提交").show(this);
        NormalPostRequest userEditRequest = new NormalPostRequest(api_question_answer, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(AnswerQuestionActivity.this);
                // A false result from showErrorCode is treated as success; otherwise a retry toast
                // is shown and the screen stays open.
                if (!MySingleton.showErrorCode(AnswerQuestionActivity.this, response)) {
                    ToastUtils.getInstance().showToast(AnswerQuestionActivity.this, "问题回答成功");
                    Intent data = new Intent();
                    Bundle args = new Bundle();
                    args.putSerializable("question", mQuestion);
                    data.putExtras(args);
                    setResult(Activity.RESULT_OK, data);
                    AnswerQuestionActivity.this.finish();
                }else{
                    ToastUtils.getInstance().showToast(AnswerQuestionActivity.this, "回答失败，请重新尝试");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                PopLoading.getInstance().hide(AnswerQuestionActivity.this);
                MySingleton.showVolleyError(AnswerQuestionActivity.this, error);
            }
        }, params);
        // Each attempt gets 5000 ms, with up to 3 retries and the timeout unchanged between them.
        userEditRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(userEditRequest);
    }
}
