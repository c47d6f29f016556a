/*
 * Models a chat message that carries a video and draws it as a thumbnail bubble in the chat list.
 * The wrapped LKMessage is built in one of three ways: locally for sending, from a received JSON
 * payload, or from an existing LKMessage. The JSON constructor and the setLKCustomVideoSuccess and
 * setLKCustomVideoFail callbacks fill that message and persist it through ChatRepository.
 * showMessage inflates the bubble layout and keeps its thumbnail and progress views in fields,
 * which loadThumbnailImage and refreshStatus then use, so those two must run after the inflate.
 * Tapping a bubble that has a cover opens VideoPlayerActivity with a shared-element transition
 * from the thumbnail.
 */
package com.pelvonor.chat.common.im.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

import com.alibaba.fastjson.JSON;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.emoji.BitmapDecoder;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.imageView.MsgThumbImageView;
import com.pelvonor.chat.common.util.ImageUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.me.VideoPlayerActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomStaffVideoMessage extends Message {

    private final String TAG = LKCustomStaffVideoMessage.class.getSimpleName();

    /**
     * These views come from the most recent showMessage call, so they point into whichever list
     * row last bound this message and are null until then.
     */
    private MsgThumbImageView thumbnail;
    private View progressCover;
    private ProgressBar progressBar;
    private TextView progressLabel;

    public LKCustomStaffVideoMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * Builds an outgoing message: msg_uid and to_uid both take the recipient, from_uid is the
     * logged-in user from PreferenceManager, and type code 19 is this class's kind. No state or
     * timestamp is set here; the success or fail callback sets them.
     */
    public LKCustomStaffVideoMessage(String name, String avatar, int to_uid) {
        message=new LKMessage();
        message.setMsg_uid(to_uid);
        message.setTo_uid(to_uid);
        message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        message.setMsg_type(19);

        message.setAvatar(avatar);
        message.setNickname(name);
    }

    /**
     * Builds a received message. The state is set to SendSucc before parsing, so it stays set even
     * if the JSONException handler stops parsing part way.
     */
    public LKCustomStaffVideoMessage(JSONObject obj){
        message = new LKMessage();

        //消息的来源操作
        message.setState(LKMessageStatus.SendSucc);
        message.setMsg_type(19);
        // Any missing required key throws JSONException, which leaves the later fields unset and
        // skips save.
        try {
            message.setTimestamp(Long.parseLong(obj.getString("created_at_ms")));
            message.setServer_msg_id((obj.getString("msg_id")));
            message.setChat_text_id((obj.getString("chat_text_id")));

            // For a received message msg_uid is the sender's uid, the same value as from_uid.
            message.setMsg_uid(Long.parseLong(obj.getString("uid")));
            message.setFrom_uid(Long.parseLong(obj.getString("uid")));
            message.setTo_uid(Long.parseLong(obj.getString("to_uid")));

            message.setNickname(obj.getString("nickname"));
            message.setAvatar(obj.getString("avatar"));

            Video video = JSON.parseObject(obj.getJSONObject("data").toString(), Video.class);
            video.setCover(OtherUtils.getUrlAfterHostName(video.getCover()));//只保留域名之后的路径
            video.setFilename(OtherUtils.getUrlAfterHostName(video.getFilename()));//只保留域名之后的路径
            message.setVideo(video);

            // push defaults to 0 when absent, while recipient_save and is_local default to 1.
            message.setPush(obj.optInt("push"));
            message.setRecipient_save(obj.optInt("recipient_save",1));
            message.setIs_local(obj.optInt("is_local",1));

            // The message is persisted only when canSave accepts the recipient_save value;
            // otherwise it lives only in memory.
            if (canSave(message.getRecipient_save())){
                save();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " LKCustomStaffVideoMessage JSONException error");
        }
    }

    /**
     * Applies the server's acknowledgement of a sent video. Every field is read from the nested
     * "msg" object, and the Video is stored as the server sends it, without passing cover and
     * filename through getUrlAfterHostName as the JSON constructor does.
     */
    public void setLKCustomVideoSuccess(JSONObject obj){

        if(message ==null)return;

        try {
            message.setState(LKMessageStatus.SendSucc);
            message.setTimestamp(Long.parseLong(obj.getJSONObject("msg").getString("created_at_ms")));
            message.setServer_msg_id((obj.getJSONObject("msg").getString("msg_id")));
            message.setChat_text_id((obj.getJSONObject("msg").getString("chat_text_id")));

            message.setVideo(JSON.parseObject(obj.getJSONObject("msg").getJSONObject("data").toString(), Video.class));
            // This save runs whatever recipient_save holds.
            save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " setLKCustomVideoSuccess JSONException error");
        }
    }


    /**
     * Marks a failed send. One generated string serves as both server_msg_id and chat_text_id, the
     * timestamp is the current time, and the video is replaced by a new empty Video before saving.
     */
    public void setLKCustomVideoFail(){
        //发送失败时调用
        if(message ==null)return;

        String uuid = genRanmdomStr();
        message.setState(LKMessageStatus.SendFail);
        message.setTimestamp(System.currentTimeMillis());
        message.setServer_msg_id((uuid));
        message.setChat_text_id((uuid));
        message.setVideo(new Video());
        save();
    }

    public Video getVideo(){
        return message.getVideo();
    }


    public Coin_log getCoin_log(){
        return message.getCoin_log();
    }



    @Override
    public String getSummary() {
        return "[视频]";
    }

    /**
     * Clears the holder, then inflates the video item layout into the bubble, which is passed as
     * the root so the layout attaches to it, and caches the layout's views.
     */
    @Override
    public void showMessage(final ChatAdapter.ViewHolder viewHolder, final Context context) {

        clearView(viewHolder);

        RelativeLayout bubbleView = getBubbleView(viewHolder);
        View view = View.inflate(context, R.layout.nim_message_item_remote_video, (ViewGroup) bubbleView);

        thumbnail = (MsgThumbImageView) view.findViewById(R.id.message_item_thumb_thumbnail);
        progressCover = view.findViewById(R.id.message_item_thumb_progress_cover);
        progressBar = (ProgressBar) view.findViewById(R.id.message_item_thumb_progress_bar);
        progressLabel = (TextView) view.findViewById(R.id.message_item_thumb_progress_text);

        String cover = "";

        if(getVideo() != null) {
            cover = getVideo().getCover();
        }

        // Only a bubble with a non-empty cover gets a click listener. A null or empty cover shows
        // the default drawable, and tapping that bubble does nothing.
        if (!TextUtils.isEmpty(cover)) {
            loadThumbnailImage(cover);
            getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(context);
                }
            });
        } else {
            loadThumbnailImage(null);
        }

        // refreshStatus reads the progress fields assigned above, so it must come after the
        // inflate.
        showStatus(viewHolder);
        refreshStatus(viewHolder, context);
        showPayStatus(viewHolder);

        viewHolder.systemMessage.setVisibility(View.GONE);
    }

    @Override
    public void repeat(Context context) {
        ((ChatActivity)context).repeatMessage(this);
    }

    /**
     * The error mark is toggled only when the video has no filename; when a filename is present,
     * the mark keeps whatever showStatus set. context must be a ChatActivity whenever the state is
     * Sending.
     */
    private void refreshStatus(final ChatAdapter.ViewHolder viewHolder, final Context context) {
        //根据消息状态决定错误标记和上传进度是否显示
        if(getVideo()!=null && TextUtils.isEmpty(getVideo().getFilename())){
            if (message.getState() == LKMessageStatus.SendFail) {
                viewHolder.error.setVisibility(View.VISIBLE);
            } else {
                viewHolder.error.setVisibility(View.GONE);
            }
        }

        // While the message is Sending, the progress overlay is shown and an upload callback is
        // registered on ChatActivity. The callback captures this row's progressLabel, and the
        // error and sending marks are hidden.
        if (message.getState() == LKMessageStatus.Sending) {
            progressCover.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressLabel.setVisibility(View.VISIBLE);

            ((ChatActivity) context).setUploadProgressCallBack(new ChatActivity.UploadProgressCallBack() {
                // Example: curSize 512 and totalSize 2048 give 0.25, which
                // StringUtil.getPercentString formats for the label.
                @Override
                public void onUploadProgressCallBack(long curSize, long totalSize) {
                    // 进度
                    progressLabel.setText(StringUtil.getPercentString(curSize * 1.0f / totalSize));
                    viewHolder.error.setVisibility(View.GONE);
                    viewHolder.sending.setVisibility(View.GONE);
                }
            });
            viewHolder.error.setVisibility(View.GONE);
            viewHolder.sending.setVisibility(View.GONE);

        } else {
            // Any state other than Sending hides the overlay.
            progressCover.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the stored name into a path with OtherUtils.getFileUrl. If that path is a local file,
     * its bounds are decoded first so the view is sized before loading. loadAsPath then loads the
     * image keyed by server_msg_id within a max-edge square and resizes the view again from the
     * size it reports on success.
     */
    private void loadThumbnailImage(String filename) {

        if (filename == null) {
            thumbnail.loadAsResource(R.drawable.nim_image_default, maskBg());
            return;
        }
        //处理缩略图路径是imageurl的逻辑
        String thumbPath = OtherUtils.getFileUrl(filename);
        if (new File(thumbPath).exists()) {
            setImageSize(thumbPath);
        }

        if (thumbPath != null) {
            thumbnail.loadAsPath(thumbPath, this.message.getServer_msg_id(), getImageMaxEdge(), getImageMaxEdge(),
                    maskBg(), new MsgThumbImageView.Callback() {
                        @Override
                        public void success(int[] imageWidth) {
                            setSizeWithBounds(imageWidth);
                        }
                    });
        }else {
            thumbnail.loadAsResource(R.drawable.nim_image_default, maskBg());
        }
    }

    /**
     * ImageUtil scales the image's width and height to fit between getImageMaxEdge and
     * getImageMinEdge, and the result is applied to the thumbnail. Null bounds leave the size as
     * it was.
     */
    private void setSizeWithBounds(final int[] bounds) {
        if (bounds != null) {
            ImageUtil.ImageSize displaySize = ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], getImageMaxEdge(), getImageMinEdge());
            setLayoutParams(displaySize.width, displaySize.height, thumbnail);
        }
    }

    /**
     * Reads the image dimensions with BitmapDecoder.decodeBound and hands them on. A null path
     * gives null bounds, so the size is left unchanged.
     */
    private void setImageSize(String thumbPath) {
        // get bounds
        File file = thumbPath != null ? new File(thumbPath) : null;
        int[] bounds = null;
        if (file != null) {
            bounds = BitmapDecoder.decodeBound(file);
        }

        setSizeWithBounds(bounds);
    }

    /**
     * Example: on a screen 1080 pixels wide, the max edge is (int)(0.515625 × 1080) = 556 and the
     * min edge is (int)(0.2375 × 1080) = 256.
     */
    public static int getImageMaxEdge() {
        return (int) (0.515625 * ScreenUtil.screenWidth);
    }

    public static int getImageMinEdge() {
        return (int) (0.2375 * ScreenUtil.screenWidth);
    }

    /**
     * The views' existing layout params are changed in place and set back, so each view must
     * already have layout params.
     */
    protected void setLayoutParams(int width, int height, View... views) {
        for (View view : views) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Inserts the wrapped LKMessage through ChatRepository. It is called by the JSON constructor
     * and by both send callbacks.
     */
    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

    /**
     * This runs only from the listener set when the cover is non-empty, so getVideo is non-null
     * here, and the context is cast to Activity.
     */
    private void onItemClick(Context _this) {

        String url = getVideo().getFilename();
        String cover = getVideo().getCover();

        playVideo((Activity)_this,thumbnail, cover, url);
    }

    /**
     * On API 21 and later, the thumbnail gets the transition name "cover", which matches the name
     * given to makeSceneTransitionAnimation, so the cover animates into the player. The new Video
     * carries only cover_filename and filename, and the extras from=1 and showLikeLayout=false go
     * with it.
     */
    private void playVideo(Activity _this,ImageView thumbnail, String cover_filename, String filename) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            thumbnail.setTransitionName("cover");
        }
        Video video = new Video();
        video.setCover_filename(cover_filename);
        video.setFilename(filename);

        Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(_this, thumbnail, "cover").toBundle();
        _this.startActivity(new Intent(_this, VideoPlayerActivity.class).putExtra("video", video).putExtra("from", 1).putExtra("showLikeLayout", false), options);
    }

    /**
     * This background drawable is passed as the mask for every thumbnail load, the default image
     * included.
     */
    private int maskBg(){
        return R.drawable.nim_message_item_round_bg;
    }
}
