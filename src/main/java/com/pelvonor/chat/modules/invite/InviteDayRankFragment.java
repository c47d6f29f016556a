/*
 * Shows the daily invite leaderboard inside an InviteRankFragment. The view has a list loaded from
 * the rank endpoint with type invite and time_type day, plus a footer row for the current user.
 * initView wires the list, the footer views and a scroll listener. initData then parses the
 * response with fastjson into RankReceiveVip and refills the adapter, the footer and the parent's
 * rule text. Every failure path shows a retry view whose click runs initData again.
 */
package com.pelvonor.chat.modules.invite;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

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
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RankReceiveVip;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.invite.adapter.InviteDayRankAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

import org.json.JSONObject;

public class InviteDayRankFragment extends BaseLazyFragment {

    /**
     * Wraps mInviteDayRankAdapter so LRecyclerView can add its own header and footer rows; change
     * notifications go to this wrapper.
     */
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private InviteDayRankAdapter mInviteDayRankAdapter;
    /**
     * The current user's own rank row. It is hidden whenever the response has no list rows.
     */
    private View fragment_ranking_my_layout;
    private TextView my_rank, tv_difference;
    private Button my_award_btn;
    private SimpleDraweeView my_avator;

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
        // Colour 0 is fully transparent, so these views let the parent's background show through.
        rootView.findViewById(R.id.scrollview).setBackgroundColor(0);
        fragment_ranking_my_layout = rootView.findViewById(R.id.gift_info_image);
        fragment_ranking_my_layout.setBackgroundColor(0);
        rootView.findViewById(R.id.jifen).setVisibility(View.VISIBLE);
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.gift_intro);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mInviteDayRankAdapter = new InviteDayRankAdapter();
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mInviteDayRankAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        // Pull-to-refresh is off and the footer is removed, since initData fetches the whole list
        // in one request with no page parameter.
        mLRecyclerView.setPullRefreshEnabled(false);
        mLRecyclerView.setHasFixedSize(true);
        RecyclerViewUtils.removeFooterView(mLRecyclerView);
        my_rank = (TextView) rootView.findViewById(R.id.gift_info_name);
        my_rank.setTextColor(Color.BLACK);
        my_avator = (SimpleDraweeView) rootView.findViewById(R.id.gift_gift_viewpager);
        my_award_btn = (Button) rootView.findViewById(R.id.gift_info_coins);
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
                // Fresco pauses image loading while the list is dragged or flinging and resumes
                // once it is idle, so rows that only scroll past don't start decodes.
                switch (state) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        Fresco.getImagePipeline().pause();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        Fresco.getImagePipeline().pause();
                        break;
                    default:
                        break;
                }
            }
        });
        // Both lazyLoad and this line call initData. clear() before addAll makes any later
        // response replace the rows rather than append to them.
        initData();
    }

    private void initData() {
        showLoadingView();
        String params = "&type=invite&time_type=day";
        String url = ApiUtils.getApiRank(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideLoadingView();
                    // A parse failure or a null result lands in the catch below, which ends the
                    // refresh and shows the retry view.
                    RankReceiveVip vip = JSON.parseObject(response.toString(), RankReceiveVip.class);
                    List<User> rankList = vip.getList();
                    mInviteDayRankAdapter.clear();
                    // The rule text is sent to the parent before the list is checked, so it
                    // updates even when the list is empty.
                    setRuleVisiblity(vip);
                    if (rankList != null) {
                        // Passes whether the list has rows. A null list skips this call, so
                        // whatever that view showed before stays.
                        showNewNoNetWorkView(rankList.size() > 0, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                initData();
                            }
                        });
                    }
                    // The footer is filled only when there is at least one row; null and empty
                    // lists both clear and hide it.
                    if (rankList != null && rankList.size() != 0) {
                        setFoot(vip);
                        mInviteDayRankAdapter.addAll(rankList);
                    } else {
                        setFoot(null);
                    }
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                    // refreshComplete runs on success, on parse failure and on network error
                    // alike, so the list's refresh state is ended on every path.
                    mLRecyclerView.refreshComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    mLRecyclerView.refreshComplete();
                    showNewNoNetWorkView(false, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
                    public void onClick(View view) {
                        initData();
                    }
                });
            }
        });
        // Same policy as the other screens: 5 seconds, doubled after each of up to 3 retries,
        // about 75 seconds at worst.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void setRuleVisiblity(RankReceiveVip rankReceiveVip) {
        // Casts the parent to InviteRankFragment, so this fragment must be nested in one. A
        // non-empty intro shows the rule; otherwise the rule is hidden and given an empty string.
        if (rankReceiveVip != null && rankReceiveVip.getIntro() != null && !rankReceiveVip.getIntro().isEmpty()) {
            ((InviteRankFragment) getParentFragment()).setTv_rule(View.VISIBLE, rankReceiveVip.getIntro(), 1);
        } else {
            ((InviteRankFragment) getParentFragment()).setTv_rule(View.GONE, "", 1);
        }
    }

    private void setFoot(final RankReceiveVip rankReceiveVip) {
        if (rankReceiveVip == null) {
            my_rank.setText("");
            my_award_btn.setVisibility(View.GONE);
            tv_difference.setVisibility(View.GONE);
            fragment_ranking_my_layout.setVisibility(View.GONE);
        } else {
            // The avatar comes from the locally stored profile, not from the response.
            my_avator.setImageURI(OtherUtils.getFileUrl(PreferenceManager.getInstance().getUserAvatar()));
            if (rankReceiveVip.getMy_tips() != null && !rankReceiveVip.getMy_tips().isEmpty()) {
                tv_difference.setVisibility(View.VISIBLE);
                tv_difference.setText(rankReceiveVip.getMy_tips());
            } else {
                tv_difference.setVisibility(View.GONE);
            }
            // A rank of 0 or below shows the no-rank text, 1 to 1000 show the number, and anything
            // higher is capped. For example, 37 gives "排名：37" and 2500 gives "排名：1000+".
            my_rank.setText(rankReceiveVip.getRank() > 0 ? "排名：" + (rankReceiveVip.getRank() > 1000 ? "1000+" : rankReceiveVip.getRank()) : "暂无排名");
            my_award_btn.setTag(rankReceiveVip.getRank());
            if (rankReceiveVip.getButton_text() != null && !rankReceiveVip.getButton_text().isEmpty()) {
                my_award_btn.setVisibility(View.VISIBLE);
                // button_click equal to "1" makes the button clickable, with the highlighted
                // background and white text; any other value greys it out. If button_text is set
                // while button_click is null, equals throws and the catch shows the retry view.
                my_award_btn.setBackgroundResource(rankReceiveVip.getButton_click().equals("1") ? R.drawable.shape_live_jifen_bg : R.drawable.btn_whiteb_corners100_bg);
                my_award_btn.setTextColor(rankReceiveVip.getButton_click().equals("1") ? getActivity().getResources().getColor(R.color.white) : getActivity().getResources().getColor(R.color.white50));
                my_award_btn.setText(rankReceiveVip.getButton_text());
                my_award_btn.setClickable(rankReceiveVip.getButton_click().equals("1"));
            } else {
                my_award_btn.setVisibility(View.GONE);
            }
        }
    }

}
