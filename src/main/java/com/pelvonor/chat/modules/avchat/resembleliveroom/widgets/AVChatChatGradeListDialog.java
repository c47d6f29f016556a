/*
 * A bottom-anchored dialog that loads a paged list of rating records and shows them in a
 * RecyclerView. Each record carries a user profile and a star value of 1, 3 or 5. The same
 * response also fills a rules panel, which can be swapped in for the list. Pull-to-refresh resets
 * page to 1 and scrolling to the end advances it. Both then call getChatGradeList, which merges
 * the results into the shared datas list that ListAdapter reads. Tapping a row opens
 * HomepageActivity for that row's uid, using the activity passed to show(Activity).
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.widgets;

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

/**
 * 视频聊天评价记录
 */
public class AVChatChatGradeListDialog extends AppCompatDialog {
    private Activity activity;
    private Typeface typeface;
    /**
     * Backing list for ListAdapter, shared with the response handler. It is cleared only when a
     * page-1 response succeeds; later pages append to it.
     */
    private List<Model.ModelBean> datas = new ArrayList<>();
    private CustomSwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    /**
     * One-based page number sent with each request. It is advanced before a load-more request and
     * stepped back on failure, so the next load-more asks for the same page again.
     */
    private int page = 1;
    private View mainLayout, ruleLayout;
    private TextView tv_rule_content;

