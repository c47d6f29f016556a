/*
 * Shows a bottom sheet describing the fan club of the anchor of the current room. On creation it
 * binds its views, wires three click targets and sends one Volley request keyed by the room id.
 * The response fills the avatar, name, member count, rank, level badge and up to three top-member
 * avatars. The parsed FansGroupData is kept in a field that the click handlers read later, so the
 * rule and rename actions depend on whether that response has arrived. While started, the dialog
 * also listens on EventBus for fan club renames and writes the new name into the level badge.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.FansClubLevelView;
import com.pelvonor.chat.customview.dialog.RankRuleDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FansGroupData;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.event.UpdatefansClubNameEvent;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 房间主播粉丝团弹框
 */
public class RoomFansGroupAnchorDialog extends AppCompatDialogFragment implements View.OnClickListener {

    private Dialog dialog;
    private ImageView mAvatar;
    private TextView mName;
    private TextView mCount;
    private ImageView mRule;
    private ConstraintLayout mFansGroupLayout;
    private ImageView mRank_1;
    private ImageView mRank_2;
    private ImageView mRank_3;
    private TextView mRank;
    /**
     * Null until the info response is parsed; the rule and rename handlers read it and fall back
     * when it is still null.
     */
    private FansGroupData mFansGroupData;
    private FansClubLevelView mFansClubLevelView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a plain titleless Dialog instead of inflating a view, so every lookup below goes
        // through dialog.findViewById and must come after setContentView.
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_room_fans_froup_anchor);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Pins the window to the bottom of the screen at full width and content height.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.giftDialogAnim);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        mAvatar = dialog.findViewById(R.id.fans_group_avatar);
        mName = dialog.findViewById(R.id.fans_group_name);
        mCount = dialog.findViewById(R.id.fans_group_count);
        mRule = dialog.findViewById(R.id.fans_group_rule);
        mFansGroupLayout = dialog.findViewById(R.id.fans_group_rank_layout);
        mRank_1 = dialog.findViewById(R.id.fans_group_rank_1);
        mRank_2 = dialog.findViewById(R.id.fans_group_rank_2);
        mRank_3 = dialog.findViewById(R.id.fans_group_rank_3);
        mRank = dialog.findViewById(R.id.now_anchor_rank_rank);
        mFansClubLevelView = dialog.findViewById(R.id.fansclublevelview);
        mFansGroupLayout.setOnClickListener(this);
        mRule.setOnClickListener(this);
        dialog.findViewById(R.id.tv_update_name).setOnClickListener(this);
        // Called last, because the response listener writes into the views found above.
        initInfo();
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered checks keep register and unregister paired, since EventBus rejects
        // registering the same subscriber twice; renames are therefore only received between
        // onStart and onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 修改了粉丝团名字监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdatefansClubNameEvent event) {
        // Delivered on the main thread so the badge can be updated directly; the new name replaces
        // whatever in_club_name the response set.
        if (mFansClubLevelView != null) {
            mFansClubLevelView.setAnchorLevel(event.name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fans_group_rank_layout: //打开粉丝排行榜
                new RoomFansGroupListDialog().show(getChildFragmentManager(), "RoomFansGroupListDialog");
                break;
            case R.id.fans_group_rule: //粉丝团规则介绍
                // Data loads asynchronously, so a tap before the response arrives, or one with no
                // intro section, does nothing.
                if (mFansGroupData == null || mFansGroupData.getClub_intro() == null) {
                    return;
                }
                new RankRuleDialog(getActivity(), mFansGroupData.getClub_intro().getIntro(), mFansGroupData.getClub_intro().getDetail_name()).show();
                break;
            case R.id.tv_update_name: //更改粉丝团名称
                updateName();
                break;
        }
    }

    private void updateName() {
        // Passes an empty button text when the info has not loaded yet.
        new RenameFansGroupNameDialog(getActivity(), mFansGroupData != null ? mFansGroupData.getUpdate_club_button_text() : "").show();
    }

    /**
     * 获取主播房间粉丝团信息
     */
    private void initInfo() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Without an active room manager or a nonzero room id, no request is sent and the views
        // stay unfilled.
        if (roomManager == null) {
            return;
        }
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        if (roomStateInfo == null || roomStateInfo.getId() == 0) {
            return;
        }
        // The requested field names are joined by '|' and the room's id is appended as the uid
        // parameter.
        String url = "update_club_button_text|club_act_user_list|club_data|club_intro|in_club_name|nickname|avatar&uid=" + roomStateInfo.getId();
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo(url), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When showErrorCode returns true the response is not parsed and nothing is
                    // bound.
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        return;
                    }
                    // Any exception thrown while parsing or binding, for example from a missing
                    // club_data object, is caught below and stops binding at that point.
                    mFansGroupData = JSON.parseObject(response.toString(), FansGroupData.class);
                    if (mFansGroupData != null) {
                        OtherUtils.glideLoadCircleImage(mFansGroupData.getAvatar(), mAvatar, getActivity());
                        mName.setText(mFansGroupData.getNickname());
                        mCount.setText(String.format(getResources().getString(R.string.fans_group_count), mFansGroupData.getClub_data().getNumber()));
                        mFansClubLevelView.setAnchorLevel(mFansGroupData.getIn_club_name());
                        mRank.setText(mFansGroupData.getClub_data().getRank());
                        // The rule icon appears only when the intro text is non-empty, matching
                        // the guard in onClick.
                        mRule.setVisibility(mFansGroupData.getClub_intro() != null && !TextUtils.isEmpty(mFansGroupData.getClub_intro().getIntro()) ? View.VISIBLE : View.GONE);
                        // Slots fill from the front: with two members, slots 1 and 2 get avatars
                        // and slot 3 is not touched; with a null or empty list the whole strip is
                        // hidden.
                        if (mFansGroupData.getClub_act_user_list() != null && !mFansGroupData.getClub_act_user_list().isEmpty()) {
                            mFansGroupLayout.setVisibility(View.VISIBLE);
                            OtherUtils.glideLoadCircleImage(mFansGroupData.getClub_act_user_list().get(0).getAvatar(), mRank_1, getActivity());
                            if (mFansGroupData.getClub_act_user_list().size() > 1) {
                                mRank_2.setVisibility(View.VISIBLE);
                                OtherUtils.glideLoadCircleImage(mFansGroupData.getClub_act_user_list().get(1).getAvatar(), mRank_2, getActivity());
                            }
                            if (mFansGroupData.getClub_act_user_list().size() > 2) {
                                mRank_3.setVisibility(View.VISIBLE);
                                OtherUtils.glideLoadCircleImage(mFansGroupData.getClub_act_user_list().get(2).getAvatar(), mRank_3, getActivity());
                            }
                        } else {
                            mFansGroupLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // First timeout 5000 ms, 3 retries, multiplier 1.0: after each failure Volley adds the
        // timeout times the multiplier, so attempts wait 5000, 10000, 20000 and 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        // Sent through the shared queue; the error listener above is empty, so a failed request
        // leaves the dialog unfilled.
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
