/*
 * Shows the room tasks for one TaskTag. newInstance stores the tag and a first-page flag in the
 * arguments, and onCreate reads them back. initView builds the list and the banner view, then
 * calls initTask. initTask requests a combined user-info query scoped to the current room and the
 * tag's type, flattens the grouped tasks into the adapter and, for type "1", adds the banner as a
 * list header. lazyLoad repeats that request when the base class reports the fragment visible and
 * the view prepared. prizeTask and showDialog are public; prizeTask claims a task's reward, may
 * show a reward dialog, then reloads the tasks.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.LuRecyclerViewUtils;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.RoomTask;
import com.pelvonor.chat.modules.me.fragment.User_Vip_Gift;
import com.pelvonor.chat.modules.chatroom.adapter.RoomTaskAdapter;
import com.pelvonor.chat.modules.me.model.TaskResponse;
import com.pelvonor.chat.modules.me.model.TaskTag;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoomTaskFragment extends BaseLazyFragment {

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String KEY_IS_FIRST_INIT = "init_in_first";
    private static final String KEY_TAG = "tag";

    private View mViewBanner;
    private TextView mTvTaskTip, mTvYesterdayValue;
    /**
     * Comes from newInstance; the container passes true only for its first page.
     */
    private boolean mIsInitInFirst;

    /**
     * The tag is stored as a Serializable, so it is rebuilt from the arguments if the fragment is
     * recreated.
     */
    public static RoomTaskFragment newInstance(boolean initInFirst, TaskTag tag) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_FIRST_INIT, initInFirst);
        bundle.putSerializable(KEY_TAG, tag);
        RoomTaskFragment fragment = new RoomTaskFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mTaskTag stays null, and initTask reads mTaskTag's task type whenever
        // a room is present.
        if (getArguments() != null) {
            mIsInitInFirst = getArguments().getBoolean(KEY_IS_FIRST_INIT, false);
            mTaskTag = (TaskTag) getArguments().getSerializable(KEY_TAG);
        }

    }

    private RoomTaskAdapter mRoomTaskAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    /**
     * Set in initView; lazyLoad does nothing until it is true.
     */
    private boolean isPrepared;

    /**
     * Filled by setupBanner; tapping the detail link does nothing while it is empty.
     */
    private String mTaskDetailUrl;

    private TaskTag mTaskTag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.fragment_room_user_task, inflater, container, savedInstanceState);
    }

    @Override
    protected void lazyLoad() {
        if (!isVisible || !isPrepared) {
            return;
        }
        initTask();
    }

    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setPullRefreshEnabled(false);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRoomTaskAdapter = new RoomTaskAdapter(this, getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mRoomTaskAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);
        LuRecyclerViewUtils.removeFooterView(mLRecyclerView);
        isPrepared = true;
        // The banner must exist before initTask, because a successful type "1" response fills its
        // text views.
        initBannerView();
        initTask();
    }

    private void initBannerView() {
        // rootView is passed only for layout parameters; the banner is not attached here and is
        // later added as a list header.
        mViewBanner = LayoutInflater.from(getContext()).inflate(R.layout.task_list_banner, (ViewGroup) rootView, false);
        mTvYesterdayValue = mViewBanner.findViewById(R.id.tv_yesterday_value);
        mTvTaskTip = mViewBanner.findViewById(R.id.tv_task_tip);
        // The realtime label and value are always hidden on this screen.
        mViewBanner.findViewById(R.id.tv_realtime_tip).setVisibility(View.GONE);
        mViewBanner.findViewById(R.id.tv_realtime_value).setVisibility(View.GONE);
        mViewBanner.findViewById(R.id.tv_detail).setOnClickListener(v -> {
            if (!TextUtils.isEmpty(mTaskDetailUrl)) {
                AppChromeActivity.showWebView(getContext(), "优质主播任务", mTaskDetailUrl);
            }
        });
    }

    private void setupBanner(TaskResponse response) {
        // A null response leaves the banner unset and no header is added.
        if (response == null) {
            return;
        }
        mTaskDetailUrl = response.getExcellent_url();
        // The tip row is hidden when the white-list text is empty, but its text is still set.
        mTvTaskTip.setVisibility(TextUtils.isEmpty(response.getTask_white_list()) ? View.GONE : View.VISIBLE);
        mTvTaskTip.setText(response.getTask_white_list());
        String realtimeValue = response.getLive_property_text();
        if (!TextUtils.isEmpty(response.getYesterday_live_property_diff())) {
            String diff = response.getYesterday_live_property_diff();
        }
        mTvYesterdayValue.setText(response.getYesterday_live_property_text());
        // Removing any existing header first keeps a single banner when tasks are reloaded, such
        // as after a claim.
        RecyclerViewUtils.removeHeaderView(mLRecyclerView);
        mLRecyclerViewAdapter.addHeaderView(mViewBanner);
        // Position 0 is the header slot, so this redraws the banner just added.
        mLRecyclerViewAdapter.notifyItemChanged(0);
    }

    private void initTask() {
        // Without a room manager or room id no request is made, and the list and retry view stay
        // unchanged.
        if (RoomController.getInstance().getRoomManager() == null || RoomController.getInstance().getRoomManager().getRoomId() == null)
            return;
        StringBuilder sb = new StringBuilder();
        // Pipe-separated field names, then scope parameters. With room id 42 and task type "1" it
        // ends in "&created_in_id=42&type_id=1".
        sb.append("task_list|yesterday_live_property_text|yesterday_live_property_diff|task_white_list|excellent_url").append("&created_in=")
                .append(CreateInType.ROOM.getValue()).append("&created_in_id=")
                .append(RoomController.getInstance().getRoomManager().getRoomId())
                .append("&type_id=").append(mTaskTag.getTask_type());
        String api = ApiUtils.getApiUserInfo(sb.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // An error response is left unparsed and changes nothing on screen.
                    if (MySingleton.showErrorCode(getActivity(), response)) {

                    } else {
                        TaskResponse taskResponse = JSON.parseObject(response.toString(), TaskResponse.class);
                        if (taskResponse == null) {
                            showNewNoNetWorkView(mRoomTaskAdapter.getItemCount() > 0, new View.OnClickListener() {
                                @Override
                                public void onClick(View mView) {
                                    initTask();
                                }
                            });
                        } else {
                            // 普通房间任务
                            if (taskResponse.getTask_list() != null && taskResponse.getTask_list().size() != 0) {
                                List<RoomTask> tasks = new ArrayList<>();
                                // Groups are flattened in order: two items holding 2 and 3 tasks
                                // give 5 rows, the first group's first.
                                for (TaskResponse.TaskItem item : taskResponse.getTask_list()) tasks.addAll(item.getList());
                                mRoomTaskAdapter.addAll(tasks);
                                // Only type "1" tags show the banner header; other types show just
                                // the rows.
                                if ("1".equalsIgnoreCase(mTaskTag.getTask_type())) {
                                    setupBanner(taskResponse);
                                }
                            } else {
                                showNewNoNetWorkView(mRoomTaskAdapter.getItemCount() > 0, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View mView) {
                                        initTask();
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(getContext(), volleyError);
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View mView) {
                        initTask();
                    }
                });
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public void prizeTask(String task_id) {
        // A null id, or no current room, returns without any request.
        if (task_id == null)
            return;
        if (RoomController.getInstance().getRoomManager() == null || RoomController.getInstance().getRoomManager().getRoomId() == null)
            return;
        // The claim is scoped to the same room as the task list, through the created_in and
        // created_in_id parameters.
        String api = ApiUtils.getApiTaskLogCreate("&task_id=" + task_id
                + "&created_in=" + CreateInType.ROOM.getValue()
                + "&created_in_id=" + RoomController.getInstance().getRoomManager().getRoomId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(getContext(), response)) {

                    } else {
                        User_Vip_Gift prizeBean = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                        // Case-insensitive "ok"; any other status shows nothing and does not
                        // reload.
                        if ("ok".equalsIgnoreCase(prizeBean.getStatus())) {
                            List<PrizeBean> list = prizeBean.getPrize();
                            // The reward dialog appears only when prizes come back, but the task
                            // list is reloaded on every "ok".
                            if (list != null && !list.isEmpty()) {
                                ReceiveRewardDialog dialog = new ReceiveRewardDialog(getActivity(), list);
                                dialog.show();
                            }
                            initTask();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(getContext(), volleyError);
            }
        });
        // Zero retries: the claim is sent once with a 5000 ms timeout, so a timed-out claim is not
        // resent automatically.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Shows the given text in the shared PopConfirmView, using the rule-popup layout and a single
     * confirm button label.
     */
    public void showDialog(String content) {
        PopConfirmView.getInstance()
                .setTitle("规则")
                .setLayoutId(R.layout.action_rule_popconfirmview)
                .setText(content, true, true)
                .setNoText("")
                .setYesText("知道了")
                .show(getActivity());
    }

}
