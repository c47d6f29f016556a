/*
 * Shows the message thread of one customer-service ticket, identified by the "id" intent extra,
 * and sends replies to it. requestData pages through the thread like the list screen: mPageIndex
 * is reset on refresh, incremented on load-more and stepped back on failure. A reply is text from
 * the ChatInput panel, or pictures picked through AndroidImagePicker that are uploaded first and
 * whose file names are then sent with the text in submit. A successful reply runs replySucceed,
 * which reloads page 1 scrolled to the bottom and removes the reply fragment opened by the reply
 * button.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.base.BaseInputActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.adapter.ContactUsDetailAdapter;
import com.pelvonor.chat.modules.me.fragment.ContactUsReplayFragment;
import com.pelvonor.chat.modules.me.model.ContactUsQuestionDetail;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.ui.ChatInput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactUsDetailActivity extends BaseInputActivity implements View.OnClickListener {

    /**
     * Ticket id from the "id" extra, used in every detail and reply request and passed to the
     * reply fragment; a missing extra is concatenated into the query as the text null.
     */
    private String mId;
    private int mPageIndex = 1;

    private ContactUsDetailAdapter mAdapter;
    private TitleBarLayout mTitleBar;
    private SwipeRefreshLayout mRefreshLayout;
    private LoadMoreRecyclerView mRecyclerView;

    private ChatInput mChatInput;
    private ProgressBar mProgressBar;
    private ContactUsReplayFragment mReplayFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us_detail);

        mId = getIntent().getStringExtra("id");

        initView();
    }

    private void initView() {
        mChatInput = findViewById(R.id.input_panel);
        // Switches the shared input panel to its contact-us mode and registers this activity as
        // its chat view, which implements the sendText and showLocalPicSelect callbacks below.
        mChatInput.setDatingCallVisible(false);
        mChatInput.showContactUsChatView(true);
        mChatInput.setChatView(this);

        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.setBarTitle(R.string.customer_service);

        mRefreshLayout = findViewById(R.id.refreshview);
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ContactUsDetailAdapter(this, new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);

        mProgressBar = findViewById(R.id.progressbar);

        mRefreshLayout.setColorSchemeColors(0xffff4d81, 0xffffa940, Color.CYAN, Color.BLUE);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageIndex = 1;
                mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                requestData(false);
            }
        });
        // Touching the thread collapses the input panel; returning false lets the list still
        // scroll and take clicks.
        mRecyclerView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mChatInput.setInputMode(ChatInput.InputMode.NONE);
            }
            return false;
        });
        mRecyclerView.setOnLoaMoreListener(() -> {
            mPageIndex++;
            requestData(false);
        });

        findViewById(R.id.tv_reply).setOnClickListener(this);

        requestData(false);
    }

    /**
     * scrollToBottom is true only from replySucceed, so a new reply is brought into view, while
     * refresh and paging keep the scroll position.
     */
    private void requestData(boolean scrollToBottom) {
        // For example, id 42 on page 2 gives "&id=42&page=2".
        String token = "&id=" + mId + "&page=" + mPageIndex;
        String url = ApiUtils.getApiTicketDetail(token);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            mProgressBar.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.setRefreshing(false);

            LoadMoreRecyclerView.Status moreStatus;
            if (!MySingleton.showErrorCode(ContactUsDetailActivity.this, response)) {
                List<ContactUsQuestionDetail> questions = JSON.parseArray(response.optString("list"), ContactUsQuestionDetail.class);

                // An empty page ends paging but leaves mPageIndex where it is, unlike an error.
                if (questions == null || questions.size() == 0 ) {
                    moreStatus = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                } else {
                    mAdapter.refresh(mPageIndex == 1, questions);
                    // The first page keeps load-more on only when it holds more than 20 entries:
                    // 20 gives NO_MORE_DATA, 21 gives NORMAL. Any non-empty later page keeps it
                    // on.
                    if (mPageIndex == 1 ) {
                        if (questions.size() > 20) {
                            moreStatus = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                        } else {
                            moreStatus = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                        }
                    } else {
                        moreStatus = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    }
                    if (scrollToBottom) {
                        // Posted so the scroll runs after the adapter change is laid out, and it
                        // targets the last item.
                        mRecyclerView.post(() -> mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1));
                    }
                }
            } else {
                resetPageIndexWhileError();
                moreStatus = LoadMoreRecyclerView.Status.STATUS_NORMAL;
            }
            mRecyclerView.setStatus(moreStatus);
            mRecyclerView.loadingComplete();
        }, error -> {
            // On failure the page is stepped back and load-more is re-enabled. Unlike the list
            // screen there is no empty or error view, only the Volley error message.
            error.printStackTrace();
            MySingleton.showVolleyError(ContactUsDetailActivity.this, error);

            mRefreshLayout.setRefreshing(false);
            mProgressBar.setVisibility(View.GONE);
            resetPageIndexWhileError();
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            mRecyclerView.loadingComplete();
        });
        // Same retry policy as the list screen: a 5000 ms first timeout and 3 retries, doubling
        // each time.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Keeps a failed load-more from skipping a page; page 1 is never lowered.
     */
    private void resetPageIndexWhileError() {
        if (mPageIndex > 1) {
            --mPageIndex;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_reply) {
            showReplyView();
        }
    }

    /**
     * 显示回复view
     */
    private void showReplyView() {
        // A new fragment is added into fl_reply_container only while no reply fragment is attached.
        if (mReplayFragment != null && mReplayFragment.isAdded()) {
            return;
        }
        mReplayFragment = ContactUsReplayFragment.newInstance(mId);
        // commitNow runs the add synchronously, so isAdded is already true if the button is tapped
        // again right away.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_reply_container, mReplayFragment).commitNowAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive at the activity, so they are passed on to the attached reply fragment.
        // Request code 100 with RESULT_OK also shows a success toast here.
        if (mReplayFragment != null && mReplayFragment.isAdded()) {
            mReplayFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 100 && resultCode == RESULT_OK) {
            ToastUtils.getInstance().showToast(getString(R.string.succeed));
        }
    }

    /**
     * 回复成功
     */
    public void replySucceed() {
        // Reloads from page 1 with the spinner shown and clears the typed text so the sent reply
        // is not sent again. The fragment is removed after the reload is queued.
        mPageIndex = 1;
        mRefreshLayout.setRefreshing(true);
        mChatInput.setText("");
        requestData(true);

        if (mReplayFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mReplayFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open reply fragment first; only the next press leaves the screen.
        if (mReplayFragment != null && mReplayFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(mReplayFragment).commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void scrollToBttom() {
        mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount());
    }

    @Override
    public void showAccostDialog() {

    }

    @Override
    public void showVoiceDialog() {

    }

    @Override
    public void showLocalPicSelect() {
        // Allows at most 1 picture; the second flag is on only when RoomController reports the
        // user is not in a room.
        AppHelper.pickPhotos(this, 1
                , !RoomController.getInstance().isInRoom()
                , false
                , imagePickCompleteListener);
    }

    @Override
    public void sendText() {
        // Text-only reply: the empty photos argument makes submit show its own saving indicator.
        submit("");
    }

    @Override
    public void sendTransfer() {

    }

    @Override
    public void showEmojiPicker(boolean isEmojiClick) {

    }

    /**
     * The photos list is ignored. Only a non-empty imageItems list starts an upload, so cancelling
     * the picker does nothing.
     */
    private AndroidImagePicker.OnImagePickCompleteListener imagePickCompleteListener = new AndroidImagePicker.OnImagePickCompleteListener() {
        @Override
        public void onImagePickComplete(List<ImageItem> imageItems, List<Photo> photos) {
            if (imageItems != null && imageItems.size() != 0) {
                uploadPicture(imageItems);
            }
        }
    };

    private void uploadPicture(List<ImageItem> imageItems) {
        // This loading dialog stays up through the upload and the submit. It is hidden by submit's
        // response or error handler, or by the upload failure branches below.
        runOnUiThread(() -> PopLoading.getInstance().show(this));
        UploadFileTask2 uploadFileTask = new UploadFileTask2(imageItems);
        UploadTaskManager.getInstance().addTask(uploadFileTask, new IUploadCallback() {
            @Override
            public void onSuccess(int taskId, ArrayList<UploadFile> imgItems) {
                // Callbacks post to the UI thread before touching views or toasts.
                runOnUiThread(() -> {
                    if (imgItems != null && !imgItems.isEmpty()) {
                        String picUrls = "";
                        // Each uploaded file name gets a trailing comma, so two files give
                        // "a.jpg,b.jpg,".
                        for (UploadFile uploadFile : imgItems) {
                            picUrls += uploadFile.getFile_name() + ",";
                        }
                        submit(picUrls);
                    } else {
                        // A success callback with no files is handled like a failed upload.
                        PopLoading.getInstance().hide(ContactUsDetailActivity.this);
                        ToastUtils.getInstance().showToast(ContactUsDetailActivity.this, getString(R.string.upload_fail));
                    }
                });
            }

            @Override
            public void onFailure(int taskId, int actionId, int errorCode) {
                runOnUiThread(() -> {
                    PopLoading.getInstance().hide(ContactUsDetailActivity.this);
                    ToastUtils.getInstance().showToast(ContactUsDetailActivity.this, getString(R.string.no_network_tips));
                });
            }
        });
    }

    private void submit(String photos) {
        // The trimmed input text goes out as title with every reply, picture replies included, so
        // it is empty when only pictures are sent.
        String content = mChatInput.getText().toString().trim();
        HashMap<String, String> params = new HashMap<>();
        params.put("title", content);
        if (!TextUtils.isEmpty(photos)) {
            params.put("photos", photos);
        } else {
            // Text replies get a saving indicator here, because picture replies already show the
            // one from uploadPicture.
            PopLoading.getInstance().setText(getString(R.string.saving)).show(this);
        }
        String url = ApiUtils.getApiTicketReply("&id=" + mId);
        NormalPostRequest request = new NormalPostRequest(url, response -> {
            PopLoading.getInstance().hide(ContactUsDetailActivity.this);
            // Only a response without an error code counts as sent. Exceptions while handling it
            // are logged and leave the screen as it is.
            try {
                if (!MySingleton.showErrorCode(ContactUsDetailActivity.this, response)) {
                    replySucceed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            PopLoading.getInstance().hide(ContactUsDetailActivity.this);
            MySingleton.showVolleyError(ContactUsDetailActivity.this, error);
        }, params);
        MySingleton.getInstance().sendRequest(request);
    }
}
