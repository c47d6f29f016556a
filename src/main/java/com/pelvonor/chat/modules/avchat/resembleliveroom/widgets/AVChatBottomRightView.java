package com.pelvonor.chat.modules.avchat.resembleliveroom.widgets;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.room.widgets.FansGroupDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

/**
 * Follow button that turns into a fans-group button once the room owner is followed. Call
 * setActivity before taps, and unInit to unregister the receiver.
 */
public class AVChatBottomRightView extends ConstraintLayout implements View.OnClickListener {
    private Activity activity;
    private String uid;
    private ImageView iv_fans;
    private ImageView iv_fav;
    private BroadcastReceiver receiver;

    public AVChatBottomRightView(Context context) {
        super(context);
        init();
    }

    public AVChatBottomRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AVChatBottomRightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_avchat_bottom_right_view, this, true);
        iv_fav = findViewById(R.id.iv_fav);
        iv_fav.setOnClickListener(this);
        iv_fans = findViewById(R.id.iv_fans);
        iv_fans.setOnClickListener(this);

        // Any "fav" local broadcast switches to the fans button. That includes the one doFav
        // sends, so every instance listening for "fav" changes state together.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (action != null) {
                    switch (action) {
                        case "fav":
                            setFavOrFans(true);
                            break;
                    }
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter("fav");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
    }

    public void unInit() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        }
    }


    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only the exact string "1" counts as followed. Null, empty or any other value shows the
     * follow button.
     */
    public void setData(String roomUid, String isFav) {
        this.uid = roomUid;
        setFavOrFans(TextUtils.equals("1", isFav));
    }

    public void setFavOrFans(boolean isFav){
        if (isFav) {
            iv_fav.setVisibility(GONE);
            iv_fans.setVisibility(VISIBLE);
        } else {
            iv_fav.setVisibility(VISIBLE);
            iv_fans.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fav:
                doFav();
                break;
            case R.id.iv_fans:
                // Each tap creates a new dialog for the uid given to setData.
                FansGroupDialog fansGroupDialog = new FansGroupDialog(activity);
                fansGroupDialog.show(uid, activity, CreateInType.DATING.getValue());
                break;
            default:
                break;
        }
    }

    private void doFav() {
        String url = ApiUtils.getApiUserFavCreate("&fuid=" + uid + "&roomid=" + uid + "&created_in_id=" + uid + "&created_in=" + CreateInType.DATING.getValue());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                // This view is updated directly and then again by its own receiver when the "fav"
                // broadcast arrives. Both paths set the same state.
                if (!MySingleton.showErrorCode(activity, response)) {
                    ToastUtils.getInstance().showToast(activity, getContext().getString(R.string.succeed));
                    setFavOrFans(true);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("fav"));

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }, error -> MySingleton.showVolleyError(activity, error));
        // With zero retries and a 5 s timeout, a timed-out follow request is not sent a second
        // time.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
