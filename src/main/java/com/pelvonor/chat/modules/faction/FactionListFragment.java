/*
 * Shows a searchable, paged list of squads, with any pending squad invitations above it under a
 * header row, and lets the user apply to join, accept or reject an invitation, or open the create
 * and invitation screens. Every load goes through getDataFromServer, which fills inviteList and
 * squadList, recomputes itemCount and redraws the adapter. The adapter works out each row's kind
 * and list index from those three fields alone, so they must change together before any notify
 * call. pageIndex is shared by pull-to-refresh, search, load-more and the reject path, and a
 * failed load rolls it back. If the server reports that the user already has a squad, the host
 * FactionActivity is asked to reload instead.
 */
package com.pelvonor.chat.modules.faction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SquadListModel;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class FactionListFragment extends Fragment {
    private Activity activity;
    private View view;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private FactionLisAdapter adapter;
    private InputMethodManager imm;
    private Typeface typeface;
    private List<SquadListModel.SquadInvitationBean> inviteList = new ArrayList<>();
    private List<SquadListModel.SquadListBean> squadList = new ArrayList<>();
    /**
     * Page number to request next. Set to 1 by refresh, search and reject; raised by load-more;
     * lowered again on a failed page load.
     */
    private int pageIndex = 1;
    private final static int PAGE_SIZE = 50;
    /**
     * Last keyword searched. Starts empty, so searching an empty box on first open triggers no
     * request.
     */
    private String kwd = "";
    /**
     * Row count the adapter reports: the squads alone, or the squads plus the invitations plus one
     * header row.
     */
    private int itemCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        // The inflated view is kept in a field and reused, so views and listeners are set up only
        // once even if the fragment's view is created again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_faction_list, container, false);
            typeface = Typeface.createFromAsset(activity.getAssets(), "DINCondensedBold.woff.ttf");
            imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            initView();
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the spinner and loads page 1 with the current keyword once the host activity
        // exists.
        refreshLayout.setRefreshing(true);
        getDataFromServer();
    }

    private void initView() {
        view.findViewById(R.id.createFactionButton).setOnClickListener(noDoubleClickListener);
        EditText searchBox = (EditText) view.findViewById(R.id.searchBox);
        //软键盘的搜索按键
        searchBox.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                searchBox.clearFocus();
                search(searchBox.getText().toString().trim());
                return true;
            }
            return false;
        });
        view.findViewById(R.id.searchButton).setOnClickListener(v -> {
            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            searchBox.clearFocus();
            search(searchBox.getText().toString().trim());
        });

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        // Pull-to-refresh restarts at page 1 and clears the list's previous status, so load-more
        // works again after a "no more data" state.
        refreshLayout.setOnRefreshListener(() -> {
            pageIndex = 1;
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
        });
        recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.loadMoreRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new FactionLisAdapter();
        recyclerView.setAdapter(adapter);
        // The page is advanced before the request; getDataFromServer's error branches undo this if
        // the load fails.
        recyclerView.setOnLoaMoreListener(() -> {
            pageIndex++;
            getDataFromServer();
        });
    }

    /**
     * Reloads from page 1 only when the trimmed keyword differs from the last one, so repeating
     * the same search sends no request.
     */
    private void search(String kwd) {
        if (!this.kwd.equals(kwd)) {
            this.kwd = kwd;
            refreshLayout.setRefreshing(true);
            pageIndex = 1;
            getDataFromServer();
        }
    }

    /**
     * Sends a join request for one squad. On success the model is marked as submitted and the list
     * is redrawn, so its button turns disabled and shows the applied text. The loading popup is
     * hidden on success, on an error code and on a network error alike.
     */
    private void applyJoin(SquadListModel.SquadListBean model) {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(activity);
        String apiSquadSubmitJoinReq = ApiUtils.getApiSquadSubmitJoinReq(model.squad_id);
        JsonObjectRequest request = new JsonObjectRequest(apiSquadSubmitJoinReq, null, jsonObject -> {
            if (!MySingleton.showErrorCode(activity, jsonObject)) {
                model.has_submitted = true;
                adapter.notifyDataSetChanged();
            }
            PopLoading.getInstance().hide(activity);
        }, volleyError -> {
            MySingleton.showVolleyError(activity, volleyError);
            PopLoading.getInstance().hide(activity);
        });
        // Volley policy: 5000 ms initial timeout, up to 3 retries, and a backoff multiplier of 1.0
        // so the timeout stays the same on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Rejects an invitation by event id, then reloads from page 1 so the list and invitation
     * section come back as the server now has them.
     */
    private void refuseInvite(SquadListModel.SquadInvitationBean model) {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(activity);
        String apiSquadRejectInvite = ApiUtils.getApiSquadRejectInvite(model.event_id);
        JsonObjectRequest request = new JsonObjectRequest(apiSquadRejectInvite, null, jsonObject -> {
            if (!MySingleton.showErrorCode(activity, jsonObject)) {
                pageIndex = 1;
                refreshLayout.setRefreshing(true);
                getDataFromServer();
            }
            PopLoading.getInstance().hide(activity);
        }, volleyError -> {
            MySingleton.showVolleyError(activity, volleyError);
            PopLoading.getInstance().hide(activity);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Accepts an invitation. On success only the host FactionActivity is asked to reload; this
     * fragment's own list is not refreshed.
     */
    private void agreeInvite(SquadListModel.SquadInvitationBean model) {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(activity);
        String apiSquadAcceptInvite = ApiUtils.getApiSquadAcceptInvite(model.event_id);
        JsonObjectRequest request = new JsonObjectRequest(apiSquadAcceptInvite, null, jsonObject -> {
            if (!MySingleton.showErrorCode(activity, jsonObject)) {
                if (activity instanceof FactionActivity) {
                    ((FactionActivity) activity).getDataFromServer();
                }
            }
            PopLoading.getInstance().hide(activity);
        }, volleyError -> {
            MySingleton.showVolleyError(activity, volleyError);
            PopLoading.getInstance().hide(activity);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void getDataFromServer() {
        // Only page 1 also asks for squad_detail, so membership is checked on a first load, a
        // refresh or a new search, not while paging. The keyword goes into the query URL-encoded.
        String s = (pageIndex == 1 ? "squad_detail|" : "") + "squad_list|squad_invitation&page=" + pageIndex + "&kwd=" + Uri.encode(kwd) + "&pageSize=" + PAGE_SIZE;
        String apiUserInfo= ApiUtils.getApiUserInfo(s);
        JsonObjectRequest request = new JsonObjectRequest(apiUserInfo, null, jsonObject -> {
            if (!MySingleton.showErrorCode(activity, jsonObject)) {
                // optString with a null fallback gives null when the key is absent. A JSON null
                // may come back as the text "null", which is why that text is checked as well.
                String squadDetail = jsonObject.optString("squad_detail", null);
                //接口判断玩家已经有家族了，就跳转到主页
                if (squadDetail != null && !"null".equalsIgnoreCase(squadDetail) && activity instanceof FactionActivity) {
                    ((FactionActivity) activity).getDataFromServer();
                    // Returning here skips the list update and the spinner and load-more reset
                    // below, because the host activity takes over.
                    return;
                }
                SquadListModel model = JSONUtil.fromJSON(jsonObject, SquadListModel.class);
                // Page 1 replaces both lists, while later pages only append squads. Invitations
                // are taken only from page 1 responses.
                if (pageIndex == 1) {
                    squadList.clear();
                    inviteList.clear();
                    if (model.squad_invitation != null && model.squad_invitation.size() > 0) {
                        inviteList.addAll(model.squad_invitation);
                    }
                }
                // A page shorter than PAGE_SIZE, or an empty one, ends paging. With PAGE_SIZE 50,
                // a full page of 50 stays NORMAL, and a page of 30 or of 0 becomes NO_MORE_DATA.
                LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;

                if (model.squad_list != null && model.squad_list.size() > 0) {
                    squadList.addAll(model.squad_list);
                    if (model.squad_list.size() < PAGE_SIZE) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    }
                } else {
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                }

                // Example: 2 invitations and 10 squads give 13 rows: the header, two invitation
                // rows, then ten squad rows. With no invitations there is no header, so the count
                // is just 10.
                itemCount = inviteList.isEmpty() ? squadList.size() : (squadList.size() + inviteList.size() + 1);
                recyclerView.setStatus(status);
                adapter.notifyDataSetChanged();
            } else {
                // On an error code a failed load-more goes back to the page it had, so the next
                // load-more asks for the same page again; page 1 is never lowered.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        }, volleyError -> {
            MySingleton.showVolleyError(activity, volleyError);
            if (pageIndex > 1) {
                pageIndex--;
            }
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * 防止双击
     */
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View v) {
            // One listener serves every clickable view here, chosen by view id. The row buttons
            // carry their model as a tag, set in onBindViewHolder, so the casts match the type
            // bound for that button.
            switch (v.getId()) {
                case R.id.createFactionButton:
                    activity.startActivityForResult(new Intent(activity, CreateFactionActivity.class), 1);
                    break;
                case R.id.moreButton:
                    if (activity != null) {
                        activity.startActivityForResult(new Intent(activity, FactionInviteNoticeActivity.class), 101);
                    }
                    break;
                case R.id.agreeButton:
                    agreeInvite((SquadListModel.SquadInvitationBean) v.getTag());
                    break;
                case R.id.refuseButton:
                    refuseInvite((SquadListModel.SquadInvitationBean) v.getTag());
                    break;
                case R.id.applyJoinButton:
                    applyJoin((SquadListModel.SquadListBean) v.getTag());
                    break;
            }
        }
    };

    /**
     * The ordinals of these constants are the view type ints used by getItemViewType and
     * onCreateViewHolder. Both sides use ordinal, so they stay in step if the order changes.
     */
    private enum ViewType {
        TYPE_FACTION_LIST_ITEM,
        TYPE_INVITE_HEADER,
        TYPE_INVITE_LIST_ITEM,
    }

    private class FactionLisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater = LayoutInflater.from(activity);

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == ViewType.TYPE_INVITE_HEADER.ordinal()) {
                return new InviteListHeaderViewHolder(inflater.inflate(R.layout.faction_invite_list_header, parent, false));
            } else if (viewType == ViewType.TYPE_INVITE_LIST_ITEM.ordinal()) {
                return new InviteListViewHolder(inflater.inflate(R.layout.faction_invite_list_item, parent, false));
            } else {
                return new FactionListViewHolder(inflater.inflate(R.layout.faction_list_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            // The holder class shows which row kind was built for this position by
            // getItemViewType. The header holder has nothing to bind.
            if (viewHolder instanceof FactionListViewHolder) {
                FactionListViewHolder holder = (FactionListViewHolder) viewHolder;
                SquadListModel.SquadListBean model;
                // The count equals squadList.size() only when there are no invitations, so
                // positions map straight to squads. Otherwise the invitations and the header are
                // skipped. Example: with 2 invitations, position 3 binds squad 0.
                if (getItemCount() == squadList.size()) {
                    model = squadList.get(position);
                } else {
                    model = squadList.get(position - inviteList.size() - 1);
                }
                holder.avatarView.setImageURI(OtherUtils.getFileUrl(model.avatar));
                holder.nameView.setText(model.name);
                holder.descView.setText(model.desc);
                holder.memberCountView.setText(String.valueOf(model.users_count));
                if (model.has_submitted) {
                    holder.applyJoinButton.setEnabled(false);
                    holder.applyJoinButton.setText(R.string.applied);
                } else {
                    holder.applyJoinButton.setEnabled(true);
                    holder.applyJoinButton.setText(R.string.apply_join);
                }
                // The tag is rebound every time because holders are recycled across positions.
                holder.applyJoinButton.setTag(model);
                //最后一项隐藏分割线
                if (position == getItemCount() - 1) {
                    holder.line.setVisibility(View.INVISIBLE);
                } else {
                    holder.line.setVisibility(View.VISIBLE);
                }

            } else if (viewHolder instanceof InviteListViewHolder) {
                InviteListViewHolder holder = (InviteListViewHolder) viewHolder;
                // Position 0 is the header, so position 1 is invitation 0.
                SquadListModel.SquadInvitationBean model = inviteList.get(position - 1);
                holder.avatarView.setImageURI(OtherUtils.getFileUrl(model.avatar));
                holder.textView.setText(model.message);
                holder.agreeButton.setTag(model);
                holder.refuseButton.setTag(model);

                // On the last invitation, line2 is shown and line is hidden, which sets that row
                // apart from the squad rows below. indexOf finds the first equal element, so a
                // duplicate model resolves to its first index.
                if (inviteList.indexOf(model) == inviteList.size() - 1) {
                    holder.line2.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.INVISIBLE);
                } else {
                    holder.line2.setVisibility(View.GONE);
                    holder.line.setVisibility(View.VISIBLE);
                }


            }
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = ViewType.TYPE_FACTION_LIST_ITEM.ordinal();
            // The invitation section exists only when the count differs from squadList.size(). In
            // that case position 0 is the header, positions 1 through inviteList.size() are
            // invitations, and every later position is a squad.
            if (getItemCount() != squadList.size()) {
                if (position < inviteList.size() + 1) {
                    if (position == 0) {
                        viewType = ViewType.TYPE_INVITE_HEADER.ordinal();
                    } else {
                        viewType = ViewType.TYPE_INVITE_LIST_ITEM.ordinal();
                    }
                }
            }

            return viewType;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }
    }

    /**
     * The header binds no data; its more button opens the invitation notice screen through the
     * shared listener.
     */
    private class InviteListHeaderViewHolder extends RecyclerView.ViewHolder {

        InviteListHeaderViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.moreButton).setOnClickListener(noDoubleClickListener);
        }
    }

    private class InviteListViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarView;
        TextView textView;
        View agreeButton;
        View refuseButton;
        View line;
        View line2;

        /**
         * The click listeners are attached once per holder; which invitation a click acts on comes
         * from the tags set when the row is bound.
         */
        InviteListViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            textView = (TextView) itemView.findViewById(R.id.text);
            agreeButton = itemView.findViewById(R.id.agreeButton);
            agreeButton.setOnClickListener(noDoubleClickListener);
            refuseButton = itemView.findViewById(R.id.refuseButton);
            refuseButton.setOnClickListener(noDoubleClickListener);
            line = itemView.findViewById(R.id.line);
            line2 = itemView.findViewById(R.id.line2);
        }
    }

    private class FactionListViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarView;
        TextView nameView;
        TextView memberCountView;
        TextView descView;
        TextView applyJoinButton;
        View line;

        FactionListViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            nameView = (TextView) itemView.findViewById(R.id.name);
            memberCountView = (TextView) itemView.findViewById(R.id.memberCount);
            // The member count uses the typeface loaded once in onCreateView, so that field must
            // be set before any holder is created.
            memberCountView.setTypeface(typeface);
            descView = (TextView) itemView.findViewById(R.id.desc);
            applyJoinButton = (TextView) itemView.findViewById(R.id.applyJoinButton);
            applyJoinButton.setOnClickListener(noDoubleClickListener);
            line = itemView.findViewById(R.id.line);
        }
    }
}
