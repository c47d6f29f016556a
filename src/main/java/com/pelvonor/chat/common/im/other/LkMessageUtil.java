/*
 * Turns chat messages into short preview strings and sends IM-related HTTP requests through the
 * shared Volley queue. The three summary methods branch on a message's numeric type or string data
 * type and fill labels from resources of the activity returned by MyApplication.getTopAct(), so a
 * top activity must exist when they run. The two getGiftSummary overloads share one pattern: a
 * received or sent prefix chosen by comparing the recipient id with the current user id. The three
 * sendLKMessage overloads build a GET or POST request with the same retry policy, turn server
 * replies into LKCallBack success or error calls, and may show dialogs for some server error
 * codes.
 */
package com.pelvonor.chat.common.im.other;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.me.AuthNameActivity2;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.model.NoticeText;
import com.tencent.qcloud.timchat.ui.CannotSendPhotoGuideDialog;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LkMessageUtil {
    /**
     * Log tag, used only by the plain GET overload when it logs each raw response.
     */
    public static final String TAG = "LkMessageUtil";

    /**
     * 通知栏显示的消息摘要
     */
    public static String getMessageSummaryForNotification(LKMessage msg) {
        String summary = "";

        // Labels are read through the current top activity, so every getString call below needs it
        // to be non-null.
        MyApplication myApplication = MyApplication.getInstance();
        Context context = myApplication.getTopAct();
        // Maps each numeric type to a bracketed label; for example, type 16 gives "[表情]", and any
        // type not listed falls through to the raw content.
        switch (msg.getMsg_type()) {
            case 15:
                summary = "[语音]";
                break;
            case 16:
                summary = "[表情]";
                break;
            // Type 17 returns at once, skipping the shared return; a null formatted string from
            // NoticeText becomes "" so the caller never gets null here.
            case 17: {
                NoticeText noticeText = new NoticeText(msg.getCustom_content());
                String formatString = noticeText.getFromateString();
                if (formatString == null) {
                    formatString = "";
                }
                return formatString;
            }
            case 18:
                summary = "[" + context.getString(R.string.picture) + "]";
                break;
            case 19:
                summary = "[视频]";
                break;
            case 2:
                summary = getGiftSummary(msg);
                break;
            case 20:
                summary = "[" + context.getString(R.string.video_call) + "]";
                break;
            case 21:
                summary = "[邀请速配]";
                break;
            case 22:
                summary = String.format("[%s]", context.getString(R.string.come_and_talk_to_me));
                break;
            case 23:
                summary = "<font color='#FF538D'></font>";
                break;
            case 24:
                summary = String.format("[%s]", myApplication.getTopAct().getString(R.string.transfer));
                break;
            case 3:
                // An av_chat_type of 0 picks the voice-call label and any other value picks
                // video-call; the message text is then appended, so content "01:20" gives "[<voice
                // call label>]01:20".
                if (msg.getAv_chat_type() == 0) {
                    summary = String.format("[%s]", context.getString(R.string.voice_call)) + msg.getMsg_content();
                } else {
                    summary = String.format("[%s]", context.getString(R.string.video_call)) + msg.getMsg_content();
                }
                break;
            case 4:
                summary = "[私照]";
                break;
            case 5:
                summary = "[" + context.getString(R.string.video) + "]";
                break;
            default:
                // Returns whatever getMsg_content gives, which may itself be null or empty.
                summary = msg.getMsg_content();
                break;
        }

        return summary;
    }

    /**
     * 最后一条消息的摘要
     */
    public static String getLastMessageSummary(LKMessage msg) {
        // Same mapping as the notification summary, but several labels differ: some are fixed
        // strings instead of resources, type 3 is always "[av_chat]", and type 25 is handled only
        // here.
        String summary = "";
        MyApplication myApplication = MyApplication.getInstance();
        Context context = myApplication.getTopAct();
        switch (msg.getMsg_type()) {
            case 15:
                summary = "[语音]";
                break;
            case 16:
                summary = "[表情]";
                break;
            case 17: {
                NoticeText noticeText = new NoticeText(msg.getCustom_content());
                String formatString = noticeText.getFromateString();
                if (formatString == null) {
                    formatString = "";
                }
                // Returns early, like the notification path, and turns a null format string into
                // "".
                return formatString;
            }
            case 18:
                summary = "[图片]";
                break;
            case 19:
                summary = "[视频]";
                break;
            case 2:
                summary = getGiftSummary(msg);
                break;
            case 20:
                summary = "[视频通话]";
                break;
            case 21:
                summary = String.format("[%s]", context.getString(R.string.invitation_to_match));
                break;
            case 22:
                summary = String.format("[%s]", context.getString(R.string.come_and_talk_to_me));
                break;
            case 23:
                summary = "<font color='#FF538D'>[对方发来搭讪礼物]</font>";
                break;
            case 24:
                //转账
                summary = String.format("[%s]", myApplication.getTopAct().getString(R.string.transfer));
                break;
            case 25:
                summary = "[砸蛋]";
                break;
            case 3:
                summary = "[av_chat]";
                break;
            case 4:
                summary = "[私照]";
                break;
            case 5:
                summary = "[私密视频]";
                break;
            default:
                summary = msg.getMsg_content();
                break;
        }

        return summary;
    }

    /**
     * 信箱最后一条消息
     */
    public static String getMsgBoxLastMessageSummary(LKChatMessage chatMessage) {
        MyApplication myApplication = MyApplication.getInstance();
        Context context = myApplication.getTopAct();
        // With no last message, or with an empty data type, the result is the raw content, or ""
        // when that content is empty or the message is missing.
        if (chatMessage.getLast_msg() == null || TextUtils.isEmpty(chatMessage.getLast_msg().getData_type())) {
            return chatMessage.getLast_msg() == null || TextUtils.isEmpty(chatMessage.getLast_msg().getContent()) ? "" : chatMessage.getLast_msg().getContent();
        } else {
            String data_type = chatMessage.getLast_msg().getData_type();
            String last_msg = "";

            // Reached only with a non-empty data_type, so the string switch cannot throw on null;
            // unknown types fall back to the message content.
            switch (data_type) {
                case "picture":
                    last_msg = "[picture]";
                    break;
                case "gift":
                    last_msg = getGiftSummary(chatMessage);
                    break;
                case "private_video":
                    last_msg = "[video]";
                    break;
                case "video_chat_tips":
                    last_msg = "[video_chat_tips]";
                    break;
                case "av_chat":
                    last_msg = "[av_chat]";
                    break;
                case "chat_egg":
                    last_msg = "[砸蛋]";
                    break;
                default:
                    last_msg = chatMessage.getLast_msg().getContent();
                    break;
            }

            return last_msg;
        }
    }

    /**
     * Uses the recipient id of the last message: if it equals the logged-in user's id the gift
     * counts as received, otherwise as sent. The gift name is put in brackets, so a received gift
     * named Rose reads "<have_got_gift>[Rose]".
     */
    private static String getGiftSummary(LKChatMessage chatMessage) {
        if (chatMessage != null && chatMessage.getLast_msg() != null) {
            StringBuilder gift = new StringBuilder();
            if (chatMessage.getLast_msg().getTo_uid() == PreferenceManager.getInstance().getUserId()) {
                gift.append(String.format("%s[", MyApplication.getInstance().getTopAct().getString(R.string.have_got_gift)));
            } else {
                gift.append(String.format("%s[", MyApplication.getInstance().getTopAct().getString(R.string.sent_out)));
            }
            gift.append(chatMessage.getLast_msg().getGift_name()).append("]");
            return gift.toString();
        } else {
            // With no message or no last message, only the generic bracketed gift label is
            // returned.
            return String.format("[%s]", MyApplication.getInstance().getTopAct().getString(R.string.gift));
        }

    }

    /**
     * Same received or sent logic as the chat-box overload, but the gift name comes from the
     * message's gift log.
     */
    private static String getGiftSummary(LKMessage msg) {
        if (msg != null) {
            StringBuilder gift = new StringBuilder();
            if (msg.getTo_uid() == PreferenceManager.getInstance().getUserId()) {
                gift.append(String.format("%s[", MyApplication.getInstance().getTopAct().getString(R.string.have_got_gift)));
            } else {
                gift.append(String.format("%s[", MyApplication.getInstance().getTopAct().getString(R.string.sent_out)));
            }
            gift.append(msg.getGift_log().getName()).append("]");
            return gift.toString();
        } else {
            return String.format("[%s]", MyApplication.getInstance().getTopAct().getString(R.string.gift));
        }

    }

    /**
     * 草稿
     */
    public static String getDraft(String msg) {
        return String.format("[%s]", MyApplication.getInstance().getTopAct().getString(R.string.draft)) + msg;
    }


    /**
     * With a null body Volley sends this as a GET. A reply whose status is exactly "err" becomes
     * CALLBACK_ERROR_NO_USER; any other reply, including one with no status, goes to onSuccess.
     */
    public static void sendLKMessage(String requestUrl, final LKCallBack<JSONObject> callBack) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(requestUrl, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.w(TAG, response.toString());
                    if (response.has("status") && response.getString("status").equals("err")) {
                        callBack.onError(LKCallBack.CALLBACK_ERROR_NO_USER, "CALLBACK_ERROR_NO_USER");
                    } else {
                        callBack.onSuccess(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Network, timeout and HTTP failures reach the caller as
                // CALLBACK_ERROR_ERRORRESPONSE, with the Volley error text appended.
                callBack.onError(LKCallBack.CALLBACK_ERROR_ERRORRESPONSE, "Response:error:" + error);
            }
        });
        // Volley's policy starts at a 5000 ms timeout and retries up to 3 times, adding the
        // current timeout times 1.0 on each retry: 5000, 10000, 20000, then 40000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        // Add the request to the RequestQueue.
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * GET 请求，处理服务端返回的错误码
     */
    public static void sendLKMessage(final Context context, final String requestUrl, final LKCallBack<JSONObject> callBack) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(requestUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    // The special handling runs only when both err_code and err_msg are present;
                    // otherwise the reply goes straight to the status check below.
                    if (response.has("err_code") && response.has("err_msg")) {
                        final String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        // For no_auth, the reply only opens a confirm dialog whose yes button
                        // starts AuthNameActivity2; it returns without calling the callback at
                        // all.
                        if (err_code.equals("no_auth")) {
                            PopConfirmView.getInstance().setTitle("提示").setText(err_msg).setYesClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, AuthNameActivity2.class));
                                }
                            }).setYesText("去认证").show(context);
                            return;
                        } else if (err_code.equals("no_follow")) {
                            // For no_follow, the caller is told of the error first; the dialog
                            // then lets the user follow, and NoDoubleClickListener(1000) is given
                            // a 1000 ms window against repeated taps that could send duplicate
                            // follow requests.
                            callBack.onError(LKCallBack.CallBack_ERROR_STATUS_MSG, "status:error");
                            PopConfirmView.getInstance().setTitle("提示").setText(err_msg).setYesText("关注").setYesClickListener(new NoDoubleClickListener(1000) {
                                @Override
                                public void onNoDoubleClick(View v) {
                                    userFavCreate(context, response);
                                }
                            }).show(context);
                            return;
                        } else if (err_code.equals("need_friend")) {
                            // For need_friend, the error reaches the caller every time, but the
                            // guide dialog appears only when the context is a ChatActivity; its
                            // listener asks that activity to send a gift with type 1.
                            callBack.onError(LKCallBack.CallBack_ERROR_STATUS_MSG, "status:error");
                            if(context instanceof ChatActivity){
                                String identify = ((ChatActivity) context).getIdentify();

                                CannotSendPhotoGuideDialog cannotSendPhotoGuideDialog = new CannotSendPhotoGuideDialog(context, identify);
                                cannotSendPhotoGuideDialog.setFriendFunctionLimitListener(() -> {
                                    //发送礼物
                                    ((ChatActivity)context).sendGiftWithType(1);
                                });
                                cannotSendPhotoGuideDialog.show();

                            }
                            return;
                        }
                    }

                    // Used as: when showErrorCode returns true the reply counts as an error shown
                    // to the user (STATUS_MSG); otherwise only a status of exactly "ok" is a
                    // success.
                    if (!MySingleton.showErrorCode(context, response)) {
                        if (response.has("status") && response.getString("status").equals("ok")) {
                            callBack.onSuccess(response);
                        } else {
                            callBack.onError(LKCallBack.CallBack_ERROR_STATUS, "status:error");
                        }
                    } else {
                        callBack.onError(LKCallBack.CallBack_ERROR_STATUS_MSG, "status:error");
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply, such as a wrong JSON type, reaches
                    // the caller as CallBack_ERROR_JSON.
                    e.printStackTrace();
                    callBack.onError(LKCallBack.CallBack_ERROR_JSON, "Exception:" + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                callBack.onError(LKCallBack.CALLBACK_ERROR_ERRORRESPONSE, "Response:error:" + error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                3, 1.0f));
// Add the request to the RequestQueue.
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Sends a follow request for the user named in the error reply; it expects an err_msg_detail
     * object whose to_uid is the user to follow.
     */
    private static void userFavCreate(Context context, JSONObject response) {
        // Builds the query fragment from to_uid; a to_uid of 123 gives "&fuid=123", which ApiUtils
        // turns into the full URL.
        String params = "&fuid=" + response.optJSONObject("err_msg_detail").optString("to_uid");
        String api = ApiUtils.getApiUserFavCreate(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(api,
                null, response1 -> {
                    try {
                        // After a success, a ChatActivity.MessageEvent is posted on the default
                        // EventBus and a success toast is shown; failures are only printed and
                        // never reach the original callback.
                        if (!MySingleton.showErrorCode(context, response1)) {
                            EventBus.getDefault().post(new ChatActivity.MessageEvent());
                            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.succeed));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, volleyError -> {
            volleyError.printStackTrace();

        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
// Add the request to the RequestQueue.
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * POST 请求带参数，处理服务端返回的错误码
     */
    public static void sendLKMessage(final Context context, final String requestUrl, Map<String, String> params, final LKCallBack<JSONObject> callBack) {
        NormalPostRequest jsonObjectRequest = new NormalPostRequest(requestUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    if (response.has("err_code") && response.has("err_msg")) {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        if (err_code.equals("no_auth")) {
                            PopConfirmView.getInstance().setText(err_msg).setYesClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, AuthNameActivity2.class));
                                }
                            }).setYesText("去认证").show(context);
                            return;
                        } else if (err_code.equals("need_friend")) {
                            callBack.onError(LKCallBack.CallBack_ERROR_STATUS_MSG, "status:error");
                            if(context instanceof ChatActivity)
                            {
                                String identify = ((ChatActivity) context).getIdentify();

                                CannotSendPhotoGuideDialog cannotSendPhotoGuideDialog = new CannotSendPhotoGuideDialog(context, identify);
                                cannotSendPhotoGuideDialog.setFriendFunctionLimitListener(() -> {
                                    //发送礼物
                                    ((ChatActivity)context).sendGiftWithType(1);
                                });
                                cannotSendPhotoGuideDialog.show();

                            }
                            return;
                        }
                    }
                    if (!MySingleton.showErrorCode(context, response)) {
                        if (response.has("status") && response.getString("status").equals("ok")) {
                            callBack.onSuccess(response);
                        } else {
                            callBack.onError(LKCallBack.CallBack_ERROR_STATUS, "status1:error");
                        }
                    } else {
                        // The messages "status1:error" and "status2:error" tell a non-ok status
                        // apart from an error that showErrorCode has already shown.
                        callBack.onError(LKCallBack.CallBack_ERROR_STATUS, "status2:error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onError(LKCallBack.CallBack_ERROR_JSON, "Exception:" + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                callBack.onError(LKCallBack.CALLBACK_ERROR_ERRORRESPONSE, "Response:error:" + error);
            }
        }, params);
        // Uses the same 5000 ms, 3 retry, 1.0 multiplier policy as the other requests; for a POST,
        // a retry can send the params again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                3, 1.0f));
// Add the request to the RequestQueue.
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


}
