/*
 * Holds one process-wide Volley request queue, backed by VolleyOkHttp3Stack, and the error
 * handling its callers share. Requests enter through sendRequest, which first replaces the retry
 * policy, or through addToRequestQueue, which keeps it. Volley failures become toasts with a
 * numeric suffix. JSON responses whose status is not ok are routed by err_code to dialogs,
 * screens, toasts or preference changes. The need_captcha code opens the captcha dialog, whose
 * verified ticket is passed to UserHelper together with the route and key from the response; the
 * instance keeps at most one such dialog in its field.
 */
package com.pelvonor.chat.http;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.captcha.CaptchaListener;
import com.pelvonor.chat.modules.face.RealCertificationActivity;
import com.pelvonor.chat.modules.me.AuthNameActivity2;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.new_user.MassTextingCustomActivity;
import com.pelvonor.chat.modules.noble.GoodPayItem;
import com.pelvonor.chat.modules.noble.dialog.NoCoinDialog;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.widgets.AuthDialog;
import com.pelvonor.chat.modules.videoauth.AuthVideoListActivity;
import com.pelvonor.chat.modules.widgets.SelectDialog;
import com.pelvonor.chat.utils.ErrorUtil;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class MySingleton {

    /**
     * Lazy holder: the nested class is initialised on the first getInstance call, and class
     * initialisation runs once, so exactly one MySingleton is built without explicit locking.
     */
    private static final class SingletonHolder{
    	private static final MySingleton INSTANCE = new MySingleton();
    }

    public static final MySingleton getInstance(){
    	return SingletonHolder.INSTANCE;
    }

    private RequestQueue mRequestQueue;

    private MySingleton() {
        super();
    }

    /**
     * The queue is created on first use from the application context, so it outlives any activity.
     * Every later call returns the same queue, and all its traffic goes through VolleyOkHttp3Stack
     * with a fresh OkHttpClient.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(MyApplication.applicationContext, new VolleyOkHttp3Stack(new OkHttpClient()));
        }
        return mRequestQueue;
    }

    public void sendRequest(Request request) {
        // This overwrites whatever retry policy the request had: 5000 ms first timeout, 3 retries
        // and a backoff multiplier of 1.0. Volley grows the timeout by timeout times multiplier on
        // each retry, so the four attempts wait 5000, 10000, 20000 and 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        getRequestQueue().add(request);
    }

    /**
     * Adds the request as is, keeping its own retry policy, unlike sendRequest.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If no request was ever sent, the queue does not exist yet and there is nothing to
        // cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Shows a toast for a failed Volley request. With a null context it falls back to the activity
     * currently on top, which must then exist.
     */
    public static void showVolleyError(Context context, VolleyError error) {

        error.printStackTrace();
        if (context == null) {
            context = MyApplication.getInstance().getTopAct();
        }
        // Having no HTTP response at all is reported as missing network, whatever the error class.
        // A timeout without a response therefore shows the no-network tip rather than code (002).
        if (error.networkResponse == null) {
            ToastUtils.getInstance().showToast(context.getString(R.string.no_network_tips));
        } else {
            String code = "(005)";
            // Order matters: in Volley, NoConnectionError is a subclass of NetworkError, so
            // testing NetworkError first would turn (001) into (004). Example: a ServerError with
            // a response shows the net_not_good text followed by (003), and an unlisted subclass
            // keeps (005).
            if (error instanceof NoConnectionError) {
                code = "(001)";
            } else if (error instanceof TimeoutError) {
                code = "(002)";
            } else if (error instanceof ServerError) {
                code = "(003)";
            } else if (error instanceof NetworkError) {
                code = "(004)";
            }
            ToastUtils.getInstance().showToast(context.getString(R.string.net_not_good) + code);
        }
    }

    /**
     * Uses the same class-to-code mapping as showVolleyError but skips the networkResponse check,
     * and returns the text instead of showing it.
     */
    public static String getVolleyErrorDesc(VolleyError error) {
        String code = "(005)";
        if (error instanceof NoConnectionError) {
            code = "(001)";
        } else if (error instanceof TimeoutError) {
            code = "(002)";
        } else if (error instanceof ServerError) {
            code = "(003)";
        } else if (error instanceof NetworkError) {
            code = "(004)";
        }
        // Resolves the string through the top activity, so one must be present.
        return MyApplication.getInstance().getTopAct().getString(R.string.net_not_good) + code;
    }

    public static boolean showErrorCode(final Context context, JSONObject response) {
        return showErrorCode(context, response, "");
    }

    public static boolean showErrorCode(final Context context, JSONObject response, String source) {
        return showErrorCode(context, response, source, null);
    }
    /**
     * Returns true when the response carried a non-ok status with an err_code, meaning the error
     * was shown or acted on here. Returns false when there was nothing to handle or an exception
     * was thrown while handling. The shorter overloads pass an empty source, which only the
     * no_coin recharge view uses, and no listener.
     */
    public static boolean showErrorCode(final Context context, JSONObject response, String source
            , RequestErrorListener errorListener) {
        try {
            // A response without a status field counts as success, as does a status of exactly ok;
            // the comparison is case-sensitive.
            if (response.has("status") && !response.getString("status").equals("ok")) {
                if (response.has("err_code")) {
                    String err_code = response.getString("err_code");
                    String err_msg = response.has("err_msg") ? response.getString("err_msg") : "";
                    // The listener hears about every handled error code before any of the
                    // code-specific UI below runs, including the token error that returns early.
                    if (errorListener != null) {
                        errorListener.onResponseError(response);
                    }
                    // err_code is matched ignoring case, except for dialog, which must match
                    // exactly.
                    if (err_code.equalsIgnoreCase("uid_or_token_err")) {
                        ErrorUtil.tokenError(context, err_msg);
                        return true;
                    } else if (err_code.equalsIgnoreCase("no_coin")) {
                        // Reads err_msg with getString, which throws when the field is absent; the
                        // catch below then makes the method return false.
                        OnekeyRechargeView.getInstance()
                                .setMsg(response.getString("err_msg"))
                                .show(MyApplication.getInstance().getTopAct(), source);
                        return true;
                    } else if (err_code.equalsIgnoreCase("no_coin_to_noble")) {
                        // err_msg_detail is read as JSON text and parsed by fastjson into the
                        // GoodPayItem given to the dialog.
                        GoodPayItem item = JSON.parseObject(response.optString("err_msg_detail"), GoodPayItem.class);
                        NoCoinDialog.getInstance(context).setDescribe(response.getString("err_msg")).setData(item).show();
                        return true;
                    } else if (err_code.equalsIgnoreCase("not_enough")) {
                        PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview)
                                .setTitle("提示")
                                .setText(err_msg, true)
                                .setNoText(context.getString(R.string.cancel))
                                .setYesText("去邀请")
                                .setYesClickListener(view -> context.startActivity(new Intent(context, ApprenticeActivity.class)))
                                .show(context);
                    } else if ("stop".equalsIgnoreCase(err_code)) {
                        // Only turns off a stored flag: nothing is shown, yet the method still
                        // returns true.
                        PreferenceManager.getInstance().setNeedQueryAvchatInfo(false);
                        Log.w("MySingleton", "showErrorCode: setNeedQueryAvchatInfo(false)");
                    } else if ("inviter_error".equalsIgnoreCase(err_code)) {
                        ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                    } else if ("user_block".equalsIgnoreCase(err_code)) {
                        ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                        // In a room screen, the current user's own microphone is also closed,
                        // found through the room controller; outside a room only the toast
                        // appears.
                        if (context instanceof BaseRoomActivity) {
                            // 房间场景,关闭麦克
                            BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
                            if (helper != null) {
                                helper.closeUserMic(PreferenceManager.getInstance().getUserId());
                            }
                        }
                    } else if (err_code.equalsIgnoreCase("need_vip")) {
                        PopConfirmView.getInstance().setText(err_msg)
                                .setYesClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, RechargeActivity.class);
                                        // The vip action of the dialog code below sends the same
                                        // pagerPosition extra of 1.
                                        intent.putExtra("pagerPosition", 1);
                                        context.startActivity(intent);
                                    }
                                })
                                .setYesText("升级VIP")
                                .show(context);
                    } else if (err_code.equalsIgnoreCase("no_auth")) {
                        AuthDialog dialog = new AuthDialog(context);
                        // A show_phone value of 1 is passed as true; an absent field or any other
                        // number gives false.
                        dialog.show(response.optInt("show_phone", 0) == 1);
                    } else if ("no_full_auth".equalsIgnoreCase(err_code)) {
                        SelectDialog.Builder(context)
                                .setTitle("实名认证")
                                .setMessage("实名认证完成后才能速配")
                                .setPositiveButtonText("去实名")
                                .setOnSelectedListener((selectId, isOk) -> {
                                    if (selectId == 1) {
                                        context.startActivity(new Intent(context, AuthNameActivity2.class));
                                    }
                                })
                                .build()
                                .show();
                    } else if (err_code.equalsIgnoreCase("no_pre_auth")) {
                        AuthDialog dialog = new AuthDialog(context);
                        dialog.show(response.optInt("show_phone", 0) == 1, response.optString("err_title"), response.optString("err_hint"));
                    } else if (err_code.equalsIgnoreCase("go_greet_seeting")) {
                        // Starts the screen from the top activity rather than the given context,
                        // so it works even when context is not an activity.
                        MyApplication.getInstance().getTopAct().startActivity(new Intent(MyApplication.getInstance().getTopAct(), MassTextingCustomActivity.class));
                    } else if (err_code.equalsIgnoreCase("is_not_auth")) {
                        // An empty server message is replaced by the local verify-your-identity
                        // text.
                        if (TextUtils.isEmpty(err_msg)) {
                            err_msg = context.getString(R.string.verify_your_identity_firstly);
                        }
                        PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2).setText(err_msg).setYesText(context.getString(R.string.go_authenticate)).setYesClickListener(new NoDoubleClickListener(500) {
                            @Override
                            public void onNoDoubleClick(View v) {
                                MyApplication.getInstance().getTopAct().startActivity(new Intent(context, RealCertificationActivity.class));
                            }
                        }).show(context);
                    } else if (err_code.equalsIgnoreCase("pay_limit")) {
                        PopConfirmView.getInstance().setTitle("提示").setLayoutId(R.layout.action_rule_popconfirmview).setText(err_msg).setNoText("").setYesText("知道了").setNoAutoDismiss().show(context);
                    } else if ("need_captcha".equalsIgnoreCase(err_code)) {
                        // The captcha needs an activity to host its dialog; from any other context
                        // nothing happens here, but the method still returns true. err_msg_detail
                        // must be an object with route and key, or getJSONObject throws and the
                        // method returns false.
                        if (context instanceof Activity) {
                            JSONObject detail = response.getJSONObject("err_msg_detail");
                            String route = detail.getString("route");
                            String key = detail.getString("key");
                            // An empty appid is passed. The route and key travel with the dialog
                            // and are sent back after verification.
                            getInstance().showTCaptchaDialog(context, "", route, key);
                        }
                    } else if ("update".equalsIgnoreCase(err_code)) {
                        if (context instanceof Activity) {
                            // The update check likewise runs only with an activity context.
                            CheckUpdateVersionHelper.checkUpdateByNet((Activity) context);
                        }
                    } else if (TextUtils.equals(err_code, "dialog")) {
                        if (context instanceof Activity) {
                            String txt = response.optString("err_msg_detail");
                            String action = response.optString("action");
                            String button_txt = response.optString("button_text");
                            String cancer = response.optString("cancel_text");
                            if (cancer == null) cancer = "";
                            // The action field picks the screen opened by the confirm button:
                            // live, vip, invite or auth/video. Any other value opens nothing.
                            PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2).setNoText(cancer).setText(txt).setYesText(button_txt).setYesClickListener(v -> {
                                if (TextUtils.equals(action, "live")) {
                                    RoomController.getInstance().startLiveRoom(context);
                                } else if (TextUtils.equals(action, "vip")) {
                                    context.startActivity(new Intent(context, RechargeActivity.class).putExtra("pagerPosition", 1));
                                } else if (TextUtils.equals(action, "invite")) {
                                    context.startActivity(new Intent(context, ApprenticeActivity.class));
                                } else if (TextUtils.equals(action, "auth/video")) {
                                    context.startActivity(new Intent(context, AuthVideoListActivity.class));
                                }
                            }).show(context);
                        } else {
                            // Without an activity, the dialog code degrades to a plain toast of
                            // err_msg.
                            if (!TextUtils.isEmpty(err_msg)) {
                                ToastUtils.getInstance().showToast(context, err_msg, 0).show();
                            }
                        }
                    } else {
                        // Unknown codes fall back to showing err_msg as a toast. An empty message
                        // shows nothing, yet the code still counts as handled.
                        if (!TextUtils.isEmpty(err_msg)) {
                            ToastUtils.getInstance().showToast(context, err_msg, 0).show();
                        }
                    }
                } else {
                    // A non-ok status without err_code is left for the caller.
                    return false;
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, such as a missing required field, possibly after part
        // of the handling already ran.
        return false;
    }
    public interface RequestErrorListener {
        void onResponseError(JSONObject response);
    }

    /**
     * 切图验证码对话框
     */
    private TCaptchaDialog dialog;

    /**
     * 显示切图验证码对话框
     *
     * @param context 当前Avtivity
     * @param appid   appid
     * @param route   自定义参数
     * @param key     自定义参数
     */
    public void showTCaptchaDialog(final Context context, String appid, final String route, final String key) {
        showTCaptchaDialog(context, appid, route, key, null);
    }

    /**
     * Dismisses any captcha dialog still open and replaces it, so the field refers to at most one
     * live dialog. With a listener, the verification result goes to the listener; without one, it
     * goes to UserHelper.needCaptcha along with route and key.
     */
    public void showTCaptchaDialog(final Context context, String appid, final String route, final String key, final CaptchaListener listener) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new TCaptchaDialog(context, true, cancelListener, "YOUR_CAPTCHA_APP_ID", new TCaptchaVerifyListener() {
                @Override
                public void onVerifyCallback(JSONObject jsonResult) {
                    try {
                        int ret = jsonResult.getInt("ret");
                        // A ret of 0 means verified, -1001 means the captcha failed to load, and
                        // any other value is treated as failed or closed.
                        if (ret == 0) {
                            // 验证成功
                            String info = String.format("验证成功:%s", jsonResult.toString());
                            String webAppid = jsonResult.getString("appid");
                            String ticket = jsonResult.getString("ticket");
                            String randstr = jsonResult.getString("randstr");
                            // A caller-supplied listener takes over completely: the return skips
                            // the UserHelper call.
                            if (listener != null) {
                                listener.onSuccess(webAppid, ticket, randstr);
                                return;
                            }
                            UserHelper.getInstance().needCaptcha(context, webAppid, route, key, ticket, randstr);
                        } else if (ret == -1001) {
                            // 验证码加载错误
                            String info = String.format("验证码加载错误:%s", jsonResult.toString());
                            ToastUtils.getInstance().showToast(MyApplication.applicationContext, "安全验证发生意外，请重试一下");
                        } else {
                            String info = String.format("用戶(可能)关闭验证码未验证成功:%s", jsonResult.toString());
                            ToastUtils.getInstance().showToast(MyApplication.applicationContext, "安全验证未通过，或被取消，请重试");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, null);
            // Clears the field only if the dismissed dialog is still the current one. Dismissing
            // an older dialog after a new one has been assigned must not drop the new reference.
            dialog.setOnDismissListener(d -> {
                if (dialog == d) {
                    dialog = null;
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static and shared by every dialog, this listener only reports cancellation. It leaves the
     * dialog field alone, since Android's cancel also dismisses and the dismiss listener handles
     * the field.
     */
    private static DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            ToastUtils.getInstance().showToast(MyApplication.applicationContext, "安全验证未通过，或被取消");
        }
    };
}
