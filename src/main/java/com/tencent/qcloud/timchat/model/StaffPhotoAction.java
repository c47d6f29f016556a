/*
 * Lets the user pick one image, uploads it under `temp/chat/picture`, and sends a picture message
 * that names the uploaded file. The upload callback does not send directly: it posts the file name
 * to a `Handler`, so `sendStaffPhoto` runs on the looper thread that built this object. The
 * handler holds the chat activity weakly and drops the message once that activity is gone. The
 * loading popup shown when the upload starts is hidden on each exit path: upload failure, unusable
 * partner, send error and send success.
 */
package com.tencent.qcloud.timchat.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.laolaiyue.dating.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKCustomStaffPhotoMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StaffPhotoAction {

    /**
     * The `what` code that `LkHandler` checks before calling `sendStaffPhoto`.
     */
    private final static int _HANDLER_SEND_STAFF_PHOTO_ = 0;

    private User mUser;
    private Handler mHandler;
    private Context mContext;

    public StaffPhotoAction(ChatActivity context, User user) {
        mContext = context;
        mUser = user;
        // `Handler()` binds to the constructing thread's looper, so this object must be built on a
        // thread that has one.
        mHandler = new LkHandler(context);
    }

    public void SelectPicture() {
        AndroidImagePicker.getInstance().pickSingle((Activity) mContext, true, new AndroidImagePicker.OnImagePickCompleteListener() {
            @Override
            public void onImagePickComplete(List<ImageItem> items, List<Photo> remote_photos) {
                // An empty pick does nothing, and no loading popup is shown.
                if (items.size() > 0) {
                    PopLoading.getInstance().show(mContext);
                    UploadTaskManager.getInstance().addTask(new UploadFileTask2("temp/chat/picture", items), new IUploadCallback() {
                        @Override
                        public void onSuccess(int status, ArrayList<UploadFile> fileItems) {
                            if (mHandler != null) {
                                Message message = Message.obtain();
                                // Only the first uploaded file's name is used; the picker was
                                // opened for a single image.
                                message.obj = fileItems.get(0).getFile_name();
                                message.what = _HANDLER_SEND_STAFF_PHOTO_;
                                mHandler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onFailure(int status, int failType, int extra) {
                            PopLoading.getInstance().hide(mContext);
                            ToastUtils.getInstance().showToast(mContext, mContext.getString(R.string.server_error_upload));
                        }
                    });
                }
            }
        });
    }

    private void sendStaffPhoto(String filename) {
        // With no usable partner, the loader from the upload step is hidden here, because no send
        // callback will run to hide it.
        if (mUser == null || mUser.getUid() == 0) {
            PopLoading.getInstance().hide(mContext);
            ToastUtils.getInstance().showToast(mContext, mContext.getString(R.string.no_network_tips));
            return;
        }

        // The content is a small JSON object, for example `{"type":"picture","filename":"a.jpg"}`.
        // If a put throws, the trace is printed and the object is sent with whatever was added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "picture");
            jsonObject.put("filename", filename);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The JSON's string form is appended directly, for example
        // `&to_uid=42&content={"type":"picture","filename":"a.jpg"}`.
        String url = ApiUtils.getApiCoinText("&to_uid=" + mUser.getUid() + "&content=" + jsonObject);

        final LKCustomStaffPhotoMessage staffPhotoMessage = new LKCustomStaffPhotoMessage(mUser.getNickname(), mUser.getAvatar(), mUser.getUid());
        final LKMessage message = staffPhotoMessage.getMessage();
        message.setState(LKMessageStatus.Sending);
        LkMessageUtil.sendLKMessage(mContext, url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int errCode, String errMsg) {
                PopLoading.getInstance().hide(mContext);
                if (errCode == LKCallBack.CALLBACK_ERROR_ERRORRESPONSE) {
                    ToastUtils.getInstance().showToast(mContext, mContext.getString(R.string.network_is_not_available));
                }
                staffPhotoMessage.setLKCustomPhotoFail();
                LKMessageEvent.getInstance().onNewMessage(null);

                LKMessageSave lkMessageSave = new LKMessageSave(message);
                LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());
            }

            @Override
            public void onSuccess(JSONObject data) {
                PopLoading.getInstance().hide(mContext);
                staffPhotoMessage.setLKCustomPhotoSuccess(data);
                LKMessageEvent.getInstance().onNewMessage(null);

                LKMessageSave lkMessageSave = new LKMessageSave(message);
                LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());
            }

        });
        // Published as Sending right after the request is queued; the callbacks later change this
        // same message and notify again.
        LKMessageEvent.getInstance().onNewMessage(message);
    }

    /**
     * An inner class, so it calls `sendStaffPhoto` on the enclosing instance; only the activity
     * reference is weak.
     */
    private class LkHandler extends Handler {
        WeakReference<ChatActivity> chatActivity;

        LkHandler(ChatActivity activity) {
            this.chatActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatActivity context = chatActivity.get();
            // When the activity has been collected, the pending send is dropped and the loader is
            // left as it is.
            if (context == null) {
                return;
            }

            // Both the code and a non-null file name are required; `String.valueOf` turns the
            // object back into the name posted from the upload callback.
            if (_HANDLER_SEND_STAFF_PHOTO_ == msg.what && msg.obj != null) {
                sendStaffPhoto(String.valueOf(msg.obj));
            }
        }
    }
}
