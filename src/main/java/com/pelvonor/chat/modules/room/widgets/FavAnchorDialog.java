/*
 * Presents a bottom dialog with an anchor's avatar and nickname and a follow button. show(avatar,
 * nickname) fills the views before showing. Tapping the button sends a follow request for the
 * current room. On success the button is hidden, the shared RoomStateInfo is marked as followed,
 * and the follow indicators of whichever live or voice room widgets exist are updated. The dialog
 * then closes itself 400 ms later.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserList;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomUserList;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 关注主播弹窗
 */
public class FavAnchorDialog extends AppCompatDialog {


    private SimpleDraweeView sdv_avatar;
    private TextView tv_nickname;

    public FavAnchorDialog(Context context) {
        super(context);

        // The layout is set before setWindowAttributes and initView because initView looks up its
        // views in it.
        setContentView(R.layout.dialog_fav_anchor);
        setWindowAttributes();
        setCancelable(true);
        initView();
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // Dims the screen behind by 0.4, keeps the window background transparent, spans the full
        // width and sits at the bottom edge.
        window.setDimAmount(0.4f);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }

    private void initView() {
        sdv_avatar = findViewById(R.id.sdv_avatar);
        tv_nickname = findViewById(R.id.tv_nickname);
        // The tapped button is passed into doFav so the response handler can hide it and post the
        // delayed dismiss on it.
        findViewById(R.id.btn_fav).setOnClickListener(v -> doFav(v));
    }

    /**
     * The image and nickname are set before super.show(), so the dialog opens with this call's
     * anchor rather than the previous one.
     */
    public void show(String avatar, String nickname) {
        sdv_avatar.setImageURI(OtherUtils.getFileUrl(avatar));
        tv_nickname.setText(nickname);
        LogUtil.log("fav show --> " + avatar + " -- " + nickname);
        super.show();
    }

    private void doFav(View v) {
        // The room id, parsed as a long, is used for fuid, roomid and created_in_id alike. For
        // example, room id "1024" gives "&fuid=1024&roomid=1024&created_in=" plus
        // CreateInType.ROOM's value plus "&created_in_id=1024". A non-numeric room id makes
        // Long.valueOf throw before any request is built.
        long uid = getRoomId();
        String url = ApiUtils.getApiUserFavCreate("&fuid=" + uid + "&roomid=" + uid + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + uid);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (!MySingleton.showErrorCode(getContext(), response)) {

                                ToastUtils.getInstance().showToast(getContext(), getContext().getString(R.string.followed));
                                // Hiding the button removes it from further taps during the 400 ms
                                // before the dismissal.
                                v.setVisibility(View.GONE);
                                if (getRoomStateInfo() != null) {
                                    getRoomStateInfo().setIs_fav(true);
                                }
                                refreshFavInfo();
                                // The delayed dismiss checks isShowing because the dialog may
                                // already have been closed within those 400 ms.
                                v.postDelayed(() -> {
                                    if (isShowing()) dismiss();
                                }, 400);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
            }
        });
        int socketTimeout = 5000;// 5s
        // One 5 s attempt with zero retries; on timeout the follow request is not re-sent.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonRequest.setRetryPolicy(policy);
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    private long getRoomId() {
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Walks RoomController's BaseRoomHelper to the live-room presenter's WidgetsHelper,
     * null-checking each step. It marks the user list and message list as followed and hides the
     * room's follow icon. Any exception thrown along the way is caught and printed here.
     */
    private void refreshFavInfo() {
        try {
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null) {
                LiveRoomPresenter liveRoomPresenter = baseRoomHelper.getLiveRoomPresenter();
                if (liveRoomPresenter != null) {
                    WidgetsHelper widgetsHelper = liveRoomPresenter.getWidgetsHelper();
                    if (widgetsHelper != null) {
                        RoomUserList roomUserList = widgetsHelper.getRoomUserList();
                        if (roomUserList != null) {
                            roomUserList.refreshFavInfo(true);
                        }
                        RoomMessageList roomMessageList = widgetsHelper.getRoomMessageList();
                        if (roomMessageList != null) {
                            roomMessageList.setFavOrFans(true);
                        }
                        View iv_fav = widgetsHelper.getIv_fav();
                        if (iv_fav != null) {
                            iv_fav.setVisibility(View.GONE);
                        }
                        if (getRoomStateInfo() != null && getRoomStateInfo().getShow_club() == 1) {
                            widgetsHelper.getIv_fans();
                        }

                    }
                }
                // The voice-room branch runs separately from the live-room one, so both are
                // updated when both presenters exist.
                VoiceRoomPresenter voiceRoomPresenter = baseRoomHelper.getVoiceRoomPresenter();
                if (voiceRoomPresenter != null) {
                    VoiceWidgetsHelper widgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                    if (widgetsHelper != null) {
                        VoiceRoomUserList roomUserList = widgetsHelper.getRoomUserList();
                        if (roomUserList != null) {
                            roomUserList.refreshFavInfo(true);
                        }
                        RoomMessageList roomMessageList = widgetsHelper.getRoomMessageList();
                        if (roomMessageList != null) {
                            roomMessageList.setFavOrFans(true);
                        }
                        View iv_fav = widgetsHelper.getIv_fav();
                        if (iv_fav != null) {
                            iv_fav.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
