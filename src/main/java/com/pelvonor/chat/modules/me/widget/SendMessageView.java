/*
 * Shows a centred dialog with a message box and, on confirm, sends the trimmed text for the given
 * uid string to the URL built by ApiUtils.getApiCoinGroup through LkMessageUtil. The reply names
 * recipients in to_uid. Each user in userList whose uid appears there gets a custom text message
 * with the server's returned content through LKMessageSend, and then a success toast and the
 * optional SendMessageResultCallBack follow. show() builds and wires the dialog but does not
 * display it, so showDialog() must be called after it.
 */
package com.pelvonor.chat.modules.me.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.alibaba.fastjson.JSON;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.other.LKMessageSend;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageView {

    private Context context;
    private AppCompatDialog mDialog;

    /**
     * Optional; it is notified only after a reply whose to_uid list is non-empty.
     */
    private SendMessageResultCallBack sendMessageResultCallBack;

    public void setSendMessageResultCallBack(SendMessageResultCallBack sendMessageResultCallBack) {
        this.sendMessageResultCallBack = sendMessageResultCallBack;
    }

    public interface SendMessageResultCallBack {
        void onSendMessageSuccess();
    }

    private EditText et_message;

    public SendMessageView(Context context) {
        this.context = context;
    }

    /**
     * The dialog and its views are built on the first call only, so text typed earlier stays in
     * et_message. The button listeners are replaced on every call, so they use the uids and
     * userList of the latest call.
     */
    public Dialog show(final String uids, final List<User> userList) {
        if (mDialog == null) {
            mDialog = new AppCompatDialog(context, 0);
            Window window = mDialog.getWindow();
            // A transparent window background plus 20dp side padding on the decor view leaves a
            // margin around the layout even though the width is MATCH_PARENT.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int pad = OtherUtils.dpToPx(20);
            window.getDecorView().setPadding(pad, 0, pad, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);
            window.setDimAmount(0.4f);
            // Resizing for the soft keyboard keeps the buttons above it while the user types.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // A touch outside does nothing; the buttons or the back key close the dialog.
            mDialog.setCanceledOnTouchOutside(false);

            mDialog.setContentView(R.layout.send_message_dialog_layout);
        }
        et_message = mDialog.findViewById(R.id.et_message);
        mDialog.findViewById(R.id.cancel).setOnClickListener(v -> {
            mDialog.dismiss();
        });
        mDialog.findViewById(R.id.yes).setOnClickListener(v -> {
            final String myContent = et_message.getText().toString().trim();

            // Whitespace-only input trims to empty, so it is refused here with a toast and the
            // dialog stays open.
            if (TextUtils.isEmpty(myContent)) {
                ToastUtils.getInstance().showToast(context, "消息内容不能为空");
                return;
            }
            // The dialog closes as soon as the request starts, so the outcome is reported later
            // only by toast and callback.
            sendGroup(uids, myContent, userList);
            mDialog.dismiss();
        });

        return mDialog;
    }

    /**
     * Displays the dialog built by show(); before any show() call mDialog is still null, so show()
     * must come first.
     */
    public void showDialog() {
        mDialog.show();
    }

    private void sendGroup(String uids, final String myContent, final List<User> userList) {
        // Only the content is URL-encoded, so an & or = in the message cannot split the query; for
        // example "a&b" goes out as a%26b. uids is inserted as given.
        final String params = "&to_uid=" + uids + "&content=" + Uri.encode(myContent);

        String url = ApiUtils.getApiCoinGroup(params);
        LkMessageUtil.sendLKMessage(context, url, new LKCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // to_uid holds a JSON array of uid strings, and users are matched by
                    // String.valueOf of their uid, so uid 42 matches "42".
                    List<String> resultUids = JSON.parseArray(object.getString("to_uid"), String.class);
                    // An empty list ends here silently, with no messages, no toast and no
                    // callback.
                    if (resultUids != null && resultUids.size() > 0) {
                        // The text sent to each user is the server's content, not the local
                        // myContent.
                        String content = object.getString("content");
                        for (User homeUser : userList) {
                            if (resultUids.contains(String.valueOf(homeUser.getUid()))) {
                                Integer uid = homeUser.getUid();
                                LKMessageSend.getInstance().sendCustomTextMessage(context, content, uid, homeUser.getNickname(), homeUser.getAvatar());
                            }
                        }
                        // The toast and callback follow even when no user in userList matched a
                        // returned uid.
                        ToastUtils.getInstance().showToast(context, "消息发送成功");
                        if (sendMessageResultCallBack != null) {
                            sendMessageResultCallBack.onSendMessageSuccess();
                        }
                    }
                } catch (JSONException e) {
                    // A missing to_uid or content key lands here; the error is only logged, with
                    // no toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Code 6: the server's error has been shown already.
                if (code != 6) {
                    ToastUtils.getInstance().showToast(context, "消息发送失败");
                }
            }
        });
    }
}