    public AVChatChatGradeListDialog(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Loaded once per dialog and applied to the age text of every row in the ItemViewHolder
        // constructor.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");
        setContentView(R.layout.dialog_avchat_chat_grade_list);
        setWindowAttributes();
        initView();
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // A zero dim amount and a transparent background leave only the layout's own views
        // visible. The window spans the full width, wraps its height and sits at the bottom.
        window.setDimAmount(0f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }

    private void initView() {
        mainLayout = findViewById(R.id.mainLayout);
        ruleLayout = findViewById(R.id.ruleLayout);
        tv_rule_content = findViewById(R.id.tv_rule_content);
        // The list panel and the rules panel live in the same layout. tv_rule hides the list and
        // shows the rules, and iv_rule_back reverses it.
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
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(Color.rgb(0xff, 0x4d, 0x81), Color.rgb(0xff, 0xa9, 0x40),
                Color.rgb(0x00, 0xff, 0xff), Color.rgb(0x00, 0x00, 0xff));
        recyclerView = findViewById(R.id.recyclerView);
        // Resetting to page 1 makes the response handler clear datas before adding rows, so a
        // refresh replaces the list instead of extending it.
        refreshLayout.setOnRefreshListener(() -> { page = 1; getChatGradeList(); });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new ListAdapter());
        // The page is incremented before the request. If the request fails or reports an error
        // code, the handlers decrement it back, but never below 1.
        recyclerView.setOnLoaMoreListener(new LoadMoreRecyclerView.OnLoaMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                getChatGradeList();
            }
        });
    }

    /**
     * Use this overload rather than plain show(). activity stays null until here, and the response
     * handlers and the row click listener all use it.
     */
    public void show(Activity activity) {
        super.show();
        this.activity = activity;
        getChatGradeList();
    }

    private void getChatGradeList() {
        // One request asks for both the rule text and one page of records. For page 3 the argument
        // is "chat_rule_text|chat_grade_list&page=3".
        String api = ApiUtils.getApiUserInfo("chat_rule_text|chat_grade_list&page=" + page);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, jsonObject -> {
            try {
                // When showErrorCode reports an error, the list is left as it is and a load-more
                // page is rolled back.
                if (!MySingleton.showErrorCode(activity, jsonObject)) {
                    String chat_rule_text = jsonObject.optString("chat_rule_text");
                    if (tv_rule_content != null) {
                        tv_rule_content.setText(chat_rule_text);
                    }
                    // Clearing waits for a successful page-1 response, so a failed refresh keeps
                    // the old rows on screen.
                    if (page == 1) datas.clear();
                    Model model = JSONUtil.fromJSON(jsonObject, Model.class);
                    boolean isChange = false;
                    for (Model.ModelBean modelBean : model.chat_grade_list) {
                        if (!datas.contains(modelBean)) {
                            datas.add(modelBean);
                            isChange = true;
                        }
                    }
                    // When no new record was added, the list is scrolled back by 72 dp toward the
                    // top.
                    if (!isChange) recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(72));
                    // A page is taken to hold 10 records. For example, 7 records, or none, marks
                    // the end with STATUS_NO_MORE_DATA, while exactly 10 keeps STATUS_NORMAL so
                    // that another load-more can fire.
                    if (model.chat_grade_list.size() == 0) {
                        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                    } else if (model.chat_grade_list.size() < 10) {
                        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                    } else {
                        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    }
                } else {
                    if (page > 1) page--;
                }
                // Both the success path and the error-code path end the refresh spinner and the
                // load-more state here.
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, volleyError -> {
            MySingleton.showVolleyError(activity, volleyError);
            if (page > 1) page--;
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        // The timeout is 5000 ms with 3 retries. A backoff multiplier of 1.0 keeps every retry at
        // the same timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * JSONUtil.fromJSON maps the response object onto this shape. Only chat_grade_list is read,
     * and it defaults to an empty list.
     */
    class Model {
        ArrayList<ModelBean> chat_grade_list = new ArrayList<>();

        class ModelBean {
            int id;
            String uid;
            String nickname;
            String avatar;
            int gender;
            String age;
            int live_level;
            int wealth_level;
            String sign;
            int star;
            String date_time;
        }
    }

    class ListAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private LayoutInflater inflater = LayoutInflater.from(getContext());

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ItemViewHolder(inflater.inflate(R.layout.item_chat_grade_list, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            Model.ModelBean bean = datas.get(position);
            // The tag carries the bound record, so the single shared onClickListener can tell
            // which row was tapped.
            holder.itemView.setTag(bean);

            holder.avatar.setImageURI(OtherUtils.getFileUrl(bean.avatar));
            holder.nickname.setText(bean.nickname);

            // A gender of 2 selects the female background and icon; any other value selects the
            // male ones.
            holder.gender_layout.setBackgroundResource(bean.gender == 2 ? R.drawable.me_gender_box_girl_bg : R.drawable.me_gender_box_boy_bg);
            holder.sdv_gender.setImageResource(bean.gender == 2 ? R.drawable.icon_female : R.drawable.icon_male);

            holder.tv_age.setText(bean.age);
            holder.liveLevel.setLiveLevel(bean.live_level);
            holder.wealthLevel.setWealthLevel(bean.wealth_level);
            holder.tv_sign.setText(bean.sign);
            holder.tv_time.setText(bean.date_time);

            // Only stars 1, 3 and 5 are mapped, to dislike, so-so and like. Any other value sets
            // neither iv_grade nor tv_grade for this row.
            switch (bean.star) {
                case 1:
                    holder.iv_grade.setImageResource(R.drawable.hate_pj);
                    holder.tv_grade.setText("讨厌");
                    break;
                case 3:
                    holder.iv_grade.setImageResource(R.drawable.soso_pj);
                    holder.tv_grade.setText("一般");
                    break;
                case 5:
                    holder.iv_grade.setImageResource(R.drawable.like_pj);
                    holder.tv_grade.setText("喜欢");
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

        public ItemViewHolder(View itemView) {
            super(itemView);
            // One listener serves every holder. It depends on the tag set in onBindViewHolder to
            // find the row's record.
            itemView.setOnClickListener(onClickListener);
            avatar = itemView.findViewById(R.id.avatar);
            nickname = itemView.findViewById(R.id.nickname);
            gender_layout = itemView.findViewById(R.id.gender_layout);
            sdv_gender = itemView.findViewById(R.id.sdv_gender);
            tv_age = itemView.findViewById(R.id.tv_age);
            // The age text uses the font loaded in init().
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
     * The uid is a String in the model and is parsed with Integer.valueOf for the extra, so a
     * non-numeric uid throws NumberFormatException. activity must already be set by
     * show(Activity).
     */
    private View.OnClickListener onClickListener = v -> {
        Model.ModelBean modelBean = (Model.ModelBean) v.getTag();
        activity.startActivity(new Intent(activity, HomepageActivity.class).putExtra("uid", Integer.valueOf(modelBean.uid)));
    };
}
