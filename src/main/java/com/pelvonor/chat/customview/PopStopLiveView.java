/*
 * Lets a user stop a room for 1, 7, 30 or 365 days with a reason and sends the choice to the
 * room-stop API. A caller sets the room through setRoomId and calls show, which builds the dialog.
 * In the dialog, each of four option rows sets stop_days and checks its own radio button. The yes
 * button reads the text field and passes it to request, which reports the server's answer in a
 * toast. On success request also dismisses and nulls the dialog.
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

/**
 * Single shared dialog for stopping a room for a chosen number of days. room_id carries over
 * between shows; each new dialog starts again at 7 days with no option checked.
 */
public class PopStopLiveView {

    private static PopStopLiveView _instance = null;
    private Dialog win;
    /**
     * Sent to the server as the uid parameter.
     */
    private int room_id = 0;
    private int stop_days = 7;

    public static PopStopLiveView getInstance() {
        if (_instance == null) {
            _instance = new PopStopLiveView();
        }
        return _instance;
    }

    public PopStopLiveView setRoomId(int room_id) {
        this.room_id = room_id;
        return this;
    }

    public void show(final Context context) {

        // As in the report dialog, a live Activity context causes the old dialog to be dropped and
        // rebuilt, so the selection and typed text are reset.
        if (win != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            if (win.getContext() != null) {
                win.dismiss();
                win = null;
            }
        }

        if (win == null) {
            // The day count is reset only when a new dialog is built, matching its fresh views.
            stop_days = 7;
            final ViewGroup customView = (ViewGroup) LayoutInflater.from(context)
                    .inflate(R.layout.customview_stop_live_view, null);
            win = new Dialog(context, R.style.Dialog_Fullscreen);
            win.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            win.requestWindowFeature(Window.FEATURE_NO_TITLE);
            win.setContentView(customView);
            win.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            win.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send(context);
                }
            });
            win.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    win.dismiss();
                }
            });
            win.findViewById(R.id.item1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each of the four handlers sets all four buttons explicitly, so exactly one
                    // ends up checked after any tap.
                    stop_days = 1;
                    ((RadioButton) customView.findViewById(R.id.img1)).setChecked(true);
                    ((RadioButton) customView.findViewById(R.id.img2)).setChecked(false);
                    ((RadioButton) customView.findViewById(R.id.img3)).setChecked(false);
                    ((RadioButton) customView.findViewById(R.id.img4)).setChecked(false);
                }
            });
            win.findViewById(R.id.item2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stop_days = 7;
                    ((RadioButton) customView.findViewById(R.id.img1)).setChecked(false);
                    ((RadioButton) customView.findViewById(R.id.img2)).setChecked(true);
                    ((RadioButton) customView.findViewById(R.id.img3)).setChecked(false);
                    ((RadioButton) customView.findViewById(R.id.img4)).setChecked(false);
                }
            });
            win.findViewById(R.id.item3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stop_days = 30;
                    ((RadioButton) customView.findViewById(R.id.img1)).setChecked(false);
                    ((RadioButton) customView.findViewById(R.id.img2)).setChecked(false);
                    ((RadioButton) customView.findViewById(R.id.img3)).setChecked(true);
                    ((RadioButton) customView.findViewById(R.id.img4)).setChecked(false);
                }
            });
            win.findViewById(R.id.item4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stop_days = 365;
                    ((RadioButton) customView.findViewById(R.id.img1)).setChecked(false);
                    ((RadioButton) customView.findViewById(R.id.img2)).setChecked(false);
                    ((RadioButton) customView.findViewById(R.id.img3)).setChecked(false);
                    ((RadioButton) customView.findViewById(R.id.img4)).setChecked(true);
                }
            });
        }
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            if (!win.isShowing())
                win.show();
        }
    }

    private void send(final Context context) {
        // The text is not checked, so an empty reason is sent as an empty content value.
        String content = ((EditText) win.findViewById(com.lihang.R.id.content)).getText().toString();
        request(context, content);
    }

    private void request(final Context context, String content) {

        PopLoading.getInstance().setText("处理中").show(context);
        // For example, with room_id 12, the default of 7 days and the reason "spam", data is
        // "&uid=12&day=7&content=spam".
        String data = "&uid=" + room_id + "&day=" + stop_days + "&content=" + Uri.encode(content);
        String url = ApiUtils.getApiRoomStop(data);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject jsonObject) {
                        try {
                            PopLoading.getInstance().hide(context);
                            // On success the server's msg is shown only if present, and the dialog
                            // then closes.
                            if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                                if (jsonObject.has("msg")) {
                                    ToastUtils.getInstance().showToast(context, jsonObject.getString("msg"));
                                }
                                if (win != null && win.isShowing() && !((Activity) context).isFinishing()) {
                                    win.dismiss();
                                    win = null;
                                }
                            } else if (jsonObject.has("err_msg") && jsonObject.getString("err_msg") != null) {
                                ToastUtils.getInstance().showToast(context, jsonObject.getString("err_msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Errors and timeouts only hide the loading view, leaving the dialog open
                        // for another press.
                        PopLoading.getInstance().hide(context);
                    }
                });
        // The timeout is 5000 ms with up to 3 retries. With a backoff multiplier of 1.0, each
        // retry keeps roughly the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


}
