/*
 * Lets the user set a background for a private chat, a voice room or a party room, either from the
 * preset grid in ChatBackgroundFragment or from one photo on the phone. initView maps the intent's
 * type extra to a server key kept in mUpdateUrl, and sets it before adding the fragment, which
 * reads it through getType. A picked photo goes through UploadTaskManager, then its file name is
 * stored under that key with a user-set request. Success is posted to MyHandler, which hides the
 * loading popup and closes the activity.
 */
package com.tencent.qcloud.timchat.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatBackgroundActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Intent extra key; its value should be one of the three SELECT_CHAT_TYPE_* source values
     * below.
     */
    public final static String SELECT_CHAT_BACKGROUND_TYPE = "type"; //选择背景的来源或者说类型

    //选择房间背景和私聊房间的背景是公用的activity，但是接口的链接不同
    public final static String SELECT_CHAT_TYPE_PRIVATE_CHAT = "private";
    /**
     * Each *_URL value is the key sent in the user-set request and what getType hands to the
     * fragment.
     */
    public final static String SELECT_CHAT_TYPE_PRIVATE_URL = "chat_background";


    public final static String SELECT_CHAT_TYPE_SPEEK_CHAT = "speek";
    public final static String SELECT_CHAT_TYPE_SPEEK_URL = "room_background";
    public final static String SELECT_CHAT_TYPE_PARTY_ROOM="party";
    public final static String SELECT_CHAT_TYPE_PARTY_URL="party_background";

    /**
     * The what code posted once the server accepts the uploaded background.
     */
    public final int MESSAGE_REFRESH_DATA = 101;
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so
     * handleMessage runs on that thread.
     */
    private Handler mHandler = new MyHandler();

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_REFRESH_DATA:
                    PopLoading.getInstance().hide(ChatBackgroundActivity.this);
                    // Only room and party backgrounds return RESULT_OK; a private-chat background
                    // finishes with the default result.
                    if (mUpdateUrl.equals(SELECT_CHAT_TYPE_SPEEK_URL) || mUpdateUrl.equals(SELECT_CHAT_TYPE_PARTY_URL)) {
                        setResult(RESULT_OK);
                    }
                    finish();
                    break;
            }
        }
    }

    /**
     * Assigned in initView from the type extra; it stays null when the extra matches none of the
     * three values.
     */
    private String mUpdateUrl;   //选择背景有多种情况，所以这里用这个保存，用于不同的接口


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_backgroud);
        initView();
    }

    private void initView() {
        TitleBarLayout titleBar = findViewById(R.id.titlebar);
        titleBar.setBarTitle(R.string.chat_background);
        titleBar.setOnBarClickListener(this);
        //从intent中取出是哪一种类型
        if (getIntent() != null) {
            // A private-chat source keeps the chat_background title set above; the other two
            // replace it.
            if (getIntent().getStringExtra(SELECT_CHAT_BACKGROUND_TYPE).equals(SELECT_CHAT_TYPE_PRIVATE_CHAT)) {
                mUpdateUrl = SELECT_CHAT_TYPE_PRIVATE_URL;
            } else if (getIntent().getStringExtra(SELECT_CHAT_BACKGROUND_TYPE).equals(SELECT_CHAT_TYPE_SPEEK_CHAT)) {
                mUpdateUrl = SELECT_CHAT_TYPE_SPEEK_URL;
                titleBar.setBarTitle(getResources().getString(R.string.room_background));
            } else if (getIntent().getStringExtra(SELECT_CHAT_BACKGROUND_TYPE).equals(SELECT_CHAT_TYPE_PARTY_ROOM)){
                mUpdateUrl=SELECT_CHAT_TYPE_PARTY_URL;
                titleBar.setBarTitle(getResources().getString(R.string.party_background));
            }
        }

        //设置从手机相册背景点击事件
        findViewById(R.id.rl_choose_from_phone_album).setOnClickListener(this);
        // Added after mUpdateUrl is set because the fragment's initView calls getType;
        // commitAllowingStateLoss does not throw if the state has already been saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ChatBackgroundFragment fragment = new ChatBackgroundFragment();
        transaction.add(R.id.fragment_container, fragment);
        transaction.commitAllowingStateLoss();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.rl_choose_from_phone_album:
                // During an active speed-dating session, the session is ended first and the picker
                // opens only in the end-success callback.
                if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                    pickSingle();
                } else {
                    SpeedDatingConstants.endDating(this, new SpeedDatingCallBack() {
                        @Override
                        public void endDatingSuccess() {
                            pickSingle();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Lets ChatBackgroundFragment choose which preset list to request.
     */
    public String getType() {
        return mUpdateUrl;
    }


    private void pickSingle() {
        // The count 1 limits the picker to one image; the choice arrives in
        // onImagePickCompleteListener.
        AppHelper.pickPhotos(this, 1, true, false, onImagePickCompleteListener);
    }


    private AndroidImagePicker.OnImagePickCompleteListener onImagePickCompleteListener = new AndroidImagePicker.OnImagePickCompleteListener() {
        @Override
        public void onImagePickComplete(final List<ImageItem> items, List<Photo> remote_photos) {
            // A null list, an empty list or a null first item returns before the loading popup is
            // shown.
            if (items == null) {
                return;
            }
            if (items.isEmpty()) {
                return;
            }
            if (items.get(0) == null) {
                return;
            }
            PopLoading.getInstance().show(ChatBackgroundActivity.this);
            UploadFileTask2 mUploadFileTask = new UploadFileTask2(items);
            UploadTaskManager.getInstance().addTask(mUploadFileTask, new IUploadCallback() {
                @Override
                public void onSuccess(int what, ArrayList<UploadFile> fileItems) {
                    // A missing upload result or an empty file name counts as a failed upload: the
                    // popup is hidden and the upload_file message is shown.
                    if (fileItems == null || fileItems.isEmpty() || fileItems.get(0) == null || (fileItems.get(0).getFile_name() == null || fileItems.get(0).getFile_name().isEmpty())) {
                        PopLoading.getInstance().hide(ChatBackgroundActivity.this);
                        ToastUtils.getInstance().showToast(ChatBackgroundActivity.this, getString(R.string.upload_file));
                        return;
                    }
                    UploadFile uploadFile = fileItems.get(0);

                    // The query carries the current user id, the key from mUpdateUrl and the
                    // uploaded file name as the value, for example key=room_background for a voice
                    // room.
                    String url = ApiUtils.getApiUserSet("&uid=" + PreferenceManager.getInstance().getUserId()
                            + "&key=" + mUpdateUrl
                            + "&value=" + uploadFile.getFile_name());
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // When showErrorCode returns true, the popup is hidden and the
                                // activity stays open so the user can try again.
                                if (MySingleton.showErrorCode(ChatBackgroundActivity.this, response)) {
                                    PopLoading.getInstance().hide(ChatBackgroundActivity.this);
                                    return;
                                }
                                // Success goes through MyHandler, which hides the popup, sets the
                                // result and finishes.
                                mHandler.sendEmptyMessage(MESSAGE_REFRESH_DATA);
                            } catch (Exception e) {
                                // An exception here is only printed and the loading popup stays
                                // visible.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure only hides the popup; no message is shown.
                            PopLoading.getInstance().hide(ChatBackgroundActivity.this);
                        }
                    });
                    // Volley adds timeout × multiplier after each retry, so with 1.0 the timeout
                    // doubles: 5000, 10000, 20000, then 40000 ms over the first try and 3 retries.
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                            5000,
                            3,
                            1.0f));
                    MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

                }

                @Override
                public void onFailure(int what, int errorCode, int errorType) {
                    // A failed upload shows the same upload_file message as an empty result.
                    PopLoading.getInstance().hide(ChatBackgroundActivity.this);
                    ToastUtils.getInstance().showToast(ChatBackgroundActivity.this, getString(R.string.upload_file));
                }
            });
        }
    };


}
