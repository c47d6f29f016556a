/*
 * Builds and shows a full-screen notice of the friendship level with another user, using the
 * score, next level and diamond cost read once from a JSON object in the constructor. doShowDialog
 * inflates the dialog on its first call and reuses it afterwards, refreshing texts, colours and
 * button listeners on every call. The video-call button checks the call, room and speed-dating
 * states before starting a call to the stored user id. The gift button hands off to a listener set
 * through setOnSentGiftListener. closeDialog releases the dialog so the next show inflates it
 * again.
 */
package com.tencent.qcloud.timchat.ui.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

public class FiveHeartDialog {

    private Dialog win;
    private String score;
    private String need_diamond;
    private String next_level;
    private Activity activity;
    private String to_uid;
    private OnSentGiftListener mOnSentGiftListener;

    public FiveHeartDialog(Activity activity, JSONObject res, String to_uid) {
        this.activity = activity;
        this.to_uid = to_uid;

        // Values are kept as strings and compared as strings below, so a level counts as zero only
        // when the server sends exactly "0".
        score = res.optString("score");
        next_level = res.optString("next_level");
        need_diamond = res.optString("need_diamond");

    }

    public void doShowDialog() {
        // The dialog is created only once per instance, and later calls reuse it until closeDialog
        // sets it back to null.
        if (win == null) {
            ViewGroup group = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_five_heart_notify, null);
            win = new Dialog(activity, R.style.dialog);
            win.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.setContentView(group);
            win.getWindow().setGravity(Gravity.CENTER);
            win.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        TextView tv_friend_level = win.findViewById(R.id.tv_friend_level);
        TextView tv_title = win.findViewById(R.id.tv_title);
        TextView tv_desc = win.findViewById(R.id.tv_desc);
        ImageView iv_friend_bg = win.findViewById(R.id.iv_friend_bg);
        // A score of "0" gets the default background and grey text. Any other score, such as "3",
        // gets the highlight background and highlight colour and is shown as "LV.3".
        if ("0".equalsIgnoreCase(score)) {
            iv_friend_bg.setImageResource(R.drawable.friend_default_bg);
            tv_friend_level.setTextColor(Color.parseColor("#D7D7DA"));
        } else {
            iv_friend_bg.setImageResource(R.drawable.friend_highlight_bg);
            tv_friend_level.setTextColor(Color.parseColor("#ff368b"));
        }

        tv_friend_level.setText(String.format("LV.%s", score));

        String congratulation = activity.getString(R.string.crony_upgrade_text);
        tv_title.setText(String.format(congratulation, score));
        // A next level of "0" hides the description. Otherwise the template's [need_diamond]
        // placeholder gets the cost formatted by OtherUtils.format3Num, and [next_level] gets the
        // raw level string.
        if (!TextUtils.equals(next_level, "0")) {
            String crony_next_level = activity.getString(R.string.crony_next_level).replace("[need_diamond]", OtherUtils.format3Num(need_diamond)).replace("[next_level]", next_level);
            tv_desc.setText(crony_next_level);
            tv_desc.setVisibility(View.VISIBLE);
        } else {
            tv_desc.setVisibility(View.GONE);
        }

        win.findViewById(R.id.tv_close).setOnClickListener(v -> win.dismiss());

        // The 500 ms guard ignores repeated taps, so a double tap does not start two calls.
        win.findViewById(R.id.tv_video_call).setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                videoChat(v.getContext(), to_uid);
                win.dismiss();
            }
        });

        win.findViewById(R.id.tv_send_gifts).setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                // Without a listener the tap does nothing and the dialog stays open.
                if (null != mOnSentGiftListener) {
                    mOnSentGiftListener.OnSentGift();
                    win.dismiss();
                }
            }
        });

        // Showing is skipped once the activity is finishing, though the texts and listeners above
        // are still set.
        if (!activity.isFinishing()) {
            win.show();
        }
    }

    public void setOnSentGiftListener(OnSentGiftListener onSentGiftListener) {
        this.mOnSentGiftListener = onSentGiftListener;
    }

    public interface OnSentGiftListener {
        void OnSentGift();
    }

    private void videoChat(Context context, String uid) {
        // Any call state other than idle blocks a new call with a long toast.
        if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle) {
            ToastUtils.getInstance().showToast(context, context.getString(R.string.you_are_dating_now), Toast.LENGTH_LONG).show();
            return;
        }
        // Being in a room, or having one floating, also blocks the call. Otherwise an active
        // speed-dating session is ended first, and the call starts from its completion callback.
        if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.out_room_ann));
        } else {
            if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                startAVCall(context, uid);
            } else {
                SpeedDatingConstants.endDating(context, () -> {
                    startAVCall(context, uid);
                });
            }
        }
    }

    private void startAVCall(Context context, String uid) {
        AVChatController.getInstance().startVideoChat(context, uid, CreateInType.HOME_PAGE.getValue(), null);
    }

    public void closeDialog() {
        // When the activity is already finishing nothing happens, and the dialog reference is
        // kept.
        if (win != null && !activity.isFinishing()) {
            win.dismiss();
            win = null;
        }
    }
}
