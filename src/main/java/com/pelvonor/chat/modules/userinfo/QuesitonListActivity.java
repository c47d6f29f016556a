/*
 * Loads the user's question list from the server and shows it in a vertical list, then acts as a
 * relay between the screen that opened it and an answering screen. onCreate wires the list,
 * adapter and title bar, then starts the request; the response is parsed into the inherited user
 * field, and setupData hands its question list to the adapter. Tapping a question opens
 * AnswerQuestionActivity with that question. When that screen returns OK, the answered question is
 * passed back unchanged to this screen's caller, and this screen closes.
 */
package com.pelvonor.chat.modules.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.userinfo.adapter.QuestionListAdapter;
import com.pelvonor.chat.modules.userinfo.listener.OnQuestionClickListener;
import com.pelvonor.chat.modules.userinfo.model.Question;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuesitonListActivity extends BaseActivity implements OnQuestionClickListener {

    private ProgressBar mProgressBar;
    private TitleBarLayout mTitlebar;
    private RecyclerView mRecyclerView;
    private QuestionListAdapter mAdapter;
    private static final int RC_ANSWER_QUESITON = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quesitonlist);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty and the list only gets rows once setupData hands it the loaded
        // questions.
        mAdapter = new QuestionListAdapter(this, new ArrayList<Question>());
        mAdapter.setOnQuestionClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mTitlebar = (TitleBarLayout) findViewById(R.id.titlebar);
        mTitlebar.setOnBarClickListener(this);
        mTitlebar.setBarTitle("小编专访");
        // Every time onCreate runs, a fresh request is sent; nothing is cached between instances.
        requestData();
    }

    /**
     * Called only after a successful parse, so user is set here. A null or empty question list
     * leaves the list untouched and shows a toast saying there are no questions.
     */
    private void setupData() {
        List<Question> question_list = user.getQuestion_list();
        if (question_list != null && question_list.size() > 0) {
            mAdapter.refrresh(question_list);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.getInstance().showToast("没有问题");
        }
    }

    private void requestData() {
        final String url = ApiUtils.getApiUserInfo("question_list") ;
        JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The progress bar is hidden before parsing, so it disappears even when parsing
                // throws.
                mProgressBar.setVisibility(View.GONE);
                try {
                    // A parse failure is only logged, so the screen stays without rows and shows
                    // no message.
                    user = JSON.parseObject(jsonObject.toString(), User.class);
                    setupData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure only hides the progress bar, with no retry or message.
                mProgressBar.setVisibility(View.GONE);
            }
        });
        // Volley adds timeout × multiplier to the timeout on each retry, so with 5000 ms and 1f
        // the attempts wait 5000, 10000, 20000 and 40000 ms, four tries in all.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(objectRequest);
    }

    @Override
    public void onQuesiontClick(Question question,int position) {
        Intent intent = new Intent(this,AnswerQuestionActivity.class);
        Bundle bundle = new Bundle();
        // The question travels as a Serializable extra under the key "question". The answering
        // screen returns it under the same key.
        bundle.putSerializable("question",question);
        intent.putExtras(bundle);
        startActivityForResult(intent,RC_ANSWER_QUESITON);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is relayed, whatever the request code. The returned question is repackaged
        // under "question" for this screen's caller, and finish() closes the list.
        if (resultCode == Activity.RESULT_OK) {
            Question question = (Question) data.getSerializableExtra("question");
            Intent intent =new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("question",question);
            intent.putExtras(bundle);
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
