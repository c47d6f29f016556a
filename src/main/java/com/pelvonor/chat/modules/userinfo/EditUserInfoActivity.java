/*
 * Shows the signed-in user's profile for editing. One request fetches the profile into the `user`
 * field, and setupData then fills the picture strip (avatar first, then photos), the ID, the
 * nickname line with its gender and age badge, and the bio row. Rows open sub-editors for base
 * info, bio and video authentication through startActivityForResult. onActivityResult patches
 * `user` and the affected views from the returned extras, and it refetches the video list after
 * the video screen. An avatar change runs from crop to file upload to the avatar-create API, then
 * updates `user`, the stored preference and the strip.
 */
package com.pelvonor.chat.modules.userinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.BaseInfoEditItemLayout;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.customview.EditInfoPictureLayout;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.drawable.AppDrawableBuilder;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.me.auth.RealVideoAuthActivity;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditInfoPictureLayout mEditInfoPictureLayout;

    private BaseInfoEditItemLayout mBioLayout;
    private TextView mTvName;
    private TextView mTvId;
    private LevelView mLevelView;
    private GenderAndAgeView mGenderView;
    private TitleBarLayout mTitleBar;
    private NestedScrollView mScrollView;
    private ProgressBar mProgressBar;
    private int mUpdateQuesitonPosition = 0;

    /**
     * These request codes are passed to startActivityForResult and matched in onActivityResult.
     * Each must be distinct.
     */
    private static final int RC_EDIT_INTEREST = 14;
    private static final int RC_EDIT_SIGN = 2;
    private static final int RC_EDIT_BASE_INFO = 1;
    private static final int RC_AUTH_VIDEO = 13;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_userinfo);
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setBarTitle(getString(R.string.personal_info));//设置title
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.showBarRightText(true);
        mTitleBar.setBarRightText(getString(R.string.save));

        mProgressBar = findViewById(R.id.progress_bar);
        mScrollView = findViewById(R.id.scrollview);

        // Click listeners are wired before the fetch starts. setupData makes the scroll view
        // visible only once the profile has arrived.
        initView();
        requestData();
    }

    private void initView() {
        mTvName = findViewById(R.id.tv_name);
        mLevelView = findViewById(R.id.levelview);
        mGenderView = findViewById(R.id.gender_view);
        mTvId = findViewById(R.id.tv_id);

        mBioLayout = findViewById(R.id.layout_bio);//我的签名

        findViewById(R.id.ll_baseinfo_container).setOnClickListener(this);
        findViewById(R.id.layout_bio).setOnClickListener(this);
        findViewById(R.id.cl_video_upload).setOnClickListener(this);

        mEditInfoPictureLayout=findViewById(R.id.editinfo_picture_layout);
        // Adding a picture is delegated to the layout itself. Tapping the avatar cell starts the
        // crop-and-upload flow in uploadAvatar.
        mEditInfoPictureLayout.setOnEditPictureClickListener(new EditInfoPictureLayout.OnEditPictureClickListener() {
            @Override
            public void onClickToAddPiture(int position) {
                mEditInfoPictureLayout.addPicture();
            }

            @Override
            public void onClickToUpdateAvatar() {
                uploadAvatar();
            }

            @Override
            public void onClickShowMenu(int position) {

            }
        });

    }


    /**
     * A synthetic Photo carrying the avatar filename is inserted at index 0 of the list from
     * getPhoto_list, so the strip treats the avatar as its first picture. A null list is replaced
     * by an empty one first.
     */
    private void setupPicture() {
        //第一张是头像，后面是照片
        List<Photo> photoList = user.getPhoto_list();
        if (null == photoList) {
            photoList = new ArrayList<>();
        }
        Photo photo = new Photo();
        photo.public_at = 1;
        photo.filename = user.getAvatar();
        if (photoList.size() == 0) {
            photoList.add(photo);
        } else {
            photoList.add(0, photo);
        }

        // The count includes the avatar. Avatar plus one photo makes 2, so the tip is shown.
        // Avatar plus two photos makes 3, so the tip is hidden.
        if (photoList.size() >= 3) {
            findViewById(R.id.tv_picture_tip).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_picture_tip).setVisibility(View.VISIBLE);
        }

        mEditInfoPictureLayout.bindData(photoList);
    }

    /**
     * 更新真人认证视频列表
     */
    private void setupVideoAuth(ArrayList<Video> videoList) {
        // Only the model is updated here, and no view is redrawn. The next authVideoUpload call
        // passes the refreshed first video.
        user.setVideo_list(videoList);
    }


    private void setupData() {
        mScrollView.setVisibility(View.VISIBLE);
        //头像
        setupPicture();

        // The ID comes from PreferenceManager, not from the fetched profile.
        mTvId.setText("ID: " + PreferenceManager.getInstance().getUserId());

        //昵称
        setNickName(user);

        //设置签名
        mBioLayout.setLeftText(R.string.bio);
        mBioLayout.setContent(user.getSign(), true);

    }


    private void requestData() {
        // The fields are pipe-separated. setupData, setNickName, authVideoUpload and editSign all
        // read from this response, so a field removed here leaves them without its value.
        String url = ApiUtils.getApiUserInfo("uid|avatar|nickname|remark_name|gender|age|live_level|last_online_at_text|" +
                "wealth_level|sign|city|uid|fav_count|follow_count|gift_wall|is_black|in_room|in_room_text|room_cover|room_enter_cover|country|country_code|country_flag|is_fav|" +
                "avatar_auth_status|dynamic_count|photo_list|video_list|real_person_state");

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                mProgressBar.setVisibility(View.GONE);
                try {
                    // If parsing or setupData throws, the exception is only printed. The profile
                    // views then stay unfilled, with the progress bar already hidden.
                    user = JSON.parseObject(jsonObject.toString(), User.class);
                    setupData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mProgressBar.setVisibility(View.GONE);
            }
        });

        // The policy means a 5000 ms timeout, 3 retries, and a backoff multiplier of 1.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_baseinfo_container:
                editBaseInfo();
                break;
            case R.id.layout_bio:
                editSign();
                break;
            case R.id.cl_video_upload:
                authVideoUpload();
                break;

        }
    }

    private void authVideoUpload() {
        Intent intent = new Intent(this, RealVideoAuthActivity.class);
        // Only the first video is passed, and only when the list is non-empty. real_person_state
        // is always passed.
        if (user.getVideo_list() != null && user.getVideo_list().size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("video", (Serializable) user.getVideo_list().get(0));
            intent.putExtras(bundle);
        }
        intent.putExtra("real_person_state", user.getReal_person_state());
        startActivityForResult(intent, RC_AUTH_VIDEO);
    }

    private void editInterest() {
        Intent intent = new Intent(this, EditInterestActivity.class);
        if (user.getUser_interest() != null && user.getUser_interest().size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("interest", (Serializable) user.getUser_interest());
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, RC_EDIT_INTEREST);
    }

    private void editSign() {
        Intent intent = new Intent(this, EditSignActivity.class);
        // The current bio is handed over so that EditSignActivity can prefill it and skip the
        // request when the text is unchanged.
        intent.putExtra("sign", user.getSign());
        startActivityForResult(intent, RC_EDIT_SIGN);
    }

    private void editBaseInfo() {
        Intent intent = new Intent(this, UserInfoEditActivity.class);
        startActivityForResult(intent, RC_EDIT_BASE_INFO);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Base-info and bio results are applied only on RESULT_OK, because their handlers read
        // extras from data.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RC_EDIT_BASE_INFO:
                    handleEditBaseInfoBack(data);
                    break;
                case RC_EDIT_SIGN:
                    handleEditSign(data);
                    break;
            }
        }

        // This runs whatever the resultCode, so the video list is refetched even when the auth
        // screen is left without RESULT_OK.
        if (requestCode == RC_AUTH_VIDEO) {
            handleUpdateVideoOrPhoto(requestCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 请求最新的认证视频列表，更新视图
     */
    private void handleUpdateVideoOrPhoto(final int requestcode) {
        String api = ApiUtils.getApiUserInfo("video_list");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    User user = JSON.parseObject(jsonObject.toString(), User.class);
                    if (requestcode == RC_AUTH_VIDEO) {
                        setupVideoAuth(user.getVideo_list());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);

    }

    /**
     * EditSignActivity.onResult always puts "sign" in the result, so data is expected to be
     * non-null here.
     */
    private void handleEditSign(Intent data) {
        String sign = data.getStringExtra("sign");
        user.setSign(sign);
        mBioLayout.setContent(sign, true);
    }

    /**
     * Nickname and age are handled independently, since either extra may be absent. A changed age
     * refreshes both the gender view and the nickname line, because the badge drawn inside the
     * name embeds the age. The 18 applies only when "age" is present but not stored as an int.
     */
    private void handleEditBaseInfoBack(Intent data) {
        if (data.hasExtra("nickname")) {
            String nickName = data.getStringExtra("nickname");
            user.setNickname(nickName);
            setNickName(user);
        }

        if (data.hasExtra("age")) {
            int age = data.getIntExtra("age", 18);
            user.setAge(age);
            mGenderView.setData(String.valueOf(user.getGender()), String.valueOf(user.getAge()));
            setNickName(user);
        }
    }

    private void onMyAuthVideoClick() {
    }

    public void uploadAvatar() {
        AndroidImagePicker.getInstance().pickAndCrop(this, true, 1024, onImageCropCompleteListener);
    }

    /**
     * The save text only closes the screen, and nothing here sends a request. Bio and avatar
     * changes are already sent by their own flows.
     */
    @Override
    public void onBarRightTextClick() {
        finish();
    }

    /**
     * This runs after the picker's crop. The bitmap is uploaded through UploadTaskManager, and the
     * returned file name is then registered through the avatar-create API. `user`, the stored
     * avatar preference and the strip change only after that second call passes showErrorCode.
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(Bitmap bmp, float ratio) {
            PopLoading.getInstance().show(EditUserInfoActivity.this);
            UploadFileTask2 uploadFileTask2 = new UploadFileTask2(bmp);
            UploadTaskManager.getInstance().addTask(uploadFileTask2, new IUploadCallback() {
                @Override
                public void onSuccess(int id, ArrayList<UploadFile> fileItems) {
                    // The first upload item is checked for every way it can be unusable: a null or
                    // empty list, a null first item, or a null or empty name. Each of these hides
                    // the popup and shows the upload-failure toast.
                    if (fileItems == null || fileItems.isEmpty() || fileItems.get(0) == null || fileItems.get(0).getFile_name() == null || fileItems.get(0).getFile_name().isEmpty()) {
                        PopLoading.getInstance().hide(EditUserInfoActivity.this);
                        ToastUtils.getInstance().showToast(EditUserInfoActivity.this, getString(R.string.upload_fail));
                        return;
                    }

                    final String fileName = fileItems.get(0).getFile_name();

                    // The file name is appended as an "&avatars=" query fragment to the
                    // avatar-create URL.
                    String url = ApiUtils.getApiAvatarCreate("&avatars=" + fileName);
                    JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject jsonObject) {
                            try {
                                PopLoading.getInstance().hide(EditUserInfoActivity.this);
                                if (!MySingleton.showErrorCode(EditUserInfoActivity.this, jsonObject)) {
                                    // The local updates are posted to the UI thread because they
                                    // change views. The popup is hidden again inside the posted
                                    // runnable.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            PopLoading.getInstance().hide(EditUserInfoActivity.this);
                                            user.setAvatar(fileName);
                                            PreferenceManager.getInstance().setUserAvatar(fileName);
                                            mEditInfoPictureLayout.upateAvatar(fileName);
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
                            PopLoading.getInstance().hide(EditUserInfoActivity.this);
                        }
                    });
                    MySingleton.getInstance().sendRequest(jsObjRequest);
                }

                @Override
                public void onFailure(int id, int errorNo, int errorCode) {
                    PopLoading.getInstance().hide(EditUserInfoActivity.this);
                    // The message is resolved before the try block, so that the fallback lambda
                    // can capture it as an effectively final local.
                    String failStr = getString(R.string.upload_fail);
                    try {
                        ToastUtils.getInstance().showToast(EditUserInfoActivity.this, failStr);
                    } catch (Exception e) {
                        // The toast is retried on the UI thread.
                        runOnUiThread(() -> ToastUtils.getInstance().showToast(EditUserInfoActivity.this, failStr));
                    }
                }
            });
        }
    };


    private void toVideoViewerActivity(int position) {
    }


    /**
     * This builds "name - " and then covers the dash with the gender-and-age drawable. A non-empty
     * remark name takes precedence over the nickname. For example, with "Amy", the text is "Amy -
     * " and the span covers index 4 to 5, which is the '-'. It shows a 16 dp badge in place of the
     * dash.
     */
    private void setNickName(User userInfo) {
        StringBuilder nickBuilder = new StringBuilder();
        String showName = TextUtils.isEmpty(userInfo.getRemark_name()) ? userInfo.getNickname() :
                userInfo.getRemark_name();
        nickBuilder.append(showName).append(" ").append("-").append(" ");
        SpannableString ss = new SpannableString(nickBuilder);
        Drawable drawable = AppDrawableBuilder.getGenderAndAgeDrawable(this, String.valueOf(userInfo.getGender()),
                String.valueOf(userInfo.getAge()), OtherUtils.dpToPx(16));

        CenterImageSpan imageSpan = new CenterImageSpan(drawable, 1);
        ss.setSpan(imageSpan, showName.length() + " ".length(), showName.length() + " ".length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvName.setText(ss);
        mTvName.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private Bitmap getBitmapFromView(View view) {
        int w = view.getMeasuredWidth() <= 0 ? 10 : view.getMeasuredWidth();
        int h = view.getMeasuredHeight() <= 0 ? 10 : view.getMeasuredHeight();

        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bm);
        view.draw(canvas);
        return bm;
    }

    private void showTagSelect(String selectTag, String title, boolean isVideoQuestion, boolean showCustomTagDialog,
                               int editPosition, String barTitle) {
    }
}
