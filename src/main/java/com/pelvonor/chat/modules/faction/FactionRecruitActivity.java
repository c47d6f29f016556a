/*
 * Shows a squad's description and a paged list of pending join requests, and lets the user edit
 * the description and accept or reject each request over Volley. onCreate builds the views, then
 * starts the detail request and the first list request side by side. The list lives in datas,
 * which ApplyListAdapter reads directly, so every change to datas is followed by
 * notifyDataSetChanged. Row clicks carry their request bean in the view tag to one shared listener
 * that dispatches on view id. When at least one request was accepted, going back sends a local
 * broadcast.
 */
package com.pelvonor.chat.modules.faction;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SquadDetailModel;
import com.pelvonor.chat.model.SquadJoinListModel;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.widgets.InputDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FactionRecruitActivity extends BaseActivity {
    /**
     * Local broadcast action sent from onBackPressed when dataChanged is set, so a listening
     * screen can reload.
     */
    public final static String ACTION_DATA_CHANGED = "factionRecruitDataChanged";

    /**
     * Page size sent to the server; a reply shorter than this is taken as the last page.
     */
    private static final int PAGE_SIZE = 50;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView applyListView;
    private TextView factionDescView;
    /**
     * Set only by a successful accept; a reject does not set it, so rejects alone send no
     * broadcast.
     */
    private boolean dataChanged;
    private ApplyListAdapter adapter;
    private List<SquadJoinListModel.SquadJoinRequestBean> datas = new ArrayList<>();
    /**
     * Starts at 0 as a field default; pull-to-refresh sets it to 1, and failed requests only step
     * it back while it is above 1.
     */
    private int pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        custom_status_bar = false;
        super.onCreate(savedInstanceState);
        if (mainView != null) mainView.setFitsSystemWindows(false);
        setWindowAttributes();
        setContentView(R.layout.activity_faction_recruit);

        initView();

        // The spinner is turned off only by the list request's callbacks, not by the detail
        // request.
        refreshLayout.setRefreshing(true);
        getFactionDetailFromServer();
        getDataFromServer();
    }

    @Override
    public void onBackPressed() {
        if (dataChanged)
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_DATA_CHANGED));
        super.onBackPressed();
    }

    private void initView() {
        // The layout has its own status bar spacer, sized here to the real status bar height
        // because the base status bar handling is overridden below.
        if (Build.VERSION.SDK_INT >= 19)
            findViewById(R.id.statusBar).getLayoutParams().height = OtherUtils.getStatusBarHeight(this);
        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());
        factionDescView = findViewById(R.id.factionDesc);
        findViewById(R.id.editFactionDescButton).setOnClickListener(v ->
                InputDialog.Builder(this)
                        .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                        .setInputHint(R.string.input_faction_desc_hint)
                        .setMaxLength(40)
                        .setMinLines(4)
                        .setText(factionDescView.getText())
                        .setMaxLines(4)
                        .setTitle(R.string.faction_desc)
                        .setPositiveButtonText(R.string.submit)
                        .setOnSelectedListener((id, inputText) -> {
                            // The description is submitted only when the dialog reports id 1 with
                            // non-empty text; an empty input leaves the old text unchanged.
                            if (id == 1 && !inputText.isEmpty())
                                changeDesc(inputText);
                        }).build().show());

        refreshLayout = findViewById(R.id.swipeContainer);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        // A refresh restarts from page 1 and resets the load-more footer before reloading, so page
        // 1's reply clears the old rows.
        refreshLayout.setOnRefreshListener(() -> {
            pageIndex = 1;
            applyListView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
        });

        applyListView = findViewById(R.id.applyList);
        applyListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new ApplyListAdapter();
        applyListView.setAdapter(adapter);

        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            // verticalOffset is 0 when the app bar is fully expanded and negative as it collapses,
            // so pull-to-refresh works only while it is fully open. If the scroll range is 0, the
            // float division gives NaN, the test is false and refresh is disabled.
            if (((float) verticalOffset / appBarLayout.getTotalScrollRange()) >= 0) {
                if (!refreshLayout.isEnabled())
                    refreshLayout.setEnabled(true);
            } else {
                if (refreshLayout.isEnabled())
                    refreshLayout.setEnabled(false);
            }
        });
    }

    private void agreeApply(final SquadJoinListModel.SquadJoinRequestBean model) {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        // The event_id identifies the request on the server; the same bean object is removed
        // locally only after the server returns no error code.
        String url = ApiUtils.getApiSquadAcceptReq("&event_id=" + model.event_id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, jsonObject -> {
            if (!MySingleton.showErrorCode(this, jsonObject)) {
                datas.remove(model);
                // A full rebind is needed because the divider choice depends on which row is last,
                // and removal can change that.
                adapter.notifyDataSetChanged();
                dataChanged = true;
            }
            PopLoading.getInstance().hide(this);
        }, volleyError -> {
            MySingleton.showVolleyError(this, volleyError);
            PopLoading.getInstance().hide(this);
        });
        // Volley adds timeout times the multiplier after each retry, so with 1.0 the timeout
        // doubles: 5s, 10s, 20s, 40s across up to four attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void refuseApply(final SquadJoinListModel.SquadJoinRequestBean model) {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String url = ApiUtils.getApiSquadRejectReq("&event_id=" + model.event_id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, jsonObject -> {
            if (!MySingleton.showErrorCode(this, jsonObject)) {
                datas.remove(model);
                adapter.notifyDataSetChanged();
            }
            PopLoading.getInstance().hide(this);
        }, volleyError -> {
            MySingleton.showVolleyError(this, volleyError);
            PopLoading.getInstance().hide(this);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Updates the text view before the server answers and keeps oldDesc so the edit can be undone
     * if the call fails.
     */
    private void changeDesc(String desc) {
        PopLoading.getInstance().setText("正在设置").show(this);
        final String oldDesc = factionDescView.getText().toString();
        factionDescView.setText(desc);
        // The description is URI-encoded because it goes into the query string and may hold
        // spaces, newlines or non-ASCII text.
        String url = ApiUtils.getApiSquadUpdateDesc("&desc=" + Uri.encode(desc));
        JsonObjectRequest request = new JsonObjectRequest(url, null, jsonObject -> {
            if (!MySingleton.showErrorCode(this, jsonObject))
                ToastUtils.getInstance().showToast(this, "设置成功");
            else factionDescView.setText(oldDesc);
            PopLoading.getInstance().hide(this);
        }, volleyError -> {
            MySingleton.showVolleyError(this, volleyError);
            PopLoading.getInstance().hide(this);
            // A network failure also restores the previous text, so the view never keeps a value
            // the server rejected.
            factionDescView.setText(oldDesc);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void getFactionDetailFromServer() {
        String url = ApiUtils.getApiUserInfo("squad_detail");
        JsonObjectRequest request = new JsonObjectRequest(url, null, jsonObject -> {
            if (!MySingleton.showErrorCode(this, jsonObject)) {
                SquadDetailModel model = JSONUtil.fromJSON(jsonObject, SquadDetailModel.class);
                // A reply without squad_detail closes the screen, because there is then no squad
                // to manage.
                if (model.squad_detail == null) {
                    finish();
                } else factionDescView.setText(model.squad_detail.desc);
            }
        }, volleyError -> MySingleton.showVolleyError(this, volleyError));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void getDataFromServer() {
        String url = ApiUtils.getApiUserInfo("squad_join_request" + "&page=" + pageIndex +
                "&pageSize=" + PAGE_SIZE);
        JsonObjectRequest request = new JsonObjectRequest(url, null, jsonObject -> {
            if (!MySingleton.showErrorCode(this, jsonObject)) {
                SquadJoinListModel model = JSONUtil.fromJSON(jsonObject, SquadJoinListModel.class);
                // Only page 1 replaces the list; any other page is appended to what is already
                // shown.
                if (pageIndex == 1) datas.clear();
                LoadMoreRecyclerView.Status loadingStatus = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                if (model.squad_join_request != null && model.squad_join_request.size() > 0) {
                    datas.addAll(model.squad_join_request);
                    // Example: with PAGE_SIZE 50, a reply of 30 rows marks the end of the list. A
                    // reply of exactly 50 keeps the status normal, so another page may be
                    // requested and come back empty.
                    if (model.squad_join_request.size() < PAGE_SIZE) {
                        loadingStatus = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    }
                } else loadingStatus = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;

                applyListView.setStatus(loadingStatus);
                adapter.notifyDataSetChanged();
            } else if (pageIndex > 1) pageIndex--;
            refreshLayout.setRefreshing(false);
            // loadingComplete runs on every outcome, so the load-more footer is not left busy
            // after an error.
            applyListView.loadingComplete();
        }, volleyError -> {
            MySingleton.showVolleyError(this, volleyError);
            if (pageIndex > 1) pageIndex--;
            refreshLayout.setRefreshing(false);
            applyListView.loadingComplete();
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * One listener serves the accept button, the reject button and the row itself. The bean comes
     * from the tag set in onBindViewHolder, and any id other than the two buttons opens the
     * applicant's homepage.
     */
    private View.OnClickListener applyListItemClickListener = v -> {
        SquadJoinListModel.SquadJoinRequestBean model = (SquadJoinListModel.SquadJoinRequestBean) v.getTag();
        switch (v.getId()) {
            case R.id.agreeButton:
                agreeApply(model);
                break;
            case R.id.refuseButton:
                refuseApply(model);
                break;
            default:
                startActivity(new Intent(this, HomepageActivity.class)
                        .putExtra("uid", Integer.valueOf(model.uid)));
        }
    };

    /**
     * These status bar hooks are left empty so the base class does not change the bar; this screen
     * draws its own spacer instead.
     */
    @Override
    public void hideStatusBar() {}

    @Override
    protected void initStatusBar() {}

    @Override
    public void setStatusBarColor(int id) {}

    @Override
    public void setStatusBarStyle(int color, boolean transparent_bg, boolean font_dark_color) {}

    @Override
    public void showStatusBar() {}

    /**
     * Reads the outer datas list directly, without keeping a copy of its own.
     */
    private class ApplyListAdapter extends RecyclerView.Adapter<ApplyListViewHolder> {
        private LayoutInflater inflater;

        public ApplyListAdapter() {
            inflater = LayoutInflater.from(FactionRecruitActivity.this);
        }

        @Override
        public ApplyListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ApplyListViewHolder(inflater.inflate(R.layout.faction_apply_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ApplyListViewHolder holder, int position) {
            SquadJoinListModel.SquadJoinRequestBean model = datas.get(position);
            holder.avatarView.setImageURI(OtherUtils.getFileUrl(model.avatar));
            holder.nicknameView.setText(model.nickname);
            holder.levelView.setWealthLevel(model.wealth_level);
            // All three clickable views carry the same bean, so the shared listener can act
            // without looking up the adapter position.
            holder.agreeButton.setTag(model);
            holder.refuseButton.setTag(model);
            holder.itemView.setTag(model);
            // The last row shows line2 and hides line, so the final divider differs from the ones
            // between rows. INVISIBLE keeps each row the same height.
            if (position == getItemCount() - 1) {
                holder.line.setVisibility(View.INVISIBLE);
                holder.line2.setVisibility(View.VISIBLE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
                holder.line2.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * Click listeners are attached once when a holder is created; rebinding only swaps the tags.
     */
    private class ApplyListViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarView;
        TextView nicknameView;
        LevelView levelView;
        View agreeButton, refuseButton, line, line2;

        ApplyListViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
            nicknameView = itemView.findViewById(R.id.nickname);
            levelView = itemView.findViewById(R.id.level);
            agreeButton = itemView.findViewById(R.id.agreeButton);
            agreeButton.setOnClickListener(applyListItemClickListener);
            refuseButton = itemView.findViewById(R.id.refuseButton);
            refuseButton.setOnClickListener(applyListItemClickListener);
            line = itemView.findViewById(R.id.line);
            line2 = itemView.findViewById(R.id.line2);
            itemView.setOnClickListener(applyListItemClickListener);
        }
    }
}
