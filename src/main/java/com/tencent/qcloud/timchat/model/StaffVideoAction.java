/*
 * Records a video with the capture screen under request code 110 and sends it to `mUser` as a
 * video message. When the result comes back, a background thread reads the video's duration and a
 * frame, and saves that frame as a JPEG cover. Back on the UI thread, the cover and the video are
 * queued as two uploads. Their callbacks fill `cover_filename` and `filename` and bump
 * `isCompleted`; at 2, `sendStaffVideo` sends both names with the duration. Any failure ends in
 * `showToast`, which also hides the loading popup on the UI thread. The host activity must forward
 * `onActivityResult` here.
 */
package com.tencent.qcloud.timchat.model;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.widget.Toast;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKCustomStaffVideoMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.BeautyCaptureVideoActivity;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ImageUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class StaffVideoAction {

    private ChatActivity activity;
    private User mUser;
    /**
     * The remote prefix shared by the cover and video uploads.
     */
    private String uploadPrefix = "temp/chat/video";

    /**
     * Copied from `videoLength`, in milliseconds, once both uploads finish; this is the value
     * sent.
     */
    private long length;
    private String filename;
    private String cover_filename;


    private String videoPath;
    private String videoCoverPath;
    private long videoLength;
    /**
     * Counts successful uploads in the current round. It is reset in `uploadFile` and reaches 2
     * only when both the cover and the video succeed.
     */
    private int isCompleted = 0;
    /**
     * True when the capture screen returned a `local_path`; its inverse is passed as the video
     * upload task's third argument.
     */
    private boolean isFromLocal;

    public StaffVideoAction(ChatActivity context, User user) {
        activity = context;
        mUser = user;
    }

    public void selectVideo() {
        try {
            // The partner is checked before recording, so `sendStaffVideo` later assumes `mUser`
            // is usable.
            if (mUser == null || mUser.getUid() == 0) {
                ToastUtils.getInstance().showToast(activity, activity.getString(R.string.no_network_tips));
                return;
            }

            // `createTempFile` creates an empty file with a generated name such as `recording…mp4`
            // in the video cache dir, and throws `IOException` if it cannot.
            File tempFile = File.createTempFile(
                    "recording", ".mp4",      /* suffix */
                    new File(AppHelper.getLBVideoCachePathDir()));
            // The literal 110 must match the request code tested in `onActivityResult`.
            BeautyCaptureVideoActivity.start(activity, tempFile.getAbsolutePath(), 110, "staff");
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.getInstance().showToast(activity, "无法创建视频文件，请检查存储空间");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 110 && data != null && data.getExtras() != null) {
            // A `local_path` extra must point to an existing file; otherwise the flow stops with a
            // toast. Without it, the `path` extra is used unchecked, and a bad path surfaces as
            // the cover error in `getFrameAtTime`.
            if (data.getExtras().getString("local_path") != null) {
                String localPath = data.getExtras().getString("local_path");
                if (!new File(localPath).exists()) {
                    ToastUtils.getInstance().showToast(activity, "文件不存在或已被损坏", Toast.LENGTH_LONG).show();
                    Log.e("UploadTask", "file:" + localPath + "not exists!");
                    return;
                }
                isFromLocal = true;
                videoPath = localPath;
            } else {
                isFromLocal = false;
                videoPath = data.getExtras().getString("path");
            }

            // Shown before the worker starts; it is hidden by `showToast` on failure or by
            // `uploadCompleted` on success.
            PopLoading.getInstance().setText("正在处理").show(activity);

            // Metadata and frame extraction run off the UI thread; the results are handed back
            // through `runOnUiThread`.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getFrameAtTime();
                }
            }).start();
        }
    }

    private void getFrameAtTime() {
        File covers = new File(AppHelper.getLBVideoCachePathDir() + File.separator + "covers");
        // The covers folder is wiped and recreated on each run, so only the newest cover file
        // remains.
        if (covers.exists()) {
            OtherUtils.deleteDirectory(covers.getAbsolutePath());
        }

        if (!covers.exists()) {
            covers.mkdirs();
        }

        String errTips = null;

        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(videoPath);
            // The duration comes back as a millisecond string, such as `"15230"` → 15230. A
            // missing value makes `parseLong` throw, which is caught as a cover failure.
            videoLength = Long.parseLong(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            Bitmap bitmap = retr.getFrameAtTime();
            String cover = covers.getAbsolutePath() + File.separator + "cover-" + System.currentTimeMillis() + ".jpg";
            File coverFile = new File(cover);
            ImageUtils.storeImage(bitmap, coverFile.getAbsolutePath());
            bitmap.recycle();
            videoCoverPath = null;
            // The cover counts only if the stored JPEG is non-empty; otherwise `videoCoverPath`
            // stays null and the next branch reports failure.
            if (coverFile.length() > 0) {
                videoCoverPath = coverFile.getAbsolutePath();
            }
        } catch (Exception e) {
            errTips = "获取视频封面图失败";
        } finally {
            try {
                retr.release();
            } catch (IOException ignored) {
                // the platform's release() may throw; nothing is left to free
            }
        }

        // An exception and an empty cover both end in the same tip, and neither starts an upload.
        if (!TextUtils.isEmpty(errTips)) {
            showToast(errTips);
        } else {
            if (TextUtils.isEmpty(videoCoverPath)) {
                showToast("获取视频封面图失败");
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadFile();
                    }
                });
            }
        }
    }

    private void uploadFile() {
        // Reset before either task is queued, so callbacks from an earlier round cannot carry over
        // into this count.
        isCompleted = 0;
        PopLoading.getInstance().show(activity);

        // The cover and video uploads run independently, and either may finish first. Each success
        // with a non-empty file name calls `uploadCompleted` once.
        final UploadFileTask2 uploadTask1 = new UploadFileTask2(uploadPrefix, videoCoverPath);
        UploadTaskManager.getInstance().addTask(uploadTask1, new IUploadCallback() {
            @Override
            public void onSuccess(int status, ArrayList<UploadFile> fileItems) {
                if (fileItems != null && !fileItems.isEmpty()) {
                    if (fileItems.get(0) != null && (fileItems.get(0).getFile_name() != null && !fileItems.get(0).getFile_name().isEmpty())) {
                        UploadFile file = fileItems.get(0);
                        cover_filename = file.getFile_name();
                        uploadCompleted();
                    } else {
                        showToast("上传文件失败");
                    }
                } else {
                    showToast("上传文件失败");
                }
            }

            @Override
            public void onFailure(int status, int failType, int extra) {
                // A failure here leaves `isCompleted` below 2, so the message is never sent; the
                // loader is hidden and the user must start again.
                showToast("图片上传失败，请重新尝试");
            }
        });

        final UploadFileTask2 uploadTask2 = new UploadFileTask2(uploadPrefix, videoPath, !isFromLocal);
        UploadTaskManager.getInstance().addTask(uploadTask2, new IUploadCallback() {
            @Override
            public void onSuccess(int status, ArrayList<UploadFile> fileItems) {
                if (fileItems != null && !fileItems.isEmpty()) {
                    if (fileItems.get(0) != null && (fileItems.get(0).getFile_name() != null && !fileItems.get(0).getFile_name().isEmpty())) {
                        UploadFile file = fileItems.get(0);
                        filename = file.getFile_name();
                        uploadCompleted();
                    } else {
                        showToast("上传文件失败");
                    }
                } else {
                    showToast("上传文件失败");
                }
            }

            @Override
            public void onFailure(int status, int failType, int extra) {
                showToast("图片上传失败，请重新尝试");
            }
        });
    }

    /**
     * Safe to call from any thread: it hops to the UI thread, hides the loader, then shows the
     * tip.
     */
    private void showToast(final String tips) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopLoading.getInstance().hide(activity);
                ToastUtils.getInstance().showToast(tips);
            }
        });
    }

    private void uploadCompleted() {
        // For example, the cover finishes first → 1, then the video → 2, and only then is the send
        // posted to the UI thread. This method runs on whichever thread delivers the callback.
        isCompleted++;
        if (isCompleted == 2) {
            length = videoLength;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PopLoading.getInstance().hide(activity);
                    sendStaffVideo();
                }
            });
        }
    }

    private void sendStaffVideo() {
        // Built from the uploaded names and the duration, for example
        // `&to_uid=42&cover=c.jpg&url=v.mp4&length=15230`.
        String url = ApiUtils.getApiUserSendVideo("&to_uid=" + mUser.getUid() + "&cover=" + cover_filename + "&url=" + filename + "&length=" + length);

        final LKCustomStaffVideoMessage staffVideoMessage = new LKCustomStaffVideoMessage(mUser.getNickname(), mUser.getAvatar(), mUser.getUid());
        final LKMessage message = staffVideoMessage.getMessage();
        message.setState(LKMessageStatus.Sending);
        LkMessageUtil.sendLKMessage(activity, url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int errCode, String errMsg) {
                if (errCode == LKCallBack.CALLBACK_ERROR_ERRORRESPONSE) {
                    ToastUtils.getInstance().showToast(activity, activity.getString(R.string.network_is_not_available));
                }
                staffVideoMessage.setLKCustomVideoFail();
                LKMessageEvent.getInstance().onNewMessage(null);

                LKMessageSave lkMessageSave = new LKMessageSave(message);
                LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());
            }

            @Override
            public void onSuccess(JSONObject data) {
                staffVideoMessage.setLKCustomVideoSuccess(data);
                LKMessageEvent.getInstance().onNewMessage(null);

                LKMessageSave lkMessageSave = new LKMessageSave(message);
                LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());
            }

        });
        // Published as Sending after the request is queued; the callbacks update this same message
        // and notify again.
        LKMessageEvent.getInstance().onNewMessage(message);
    }
}
