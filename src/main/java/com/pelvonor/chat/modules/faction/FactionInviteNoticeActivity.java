/*
 * Shows a paged list of squad invitations fetched from the server, with pull-to-refresh and
 * load-more, and lets the user accept or reject each one. onCreate builds the views, then requests
 * page 1. Refresh resets pageIndex to 1 and load-more increments it; getDataFromServer clears the
 * shared inviteList only for page 1 before appending each response. Row buttons carry their
 * invitation as a view tag and go through one click listener. Accepting sets RESULT_OK and
 * finishes; rejecting reloads from page 1. The base class's status bar hooks are overridden to do
 * nothing.
 */
package com.pelvonor.chat.modules.faction;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SquadListModel;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class FactionInviteNoticeActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private FactionLisAdapter adapter;
    /**
     * One-based page number of the latest request; it is raised before a load-more request and
     * lowered again on failure, so the next load-more asks for the same page.
     */
    private int pageIndex = 1;
    private List<SquadListModel.SquadInvitationBean> inviteList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        custom_status_bar = false;
        super.onCreate(savedInstanceState);
        if (mainView != null) {
            mainView.setFitsSystemWindows(false);
        }
        setWindowAttributes();
        setContentView(R.layout.activity_faction_invite_notice);
        initView();
        getDataFromServer();
    }

    private void initView() {
        // On API 19 and above, the placeholder view at the top is given the status bar's height so
        // the content below it starts under the bar.
        if (Build.VERSION.SDK_INT >= 19) {
            View statusBarTop = findViewById(R.id.status_bar_top);
            int statusBarHeight = OtherUtils.getStatusBarHeight(this);
            ViewGroup.LayoutParams layoutParams = statusBarTop.getLayoutParams();
            layoutParams.height = statusBarHeight;
        }
        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        refreshLayout.setOnRefreshListener(() -> {
            // Besides resetting the page, the footer status goes back to NONE so an earlier "no
            // more data" state no longer blocks load-more.
            pageIndex = 1;
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
        });
        recyclerView = (LoadMoreRecyclerView) findViewById(R.id.list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FactionLisAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoaMoreListener(() -> {
            pageIndex++;
            getDataFromServer();
        });
    }

    private void getDataFromServer() {
        String api = ApiUtils.getApiUserInfo("squad_invitation&getall=1&page=" + pageIndex);
        JsonObjectRequest request = new JsonObjectRequest(api, null, response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                SquadListModel squadListModel = JSONUtil.fromJSON(response, SquadListModel.class);
                // Only page 1 clears the list, so a refresh replaces the rows and every later page
                // appends to them.
                if (pageIndex == 1) {
                    inviteList.clear();
                }
                LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                if (!squadListModel.squad_invitation.isEmpty()) {
                    inviteList.addAll(squadListModel.squad_invitation);
                    // A page size of 20 is assumed here. If page 1 returns 12 items, the list is
                    // marked as having no more data; if it returns 20, the status stays NORMAL and
                    // load-more fires, and an empty page 2 then sets the end. Short pages after
                    // page 1 still leave NORMAL.
                    if (pageIndex == 1) {
                        if (inviteList.size() < 20) {
                            status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                        }
                    }
                } else {
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                }
                recyclerView.setStatus(status);
                adapter.notifyDataSetChanged();
            } else {
                // On an error code, the page counter is rolled back so a retried load-more
                // requests the page that failed; page 1 is never lowered.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
            // Both outcomes stop the refresh spinner and the load-more indicator, so neither stays
            // stuck on.
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        }, error -> {
            MySingleton.showVolleyError(this, error);
            if (pageIndex > 1) {
                pageIndex--;
            }
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        // The list fetch allows 5 s and 3 retries. Accept and reject below use 0 retries, so each
        // action is sent only once.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * One listener is shared by every row's buttons; the invitation comes from the view tag set in
     * onBindViewHolder.
     */
    private View.OnClickListener onClickListener = v -> {
        switch (v.getId()) {
            case R.id.agreeButton:
                agreeInvite((SquadListModel.SquadInvitationBean) v.getTag());
                break;
            case R.id.refuseButton:
                refuseInvite((SquadListModel.SquadInvitationBean) v.getTag());
                break;
        }
    };

    private void agreeInvite(SquadListModel.SquadInvitationBean model) {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String api = ApiUtils.getApiSquadAcceptInvite(model.event_id);
        JsonObjectRequest request = new JsonObjectRequest(api, null, response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                // Acceptance ends the screen with RESULT_OK so the calling activity can tell that
                // an invite was taken.
                setResult(RESULT_OK);
                finish();
            }
            // The loading popup is hidden whether or not the response carried an error code.
            PopLoading.getInstance().hide(this);
        }, error -> {
            MySingleton.showVolleyError(this, error);
            PopLoading.getInstance().hide(this);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void refuseInvite(SquadListModel.SquadInvitationBean model) {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String api = ApiUtils.getApiSquadRejectInvite(model.event_id);
        JsonObjectRequest request = new JsonObjectRequest(api, null, response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                // After a rejection, the list is reloaded from page 1 with the spinner shown, so
                // it matches the server's remaining invitations.
                pageIndex = 1;
                refreshLayout.setRefreshing(true);
                getDataFromServer();
            }
            PopLoading.getInstance().hide(this);
        }, error -> {
            MySingleton.showVolleyError(this, error);
            PopLoading.getInstance().hide(this);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Left empty: this screen sizes its own status bar space through status_bar_top instead.
     */
    @Override
    protected void initStatusBar() {

    }

    @Override
    public void setStatusBarColor(int colorId) {

    }

    @Override
    public void hideStatusBar() {

    }

    @Override
    public void setStatusBarStyle(int bg_color, boolean isTranslucent, boolean isFontDarkColor) {

    }

    @Override
    public void showStatusBar() {

    }

    private class FactionLisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;

        public FactionLisAdapter() {
            inflater = LayoutInflater.from(FactionInviteNoticeActivity.this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new InviteListViewHolder(inflater.inflate(R.layout.faction_invite_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            InviteListViewHolder viewHolder = (InviteListViewHolder) holder;
            SquadListModel.SquadInvitationBean model = inviteList.get(position);
            viewHolder.avatarView.setImageURI(OtherUtils.getFileUrl(model.avatar));
            viewHolder.textView.setText(model.message);
            // Tags are reset on every bind because holders are recycled, and a button must point
            // at the invitation now shown in its row.
            viewHolder.agreeButton.setTag(model);
            viewHolder.refuseButton.setTag(model);
        }

        @Override
        public int getItemCount() {
            return inviteList.size();
        }
    }

    private class InviteListViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarView;
        TextView textView;
        View agreeButton, refuseButton, line, line2;

        public InviteListViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            textView = (TextView) itemView.findViewById(R.id.text);
            agreeButton = itemView.findViewById(R.id.agreeButton);
            // Listeners are attached once when the holder is created; which invitation they act on
            // comes from the tag set at bind time.
            agreeButton.setOnClickListener(onClickListener);
            refuseButton = itemView.findViewById(R.id.refuseButton);
            refuseButton.setOnClickListener(onClickListener);
            line = itemView.findViewById(R.id.line);
            // Every row shows the first divider and hides the second.
            line.setVisibility(View.VISIBLE);
            line2 = itemView.findViewById(R.id.line2);
            line2.setVisibility(View.GONE);
        }
    }
}
