/*
 * Drives a fan-club panel inside a chat room: it loads fan-club cards page by page into a
 * pull-to-refresh list, and switches to a join view when a response carries no cards. show()
 * resets paging and sends the first request. Swipe refresh and load-more then set pageIndex before
 * calling getDataFromServer. Row buttons renew an expired club or send a pick request, and the
 * join button joins the club of the uid given through setUid. Each successful action either
 * reloads the list from page 1 or hides the panel, and any returned club_pick is saved to
 * preferences and reported through the listener.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Owns no layout of its own; it binds to children of the passed dialogView, so that view must
 * contain joinLayout, joinButton, refreshLayout and fansListView.
 */
public class InputTextMsgDialogOfFansGroup implements View.OnClickListener {

    private final View rootView;
    private final View joinLayout;
    private final TextView joinButton;
    private final SwipeRefreshLayout refreshLayout;
    private final LoadMoreRecyclerView fansListView;
    private final String roomType;
    private Activity activity;
    private FansListAdapter fansListAdapter;
    /**
     * Tracks only show()/hide() calls; it is not read from the real view visibility.
     */
    private boolean isShow;
    /**
     * One-based page number shared by the refresh, load-more and action callbacks, and compared
     * against the captured page to drop stale responses.
     */
    private int pageIndex = 1;
    /**
     * Backing list for FansListAdapter; a page-1 response replaces it and later pages append to
     * it.
     */
    private List<FansList.FansListBean> fansList = new ArrayList<>();
    private String uid;
    /**
     * True once a response has returned cards; the failure paths roll back paging and stop the
     * spinners only while this is set.
     */
    private boolean hasFansClubData = false;
    /**
     * Filled only from a response with no cards and later shown in the join confirmation dialog,
     * so it stays null until such a response arrives.
     */
    private String renew_title;
    private String renew_content;
    private OnFansClubGetPickChangeListener onFansClubGetPickChangeListener;
    /**
     * Optional origin value passed through show(String); it is appended to join and renew requests
     * only when non-empty.
     */
    private String created_in = "";

