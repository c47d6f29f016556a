/*
 * Top-right popup dialog that offers a video chat with one recommended user and counts down the
 * seconds until it dismisses itself. bindData fills the views from a RoomPopVideoChat and starts a
 * one-second main-thread Handler tick. The hang-up, pick-up and timeout paths all end in doCancel,
 * which stops the ticks, clears PopVideoChatHelper's showing flag, dismisses the dialog and, while
 * the helper still holds pop data, asks it to restart. Views are only looked up in onCreate, so
 * bindData must run after the dialog has been created or shown.
 */
package com.pelvonor.chat.modules.recdating;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.PopVideoChatHelper;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.avchat.model.RoomPopVideoChat;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.preference.ChatPreferenceManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;

public class RecommendDatingDialog extends Dialog implements View.OnClickListener {
    /**
     * What code for the countdown messages, which is also used to remove pending ticks in
     * doCancel.
     */
    private static final int MSG_COUNT_DOWN = 0x01;
    private SimpleDraweeView sdvCover;
    private TextView tvName;
    private GenderAndAgeView genderAndAgeView;
    private TextView tvPrice;
    private TextView tvDelayTime;
    /**
     * Seconds remaining before autoCancel. bindData seeds it, each tick decrements it, and
     * doCancel resets it to 0.
     */
    private int delayTime = 0;
    private RoomPopVideoChat data;

    public RecommendDatingDialog(Context context) {
        super(context, R.style.RecommendDatingDialog);
    }

    public RecommendDatingDialog(Context context,
                                 int themeResId) {
        super(context, themeResId);
    }

