/*
 * Shows a prompt to send one unit of a user's chat gift. On send, it posts a gift-log request and
 * publishes the sent gift to the local message events. setData stores the user, the target id and
 * the listener that send() later reads, and it writes into views bound in onCreate, so the dialog
 * must already be created when setData is called. send() closes the dialog and notifies the
 * listener at once. When the server succeeds, it publishes the gift message and, if the response
 * carries a nonzero effect, asks a hosting ChatActivity to play it.
 */
package com.tencent.qcloud.timchat.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKCustomGiftMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.Interface.ChatSendListener;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickSendGiftDialog extends Dialog implements View.OnClickListener {

    public QuickSendGiftDialog(@NonNull Context context) {
        this(context, R.style.CommonDialogStyle);
    }

    public QuickSendGiftDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected QuickSendGiftDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Filled with the send label and the gift name, for example: <send label> "Rose" x1.
     */
    private static final String DESC_FORMAT = "%s \"%s\" x1";

    private SimpleDraweeView mSdvGift;
    private TextView mTvDesc;
    private TextView mTvPrice;

    private User mUser;
    private ChatSendListener mChatSendListener;
    private String mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_quick_send_gift);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);

        initView();
    }

    public void setData(User user, String userId, ChatSendListener listener) {
        // Returns without storing anything when there is no gift id. After such a call, mUser is
        // still null if nothing was set before, so send() does nothing.
        if (user == null || user.getChat_gift_info() == null || TextUtils.isEmpty(user.getChat_gift_info().getId())) {
            return;
        }

        mChatSendListener = listener;
        mUserId = userId;
        mUser = user;

        mSdvGift.setImageURI(OtherUtils.getFileUrl(OtherUtils.getFileUrl(user.getChat_gift_info().getFilename())));
        mTvPrice.setText(user.getChat_gift_info().getPrice());
        mTvDesc.setText(String.format(DESC_FORMAT, getContext().getString(R.string.send), user.getChat_gift_info().getName()));

        // Clearing the current animation first makes repeated setData calls restart the show
        // animation from its beginning.
        mSdvGift.clearAnimation();
        Animation giftShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_gift_show);
        mSdvGift.startAnimation(giftShowAnim);
    }

    private void initView() {
        mSdvGift = findViewById(R.id.sdv_gift);
        mTvDesc = findViewById(R.id.tv_desc);
        mTvPrice = findViewById(R.id.tv_price);
        findViewById(R.id.tv_close).setOnClickListener(this);
        findViewById(R.id.tv_send).setOnClickListener(this);
    }

    private void send() {
        // Uses the same gift-id check as setData, so a send without valid data stops here before
        // dismissing.
        if (mUser == null || mUser.getChat_gift_info() == null || TextUtils.isEmpty(mUser.getChat_gift_info().getId())) {
            return;
        }

        dismiss();

        // Always sends a single gift with room 0, created_in_id 0 and not hidden, tagged with the
        // quick-gift origin value.
        String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + mUser.getChat_gift_info().getId() + "&to_uid=" + mUserId + "&roomid=0&number=1" + "&created_in=" + CreateInType.CHAT_QUICK_GIFT.getValue() + "&created_in_id=0&hidden=0");

        // The listener is notified before the server answers, so it fires even if the request
        // later fails.
        if (mChatSendListener != null) {
            mChatSendListener.onSendGiftSuc();
        }
        // The gift message is built from the stored user's nickname, avatar and uid and starts in
        // the Sending state.
        LKCustomGiftMessage customGiftMessage = new LKCustomGiftMessage(mUser.getNickname(), mUser.getAvatar(), mUser.getUid());
        LKMessage msg = customGiftMessage.getMessage();
        msg.setState(LKMessageStatus.Sending);

        LkMessageUtil.sendLKMessage(getContext(), url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String desc) {
                // A CallBack_ERROR_STATUS_MSG code shows no toast. The error-response code and
                // every other code show the network message.
                if (code == LKCallBack.CALLBACK_ERROR_ERRORRESPONSE) {
                    ToastUtils.getInstance().showToast(getContext(), getContext().getString(R.string.network_is_not_available));
                } else if (code == LKCallBack.CallBack_ERROR_STATUS_MSG) {
                } else {
                    ToastUtils.getInstance().showToast(getContext(), getContext().getString(R.string.network_is_not_available));
                }
                dismiss();
            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // The coin data is read at msg.data.coin_log under the current user's id. If
                    // any key on that path is missing, a JSONException jumps to the catch block,
                    // and none of the message events below are published.
                    JSONObject coin_log = result.getJSONObject("msg").getJSONObject("data").getJSONObject("coin_log");
                    JSONObject coinData = coin_log.getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId()));
                    if (coinData.has("has_coins")) {
                        long hasCoins = coinData.getLong("has_coins");
                    }

                    dismiss();
                    // The message is published while still Sending, then updated from the server
                    // result, and then a null event is published. The saved chat-message form goes
                    // to the conversation event stream.
                    LKMessageEvent.getInstance().onNewMessage(msg);
                    customGiftMessage.setLKCustomGiftMessageSuccess(result);
                    LKMessageEvent.getInstance().onNewMessage(null);

                    LKMessageSave messageSave = new LKMessageSave(msg, 0);
                    LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());


                    GiftList.GiftItem giftItem = JSON.parseObject(result.toString(), GiftList.GiftItem.class);
                    // An effect plays only when effect_pic is non-empty and effect_length is
                    // non-empty and not "0". The parsed gift must also have an effect_pic, and the
                    // dialog's context must be a ChatActivity. For example, effect_length "0"
                    // plays nothing.
                    if (result.has("effect_pic") && !TextUtils.isEmpty(result.optString("effect_pic")) && result.has("effect_length") && !TextUtils.isEmpty(result.optString("effect_length")) && !TextUtils.equals("0", result.optString("effect_length"))) {
                        if (giftItem != null && !TextUtils.isEmpty(giftItem.getEffect_pic()) && getContext() instanceof ChatActivity) {
                            ((ChatActivity) getContext()).showGiftEffect(giftItem);
                        }
                    } else {
                        if (getContext() instanceof ChatActivity) {

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The close button only dismisses. The send button runs send(), which dismisses by itself.
        int id = v.getId();
        if (id == R.id.tv_close) {
            dismiss();

        } else if (id == R.id.tv_send) {
            send();
        }
    }
}
