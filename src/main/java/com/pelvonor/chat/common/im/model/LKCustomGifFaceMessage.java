/*
 * Builds, sends and shows a chat message with type code 16 that carries one GIF face image by file
 * name. A message is created from a stored LKMessage, locally before sending, or from an incoming
 * JSON payload. A local send is closed by setLKCustomGifFaceSuccess or setLKCustomGifFaceFail, and
 * both save it. showMessage inflates the photo layout and keeps its thumbnail and progress views
 * in fields that refreshStatus, loadThumbnailImage and the size helpers read, so they can only run
 * after that inflation. Thumbnail size is bounded by fractions of the screen width.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomGifFaceMessage extends Message {
    private static final String TAG = "LKCustomGifFaceMessage";

    /**
     * These views are reassigned from the freshly inflated layout on each showMessage call and are
     * null before the first one.
     */
    private MsgThumbImageView thumbnail;
    private View progressCover;
    private ProgressBar progressBar;
    private TextView progressLabel;

    public LKCustomGifFaceMessage(LKMessage message) {
        this.message = message;
    }

    public LKCustomGifFaceMessage(String toNickname, String toAvatar, int uid, String gif_file_name){
        message = new LKMessage();
        message.setMsg_uid(uid);
        message.setTo_uid(uid);
        message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        message.setMsg_type(16);
        message.setGif_file_name(gif_file_name);
        message.setAvatar(toAvatar);
        message.setNickname(toNickname);
    }


    /**
     * Completes a send from the server reply found under msg. The coin log and balance update
     * happen only when data contains coin_log, and then only the current user's entry is read. The
     * message is saved whenever none of the required keys is missing.
     */
    public void setLKCustomGifFaceSuccess(JSONObject json){
        if(message == null) return;
        try {
            message.setState(LKMessageStatus.SendSucc);
            message.setTimestamp(Long.parseLong(json.getJSONObject("msg").getString("created_at_ms")));
            message.setServer_msg_id(json.getJSONObject("msg").getString("msg_id"));
            message.setChat_text_id(json.getJSONObject("msg").getString("chat_text_id"));

            if(json.getJSONObject("msg").getJSONObject("data").has("coin_log")) {
                JSONObject coin_log_object = json.getJSONObject("msg")
                        .getJSONObject("data")
                        .getJSONObject("coin_log")
                        .getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId()));

                Coin_log coin_log = JSON.parseObject(coin_log_object.toString(), Coin_log.class);
                message.setCoin_log(coin_log);
                updateMoney(coin_log_object, PreferenceManager.getInstance().getUserId());
            }
            save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "setLKCustomGifFaceSuccess JSONException error");
        }
    }


    /**
     * Marks the send as failed and stores it with the current time and one random string for both
     * ids, so the failed row still has a key.
     */
    public void setLKCustomGifFaceFail(){
        if(message == null) return;
        String random_Str = genRanmdomStr();
        message.setState(LKMessageStatus.SendFail);
        message.setTimestamp(System.currentTimeMillis());
        message.setServer_msg_id(random_Str);
        message.setChat_text_id(random_Str);
        save();
    }

    /**
     * Parses an incoming message in which msg_uid and from_uid both take the payload's uid, and
     * the nickname and avatar are the sender's. The GIF file name is cut to the part after the
     * host.
     */
    public LKCustomGifFaceMessage(JSONObject json){
        message = new LKMessage();
        message.setMsg_type(16);
        message.setState(LKMessageStatus.SendSucc);
        try {
            message.setServer_msg_id(json.getString("msg_id"));
            message.setChat_text_id(json.getString("chat_text_id"));
            message.setTimestamp(Long.parseLong(json.getString("created_at_ms")));
            message.setMsg_uid(Long.parseLong(json.getString("uid")));
            message.setFrom_uid(Long.parseLong(json.getString("uid")));
            message.setTo_uid(Long.parseLong(json.getString("to_uid")));

            message.setNickname(json.getString("nickname"));
            message.setAvatar(json.getString("avatar"));

            String gif_file_name = json.getJSONObject("data").getString("file_name");
            gif_file_name = OtherUtils.getUrlAfterHostName(gif_file_name);
            message.setGif_file_name(gif_file_name);
            message.setPush(json.optInt("push"));
            if(json.getJSONObject("data").has("coin_log")) {
                // Here the coin_log entry is chosen by the sender's uid from the payload, not by
                // the current user's id.
                Coin_log coin_log = JSON.parseObject(json.getJSONObject("data").getJSONObject("coin_log").getJSONObject(json.getString("uid")).toString(), Coin_log.class);
                message.setCoin_log(coin_log);
            }
            // Each flag falls back to 1 when absent, and the message is stored only if canSave
            // accepts the recipient flag.
            int recipient_save = json.optInt("recipient_save",1);
            int is_local = json.optInt("is_local",1);
            message.setRecipient_save(recipient_save);
            message.setIs_local(is_local);
            if(canSave(message.getRecipient_save()))
                save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "LKCustomGifFaceMessage JSONException error");
        }
    }

    @Override
    public void showMessage(final ChatAdapter.ViewHolder holder, final Context context) {
        clearView(holder);
        RelativeLayout parent = getBubbleView(holder);

        View view = View.inflate(context, R.layout.nim_message_item_private_photo, parent);
        thumbnail = (MsgThumbImageView) view.findViewById(R.id.message_item_thumb_thumbnail);
        progressCover = view.findViewById(R.id.message_item_thumb_progress_cover);
        progressBar = (ProgressBar) view.findViewById(R.id.message_item_thumb_progress_bar);
        progressLabel = (TextView) view.findViewById(R.id.message_item_thumb_progress_text);

        // Only the side the message sits on loses its bubble background.
        if(message.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
            holder.rightMessage.setBackgroundResource(R.color.transparent);
        } else {
            holder.leftMessage.setBackgroundResource(R.color.transparent);
        }

        String gif_file_name = message.getGif_file_name();
        if (!TextUtils.isEmpty(gif_file_name)) {

            loadThumbnailImage(gif_file_name,context);

            // Tapping the bubble opens PhotoViewerActivity with a one-item photo list at index 0
            // and the uid of whoever sent the message.
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PhotoViewerActivity.class);
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add(message.getGif_file_name());
                    intent.putStringArrayListExtra("photo_list", arrayList);
                    intent.putExtra("id", 0);
                    intent.putExtra("uid", isSelf()
                            ? Integer.valueOf(PreferenceManager.getInstance().getUserId())
                            : Integer.valueOf(getSender()));
                    context.startActivity(intent);
                }
            });
        } else {
            // A null path makes the thumbnail show the default image.
            loadThumbnailImage(null,context);
        }

        showStatus(holder);

        // refreshStatus uses the progress views assigned just above.
        refreshStatus(holder,context);

        showPayStatus(holder);

        holder.systemMessage.setVisibility(View.GONE);
    }

    @Override
    public void repeat(Context context) {
        ((ChatActivity) context).repeatMessage(this);
    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

    private void refreshStatus(final ChatAdapter.ViewHolder viewHolder, final Context context) {
        // Without braces this if covers only the following if/else, so the error mark changes only
        // when the message has no GIF file name.
        if(TextUtils.isEmpty(message.getGif_file_name()))
            if (message.getState() == LKMessageStatus.SendFail) {
                viewHolder.error.setVisibility(View.VISIBLE);
            } else {
                viewHolder.error.setVisibility(View.GONE);
            }
        if (message.getState() == LKMessageStatus.Sending) {
            progressCover.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressLabel.setVisibility(View.VISIBLE);
            ((ChatActivity)context).setUploadProgressCallBack(new ChatActivity.UploadProgressCallBack(){
                @Override
                public void onUploadProgressCallBack(long size, long total) {
                    progressLabel.setText(StringUtil.getPercentString(1.0f * size / total));
                    viewHolder.error.setVisibility(View.GONE);
                    viewHolder.sending.setVisibility(View.GONE);
                }
            });
            viewHolder.error.setVisibility(View.GONE);
            viewHolder.sending.setVisibility(View.GONE);
        } else {
            progressCover.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressLabel.setVisibility(View.GONE);
        }
    }

    /**
     * 载入缩略图
     */
    private void loadThumbnailImage(String path, final Context context) {
        int image_error = R.drawable.nim_image_default;
        if (path == null) {
            thumbnail.loadAsResource(image_error, maskBg());
            return;
        }
        String imageUrl = OtherUtils.getFileUrl(path);

        String imagePath = imageUrl;
        File imageFile = new File(imagePath);
        // When the resolved URL names an existing local file, its bounds are decoded right away so
        // the thumbnail is sized before loading finishes.
        if (imageFile.exists()) {
            setImageSize(imagePath);
        }

        if (imageUrl != null) {
            // Loads with the server message id as key, capped at the max edge in both directions.
            // On success the view is resized from the loaded bounds, and if the last row is
            // visible the list scrolls to the bottom so the resized row stays in view.
            thumbnail.loadAsPath(imageUrl, message.getServer_msg_id(), getImageMaxEdge(), getImageMaxEdge(), maskBg(), new MsgThumbImageView.Callback() {

                @Override
                public void success(int[] bounds) {
                    setSizeWithBounds(bounds);
                    if(((ChatActivity)context).isLastVisible())
                        ((ChatActivity)context).scrollToBttom();
                }
            });
        } else {
            thumbnail.loadAsResource(image_error, maskBg());
        }
    }

    private void setImageSize(String thumbPath) {
        // set size
        int[] bounds = null;
        if (thumbPath != null) {
            bounds = BitmapDecoder.decodeBound(new File(thumbPath));
        }
        setSizeWithBounds(bounds);
    }

    /**
     * Null bounds leave the current size unchanged. Otherwise bounds[0] and bounds[1] are fitted
     * between the min and max edges by ImageUtil, and the result is applied to the thumbnail.
     */
    private void setSizeWithBounds(int bounds[]) {
        if (bounds != null) {
            ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], getImageMaxEdge(), getImageMinEdge());
            setLayoutParams(imageSize.width, imageSize.height, thumbnail);
        }
    }

    /**
     * On a screen 1080 pixels wide this gives (int) 556.875 = 556, and the min edge below gives
     * (int) 256.5 = 256.
     */
    public static int getImageMaxEdge() {
        return (int) (0.515625 * ScreenUtil.screenWidth);
    }

    public static int getImageMinEdge() {
        return (int) (0.2375 * ScreenUtil.screenWidth);
    }

    /**
     * Edits each view's existing layout params in place, so every view passed in must already have
     * params, as views inflated into a parent do.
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
    public String getSummary() {
        return "[表情]";
    }

    /**
     * The same rounded background serves as the mask for both loaded and default images.
     */
    private int maskBg() {
        return R.drawable.nim_message_item_round_bg_4;
    }
}
