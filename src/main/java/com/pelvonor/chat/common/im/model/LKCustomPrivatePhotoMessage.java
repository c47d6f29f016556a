/*
 * Represents a chat message that carries a private photo: it builds the message from local data,
 * from a server JSON payload, or from a send result, and stores it through ChatRepository.
 * showMessage draws it into a chat bubble. It sets the thumbnail size, the upload progress, the
 * burn-after-reading badge and the pay status. A tap on the bubble goes through click, which picks
 * one of three paths: the owner's viewer, the private viewer with its static callbacks, or a
 * Volley price check that can lead to a pay dialog and consume. The view fields are bound on each
 * showMessage call and are read later by callbacks, so they always refer to the most recently
 * drawn bubble.
 */
package com.pelvonor.chat.common.im.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.emoji.BitmapDecoder;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.imageView.MsgThumbImageView;
import com.pelvonor.chat.common.util.ImageUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PromptPayView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.modules.me.PrivatePhotoViewerActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.timchat.ui.ImageViewActivity;
import com.tencent.qcloud.timchat.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomPrivatePhotoMessage extends Message {

    private static final String TAG = "LKCustomPrivatePhotoMessage";

    /**
     * Bound by showMessage before any other view method runs; updateIsSeen, refreshStatus and the
     * load callbacks read these fields without null checks, so calling them before showMessage
     * would throw.
     */
    private MsgThumbImageView thumbnail;
    private View progressCover;
    private View fenLayout;
    private TextView tv_fen;
    private ImageView iv_fen;
    private TextView progressLabel;
    private ProgressBar progressBar;

    private boolean isDownloading;

    public LKCustomPrivatePhotoMessage (LKMessage message) {
        this.message      = message;
    }

    /**
     * Builds an outgoing message addressed to id, with the current user as sender; msg_uid is set
     * to the peer id, and the type value matches the one set by the JSON constructor.
     */
    public LKCustomPrivatePhotoMessage(String nickname, String avatar, int id) {

        message = new LKMessage();
        message.setMsg_uid(id);
        message.setTo_uid(id);
        message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        message.setMsg_type(4);
        message.setAvatar(avatar);
        message.setNickname(nickname);

    }

    /**
     * Applies the server reply for a sent photo: all fields come from data's nested "msg" object.
     * If a key is missing, JSONException is caught and logged; fields set before the failing key
     * keep their new values, but save() is not reached.
     */
    public void setLKCustomPhotoSuccess(JSONObject data) {

        if (message == null) {
            return;
        }

        try {
            message.setState(LKMessageStatus.SendSucc);
            message.setTimestamp(Long.parseLong(data.getJSONObject("msg").getString("created_at_ms")));
            message.setServer_msg_id(data.getJSONObject("msg").getString("msg_id"));
            message.setChat_text_id(data.getJSONObject("msg").getString("chat_text_id"));
            message.setPhoto(JSON.parseObject(data.getJSONObject("msg").getJSONObject("data").toString(), Photo.class));
            save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " setLKCustomPhotoSuccess JSONException error");
        }
    }

    /**
     * Marks the message as failed so it can still be stored and shown: one generated string is
     * used as both server and chat text id, the timestamp is the local clock, and an empty Photo
     * replaces any previous one.
     */
    public void setLKCustomPhotoFail() {

        if (message == null) {
            return;
        }

        String id = genRanmdomStr();
        message.setState(LKMessageStatus.SendFail);
        message.setTimestamp(System.currentTimeMillis());
        message.setServer_msg_id(id);
        message.setChat_text_id(id);
        message.setPhoto(new Photo());
        save();
    }

    /**
     * Builds a received message from a server payload in which every required field is a string,
     * so numeric ids go through Long.parseLong. A missing key or a non-numeric value stops
     * construction at that point, and nothing is saved.
     */
    public LKCustomPrivatePhotoMessage(JSONObject data) {

        super();
        message = new LKMessage();

        // state
        message.setState(LKMessageStatus.SendSucc);

        // msg_type
        message.setMsg_type(4);

        try {

            // timestamp  && id
            message.setTimestamp(Long.parseLong(data.getString("created_at_ms")));
            message.setServer_msg_id(data.getString("msg_id"));
            message.setChat_text_id(data.getString("chat_text_id"));

            // uid && to_uid
            message.setMsg_uid(Long.parseLong(data.getString("uid")));
            message.setFrom_uid(Long.parseLong(data.getString("uid")));
            message.setTo_uid(Long.parseLong(data.getString("to_uid")));

            // nickname && avatar
            message.setNickname(data.getString("nickname"));
            message.setAvatar(data.getString("avatar"));

            // photo
            Photo photo = JSON.parseObject(data.getJSONObject("data").toString(), Photo.class);
            // Cover and filename are both passed through getUrlAfterHostName before storing, so
            // the database and loadThumbnailImage receive the converted form, not the raw URL.
            photo.setCover(OtherUtils.getUrlAfterHostName(photo.getCover()));
            photo.setFilename(OtherUtils.getUrlAfterHostName(photo.getFilename()));
            message.setPhoto(photo);

            // push
            message.setPush(data.optInt("push"));

            message.setRecipient_save(data.optInt("recipient_save",1));

            // local
            message.setIs_local(data.optInt("is_local", 1));

            // Storage depends on the recipient_save flag, as judged by the inherited canSave; when
            // it returns false, the message exists only in memory.
            if (canSave(message.getRecipient_save())) {
                // save
                save();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " LKCustomPrivatePhotoMessage JSONException error");
        }
    }

    public Photo getPhoto() {
        return message.getPhoto();
    }

    public Coin_log getCoin_log() {
        return message.getCoin_log();
    }

    /**
     * Rebuilds the bubble from scratch on each bind. Views are found first because updateIsSeen
     * and refreshStatus write to them, then status, progress and pay state are layered on top.
     */
    @Override
    public void showMessage(final ChatAdapter.ViewHolder holder, final Context context) {

        clearView(holder);

        View contentView = View.inflate(context, R.layout.nim_message_item_private_photo, getBubbleView(holder));

        thumbnail = (MsgThumbImageView) contentView.findViewById(R.id.message_item_thumb_thumbnail);
        fenLayout = contentView.findViewById(R.id.fenLayout);
        iv_fen = (ImageView) contentView.findViewById(R.id.iv_fen);
        tv_fen = (TextView) contentView.findViewById(R.id.tv_fen);
        progressCover = contentView.findViewById(R.id.message_item_thumb_progress_cover);
        progressBar = (ProgressBar) contentView.findViewById(R.id.message_item_thumb_progress_bar);
        progressLabel = (TextView) contentView.findViewById(R.id.message_item_thumb_progress_text);

        // on/off 阅后即焚
        updateIsSeen();

        // The sender sees the full filename while the recipient only gets the cover, so a peer
        // cannot load the full photo from the bubble itself. A bubble with no cover gets the
        // default drawable and no click listener.
        String cover = "";
        if (getPhoto() != null) {
            if (isSelf()) {
                cover = getPhoto().getFilename();
            } else {
                cover = getPhoto().getCover();
            }
        }
        if (!TextUtils.isEmpty(cover)) {
            loadThumbnailImage(cover);

            getBubbleView(holder).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    LKCustomPrivatePhotoMessage.this.click(context);
                }
            });
        } else {

            loadThumbnailImage(null);
        }

        showStatus(holder);
        refreshStatus(holder, context);
        showPayStatus(holder);

        holder.systemMessage.setVisibility(View.GONE);
    }

    /**
     * Shows the badge only for received photos while the global switch is on; an is_seen of "1"
     * selects the destroyed icon and text. This branch assumes getPhoto() is non-null.
     */
    private void updateIsSeen() {
        if (MyApplication.seen_burn_switch) {
            if (isSelf()) {
                fenLayout.setVisibility(View.GONE);
            } else {
                fenLayout.setVisibility(View.VISIBLE);
                if (TextUtils.equals("1", getPhoto().getIs_seen())) {
                    iv_fen.setImageResource(R.drawable.fen_xiaohui);
                    tv_fen.setText("已焚毁");
                } else {
                    iv_fen.setImageResource(R.drawable.fen_huo);
                    tv_fen.setText("阅后即焚");
                }
            }
        } else {
            fenLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Assumes the context is a ChatActivity; any other context throws ClassCastException.
     */
    @Override
    public void repeat(Context context) {
        ((ChatActivity) context).repeatMessage(this);
    }


    /**
     * The error marker is toggled here only when the photo has no filename yet. While the message
     * is Sending, the progress overlay is shown, and ChatActivity's single upload callback is
     * pointed at this bubble's label.
     */
    private void refreshStatus(final ChatAdapter.ViewHolder holder, Context context) {
        if (getPhoto() != null && TextUtils.isEmpty(getPhoto().getFilename())) {
            if (message.getState() == LKMessageStatus.SendFail) {
                holder.error.setVisibility(View.VISIBLE);
            } else {
                holder.error.setVisibility(View.GONE);
            }
        }
        if (message.getState() == LKMessageStatus.Sending) {
            progressCover.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressLabel.setVisibility(View.VISIBLE);
            ((ChatActivity) context).setUploadProgressCallBack(new ChatActivity.UploadProgressCallBack() {
                @Override
                public void onUploadProgressCallBack(long size, long fileSize) {
                    // The float division keeps fractions: 512 of 2048 bytes gives 0.25, which
                    // StringUtil formats as a percent; integer division would give 0 until the
                    // upload finished.
                    progressLabel.setText(StringUtil.getPercentString(size * 1.0f / fileSize));
                    holder.error.setVisibility(View.GONE);
                    holder.sending.setVisibility(View.GONE);
                }
            });
            holder.error.setVisibility(View.GONE);
            holder.sending.setVisibility(View.GONE);
        } else {
            progressCover.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressLabel.setVisibility(View.GONE);
        }
    }

    /**
     * A null cover loads the default drawable. Otherwise, if the resolved file is already on disk,
     * its decoded bounds size the view at once, before the asynchronous load finishes; the load's
     * success callback sizes it again from the bounds it reports.
     */
    private void loadThumbnailImage(String cover) {
        if (cover == null) {
            thumbnail.loadAsResource(R.drawable.nim_image_default, maskBg());
        } else {

            String filepath = OtherUtils.getFileUrl(cover);

            File file = new File(filepath);
            if (file.exists()) {
                setImageSize(filepath);
            }

            if (filepath != null) {

                // Both requested dimensions use the max edge, and the server message id is passed
                // alongside the path.
                thumbnail.loadAsPath(filepath,
                        message.getServer_msg_id(),
                        LKCustomPrivatePhotoMessage.getImageMaxEdge(),
                        LKCustomPrivatePhotoMessage.getImageMaxEdge(),
                        maskBg(),
                        new MsgThumbImageView.Callback() {
                            @Override
                            public void success(int[] bounds) {

                                setSizeWithBounds(bounds);
                            }
                        });
            } else {

                thumbnail.loadAsResource(R.drawable.nim_image_default, maskBg());
            }
        }
    }

    private void setImageSize(String thumbPath) {
        int[] bounds = null;

        if (thumbPath != null) {
            bounds = BitmapDecoder.decodeBound(new File(thumbPath));
        }
        setSizeWithBounds(bounds);
    }

    /**
     * bounds[0] is the width and bounds[1] the height; ImageUtil fits them between the min and max
     * edges. A null result from decodeBound leaves the current layout size unchanged.
     */
    private void setSizeWithBounds(final int bounds[]) {
        if (bounds != null) {
            ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], getImageMaxEdge(), getImageMinEdge());
            setLayoutParams(imageSize.width, imageSize.height, thumbnail);
        }
    }

    /**
     * Proportional to screen width: on a 1080-pixel-wide screen, 0.515625 gives 556 after
     * truncation, and the minimum edge gives 0.2375 × 1080 = 256.
     */
    public static int getImageMaxEdge() {
        return (int) (0.515625 * ScreenUtil.screenWidth);
    }

    public static int getImageMinEdge() {
        return (int) (0.2375 * ScreenUtil.screenWidth);
    }

    /**
     * Mutates each view's existing LayoutParams, so each view must already have params, as
     * inflated children do.
     */
    protected void setLayoutParams(int width, int height, View... v2) {
        for (View v : v2) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = width;
            params.height = height;
            v.setLayoutParams(params);
        }
    }

    @Override
    public void save() {

        ChatRepository.getInstance().insertMessages(message);
    }

    /**
     * Decodes bounds only first, then picks a power-of-two sample size. For an 800×400 image, the
     * target becomes 198×99 and the halves are 400×200. The loop doubles while both halved sides
     * exceed the target: 1→2→4, then stops because 200/4 = 50 is not above 99. So the result is
     * sampleSize 4.
     */
    private Bitmap getThumb(String path) {
        BitmapFactory.Options editOption = new BitmapFactory.Options();
        editOption.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, editOption);
        int width = editOption.outWidth;
        int height = editOption.outHeight;
        int g_MaxWidth = 198;
        int g_MaxHeight = 198;
        if (width > height) {
            g_MaxHeight = height * 198 / width;
        } else {
            g_MaxWidth = width * 198 / height;
        }
        int sampleSize = 1;
        if (height > g_MaxHeight || width > g_MaxWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // largest power of two that keeps both halved sides above the target
            while (halfHeight / sampleSize > g_MaxHeight && halfWidth / sampleSize > g_MaxWidth) {
                sampleSize *= 2;
            }
        }

        try {
            editOption.inSampleSize = sampleSize;
            editOption.inJustDecodeBounds = false;
            final Matrix matrix = new Matrix();
            Bitmap bmp = BitmapFactory.decodeFile(path, editOption);
            ExifInterface exit = new ExifInterface(path);
            // EXIF orientation 3 rotates by 180 and 6 rotates by 90; every other value, including
            // the default 1, leaves the bitmap unrotated. Any decoding or EXIF failure returns
            // null.
            int digree = exit.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            if (digree != 3) {
                if (digree == 6) {
                    matrix.postRotate(90);
                }
            } else {
                matrix.postRotate(180);
            }
            Bitmap rotateBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            return rotateBmp;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes the cached file for imageUrl and appends it as an extra ImageView to the bubble, on
     * top of whatever the bubble already holds.
     */
    private void showThumb(final ChatAdapter.ViewHolder holder, String imageUrl) {
        String path = FileUtil.getCacheFilePath(imageUrl);
        Bitmap bm = BitmapFactory.decodeFile(path);
        ImageView imageView = new ImageView(MyApplication.applicationContext);
        imageView.setImageBitmap(bm);
        getBubbleView(holder).addView(imageView);
    }

    /**
     * Replaces the bubble's click listener with one that opens ImageViewActivity for the given
     * file name.
     */
    private void setImageEvent(final ChatAdapter.ViewHolder holder, final String fileName, final Context context) {
        getBubbleView(holder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageViewActivity.class);
                intent.putExtra("filename", fileName);
                context.startActivity(intent);
            }
        });
    }

    /**
     * A uid of 0 never counts as the user's own photo, even if the user id were 0. Non-owned
     * photos go to the private viewer when the global switch is on, or to the server price check
     * when it is off.
     */
    private void click(Context context) {
        if (getPhoto() != null) {
            if (getPhoto().getUid() != 0 && getPhoto().getUid() == PreferenceManager.getInstance().getUserId()) {
                // own photo
                startPhotoListActivity(context);
            } else {
                if (MyApplication.seen_burn_switch) {//开启阅后即焚
                    startViewPrivatePhotoActivity(context);
                } else {
                    photoView(context);
                }
            }
        } else {

            ToastUtils.getInstance().showToast(context, context.getString(R.string.photo_404));
        }
    }

    /**
     * Passes a one-item list with the full filename and index 0; the uid extra is the current user
     * for sent messages and the sender otherwise.
     */
    private void startPhotoListActivity(Context context) {
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        ArrayList<String> photoList = new ArrayList<>();
        photoList.add(getPhoto().getFilename());
        intent.putStringArrayListExtra("photo_list", photoList);
        intent.putExtra("id", 0);
        intent.putExtra("uid", isSelf() ?
                Integer.valueOf(PreferenceManager.getInstance().getUserId()) : Integer.valueOf(getSender()));
        context.startActivity(intent);
    }

    /**
     * The callback is static on PrivatePhotoViewerActivity, so it must be set before starting the
     * activity. Opening another photo replaces it, and only the last opened message gets results.
     */
    private void startViewPrivatePhotoActivity(Context context) {
        PrivatePhotoViewerActivity.setCallBack(new PrivatePhotoViewerActivity.OnCallBack() {
            @Override
            public void onCallBack(Coin_log coin_log) {
                // The coin log is stored even when null; only a non-null log marks the photo seen,
                // refreshes balances and broadcasts a refresh with a null message.
                message.setCoin_log(coin_log);
                if (coin_log != null) {
                    getPhoto().setIs_seen("1");
                    updateMoneyByDb();
                    updateMoney(coin_log);
                    LKMessageEvent.getInstance().onNewMessage(null);
                }
            }

            @Override
            public void onIsSeen(String is_seen) {
                getPhoto().setIs_seen(is_seen);
                // The new is_seen value is saved by chat text id and then redrawn, so the badge
                // stays in step after the viewer closes.
                ChatRepository.getInstance().updateIsSeenOfMessageById(message.getChat_text_id(), getPhoto().getIs_seen());
                updateIsSeen();
            }
        });
        Intent intent = new Intent(context, PrivatePhotoViewerActivity.class);
        intent.putExtra("id", String.valueOf(getPhoto().getId()));
        intent.putExtra("chat_text_id", message.getChat_text_id());
        // The shared-element transition with the thumbnail named "thumb" needs an Activity; other
        // contexts start the viewer without animation.
        if (context instanceof Activity) {
            context.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, thumbnail, "thumb").toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Asks the server for this photo's view state with price data; the loading popup is hidden in
     * both the success and the error listeners.
     */
    private void photoView(Context context) {
        PopLoading.getInstance().setText("加载中").show(context);
        String url = ApiUtils.getApiPhotoView("&from=old&expand=price&id=" + getPhoto().getId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                PopLoading.getInstance().hide(context);
                if (!MySingleton.showErrorCode(context, response)) {
                    if (response.has("photo")) {
                        Photo photo = JSONUtil.fromJSON(response.optString("photo"), Photo.class);
                        // An already-seen photo opens straight away; otherwise the payment dialog
                        // is built from the response's "dialog" object, and nothing is shown if
                        // that object is absent.
                        if (TextUtils.equals("1", photo.getIs_seen())) {
                            startPhotoListActivity(context);
                        } else {
                            JSONObject dialog = response.optJSONObject("dialog");
                            if (dialog != null) {
                                String title = dialog.optString("title");
                                String vipText = dialog.optString("vip_text");
                                PromptPayView.Builder(context)
                                        .setTitle("温馨提示")
                                        .setMessage(title)
                                        .setNoLongerCheckBoxStatus(false, false)
                                        .setVipMessage(vipText)
                                        .setOnOpenVipListener(() -> {
                                            Intent intent1 = new Intent(context, RechargeActivity.class);
                                            intent1.putExtra("pagerPosition", 1);
                                            context.startActivity(intent1);
                                        })
                                        .setOnSelectedListener((selectId, noLonger) -> {
                                            if (selectId == 0) {
                                                return;
                                            }
                                            consume(context);
                                        })
                                        .build().show();
                            }
                        }
                    } else {
                        // A success response without a "photo" key takes the same dialog path as
                        // an unseen photo.
                        JSONObject dialog = response.optJSONObject("dialog");
                        if (dialog != null) {
                            String title = dialog.optString("title");
                            String vipText = dialog.optString("vip_text");
                            PromptPayView.Builder(context)
                                    .setTitle("温馨提示")
                                    .setMessage(title)
                                    .setNoLongerCheckBoxStatus(false, false)
                                    .setVipMessage(vipText)
                                    .setOnOpenVipListener(() -> {
                                        Intent intent1 = new Intent(context, RechargeActivity.class);
                                        intent1.putExtra("pagerPosition", 1);
                                        context.startActivity(intent1);
                                    })
                                    .setOnSelectedListener((selectId, noLonger) -> {
                                        if (selectId == 0) {
                                            return;
                                        }
                                        consume(context);
                                    })
                                    .build().show();
                        }
                    }
                } else {
                    // Only an err_code of "404" gets a toast here; other error codes are left to
                    // showErrorCode's return value.
                    if ("404".equals(response.optString("err_code"))) {
                        ToastUtils.getInstance().showToast(context, context.getString(R.string.photo_404));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> PopLoading.getInstance().hide(context));
        // Volley's policy: each attempt times out after 5000 ms, up to 3 retries, and a backoff
        // multiplier of 1 keeps every timeout at 5000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Buys the photo for this chat text id; on success it records the coin log and opens the
     * viewer. A response without "coin_log" throws inside the try, so the viewer is not opened.
     */
    private void consume(Context context) {
        PopLoading.getInstance().setText("加载中").show(context);
        String url = ApiUtils.getApiPhotoMai("&from=old&id=" + getPhoto().getId() + "&chat_text_id=" + message.getChat_text_id());
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                PopLoading.getInstance().hide(context);
                if (!MySingleton.showErrorCode(context, response)) {
                    Coin_log coinLog = JSON.parseObject(response.getJSONObject("coin_log").toString(), Coin_log.class);
                    message.setCoin_log(coinLog);
                    if (coinLog != null) {
                        updateMoneyByDb();
                        updateMoney(coinLog);
                        LKMessageEvent.getInstance().onNewMessage(null);
                    }
                    // Runs even when the parsed coin log is null, as long as showErrorCode
                    // reported no error.
                    startPhotoListActivity(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> PopLoading.getInstance().hide(context));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * The same rounded background masks both the default drawable and loaded thumbnails.
     */
    private int maskBg() {
        return R.drawable.nim_message_item_round_bg;
    }

    /**
     * Fixed text used in place of content wherever a one-line summary of the message is shown.
     */
    @Override
    public String getSummary() {
        return "[私照]";
    }
}
