/*
 * Shows a task list made of section titles and task rows. A finished task's reward can be claimed
 * through a network request, and an unfinished task sends the user to the screen where it can be
 * done. refresh copies the given TaskListItem list into the adapter's own list, and each item's
 * view type picks which holder is inflated and bound. A task row's button either calls
 * getTaskAward, which on a successful reply informs the registered OnReceiveAwardListener and
 * drops the row, or switches on the task's first scene to start a room or open an activity. All of
 * this runs on the Context passed in at construction.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomTask;
import com.pelvonor.chat.modules.face.RealCertificationActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.auth.RealVideoAuthActivity;
import com.pelvonor.chat.modules.me.model.TaskListItem;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.userinfo.EditUserInfoActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter1 extends RecyclerView.Adapter {

    private Context context;
    /**
     * Owned by the adapter: refresh copies into it rather than keeping the caller's list, and
     * getTaskAward removes from it after a successful claim.
     */
    private List<TaskListItem> mData = new ArrayList<>();
    private OnReceiveAwardListener mListener;

    public TaskAdapter1(Context context) {
        this.context = context;
    }

    /**
     * Replaces all rows at once and redraws the whole list; the passed list is only read, so later
     * changes to it do not reach the adapter.
     */
    public void refresh(List<TaskListItem> mData) {
        this.mData.clear();
        this.mData.addAll(mData);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 inflates a title row; every other value, including 0, inflates a task row,
        // which matches the holder checks in onBindViewHolder.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_task1, parent, false);
            return new TaskTitleHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_task_list2, parent, false);
            return new TaskListHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TaskTitleHolder) {
            setupTaskTitleHolder((TaskTitleHolder) holder, position);
        } else if (holder instanceof TaskListHolder) {
            setupTaskListHolder((TaskListHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the item, so each item's getViewType decides whether it is
        // bound as a title (1) or as a task that must carry a RoomTask from getTask_item.
        return mData.get(position).getViewType();
    }

    /**
     * 标题
     */
    private class TaskTitleHolder extends RecyclerView.ViewHolder {

        private TextView tv_title;

        public TaskTitleHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }

    private void setupTaskTitleHolder(TaskTitleHolder viewHolder, int position) {
        TaskListItem item = mData.get(position);
        viewHolder.tv_title.setText(item.getTitle());
    }

    /**
     * 任务
     */
    private class TaskListHolder extends RecyclerView.ViewHolder {

        private TextView task_title;
        private TextView task_coins;
        private TextView tv_progress_desc;
        private ProgressBar item_progress;
        private View ll_get;

        public TaskListHolder(View itemView) {
            super(itemView);
            task_title = itemView.findViewById(R.id.task_title);
            task_coins = itemView.findViewById(R.id.task_coins);
            tv_progress_desc = itemView.findViewById(R.id.tv_progress_desc);
            item_progress = itemView.findViewById(R.id.item_progress);
            ll_get = itemView.findViewById(R.id.ll_get);
        }
    }

    private void setupTaskListHolder(TaskListHolder viewHolder, int position) {
        // Task rows read everything from the wrapped RoomTask, so an item whose view type is not 1
        // needs a non-null task here.
        RoomTask item = mData.get(position).getTask_item();
        // Only the exact string "1" marks a reward as ready to claim; any other value, including
        // null, leaves the button in its go-do-the-task mode.
        boolean isGet = TextUtils.equals(item.getButton_click(), "1");
        // Claimable buttons are drawn fully opaque and the rest at half opacity, yet both stay
        // clickable and take different branches below.
        viewHolder.ll_get.setAlpha(isGet ? 1 : 0.5f);
        viewHolder.ll_get.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {

                if (isGet) {
                    // Passes the bound position, which getTaskAward uses to look up the item at
                    // the moment of the tap.
                    getTaskAward(item.getId(), position);
                } else {
                    // Routes by the task's first scene; a scene not listed here does nothing, and
                    // a null scene makes the string switch throw a NullPointerException.
                    switch (item.getFirst_scene()) {
                        case "live/start":
                            // Starting a room is refused with a toast whenever the speed dating
                            // state is anything but idle.
                            if (MyApplication.SpeedDatingState != SpeedDatingConstants.STATE_IDLE) {
                                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.out_room_ann));
                                return;
                            }
                            // The cast needs the adapter's Context to be a BaseActivity; the room
                            // starts only when the push permission check passes.
                            if (RoomController.checkPushPermissions((BaseActivity) context)) {
                                // The second argument is the start origin passed to
                                // RoomController: 0 for a live task here, 2 for a dating task
                                // below.
                                RoomController.getInstance().startLiveRoomWithFrom(context, 0);
                            }
                            break;
                        case "dating/start":
                            if (MyApplication.SpeedDatingState != SpeedDatingConstants.STATE_IDLE) {
                                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.out_room_ann));
                                return;
                            }
                            if (RoomController.checkPushPermissions((BaseActivity) context)) {
                                RoomController.getInstance().startLiveRoomWithFrom(context, 2);
                            }
                            break;
                        case "dating/popular":
                            // These scenes reopen MainActivity and pass the scene string as the
                            // "from" extra, leaving MainActivity to act on it.
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.putExtra("from", "dating/popular");
                            context.startActivity(intent);
                            break;
                        case "dating/new":
                            Intent newIntent = new Intent(context, MainActivity.class);
                            newIntent.putExtra("from", "dating/new");
                            context.startActivity(newIntent);
                            break;
                        case "user/edit":
                            // 编辑个人资料
                            context.startActivity(new Intent(context, EditUserInfoActivity.class));
                            break;
                        case "dynamic/create":
                            // 发布动态
                            Intent it = new Intent(context, MainActivity.class);
                            it.putExtra("from", "dynamic/create");
                            context.startActivity(it);
                            break;
                        case "auth/fave":
                            // 人脸认证
                            context.startActivity(new Intent(context, RealCertificationActivity.class));
                            break;
                        case "auth/video":
                            // 视频认证
                            context.startActivity(new Intent(context, RealVideoAuthActivity.class));
                            break;
                    }
                }
            }
        });
        viewHolder.task_title.setText(item.getTitle());
        viewHolder.task_coins.setText(item.getPrize());
        // Wraps the server's progress text in parentheses, so "1/3" is shown as "(1/3)".
        viewHolder.tv_progress_desc.setText(String.format("(%s)", item.getPercent_text()));
        // The bar is set from the numeric percent, not parsed from the text above.
        viewHolder.item_progress.setProgress(item.getPercent());
    }

    /**
     * 领取奖品
     */
    private void getTaskAward(String task_id, int position) {
        // The task id is appended as an extra query parameter to the task log create URL; for id
        // 42 the suffix is "&task_id=42".
        String url = ApiUtils.getApiTaskLogCreate("&task_id=" + task_id);
        // The item is fetched when the request is sent, so the reply removes that object rather
        // than whatever sits at the position when the reply arrives.
        TaskListItem claimed = mData.get(position);
        JsonObjectRequest request = new JsonObjectRequest(url, null, jsonObject -> {
            try {
                // Only when showErrorCode returns false is the listener told and the row dropped;
                // otherwise the list is left as it is.
                if (!MySingleton.showErrorCode(context, jsonObject)) {
                    if (mListener != null) {
                        mListener.onReceiveAward();
                    }
                    // Removes the item that was tapped. The full refresh rebinds
                    // every row, so the later rows pick up their new positions.
                    mData.remove(claimed);
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, volleyError -> MySingleton.showVolleyError(context, volleyError));
        // 5 s timeout, no retries, so one claim is sent only once.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    // 领取奖品监听
    public interface OnReceiveAwardListener {
        void onReceiveAward();
    }

    /**
     * Holds a single listener: a later call replaces it, and null stops the notifications.
     */
    public void setOnReceiveAwardListener(OnReceiveAwardListener mListener) {
        this.mListener = mListener;
    }
}
