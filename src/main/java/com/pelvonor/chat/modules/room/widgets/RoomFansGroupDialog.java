/*
 * Shows a bottom-anchored dialog with the fan club of the current room's host, and lets the viewer
 * join or renew it, open its rules and member list, or wear its badge. onCreateView binds the
 * views and calls initInfo, which fetches the club data once and fills the views from it. The
 * parsed response is kept in mFansGroupData, and the click handlers read it to pick an action.
 * Join, renewal and badge-wearing each send their own request and close the dialog when it
 * succeeds, so reopening the dialog fetches fresh data.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.LuRecyclerViewUtils;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.FansClubLevelView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.dialog.RankRuleDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FansGroupData;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.room.adapter.RoomFansTaskAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import org.json.JSONObject;

/**
 * Every request here reads the host id from the room manager, so any action that starts without an
 * active room, or with host id 0, returns early and sends nothing.
 */
public class RoomFansGroupDialog extends AppCompatDialogFragment implements View.OnClickListener {

    private ImageView mAvatar;
    private TextView mName;
    private TextView mCount;
    private ImageView mRule;
    private ConstraintLayout mFansGroupLayout;
    private ImageView mRank_1;
    private ImageView mRank_2;
    private ImageView mRank_3;
    private ImageView mPower_1;
    private ImageView mPower_2;
    private TextView mPowerTime_1;
    private TextView mPowerTime_2;
    private TextView mBtn;
    private TextView mPowerTitle;
    private TextView mWear;
    private TextView mRank;
    private ConstraintLayout mfansGroupScrollview;
    private FansClubLevelView mFansClubLevelView;
    private LRecyclerView mLRecyclerView;
    private RoomFansTaskAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    /**
     * Stays null until the info request returns and parses. All click handlers except the
     * member-list one check it first, so taps made before the response arrives do nothing.
     */
    private FansGroupData mFansGroupData;

    @Nullable
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the dialog style and window settings from resources instead of the fragment's
        // default dialog, so the window can be changed before it is shown.
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        Window window = dialog.getWindow();
        // The translucent status bar flag only exists from API 19, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Anchors the window to the bottom at full width, with its height following the
            // content, so it appears as a bottom sheet.
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the container as the layout-params parent but not attached to it, because
        // the dialog fragment attaches the returned view itself.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_room_fans_froup, container, false);
        mAvatar = view.findViewById(R.id.fans_group_avatar);
        mName = view.findViewById(R.id.fans_group_name);
        mCount = view.findViewById(R.id.fans_group_count);
        mRule = view.findViewById(R.id.fans_group_rule);
        mFansGroupLayout = view.findViewById(R.id.fans_group_rank_layout);
        mRank_1 = view.findViewById(R.id.fans_group_rank_1);
        mRank_2 = view.findViewById(R.id.fans_group_rank_2);
        mRank_3 = view.findViewById(R.id.fans_group_rank_3);
        mPower_1 = view.findViewById(R.id.fans_group_create_power_1);
        mPower_2 = view.findViewById(R.id.fans_group_create_power_2);
        mPowerTime_1 = view.findViewById(R.id.fans_group_create_power_end_time_1);
        mPowerTime_2 = view.findViewById(R.id.fans_group_create_power_end_time_2);
        mBtn = view.findViewById(R.id.fans_group_create_btn);
        mPowerTitle = view.findViewById(R.id.fans_group_create_power_title);
        mWear = view.findViewById(R.id.fans_group_on_btn);
        mRank = view.findViewById(R.id.now_anchor_rank_rank);
        mfansGroupScrollview = view.findViewById(R.id.fans_group_scrollview);
        mFansClubLevelView = view.findViewById(R.id.fansclublevelview);
        mLRecyclerView = view.findViewById(R.id.fans_group_task);
        // Sets up the task list before initInfo runs, because the response callback adds rows to
        // mAdapter.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        mLRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new RoomFansTaskAdapter();
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setPullRefreshEnabled(false);
        mLRecyclerView.setHasFixedSize(true);
        // The header is measured against the root view but not attached to it. The wrapping
        // adapter shows it above the task rows.
        View recycleview_fans_task_head = LayoutInflater.from(getActivity()).inflate(R.layout.recycleview_fans_task_head, (ViewGroup) view, false);
        mLRecyclerViewAdapter.addHeaderView(recycleview_fans_task_head);
        // Removes the library's load-more footer, since all tasks arrive in one response and
        // pull-to-refresh is also off.
        LuRecyclerViewUtils.removeFooterView(mLRecyclerView);
        // With nested scrolling off, the list does not scroll on its own inside the surrounding
        // layout.
        mLRecyclerView.setNestedScrollingEnabled(false);

        mRule.setOnClickListener(this);
        mFansGroupLayout.setOnClickListener(this);
        mBtn.setOnClickListener(this);
        mWear.setOnClickListener(this);

        // Sends the info request. onResponse touches the views, so it must run after all of them
        // are bound above.
        initInfo();

