/*
 * Shows a task list, two text lines and a VIP gift claim button, all filled from one user-info
 * request. initView wires the adapter, marks the fragment prepared and calls lazyLoad; initData
 * does nothing until that flag is set, and the adapter's update listener calls initData to reload.
 * Tapping the claim button sends a second request: a "to_vip" error opens a confirm popup that
 * leads to RechargeActivity. A successful claim shows the prizes in ReceiveRewardDialog and puts
 * the button in its claimed state.
 */
package com.pelvonor.chat.modules.me.fragment;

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
import com.pelvonor.chat.utils.ApiUtils;

import java.util.List;

import org.json.JSONException;

public class TaskFragment extends BaseLazyFragment implements View.OnClickListener {

    /**
     * Kept from onAttach and handed to TaskAdapter.
     */
    private Activity activity;
    private TaskAdapter adapter;
    /**
     * Set at the end of initView so initData never touches views that have not been looked up.
     */
    private boolean isPreared = false;
    /**
     * Shows the popup only on the first fetch; reloads from the adapter listener show none.
     */
    private boolean isFirstLoad = true;
    private TextView tv_task_string1;
    private TextView tv_task_string2;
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
        rootView.findViewById(R.id.vip_layout).setVisibility(View.GONE);

        tv_receive = rootView.findViewById(R.id.tv_receive);
        tv_receive.setOnClickListener(this);
        // Hidden until a successful response sets its claim state.
        tv_receive.setVisibility(View.GONE);

        tv_task_string1 = rootView.findViewById(R.id.tv_task_string1);
        tv_task_string2 = rootView.findViewById(R.id.tv_task_string2);

        RecyclerView rv_task_list = rootView.findViewById(R.id.rv_task_list);
        rv_task_list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TaskAdapter(activity);
        // Any adapter update reloads the whole list and texts from the server.
        adapter.setOnUpdateListener(new TaskAdapter.OnUpdateListener() {
            // TaskAdapter 里调用
            @Override
            public void onUpdate() {
                initData();
            }
        });
        rv_task_list.setAdapter(adapter);
        // Set before lazyLoad so that call gets past the guard in initData and fetches.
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
        // Several field names joined by pipes are requested in one call; the response is read by
        // the same keys.
        String url = ApiUtils.getApiUserInfo("task_list|task_string1|task_string2|task_vip_can_get");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, jsonObject -> {
            try {
                PopLoading.getInstance().hide(getActivity());

                // With an error code nothing on screen is updated.
                if (!MySingleton.showErrorCode(getActivity(), jsonObject)) {
                    if (tv_receive != null) {
                        String vipGift = jsonObject.optString("task_vip_can_get");
                        // Only "1" means claimable, shown enabled at full opacity; any other
                        // value, including the empty string optString returns for a missing key,
                        // shows the claimed state at half opacity.
                        if (TextUtils.equals("1", vipGift)) {
                            tv_receive.setText("领取");
                            tv_receive.setEnabled(true);
                            tv_receive.setAlpha(1);
                        } else {
                            tv_receive.setText("已领取");
                            tv_receive.setEnabled(false);
                            tv_receive.setAlpha(0.5f);
                        }
                        tv_receive.setVisibility(View.VISIBLE);
                    }

                    tv_task_string1.setText(jsonObject.optString("task_string1"));
                    tv_task_string2.setText(jsonObject.optString("task_string2"));
                    // get throws when task_list is missing; the catch leaves the previous rows in
                    // place because the adapter is not yet cleared.
                    List<Task> tasks = JSON.parseArray(jsonObject.get("task_list").toString(), Task.class);
                    // Clears before adding, so each load replaces the list.
                    adapter.clear();
                    adapter.addAll(tasks);
                    adapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }, volleyError -> PopLoading.getInstance().hide(getActivity()));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_receive) {
            getVipGift();
        }
    }

    private void getVipGift() {
        String url = ApiUtils.getApiUserGetVipPrize();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, jsonObject -> {
            try {
                // Checked before showErrorCode so a "to_vip" error gets its own popup; a response
                // without status skips this check.
                if (jsonObject.has("status") && !jsonObject.getString("status").equals("ok")) {
                    if (jsonObject.has("err_code") && jsonObject.getString("err_code").equalsIgnoreCase("to_vip")) {
                        String msg = "";
                        // Without err_msg the popup text is empty.
                        if (jsonObject.has("err_msg")) msg = jsonObject.getString("err_msg");
                        PopConfirmView.getInstance().setText(msg).setYesText("去开通VIP").setYesClickListener(view -> {
                            Intent intent = new Intent(getActivity(), RechargeActivity.class);
                            intent.putExtra("pagerPosition", 1);
                            startActivity(intent);
                        }).show(getActivity());
                        // Returning keeps the general error handling below from also running for
                        // this case.
                        return;
                    }
                }
                if (!MySingleton.showErrorCode(getActivity(), jsonObject)) {
                    // The whole response is parsed again into User_Vip_Gift to read its status and
                    // prize list.
                    User_Vip_Gift st_vip_gift = JSON.parseObject(jsonObject.toString(), User_Vip_Gift.class);
                    if ("ok".equalsIgnoreCase(st_vip_gift.getStatus())) {
                        List<PrizeBean> prizes = st_vip_gift.getPrize();
                        // The dialog needs a non-empty prize list and an attached fragment, but
                        // the button is marked claimed either way once the status is "ok".
                        if (prizes != null && !prizes.isEmpty() && getContext() != null) {
                            ReceiveRewardDialog dialog = new ReceiveRewardDialog(getContext(), prizes);
                            dialog.show();
                        }
                        if (tv_receive != null) {
                            tv_receive.setText("已领取");
                            tv_receive.setEnabled(false);
                            tv_receive.setAlpha(0.5f);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, volleyError -> MySingleton.showVolleyError(getContext(), volleyError));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
