/*
 * Shows the room user's avatar, nickname, country and a follow button at the top of a call screen.
 * Tapping the avatar opens a user-info popup that can also follow the user or pass a gift request
 * on to the listener. Tapping follow sends a follow request through the shared Volley queue. On
 * success the view hides its button and sends a local "fav" broadcast, which the receiver
 * registered in init also handles, so each registered instance hides its button. init registers
 * that receiver at construction and unInit unregisters it; setActivity and setUid supply the
 * activity and user that clicks depend on.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.widgets;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.customview.ButtonView;
import com.pelvonor.chat.customview.CountryView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

public class AVChatTopUserInfoView extends ConstraintLayout {
    private SimpleDraweeView sdv_avatar;
    private TextView tv_nickname;
    private ButtonView tv_fav;
    /**
     * Used for the popup, toasts, error display and the broadcast; set through setActivity.
     */
    private Activity activity;
    /**
     * Target user id; it fills the fuid, roomid and created_in_id fields of the follow request and
     * is passed to the popup.
     */
    private String uid;
    private String nickname;
    private String avatar;
    private CountryView country_view;
    private AVChatUserInfoPopwindow userInfoPopwindow;
    private OnMenuClickListener onMenuClickListener;
    /**
     * Registered in init and released only by unInit.
     */
    private BroadcastReceiver receiver;

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }

    public AVChatTopUserInfoView(Context context) {
        super(context);
        init();
    }

    public AVChatTopUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AVChatTopUserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_avchat_top_user_info, this, true);

        sdv_avatar = findViewById(R.id.sdv_avatar);
        country_view = findViewById(R.id.country_view);

        sdv_avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAvatar();
            }
        });
        tv_nickname = findViewById(R.id.tv_nickname);
        tv_fav = findViewById(R.id.tv_fav);
        tv_fav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFav();
            }
        });
        // Hides the follow button whenever a "fav" intent is sent through the local broadcast
        // manager, including the one sent by this view's own successful follow.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    switch (action) {
                        case "fav":
                            tv_fav.setVisibility(GONE);
                            break;
                    }
                }
            }
        };
        IntentFilter intentfilter = new IntentFilter("fav");
        // Each instance registers at construction and stays registered, holding this view, until
        // unInit is called.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentfilter);
    }

    public void unInit() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setData(String avatar, String nickname, String gender, String fav, String distance_text, String city, String sign, String country, String country_flag) {
        this.nickname = nickname;
        this.avatar = avatar;
        sdv_avatar.setImageURI(OtherUtils.getFileUrl(avatar));
        tv_nickname.setText(nickname);
        // A fav value of "1" means already followed and hides the button; any other value, null
        // included, shows it.
        tv_fav.setVisibility("1".equals(fav) ? GONE : VISIBLE);
        country_view.setData(country, country_flag);
    }

    private void clickAvatar() {
        // A new popup is made on each tap, anchored to the activity's decor view.
        userInfoPopwindow = new AVChatUserInfoPopwindow(activity, activity.getWindow().getDecorView());
        userInfoPopwindow.setOnMenuClickListener(new AVChatUserInfoPopwindow.OnMenuClickListener() {
            @Override
            public void onClickFav() {
                clickFav();
            }

            @Override
            public void onShowGiftView(String id, String nickName, String avatar) {
                if (onMenuClickListener != null) {
                    onMenuClickListener.showGiftView(id, nickName, avatar);
                }
            }
        });
        userInfoPopwindow.show(uid, nickname, avatar,uid,null);

    }

    private void clickFav() {
        // With uid "42" the query is "&fuid=42&roomid=42&created_in_id=42&created_in=" followed by
        // the dating create-in value.
        String url = ApiUtils.getApiUserFavCreate("&fuid=" + uid + "&roomid=" + uid + "&created_in_id=" + uid + "&created_in=" + CreateInType.DATING.getValue());
        JsonObjectRequest stringRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A false result from showErrorCode is treated as success.
                            if (!MySingleton.showErrorCode(activity, response)) {
                                ToastUtils.getInstance().showToast(activity, activity.getString(R.string.followed));
                                if (tv_fav != null) {
                                    tv_fav.setVisibility(GONE);
                                }
                                // Tells the other registered instances to hide their follow
                                // buttons too.
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("fav"));
                            }
                        } catch (Exception e) {
                            // An exception while handling the success is printed and swallowed, so
                            // the button state stays as it was.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts are passed to the shared error display.
                MySingleton.showVolleyError(activity, error);
            }
        });

        // A 5000 ms timeout with zero retries and a backoff multiplier of 1.0 makes one attempt
        // only.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Lets the host open its gift view when the popup asks for it.
     */
    public interface OnMenuClickListener {
        void showGiftView(String id, String nickName, String avatar);
    }
}