        return view;
    }

    private void initInfo() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        // An id of 0 is treated as having no host to query, and the dialog then stays as inflated.
        if (roomStateInfo == null || roomStateInfo.getId() == 0) {
            return;
        }

        // Requests one set of user-info fields for the host's uid, plus task_type=club, so the
        // response also carries the club tasks.
        String url = ApiUtils.getApiUserInfo("club_act_user_list|club_data|in_club_name|join_club_button_text|task_list|club_data|join_club_data|club_intro|nickname|club_coin|avatar&uid=" + roomStateInfo.getId() + "&task_type=club");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When showErrorCode reports a server error code, handling stops here and
                    // mFansGroupData stays null.
                    if (MySingleton.showErrorCode(getActivity(), response))
                        return;

                    // fastjson maps the JSON keys onto FansGroupData's properties.
                    mFansGroupData = JSON.parseObject(response.toString(), FansGroupData.class);
                    if (mFansGroupData == null) {
                        return;
                    }
                    OtherUtils.glideLoadCircleImage(mFansGroupData.getAvatar(), mAvatar, getActivity());
                    mName.setText(mFansGroupData.getNickname());
                    // getClub_data() is dereferenced without a check. If it is null, the exception
                    // is caught below and none of the later views are filled.
                    mCount.setText(String.format(getResources().getString(R.string.fans_group_count), mFansGroupData.getClub_data().getNumber()));
                    // The rule icon shows only when there is intro text to pass to RankRuleDialog.
                    mRule.setVisibility(mFansGroupData.getClub_intro() == null || TextUtils.isEmpty(mFansGroupData.getClub_intro().getIntro()) ? View.GONE : View.VISIBLE);
                    mRank.setText(mFansGroupData.getClub_data().getRank());
                    mFansClubLevelView.setAnchorLevel(mFansGroupData.getIn_club_name());
                    // A non-empty club name in join_club_data means the viewer is already a
                    // member. The create-button and wear-badge handlers in onClick use the same
                    // test.
                    if (mFansGroupData.getJoin_club_data() != null && !TextUtils.isEmpty(mFansGroupData.getJoin_club_data().getName())) {
                        mPower_1.setImageResource(R.drawable.fensitan_huizhang_kaitong_pic);
                        mPower_2.setImageResource(R.drawable.fensitan_liebiao_kaitong_pic);
                        mPowerTime_1.setVisibility(View.VISIBLE);
                        mPowerTime_2.setVisibility(View.VISIBLE);
                        // Both perks share one membership, so both show the same end-time text.
                        mPowerTime_1.setText(mFansGroupData.getJoin_club_data().getEnd_at_text());
                        mPowerTime_2.setText(mFansGroupData.getJoin_club_data().getEnd_at_text());
                        mPowerTitle.setText(getResources().getString(R.string.fans_group_created_power));
                        mWear.setVisibility(View.VISIBLE);
                        // Badge "1" gives the faded background and the worn label. Any other value
                        // gives the full background, but only "0" makes the button send a request
                        // in onClick.
                        mWear.setBackgroundResource(TextUtils.equals(mFansGroupData.getJoin_club_data().getBadge(), "1") ? R.drawable.gradient_corner_100_fdb22f_fe9147_50 : R.drawable.gradient_corner_100_fdb22f_fe9147);
                        mWear.setText(TextUtils.equals(mFansGroupData.getJoin_club_data().getBadge(), "1") ? "已佩戴" : "佩戴徽章");
                    } else {
                        mPower_1.setImageResource(R.drawable.fensitan_huizhang_pic);
                        mPower_2.setImageResource(R.drawable.fensitan_liebiao_pic);
                        mPowerTime_1.setVisibility(View.GONE);
                        mPowerTime_2.setVisibility(View.GONE);
                        mPowerTitle.setText(getResources().getString(R.string.fans_group_create_power));
                        mWear.setVisibility(View.GONE);
                    }

                    // The main button's label comes from the server. With no label the button is
                    // hidden, and join or renewal cannot be started.
                    if (!TextUtils.isEmpty(mFansGroupData.getJoin_club_button_text())) {
                        mBtn.setVisibility(View.VISIBLE);
                        mBtn.setText(mFansGroupData.getJoin_club_button_text());
                    } else {
                        mBtn.setVisibility(View.GONE);
                    }

                    // Shows up to three avatars from the active-member list, in list order.
                    if (mFansGroupData.getClub_act_user_list() != null && !mFansGroupData.getClub_act_user_list().isEmpty()) {
                        mFansGroupLayout.setVisibility(View.VISIBLE);
                        OtherUtils.glideLoadCircleImage(mFansGroupData.getClub_act_user_list().get(0).getAvatar(), mRank_1, getActivity());
                        // The second and third avatars are only ever made visible. With fewer
                        // members, they keep the visibility the layout gives them.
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

                    // addAll appends to the adapter, which starts empty each time the view is
                    // created. Once there are tasks, the content area is fixed at 335 dp,
                    // converted to pixels.
                    if (mFansGroupData.getTask_list() != null && !mFansGroupData.getTask_list().isEmpty()) {
                        mAdapter.addAll(mFansGroupData.getTask_list());
                        mLRecyclerView.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams layoutParams = mfansGroupScrollview.getLayoutParams();
                        layoutParams.height = OtherUtils.dpToPx(335);
                        mfansGroupScrollview.setLayoutParams(layoutParams);
                    } else {
                            mLRecyclerView.setVisibility(View.GONE);
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });

        // DefaultRetryPolicy adds timeout times the multiplier after each failure. Here that gives
        // attempts with timeouts of 5000, 10000, 20000 and 40000 ms, up to four sends in all.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        // Each of the four clickable views set up in onCreateView has its own branch.
        switch (v.getId()) {
            case R.id.fans_group_rule:
                if (mFansGroupData != null && mFansGroupData.getClub_intro() != null) {
                    // Passes the intro text and the detail name from club_intro to the rule
                    // dialog.
                    RankRuleDialog dialog = new RankRuleDialog(getActivity(), mFansGroupData.getClub_intro().getIntro(), mFansGroupData.getClub_intro().getDetail_name());
                    dialog.show();
                }
                break;
            case R.id.fans_group_rank_layout:
                // Shown through the child fragment manager, so the member list is tied to this
                // dialog's lifecycle.
                RoomFansGroupListDialog roomFansGroupListDialog = new RoomFansGroupListDialog();
                roomFansGroupListDialog.show(getChildFragmentManager(), "RoomFansGroupListDialog");
                break;
            case R.id.fans_group_create_btn:
                if (mFansGroupData != null) {
                    // Members get a renewal confirmation, and others get a join confirmation. Both
                    // confirm buttons call the same request.
                    if (mFansGroupData.getJoin_club_data() != null && !TextUtils.isEmpty(mFansGroupData.getJoin_club_data().getName())) {
                        // Renewal is offered only when a club_coin price is present to put into
                        // the confirmation text. Otherwise the tap does nothing.
                        if (mFansGroupData != null && !TextUtils.isEmpty(mFansGroupData.getClub_coin())) {
                            PopConfirmView.getInstance().setTitle(getResources().getString(R.string.renew)).setText(String.format(getResources().getString(R.string.fans_group_renew_content), mFansGroupData.getClub_coin())).setNoText("取消").setYesText("确定").setYesClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mJoinOrRenewalFee();
                                }
                            }).show(getActivity());
                        }
                    } else {
                        // Unlike the renewal prompt, the join prompt needs no price, so it shows
                        // whenever the viewer is not a member.
                        PopConfirmView.getInstance().setTitle("提示").setText("是否加入粉丝团?").setNoText("取消").setYesText("确定").setYesClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mJoinOrRenewalFee();
                            }
                        }).show(getActivity());
                    }
                }
                break;
            case R.id.fans_group_on_btn:
                // Sends the request only for a member whose badge is "0", so tapping an
                // already-worn badge does nothing.
                if (mFansGroupData != null && mFansGroupData.getJoin_club_data() != null && !TextUtils.isEmpty(mFansGroupData
                .getJoin_club_data().getName()) && TextUtils.equals(mFansGroupData.getJoin_club_data().getBadge(), "0")) {
                    pickFansGroup();
                }
                break;
        }
    }

    /**
     * Join and renewal use one endpoint keyed by the host's uid. The server decides which one
     * applies.
     */
    private void mJoinOrRenewalFee() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        if (roomStateInfo == null || roomStateInfo.getId() == 0) {
            return;
        }

        String url = ApiUtils.getApiClubJoin("&to_uid=" + roomStateInfo.getId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(getActivity(), response))
                        return;

                    // Marks the viewer as a club member on the shared room state, so other views
                    // reading it see the change without refetching.
                    roomStateInfo.getUser().setIs_join_club("1");
                    // Closes on success instead of refreshing the views. Reopening the dialog runs
                    // initInfo again and shows the new membership.
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });

        // Unlike the info request, a single attempt of 5000 ms with no retries, so a join or
        // renewal request is never sent again after a timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Uses the same room guard as initInfo, then asks the server to make this club's badge the one
     * the viewer wears.
     */
    private void pickFansGroup() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        if (roomStateInfo == null || roomStateInfo.getId() == 0) {
            return;
        }

        String url = ApiUtils.getApiFansClubPickBadge("&to_uid=" + roomStateInfo.getId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // This request reports network errors through showVolleyError, as the info and
                // join requests do.
                if (MySingleton.showErrorCode(getActivity(), response))
                    return;

                // Closes on success without parse errors being caught here. The only check is the
                // server error code above.
                dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });

        // Retries with the same doubling timeouts as the info request, unlike the single attempt
        // used for joining.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
