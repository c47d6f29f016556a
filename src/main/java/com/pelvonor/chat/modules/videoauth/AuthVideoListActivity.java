/*
 * Shows the signed-in user's authentication videos in a list and lets them record a new one.
 * onCreate sets up the title bar, the empty-state view and the RecyclerView, then requestData
 * fetches the list, and the response decides whether the empty-state view or the list is visible.
 * Tapping the empty-state view first asks the server whether an upload is allowed, then ends an
 * active speed-dating session if there is one, checks room and dating state again, and opens the
 * recorder with a fresh temp file. Tapping a list item plays that video, and every resume after
 * the first load fetches the list again so a newly recorded video shows up.
 */
package com.pelvonor.chat.modules.videoauth;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.me.adapter.VideoListAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class AuthVideoListActivity extends BaseActivity implements View.OnClickListener, VideoListAdapter.OnVideoListItemClickListener {
    private TitleBarLayout mTitleBar;
    /**
     * Stays true until the first list request finishes, with success or error, so the onResume
     * that follows onCreate does not send a second request while the first is still pending.
     */
    private boolean mIsFirst = true;

    private RecyclerView mRecyclerView;
    private VideoListAdapter mAdapter;

    /**
     * Request code handed to the recorder together with the temp file path.
     */
    private static final int VIDEO_RECORDER = 110;

    /**
     * Shown instead of the list when the server returns no videos; tapping it starts the upload
     * path.
     */
    private View mViewNoAuthVideoContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authvideo_list_activity);

        mTitleBar = (TitleBarLayout) findViewById(R.id.titlebar);
        mTitleBar.setBarTitle("真实视频认证");
        mTitleBar.setOnBarClickListener(this);

        mViewNoAuthVideoContainer = findViewById(R.id.no_auth_video_container);
        mViewNoAuthVideoContainer.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new VideoListAdapter(this);
        mAdapter.setOnVideoListItemClickListener(this);
        mAdapter.showLayer(false);
        mRecyclerView.setAdapter(mAdapter);

        requestData();
    }

    private void requestData() {
        // The user id is appended to the action string as a query parameter before ApiUtils builds
        // the full URL.
        String url = ApiUtils.getApiUserInfo("auth_video_list&uid=" + PreferenceManager.getInstance().getUserId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mIsFirst = false;
                        // A true result means the response carries an error code that has already
                        // been reported, so neither the views nor the adapter are touched.
                        if (MySingleton.showErrorCode(AuthVideoListActivity.this, response)) {
                            return;
                        }
                        // The whole response is parsed as a User, and only its auth video list is
                        // used here.
                        user = JSON.parseObject(response.toString(), User.class);
                        List<Video> videoList = user.getAuth_video_list();
                        // Null and empty lists both count as no videos, so a response without the
                        // list field shows the empty-state view; the adapter is refreshed in
                        // either case.
                        if (videoList == null || videoList.size() == 0) {
                            mViewNoAuthVideoContainer.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        } else {
                            mViewNoAuthVideoContainer.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }
                        mAdapter.refresh(videoList);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No error is shown, but the flag is still cleared so later resumes retry the
                // request.
                mIsFirst = false;
            }
        });
        // Volley waits 5000 ms per attempt and retries up to 3 times; with a backoff multiplier of
        // 1.0 the timeout stays at 5000 ms on every retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the empty-state view has a case here; any other id does nothing.
            case R.id.no_auth_video_container: {
                checkIfCanUploadAuthVideo();
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped on the first resume, which comes right after onCreate's own request; later
        // resumes, such as returning from the recorder, reload the list.
        if (!mIsFirst) {
            requestData();
        }
    }

    private void checkIfCanUploadAuthVideo() {
        // The loading popup is hidden in both the success and the error listener, so it does not
        // outlive the request.
        PopLoading.getInstance().setText("请求中...").show(AuthVideoListActivity.this);
        String url = ApiUtils.getCanUpAuthVideo();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        PopLoading.getInstance().hide(AuthVideoListActivity.this);
                        try {
                            if (MySingleton.showErrorCode(AuthVideoListActivity.this, response)) {
                                return;
                            } else {
                                addVideoAuth();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(AuthVideoListActivity.this, error);
                PopLoading.getInstance().hide(AuthVideoListActivity.this);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void addVideoAuth() {
        // When a speed-dating session is not idle it is ended first and recording runs from the
        // endDating callback; when idle, recording starts at once.
        if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
            recordVideo();
        } else {
            SpeedDatingConstants.endDating(this, () -> recordVideo());
        }
    }

    private void recordVideo() {
        // These checks also run after the endDating callback, so a room that is still joined or a
        // session still in the started state blocks recording with a toast.
        if (RoomController.getInstance() != null && RoomController.getInstance().isInRoom()) {
            ToastUtils.getInstance().showToast("请先退出房间");
            return;
        }
        if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_START_DATING) {
            ToastUtils.getInstance().showToast("请先结束速配");
            return;
        }
        try {
            // createTempFile makes a new empty file with a unique name in the video cache
            // directory, and the recorder receives its absolute path as the output target; a
            // missing or unwritable directory ends in the storage toast below.
            File file = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir()));
            RecordVideoActivity.start(this, file.getAbsolutePath(), VIDEO_RECORDER, "auth_video");
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.getInstance().showToast("无法创建视频文件，请检查存储空间");
        }
    }

    /**
     * The signed-in user's id is passed as uid, which is what the player compares against when an
     * UpdateAuthVideoEvent arrives.
     */
    @Override
    public void onVideoItemClick(Video video) {
        // 播放视频
        AuthVideoPlayActivity.play(AuthVideoListActivity.this, String.valueOf(PreferenceManager.getInstance().getUserId()), video.filename);
    }
}
