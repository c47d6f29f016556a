/*
 * Lets the signed-in user close their account, but only after typing their own user ID. The typed
 * ID is checked against the stored one, and a PopConfirmView popup asks again. Then one request
 * goes to the close-account API. On success, logout() clears the stored session and opens
 * LoginActivity. The host Activity is kept because the popups, the request callbacks and the final
 * activity switch all run against it.
 */
package com.pelvonor.chat.modules.me.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.roomlibrary.RoomApiManager;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.modules.index.IndexHelper;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

public class CloseAccountDialog extends AppCompatDialog {
    /**
     * Host activity: the popups are shown over it, and logout() finishes it after starting
     * LoginActivity.
     */
    private Activity activity;
    private TextView tv_nickname;
    private EditText et_uid;

    public CloseAccountDialog(Activity activity) {
        // Theme id 0 makes AppCompatDialog use the default dialog theme taken from the context.
        super(activity, 0);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowAttributes();
        setContentView(R.layout.dialog_close_account);
        tv_nickname = findViewById(R.id.tv_nickname);
        et_uid = findViewById(R.id.et_uid);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Puts the current nickname in full-width quotes, followed by a full-width question mark.
        tv_nickname.setText("“" + PreferenceManager.getInstance().getUserNickName() + "”？");
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // STATE_VISIBLE opens the keyboard as soon as the dialog appears, ready for typing the ID.
        // ADJUST_PAN pans the window so the input field stays visible above the keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int padding = OtherUtils.dpToPx(40);
        // With MATCH_PARENT width, this 40dp side padding leaves the dialog 80dp narrower than the
        // screen in total.
        window.getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);
        window.setDimAmount(0.4f);
    }

    private void confirm() {
        // The stored numeric ID is turned into text so it can be compared character by character
        // with the input. For example, stored 1024 becomes "1024". Typed " 1024 " is trimmed and
        // matches, while "1025" or "01024" is rejected.
        String uid_save = PreferenceManager.getInstance().getUserId() + "";
        final String uid = et_uid.getText().toString().trim();
        // An empty entry is rejected before the comparison, so a blank field gets its own message.
        if (TextUtils.isEmpty(uid)) {
            ToastUtils.getInstance().showToast("ID不能为空，请先输入ID以确认");
            return;
        }
        if (!TextUtils.equals(uid_save, uid)) {
            ToastUtils.getInstance().showToast("输入有误，请输入当前登录的用户ID");
            return;
        }
        closeAccount(uid);
    }

    private void closeAccount(final String uid) {
        // Second confirmation, showing both nickname and ID. Choosing "no" dismisses this dialog
        // as well, so the user must open it again to retry.
        PopConfirmView.getInstance().setTitle("确认注销以下账号？").setText("昵称:“" + PreferenceManager.getInstance().getUserNickName() + "”\nID:“" + uid + "”").
                setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeAccountFromServer(uid);
                    }
                }).setOnNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }).show(activity);
    }

    private void closeAccountFromServer(String uid) {
        // The loading popup is hidden in both the success and error callbacks, so it never
        // outlives the request.
        PopLoading.getInstance().setText("操作中...").show(activity);
        // The confirmed ID is appended as a uid query parameter to the URL built by ApiUtils.
        String urld = ApiUtils.getApiUserClose("&uid=" + uid);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(urld, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(activity);
                    // Only a false result from showErrorCode counts as success. In that case the
                    // dialog closes and the local session is torn down.
                    if (!MySingleton.showErrorCode(activity, response)) {
                        ToastUtils.getInstance().showToast("操作成功");
                        dismiss();
                        logout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(activity);
                MySingleton.showVolleyError(activity, error);
            }
        });
        // 5000 ms timeout with 0 retries, so the close request is sent exactly once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Clears all local session state and sends the user to the login screen. The floating room is
     * shut first, but only when RoomController says it is active. After that come the heartbeat,
     * stored credentials and counters, menu config, MQTT and the room API. Only then is
     * LoginActivity started.
     */
    private void logout() {
        //退出登录
        if (RoomController.getInstance().isNeedFloat()) {
            RoomController.getInstance().logoutBeforeRoom();
            RoomController.getInstance().setClose(true);
            FloatingLayer.getInstance(MyApplication.applicationContext).close();
            RoomController.getInstance().setNeedFloat(false);
        }

        ChatRepository.getInstance().setLoadingData(false);
        MyApplication.getInstance().removeHeartBeat();
        PreferenceManager2.getInstance().setFirstPayClose(false);
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserTlsSign("");
        // Resetting the ID to 0 means that any later confirm() compares against "0".
        PreferenceManager.getInstance().setUserId(0);
        PreferenceManager.getInstance().setUserVideoAuthentication(0);
        PreferenceManager.getInstance().setUserGender(0);
        PreferenceManager.getInstance().setNoticeUnreadCount(0);
        IndexHelper.getInstance().clearMenuConfig();
        MqttReceiver.getInstance().close();
        RoomApiManager.unInit();
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK is added because the intent starts an activity that then finishes its caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();

        // MainActivity is looked up in the application's activity registry and finished too, so it
        // does not remain behind LoginActivity.
        Activity mainActivity = MyApplication.getInstance().getActivity("MainActivity");
        if (mainActivity != null && !mainActivity.isFinishing()) {
            mainActivity.finish();
        }
    }
}