    protected RecommendDatingDialog(Context context, boolean cancelable,
                                    DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The dialog cannot be cancelled by back or outside touches, so the only ways out are the two
     * buttons and the timeout. The window wraps its content and sits at the top end of the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recommend_dating);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window  = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP | Gravity.END;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.DatingDialog);
        initView();
    }

    /**
     * All view fields are null until onCreate runs initView, so calling this before the dialog is
     * created fails.
     */
    public void bindData(RoomPopVideoChat data) {
        this.data = data;
        RoomPopVideoChat.UserDataBean userDataBean = data.getUser_data();
        // If there is no video gif, a static avatar is shown. Otherwise a Fresco controller plays
        // the gif automatically, and passing the old controller lets Fresco reuse it.
        if (TextUtils.isEmpty(userDataBean.getVideo_gif_filename())) {
            sdvCover.setImageURI(OtherUtils.getFileUrl(userDataBean.getAvatar()));
        } else {
            AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(OtherUtils.getFileUrl(userDataBean.getVideo_gif_filename()))
                    .setAutoPlayAnimations(true)
                    .setOldController(sdvCover.getController())
                    .build();
            sdvCover.setController(mDraweeController);
        }
        tvName.setText(userDataBean.getNickname());
        genderAndAgeView.setData(userDataBean.getGender(),
                String.valueOf(userDataBean.getAge()));
        tvPrice.setText(userDataBean.getVideo_chat_price_text());
        // The countdown starts from the server's display time. For example, 10 shows "(10s)" right
        // away and the first tick arrives one second later.
        delayTime = data.getPop_param().getDisplay_time();
        setCountDownText(delayTime);
        startCountDown();
    }

    /**
     * Each call queues exactly one tick one second ahead, so the countdown runs as a chain of
     * self-rescheduling messages.
     */
    private void startCountDown() {
        Message message = mHandler.obtainMessage(MSG_COUNT_DOWN);
        mHandler.sendMessageDelayed(message, 1000);
    }

    private void doCountDown() {
        startCountDown();
    }

    /**
     * Records a rejection and closes the dialog first, then tells the server about the cancel only
     * if pop data is still present. Server error codes are shown, and network errors are ignored.
     */
    private void handUp() {
        ChatPreferenceManager.getInstance().updatePopVideoRejectCount();
        doCancel();
        if (PopVideoChatHelper.getInstance().getRoomPopVideoChat() == null) {
            return;
        }
        // The target user id comes from the helper's current pop data, not from the data field
        // bound to this dialog.
        String params = "&to_uid=" + PopVideoChatHelper.getInstance().getRoomPopVideoChat().getUser_data().getId();
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiCoinPopChatCancel(params),
                null,
                response -> MySingleton.showErrorCode(getContext(),response),
                error -> {});
        MySingleton.getInstance().sendRequest(request);
    }

    /**
     * The helper's showing flag is raised on every show, and doCancel is the place that lowers it.
     */
    @Override
    public void show() {
        super.show();
        PopVideoChatHelper.getInstance().setPopVideoShowing(true);
    }

    /**
     * The call is only attempted when no AV chat is active and no room is open or floating.
     * Otherwise a toast is shown and the dialog and its countdown stay up.
     */
    private void pickUp() {
        if (AVChatController.getInstance().mAvChatStatus == AVChatController.AVChatStatus.eAVChatIdle
                && !RoomController.getInstance().isNeedFloat() && !RoomController.getInstance().isExistZegoRoom()) {
            // Even if speed dating is busy or the pop data is gone, the dialog is still cancelled
            // below, just without starting a call.
            if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE && PopVideoChatHelper.getInstance().getRoomPopVideoChat() != null) {
                AVChatController.getInstance().startVideoChat(MyApplication.getInstance().getTopAct(),
                        PopVideoChatHelper.getInstance().getRoomPopVideoChat().getUser_data().getId(),
                        CreateInType.POP_DATING.getValue(), null);
            }
            doCancel();
        } else {
            ToastUtils.getInstance().showToast(getContext().getString(R.string.out_room_ann));
        }
    }

    /**
     * Reached when the countdown hits 0, and counted as a no-response rather than a rejection.
     */
    private void autoCancel() {
        ChatPreferenceManager.getInstance().updatePopVideoNoRespCount();
        doCancel();
    }

    /**
     * Pending ticks are removed before dismissing so that no later message can decrement delayTime
     * or fire autoCancel a second time.
     */
    private void doCancel(){
        delayTime = 0;
        mHandler.removeMessages(MSG_COUNT_DOWN);
        PopVideoChatHelper.getInstance().setPopVideoShowing(false);
        // An IllegalArgumentException from dismiss, for example when the window is already
        // detached, is printed and swallowed so the helper still gets restarted.
        try {
            dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (PopVideoChatHelper.getInstance().getRoomPopVideoChat() == null) {
            return;
        }
        redo();
    }

    private void redo() {
        PopVideoChatHelper.getInstance().restart();
    }


    private void initView() {
        sdvCover = findViewById(R.id.sdv_dating_cover);
        tvName = findViewById(R.id.tv_dating_name);
        genderAndAgeView = findViewById(R.id.genderview_dating);
        tvPrice = findViewById(R.id.tv_price_dating);
        tvDelayTime = findViewById(R.id.tv_delay_time);

        findViewById(R.id.iv_end_call).setOnClickListener(this);
        findViewById(R.id.ll_pick_up).setOnClickListener(this);
        sdvCover.setOnClickListener(this);
    }



    /**
     * The end-call icon hangs up. Both the pick-up area and the cover image accept the call.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_end_call) {
            handUp();
        } else if (id == R.id.ll_pick_up || id == R.id.sdv_dating_cover) {
            pickUp();
        }
    }



    /**
     * Runs on the main looper so that the text updates and dismiss happen on the UI thread. Trace
     * from delayTime 2: the first tick gives 1, shows "(1s)" and reschedules; the second tick
     * gives 0, shows "(0s)" and calls autoCancel.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COUNT_DOWN:
                    delayTime--;
                    setCountDownText(delayTime);
                    if (delayTime == 0) {
                        autoCancel();
                    } else {
                        doCountDown();
                    }
                    break;
            }
        }
    };

    /**
     * Formats the remaining seconds, for example 5 becomes "(5s)".
     */
    private void setCountDownText(int delayTime) {
        tvDelayTime.setText("(" + delayTime + "s)");
    }

}
