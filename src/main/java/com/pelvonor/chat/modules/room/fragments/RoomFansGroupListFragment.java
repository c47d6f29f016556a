/*
 * Shows the fan-club ranking for the room currently held by RoomController, with a header card for
 * the signed-in user's own entry and buttons to join, renew or wear the club badge. initView binds
 * the views and starts two independent GET requests. initData fills the ranked list and, through
 * setSelfData, the header card. initJoinStatus stores mFansGroupData, decides whether the header
 * card or the join title is shown, and sets the parent dialog's title. The click handlers read
 * mFansGroupData and call mJoinOrRenewalFee or pickFansGroup, which close the enclosing dialogs on
 * success; every request is skipped when there is no room manager or the room id is 0.
 */
package com.pelvonor.chat.modules.room.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.LuRecyclerViewUtils;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.FansClubLevelView;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FansGroupData;
import com.pelvonor.chat.model.FansGroupListData;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.room.adapter.RoomFansGroupListAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.widgets.RoomFansGroupDialog;
import com.pelvonor.chat.modules.room.widgets.RoomFansGroupListDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Pull-to-refresh comes through OnRefreshListener and re-runs both loads; the three action views
 * share one click handler keyed on view id.
 */
public class RoomFansGroupListFragment extends BaseLazyFragment implements OnRefreshListener, View.OnClickListener {
    private RoomFansGroupListAdapter mAdapter;
    /**
     * Wraps mAdapter so the LRecyclerView can add its refresh header; change notifications are
     * sent to this wrapper, not to mAdapter.
     */
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    private ConstraintLayout mMyFansGroupLayout;
    private TextView mMyRank;
    private ImageView mMyRankImage;
    private ImageView mMyAvatar;
    private TextView mMyName;
    private GenderAndAgeView mMyAge;
    private LevelView mMyLevel;
    private FansClubLevelView mMyFansClubLevel;
    private TextView mMyIntro;
    private TextView mMyCount;
    private TextView mMyLevelFrom;
    private TextView mMyLevelTo;
    private ProgressBar mMyLevelProgress;
    private TextView mMyLevelProgressText;
    private TextView mMyPickOn;
    private TextView mMyRenew;
    private TextView mRankTitle;

    /**
     * Last parsed ranking response; replaced on every successful initData call.
     */
    private FansGroupListData mFansGroupListData;
    /**
     * Join state and club data from initJoinStatus; stays null until that request succeeds, so
     * every click action is ignored before then.
     */
    private FansGroupData mFansGroupData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createView comes from the base fragment; the result is also stored in rootView because
        // initView looks up every child view through it.
        rootView = createView(R.layout.fragment_fans_group_list, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        // Runs the base setup before any view lookup here.
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.fragment_ranking_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new RoomFansGroupListAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        // The wrapper, not the raw adapter, is attached so the refresh header can be laid out
        // around the list items.
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        // The list is loaded in a single request with no paging, so the load-more footer is
        // removed and only pull-to-refresh stays.
        LuRecyclerViewUtils.removeFooterView(mLRecyclerView);
        mLRecyclerView.setOnRefreshListener(this);

        mMyFansGroupLayout = rootView.findViewById(R.id.fans_group_my_layout);
        mMyRank = rootView.findViewById(R.id.fans_group_my_rank);
        mMyAvatar = rootView.findViewById(R.id.fans_group_my_avatar);
        mMyName = rootView.findViewById(R.id.fans_group_my_name);
        mMyAge = rootView.findViewById(R.id.fans_group_my_age);
        mMyLevel = rootView.findViewById(R.id.fans_group_my_level);
        mMyIntro = rootView.findViewById(R.id.fans_group_my_intro);
        mMyRankImage = rootView.findViewById(R.id.fans_group_my_rank_image);
        mMyCount = rootView.findViewById(R.id.fans_group_my_count);
        mRankTitle = rootView.findViewById(R.id.fans_group_rank_title);

        mMyLevelFrom = rootView.findViewById(R.id.fans_group_my_from);
        mMyLevelTo = rootView.findViewById(R.id.fans_group_my_to);
        mMyLevelProgress = rootView.findViewById(R.id.fans_group_my_progress);
        mMyLevelProgressText = rootView.findViewById(R.id.fans_group_my_progress_text);
        mMyPickOn = rootView.findViewById(R.id.fans_group_on_btn);
        mMyRenew = rootView.findViewById(R.id.fans_group_renew_btn);
        mMyFansClubLevel = rootView.findViewById(R.id.fans_group_my_club_level);

        mMyPickOn.setOnClickListener(this);
        mMyRenew.setOnClickListener(this);
        mRankTitle.setOnClickListener(this);
        // Both loads start here instead of in lazyLoad, which is empty, so the data is fetched as
        // soon as the views exist.
        initData();
        initJoinStatus();
    }

