/*
 * Shows a photo message in the chat list by wrapping an LKMessage of type 18 whose payload is a
 * Photo. Outgoing photos start from the nickname/avatar constructor and are finished by
 * setLKCustomPhotoSuccess or setLKCustomPhotoFail. Incoming photos are parsed from server JSON and
 * saved only when canSave allows it. showMessage looks up the thumbnail and progress views into
 * fields, loadThumbnailImage sizes and loads the image, and refreshStatus shows upload progress
 * through a callback registered on ChatActivity. Tapping the bubble opens PhotoViewerActivity with
 * the single image.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomStaffPhotoMessage extends Message {
    private static final String TAG = "LKCustomStaffPhotoMessage";

    public LKCustomStaffPhotoMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * Builds the outgoing message before it is sent: msg_uid and to_uid take the recipient and
     * from_uid takes the current user. State, ids and photo stay unset until a result method runs.
     */
    public LKCustomStaffPhotoMessage(String from_nickname, String from_avatar, int to_uid) {
        message = new LKMessage();
        message.setMsg_uid(to_uid);
        message.setTo_uid(to_uid);
        message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        message.setMsg_type(18);
        message.setAvatar(from_avatar);
        message.setNickname(from_nickname);
    }

    /**
     * Reads the reply's nested "msg" object. A missing key throws after the state is already
     * SendSucc; the error is logged and save() is skipped.
     */
    public void setLKCustomPhotoSuccess(JSONObject msg) {
        if (message == null)
            return;
        try {
            message.setState(LKMessageStatus.SendSucc);
            message.setTimestamp(Long.parseLong(msg.getJSONObject("msg").getString("created_at_ms")));
            message.setServer_msg_id(msg.getJSONObject("msg").getString("msg_id"));
            message.setChat_text_id(msg.getJSONObject("msg").getString("chat_text_id"));
            message.setPhoto(JSON.parseObject(msg.getJSONObject("msg").getJSONObject("data").toString(), Photo.class));
            save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " setLKCustomPhotoSuccess JSONException error");
        }
    }

    public void setLKCustomPhotoFail() {
        if (message == null)
            return;
        // One string from genRanmdomStr fills both id fields, and an empty Photo replaces the
        // payload before the failed row is saved.
        String uuid = genRanmdomStr();
        message.setState(LKMessageStatus.SendFail);
        message.setTimestamp(System.currentTimeMillis());
        message.setServer_msg_id(uuid);
        message.setChat_text_id(uuid);
        message.setPhoto(new Photo());
        save();
    }

    /**
     * Parses a pushed message that has its fields at the top level and the photo under "data". Any
     * missing required key stops parsing, so nothing is saved.
     */
    public LKCustomStaffPhotoMessage(JSONObject data) {
        message = new LKMessage();
        message.setState(LKMessageStatus.SendSucc);
        message.setMsg_type(18);
        try {
            message.setTimestamp(Long.parseLong(data.getString("created_at_ms")));
            message.setServer_msg_id(data.getString("msg_id"));
            message.setChat_text_id(data.getString("chat_text_id"));
            message.setFrom_uid(Long.parseLong(data.getString("uid")));
            message.setTo_uid(Long.parseLong(data.getString("to_uid")));
            // msg_uid becomes the other party. With current user 7, a message from 7 to 9 gets 9,
            // and a message from 9 to 7 also gets 9.
            message.setMsg_uid(message.getFrom_uid()==PreferenceManager.getInstance().getUserId()?message.getTo_uid():message.getFrom_uid());
            message.setNickname(data.getString("nickname"));
            message.setAvatar(data.getString("avatar"));

            Photo photo = JSON.parseObject(data.getJSONObject("data").toString(), Photo.class);
            String cover = photo.getCover();
            // Both cover and filename are stored in the form returned by getUrlAfterHostName, and
            // loadThumbnailImage turns the filename back into a path with getFileUrl.
            cover = OtherUtils.getUrlAfterHostName(cover);
            photo.setCover(cover);
            String graphUrl = photo.getFilename();
            graphUrl = OtherUtils.getUrlAfterHostName(graphUrl);
            photo.setFilename(graphUrl);
            message.setPhoto(photo);

            message.setPush(data.optInt("push"));
            // When absent, recipient_save and is_local default to 1 and push defaults to 0.
            // recipient_save decides, through canSave, whether this message is written at all.
            message.setRecipient_save(data.optInt("recipient_save", 1));
            message.setIs_local(data.optInt("is_local", 1));

            if (canSave(message.getRecipient_save()))
                save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " LKCustomPrivatePhotoMessage JSONException error");
        }
    }

    public Photo getPhoto()
    {
       return message.getPhoto();
    }

    public Coin_log getCoin_log() {
        return message.getCoin_log();
    }

    /**
     * These fields hold view references from the latest showMessage call. refreshStatus,
     * loadThumbnailImage and the upload callback read them, so showMessage must look them up
     * before calling those methods.
     */
    private MsgThumbImageView thumbnail;
    private View progressCover;
    private ProgressBar progressBar;
    private TextView progressLabel;
    private Context mContext;

    @Override
    public void showMessage(final ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        View view = View.inflate(context, R.layout.nim_message_item_private_photo, getBubbleView(viewHolder));
        thumbnail = (MsgThumbImageView) view.findViewById(R.id.message_item_thumb_thumbnail);
        progressCover = view.findViewById(R.id.message_item_thumb_progress_cover);
        progressBar = (ProgressBar) view.findViewById(R.id.message_item_thumb_progress_bar);
        progressLabel = (TextView) view.findViewById(R.id.message_item_thumb_progress_text);
        mContext = context;
        String file = "";
        if (getPhoto() != null)
        {
            file=getPhoto().getFilename();
        }

        // Only a photo with a filename gets a click listener; otherwise the default image is shown
        // and tapping does nothing.
        if (!TextUtils.isEmpty(file)) {
            loadThumbnailImage(file);
            getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(context);
                }
            });
        } else {
            loadThumbnailImage(null);
        }
        showStatus(viewHolder);
        refreshStatus(viewHolder, context);
        showPayStatus(viewHolder);
        viewHolder.systemMessage.setVisibility(View.GONE);
    }

    @Override
    public void repeat(Context context) {
        // Precondition: context must be a ChatActivity, or the cast throws.
        ChatActivity activity = (ChatActivity) context;
        activity.repeatMessage(this);
    }

    private void refreshStatus(final ChatAdapter.ViewHolder viewHolder, Context context) {
        // The error marker is toggled only when the photo exists with no filename, as after
        // setLKCustomPhotoFail. Other photos keep what showStatus set.
        if (getPhoto() != null && TextUtils.isEmpty(getPhoto().getFilename())) {
            if (message.getState() == LKMessageStatus.SendFail) {
                viewHolder.error.setVisibility(View.VISIBLE);
            } else {
                viewHolder.error.setVisibility(View.GONE);
            }
        }
        if (message.getState() == LKMessageStatus.Sending) {
            progressCover.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressLabel.setVisibility(View.VISIBLE);
            ChatActivity activity = (ChatActivity) context;
            // Registers a progress callback on the activity that writes into the progressLabel
            // field, so the label updates for whichever view was bound most recently. For example,
            // 512 of 1024 bytes passes 0.5 to getPercentString.
            activity.setUploadProgressCallBack(new ChatActivity.UploadProgressCallBack() {
                @Override
                public void onUploadProgressCallBack(long finished, long total) {
                    progressLabel.setText(StringUtil.getPercentString(finished * 1.0f / total));
                    viewHolder.error.setVisibility(View.GONE);
                    viewHolder.sending.setVisibility(View.GONE);
                }
            });

            viewHolder.error.setVisibility(View.GONE);
            viewHolder.sending.setVisibility(View.GONE);
        } else {
            // Any state other than Sending hides the whole progress overlay.
            progressCover.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressLabel.setVisibility(View.GONE);
        }
    }




    private void loadThumbnailImage(String filePath) {
        if (filePath == null) {
            thumbnail.loadAsResource(R.drawable.nim_image_default, maskBg());
            return;
        }
        String path;
        path = OtherUtils.getFileUrl(filePath);
        // When the path names an existing local file, its bounds are decoded first so the
        // thumbnail is sized before loading. Other images are sized only once the success callback
        // reports their size.
        File file = new File(path);
        if (file.exists())
            setImageSize(path);
        if (path != null)
            thumbnail.loadAsPath(path, message.getServer_msg_id(), getImageMaxEdge(), getImageMaxEdge(), maskBg(),
                    new MsgThumbImageView.Callback() {
                        @Override
                        public void success(int[] size) {
                            setSizeWithBounds(size);
                            // After the last item's image loads and is resized, the list scrolls
                            // to the bottom, but only when the thumbnail's context is a
                            // ChatActivity.
                            if(isLastItem())
                            {
                                if(thumbnail.getContext() instanceof ChatActivity) {
                                    ((ChatActivity) thumbnail.getContext()).scrollToBttom();
                                }
                            }
                        }

                    });
        else
            thumbnail.loadAsResource(R.drawable.nim_image_default, maskBg());
    }

    /**
     * A null path leaves bounds null, and setSizeWithBounds then leaves the layout untouched.
     */
    private void setImageSize(String filePath) {
        int[] bounds = null;
        if (filePath != null) {
            bounds = BitmapDecoder.decodeBound(new File(filePath));
        }
        setSizeWithBounds(bounds);
    }

    private void setSizeWithBounds(int[] bounds) {
        if (bounds != null) {
            ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], getImageMaxEdge(), getImageMinEdge());
            setLayoutParams(imageSize.width, imageSize.height, thumbnail);
            return;
        }
    }

    /**
     * Both edges scale with screen width and are truncated to int. On a 1080-pixel-wide screen the
     * max edge is 556 (from 556.875) and the min edge is 256 (from 256.5).
     */
    public static int getImageMaxEdge() {
        return (int) (0.515625 * ScreenUtil.screenWidth);
    }

    public static int getImageMinEdge() {
        return (int) (0.2375 * ScreenUtil.screenWidth);
    }

    /**
     * Edits each view's existing layout params in place, so every view passed must already have
     * params, as the thumbnail inflated into the bubble does.
     */
    protected void setLayoutParams(int width, int height, View... views) {
        for (View view : views) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

    private void onItemClick(final Context context) {
        // This is only reached through the listener set when the filename is non-empty, so the
        // viewer gets a non-empty path.
        startPhotoListActivity(getPhoto().getFilename(), context);
    }

    private void startPhotoListActivity(final String graphUrl, Context context) {
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        ArrayList<String> photoList = new ArrayList<>();
        photoList.add(graphUrl);
        intent.putStringArrayListExtra("photo_list", photoList);
        intent.putExtra("id", 0);
        // uid is the current user for the user's own messages and the sender for everyone else's.
        intent.putExtra("uid", isSelf() ? Integer.valueOf(PreferenceManager.getInstance().getUserId()) : Integer.valueOf(getSender()));
        context.startActivity(intent);
    }

    private int maskBg() {
        return R.drawable.nim_message_item_round_bg;
    }

    @Override
    public String getSummary() {
        return "[图片]";
    }
}
