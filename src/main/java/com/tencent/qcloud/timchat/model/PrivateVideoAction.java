/*
 * Sends a private video to the chat partner in `user`, either recorded on the spot or picked from
 * the current user's video list. `onClick` shows a two-item menu. Recording writes to a
 * timestamped file, and that file then goes to a cover-setting screen, whose returned id is sent.
 * Picking from the list returns ids, and the first one is sent. The host activity must forward its
 * `onActivityResult` here, because all three request codes are resolved by this object.
 * `sendVideo` shows the message as Sending at once and updates it when the server answers.
 */
package com.tencent.qcloud.timchat.model;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKCustomPrivateVideoMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.common.util.storage.StorageType;
import com.pelvonor.chat.common.util.storage.StorageUtil;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.BeautyCaptureVideoActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.me.VideoSetCoverActivity;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PrivateVideoAction {

    /**
     * The three request codes are matched in `onActivityResult`, so they must not clash with other
     * codes the host activity handles.
     */
    public final static int GET_REMOTE_VIDEO = 112;
    public final static int CAPTURE_VIDEO = 113;
    public final static int REQUEST_CODE_SET_COVER = 114;

    private Activity activity;
    private User user;

    /**
     * Set only when the record item is chosen and read back on the `CAPTURE_VIDEO` result. It
     * keeps its last value until the next recording.
     */
    private File videoFile;

    public PrivateVideoAction(Activity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    /**
     * Builds a path in the external cache dir named after the current second, such as
     * `yyyyMMdd_HHmmss.mp4`, without creating the file. Two calls in the same second yield the
     * same path.
     */
    private File getOutputMediaFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String mImageName = timeStamp + ".mp4";
        String root = activity.getExternalCacheDir().getAbsolutePath();
        File myDir = new File(root + "/" + mImageName);
        return myDir;
    }

    public void onClick() {
        PopMenuView.getInstance()
                .addMenu("拍摄", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the storage check fails, the tap does nothing further; no file is
                        // chosen and no capture starts.
                        if (!StorageUtil.hasEnoughSpaceForWrite(activity, StorageType.TYPE_VIDEO, true)) {
                            return;
                        }

                        // The path is fixed before any speed-dating teardown, so the deferred
                        // `captureVideo` in the callback still finds it.
                        videoFile = getOutputMediaFile();
                        // If a speed-dating session is not idle, it is ended first and capture
                        // starts only from the success callback. If ending never succeeds, nothing
                        // is recorded.
                        if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                            captureVideo();
                        } else {
                            SpeedDatingConstants.endDating(activity, new SpeedDatingCallBack() {
                                @Override
                                public void endDatingSuccess() {
                                    captureVideo();
                                }
                            });
                        }
                    }
                })
                .addMenu("视频库选取", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, VideoListActivity.class);
                        intent.putExtra("type", "select");
                        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                        // The result arrives as `GET_REMOTE_VIDEO`, the same flow as
                        // `navToPrivateVideoList`.
                        activity.startActivityForResult(intent, GET_REMOTE_VIDEO);
                    }
                })
                .show(activity);
    }

    private void captureVideo() {
        // The capture screen reports back under `CAPTURE_VIDEO`, which leads to the cover step in
        // `onActivityResult`.
        BeautyCaptureVideoActivity.start(activity, videoFile.getPath(), CAPTURE_VIDEO, "");
    }

    public void navToPrivateVideoList() {
        Intent intent = new Intent(activity, VideoListActivity.class);
        intent.putExtra("type", "select");
        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
        activity.startActivityForResult(intent, GET_REMOTE_VIDEO);
    }

    public static void sendVideo(final Activity activity, final User user, final int video_id) {
        // A uid of 0 is treated as a partner not yet loaded: the user gets the no-network toast
        // and nothing is sent.
        if (user.getUid() == 0) {
            ToastUtils.getInstance().showToast(activity, activity.getString(R.string.no_network_tips));
            return;
        }

        // For video 7 and partner 42, the appended query is `&id=7&to_uid=42`.
        String url = ApiUtils.getApiVideoSend("&id=" + video_id + "&to_uid=" + user.getUid());

        final LKCustomPrivateVideoMessage privateVideoMessage = new LKCustomPrivateVideoMessage(user.getNickname(), user.getAvatar(), user.getUid());
        final LKMessage message = privateVideoMessage.getMessage();
        message.setState(LKMessageStatus.Sending);
        LkMessageUtil.sendLKMessage(activity, url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int errCode, String errMsg) {
                // Only the error-response code produces a toast; every error still marks the
                // message failed.
                if (errCode == LKCallBack.CALLBACK_ERROR_ERRORRESPONSE) {
                    ToastUtils.getInstance().showToast(activity, activity.getString(R.string.network_is_not_available));
                }
                // The message object was already published below, so both callbacks change its
                // state in place, fire a null `LKMessageEvent`, and pass a saved copy to the
                // chat-message stream.
                privateVideoMessage.setLKCustomVideoFail();
                LKMessageEvent.getInstance().onNewMessage(null);

                LKMessageSave lkMessageSave = new LKMessageSave(message);
                LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());
            }

            @Override
            public void onSuccess(JSONObject data) {
                privateVideoMessage.setLKCustomVideoSuccess(data);
                LKMessageEvent.getInstance().onNewMessage(null);

                LKMessageSave lkMessageSave = new LKMessageSave(message);
                LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());
            }

        });
        // Published after the request is queued, so the pending bubble appears before either
        // callback runs.
        LKMessageEvent.getInstance().onNewMessage(message);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CAPTURE_VIDEO:
                // The result code is ignored here; the capture counts only if the file exists and
                // is non-empty, and an empty file is deleted.
                if (videoFile != null && videoFile.exists()) {
                    if (videoFile.length() > 0) {
                        Intent intent2 = new Intent(activity, VideoSetCoverActivity.class);
                        intent2.putExtra("path", videoFile.getPath());
                        intent2.putExtra("from", "chat");
                        activity.startActivityForResult(intent2, REQUEST_CODE_SET_COVER);
                    } else {
                        videoFile.delete();
                    }
                }
                break;
            case REQUEST_CODE_SET_COVER:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A missing id reads as 0 and is dropped by the `id > 0` check.
                    int id = data.getIntExtra("id", 0);
                    if (id > 0) {
                        sendVideo(activity, user, id);
                    }
                }
                break;
            case GET_REMOTE_VIDEO:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int[] ids = data.getIntArrayExtra("ids");
                    // Only the first id is sent, even when several come back.
                    if (ids != null && ids.length > 0 && ids[0] > 0) {
                        payChat(ids[0]);
                    }
                }
                break;
        }
    }

    /**
     * Forwards to `sendVideo` with this object's activity and partner.
     */
    private void payChat(final int video_id) {
        sendVideo(activity, user, video_id);
    }

}