    /**
     * Public so the retry listeners passed to showNewNoNetWorkView can call it again; each call
     * starts a new request without cancelling an earlier one.
     */
    public void initData() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null)
            return;
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        // An id of 0 means no room is loaded, and no request is sent for it.
        if (roomStateInfo == null || roomStateInfo.getId() == 0)
            return;
        showLoadingView();
        // The room id is sent as uid, with type=club selecting the fan-club ranking.
        String apiHomeRecommend2 = ApiUtils.getApiRankListForRoom("&type=club&uid=" + roomStateInfo.getId());
        // A null request body makes Volley send a GET; the listeners run on the main thread, so
        // they can touch the views directly.
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiHomeRecommend2, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject jsonObject) {
                        try {
                            hideLoadingView();
                            // Any parse or view error in this block lands in the catch below,
                            // which still lets refreshComplete run, so the refresh spinner always
                            // stops.
                            mFansGroupListData = JSON.parseObject(jsonObject.toString(), FansGroupListData.class);
                            // The adapter is cleared before the new list is checked; an empty,
                            // null or failed response therefore leaves the list empty, not stale.
                            mAdapter.clear();
                            List<FansGroupListData.ListBean> list = null;
                            if (mFansGroupListData != null && mFansGroupListData.getList() != null) {
                                if (mFansGroupListData.getList().size() > 0) {
                                    list = mFansGroupListData.getList();
                                    // The header must be filled before the removal loop below,
                                    // because setSelfData finds the user's entry in this same
                                    // list; both scans run from the end, so they pick the same
                                    // element.
                                    setSelfData(list);
                                    // The current user's entry is shown in the header, so drop it from the list
                                    for (int i = list.size() - 1; i >= 0; i--) {
                                        // getUid is parsed as an integer; a value that is not
                                        // numeric throws, which skips addAll and leaves the list
                                        // empty for this response.
                                        if (Integer.valueOf(list.get(i).getUid()) == PreferenceManager.getInstance().getUserId()) {
                                            list.remove(i);
                                            break;
                                        }
                                    }
                                }
                            }
                            if (list != null && list.size() > 0) {
                                mAdapter.addAll(list);
                            }
                            // The flag is true only when at least one row remains after the user's
                            // own row is removed. A list holding just that row therefore passes
                            // false even though the header is filled.
                            showNewNoNetWorkView(mAdapter.getItemCount() > 0, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initData();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mLRecyclerView.refreshComplete();
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                // refreshComplete runs first so a failed pull-to-refresh does not leave the
                // spinner showing.
                mLRecyclerView.refreshComplete();
                mLRecyclerViewAdapter.notifyDataSetChanged();
                // Always passes false here, because a failed request has nothing to show, together
                // with a listener that retries the list load.
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // In Volley, 3 retries with multiplier 1.0 double the timeout each time: 5000, 10000,
        // 20000 and 40000 ms, so up to four attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void initJoinStatus() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null)
            return;
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        if (roomStateInfo == null || roomStateInfo.getId() == 0)
            return;
        // The requested names are the same four pieces of data the response handler reads,
        // followed by the room id as uid.
        String apiUrl = ApiUtils.getApiUserInfo("join_club_data|join_club_button_text|club_data|club_coin&uid=" + roomStateInfo.getId());
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject jsonObject) {
                        try {
                            // showErrorCode returns true when the response carries an error, and
                            // the rest of the handler is then skipped.
                            if (!MySingleton.showErrorCode(getActivity(), jsonObject)) {
                                mFansGroupData = JSON.parseObject(jsonObject.toString(), FansGroupData.class);
                                if (mFansGroupData != null) {
                                    // A non-empty club name in join_club_data means the user is
                                    // already a member. The header card is shown and the join
                                    // title hidden; otherwise the reverse, and the title takes the
                                    // server's button text when there is any.
                                    if (mFansGroupData.getJoin_club_data() != null && !TextUtils.isEmpty(mFansGroupData.getJoin_club_data().getName())) {
                                        mRankTitle.setVisibility(View.GONE);
                                        mMyFansGroupLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        mRankTitle.setVisibility(View.VISIBLE);
                                        mMyFansGroupLayout.setVisibility(View.GONE);
                                        if (!TextUtils.isEmpty(mFansGroupData.getJoin_club_button_text()))
                                            mRankTitle.setText(mFansGroupData.getJoin_club_button_text());
                                    }
                                    // The member count is written into the parent dialog's title
                                    // only when this fragment sits inside RoomFansGroupListDialog.
                                    // A missing club_data throws here and is swallowed by the
                                    // catch.
                                    if (getParentFragment() instanceof RoomFansGroupListDialog) {
                                        ((RoomFansGroupListDialog)getParentFragment()).setTitle(String.format(getResources().getString(R.string.fans_group_count_title), mFansGroupData.getClub_data().getNumber()));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
            }
        });
        // Same four-attempt doubling timeout as the list request. Failures leave both the header
        // and the title as they were.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Fills the header card from the user's own entry in the ranking. When the user has no entry,
     * nothing is changed and the card keeps its earlier values.
     */
    private void setSelfData(List<FansGroupListData.ListBean> list) {
        FansGroupListData.ListBean bean = null;
        for (int i = list.size() - 1; i >= 0; i--) {
            // Takes the last match, counting from the end, so a duplicate uid resolves the same
            // way as the removal loop in initData.
            if (Integer.valueOf(list.get(i).getUid()) == PreferenceManager.getInstance().getUserId()) {
                bean = list.get(i);
                break;
            }
        }
        if (bean != null) {
            OtherUtils.glideLoadCircleImage(bean.getAvatar(), mMyAvatar, getActivity());
            // Ranks "1" to "3" swap the number text for a medal image. Any other rank shows the
            // text and hides the image, so the previous state is always reset.
            if (bean.getRank().equals("1")) {
                mMyRankImage.setVisibility(View.VISIBLE);
                mMyRank.setVisibility(View.GONE);
                mMyRankImage.setImageResource(R.drawable.icon_paiming_1);
            } else if (bean.getRank().equals("2")) {
                mMyRankImage.setVisibility(View.VISIBLE);
                mMyRank.setVisibility(View.GONE);
                mMyRankImage.setImageResource(R.drawable.icon_paiming_2);
            } else if (bean.getRank().equals("3")) {
                mMyRankImage.setVisibility(View.VISIBLE);
                mMyRank.setVisibility(View.GONE);
                mMyRankImage.setImageResource(R.drawable.icon_paiming_3);
            } else {
                mMyRankImage.setVisibility(View.GONE);
                mMyRank.setVisibility(View.VISIBLE);
                mMyRank.setText(bean.getRank());
            }
            mMyName.setText(bean.getTitle());
            mMyAge.setData(bean.getGender()+"", String.valueOf(bean.getAge()));
            mMyLevel.setWealthLevel(bean.getWealth_level());
            mMyIntro.setText(bean.getText2());
            mMyCount.setText(bean.getText());

            // Both labels come from the club level string. A level of "4" shows 4 here and 5 in
            // mMyLevelTo, the next level.
            mMyLevelFrom.setText(String.format(getResources().getString(R.string.homepage_level), Integer.valueOf(bean.getJoin_club_data().getClub_level())));
            mMyLevelTo.setText(String.format(getResources().getString(R.string.homepage_level), Integer.valueOf(Integer.valueOf(bean.getJoin_club_data().getClub_level()) + 1)));
            // The percent is parsed as a double. A value of "37.5" sets the bar to 37, because the
            // cast truncates, while the text below shows the raw "37.5".
            double percent = Double.valueOf(bean.getJoin_club_data().getPercent());
            mMyFansClubLevel.setLevel(bean.getJoin_club_data().getName(), Integer.parseInt(bean.getJoin_club_data().getClub_level()));
            mMyLevelProgress.setProgress((int) percent);
            mMyLevelProgressText.setText(String.format(getResources().getString(R.string.fans_group_level_progress), bean.getJoin_club_data().getPercent()));
            // Badge "1" means the badge is already worn and picks the first label; any other value
            // picks the second.
            mMyPickOn.setText(TextUtils.equals(bean.getJoin_club_data().getBadge(), "1") ? "已佩戴" : "佩戴徽章");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fans_group_on_btn:
                // Wearing the badge is requested only for a member whose badge value is exactly
                // "0". A worn badge, a non-member or unloaded data makes the tap do nothing.
                if (mFansGroupData != null && mFansGroupData.getJoin_club_data() != null && !TextUtils.isEmpty(mFansGroupData.getJoin_club_data().getName()) && TextUtils.equals(mFansGroupData.getJoin_club_data().getBadge(), "0")) {
                    pickFansGroup();
                }
                break;
            // The rank title is visible only to non-members, so this case acts as the join button;
            // joining starts only after the user confirms.
            case R.id.fans_group_rank_title:
                if (mFansGroupData != null) {
                    PopConfirmView.getInstance()
                            .setTitle("提示")
                            .setText("是否加入粉丝团?")
                            .setNoText("取消")
                            .setYesText("确定")
                            .setYesClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mJoinOrRenewalFee();
                                }
                            }).show(getActivity());
                }
                break;
            // Renewal goes through the same request as joining, after a confirmation whose text
            // includes club_coin from initJoinStatus.
            case R.id.fans_group_renew_btn:
                if (mFansGroupData != null) {
                    PopConfirmView.getInstance()
                            .setTitle(getResources().getString(R.string.renew))
                            .setText(String.format(getResources().getString(R.string.fans_group_renew_content), mFansGroupData.getClub_coin()))
                            .setNoText("取消")
                            .setYesText("确定")
                            .setYesClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mJoinOrRenewalFee();
                                }
                            }).show(getActivity());
                }
                break;
        }
    }

    /**
     * Reloads the list and the join state together, since joining or renewing can change both.
     */
    @Override
    public void onRefresh() {
        initData();
        initJoinStatus();
    }

    @Override
    protected void lazyLoad() {
    }

    /**
     * Sends the join or renewal request for the room's user, addressed by to_uid.
     */
    private void mJoinOrRenewalFee() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null)
            return;
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        if (roomStateInfo == null || roomStateInfo.getId() == 0)
            return;
        String apiUrl = ApiUtils.getApiClubJoin("&to_uid=" + roomStateInfo.getId());
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject jsonObject) {
                        try {
                            if (!MySingleton.showErrorCode(getActivity(), jsonObject)) {
                                // Marks the room's user object as joined, so the room reflects the
                                // membership without another fetch.
                                roomStateInfo.getUser().setIs_join_club("1");
                                // On success the list dialog is closed and, if it is nested in
                                // RoomFansGroupDialog, that dialog too; this fragment is never
                                // refreshed in place.
                                if (getParentFragment() instanceof RoomFansGroupListDialog) {
                                    ((RoomFansGroupListDialog) getParentFragment()).dismiss();
                                    if (getParentFragment().getParentFragment() instanceof RoomFansGroupDialog) {
                                        ((RoomFansGroupDialog)getParentFragment().getParentFragment()).dismiss();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                // showVolleyError shows the failure, and no state is changed.
                MySingleton.showVolleyError(getActivity(), volleyError);
            }
        });
        // No retries, so a paid join or renewal is never sent again after a timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Asks the server to make this room's club the one whose badge the user wears.
     */
    private void pickFansGroup() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null)
            return;
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        if (roomStateInfo == null || roomStateInfo.getId() == 0)
            return;
        String apiUrl = ApiUtils.getApiFansClubPickBadge("&to_uid=" + roomStateInfo.getId());
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject jsonObject) {
                        // This handler has no try block, unlike the others, so an exception thrown
                        // here is not caught in this method.
                        if (!MySingleton.showErrorCode(getActivity(), jsonObject)) {
                            if (getParentFragment() instanceof RoomFansGroupListDialog) {
                                ((RoomFansGroupListDialog) getParentFragment()).dismiss();
                                if (getParentFragment().getParentFragment() instanceof RoomFansGroupDialog) {
                                    ((RoomFansGroupDialog)getParentFragment().getParentFragment()).dismiss();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                MySingleton.showVolleyError(getActivity(), volleyError);
            }
        });
        // Uses the retrying policy, unlike the join request, so this call can be sent up to four
        // times.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
