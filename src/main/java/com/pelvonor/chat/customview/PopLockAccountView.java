/*
 * Lets a user pick a lock length and type a reason in a full-screen dialog, then sends a lock
 * request for the stored uid. unLockRequest sends a separate unlock request. In show, each of the
 * four option rows sets stop_days and checks its own radio button, and the confirm button runs
 * send, which validates the input before calling request. Both requests show the shared PopLoading
 * while pending and hide it on any reply or error. On a status of ok they run the callback, toast
 * any msg and close this dialog; otherwise they toast err_msg. Set uid and callback before a
 * request goes out.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

public class PopLockAccountView {
    private Dialog win;
    private static PopLockAccountView _instance;
    private Runnable callback;
    /**
     * The default 0 is sent unchanged if setUid is never called.
     */
    private long uid = 0;
    /**
     * This value is sent as the time parameter. -1 means no option is chosen, which send rejects.
     * The four options set 86400 (24*60*60), 604800 (7 times that), 2592000 (30 times that) or 0.
     */
    private int stop_days = -1;

    public static PopLockAccountView getInstance() {
        if (_instance == null)
            _instance = new PopLockAccountView();
        return _instance;
    }

    /**
     * The setters return this for chaining, for example
     * getInstance().setUid(id).setCallback(r).show(activity).
     */
    public PopLockAccountView setUid(long uid) {
        this.uid = uid;
        return this;
    }

    public PopLockAccountView setCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

    public void show(final Context activity) {
        // An existing dialog is discarded so each show builds a fresh layout with no option
        // checked. stop_days is cleared with it until an option is tapped.
        if (win != null && activity instanceof Activity) {
            // If the Activity is finishing, win is kept and not rebuilt, and the show step below
            // is skipped as well.
            if (!((Activity) activity).isFinishing() && win != null && win.getContext() != null) {
                win.dismiss();
                win = null;
            }
        }
        if (win == null) {
            stop_days = -1;
            final ViewGroup layout = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.customview_lock_account_view, null);

            win = new Dialog(activity, R.style.Dialog_Fullscreen); //创建提示框
            win.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
            win.requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
            win.setContentView(layout);
            win.getWindow().setWindowAnimations(R.style.AppBaseTheme); //添加窗口弹出动画

            // Clicks are wired through win after setContentView. The radio buttons are looked up
            // in layout, which holds the same views.
            win.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    send(activity);
                }
            });
            win.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing win makes the next show build a new dialog with stop_days reset to
                    // -1.
                    win.dismiss();
                    win = null;
                }
            });
            win.findViewById(R.id.item1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The rows are separate views rather than one radio group, so each handler
                    // checks its own button and clears the other three by hand.
                    stop_days = 24 * 60 * 60;
                    RadioButton r1 = (RadioButton) layout.findViewById(R.id.img1);
                    r1.setChecked(true);
                    RadioButton r2 = (RadioButton) layout.findViewById(R.id.img2);
                    r2.setChecked(false);
                    RadioButton r3 = (RadioButton) layout.findViewById(R.id.img3);
                    r3.setChecked(false);
                    RadioButton r4 = (RadioButton) layout.findViewById(R.id.img4);
                    r4.setChecked(false);
                }
            });
            win.findViewById(R.id.item2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stop_days = 7 * 24 * 60 * 60;
                    RadioButton r1 = (RadioButton) layout.findViewById(R.id.img1);
                    r1.setChecked(false);
                    RadioButton r2 = (RadioButton) layout.findViewById(R.id.img2);
                    r2.setChecked(true);
                    RadioButton r3 = (RadioButton) layout.findViewById(R.id.img3);
                    r3.setChecked(false);
                    RadioButton r4 = (RadioButton) layout.findViewById(R.id.img4);
                    r4.setChecked(false);
                }
            });
            win.findViewById(R.id.item3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stop_days = 30 * 24 * 60 * 60;
                    RadioButton r1 = (RadioButton) layout.findViewById(R.id.img1);
                    r1.setChecked(false);
                    RadioButton r2 = (RadioButton) layout.findViewById(R.id.img2);
                    r2.setChecked(false);
                    RadioButton r3 = (RadioButton) layout.findViewById(R.id.img3);
                    r3.setChecked(true);
                    RadioButton r4 = (RadioButton) layout.findViewById(R.id.img4);
                    r4.setChecked(false);
                }
            });
            win.findViewById(R.id.item4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Zero is an accepted choice, because send rejects only negative values.
                    stop_days = 0;
                    RadioButton r1 = (RadioButton) layout.findViewById(R.id.img1);
                    r1.setChecked(false);
                    RadioButton r2 = (RadioButton) layout.findViewById(R.id.img2);
                    r2.setChecked(false);
                    RadioButton r3 = (RadioButton) layout.findViewById(R.id.img3);
                    r3.setChecked(false);
                    RadioButton r4 = (RadioButton) layout.findViewById(R.id.img4);
                    r4.setChecked(true);

                }
            });
        }
        if (activity instanceof Activity) {
            if (!((Activity) activity).isFinishing() && !win.isShowing()) {
                win.show();//显示对话框
            }
        }
    }

    private void send(final Context activity) {
        // send is reached only from the confirm button of the current win, so this lookup finds
        // the reason field of the showing dialog.
        EditText etContent = (EditText) win.findViewById(com.lihang.R.id.content);
        String content = etContent.getText().toString();
        // With an empty reason, a toast appears and the method returns. No request is sent and the
        // dialog stays open.
        if (content == null || content.length() == 0 || content.isEmpty()) {
            ToastUtils.getInstance().showToast(activity, "请填写一个原因");
            return;
        }
        // This is checked after the reason, so when both are missing only the reason toast
        // appears.
        if (stop_days < 0) {
            ToastUtils.getInstance().showToast(activity, "请选择一个时长");
            return;
        }
        request(activity, content);
    }

    private void request(final Context activity, String content) {
        // The loader is opened on the same Activity that the response handlers later pass to hide,
        // which hide needs to find and dismiss it.
        PopLoading.getInstance().setText("处理中").show(activity);
        // The reason is free user text placed in the query, so it is URI-encoded. Example: uid 42
        // with the one-day option gives &uid=42&content=<encoded>&time=86400.
        String apiUrl = ApiUtils.getApiUserLock("&uid=" + uid + "&content=" + Uri.encode(content) + "&time=" + stop_days);
        JsonObjectRequest request = new JsonObjectRequest(apiUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The loader is hidden before the reply is parsed, so it goes away on
                            // every reply, including a non-ok status.
                            PopLoading.getInstance().hide(activity);
                            // The status must be exactly the string ok. A reply without a status
                            // counts as a failure.
                            if (response.has("status") && response.getString("status").equals("ok")) {
                                if (callback != null) {
                                    callback.run();
                                }

                                if (response.has("msg")) {
                                    ToastUtils.getInstance().showToast(activity, response.getString("msg"));
                                }
                                // The dialog closes only on success. On failure it stays open with
                                // the user's choices, so the request can be sent again.
                                if (win != null && win.isShowing() && !((Activity) activity).isFinishing()) {
                                    win.dismiss();
                                    win = null;
                                }
                            } else {
                                // A non-ok reply without err_msg gives no feedback beyond hiding
                                // the loader.
                                if (response.has("err_msg") && response.getString("err_msg") != null) {
                                    ToastUtils.getInstance().showToast(activity, response.getString("err_msg"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the loader is hidden. No toast appears and the dialog
                // stays open.
                PopLoading.getInstance().hide(activity);
            }
        });
        // With Volley's policy, each retry adds timeout times the multiplier. With a multiplier of
        // 1 the timeout doubles: 5 s on the first try, then 10 s, 20 s and 40 s over three
        // retries.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        // The request runs on the shared queue, and Volley delivers the listeners above on the
        // main thread.
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * This needs no dialog and no option, and can be called without show. It sends only uid, and
     * on success closes win only if it is showing.
     */
    public void unLockRequest(final Context activity) {
        PopLoading.getInstance().setText("处理中").show(activity);
        String apiUrl = ApiUtils.getApiUserUnlock("&uid=" + uid);
        JsonObjectRequest request = new JsonObjectRequest(apiUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(activity);
                            if (response.has("status") && response.getString("status").equals("ok")) {
                                if (callback != null) {
                                    callback.run();
                                }

                                if (response.has("msg")) {
                                    ToastUtils.getInstance().showToast(activity, response.getString("msg"));
                                }
                                if (win != null && win.isShowing() && !((Activity) activity).isFinishing()) {
                                    win.dismiss();
                                    win = null;
                                }
                            } else {
                                if (response.has("err_msg") && response.getString("err_msg") != null) {
                                    ToastUtils.getInstance().showToast(activity, response.getString("err_msg"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(activity);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