    public InputTextMsgDialogOfFansGroup(View dialogView, Activity activity, String roomType) {
        this.activity = activity;
        this.roomType = roomType;

        this.rootView = dialogView;
        this.joinLayout = dialogView.findViewById(R.id.joinLayout);
        this.joinButton = dialogView.findViewById(R.id.joinButton);
        joinButton.setOnClickListener(this);
        refreshLayout = dialogView.findViewById(R.id.refreshLayout);
        // Spinner colors cycled by the refresh indicator.
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe always restarts from the first page and clears the footer state before
                // fetching.
                pageIndex = 1;
                fansListView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                getDataFromServer();
            }
        });

        // The refresh listener above reads fansListView only when a swipe happens, which is after
        // this assignment.
        fansListView = dialogView.findViewById(R.id.fansListView);
        if ("voice".equals(roomType)) {
            fansListView.setHintTextColor(0xCDFFFFFF);
        }
        fansListView.setOnLoaMoreListener(new LoadMoreRecyclerView.OnLoaMoreListener() {
            @Override
            public void onLoadMore() {
                // The page advances only when more than one card is already loaded; with zero or
                // one card the same page is requested again.
                if (fansList.size() > 1) {
                    pageIndex++;
                }
                getDataFromServer();
            }
        });
        fansListView.setLayoutManager(new LinearLayoutManager(dialogView.getContext(), RecyclerView.VERTICAL, false));
        fansListAdapter = new FansListAdapter();
        fansListView.setAdapter(fansListAdapter);
    }

    public void setOnFansClubGetPickChangeListener(OnFansClubGetPickChangeListener onFansClubGetPickChangeListener) {
        this.onFansClubGetPickChangeListener = onFansClubGetPickChangeListener;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * A response is used only while pageIndex still equals the page that was requested; otherwise
     * it is dropped. Callers set pageIndex before calling.
     */
    private void getDataFromServer() {
        final int requestedPage = pageIndex;
        // The page number goes into the request as a query fragment.
        String url = ApiUtils.getApiFansClubCardList("&page=" + pageIndex);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (requestedPage != pageIndex) {
                    return;
                }
                // A false result from showErrorCode is treated as success; on true the error has
                // already been shown to the user.
                if (!MySingleton.showErrorCode(activity, response)) {
                    FansList fansListReturn = JSONUtil.fromJSON(response, FansList.class);
                    // No cards means nothing to list: the join view replaces the list and both
                    // loading indicators are stopped.
                    if (fansListReturn.data.isEmpty()) {
                        hasFansClubData = false;
                        joinLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        fansListView.loadingComplete();
                        String joinText = fansListReturn.join_text;
                        if (!TextUtils.isEmpty(joinText)) {
                            // Only non-empty join text replaces the button label; otherwise the
                            // label from the layout stays.
                            joinButton.setText(createJoinButtonText(joinText));
                        }
                        // Saved for joinFansGroup, whose confirmation dialog shows these two
                        // strings.
                        renew_title = fansListReturn.renew_title;
                        renew_content = fansListReturn.renew_content;
                    } else {
                        hasFansClubData = true;
                        joinLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);

                        // Page 1 replaces the old rows, so a refresh or reload never duplicates
                        // cards.
                        if (pageIndex == 1) {
                            fansList.clear();
                        }
                        fansList.addAll(fansListReturn.data);

                        // Twenty cards counts as a full page: a page with 20 cards leaves
                        // load-more enabled, while a page with 7 marks the list as having no more
                        // data.
                        if (fansListReturn.data.size() < 20) {
                            fansListView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                        } else {
                            fansListView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                        }

                        // The whole list is redrawn because page 1 can replace rows rather than
                        // only appending them.
                        fansListAdapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                        fansListView.loadingComplete();
                    }
                } else {
                    // On a server error the page is stepped back, so a failed page 3 leaves
                    // pageIndex at 2 and the next load-more asks for page 3 again.
                    if (hasFansClubData) {
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        refreshLayout.setRefreshing(false);
                        fansListView.loadingComplete();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (requestedPage != pageIndex) {
                    return;
                }
                MySingleton.showVolleyError(activity, error);
                // Same rollback as the server-error path; before any cards have loaded, nothing is
                // rolled back or stopped.
                if (hasFansClubData) {
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    refreshLayout.setRefreshing(false);
                    fansListView.loadingComplete();
                }
            }
        });
        // Volley starts with a 5000 ms timeout and retries up to 3 times, growing the timeout by
        // the default multiplier on each retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private CharSequence createJoinButtonText(String joinText) {
        CharSequence charSequence = joinText;
        // The span runs from the first "(" to the last ")", so for "abc(xy)" start is 3 and end is
        // 6.
        int start = joinText.indexOf("(");
        int end = joinText.lastIndexOf(")");
        if (start != -1 && end != -1) {
            SpannableString spannableString = new SpannableString(joinText);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFFFFFFF) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Sizes are given in dp and converted with the screen density at draw time.
                    float density = activity.getResources().getDisplayMetrics().density;
                    // At density 2 the text is 24 px, and the shift works out to (24 - 32) / 2 =
                    // -4 px.
                    ds.setTextSize(12 * density);
                    //设置文字上下的偏移量，使文字垂直居中
                    ds.baselineShift = (int) ((ds.getTextSize() - 16 * density) / 2);
                    ds.setFakeBoldText(false);
                }
            };
            // The span end is exclusive, so end + 1 includes the closing parenthesis itself.
            spannableString.setSpan(colorSpan, start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            charSequence = spannableString;
        }
        return charSequence;
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Opens with no origin value, so created_in is reset to an empty string.
     */
    public void show() {
        show("");
    }

    /**
     * Each call starts a fresh load: paging, footer state and the has-data flag are reset before
     * the first request.
     */
    public void show(String createdIn) {
        this.created_in = createdIn;
        isShow = true;
        rootView.setVisibility(View.VISIBLE);
        // Cleared so that a first-page failure does not try to roll back paging from an earlier
        // session.
        hasFansClubData = false;
        pageIndex = 1;
        fansListView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
        getDataFromServer();
    }

    /**
     * Only hides the panel; requests already queued still run, and their responses update the
     * hidden views.
     */
    public void hide() {
        isShow = false;
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.joinButton) {
            joinFansGroup();
        }
    }

    private void joinFansGroup() {
        // Compares the stored user id as a string with the target uid, so joining one's own club
        // stops here with a toast.
        if (TextUtils.equals(String.valueOf(PreferenceManager.getInstance().getUserId()), uid)) {
            ToastUtils.getInstance().showToast("不能加入自己的粉丝团");
            return;
        }
        // The dialog text comes from the last response that had no cards; the request is sent only
        // after the user confirms.
        PopConfirmView.getInstance()
                .setTitle(renew_title)
                .setText(renew_content)
                .setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The target uid is sent as to_uid, and created_in is added only when
                        // show(String) was given a value.
                        String url = "&to_uid=" + uid;
                        if (!TextUtils.isEmpty(created_in)) {
                            url += "&created_in=" + created_in;
                        }
                        String apiFansClubJoin = ApiUtils.getApiFansClubJoin(url);
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiFansClubJoin, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (!MySingleton.showErrorCode(activity, response)) {
                                    ToastUtils.getInstance().showToast(activity.getString(R.string.join_fans_group_success));
                                    // A club_pick value is stored and the listener notified only
                                    // when the response contains that key.
                                    if (response.has("club_pick")) {
                                        String pick = response.optString("club_pick");
                                        PreferenceManager.getInstance().setFansClubPick(pick);
                                        if (onFansClubGetPickChangeListener != null) {
                                            onFansClubGetPickChangeListener.onFansClubGetPickChange();
                                        }
                                    }
                                    // After a successful join the panel closes instead of
                                    // reloading the list.
                                    hide();
                                    // Any exception from the room-state chain is printed and
                                    // ignored, so the success path above has already completed.
                                    try {
                                        RoomController.getInstance().getRoomManager().getRoomStateInfo().setFans_club_isJoin(1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                MySingleton.showVolleyError(activity, error);
                            }
                        });
                        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                    }
                })
                .show(activity);
    }

    /**
     * Renews an expired club through the same join endpoint, using the row's own dialog text and
     * to_uid instead of the panel-level fields.
     */
    private void renewFansGroup(FansList.FansListBean model) {
        PopConfirmView.getInstance()
                .setTitle(model.renew_title)
                .setText(model.renew_content)
                .setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same query format as joining, but with the card's to_uid instead of the
                        // uid set through setUid.
                        String url = "&to_uid=" + model.to_uid;
                        if (!TextUtils.isEmpty(created_in)) {
                            url += "&created_in=" + created_in;
                        }
                        String apiFansClubJoin = ApiUtils.getApiFansClubJoin(url);
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiFansClubJoin, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (!MySingleton.showErrorCode(activity, response)) {
                                    ToastUtils.getInstance().showToast("续费成功");
                                    if (response.has("club_pick")) {
                                        String pick = response.optString("club_pick");
                                        PreferenceManager.getInstance().setFansClubPick(pick);
                                        if (onFansClubGetPickChangeListener != null) {
                                            onFansClubGetPickChangeListener.onFansClubGetPickChange();
                                        }
                                    }
                                    // Reloads from page 1.
                                    pageIndex = 1;
                                    fansListView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                                    getDataFromServer();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                MySingleton.showVolleyError(activity, error);
                            }
                        });
                        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                    }
                })
                .show(activity);
    }

    /**
     * Sends the pick request without a confirmation dialog; the same request is sent whether the
     * row currently shows the wear or the cancel label.
     */
    private void pickFansGroup(FansList.FansListBean model) {
        String apiFansClubPick = ApiUtils.getApiFansClubPick("&to_uid=" + model.to_uid);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiFansClubPick, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!MySingleton.showErrorCode(activity, response)) {
                    if (response.has("club_pick")) {
                        String pick = response.optString("club_pick");
                        PreferenceManager.getInstance().setFansClubPick(pick);
                        if (onFansClubGetPickChangeListener != null) {
                            onFansClubGetPickChangeListener.onFansClubGetPickChange();
                        }
                    }
                    // The flag is cleared before the reload, so a failed reload does not roll back
                    // paging or stop the spinners.
                    hasFansClubData = false;
                    pageIndex = 1;
                    fansListView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                    getDataFromServer();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Notified after a club_pick value has been saved to preferences by a join, renew or pick
     * response.
     */
    public interface OnFansClubGetPickChangeListener {
        void onFansClubGetPickChange();
    }

    /**
     * Caches the row's child views once per holder so that binding does no view lookups.
     */
    class FansListViewHolder extends RecyclerView.ViewHolder {
        private final ImageView rankImgView;
        private final TextView rankTextView;
        private final ImageView fansGroupLevelView;
        private final TextView fansGroupNameView;
        private final TextView fansClubOwner;
        private final ImageView fansClubPick;
        private final ImageView fansClubExpire;
        private final TextView btnFansClubPick;

        FansListViewHolder(@NonNull View itemView) {
            super(itemView);
            rankImgView = itemView.findViewById(R.id.rankImg);
            rankTextView = itemView.findViewById(R.id.rankText);
            fansGroupLevelView = itemView.findViewById(R.id.fansGroupLevel);
            fansGroupNameView = itemView.findViewById(R.id.fansGroupName);
            fansClubOwner = itemView.findViewById(R.id.fansClubOwner);
            fansClubPick = itemView.findViewById(R.id.fansClubPick);
            fansClubExpire = itemView.findViewById(R.id.fansClubExpire);
            btnFansClubPick = itemView.findViewById(R.id.btnFansClubPick);
        }
    }

    /**
     * Reads fansList directly, so every change to that list must be followed by a notify call, as
     * getDataFromServer does.
     */
    class FansListAdapter extends RecyclerView.Adapter<FansListViewHolder> {

        @NonNull
        @Override
        public FansListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Voice rooms use a separate row layout; both layouts must contain the ids read by
            // FansListViewHolder.
            if ("voice".equals(roomType)) {
                return new FansListViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_input_text_msg_dialog_fans_group_layout_voice, parent, false));
            }
            return new FansListViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_input_text_msg_dialog_fans_group_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FansListViewHolder holder, int position) {
            FansList.FansListBean model = fansList.get(position);
            // The first three positions get medal images and empty text; later rows show a
            // one-based rank, so position 5 shows "6".
            switch (position) {
                case 0: {
                    holder.rankImgView.setImageResource(R.drawable.icon_fst_qmd_1st);
                    holder.rankTextView.setText("");
                }
                break;
                case 1: {
                    holder.rankImgView.setImageResource(R.drawable.icon_fst_qmd_2st);
                    holder.rankTextView.setText("");
                }
                break;
                case 2: {
                    holder.rankImgView.setImageResource(R.drawable.icon_fst_qmd_3rd);
                    holder.rankTextView.setText("");
                }
                break;
                default: {
                    // The image is cleared because recycled holders may still carry a medal from a
                    // top-three row.
                    holder.rankImgView.setImageBitmap(null);
                    holder.rankTextView.setText(String.valueOf(position + 1));
                }
                break;
            }
            // club_level must be a decimal integer string, because it is parsed before the level
            // image is looked up.
            holder.fansGroupLevelView.setImageResource(ImageRes.getFransGroupLevel(Integer.valueOf(model.club_level)));
            holder.fansGroupNameView.setText(model.club_name);
            holder.fansClubOwner.setText(model.nickname);

            // show_end equal to "1" marks an expired club: the expire badge appears and the button
            // turns into the renew action.
            if (TextUtils.equals("1", model.show_end)) {
                holder.fansClubExpire.setVisibility(View.VISIBLE);
                if ("voice".equals(roomType)) {
                    holder.fansClubExpire.setImageResource(R.drawable.icon_fensituan_guoqi_yuliao);
                } else {
                    holder.fansClubExpire.setImageResource(R.drawable.icon_fensituan_guoqi);
                }
                holder.btnFansClubPick.setBackgroundResource(R.drawable.shape_room_fans_club_renew_btn_bg);
                holder.btnFansClubPick.setText("续费");
                holder.btnFansClubPick.setTextColor(activity.getResources().getColor(R.color.white));
            } else {
                holder.fansClubExpire.setVisibility(View.GONE);
                holder.fansClubExpire.setImageBitmap(null);

                // For an active club, pick equal to "1" shows the wearing badge and the cancel
                // label; any other value shows the wear label.
                if (TextUtils.equals("1", model.pick)) {
                    holder.fansClubPick.setVisibility(View.VISIBLE);
                    holder.fansClubPick.setImageResource(R.drawable.icon_peidaizhong);
                    if ("voice".equals(roomType)) {
                        holder.btnFansClubPick.setBackgroundResource(R.drawable.shape_gradient_primary_secondary_corners_100_solid_black);
                    } else {
                        holder.btnFansClubPick.setBackgroundResource(R.drawable.shape_gradient_primary_secondary_corners_100_solid_white);
                    }
                    holder.btnFansClubPick.setText("取消");
                    holder.btnFansClubPick.setTextColor(activity.getResources().getColor(R.color.pink_1));
                } else {
                    holder.fansClubPick.setVisibility(View.GONE);
                    holder.fansClubPick.setImageBitmap(null);
                    holder.btnFansClubPick.setBackgroundResource(R.drawable.shape_gradient_primary_secondary_corners_100);
                    holder.btnFansClubPick.setText("佩戴");
                    holder.btnFansClubPick.setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            // The listener is replaced on every bind so that it captures this row's model, and it
            // checks show_end again to choose between renewing and picking.
            holder.btnFansClubPick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals("1", model.show_end)) {
                        renewFansGroup(model);
                    } else {
                        pickFansGroup(model);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return fansList.size();
        }
    }

    /**
     * Mirrors the list response; join_text and the top-level renew strings are read only when data
     * is empty.
     */
    static class FansList {
        public String join_text;
        public String renew_title;
        public String renew_content;
        public List<FansListBean> data;

        /**
         * One card in the list; the fields are strings, and show_end and pick are compared with
         * "1".
         */
        static class FansListBean {
            public String to_uid;
            public String pick;
            public String show_end;
            public String nickname;
            public String club_name;
            public String club_level;
            public String renew_title;
            public String renew_content;
        }
    }
}
