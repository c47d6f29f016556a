/*
 * A vertical panel that shows today's earned points, the dating rules rendered from HTML with
 * clickable links, and the user's room cover with an add or change button. init inflates the
 * layout during construction. onFinishInflate then looks up the children and calls initData, which
 * fetches today_stat, room_cover and dating_rules, parses the response into a User, and passes it
 * to bindData. Tapping the cover area or its label opens a pick-and-crop screen. The cropped
 * bitmap is uploaded, its file name is saved as room_cover through the user-set API, and
 * uploadCoverSucced then shows the new cover.
 */
package com.pelvonor.chat.customview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.htmlcontent.HtmlSpannableStringBuilder;
import com.pelvonor.chat.customview.htmlcontent.HtmlUrlSpanClickListener;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class DatingPushWillStartRuleLayout extends LinearLayout implements View.OnClickListener, HtmlUrlSpanClickListener {

    /**
     * The format means "earned %s points today". The single %s takes the score string from
     * bindData.
     */
    private static final String SCORE_FORMAT = "今日已赚取%s积分";

    private TextView mTvTip;
    private TextView mTvAddUpdateCover;
    private TextView mTvTodayScore;
    private SimpleDraweeView mCoverView;
    private ProgressBar mProgressBar;
    private ImageView mIvCameraIcon;
    private View mViewRulesContainer;

    public DatingPushWillStartRuleLayout(Context context) {
        super(context);
        init();
    }

    public DatingPushWillStartRuleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DatingPushWillStartRuleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DatingPushWillStartRuleLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.dating_push_rule_layout, this);
        setOrientation(VERTICAL);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvTip = (TextView) findViewById(R.id.tv_rule_tile);
        mTvTodayScore = (TextView) findViewById(R.id.tv_today_score);
        mTvAddUpdateCover = (TextView) findViewById(R.id.tv_addupdate_cover);
        mIvCameraIcon = (ImageView) findViewById(R.id.iv_icon);
        mCoverView = (SimpleDraweeView) findViewById(R.id.sdv_cover);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        findViewById(R.id.fl_addupdate_corver).setOnClickListener(this);
        findViewById(R.id.tv_addupdate_cover).setOnClickListener(this);
        mViewRulesContainer = findViewById(R.id.ll_rule_container);
        initData();
    }

    public void bindData(User user) {
        mViewRulesContainer.setVisibility(VISIBLE);
        // The score becomes "0" when there is no today_stat, or when money is empty or the literal
        // "null" in any letter case. For example, money "null" gives "今日已赚取0积分".
        String score = (user.getToday_stat() == null || TextUtils.isEmpty(user.getToday_stat().getMoney()) || "null".equalsIgnoreCase(user.getToday_stat().getMoney())) ? "0" : user.getToday_stat().getMoney();
        mTvTodayScore.setText(String.format(SCORE_FORMAT, score));
        SpannableStringBuilder spannableStringBuilder = HtmlSpannableStringBuilder.translateToSpannableString(getContext(), user.getDating_rules(), this);
        mTvTip.setText(spannableStringBuilder);
        // LinkMovementMethod is what makes the HTML link spans respond to taps. The transparent
        // highlight stops a tapped link from getting a coloured background.
        mTvTip.setMovementMethod(LinkMovementMethod.getInstance());
        mTvTip.setHighlightColor(getResources().getColor(android.R.color.transparent));

        // With no cover, the camera icon and "add cover" text are shown. Otherwise the cover image
        // and "change cover" text are shown.
        if (TextUtils.isEmpty(user.getRoom_cover())) {
            mCoverView.setVisibility(GONE);
            mIvCameraIcon.setVisibility(VISIBLE);
            mTvAddUpdateCover.setText("添加封面");
        } else {
            mCoverView.setVisibility(VISIBLE);
            mIvCameraIcon.setVisibility(GONE);
            mCoverView.setImageURI(OtherUtils.getFileUrl(user.getRoom_cover()));
            mTvAddUpdateCover.setText("修改封面");
        }
    }

    private void requestTask() {
        String url = ApiUtils.getApiUserInfo("live_banner_index|gender");
        // The response only goes through showErrorCode, and the error listener does nothing.
        com.android.volley.toolbox.JsonObjectRequest liveBannerIndexRequest = new com.android.volley.toolbox.JsonObjectRequest(url, null, jsonObject -> MySingleton.showErrorCode(getContext(), jsonObject), volleyError -> {
        });
        // The timeout is 5 s, with up to 3 retries on the default backoff.
        liveBannerIndexRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(liveBannerIndexRequest);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fl_addupdate_corver || id == R.id.tv_addupdate_cover) {
            uploadCover();
        }
    }

    private void uploadCoverSucced(String url) {
        mCoverView.setImageURI(OtherUtils.getFileUrl(url));
        mCoverView.setVisibility(VISIBLE);
        mIvCameraIcon.setVisibility(GONE);
        mTvAddUpdateCover.setText(R.string.change_cover);
    }


    private void uploadCover() {
        // The context is cast to Activity, so this view must be hosted directly in an Activity.
        AndroidImagePicker.getInstance().pickAndCrop((Activity) getContext(), true, 1024, onImageCropCompleteCoverListener, true);
    }

    @Override
    public void onUrlClick(String url) {
        // Every link in the rules text shows the same "claim task" toast. The url argument is
        // ignored.
        ToastUtils.getInstance().showToast("领取任务");
    }

    private void initData() {
        String url = ApiUtils.getApiUserInfo("today_stat|room_cover|dating_rules");
        com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress bar is hidden on both the success and the error path, so it does
                // not keep spinning.
                mProgressBar.setVisibility(GONE);
                try {
                    // A false result from showErrorCode counts as success. Only then is the
                    // response parsed and bound.
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        User mUser = JSON.parseObject(response.toString(), User.class);
                        bindData(mUser);
                    } else {
                        ToastUtils.getInstance().showToast("加载失败，点此重试！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse or bind exception shows the same "load failed, tap to retry" toast
                    // as an error code does.
                    ToastUtils.getInstance().showToast("加载失败，点此重试！");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mProgressBar.setVisibility(GONE);
            }
        });
        // With no retries, the request is tried once with a 5 s timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteCoverListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(Bitmap bitmap, float ratio) {
            // Each branch below hides this loading popup, whether the upload or the save request
            // succeeds or fails.
            PopLoading.getInstance().show(getContext());
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bitmap), new IUploadCallback() {
                @Override
                public void onSuccess(int taskId, final ArrayList<UploadFile> list) {
                    // The first entry must exist and have a non-empty file name. If not, the
                    // upload is treated as failed and the "upload file failed" toast is shown.
                    if (list == null || list.isEmpty() || list.get(0) == null || (list.get(0).getFile_name() == null || list.get(0).getFile_name().isEmpty())) {
                        PopLoading.getInstance().hide(getContext());
                        ToastUtils.getInstance().showToast(getContext(), "上传文件失败");
                        return;
                    }
                    final UploadFile uploadFile = list.get(0);
                    // The uploaded file's name is saved as the current user's room_cover by
                    // passing uid, key and value in the query string.
                    String url = ApiUtils.getApiUserSet("&uid=" + PreferenceManager.getInstance().getUserId() + "&key=room_cover&value=" + uploadFile.getFile_name());
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject rsp) {
                            try {
                                PopLoading.getInstance().hide(getContext());
                                if (!MySingleton.showErrorCode(getContext(), rsp)) {
                                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            PopLoading.getInstance().hide(getContext());
                                            uploadCoverSucced(uploadFile.getFile_name());
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            PopLoading.getInstance().hide(getContext());
                        }
                    });
                    // The backoff multiplier of 1.0 gives each of the up to 3 retries the same 5 s
                    // timeout.
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                    MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                }

                @Override
                public void onFailure(int taskId, int errorCode, int errorCount) {
                    PopLoading.getInstance().hide(getContext());
                    // A failed upload shows "image upload failed, please try again" and leaves the
                    // cover unchanged.
                    ToastUtils.getInstance().showToast(getContext(), "图片上传失败，请重新尝试");
                }
            });
        }
    };
}
