/*
 * Shows a full-screen share sheet for a voice room and, when a share target is tapped, requests
 * the room's share info from the user-info API. Callers reach one shared instance through
 * getInstance(). showShareRoomDialog stores the activity and room id, then builds or reuses the
 * dialog and wires its buttons to onClick. onClick either closes the sheet or passes the tapped id
 * to share(). share() dismisses the sheet and sends a Volley request whose JSON is parsed into
 * ShareInfoResp.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.ShareInfoResp;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class VoiceRoomShareDialog implements View.OnClickListener{


    /**
     * The one shared instance. close() with an Activity sets it to null, so the next getInstance()
     * builds a new object with no dialog.
     */
    private static VoiceRoomShareDialog mInstance;
    /**
     * Every accepted showShareRoomDialog call overwrites this. onClick and share read it, so
     * neither works before a show.
     */
    private BaseRoomActivity mContext;
    private Dialog mDialog;
    /**
     * Sent as the uid parameter of the share request. Only positive ids get past the guard in
     * showShareRoomDialog.
     */
    private long mRoomid;

    /**
     * Creates the instance on first use and returns the same object on later calls until close()
     * clears it.
     */
    public static VoiceRoomShareDialog getInstance() {
        if (mInstance == null) {
            mInstance = new VoiceRoomShareDialog();
        }
        return mInstance;
    }

    /**
     * Dismisses the sheet and drops the shared instance when given an Activity, including one
     * that is finishing. For any other context, nothing is cleared.
     */
    public void close(Context context) {
        // Any exception from dismissing is printed and swallowed, so close never throws.
        try {
            if (context instanceof Activity) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                mInstance = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showShareRoomDialog(BaseRoomActivity context, long roomid) {
        // A null activity or an id of zero or less returns at once, leaving the stored context, id
        // and dialog unchanged.
        if(context==null || roomid<=0){
            return;
        }
        this.mContext = context;
        this.mRoomid = roomid;
        // A showing dialog is discarded so a new one is built for the current activity. A dialog
        // that exists but is hidden is reused as it is, still bound to the activity it was created
        // with.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (mDialog == null) {
            mDialog = new Dialog(context, R.style.Dialog_Fullscreen);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            // Window features must be requested before setContentView, or Android throws.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_voice_room_share);
            mDialog.findViewById(R.id.room_speek_dialog_share_qq).setOnClickListener(this);
            mDialog.findViewById(R.id.room_speek_dialog_share_wechat).setOnClickListener(this);
            mDialog.findViewById(R.id.room_speek_dialog_share_friend).setOnClickListener(this);
            mDialog.findViewById(R.id.room_speek_dialog_share_qq_space).setOnClickListener(this);
            // The outer layout gets the same listener. onClick treats a tap on it as cancel rather
            // than as a share target.
            mDialog.findViewById(R.id.room_speek_dialog_share_layout).setOnClickListener(this);
        }
        // The isFinishing check avoids showing a window on an activity that is going away, which
        // would fail for lack of a valid window token.
        if (mDialog != null && !mDialog.isShowing() && !context.isFinishing()) {
            mDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The layout id closes the sheet through close(mContext), which also drops the singleton.
        // Every other id goes to share.
        if (id == R.id.room_speek_dialog_share_layout) {
            close(mContext);
            return;
        }
        share(id);
    }

    private void share(final int id){
        // This only dismisses the sheet, so mInstance survives and keeps the old context until the
        // next show replaces it.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        String appName = mContext.getResources().getString(com.lihang.R.string.app_name);
        // Builds the query passed to ApiUtils.getApiUserInfo. For example, room 42 gives
        // "share_info&uid=42".
        StringBuilder params = new StringBuilder("share_info&uid=");
        params.append(mRoomid);
        String apiUrl = ApiUtils.getApiUserInfo(params.toString());
        // With a null body, this Volley constructor sends a GET request.
        JsonObjectRequest jsonUserInfoRequest = new JsonObjectRequest(apiUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The response is parsed with fastjson. Any parse exception is printed
                            // and goes no further.
                            ShareInfoResp resp = JSON.parseObject(response.toString(), ShareInfoResp.class);
                            if(resp!=null && resp.getShare_info()!=null){
                                resp.getShare_info();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // A failed request changes nothing on screen, because the sheet was already dismissed
            // before the request was sent.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // The first timeout is 5000 ms, with up to 3 retries. With Volley's default multiplier of
        // 1, attempts wait about 5, 10, 20 and then 40 seconds.
        jsonUserInfoRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide Volley queue held by MySingleton.
        MySingleton.getInstance().addToRequestQueue(jsonUserInfoRequest);
    }
}
