/*
 * Bottom dialog that lists an anchor's performance skills and lets the viewer tip one with a gift
 * or invite the anchor to perform. Fragment arguments supply an initial list, the anchor uid and a
 * name. onCreateDialog builds the window and shows the argument list at once, then getData fetches
 * the server list and replaces it. sendGift and invitePerformance each send one Volley request
 * keyed on the same mUid. All three requests return early while mUid is 0, so the "uid" argument
 * must be set before the dialog is created.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.room.adapter.AnchorPerformanceAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.model.SkillList;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 打赏弹窗
 */
public class AnchorPerformanceDialog extends AppCompatDialogFragment {

    /**
     * Built in onCreateDialog and kept so invitePerformance's reply can read a string through the
     * dialog's context.
     */
    private Dialog dialog;
    private ConstraintLayout mNodataLayout;
    private RecyclerView mRecyclerView;
    private AnchorPerformanceAdapter mAdapter;
    /**
     * Anchor uid from the "uid" argument; 0, the default when it is absent, makes getData,
     * sendGift and invitePerformance all return without sending anything.
     */
    private long mUid;
    private String mName;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Theme 0 resolves to the activity's default dialog theme; the window is then turned into
        // a transparent, full-width, content-height panel pinned to the bottom with the gift
        // dialog animation.
        dialog = new Dialog(getActivity(), 0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_anchor_performance);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Clearing the decor padding lets the MATCH_PARENT width reach both screen edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.giftDialogAnim);
        }
        mRecyclerView = dialog.findViewById(R.id.dialog_recyclerview);
        mNodataLayout = dialog.findViewById(R.id.no_data_layout);
        mAdapter = new AnchorPerformanceAdapter(this, getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        if (getArguments() != null) {
            // The list passed in the arguments is shown immediately, before any network reply;
            // getData replaces it once the server returns a non-empty list.
            List mAnchorPerformanceList = getArguments().getParcelableArrayList("list");
            if (mAnchorPerformanceList != null && mAnchorPerformanceList.size() != 0) {
                mAdapter.addAll(mAnchorPerformanceList);
            }
            // A missing "uid" reads as 0, so getData below returns without a request and only the
            // argument list is shown.
            mUid = getArguments().getLong("uid", 0);
            mName = getArguments().getString("name");
        }

        if (!TextUtils.isEmpty(mName)) {
            TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
            // The resource is a format pattern that takes the anchor name; it is applied only when
            // a name was passed, otherwise the layout's own title stays.
            dialogTitle.setText(String.format(getActivity().getResources().getString(R.string.setting_performance_name), mName));
        }
        dialog.findViewById(R.id.invite_perfermance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 邀请主播才艺
                invitePerformance();
            }
        });
        // Runs after the arguments are read because it needs mUid.
        getData();
        return dialog;
    }

    // 获取才艺列表
    private void getData() {
        if (mUid == 0) return;

        String requestString = "skill_list&uid=" + mUid;
        String url = ApiUtils.getApiUserInfo(requestString);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                // A true result from showErrorCode ends the handler before any parsing.
                if (MySingleton.showErrorCode(getActivity(), response))
                    return;

                SkillList skillList = JSON.parseObject(response.toString(), SkillList.class);
                // A missing or empty skill list shows the no-data layout and leaves the adapter's
                // current items as they are; a non-empty one clears the adapter and replaces
                // whatever came from the arguments.
                if (skillList == null || skillList.getSkill_list() == null || skillList.getSkill_list().size() == 0) {
                    mNodataLayout.setVisibility(View.VISIBLE);
                } else {
                    mNodataLayout.setVisibility(View.GONE);
                    mAdapter.clear();
                    mAdapter.addAll(skillList.getSkill_list());
                }
            } catch (Exception e) {
                // Parse and view errors are only printed, and the dialog keeps its current
                // content.
                e.printStackTrace();
            }
        }, error -> {
        });
        // 5 s timeout with up to 3 retries; with multiplier 1.0 Volley doubles the timeout on each
        // retry (5, 10, 20, 40 s).
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * 点击打赏 发送礼物
     *
     * @param id       礼物id
     * @param skill_id 才艺id
     */
    public void sendGift(String id, String skill_id) {
        // Nothing is sent without a gift id, a skill id and an anchor uid.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(skill_id) || mUid == 0)
            return;
        long roomId = getRoomId();
        // One gift (number=1) tagged as coming from a skill and addressed to the anchor, with the
        // current room id in both roomid and created_in_id; e.g. gift 7, skill 3, uid 1001, room
        // 88 gives
        // "&gift_id=7&created_from=skill&skill_id=3&to_uid=1001&roomid=88&number=1&created_in=...&created_in_id=88".
        String requestString = "&gift_id=" + id + "&created_from=skill&skill_id=" + skill_id + "&to_uid=" + mUid + "&roomid=" + roomId + "&number=1&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + roomId;
        String url = ApiUtils.getApiGiftLogCreate(requestString);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                if (MySingleton.showErrorCode(getActivity(), response))
                    return;

                // The roomid echoed in gift_log takes precedence over the local room id; if
                // gift_log or its roomid key is absent, org.json throws and the catch below leaves
                // the dialog open with no effect shown.
                JSONObject result = response.getJSONObject("gift_log");
                String roomIds = String.valueOf(getRoomId());
                if (result != null && result.get("roomid") != null) {
                    roomIds = result.getString("roomid");
                }

                // The entity is parsed from the whole response. The gift effect plays locally in
                // the room's message list only when a gift model could be read, but the dialog
                // closes either way.
                GiftChatEntity chatEntity = new GiftChatEntity(CommonChatEntity.UIType.VIDEO, roomIds, response.toString());
                if (chatEntity.getGiftModel() != null && chatEntity.getGiftModel() != null) {
                    RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList()
                            .showLocalGiftEffect(chatEntity);
                }
                dismiss();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
        });
        // No retries, so Volley never resends a timed-out gift request.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    // 邀请主播才艺
    private void invitePerformance() {
        if (mUid == 0) return;

        // The invite carries only the anchor uid.
        String requestString = "&id=" + mUid;
        String url = ApiUtils.getApiRoomSendSkillInvite(requestString);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (MySingleton.showErrorCode(getActivity(), response))
                return;
            // The dialog's own context still reads the text when the dialog was closed before the reply.
            ToastUtils.getInstance().showToast(getActivity(), dialog.getContext().getString(R.string.invitation_has_sent), Toast.LENGTH_SHORT).show();
        }, error -> {
        });
        // Same 5 s, 3-retry doubling policy as getData.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Reads the current room id from the shared RoomController as a long; sendGift uses it both to
     * build the request and as the fallback in the reply.
     */
    private long getRoomId() {
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }
}
