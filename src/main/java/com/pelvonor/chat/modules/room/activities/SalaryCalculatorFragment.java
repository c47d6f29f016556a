/*
 * Shows the salary-calculator task list with up to two progress bars per task. When the host is a
 * RoomTaskActivity, it also passes two card values and the stop flag from the same response to
 * that activity. onCreateView inflates the layout once, and initView wires the help button,
 * pull-to-refresh and a TaskAdapter over datas; onActivityCreated starts the first load.
 * getDataFromServer parses the response into SalaryCalculatorModel, updates the rule data, datas
 * and the adapter, and stops the spinner on every path. The help button stays hidden until rule
 * data has arrived.
 */
package com.pelvonor.chat.modules.room.activities;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SalaryCalculatorModel;
import com.pelvonor.chat.modules.widgets.AlertDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class SalaryCalculatorFragment extends Fragment {
    private View view;
    private TextView helpButton;
    private SwipeRefreshLayout refreshLayout;

    private Typeface typeface;

    private TaskAdapter adapter;
    /**
     * Adapter backing list, emptied and refilled in place on each fetch that contains
     * up_length_task_list.
     */
    private List<SalaryCalculatorModel.UpLengthTaskListBean.ListBean> datas = new ArrayList<>();
    /**
     * Null until a response has rule_data; a later response without it keeps the old value.
     */
    private SalaryCalculatorModel.UpLengthTaskListBean.RuleDataBean ruleData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view and its setup are made once and reused if the fragment's view is created again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_salary_calculator, container, false);
            // Loaded before initView so the view holders, which apply it in their constructor,
            // find it set.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");
            initView();
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The spinner is shown by hand, since setRefreshing(true) does not call the refresh
        // listener.
        refreshLayout.setRefreshing(true);
        getDataFromServer();
    }

    private void initView() {
        helpButton = view.findViewById(R.id.helpButton);
        helpButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        helpButton.setOnClickListener(v -> {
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
        // Hidden until getDataFromServer receives rule data, which sets the text and shows it.
        helpButton.setVisibility(View.GONE);

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, Color.CYAN, Color.BLUE);
        refreshLayout.setOnRefreshListener(this::getDataFromServer);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int padding = OtherUtils.dpToPx(12);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the last row gets a 12 dp bottom offset; for example, with four tasks only
                // position 3 gets it.
                outRect.bottom = 0;
                if (parent.getChildAdapterPosition(view) == datas.size() - 1) {
                    outRect.bottom = padding;
                }
            }
        });
        recyclerView.setAdapter(adapter = new TaskAdapter());
    }

    private void getDataFromServer() {
        String url = ApiUtils.getApiUserInfo("&infos=up_length_task_list|is_task_stop");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            // When showErrorCode returns true nothing is updated, but the spinner is still stopped
            // below.
            if (!MySingleton.showErrorCode(getContext(), response)) {
                SalaryCalculatorModel salaryCalculatorModel = JSONUtil.fromJSON(response, SalaryCalculatorModel.class);
                // When up_length_task_list is missing, the list and help button keep their earlier
                // state.
                if (salaryCalculatorModel.up_length_task_list != null) {
                    // Cards are passed on only when exactly two are present. The first and second
                    // content values, each turned into a string by + "", go to setSalaries
                    // together with is_task_stop; any other card count sends nothing.
                    if (salaryCalculatorModel.up_length_task_list.card != null && salaryCalculatorModel.up_length_task_list.card.size() == 2) {
                        FragmentActivity activity = getActivity();
                        // With any other host activity the card values are not used.
                        if (activity instanceof RoomTaskActivity) {
                            ((RoomTaskActivity) activity).setSalaries(salaryCalculatorModel.up_length_task_list.card.get(0).content + "",
                                    salaryCalculatorModel.up_length_task_list.card.get(1).content + "", salaryCalculatorModel.is_task_stop);
                        }
                    }

                    if (salaryCalculatorModel.up_length_task_list.rule_data != null) {
                        ruleData = salaryCalculatorModel.up_length_task_list.rule_data;
                        helpButton.setText(ruleData.name);
                        helpButton.setVisibility(View.VISIBLE);
                    }

                    datas.clear();
                    // datas was cleared just before this, so if addAll fails the adapter shows no
                    // rows.
                    try {
                        datas.addAll(salaryCalculatorModel.up_length_task_list.list);
                    }catch (Exception e){
                        // list may be missing from the response
                    }


                    adapter.notifyDataSetChanged();
                }
            }
            refreshLayout.setRefreshing(false);
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
            refreshLayout.setRefreshing(false);
        });
        // A 5 s initial timeout with up to three retries, so one fetch may be sent up to four
        // times.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private class TaskAdapter extends RecyclerView.Adapter<TaskViewHolder> {

        /**
         * Inflater from the fragment's context at the time initView builds the adapter.
         */
        private LayoutInflater inflater = LayoutInflater.from(getContext());

        @NonNull
        @Override
        public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TaskViewHolder(inflater.inflate(R.layout.salary_calculator_task_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TaskViewHolder holder, int position) {
            SalaryCalculatorModel.UpLengthTaskListBean.ListBean listBean = datas.get(position);
            holder.titleView.setText(listBean.title);
            holder.hintView.setText(listBean.intro);
            holder.tomorrowSalaryIncreaseView.setText(listBean.money_text);
            holder.tomorrowSalaryHintView.setText(listBean.money_intro);

            List<SalaryCalculatorModel.UpLengthTaskListBean.ListBean.ProgressBean> progressBeans = listBean.progress;
            // All progress views are hidden first so a recycled holder shows no bars left from an
            // earlier task.
            holder.progressBar.setVisibility(View.GONE);
            holder.progressHintView.setVisibility(View.GONE);
            holder.progressBar2.setVisibility(View.GONE);
            holder.progressHintView2.setVisibility(View.GONE);
            if (progressBeans != null) {
                int size = progressBeans.size();
                // case 2 falls through to case 1, where break ends the switch. Two entries fill
                // the second bar from index 1 and then the first bar from index 0, one entry fills
                // only the first bar, and any other count shows none.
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
                        break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * Row views for one task; the increase text uses the shared typeface loaded in onCreateView.
     */
    private class TaskViewHolder extends RecyclerView.ViewHolder {
        TextView tomorrowSalaryIncreaseView;
        ProgressBar progressBar, progressBar2;
        TextView progressHintView, progressHintView2, titleView, hintView, tomorrowSalaryHintView;

        TaskViewHolder(@NonNull View itemView) {
            super(itemView);

            tomorrowSalaryIncreaseView = itemView.findViewById(R.id.tomorrowSalaryIncrease);
            tomorrowSalaryIncreaseView.setTypeface(typeface);

            progressBar = itemView.findViewById(R.id.progress);
            progressHintView = itemView.findViewById(R.id.progressHint);
            progressBar2 = itemView.findViewById(R.id.progress2);
            progressHintView2 = itemView.findViewById(R.id.progressHint2);

            titleView = itemView.findViewById(R.id.title);
            hintView = itemView.findViewById(R.id.hint);
            tomorrowSalaryHintView = itemView.findViewById(R.id.tomorrowSalaryHint);
        }
    }
}
