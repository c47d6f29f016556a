/*
 * Shows the award tab: a task list, two header texts and a claim button for a VIP gift, all filled
 * from one user-info request. initView builds the views and the TaskAdapter, marks the fragment
 * ready and calls lazyLoad, which calls initData. initData does nothing until that ready flag is
 * set, and it runs again whenever the adapter reports an update. Tapping the claim button calls
 * getVipGift, which either points the user to the VIP recharge page or shows the prizes and marks
 * the gift as claimed.
 */
package com.pelvonor.chat.modules.room.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.Task;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.me.adapter.TaskAdapter;
import com.pelvonor.chat.modules.me.fragment.User_Vip_Gift;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.List;

import org.json.JSONException;

public class AwardTaskFragment extends BaseLazyFragment implements View.OnClickListener {

    /**
     * Host activity saved in onAttach and passed to TaskAdapter in initView; attachment comes
     * before view creation, so it is set by then.
     */
    private Activity activity;
    private TextView tv_task_string1;
    private TextView tv_task_string2;
    private TaskAdapter adapter;
    /**
     * Only the first initData call shows the loading popup, so later refreshes from the adapter's
     * update callback reload silently; every response still calls hide.
     */
    private boolean isFirstLoad = true;
    /**
     * Set in initView once the views and adapter exist, so an earlier initData call returns at
     * once instead of touching null views.
     */
    private boolean isPreared = false;
    private TextView tv_receive;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.fragment_task, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        // The VIP section of the shared task layout is not used here. The claim button stays
        // hidden until the first response says whether the gift can be claimed.
        rootView.findViewById(R.id.vip_layout).setVisibility(View.GONE);
        tv_receive = rootView.findViewById(R.id.tv_receive);
        tv_receive.setOnClickListener(this);
        tv_receive.setVisibility(View.GONE);

        tv_task_string1 = rootView.findViewById(R.id.tv_task_string1);
        tv_task_string2 = rootView.findViewById(R.id.tv_task_string2);
        RecyclerView rv = rootView.findViewById(R.id.rv_task_list);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new TaskAdapter(activity);
        adapter.setOnUpdateListener(new TaskAdapter.OnUpdateListener() {
            @Override
            public void onUpdate() {
                initData();
            }
        });
        rv.setAdapter(adapter);
        isPreared = true;
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        initData();
    }

    public void initData() {
        if (!isPreared) {
            return;
        }
        if (isFirstLoad) {
            PopLoading.getInstance().setText("加载中").show(getActivity());
            isFirstLoad = false;
        }
        // Requests exactly the four fields the response handler reads, limited to award-type
        // tasks.
        String url = ApiUtils.getApiUserInfo("task_list|task_string1|task_string2|task_vip_can_get&task_type=award");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                url, null,
                jsonObject -> {
                    try {
                        PopLoading.getInstance().hide(getActivity());
                        // showErrorCode returns true when it has handled an error, and in that
                        // case nothing on screen is updated.
                        if (!MySingleton.showErrorCode(getActivity(), jsonObject)) {
                            if (tv_receive!=null) {
                                // A task_vip_can_get of "1" makes the button active at full
                                // opacity. Any other value, or a missing field, shows the claimed
                                // label, disables the button and dims it to half opacity.
                                if (TextUtils.equals("1", jsonObject.optString("task_vip_can_get"))) {
                                    tv_receive.setText("领取");
                                    tv_receive.setEnabled(true);
                                    tv_receive.setAlpha(1f);
                                } else {
                                    tv_receive.setText("已领取");
                                    tv_receive.setEnabled(false);
                                    tv_receive.setAlpha(0.5f);
                                }
                                tv_receive.setVisibility(View.VISIBLE);
                            }

                            tv_task_string1.setText(jsonObject.optString("task_string1"));
                            tv_task_string2.setText(jsonObject.optString("task_string2"));
                            // If task_list is missing or can't be parsed, the exception is caught
                            // below after the header texts are already set, and the adapter keeps
                            // its old items.
                            List<Task> list = JSON.parseArray(jsonObject.get("task_list").toString(), Task.class);
                            adapter.clear();
                            adapter.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                volleyError -> PopLoading.getInstance().hide(getActivity()));
        // Volley adds timeout × multiplier to the timeout on each retry, so with 1.0 the first try
        // and three retries wait 5 s, 10 s, 20 s and 40 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_receive) {
            getVipGift();
        }
    }

    //获取vip奖励
    private void getVipGift() {
        String url_get_vip_prize = ApiUtils.getApiUserGetVipPrize();
        JsonObjectRequest request = new JsonObjectRequest(url_get_vip_prize, null,
                jsonObject -> {
                    try {
                        // This case is checked before the generic error handling. A status other
                        // than "ok" with err_code to_vip (any case) opens a confirm dialog showing
                        // err_msg when present. Its button opens RechargeActivity with
                        // pagerPosition 1.
                        if (jsonObject.has("status") && !jsonObject.getString("status").equals("ok") && jsonObject.has("err_code") && jsonObject.getString("err_code").equalsIgnoreCase("to_vip")) {
                            String err_msg = "";
                            if (jsonObject.has("err_msg"))
                                err_msg = jsonObject.getString("err_msg");
                            PopConfirmView.getInstance()
                                    .setText(err_msg)
                                    .setYesText("去开通VIP")
                                    .setYesClickListener(view -> {
                                        Intent intent = new Intent(getActivity(), RechargeActivity.class);
                                        intent.putExtra("pagerPosition", 1);
                                        startActivity(intent);
                                    })
                                    .show(getActivity());
                        } else if (!MySingleton.showErrorCode(getActivity(), jsonObject)) {
                            // Only an "ok" status (any case) counts as a claim. The reward dialog
                            // appears only when the prize list is non-empty, but the button is
                            // switched to the claimed, disabled state either way.
                            User_Vip_Gift responBean = JSON.parseObject(jsonObject.toString(), User_Vip_Gift.class);
                            if ("ok".equalsIgnoreCase(responBean.getStatus())) {
                                List<PrizeBean> prize = responBean.getPrize();
                                if (prize != null && !prize.isEmpty()) {
                                    new ReceiveRewardDialog(getContext(), prize).show();
                                }
                                if (tv_receive!=null){
                                    tv_receive.setText("已领取");
                                    tv_receive.setEnabled(false);
                                    tv_receive.setAlpha(0.5f);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> MySingleton.showVolleyError(getContext(), error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }


}
