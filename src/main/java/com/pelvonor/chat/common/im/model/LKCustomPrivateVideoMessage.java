/*
 * Models a private-video chat message. It wraps an LKMessage, builds it from a local draft, a
 * server JSON object or a send result, stores it through ChatRepository and draws it inside a chat
 * bubble. showMessage inflates the bubble layout into the view fields. It then applies the burn
 * badge, thumbnail, send progress and pay state from the wrapped message. A tap on a bubble that
 * has a cover opens VideoPlayerActivity. videoView asks the server about the video and can offer a
 * pay dialog, and consume charges for it and then plays it. Every method that touches a view field
 * depends on showMessage having filled those fields first.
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
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.me.PrivateVideoPlayerActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.me.VideoPlayerActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomPrivateVideoMessage extends Message {
    private final String TAG = "LKCustomPrivateVideoMessage";

    /**
     * These views are filled from the layout each time showMessage binds this message to a holder.
     * Callbacks created earlier read the fields when they fire, so they act on whichever views
     * were bound most recently.
     */
    private MsgThumbImageView thumbnail;
    private View fenLayout;
    private ImageView iv_fen;
    private TextView tv_fen;
    private View progressCover;
    private ProgressBar progressBar;
    private TextView progressLabel;

    /**
     * Wraps an existing LKMessage as it is; nothing is saved here.
     */
    public LKCustomPrivateVideoMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * Starts an outgoing draft. msg_uid is set to the peer's uid and from_uid to the logged-in
     * user. State, ids and video stay unset until setLKCustomVideoSuccess or setLKCustomVideoFail
     * fills them.
     */
    public LKCustomPrivateVideoMessage(String toNickname, String toAvatar, int toUid) {
        this.message = new LKMessage();
        this.message.setMsg_uid(toUid);
        this.message.setTo_uid(toUid);
        this.message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        this.message.setMsg_type(5);
        this.message.setAvatar(toAvatar);
        this.message.setNickname(toNickname);
    }

    public LKCustomPrivateVideoMessage(JSONObject object) {
        message = new LKMessage();
        message.setState(LKMessageStatus.SendSucc);
        message.setMsg_type(5);
        try {
            // A missing key makes getString throw JSONException. That stops the rest of the block,
            // but fields already set are kept, and the save flags below are still applied.
            message.setTimestamp(Long.parseLong(object.getString("created_at_ms")));
            message.setServer_msg_id(object.getString("msg_id"));
            message.setChat_text_id(object.getString("chat_text_id"));
            message.setFrom_uid(Long.parseLong(object.getString("uid")));
            message.setTo_uid(Long.parseLong(object.getString("to_uid")));
            // msg_uid always names the other party. Logged in as 7, a message with uid 7 and
            // to_uid 9 gets msg_uid 9, and so does one with uid 9 and to_uid 7.
            boolean isSelf = message.getFrom_uid() == PreferenceManager.getInstance().getUserId();
            message.setMsg_uid(isSelf ? message.getTo_uid() : message.getFrom_uid());
            message.setNickname(object.getString("nickname"));
            message.setAvatar(object.getString("avatar"));
            Video video = JSON.parseObject(object.getJSONObject("data").toString(), Video.class);
            // Each of the three video URLs is passed through OtherUtils.getUrlAfterHostName before
            // the Video is attached.
            video.setCover(OtherUtils.getUrlAfterHostName(video.getCover()));
            video.setCover_filename(OtherUtils.getUrlAfterHostName(video.getCover_filename()));
            video.setFilename(OtherUtils.getUrlAfterHostName(video.getFilename()));
            message.setVideo(video);
            // optInt gives 0 when push is absent.
            message.setPush(object.optInt("push"));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " LKCustomPrivateVideoMessage JSONException error");
        }
        // These lines sit outside the try, so they still run after a parse failure. Both values
        // default to 1 when absent, and canSave on recipient_save decides whether the message is
        // written.
        message.setRecipient_save(object.optInt("recipient_save", 1));
        message.setIs_local(object.optInt("is_local", 1));
        if (canSave(message.getRecipient_save())) {
            save();
        }
    }

    /**
     * Applies the server's reply to a send, reading every field from the nested msg object. If a
     * key is missing, state has already become SendSucc but the remaining fields are not set and
     * nothing is saved.
     */
    public void setLKCustomVideoSuccess(JSONObject object) {
        if (message == null) {
            return;
        }
        try {
            message.setState(LKMessageStatus.SendSucc);
            message.setTimestamp(Long.parseLong(object.getJSONObject("msg").getString("created_at_ms")));
            message.setServer_msg_id(object.getJSONObject("msg").getString("msg_id"));
            message.setChat_text_id(object.getJSONObject("msg").getString("chat_text_id"));
            Video video = JSON.parseObject(object.getJSONObject("msg").getJSONObject("data").toString(), Video.class);
            message.setVideo(video);
            // Reached only when every field above parsed without error.
            save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " setLKCustomVideoSuccess JSONException error");
        }
    }

    /**
     * Marks a send as failed. The same random string from genRanmdomStr fills both the server id
     * and chat_text_id, and the timestamp becomes the current time.
     */
    public void setLKCustomVideoFail() {
        if (message == null) {
            return;
        }
        String chatTextId = genRanmdomStr();
        message.setState(LKMessageStatus.SendFail);
        message.setTimestamp(System.currentTimeMillis());
        message.setServer_msg_id(chatTextId);
        message.setChat_text_id(chatTextId);
        // An empty Video replaces the old one. refreshStatus shows the error marker for a SendFail
        // message whose video has an empty filename.
        message.setVideo(new Video());
        save();
    }

    /**
     * Returns null when no video was ever set, as for a draft before any send result; click and
     * refreshStatus check for that.
     */
    public Video getVideo() {
        return message.getVideo();
    }

    public Coin_log getCoin_log() {
        return message.getCoin_log();
    }

    @Override
    public void showMessage(final ChatAdapter.ViewHolder holder, final Context context) {
        // The holder is reused across rows, so its bubble is cleared before the video layout is
        // inflated into it.
        clearView(holder);
        View contentView = View.inflate(context, R.layout.nim_message_item_remote_video, getBubbleView(holder));
        thumbnail = (MsgThumbImageView) contentView.findViewById(R.id.message_item_thumb_thumbnail);
        fenLayout = contentView.findViewById(R.id.fenLayout);
        iv_fen = contentView.findViewById(R.id.iv_fen);
        tv_fen = contentView.findViewById(R.id.tv_fen);
        progressCover = contentView.findViewById(R.id.message_item_thumb_progress_cover);
        progressBar = (ProgressBar) contentView.findViewById(R.id.message_item_thumb_progress_bar);
        progressLabel = (TextView) contentView.findViewById(R.id.message_item_thumb_progress_text);
        // updateIsSeen reads fenLayout and the badge views, so it must come after the findViewById
        // calls.
        updateIsSeen();
        // Only a bubble with a non-empty cover URL gets a click listener here. With no video or no
        // cover, the default image is loaded and no listener is set.
        String imgUrl = getVideo() != null ? getVideo().getCover_filename() : "";
        if (!TextUtils.isEmpty(imgUrl)) {
            loadThumbnailImage(imgUrl);
            getBubbleView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click(context);
                }
            });
        } else {
            loadThumbnailImage(null);
        }
        // refreshStatus runs after showStatus, so its changes to the error and sending markers are
        // the ones that last.
        showStatus(holder);
        refreshStatus(holder, context);
        showPayStatus(holder);
        holder.systemMessage.setVisibility(View.GONE);
    }

    /**
     * The burn badge appears only when the global seen_burn_switch is on and the message was
     * received. An is_seen value of "1" picks the burned icon and label; any other value, null
     * included, picks the other pair.
     */
    private void updateIsSeen() {
        if (MyApplication.seen_burn_switch) {
            if (isSelf()) {
                fenLayout.setVisibility(View.GONE);
            } else {
                fenLayout.setVisibility(View.VISIBLE);
                if (TextUtils.equals("1", getVideo().getIs_seen())) {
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
     * The context must be a ChatActivity, which performs the resend.
     */
    @Override
    public void repeat(Context context) {
        ((ChatActivity) context).repeatMessage(this);
    }

    /**
     * The error marker is changed here only when a video exists and its filename is empty. In the
     * Sending state the progress overlay is shown and an upload callback is registered.
     */
    private void refreshStatus(final ChatAdapter.ViewHolder holder, final Context context) {
        if (getVideo() != null && TextUtils.isEmpty(getVideo().getFilename())) {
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
                public void onUploadProgressCallBack(long current, long total) {
                    progressLabel.setText(StringUtil.getPercentString(current * 1f / total));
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

    private void loadThumbnailImage(String imgUrl) {
        LogUtil.log("xxx --> " + imgUrl);

        // A null URL picks the default drawable; otherwise OtherUtils.getFileUrl maps the URL to a
        // local path.
        if (imgUrl == null) {
            thumbnail.loadAsResource(R.drawable.nim_image_default, maskBg());
            return;
        } else {
            String path = OtherUtils.getFileUrl(imgUrl);
            File file = new File(path);
            // showDefaultIcon holds whether the local file exists. When it does, the thumbnail is
            // sized from the file's decoded bounds before the load starts.
            boolean showDefaultIcon = file.exists();
            if (showDefaultIcon) {
                setImageSize(path);
            }
            if (path != null) {
                // The load is keyed by the server message id and capped at the max edge in both
                // directions. On success the view is resized to the loaded bounds, and inside a
                // ChatActivity the list scrolls to the bottom.
                thumbnail.loadAsPath(path, message.getServer_msg_id(), getImageMaxEdge(), getImageMaxEdge(), maskBg(), new MsgThumbImageView.Callback() {
                    @Override
                    public void success(int[] bounds) {
                        setSizeWithBounds(bounds);
                        if (thumbnail.getContext() instanceof ChatActivity) {
                            ((ChatActivity) thumbnail.getContext()).scrollToBttom();
                        }
                    }
                });
            } else {
                thumbnail.loadAsResource(R.drawable.nim_image_default, maskBg());
            }
        }
    }

    /**
     * A null path leaves bounds null, and setSizeWithBounds then leaves the layout unchanged.
     */
    private void setImageSize(String thumbPath) {
        int[] bounds = null;
        if (thumbPath != null) {
            bounds = BitmapDecoder.decodeBound(new File(thumbPath));
        }
        setSizeWithBounds(bounds);
    }

    /**
     * The first two bound values go to getThumbnailDisplaySize together with the max and min
     * edges. The size it returns is written to the thumbnail's layout params.
     */
    private void setSizeWithBounds(int[] bounds) {
        if (bounds != null) {
            ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], getImageMaxEdge(),
                    getImageMinEdge());
            setLayoutParams(imageSize.width, imageSize.height, thumbnail);
        }
    }

    /**
     * Both edges scale with ScreenUtil.screenWidth. On a 1080-pixel screen the max edge is 1080 ×
     * 0.515625 = 556.875, cast to 556, and the min edge is 1080 × 0.2375 = 256.5, cast to 256.
     */
    public static int getImageMaxEdge() {
        return (int) (ScreenUtil.screenWidth * 0.515625);
    }

    public static int getImageMinEdge() {
        return (int) (ScreenUtil.screenWidth * 0.2375);
    }

    /**
     * 对一组view设置大小
     *
     * @param reqWidth  目标宽度
     * @param reqHeight 目标高度
     * @param vs        设置大小的一组view
     */
    protected void setLayoutParams(int reqWidth, int reqHeight, View... vs) {
        // Each view must already have layout params. The same params object is edited and set
        // back, so the view requests a new layout.
        for (View v : vs) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = reqWidth;
            params.height = reqHeight;
            v.setLayoutParams(params);
        }
    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

    private void click(Context context) {
        // A missing video shows the video_404 toast instead of opening the player.
        if (getVideo() != null) {
            playVideo(context);
        } else {
            ToastUtils.getInstance().showToast(context, context.getString(R.string.video_404));
        }
    }

    private void playVideo(Context context) {
        // The context must be an Activity. The player gets a new Video holding only the cover file
        // and video file. The thumbnail named "cover" is the shared element, and setTransitionName
        // exists only from Lollipop on.
        Activity activity = (Activity) context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            thumbnail.setTransitionName("cover");
        }
        Video video = new Video();
        video.setCover_filename(getVideo().getCover_filename());
        video.setFilename(getVideo().getFilename());
        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                thumbnail, "cover");
        Bundle bundle = activityOptions.toBundle();
        activity.startActivity(new Intent(activity, VideoPlayerActivity.class).putExtra("video", video).putExtra("showLikeLayout", false), bundle);
    }

    private void startPlayPrivateVideoActivity(Context context, String id, String chat_text_id) {
        // A static callback is registered on PrivateVideoPlayerActivity before it starts, so the
        // player can report a charge or the is_seen flag back to this message.
        PrivateVideoPlayerActivity.setCallBack(new PrivateVideoPlayerActivity.OnCallBack() {
            @Override
            public void onCallBack(Coin_log coin_log) {
                message.setCoin_log(coin_log);
                // A non-null Coin_log marks the video seen, updates the balances and fires a
                // new-message event with null.
                if (coin_log != null) {
                    getVideo().setIs_seen("1");
                    updateMoneyByDb();
                    updateMoney(coin_log);
                    LKMessageEvent.getInstance().onNewMessage(null);
                }
            }

            @Override
            public void onIsSeen(String is_seen) {
                getVideo().setIs_seen(is_seen);
                // The flag is stored by chat_text_id and the badge is refreshed at once.
                ChatRepository.getInstance().updateIsSeenOfMessageById(message.getChat_text_id(), getVideo().getIs_seen());
                updateIsSeen();
            }
        });
        Intent intent = new Intent(context, PrivateVideoPlayerActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("chat_text_id", chat_text_id);
        // Only an Activity context can run the shared-element transition; any other context starts
        // the player without it.
        if (context instanceof Activity) {
            context.startActivity(intent,
                    ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, thumbnail, "cover").toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    private void videoView(Context context) {
        // A loading popup stays up until the request ends. Both the success and error listeners
        // hide it.
        PopLoading.getInstance().setText("加载中").show(context);
        String uri = ApiUtils.getApiVideoView("&from=old&expand=price&id=" + getVideo().getId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(uri, null, response -> {
            try {
                // hide runs first inside the try, so a later parse failure cannot leave the popup
                // showing.
                PopLoading.getInstance().hide(context);
                if (!MySingleton.showErrorCode(context, response)) {
                    // If the reply has a video whose is_seen is "1", the video plays at once.
                    // Otherwise, as also when the reply has no video, a pay dialog is built from
                    // the reply's dialog object, and nothing appears if that object is absent.
                    if (response.has("video")) {
                        if (TextUtils.equals(
                                "1",
                                JSONUtil.fromJSON(response.optString("video"), Video.class).getIs_seen()
                        )) {//已经消费过
                            playVideo(context);
                        } else {//没有消费过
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
                                            Intent intent = new Intent(context, RechargeActivity.class);
                                            intent.putExtra("pagerPosition", 1);
                                            context.startActivity(intent);
                                        })
                                        .setOnSelectedListener((which, noLongerHint) -> {
                                            // Choice 0 does nothing here; any other choice calls
                                            // consume.
                                            if (which == 0) {
                                            } else {
                                                consume(context);
                                            }
                                        })
                                        .build()
                                        .show();
                            }
                        }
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
                                        Intent intent = new Intent(context, RechargeActivity.class);
                                        intent.putExtra("pagerPosition", 1);
                                        context.startActivity(intent);
                                    })
                                    .setOnSelectedListener((which, noLongerHint) -> {
                                        if (which == 0) {
                                        } else {
                                            consume(context);
                                        }
                                    })
                                    .build()
                                    .show();
                        }
                    }
                } else {
                    // When showErrorCode reports an error, only err_code "404" adds the
                    // missing-video toast.
                    String err_code = response.optString("err_code");
                    if ("404".equals(err_code)) {
                        ToastUtils.getInstance().showToast(context, context.getString(R.string.video_404));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            PopLoading.getInstance().hide(context);
        });
        // Each attempt waits 5000 ms and is retried up to 3 times, using Volley's default backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void consume(Context context) {
        PopLoading.getInstance().setText("加载中").show(context);
        // Charges for this video by its id and this message's chat_text_id. The video then plays
        // on any reply that showErrorCode accepts.
        String uri = ApiUtils.getApiVideoMai("&from=old&id=" + getVideo().getId() + "&chat_text_id=" + message.getChat_text_id());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(uri, null, response -> {
            try {
                PopLoading.getInstance().hide(context);
                if (!MySingleton.showErrorCode(context, response)) {
                    Coin_log log;
                    // response.get throws when coin_log is absent, and the catch swallows it, so
                    // the video does not play. A null log skips the balance updates but still
                    // plays.
                    log = JSON.parseObject(response.get("coin_log").toString(), Coin_log.class);
                    message.setCoin_log(log);
                    if (log != null) {
                        updateMoneyByDb();
                        updateMoney(log);
                        LKMessageEvent.getInstance().onNewMessage(null);
                    }
                    playVideo(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            PopLoading.getInstance().hide(context);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The same mask drawable is used for both the default image and path loads.
     */
    private int maskBg() {
        return R.drawable.nim_message_item_round_bg;
    }

    @Override
    public String getSummary() {
        return "[私密视频]";
    }
}
