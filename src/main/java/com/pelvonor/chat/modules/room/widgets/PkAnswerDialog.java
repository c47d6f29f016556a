/*
 * Dialog pinned to the bottom that answers an incoming PK invite from a PKApplyEntity. It shows
 * the sender's avatar and name, counts down the timeout on the accept button and dismisses itself
 * when time runs out. setInfo() fills the views bound in onCreate and starts a Timer whose
 * background task posts each new count to the button. Refuse and accept each send one Volley
 * request with the sender's uid and origin=friend, and they dismiss only when the response carries
 * no error code; accepting may also open the live room. The back key is consumed, so only the
 * buttons or the countdown close the dialog.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.PKApplyEntity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * PK邀请窗口
 */
public class PkAnswerDialog extends Dialog implements View.OnClickListener {

    // 主要
    private PKApplyEntity mPKApplyEntity;
    /**
     * Used for string resources and error display; refuse and accept do nothing if it or the
     * entity is null.
     */
    private Context mContext;

    /**
     * Counts down on its own thread. It is cancelled when it finds the dialog hidden, when the
     * count runs out, when a new countdown starts, and on detach.
     */
    private Timer mTimer;
    /**
     * Seconds left as shown on the accept button; decremented on the timer thread.
     */
    private int countDown = 0;
    // 控件
    private SimpleDraweeView mRightAvatar;
    private TextView mRightName;
    private TextView mRefuse;
    private TextView mAccept;

    public PkAnswerDialog(Context context) {
        super(context, R.style.dialog_click);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置透明状态栏
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        super.setContentView(R.layout.dialog_answer_pk);

        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Dims the screen behind the dialog by half.
            attributes.dimAmount = 0.5f;
            window.setAttributes(attributes);
        }
        mRightAvatar = findViewById(R.id.right_avatar);
        mRightName = findViewById(R.id.right_name);
        mRefuse = findViewById(R.id.dialog_refuse);
        mAccept = findViewById(R.id.dialog_accept);
        mRefuse.setOnClickListener(this);
        mAccept.setOnClickListener(this);
        // 屏蔽返回键
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back events with repeat count 0 cover both the down and the up of a normal
                // press, and returning true consumes them, so back does not close the dialog.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });
    }

    /**
     * 设置信息
     */
    public void setInfo(PKApplyEntity pkApplyEntity) {
        // Views are bound in onCreate, so this must be called once the dialog has been shown; a
        // null entity is ignored.
        if (pkApplyEntity == null) return;
        mPKApplyEntity = pkApplyEntity;
        mRightAvatar.setImageURI(OtherUtils.getFileUrl(pkApplyEntity.getFrom_user().getAvatar()));
        mRightName.setText(pkApplyEntity.getFrom_user().getNickname());
        // The accept label starts at the full timeout, e.g. 10, before the first tick.
        mAccept.setText(String.format(mContext.getResources().getString(R.string.pk_answer_accept), pkApplyEntity.getTimeout()));
        setTimeStart(pkApplyEntity.getTimeout());
    }

    /**
     * 开启计时器
     * rewardTime 倒数时间
     */
    private void setTimeStart(int rewardTime) {
        // Any earlier timer is cancelled so only one countdown runs.
        countDown = rewardTime;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        // The first tick comes after 1 s, then one every 1 s. With a timeout of 10 the label goes
        // from 9 down to 0, and the eleventh tick takes the count to -1 and dismisses, about 11 s
        // after the start.
        mTimer.schedule(new TimerTask() {
            public void run() {
                if (!isShowing()) {
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    mTimer = null;
                    return;
                }
                countDown--;

                if (countDown < 0) {
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    mTimer = null;
                    dismiss();
                    return;
                }

                // Timer tasks run off the main thread, so the label update is posted to the
                // button.
                mAccept.post(() -> {
                    mAccept.setText(String.format(mContext.getResources().getString(R.string.pk_answer_accept), countDown));
                });
            }
        }, 1000, 1000);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_refuse:
                refusePk();
                break;

            case R.id.dialog_accept:
                acceptPk();
                break;
        }

    }

    // 拒绝邀请
    private void refusePk() {
        if (null == mPKApplyEntity || null == mContext) return;
        // The uid and origin are passed as a query fragment to ApiUtils.pkRefuse; acceptPk builds
        // its URL the same way.
        String url = ApiUtils.pkRefuse("&to_uid=" + mPKApplyEntity.getFrom_user().getUid() + "&origin=friend");
        JsonObjectRequest mRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // When showErrorCode reports an error the dialog stays open; otherwise
                            // it closes.
                            if (MySingleton.showErrorCode(mContext, jsonObject)) {
                                return;
                            }
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // 5000 ms timeout and no retries; a network error leaves the dialog unchanged.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(mRequest);
    }

    // 接受邀请
    private void acceptPk() {
        if (null == mPKApplyEntity || null == mContext) return;
        String url = ApiUtils.pkAccept("&to_uid=" + mPKApplyEntity.getFrom_user().getUid() + "&origin=friend");
        JsonObjectRequest mRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if (MySingleton.showErrorCode(mContext, jsonObject)) {
                                return;
                            }
                            // After a successful accept, the live room is started only when
                            // RoomController.isNeedFloat() is true, then the dialog closes.
                            if (RoomController.getInstance().isNeedFloat()) {
                                RoomController.getInstance().startLiveRoom(mContext);
                            }
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        mRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(mRequest);

    }


    /**
     * 销毁
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the countdown when the dialog leaves the window, so no tick runs against a
        // detached view.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
