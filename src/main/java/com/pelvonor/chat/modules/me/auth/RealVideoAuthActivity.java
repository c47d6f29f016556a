/*
 * Screen where a user uploads or replaces their real-person verification video. The current video
 * and identity state come from intent extras, or from a user-info request when no video extra is
 * given. initStatus then swaps the add icon for a status tag. Tapping the cover retries a failed
 * load, starts the recorder, or, when the identity state is not 1, offers a jump to
 * RealCertificationActivity. A successful recording shows the new cover as pending, and leaving
 * the screen always returns RESULT_OK.
 */
package com.pelvonor.chat.modules.me.auth;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.face.RealCertificationActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.videoauth.RecordVideoActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class RealVideoAuthActivity extends BaseActivity {

    /**
     * The format argument is the localized tip, and Html.fromHtml renders a coloured asterisk in
     * front of it.
     */
    private static final String REJECT_FORMAT = "<font color='#FF5B6F'>*</font>%s";
    /**
     * This request code is matched in onActivityResult to pick out the recorder's result.
     */
    private static final int VIDEO_RECORDER = 110;
    /**
     * These constants select the gradient in getStatusDrawable. Only STATUS_UNDER_VIEW is tested
     * there, so any other value gets the second gradient.
     */
    private static final int STATUS_UNDER_VIEW = 1;
    private static final int STATUS_PASSED = 2;

    private TitleBarLayout mTitleBar;
    private TextView mTvRejectTip;
    private SimpleDraweeView mSdvCover;
    private ImageView mIvAdd;
    private TextView mTvStatus;
    private Video mVideo;
    /**
     * 1 allows recording. Any other value, including the default 0, leads to the verify-identity
     * prompt.
     */
    private int mRealPersonState;
    /**
     * Set when the user-info request fails and cleared on the next cover tap, which then retries
     * instead of acting.
     */
    private boolean mInfoFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_video_auth);
        // With a video extra the screen takes both values from the intent and skips the network
        // fetch. real_person_state falls back to 0 if it is absent.
        if (getIntent().hasExtra("video")) {
            mVideo = (Video) getIntent().getSerializableExtra("video");
        }
        mRealPersonState = getIntent().getIntExtra("real_person_state", 0);
        initView();
        if (mVideo == null) {
            initData();
        }
    }

    private void initView() {
        mTitleBar = (TitleBarLayout) findViewById(R.id.titlebar);
        mTitleBar.setBarTitle(R.string.video_upload);
        mTitleBar.setOnBarClickListener(this);
        mTvRejectTip = (TextView) findViewById(R.id.tv_reject_tip);
        mTvRejectTip.setText(Html.fromHtml(String.format(REJECT_FORMAT, getString(R.string.video_reject_tip))));
        mIvAdd = (ImageView) findViewById(R.id.iv_add);
        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mSdvCover = (SimpleDraweeView) findViewById(R.id.sdv_cover);
        mSdvCover.setOnClickListener(v -> {
            // If the user info could not be loaded, tapping loads it again instead of prompting.
            if (mInfoFailed) {
                mInfoFailed = false;
                initData();
                return;
            }
            if (mRealPersonState == 1) {
                startRecord();
            } else {
                PopConfirmView.getInstance()
                        .setLayoutId(R.layout.customview_popconfirmview2)
                        .setText(getString(R.string.verify_your_identity_firstly))
                        .setYesText(getString(R.string.go))
                        .setYesClickListener(new NoDoubleClickListener(500) {
                            @Override
                            public void onNoDoubleClick(View view) {
                                startActivity(new Intent(RealVideoAuthActivity.this, RealCertificationActivity.class));
                            }
                        })
                        .show(RealVideoAuthActivity.this);
            }
        });
        // With no video yet, initStatus returns early and the add icon stays visible.
        initStatus();
    }

    private void initData() {
        String url = ApiUtils.getApiUserInfo("real_person_state|video_list");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                user = JSON.parseObject(jsonObject.toString(), User.class);
                // Only the first video is used. An empty list leaves mVideo as it was.
                if (user.getVideo_list().size() > 0) {
                    mVideo = user.getVideo_list().get(0);
                }
                mRealPersonState = user.getReal_person_state();
                initStatus();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // Nothing is shown to the user; the flag makes the next cover tap reload instead.
                mInfoFailed = true;
            }
        });
        // 5 s initial timeout, 3 retries and multiplier 1.0. Volley adds timeout × multiplier on
        // each retry, so the attempts wait 5, 10, 20 and 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void initStatus() {
        // This also runs from initView before any data arrives. With no video it leaves the add
        // state unchanged.
        if (mVideo == null) return;
        mSdvCover.setImageURI(OtherUtils.getFileUrl(mVideo.getCover_filename()));
        mIvAdd.setVisibility(View.GONE);
        mTvStatus.setVisibility(View.VISIBLE);
        // Status 1 shows the change label with the passed gradient. Every other status is shown as
        // pending.
        if (mVideo.getStatus() == 1) {
            mTvStatus.setText(R.string.change);
            mTvStatus.setBackground(getStatusDrawable(STATUS_PASSED));
        } else {
            mTvStatus.setText(R.string.pending);
            mTvStatus.setBackground(getStatusDrawable(STATUS_UNDER_VIEW));
        }
    }

    private void startRecord() {
        // Recording is refused while the user is in a room or a speed-dating session has started.
        // RoomController.getInstance may return null, so it is checked before isInRoom.
        if ((RoomController.getInstance() != null && RoomController.getInstance().isInRoom()) || MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_START_DATING) {
            ToastUtils.getInstance().showToast(getString(R.string.out_room_ann));
            return;
        }
        try {
            // The recorder writes into this temp file. If it cannot be created, a toast says so
            // and nothing starts.
            File videoFile = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir()));
            // The existing video's id is passed as the last argument. With no video, an empty
            // string is passed instead.
            if (mVideo != null) {
                RecordVideoActivity.start(this, videoFile.getAbsolutePath(), VIDEO_RECORDER, "auth_video", String.valueOf(mVideo.getId()));
            } else {
                RecordVideoActivity.start(this, videoFile.getAbsolutePath(), VIDEO_RECORDER, "auth_video", "");
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.getInstance().showToast("无法创建视频文件，请检查存储空间");
        }
    }

    private Drawable getStatusDrawable(int status) {
        int[] colors;
        if (status == STATUS_UNDER_VIEW) {
            // Both entries are equal, so the under-review tag is a flat fill. The other case fades
            // between two colours from left to right.
            colors = new int[]{0x912F3172, 0x912F3172};
        } else {
            colors = new int[]{0xFFD649FF, 0xFF9A51FF};
        }
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        float cornerDp = OtherUtils.dpToPx(16);
        // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left. So the top
        // corners stay square and the bottom two round by 16 dp.
        gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, cornerDp, cornerDp, cornerDp, cornerDp});
        return gradientDrawable;
    }

    /**
     * Mirrors the pending branch of initStatus, but takes the cover name from the recorder result
     * and leaves mVideo unchanged.
     */
    private void handleUploadVideo(String coverFileName) {
        mIvAdd.setVisibility(View.GONE);
        mTvStatus.setVisibility(View.VISIBLE);
        mSdvCover.setImageURI(OtherUtils.getFileUrl(coverFileName));
        mTvStatus.setText(R.string.pending);
        mTvStatus.setBackground(getStatusDrawable(STATUS_UNDER_VIEW));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VIDEO_RECORDER && resultCode == RESULT_OK) {
            // Only a RESULT_OK from the recorder request gets here, and the cover file name is
            // read from its video_cover extra.
            handleUploadVideo(data.getStringExtra("video_cover"));
        }
    }

    @Override
    public void onBarBackClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The caller always gets RESULT_OK, whether or not anything was uploaded.
        setResult(RESULT_OK);
        finish();
    }
}
