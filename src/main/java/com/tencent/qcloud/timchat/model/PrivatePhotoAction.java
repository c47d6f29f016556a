/*
 * Lets the user send a private photo to the user given to the constructor, by one of two paths. On
 * the camera path, the captured file is uploaded, registered through the photo-create API, and
 * each photo in the response is sent through myHandler. On the library path, the first id chosen
 * in PhotoListActivity is sent directly. The host activity must forward its onActivityResult calls
 * here, because both paths resume from the request codes below. Each send uses the static
 * sendPhoto, which publishes a Sending chat message and updates it from the LKCallBack.
 */
package com.tencent.qcloud.timchat.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.laolaiyue.dating.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKCustomPrivatePhotoMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.PhotoList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PrivatePhotoAction {
    /**
     * Message.what value that MyHandler accepts for a parsed photo-create response.
     */
    private static final int SEND_PHOTO = 0;
    /**
     * Request codes shared by launchCamera, startActivityForResult and the switch in
     * onActivityResult, so they must stay distinct.
     */
    public static final int PRIVATE_PHOTO_CAMERA = 0x6e;
    public static final int PRIVATE_PHOTO_LIBRARY = 0x6f;
    private User user;
    private Activity activity;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * object, so handleMessage runs there. This means the object must be constructed on a thread
     * that has a Looper.
     */
    private MyHandler myHandler = new MyHandler();

    public PrivatePhotoAction(Activity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    /**
     * Builds a two-item menu: a camera item, gated on OtherUtils.existSD, and a library item that
     * opens PhotoListActivity in "select" mode for the current user's own uid.
     */
    public void onClick() {
        PopMenuView.getInstance().addMenu("拍摄", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (OtherUtils.existSD()) {
                    try {
                        // A failure to launch the camera is only printed; the user sees no
                        // message.
                        AppHelper.launchCamera(activity, PRIVATE_PHOTO_CAMERA);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.getInstance().showToast(activity, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
                }
            }
        }).addMenu("私照库选取", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, PhotoListActivity.class);
                intent.putExtra("type", "select");
                intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                activity.startActivityForResult(intent, PRIVATE_PHOTO_LIBRARY);
            }
        }).show(activity);
    }

    /**
     * Opens the same selector as the library menu item, but without showing the menu.
     */
    public void navToPrivatePhotoList() {
        Intent intent = new Intent(activity, PhotoListActivity.class);
        intent.putExtra("type", "select");
        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
        activity.startActivityForResult(intent, PRIVATE_PHOTO_LIBRARY);
    }

    /**
     * Shows the loading popup, uploads one file, then posts its stored name to the photo-create
     * API. The popup is hidden on every exit: an empty upload result, an upload failure, an error
     * response and a normal response.
     */
    private void sendPhoto(String paths) {
        PopLoading.getInstance().show(activity);
        UploadFileTask2 uploadFileTask = new UploadFileTask2(paths);
        UploadTaskManager.getInstance().addTask(uploadFileTask, new IUploadCallback() {
            @Override
            public void onSuccess(int taskId, ArrayList<UploadFile> uploadFile) {
                // Only the first uploaded file is used, and it must have a non-empty file name;
                // anything else is treated as an upload failure.
                if (uploadFile != null && !uploadFile.isEmpty() && uploadFile.get(0) != null && (uploadFile.get(0).getFile_name() != null && !uploadFile.get(0).getFile_name().isEmpty())) {
                    UploadFile file = uploadFile.get(0);
                    Map<String, String> datas = new HashMap<>();
                    datas.put("photos", file.getFile_name());
                    datas.put("created_in", CreateInType.CHAT_ACTIVITY.getValue());
                    String url = ApiUtils.getApiPhotoCreate();
                    NormalPostRequest normalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                PopLoading.getInstance().hide(activity);
                                // When showErrorCode returns true the branch is empty, so nothing
                                // is sent. Otherwise the response is passed on to be sent.
                                if (MySingleton.showErrorCode(activity, response)) {

                                } else {
                                    final Message message = new Message();
                                    // The org.json response is re-serialised and parsed with
                                    // fastjson into a PhotoList, then handed to myHandler so the
                                    // sends run on the handler's thread.
                                    message.obj = JSON.parseObject(response.toString(), PhotoList.class);
                                    message.what = SEND_PHOTO;
                                    myHandler.sendMessage(message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PopLoading.getInstance().hide(activity);
                        }
                    }, datas);
                    // Volley retry policy: a 5000 ms initial timeout, up to 3 retries, and a
                    // backoff multiplier of 1.0.
                    normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                    MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
                } else {
                    PopLoading.getInstance().hide(activity);
                    ToastUtils.getInstance().showToast(activity, "上传文件失败");
                }
            }

            @Override
            public void onFailure(int taskId, int error, int progress) {
                PopLoading.getInstance().hide(activity);
                ToastUtils.getInstance().showToast(activity, "图片上传失败，请重新尝试");
            }
        });

    }

    /**
     * Static, so it can send an existing photo id without an instance. A zero uid stops with a
     * toast. Otherwise a Sending message is published immediately, and the callback marks it
     * failed or successful before broadcasting the saved copy.
     */
    public static void sendPhoto(final Activity activity, final User user, int photo_id) {
        if (user.getUid() == 0) {
            ToastUtils.getInstance().showToast(activity, activity.getString(R.string.no_network_tips));
            return;
        }
        String url = ApiUtils.getApiPhotoSend("&id=" + photo_id + "&to_uid=" + user.getUid());
        final LKCustomPrivatePhotoMessage lkCustomPrivatePhotoMessage = new LKCustomPrivatePhotoMessage(user.getNickname(), user.getAvatar(), user.getUid());
        final LKMessage lkMessage = lkCustomPrivatePhotoMessage.getMessage();
        lkMessage.setState(LKMessageStatus.Sending);
        LkMessageUtil.sendLKMessage(activity, url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int errCode, String errMsg) {
                // Only the error-response code shows a toast; every error still marks the message
                // failed and republishes it.
                if (errCode == LKCallBack.CALLBACK_ERROR_ERRORRESPONSE) {
                    ToastUtils.getInstance().showToast(activity, activity.getString(R.string.network_is_not_available));
                }
                lkCustomPrivatePhotoMessage.setLKCustomPhotoFail();
                LKMessageEvent.getInstance().onNewMessage(null);
                LKMessageSave saveJavaBean = new LKMessageSave(lkMessage);
                LKChatMessageEvent.getInstance().onNewMessage(saveJavaBean.getLKChatMessage());
            }

            @Override
            public void onSuccess(JSONObject response) {
                lkCustomPrivatePhotoMessage.setLKCustomPhotoSuccess(response);
                LKMessageEvent.getInstance().onNewMessage(null);
                LKMessageSave saveJavaBean = new LKMessageSave(lkMessage);
                LKChatMessageEvent.getInstance().onNewMessage(saveJavaBean.getLKChatMessage());
            }
        });
        LKMessageEvent.getInstance().onNewMessage(lkMessage);
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            if (message.what == SEND_PHOTO) {
                PhotoList photoList = (PhotoList) message.obj;
                // Every non-null entry is sent as its own message. For example, a response listing
                // three photos triggers three separate photo-send requests.
                if (photoList != null && photoList.getPhoto_list().size() > 0) {
                    for (int i = 0; i < photoList.getPhoto_list().size(); i++) {
                        if (photoList.getPhoto_list().get(i) != null) {
                            sendPhoto(activity, user, photoList.getPhoto_list().get(i).getId());
                        }
                    }
                }
            }

        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PRIVATE_PHOTO_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // On the camera path, the file path is read from AndroidImagePicker's current
                    // photo path rather than from the returned intent.
                    String path = AndroidImagePicker.getInstance().getCurrentPhotoPath();
                    sendPhoto(path);
                }
                break;
            case PRIVATE_PHOTO_LIBRARY:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // On the library path, only ids[0] is sent, even when the selector returns
                    // several ids.
                    int[] ids = data.getIntArrayExtra("ids");
                    if (ids != null && ids.length > 0) {
                        payChat(ids[0]);
                    }
                }
                break;
        }
    }

    /**
     * Delegates to the static sendPhoto with this instance's activity and user.
     */
    private void payChat(final int photo_id) {
        sendPhoto(activity, user, photo_id);
    }


}
