/*
 * Bottom-sheet dialog listing the grades other users have given, page by page, with a rule panel
 * in the same window. show(activity) stores the activity and fetches the current page.
 * Pull-to-refresh resets page to 1 and load-more increments it; both then call getChatGradeList.
 * That method fills the shared datas list that ListAdapter binds, and one request returns both the
 * rule text and the page of grades. Tapping a row opens HomepageActivity for that user, using the
 * ModelBean stored as the row's tag.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.CustomSwipeRefreshLayout;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomGradeListDialog extends AppCompatDialog {

    private Activity activity;
    /**
     * Loaded once from an asset file and applied to the age label of every row.
     */
    private Typeface typeface;
    private View mainLayout;
    private View ruleLayout;
    private TextView tv_rule_content;
    private CustomSwipeRefreshLayout refreshLayout;
    /**
     * Rows gathered across pages; ModelBean.equals, which compares id only, keeps duplicates out.
     */
    private List<Model.ModelBean> datas = new ArrayList<>();
    private LoadMoreRecyclerView recyclerView;
    /**
     * 1-based number of the page last requested; when a later page fails it is stepped back, so
     * the next load-more asks for that page again.
     */
    private int page = 1;

    public RoomGradeListDialog(Context context) {
        super(context);
        init();
    }

    private void init() {
        typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");
        setContentView(R.layout.dialog_room_grade_list);
        setWindowAttributes();
        initView();
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        window.setDimAmount(0);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }

    private void initView() {
        mainLayout = findViewById(R.id.mainLayout);
        ruleLayout = findViewById(R.id.ruleLayout);
        tv_rule_content = findViewById(R.id.tv_rule_content);
        findViewById(R.id.tv_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainLayout.setVisibility(View.GONE);
                ruleLayout.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }

        });
        findViewById(R.id.iv_rule_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainLayout.setVisibility(View.VISIBLE);
                ruleLayout.setVisibility(View.GONE);
            }

        });

        refreshLayout = this.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(0xffff4d81, 0xffffa940, Color.CYAN, Color.BLUE);
        recyclerView = this.findViewById(R.id.recycler_view);
        // Refresh restarts at page 1; the response handler clears datas for page 1 before adding,
        // so rows from earlier pages are dropped.
        refreshLayout.setOnRefreshListener(() -> {
            page = 1;
            getChatGradeList();
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The adapter reads the dialog's datas list directly rather than holding its own copy.
        recyclerView.setAdapter(new ListAdapter());
        recyclerView.setOnLoaMoreListener(new LoadMoreRecyclerView.OnLoaMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                getChatGradeList();
            }
        });
    }

    public void show(Activity activity) {
        super.show();
        this.activity = activity;
        // page is not reset here, so showing the dialog again requests whichever page was last
        // requested.
        getChatGradeList();
    }

    private void getChatGradeList() {
        // The single request key names both the rule text field and the grade list field, and the
        // page number rides in the same query string.
        String requestURL = ApiUtils.getApiUserInfo("live_rule_text|live_grade_list&page=" + page);
        JsonObjectRequest objectRequest = new JsonObjectRequest(requestURL, null, response -> {
            try {
                if (!MySingleton.showErrorCode(activity, response)) {
                    String text = response.optString("live_rule_text");
                    if (tv_rule_content != null) {
                        tv_rule_content.setText(text);
                    }
                    // Clearing only on page 1 makes a refresh replace the list while later pages
                    // append to it.
                    if (page == 1) {
                        datas.clear();
                    }
                    Model model = JSONUtil.fromJSON(response, Model.class);
                    boolean isNewData = false;
                    // contains() uses ModelBean.equals, so a row whose id is already listed is
                    // skipped; e.g. if page 2 returns ids 10 and 11 and id 10 came with page 1,
                    // only 11 is added.
                    for (Model.ModelBean dataItem : model.live_grade_list) {
                        if (!datas.contains(dataItem)) {
                            datas.add(dataItem);
                            isNewData = true;
                        }
                    }
                    // When no new row arrived, the list scrolls back up by 72 dp.
                    if (!isNewData) {
                        recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(72));
                    }
                    // A page shorter than 10 rows, empty included, ends paging; 10 or more keeps
                    // load-more on, e.g. 7 rows give no-more-data and 10 rows give normal.
                    if (model.live_grade_list.size() == 0) {
                        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                    } else if (model.live_grade_list.size() < 10) {
                        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                    } else {
                        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    }
                } else {
                    // showErrorCode returned true: page is rolled back so the failed page is
                    // requested again, but never below 1.
                    if (page > 1) {
                        page--;
                    }
                }
                // The success, server-error, exception and network-error paths all stop the
                // refresh spinner and end the load-more state, so neither stays stuck.
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
            } catch (Exception e) {
                e.printStackTrace();
                if (page > 1) {
                    page--;
                }
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
            }
        }, error -> {
            MySingleton.showVolleyError(activity, error);
            if (page > 1) {
                page--;
            }
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(objectRequest);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Model.ModelBean modelBean = (Model.ModelBean) v.getTag();
            // The bean comes from the tag set in onBindViewHolder; uid is text, and
            // Integer.valueOf parses it so the extra is an Integer.
            activity.startActivity(new Intent(activity, HomepageActivity.class).putExtra("uid", Integer.valueOf(modelBean.uid)));
        }
    };

    class ListAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private LayoutInflater inflater;

        public ListAdapter() {
            this.inflater = LayoutInflater.from(getContext());
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(inflater.inflate(R.layout.item_chat_grade_list, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
            Model.ModelBean modelBean = datas.get(position);
            viewHolder.itemView.setTag(modelBean);
            viewHolder.avatar.setImageURI(OtherUtils.getFileUrl(modelBean.avatar));
            viewHolder.nickname.setText(modelBean.nickname);
            // Gender 2 selects the female background and icon; any other value shows the male
            // ones.
            viewHolder.gender_layout.setBackgroundResource(modelBean.gender == 2 ? R.drawable.me_gender_box_girl_bg : R.drawable.me_gender_box_boy_bg);
            viewHolder.sdv_gender.setImageResource(modelBean.gender == 2 ? R.drawable.icon_female : R.drawable.icon_male);
            viewHolder.tv_age.setText(modelBean.age);
            viewHolder.liveLevel.setLiveLevel(modelBean.live_level);
            viewHolder.wealthLevel.setWealthLevel(modelBean.wealth_level);
            viewHolder.tv_sign.setText(modelBean.sign);
            viewHolder.tv_time.setText(modelBean.date_time);
            // Star values 1, 3 and 5 use the same icons as RoomEvaluateDialog; any other value
            // sets neither the icon nor the label.
            switch (modelBean.star) {
                case 1:
                    viewHolder.iv_grade.setImageResource(R.drawable.hate_pj);
                    viewHolder.tv_grade.setText("讨厌");
                    break;
                case 3:
                    viewHolder.iv_grade.setImageResource(R.drawable.soso_pj);
                    viewHolder.tv_grade.setText("一般");
                    break;
                case 5:
                    viewHolder.iv_grade.setImageResource(R.drawable.like_pj);
                    viewHolder.tv_grade.setText("喜欢");
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return datas == null ? 0 : datas.size();
        }

    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private final SimpleDraweeView avatar;
        private final TextView nickname;
        private final View gender_layout;
        private final SimpleDraweeView sdv_gender;
        private final TextView tv_age;
        private final LevelView liveLevel;
        private final LevelView wealthLevel;
        private final TextView tv_sign;
        private final TextView tv_time;
        private final ImageView iv_grade;
        private final TextView tv_grade;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // All holders share one click listener, which finds the row's data through the view
            // tag rather than the adapter position.
            itemView.setOnClickListener(onClickListener);
            avatar = itemView.findViewById(R.id.avatar);
            nickname = itemView.findViewById(R.id.nickname);
            gender_layout = itemView.findViewById(R.id.gender_layout);
            sdv_gender = itemView.findViewById(R.id.sdv_gender);
            tv_age = itemView.findViewById(R.id.tv_age);
            tv_age.setTypeface(typeface);
            liveLevel = itemView.findViewById(R.id.liveLevel);
            wealthLevel = itemView.findViewById(R.id.wealthLevel);
            tv_sign = itemView.findViewById(R.id.tv_sign);
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_grade = itemView.findViewById(R.id.iv_grade);
            tv_grade = itemView.findViewById(R.id.tv_grade);
        }

    }

    /**
     * Filled by JSONUtil.fromJSON from the response; live_grade_list starts as an empty list.
     */
    class Model {
        ArrayList<ModelBean> live_grade_list = new ArrayList<>();

        class ModelBean {
            String uid;
            String nickname;
            int gender;
            String avatar;
            String age;
            int live_level;
            int wealth_level;
            int id;
            String date_time;
            String sign;
            int star;

            @Override
            public boolean equals(Object o) {
                // Identity is the id alone, and hashCode returns that same id so the two stay
                // consistent; two beans with equal id but a different star count as one row.
                return o instanceof ModelBean && ((ModelBean) o).id == id;
            }

            @Override
            public int hashCode() {
                return id;
            }
        }
    }

}
