/*
 * Shows a list of live tasks for the current user, with their point balance and an exchange hint,
 * and lets each task be claimed. onCreateView inflates the layout once. Then initData builds the
 * shared claim listener, and initView wires the views, the pull-to-refresh control and a
 * TaskAdapter over the datas list. getDataFromServer fills datas and the header from one request.
 * A claim click posts the task id, removes the row, may show a reward dialog and then calls
 * getDataFromServer again. The adapter, its view holders and both network callbacks all read and
 * change the same datas list and fields.
 */
package com.pelvonor.chat.modules.room.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.JiFenTaskList;
import com.pelvonor.chat.model.JifenReceiveResult;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.modules.me.BeansActivity;
import com.pelvonor.chat.modules.widgets.AlertDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomTaskFragment extends Fragment {
    private View view;

    private TextView jifenView, hintView, helpButton;
    private SwipeRefreshLayout refreshLayout;
    private TextView taskHintView;

    private TaskAdapter adapter;
    /**
     * Backing list for the adapter. Each fetch empties and refills it in place, so the adapter
     * keeps the same reference, and a successful claim removes one entry.
     */
    private List<JiFenTaskList.TaskListBean> datas = new ArrayList<>();
    /**
     * Rule text for the help dialog. It is null until a response carries rule_data, and it keeps
     * an earlier value if a later response has none.
     */
    private JiFenTaskList.RuleDataBean ruleData;

    private Typeface typeface;
    /**
     * One listener shared by every receive button; it finds its task through the position stored
     * in the button's tag.
     */
    private View.OnClickListener onClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept in a field, so when the fragment's view is created again the
        // same view and its listeners are returned without running setup again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_room_task, container, false);
            typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");
            // initData runs before initView so the claim listener is set before the adapter that
            // builds view holders is attached; each holder reads the listener in its constructor.
            initData();
            initView();
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each time this callback runs the spinner is shown by hand, because setRefreshing(true)
        // does not call the refresh listener, and the list is then reloaded.
        refreshLayout.setRefreshing(true);
        getDataFromServer();
    }

    private void initData() {
        onClickListener = view -> {
            // The tag is the adapter position written in onBindViewHolder.
            int position = (int) view.getTag();
            JiFenTaskList.TaskListBean taskListBean = datas.get(position);
            String url = ApiUtils.getApiTaskLogCreate("&task_id=" + taskListBean.id);
            JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
                try {
                    // The claim is treated as done only when showErrorCode returns false;
                    // otherwise the list is left unchanged.
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        // Removing by object drops the claimed task from the screen at once,
                        // before the fresh list from getDataFromServer arrives.
                        datas.remove(taskListBean);
                        adapter.notifyDataSetChanged();
                        // The prize list is parsed from the same response; a null or empty list
                        // shows no dialog.
                        List<PrizeBean> prize = JSONUtil.fromJSON(response, JifenReceiveResult.class).getPrize();
                        if (prize != null && !prize.isEmpty()) {
                            new ReceiveRewardDialog(getContext(), prize).show();
                        }
                        // A reload follows so the balance, hint and remaining tasks match the
                        // server after the claim.
                        getDataFromServer();
                    }
                } catch (Exception e) {
                    // Parse failures are only logged; by this point the claimed row has already
                    // been removed.
                    e.printStackTrace();
                }
            }, error -> MySingleton.showVolleyError(getContext(), error));
            // 5 s timeout, no retries, so one claim is sent only once.
            request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
            MySingleton.getInstance().addToRequestQueue(request);
        };
    }

    private void initView() {
        jifenView = view.findViewById(R.id.jifen);
        jifenView.setTypeface(typeface);

        hintView = view.findViewById(R.id.hint);

        view.findViewById(R.id.exchargeButton).setOnClickListener(v -> startActivity(new Intent(getContext(), BeansActivity.class)));

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, Color.CYAN, Color.BLUE);
        refreshLayout.setOnRefreshListener(this::getDataFromServer);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 12 dp converted to pixels once, when the decoration is built.
            int padding = OtherUtils.dpToPx(12);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row gets no bottom offset except the last. For example, with three tasks
                // only position 2 gets 12 dp of space below it.
                outRect.bottom = 0;
                if (parent.getChildAdapterPosition(view) == datas.size() - 1) {
                    outRect.bottom = padding;
                }
            }
        });
        recyclerView.setAdapter(adapter = new TaskAdapter());

        helpButton = view.findViewById(R.id.helpButton);
        helpButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        helpButton.setOnClickListener(v -> {
            // Does nothing until a response has supplied rule data.
            if (ruleData != null) {
                AlertDialog.Builder(getContext())
                        .setTitle(ruleData.name)
                        .setMessage(ruleData.content)
                        .setMessageGravity(Gravity.START)
                        .setButtonText("我知道了")
                        .build()
                        .show();
            }
        });

        taskHintView = view.findViewById(R.id.taskHint);
    }

    private void getDataFromServer() {
        // The pipe-separated names select which user fields the response carries, and
        // task_type=live is passed as a further query parameter.
        String url = ApiUtils.getApiUserInfo("task_list|money|exchange_label|rule_data|task_status|is_task_stop&task_type=live");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            // Without a context the fragment is no longer attached, so the response is dropped and
            // only the spinner is stopped.
            if (getContext() == null) {
                refreshLayout.setRefreshing(false);
                return;
            }
            if (!MySingleton.showErrorCode(getContext(), response)) {
                JiFenTaskList taskList = JSONUtil.fromJSON(response, JiFenTaskList.class);

                if (taskList.rule_data != null) {
                    ruleData = taskList.rule_data;
                    helpButton.setText(ruleData.name);
                    helpButton.setVisibility(View.VISIBLE);
                }

                jifenView.setText(OtherUtils.format3Num(taskList.money));
                hintView.setText(taskList.exchange_label);

                // The list is cleared before the stop check, so when tasks are stopped it shows no
                // rows and only the hint is visible.
                datas.clear();

                // 0 means tasks are running; any other value shows the disabled hint with the
                // close drawable.
                if (taskList.is_task_stop == 0) {
                    if (taskList.task_list != null) {
                        datas.addAll(taskList.task_list);
                    }
                    // An empty list here, whether task_list was null or empty, shows the complete
                    // hint with its drawable.
                    if (datas.isEmpty()) {
                        taskHintView.setText(R.string.complete);
                        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.wages_complete);
                        // setCompoundDrawables draws with the drawable's own bounds, so they are
                        // set to its minimum size first; without bounds it would not appear.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        taskHintView.setCompoundDrawables(null, drawable, null, null);
                        taskHintView.setVisibility(View.VISIBLE);
                    } else {
                        taskHintView.setVisibility(View.GONE);
                    }
                } else {
                    taskHintView.setText(R.string.disabled);
                    Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.wages_close);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    taskHintView.setCompoundDrawables(null, drawable, null, null);
                    taskHintView.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();
            }
            // The spinner is stopped on every success path, including a response whose body
            // carries an error code.
            refreshLayout.setRefreshing(false);
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
            refreshLayout.setRefreshing(false);
        });
        // No retries, as in the claim request.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private class TaskAdapter extends RecyclerView.Adapter<TaskViewHolder> {

        /**
         * Inflater taken from the fragment's context when initView builds the adapter.
         */
        private LayoutInflater inflater = LayoutInflater.from(getContext());

        @NonNull
        @Override
        public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TaskViewHolder(inflater.inflate(R.layout.jifen_task_list_liem, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TaskViewHolder holder, int position) {
            JiFenTaskList.TaskListBean taskListBean = datas.get(position);

            // Points are shown with a plus sign; for example, money 50 becomes +50.
            holder.jifenCountView.setText(String.format("+%1$s", taskListBean.money));
            holder.titleView.setText(taskListBean.title);
            holder.hintView.setText(taskListBean.intro);
            holder.receiveButton.setText(taskListBean.button_text);
            // Only the exact string "0" disables the button, and any other value, null included,
            // enables it. Both branches set the state, so a recycled holder never keeps an old
            // one.
            if ("0".equals(taskListBean.button_click)) {
                holder.receiveButton.setEnabled(false);
            } else {
                holder.receiveButton.setEnabled(true);
            }
            // The position is stored for the shared click listener to look up the task.
            holder.receiveButton.setTag(position);

            List<JiFenTaskList.TaskListBean.ProgressBean> progressBeans = taskListBean.progress;
            // All four progress views are hidden first so a recycled holder does not show bars
            // from an earlier task.
            holder.progressBar.setVisibility(View.GONE);
            holder.progressHintView.setVisibility(View.GONE);
            holder.progressBar2.setVisibility(View.GONE);
            holder.progressHintView2.setVisibility(View.GONE);
            if (progressBeans != null) {
                int size = progressBeans.size();
                // case 2 has no break and falls into case 1. Two entries fill the second bar from
                // index 1 and then the first bar from index 0. One entry fills only the first bar,
                // and zero or more than two entries leave all four views hidden.
                switch (size) {
                    case 2:
                        holder.progressBar2.setProgress(progressBeans.get(1).percent);
                        holder.progressHintView2.setText(progressBeans.get(1).percent_text);
                        holder.progressBar2.setVisibility(View.VISIBLE);
                        holder.progressHintView2.setVisibility(View.VISIBLE);
                    case 1:
                        holder.progressBar.setProgress(progressBeans.get(0).percent);
                        holder.progressHintView.setText(progressBeans.get(0).percent_text);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressHintView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * Holds one row's views. Holders are built only by onCreateViewHolder, so typeface and
     * onClickListener are already set when the constructor reads them.
     */
    private class TaskViewHolder extends RecyclerView.ViewHolder {
        TextView jifenCountView;
        TextView jifenHintView, titleView, hintView, receiveButton;
        ProgressBar progressBar, progressBar2;
        TextView progressHintView, progressHintView2;

        TaskViewHolder(@NonNull View itemView) {
            super(itemView);
            jifenCountView = itemView.findViewById(R.id.jifenCount);
            jifenCountView.setTypeface(typeface);
            jifenHintView = itemView.findViewById(R.id.jifenHint);
            titleView = itemView.findViewById(R.id.title);
            hintView = itemView.findViewById(R.id.hint);
            receiveButton = itemView.findViewById(R.id.receive);
            receiveButton.setOnClickListener(onClickListener);
            progressBar = itemView.findViewById(R.id.progress);
            progressHintView = itemView.findViewById(R.id.progressHint);
            progressBar2 = itemView.findViewById(R.id.progress2);
            progressHintView2 = itemView.findViewById(R.id.progressHint2);
        }
    }
}
