/*
 * Shows one level page, wealth or live, chosen by the "type" argument. It builds its view once,
 * shows a loading state, asks the server for the user's level fields, and fills the level badge,
 * progress bar, level list, experience text and upgrade rules from the parsed User. The requested
 * field list and the setter that reads the reply both follow mType, so the type must be in the
 * arguments before onCreate runs. The listener hears the measured AppBarLayout height after the
 * first layout and again after a successful load, so a host can size itself around the header as
 * it grows.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.LevelModel;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.model.LevelUpgradeRule;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class LevelFragment extends BaseFragment {
    public static final int TYPE_WEALTH = 0;
    public static final int TYPE_LIVE = 1;
    /**
     * Any value other than TYPE_WEALTH is treated as the live page, since every branch only tests
     * for TYPE_WEALTH.
     */
    private int mType = TYPE_WEALTH;//默认财富等级

    /**
     * contentView is kept across onCreateView calls, so a recreated view reuses the same hierarchy
     * and the data already loaded into it.
     */
    private View contentView, viewLevelContainer;
    private AppBarLayout mAppBarLayout;
    private StatusView mStatusView;
    private TextView mTvRate, mTvExp;
    public SimpleDraweeView mSdvAvatar;
    public LevelView mIvWealthLevel;
    public ProgressBar mLevelProgressBar;
    private LinearLayout mUpgradeItemLayout;
    private LevelFragmentListener mListener;
    private RecyclerView recyclerView;
    private LevelAdapter levelAdapter;

    public interface LevelFragmentListener {
        /**
         * Receives the AppBarLayout's measured height in pixels.
         */
        void onDataShow(int headerHeight);
    }

    public void setListener(LevelFragmentListener listener) {
        mListener = listener;
    }

    /**
     * The type goes into the arguments and survives re-creation. The listener is held only in a
     * field, so an instance rebuilt by the system has none until setListener is called.
     */
    public static LevelFragment newInstance(int type, LevelFragmentListener listener) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        LevelFragment fragment = new LevelFragment();
        fragment.setListener(listener);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Without arguments, mType keeps its TYPE_WEALTH default.
        if (getArguments() != null) {
            mType = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflation happens only on the first call, so initView and the server request run once
        // per fragment instance.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_level, container, false);
            initView();
        }
        return contentView;
    }

    private void initView() {
        mAppBarLayout = (AppBarLayout) contentView.findViewById(R.id.app_bar);
        mStatusView = (StatusView) contentView.findViewById(R.id.status_view);
        mTvRate = (TextView) contentView.findViewById(R.id.tv_rate);
        mTvExp = (TextView) contentView.findViewById(R.id.tv_exp);
        viewLevelContainer = contentView.findViewById(R.id.ll_level_container);
        // The loading state stays up until the request callback hides it on success, on a server
        // error code or on a network error.
        mStatusView.showLoading();
        mUpgradeItemLayout = (LinearLayout) contentView.findViewById(R.id.upgrade_item_Layout);
        mSdvAvatar = (SimpleDraweeView) contentView.findViewById(R.id.sdv_avatar);
        mIvWealthLevel = (LevelView) contentView.findViewById(R.id.iv_wealth_level);
        mLevelProgressBar = (ProgressBar) contentView.findViewById(R.id.level_progressBar);
        recyclerView = (RecyclerView) contentView.findViewById(2131298304);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is given mType so each row shows either the wealth number or the live rate
        // text.
        levelAdapter = new LevelAdapter(getContext(), mType);
        recyclerView.setAdapter(levelAdapter);
        // 头像
        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(PreferenceManager.getInstance().getUserAvatar()));

        getLevelFromServer();
        if (mListener != null) {
            // Posting defers the read until queued layout work has run. This first report passes
            // the height on even when it is 0, unlike setHeaderHeight.
            mAppBarLayout.post(new Runnable() {
                @Override
                public void run() {
                    int headerHeight = mAppBarLayout.getMeasuredHeight();
                    mListener.onDataShow(headerHeight);
                }
            });
        }
    }

    /**
     * 从服务器获取数据
     */
    private void getLevelFromServer() {
        // The field names are joined by "|" and followed by a type parameter. Wealth asks for exp
        // and wealth_next_level_exp, while live asks for income and income_next_level_exp,
        // matching what each setter reads.
        String url = ApiUtils.getApiUserInfo(mType == TYPE_WEALTH ? ("wealth_level_list|wealth_level|wealth_next_level|wealth_next_level_progress|upgrade_text|exp|wealth_next_level_exp" + "&type=wealth") : ("live_level_list|live_level|live_next_level|live_next_level_progress|upgrade_text|income|income_next_level_exp" + "&type=live"));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            // When showErrorCode returns true, parsing is skipped. The level container and rule
            // area then keep their layout visibility, and only the loading state is hidden.
            if (!MySingleton.showErrorCode(getContext(), response)) {
                User user = JSONUtil.fromJSON(response.toString(), User.class);
                if (mType == TYPE_WEALTH) {
                    setWealthLevelData(user);
                } else {
                    setLiveLevelData(user);
                }
                // The order matters. Data is filled first, then the containers are made visible,
                // and only then is the header measured, so the reported height includes the newly
                // shown content.
                showViews();
                setHeaderHeight();
                mStatusView.hide();
            } else {
                mStatusView.hide();
            }
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
            error.printStackTrace();
            mStatusView.hide();
        });
        MySingleton.getInstance().sendRequest(jsonObjectRequest);
    }

    private void showViews() {
        viewLevelContainer.setVisibility(View.VISIBLE);
        mUpgradeItemLayout.setVisibility(View.VISIBLE);
    }

    /**
     * AppBarLayout配置
     */
    private void setHeaderHeight() {
        mAppBarLayout.post(() -> {
            int headerHeight = mAppBarLayout.getMeasuredHeight();
            // A zero height, as before layout, is not reported.
            if (mListener != null && headerHeight > 0) {
                mListener.onDataShow(headerHeight);
            }
        });
    }

    /**
     * 设置主播数据，属于直播间等级
     */
    public void setLiveLevelData(User user) {
        // The live page labels its ratio with the proportion string. The experience text pairs
        // income with the next threshold: income 350 and a threshold of 1000 show "350/1000".
        mTvRate.setText(R.string.proportion);
        mIvWealthLevel.setLiveLevel(user.getLive_level());// 等级

        int progress = user.getLive_next_level_progress();// 进度
        startProgressAnimation(progress);

        // 获取等级列表
        if (user.getLive_level_list() != null) {
            List<LevelModel> list = user.getLive_level_list();
            levelAdapter.refresh(list);
        }

        // 获取经验值
        long wealth_next_level_exp = user.getIncome_next_level_exp();// 升级所需经验
        mTvExp.setText(String.format("%s/%s", user.getIncome(), wealth_next_level_exp));

        showRules(user.getUpgrade_text());
    }

    /**
     * 设置用户数据，属于用户等级
     */
    public void setWealthLevelData(User user) {
        // The wealth page shows exp against wealth_next_level_exp in the same "current/next" form.
        mTvRate.setText(R.string.exp);
        mIvWealthLevel.setWealthLevel(user.getWealth_level());
        startProgressAnimation(user.getWealth_next_level_progress());

        // 获取等级列表
        if (user.getWealth_level_list() != null) {
            List<LevelModel> list = user.getWealth_level_list();
            levelAdapter.refresh(list);
        }
        // 获取经验值
        long next_exp = user.getWealth_next_level_exp();
        mTvExp.setText(String.format("%s/%s", user.getExp(), next_exp));

        showRules(user.getUpgrade_text());
    }

    /**
     * 等级规则
     */
    private void showRules(LevelUpgradeRule rule) {
        if (rule != null) {
            View view1 = View.inflate(getContext(), R.layout.index_fav_recommends_header_list_item, null);
            TextView tv = view1.findViewById(R.id.tv_title);
            tv.setText(rule.getTitle());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = OtherUtils.dpToPx(20);
            tv.setText(rule.getTitle());
            mUpgradeItemLayout.addView(view1, layoutParams);

            for (String str : rule.getList()) {
                View view = View.inflate(getContext(), R.layout.item_rules, null);
                TextView tvRule = view.findViewById(R.id.tv_rule);
                tvRule.setText(str);
                mUpgradeItemLayout.addView(view);
            }
        }
    }

    /**
     * The animation waits 300 ms, then moves the bar from its current progress to the target over
     * 300 ms with deceleration. From 0 to 60, the bar rises between about 300 and 600 ms after the
     * call.
     */
    private void startProgressAnimation(int progress) {
        mLevelProgressBar.postDelayed(() -> {
            // progress 进度
            ObjectAnimator progressRaise = ObjectAnimator.ofInt(mLevelProgressBar, "progress", mLevelProgressBar.getProgress(), progress);
            progressRaise.setDuration(300);
            progressRaise.setInterpolator(new DecelerateInterpolator());
            progressRaise.start();
        }, 300);
    }

    /**
     * Builds one row per LevelModel. The page type picks the badge style and whether the row shows
     * the number or the rate text.
     */
    public static class LevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int type;
        private LayoutInflater inflater;
        private List<LevelModel> data;

        public LevelAdapter(Context context, int type) {
            this.type = type;
            this.inflater = LayoutInflater.from(context);
            this.data = new ArrayList<>();
        }

        /**
         * The rows are copied into the adapter's own list, replacing the old ones. Callers pass a
         * non-null list, since they check for null first.
         */
        public void refresh(List<LevelModel> data) {
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same layout, whatever the view type.
            return new LiveViewHolder(inflater.inflate(R.layout.item_level_list, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
            if (holder0 instanceof LiveViewHolder) {
                LiveViewHolder holder = (LiveViewHolder) holder0;
                LevelModel model = data.get(position);
                // A level code must be a decimal integer string, because parseInt throws on
                // anything else while binding.
                int level = Integer.parseInt(model.getCode());
                // The second argument is 0 for wealth pages and 2 for live pages.
                holder.levelView.setLevel(level, type == TYPE_WEALTH ? 0 : 2);
                holder.tv_number.setText(type == TYPE_WEALTH ? model.getNumber() : model.getRate_text());
                // 奇偶行交替背景色
                holder.root.setBackgroundColor(holder.root.getContext().getResources().getColor(position % 2 == 0 ? R.color.level_item_bg : R.color.white));
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row returns the page type, so all rows share one view type and one recycled
            // pool.
            return type;
        }

        public static class LiveViewHolder extends RecyclerView.ViewHolder {
            private final LevelView levelView;
            private final TextView tv_number;
            private final View root;

            public LiveViewHolder(View itemView) {
                super(itemView);
                levelView = itemView.findViewById(R.id.sdv_level);
                tv_number = itemView.findViewById(R.id.tv_number);
                root = itemView.findViewById(R.id.root);
            }
        }
    }
}
