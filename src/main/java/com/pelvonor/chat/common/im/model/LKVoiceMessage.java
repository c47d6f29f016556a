/*
 * Wraps an LKMessage with type code 15 as a voice chat entry. One constructor builds an outgoing
 * message, one wraps an existing LKMessage, and one parses a server JSON object and stores it
 * through save(). After a send attempt, setLKVoiceMessageSuccess or setLKVoiceMessageFail fills in
 * the ids, timestamp and path. showMessage puts a duration label and an animated icon into the
 * bubble, and a click toggles playback: playVoice finds or downloads a cached file named after the
 * last URL segment, then playLocalVoice starts the shared MediaUtil player. The player's start and
 * stop callbacks keep the isPlayVoice flag up to date.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.timchat.utils.FileUtil;
import com.tencent.qcloud.timchat.utils.MediaUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LKVoiceMessage extends Message {
    private static final String TAG = "LKVoiceMessage";

    /**
     * Wraps the given LKMessage reference as is, without parsing or saving anything.
     */
    public LKVoiceMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * Outgoing message: the sender is the current user and msg_uid is the peer's id. Ids,
     * timestamp and path stay unset until setLKVoiceMessageSuccess or setLKVoiceMessageFail runs.
     */
    public LKVoiceMessage(String toNickname, String toAvatar, long duration, int to_uid) {
        this.message = new LKMessage();
        this.message.setMsg_uid(to_uid);
        this.message.setTo_uid(to_uid);
        this.message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        this.message.setMsg_type(15);
        this.message.setVoice_duration(duration);
        this.message.setAvatar(toAvatar);
        this.message.setNickname(toNickname);
    }

    /**
     * Required keys are read with getString, so a missing key throws JSONException. That exception
     * is logged and leaves the message partly filled, and because save() comes last, nothing is
     * stored in that case.
     */
    public LKVoiceMessage(JSONObject jsonObject) {
        this.message = new LKMessage();
        this.message.setMsg_type(15);
        this.message.setState(LKMessageStatus.SendSucc);
        try {
            // Numbers arrive as strings and go through Long.parseLong; a non-numeric value throws
            // NumberFormatException, which this catch does not handle.
            this.message.setTimestamp(Long.parseLong(jsonObject.getString("created_at_ms")));
            this.message.setServer_msg_id(jsonObject.getString("msg_id"));
            this.message.setChat_text_id(jsonObject.getString("chat_text_id"));

            this.message.setFrom_uid(Long.parseLong(jsonObject.getString("uid")));
            this.message.setTo_uid(Long.parseLong(jsonObject.getString("to_uid")));

            // msg_uid names the other party in the conversation. If user 7 sends to 9 and the
            // current user is 7, msg_uid becomes 9; on user 9's device the same payload gives 7.
            boolean isSelf = this.message.getFrom_uid() == PreferenceManager.getInstance().getUserId();

            this.message.setMsg_uid(isSelf ? this.message.getTo_uid() : this.message.getFrom_uid());

            this.message.setNickname(jsonObject.getString("nickname"));
            this.message.setAvatar(jsonObject.getString("avatar"));

            // Two payload shapes are accepted: url with duration, or filename with length. If
            // neither key is present, path and duration stay unset, and playVoice later returns
            // early on the null path.
            if (jsonObject.getJSONObject("data").has("url")) {
                this.message.setVoice_path(jsonObject.getJSONObject("data").getString("url"));
                this.message.setVoice_duration(Long.parseLong(jsonObject.getJSONObject("data").getString("duration")));
            } else if (jsonObject.getJSONObject("data").has("filename")) {
                this.message.setVoice_path(jsonObject.getJSONObject("data").getString("filename"));
                this.message.setVoice_duration(Long.parseLong(jsonObject.getJSONObject("data").getString("length")));
            }

            // When absent, push reads as 0 through optInt, while recipient_save and is_local
            // default to 1.
            this.message.setPush(jsonObject.optInt("push"));
            this.message.setRecipient_save(jsonObject.optInt("recipient_save", 1));
            this.message.setIs_local(jsonObject.optInt("is_local", 1));
            // canSave in Message ignores its argument and returns true, so every fully parsed
            // message is inserted.
            if (canSave(this.message.getRecipient_save())) {
                save();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " LKVoiceMessage JSONException error");
        }
    }

    /**
     * State is set to SendSucc before any parsing, so it stays SendSucc even if a key is missing
     * and the JSONException is only logged. Ids, timestamp and remote url all come from the nested
     * msg object.
     */
    public void setLKVoiceMessageSuccess(JSONObject jsonObject) {
        if (message == null) return;
        try {
            message.setState(LKMessageStatus.SendSucc);
            message.setServer_msg_id(jsonObject.getJSONObject("msg").getString("msg_id"));
            message.setChat_text_id(jsonObject.getJSONObject("msg").getString("chat_text_id"));
            message.setTimestamp(Long.parseLong(jsonObject.getJSONObject("msg").getString("created_at_ms")));
            message.setVoice_path(jsonObject.getJSONObject("msg").getJSONObject("data").getString("url"));

            // coin_log is keyed by user id as a string, and only the current user's entry is read
            // (user 42 reads coin_log["42"]); getJSONObject throws if that entry is absent. The
            // entry is stored as a Coin_log and also passed raw to updateMoney, which broadcasts
            // the balances.
            if (jsonObject.getJSONObject("msg").getJSONObject("data").has("coin_log")) {
                JSONObject coin = jsonObject.getJSONObject("msg").getJSONObject("data").getJSONObject("coin_log").getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId()));
                Coin_log coinLog = JSON.parseObject(coin.toString(), Coin_log.class);
                message.setCoin_log(coinLog);
                updateMoney(coin, PreferenceManager.getInstance().getUserId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " setLKVoiceMessageSuccess JSONException error");
        }
    }

    /**
     * A locally generated id fills both the server and chat ids, so equals and hashCode can still
     * tell this message apart. The empty path makes playVoice return at once.
     */
    public void setLKVoiceMessageFail() {
        if (message == null) return;
        String chat_id = genRanmdomStr();
        message.setState(LKMessageStatus.SendFail);
        message.setTimestamp(System.currentTimeMillis());
        message.setServer_msg_id(chat_id);
        message.setChat_text_id(chat_id);
        message.setVoice_path("");
    }

    /**
     * Per-instance flag, set only by the MediaUtil callbacks; the bubble click reads it to choose
     * between stop and play.
     */
    private boolean isPlayVoice = false;

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        // All views are rebuilt on each bind, using the application context.
        LinearLayout layout = new LinearLayout(MyApplication.applicationContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        final ImageView view = new ImageView(MyApplication.applicationContext);
        // The drawable is cast to AnimationDrawable below, so both resources must be animation
        // lists. Received messages are additionally tinted black.
        view.setImageResource(message.getFrom_uid() == PreferenceManager.getInstance().getUserId() ? R.drawable.right_voice : R.drawable.left_voice);
        if (message.getFrom_uid() != PreferenceManager.getInstance().getUserId()) {
            view.setColorFilter(context.getResources().getColor(R.color.common_black));
        }
        final AnimationDrawable frameAnimation = (AnimationDrawable) view.getDrawable();

        final TextView voice_duration_text_view = new TextView(MyApplication.applicationContext);
        voice_duration_text_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        voice_duration_text_view.setTextColor(MyApplication.applicationContext.getResources().getColor(isSelf() ? R.color.white : R.color.common_black));
        // The raw duration is shown with ″ appended, so 7 displays as 7″.
        voice_duration_text_view.setText(message.getVoice_duration() + "″");

        // The 14dp by 18dp icon size is converted to pixels using the current display density.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams(width, height);

        // Sent messages place the label before the icon, received ones the icon before the label;
        // the 10 in setMargins is raw pixels, not dp.
        if (message.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
            layout.addView(voice_duration_text_view);
            image_params.setMargins(10, 0, 0, 0);
            view.setLayoutParams(image_params);
            layout.addView(view);
        } else {
            view.setLayoutParams(image_params);
            layout.addView(view);
            text_params.setMargins(10, 0, 0, 0);
            voice_duration_text_view.setLayoutParams(text_params);
            layout.addView(voice_duration_text_view);
        }

        // View holders are reused, so the previous item's children and click listener must be
        // removed before adding new content.
        clearView(viewHolder);
        getBubbleView(viewHolder).addView(layout);
        getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While playing, a click stops the shared player and rewinds the animation to
                // frame 0. Otherwise it starts playback of this message's path.
                if (isPlayVoice) {
                    isPlayVoice = false;
                    MediaUtil.getInstance().stop();
                    frameAnimation.stop();
                    frameAnimation.selectDrawable(0);
                } else {
                    playVoice(frameAnimation, message.getVoice_path());
                }
            }
        });

        // These run after the bubble setup so they can override its visibility, for example
        // showStatus hides leftPanel for a failed send.
        showStatus(viewHolder);
        showPayStatus(viewHolder);
    }

    /**
     * The context must be a ChatActivity, otherwise the cast throws ClassCastException.
     */
    @Override
    public void repeat(Context context) {
        ((ChatActivity) context).repeatMessage(this);
    }

    @Override
    public String getSummary() {
        // Returns the localized sound string in square brackets, read through the current top
        // activity.
        return String.format("[%s]", MyApplication.getInstance().getTopAct().getString(R.string.sound));
    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

    private void playVoice(final AnimationDrawable frameAnimation, String voice_path) {
        if (voice_path == null) {
            return;
        }

        if (voice_path.equals("")) {
            return;
        }

        String[] paths = voice_path.split("/");

        if (paths.length < 4) {
            return;
        }

        String filename = paths[paths.length - 1];
        final String file_path = FileUtil.getCacheFilePath(filename);

        // A cached file plays directly. Otherwise the file is downloaded into FileUtil.getCache()
        // under the same filename and then played from file_path. A download error only shows a
        // network toast.
        if (new File(file_path).exists()) {
            playLocalVoice(frameAnimation, file_path);
        } else {
            OkHttpUtils.get()
                    .url(OtherUtils.getFullImgFileNameUrl(OtherUtils.getUrlAfterHostName(voice_path)))
                    .build()
                    .execute(new FileCallBack(FileUtil.getCache(), filename) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.getInstance().showToastBottom(MyApplication.getInstance().getTopAct().getString(R.string.net_error));
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            playLocalVoice(frameAnimation, file_path);
                        }
                    });
        }
    }

    /**
     * If play throws, the animation is never started and isPlayVoice stays false, because the
     * exception is only printed.
     */
    private void playLocalVoice(final AnimationDrawable frameAnimation, final String file_path) {
        try {
            MediaUtil.getInstance().play(file_path);
            frameAnimation.start();
            // onStart sets this message's flag; onStop clears it and rewinds the icon animation to
            // its first frame.
            MediaUtil.getInstance().setEventListener(new MediaUtil.EventListener() {
                @Override
                public void onStop() {
                    isPlayVoice = false;
                    frameAnimation.stop();
                    frameAnimation.selectDrawable(0);
                }

                @Override
                public void onStart() {
                    isPlayVoice = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
