/*
 * Shows a task list whose rows arrive from the host through setData instead of being fetched here.
 * initView builds the list and adapter, so setData does nothing until the view exists. setData
 * turns each task group into one header row (view type 1) followed by one row per task (view type
 * 0). Pull-to-refresh and award claims are passed on to the host through OnCallBackListener.
 */
package com.pelvonor.chat.modules.me.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseLoadingStatusFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.model.RoomTask;
import com.pelvonor.chat.modules.me.adapter.TaskAdapter1;
import com.pelvonor.chat.modules.me.model.TaskListItem;
import com.pelvonor.chat.modules.me.model.TaskResponse;

import java.util.ArrayList;
import java.util.List;

public class TaskFragment1 extends BaseLoadingStatusFragment {

    private TaskAdapter1 adapter;

    /**
     * Supplied by the host; while null, refresh and award events are dropped.
     */
    private OnCallBackListener listener;

    public TaskFragment1() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task1;
    }

    @Override
    protected void initView() {
        super.initView();

        // The loading view stays up until setData hides it.
        showLoading();

        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(manager);

        adapter = new TaskAdapter1(getActivity());
        adapter.setOnReceiveAwardListener(() -> {
            if(null != listener){
                listener.onReceiveAward();
            }
        });

        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        if (mItemAnimator != null) {
            // With change animations off, an updated row is redrawn in place instead of
            // cross-fading.
            mItemAnimator.setSupportsChangeAnimations(false);
        }
        mLRecyclerView.setAdapter(adapter);
        mLRecyclerView.setHasFixedSize(true);
    }

    @Override
    protected void onRefresh() {
        if(null != listener){
            listener.onRefresh();
        }
    }

    public void setData(List<TaskResponse.TaskItem> taskItemList) {
        // The adapter is created in initView, so data passed in before the view exists is
        // discarded.
        if (adapter == null) {
            return;
        }

        // Stops the pull-to-refresh spinner for both the initial load and a refresh the listener
        // answered.
        mRefreshLayout.setRefreshing(false);
        hideStatusView();

        List<TaskListItem> list = new ArrayList<>();
        // Example: groups holding 2 and 1 tasks give five rows: header, task, task, header, task.
        if (taskItemList.size() > 0) {
            for (TaskResponse.TaskItem taskItem : taskItemList) {
                TaskListItem item = new TaskListItem();
                item.setTitle(taskItem.getTitle());
                item.setViewType(1);
                list.add(item);

                for (RoomTask roomTask : taskItem.getList()) {
                    TaskListItem subItem = new TaskListItem();
                    subItem.setTask_item(roomTask);
                    subItem.setViewType(0);
                    list.add(subItem);
                }
            }
        }

        adapter.refresh(list);

        // The empty view depends on the adapter's count after refresh; a group with no tasks still
        // contributes its header row.
        if (adapter.getItemCount() == 0) {
            showEmpty();
            mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
        }
    }

    public void setOnCallBackListener(OnCallBackListener callBackListener) {
        this.listener = callBackListener;
    }

    public interface OnCallBackListener {
        void onRefresh();

        void onReceiveAward();
    }
}
