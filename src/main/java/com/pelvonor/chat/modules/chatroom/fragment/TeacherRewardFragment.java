/*
 * Loads the current user's invite-winner history from the server and shows it in a pull-to-refresh
 * list, promoting the first entry into a header and putting the rest in the adapter. initView
 * builds the list and header, then calls loadData; pull-to-refresh and the retry views call
 * loadData again. setData fills the header, enables or disables its claim button from
 * button_click, and passes the title to the hosting activity. Claiming, whether from the header
 * button or the adapter callback, goes through onClickRewardListener, which requests the prize,
 * reloads the list and shows a success dialog.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.TeacherRewardList;
import com.pelvonor.chat.model.TeacherWinSuccessBean;
import com.pelvonor.chat.modules.chatroom.activity.TeacherRewardActivity;
import com.pelvonor.chat.modules.chatroom.adapter.TeacherRewardAdapter;
import com.pelvonor.chat.modules.chatroom.widget.RoomTeacherWinSuccessDialog;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class TeacherRewardFragment extends BaseLazyFragment implements OnRefreshListener, TeacherRewardAdapter.onClickReward {

    /**
     * Starts empty and is refilled on each load with every entry except the first.
     */
    private TeacherRewardAdapter mTeacherRewardAdapter;
    /**
     * Header views below are created once in initView and overwritten in place by every setData
     * call.
     */
    private LinearLayout mRewardToadyLayout;
    private SimpleDraweeView mRewardToadyAvatar;
    private TextView mRewardToadyName;
    private TextView mRewardToadyMoney;
    private TextView mRewardToadyBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // createView comes from the base fragment and must set up the state views used by
        // loadData.
        rootView = createView(R.layout.gift_wall_dialog_fragment,
                inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();

        // mLRecyclerView is inherited from the base fragment, which is why it has no field here.
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.gift_layou_top);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mTeacherRewardAdapter = new TeacherRewardAdapter(getActivity(), new ArrayList<TeacherRewardList.ListBean>());
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(mTeacherRewardAdapter);
        mLRecyclerView.setAdapter(lRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        // Only the header is used; the list has no load-more footer.
        RecyclerViewUtils.removeFooterView(mLRecyclerView);
        mLRecyclerView.setOnRefreshListener(this);
        mTeacherRewardAdapter.setOnClickRewardListener(this);

        // The parent is passed only for layout parameters; attachToRoot is false so the header is
        // added solely through addHeaderView.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.gift_wall_item, (ViewGroup) rootView.getParent(), false);
        lRecyclerViewAdapter.addHeaderView(headerView);
        mRewardToadyLayout = headerView.findViewById(R.id.timestamp);
        mRewardToadyAvatar = headerView.findViewById(R.id.timePicker);
        mRewardToadyName = headerView.findViewById(R.id.tips);
        mRewardToadyMoney = headerView.findViewById(R.id.time_header);
        mRewardToadyBtn = headerView.findViewById(R.id.time_count_tv);
        // Data loads immediately here because lazyLoad is empty.
        loadData();
    }

    public void loadData() {
        // Guards against a call after the fragment has detached, since the callbacks need the
        // activity.
        if (getActivity() == null) return;
        showLoadingView();
        // The user id from preferences is appended as a query parameter.
        String url = ApiUtils.getApiRankInviteWinnerHistory("&uid=" + PreferenceManager.getInstance().getUserId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // On a false result the body is parsed; otherwise the status view is hidden
                    // and the refresh spinner stopped.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        hideLoadingView();
                        // Re-serialises the org.json response so fastjson can map it onto
                        // TeacherRewardList.
                        TeacherRewardList teacherRewardList = JSON.parseObject(response.toString(), TeacherRewardList.class);
                        setData(teacherRewardList);
                    } else {
                        mStatusView.hide();
                        mLRecyclerView.refreshComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                // The retry view calls loadData again.
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData();
                    }
                });
            }
        });
        // A 5000 ms timeout with 3 retries and multiplier 1.0 gives every attempt the same 5 s, so
        // up to four attempts in all.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void setData(final TeacherRewardList mTeacherRewardList) {
        // A null body, a null list or an empty list all show the same retry view.
        if (mTeacherRewardList == null || mTeacherRewardList.getList() == null || mTeacherRewardList.getList().size() == 0) {
            showNewNoNetWorkView(false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadData();
                }
            });
        } else {
            showHasNetWorkView(true);
            //第一条数据显示在头部
            final TeacherRewardList.ListBean listBean = mTeacherRewardList.getList().get(0);
            mRewardToadyLayout.setVisibility(View.VISIBLE);
            mRewardToadyAvatar.setImageURI(OtherUtils.getFileUrl(listBean.getAvatar()));
            mRewardToadyAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), HomepageActivity.class);
                    intent.putExtra("uid", Integer.parseInt(listBean.getUid()));
                    getActivity().startActivity(intent);
                }
            });
            mRewardToadyName.setText(listBean.getNickname());
            mRewardToadyMoney.setText(listBean.getPrize_text());
            mRewardToadyBtn.setText(listBean.getButton_text());
            // Only the string "1" enables the button; any other value or null gives the dimmed,
            // non-clickable style.
            if (listBean.getButton_click() != null && "1".equals(listBean.getButton_click())) {
                mRewardToadyBtn.setBackgroundResource(R.drawable.shape_live_jifen_bg);
                mRewardToadyBtn.setTextColor(getActivity().getResources().getColor(R.color.white));
                mRewardToadyBtn.setClickable(true);
            } else {
                mRewardToadyBtn.setBackgroundResource(R.drawable.btn_whiteb_corners100_bg);
                mRewardToadyBtn.setTextColor(getActivity().getResources().getColor(R.color.white50));
                mRewardToadyBtn.setClickable(false);
            }
            // Captured at bind time so the listener claims the entry that was shown.
            final String  winner_id = listBean.getWinner_id();
            mRewardToadyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setOnClickListener makes a view clickable again, undoing setClickable(false)
                    // above, so the enabled flag is checked again here.
                    if (!"1".equals(listBean.getButton_click())) return;
                    onClickRewardListener(winner_id);
                }
            });
            // Removes the header entry from the parsed list itself; for five entries the header
            // shows one and the list shows four.
            mTeacherRewardList.getList().remove(0);
            // Clearing before addAll replaces the list on each refresh instead of appending
            // duplicates.
            mTeacherRewardAdapter.clear();
            mTeacherRewardAdapter.addAll(mTeacherRewardList.getList());
        }
        // The title changes only when it is non-empty and the host is TeacherRewardActivity.
        if (mTeacherRewardList != null
                && !TextUtils.isEmpty(mTeacherRewardList.getTitle())
                && getActivity() instanceof TeacherRewardActivity) {
            ((TeacherRewardActivity) getActivity()).setTitle(mTeacherRewardList.getTitle());
        }
        // Runs on both the empty and filled paths to stop the pull-to-refresh indicator.
        mLRecyclerView.refreshComplete();
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onClickRewardListener(final String winner_id) {
        // The loading popup stays up until either callback hides it.
        PopLoading.getInstance().show(getActivity());
        String url = ApiUtils.getApiRankGetInviteWinnerPrize("&uid=" + PreferenceManager.getInstance().getUserId()
                + "&winner_id=" + winner_id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(getActivity());
                    // On success, the list reloads so the header and rows show the new claim
                    // state, and the dialog displays the returned prize.
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        loadData();
                        TeacherWinSuccessBean teacherWinSuccessBean = JSON.parseObject(response.toString(), TeacherWinSuccessBean.class);
                        RoomTeacherWinSuccessDialog mRoomTeacherWinSuccessDialog = new RoomTeacherWinSuccessDialog(getActivity(), teacherWinSuccessBean);
                        mRoomTeacherWinSuccessDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed claim only hides the loading popup; the list is left as it was.
                PopLoading.getInstance().hide(getActivity());
                error.printStackTrace();
            }
        });
        // Zero retries keep the claim request from being resent on timeout; it gets a single 5 s
        // attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
