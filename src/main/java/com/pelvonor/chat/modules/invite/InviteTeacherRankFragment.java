/*
 * Shows the invite leaderboard inside a parent InviteRankFragment. lazyLoad and initView both call
 * initData, which fetches the ranking with type=invite, fills the list adapter, passes the intro
 * text up to the parent and builds the footer with the user's own rank. setFoot stores that rank
 * in the award button's tag, and button_link keeps the claim endpoint from the same response. A
 * tap on the button sends the rank to getPrize, which claims the reward, shows any prizes in a
 * dialog and calls initData again so the footer shows the server's new button state. A claim needs
 * a successful initData first, because the button stays hidden until setFoot gets a non-null
 * result.
 */
package com.pelvonor.chat.modules.invite;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.RankReceiveVip;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.invite.adapter.InviteTeacherRankAdapter;
import com.pelvonor.chat.modules.me.fragment.User_Vip_Gift;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

import org.json.JSONObject;

public class InviteTeacherRankFragment extends BaseLazyFragment {
    /**
     * Container of the footer row with the user's own rank; it is hidden when the ranking list
     * comes back null or empty.
     */
    private View fragment_ranking_my_layout;
    private Button my_award_btn;
    private SimpleDraweeView my_avator;
    private TextView my_rank;
    private TextView tv_difference;
    /**
     * Path of the claim endpoint, taken from the last ranking response; it is null until initData
     * has parsed a response once, and getPrize builds its URL from it.
     */
    private String button_link;
    private InviteTeacherRankAdapter mInviteTeacherRankAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_room_task, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void lazyLoad() {
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        // Color value 0 is fully transparent ARGB, so the scroll area and the footer row let the
        // parent's background show through.
        rootView.findViewById(R.id.scrollview).setBackgroundColor(0);
        fragment_ranking_my_layout = rootView.findViewById(R.id.gift_info_image);
        fragment_ranking_my_layout.setBackgroundColor(0);
        rootView.findViewById(R.id.jifen).setVisibility(View.VISIBLE);
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.gift_intro);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mInviteTeacherRankAdapter = new InviteTeacherRankAdapter(this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mInviteTeacherRankAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        // Pull-to-refresh is off, so the list reloads only through initData: after a claim, or
        // when a retry view is tapped.
        mLRecyclerView.setPullRefreshEnabled(false);
        mLRecyclerView.setHasFixedSize(true);
        // The ranking arrives as one full list with no paging, so the library's load-more footer
        // is removed.
        RecyclerViewUtils.removeFooterView(mLRecyclerView);
        my_rank = (TextView) rootView.findViewById(R.id.gift_info_name);
        my_rank.setTextColor(Color.BLACK);
        my_avator = (SimpleDraweeView) rootView.findViewById(R.id.gift_gift_viewpager);
        my_award_btn = (Button) rootView.findViewById(R.id.gift_info_coins);
        my_award_btn.setOnClickListener(noDoubleClickListener);
        my_award_btn.setBackgroundResource(R.drawable.jiamian_datu_wz);
        tv_difference = (TextView) rootView.findViewById(R.id.tv_invitation_code);
        tv_difference.setTextColor(getResources().getColor(R.color.black50));
        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {

            }

            @Override
            public void onScrollStateChanged(int state) {
                // Fresco stops starting image loads while the list is dragged or settling and
                // resumes once it is idle, so avatars are fetched only after scrolling stops.
                switch (state) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });
        initData();
    }

    /**
     * Clicks arrive in onNoDoubleClick and only the award button is handled. Its tag must already
     * hold an Integer rank, which setFoot writes before it makes the button visible.
     */
    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener(2000) {
        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            if (id == R.id.gift_info_coins) {   //我的奖励，tag 存放名次
                // The cast unboxes the Integer that setFoot stored with setTag.
                int rank = (int) v.getTag();
                getPrize(rank);
            }
        }
    };

    private void initData() {
        showLoadingView();
        String url = ApiUtils.getApiRankLast("&type=invite");
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideLoadingView();
                    // fastjson maps the whole body onto RankReceiveVip; a malformed body throws
                    // and lands in the catch below, which shows the retry view.
                    RankReceiveVip rankReceiveVip = JSON.parseObject(response.toString(), RankReceiveVip.class);
                    List<User> mList = rankReceiveVip.getList();
                    button_link = rankReceiveVip.getButton_link();
                    // Clearing before adding means each call replaces the rows rather than
                    // appending to them.
                    mInviteTeacherRankAdapter.clear();
                    setRuleVisiblity(rankReceiveVip);
                    if (mList != null) {
                        // Runs only when the list field is present: true when it holds rows, while
                        // false shows the no-data state with a tap-to-retry that reruns initData.
                        showNewNoNetWorkView(mList.size() > 0, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initData();
                            }
                        });
                    }
                    // A null or empty list hides the whole footer through setFoot(null); otherwise
                    // the footer is filled before the rows are added.
                    if (mList == null || mList.size() == 0) {
                        setFoot(null);
                    } else {
                        setFoot(rankReceiveVip);
                        mInviteTeacherRankAdapter.addAll(mList);
                    }
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                    mLRecyclerView.refreshComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    showNewNoNetWorkView(false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });

            }
        });
        // Volley policy: 5000 ms timeout per try, up to 3 retries, and backoff multiplier 1.0, so
        // each retry keeps the same 5000 ms timeout.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Sends the intro text to the parent fragment's rule view: GONE with empty text when there is
     * no intro, VISIBLE with the intro otherwise. The cast requires this fragment to be a child of
     * InviteRankFragment.
     */
    private void setRuleVisiblity(RankReceiveVip rankReceiveVip) {
        if (rankReceiveVip == null || rankReceiveVip.getIntro() == null || rankReceiveVip.getIntro().isEmpty()) {
            ((InviteRankFragment) getParentFragment()).setTv_rule(View.GONE, "", 0);
        } else {
            ((InviteRankFragment) getParentFragment()).setTv_rule(View.VISIBLE, rankReceiveVip.getIntro(), 0);
        }
    }

    /**
     * Fills the user's own footer row from the response, or hides all of it when passed null.
     */
    private void setFoot(RankReceiveVip rankReceiveVip) {
        if (rankReceiveVip == null) {
            my_rank.setText("");
            my_award_btn.setVisibility(View.GONE);
            tv_difference.setVisibility(View.GONE);
            fragment_ranking_my_layout.setVisibility(View.GONE);
            return;
        }
        // The avatar comes from the locally stored user profile, not from the ranking response.
        my_avator.setImageURI(OtherUtils.getFileUrl(PreferenceManager.getInstance().getUserAvatar()));
        if (rankReceiveVip.getMy_tips() != null && !rankReceiveVip.getMy_tips().isEmpty()) {
            tv_difference.setVisibility(View.VISIBLE);
            tv_difference.setText(rankReceiveVip.getMy_tips());
        } else {
            tv_difference.setVisibility(View.GONE);
        }
        // Example: rank 7 shows 排名：7, rank 1500 shows 排名：1000+, and rank 0 or below shows 暂无排名 (no
        // rank yet).
        my_rank.setText(rankReceiveVip.getRank() > 0 ? "排名：" + (rankReceiveVip.getRank() > 1000 ? "1000+" : rankReceiveVip.getRank()) : "暂无排名");
        // The raw rank is stored for getPrize, not the capped label, so a rank of 1500 is sent as
        // 1500.
        my_award_btn.setTag(rankReceiveVip.getRank());
        // No button text means there is nothing to claim, so the button is hidden.
        if (rankReceiveVip.getButton_text() == null || rankReceiveVip.getButton_text().isEmpty()) {
            my_award_btn.setVisibility(View.GONE);
        } else {
            my_award_btn.setVisibility(View.VISIBLE);
            // button_click equal to "1" makes the button claimable, with the highlighted
            // background, white text and clicks enabled. Any other value gives the dimmed look and
            // turns clicks off.
            my_award_btn.setBackgroundResource(rankReceiveVip.getButton_click().equals("1") ? R.drawable.item_tab_list_bg : R.drawable.button_accost);
            my_award_btn.setTextColor(rankReceiveVip.getButton_click().equals("1") ? getActivity().getResources().getColor(R.color.white) : getActivity().getResources().getColor(R.color.white50));
            my_award_btn.setText(rankReceiveVip.getButton_text());
            my_award_btn.setClickable(rankReceiveVip.getButton_click().equals("1"));
        }
    }

    /**
     * Claims the reward for mRank at the endpoint held in button_link, so it depends on an earlier
     * successful initData.
     */
    public void getPrize(int mRank) {
        String url = ApiUtils.getApiMiddle(button_link, "&rank=" + mRank);
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When showErrorCode returns true it has dealt with the error response, and
                    // nothing else runs, including the reload.
                    if (MySingleton.showErrorCode(getContext(), response)) {
                        return;
                    }
                    User_Vip_Gift user_vip_gift = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                    // Status is compared case-insensitively, and the dialog opens only when the
                    // status is ok and the prize list has entries.
                    if ("ok".equalsIgnoreCase(user_vip_gift.getStatus())) {
                        List<PrizeBean> mList = user_vip_gift.getPrize();
                        if (mList != null && !mList.isEmpty()) {
                            new ReceiveRewardDialog(getContext(), mList).show();
                        }
                    }
                    // The reload runs after every parsed response, whatever its status, so the
                    // footer and button state are rebuilt from the server.
                    initData();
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
        // Zero retries: Volley sends the claim once, and a timeout goes straight to the error
        // listener instead of being resent.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

}
