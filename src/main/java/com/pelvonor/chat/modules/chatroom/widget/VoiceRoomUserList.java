/*
 * A custom linear view that forms the voice room's top bar: anchor avatar and name, a follow
 * button, the top three fan avatars, the live level progress, online counts and a horizontal
 * audience list. initView binds the views and listeners, and initData fills them from the
 * RoomStateInfo held by the RoomController singleton before requesting the first audience page.
 * Audience data arrives two ways: paged HTTP loads from fetchData, triggered by scrolling to the
 * end, and pushed member lists passed to refreshUserList, which go through MyHandler into a
 * DiffUtil update. The page, isLoading and scroll_time fields are shared by those two paths.
 * setRoomPresenter must be called before item, header or grade-score actions run, because those
 * dereference roomPresenter.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.ButtonView;
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.customview.HorizontalFadingRecyclerView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RankReceiveVip;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.RoomUpdate;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.adapter.AudienceAdapter;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.chatroom.widget.callback.LiveAudienceDiffCallback;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.rank.RankActivity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.PkRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.modules.room.widgets.InviteToTalkDialog;
import com.pelvonor.chat.modules.room.widgets.RoomFansGroupAnchorDialog;
import com.pelvonor.chat.modules.room.widgets.RoomFansGroupCreateDialog;
import com.pelvonor.chat.modules.room.widgets.RoomFansGroupDialog;
import com.pelvonor.chat.modules.room.widgets.RoomRankListDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the header, follow button, fan slots and the income and rank
 * areas. It also acts as the adapter's item listener, so one onClick switch and onItemClick handle
 * most taps.
 */
public class VoiceRoomUserList extends CustomBaseViewLinear implements AudienceAdapter.OnRecyclerViewListener, View.OnClickListener {

    private SimpleDraweeView header_img_civ;
    private TextView nick_name_tv;
    private TextView tv_online_count;
    private TextView textView_jifen_audience;
    private TextView tv_all_count;

    /**
     * Three avatar slots, where slot 0 to 2 show the entries at the same index of mFansRank. Each
     * view's tag holds the avatar string last loaded into it.
     */
    private SimpleDraweeView avator_first, avator_second, avator_third;

    /**
     * Clickable containers for the three fan slots; onClick maps each one to a fixed index of the
     * fan rank list.
     */
    private RelativeLayout avator_first_layout, avator_second_layout, avator_third_layout;

    //用户信息列表
    private RecyclerView listView;

    /**
     * Views for the live level progress. updateLiveLevel returns early when liveLevelProgress is
     * null, so it does nothing before initView has bound them.
     */
    private View liveLevelLayout;
    private TextView liveLevelFrom, liveLevelTo;
    private TextView liveLevelPercent;
    private ProgressBar liveLevelProgress;

    private ButtonView do_Fav_bt;
    private LinearLayout ll_audience;
    private AudienceAdapter adapter;
    /**
     * True while a scroll-triggered page request is in flight. Both fetchData callbacks reset it,
     * and MyHandler drops pushed refreshes while it is set, so a push cannot overwrite a page that
     * is still arriving.
     */
    private boolean isLoading = false;
    /**
     * Holds at most three users, rebuilt in rank order by setFansRank; the fan slot clicks read
     * indices 0, 1 and 2 from it.
     */
    private List<User> mFansRank;
    private VoiceRoomPresenter roomPresenter;
    private TextView jifenTitle;

    /**
     * Time in milliseconds of the last onScrolled callback. refreshUserList skips pushed list
     * refreshes until TIME_REFRESH_SCROLL_INTERVAL has passed since then.
     */
    private long scroll_time = 0;

    private Handler handler;
    /**
     * 5 * 1000 = 5000 ms, the quiet period after a user scroll during which pushed audience lists
     * are ignored.
     */
    private static final int TIME_REFRESH_SCROLL_INTERVAL = 5 * 1000;
    /**
     * The what code that MyHandler reacts to; any other message code is ignored.
     */
    private static final int MESSAGE_WHAT_REFRESH_USER_LIST = 1000;

    public static final String REVIEWING = "0";
    public static final String REVIEW_PASS = "1";
    public static final String REVIEW_FAIL = "-1";


    /**
     * Current audience page. A value of 1 means the first page, whose request carries no page
     * parameter. fetchData raises it for load-more requests, and both fetchData and MyHandler
     * reset it to 1.
     */
    private int page = 1;

    private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private int signVisibility = View.VISIBLE;

    /**
     * Must be set before onItemClick, the header click or updateGradeScore run, since each of them
     * calls methods on roomPresenter without a null check.
     */
    public void setRoomPresenter(VoiceRoomPresenter roomPresenter) {
        this.roomPresenter = roomPresenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voice_room_user_list;
    }

    public VoiceRoomUserList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Pinning the formatter to GMT+0 makes a millisecond count format as a plain duration:
        // 3,725,000 ms gives 01:02:05 instead of a clock time shifted by the device offset.
        format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    }

    @Override
    protected void initView() {
        // The handler is built here with no Looper argument, so it posts to the looper of the
        // thread running initView. refreshUserList relies on this to move adapter updates onto
        // that thread.
        handler = new MyHandler();
        mFansRank = new ArrayList<>();
        header_img_civ = findViewById(R.id.imageView_header);
        nick_name_tv = findViewById(R.id.textView_nickname);
        tv_online_count = findViewById(R.id.tv_online_count);
        tv_online_count.setTypeface(Typeface.createFromAsset(tv_online_count.getContext().getAssets(), "DINCondensedBold.woff.ttf"));
        tv_all_count = findViewById(R.id.tv_all_count);
        tv_all_count.setTypeface(Typeface.createFromAsset(tv_all_count.getContext().getAssets(), "DINCondensedBold.woff.ttf"));

        jifenTitle = findViewById(R.id.jifenTitle);
        textView_jifen_audience = findViewById(R.id.textView_jifen_audience);

        avator_first = findViewById(R.id.room_user_fans_first_avator);
        avator_second = findViewById(R.id.room_user_fans_second_avator);
        avator_third = findViewById(R.id.room_user_fans_third_avator);
        avator_first_layout = findViewById(R.id.room_user_fans_first);
        avator_second_layout = findViewById(R.id.room_user_fans_second);
        avator_third_layout = findViewById(R.id.room_user_fans_third);

        liveLevelLayout = findViewById(R.id.room_live_level_layout);
        liveLevelFrom = findViewById(R.id.room_live_level_from);
        liveLevelTo = findViewById(R.id.room_live_level_to);
        liveLevelPercent = findViewById(R.id.room_live_level_percent);
        liveLevelProgress = findViewById(R.id.room_live_level_progress);

        do_Fav_bt = findViewById(R.id.button_Fav);
        ll_audience = findViewById(R.id.ll_audience);
        listView = findViewById(R.id.listView_audience);

        // Shows the stored view count from room state, or "0" when the state or its count is null.
        tv_all_count.setText(getAllOnlineUser());

        header_img_civ.setOnClickListener(this);
        do_Fav_bt.setOnClickListener(this);
        avator_first_layout.setOnClickListener(this);
        avator_second_layout.setOnClickListener(this);
        avator_third_layout.setOnClickListener(this);
        listView.setHasFixedSize(true);

        findViewById(R.id.linearLayout_jifen_audience).setOnClickListener(this);
        findViewById(R.id.cl_bean).setOnClickListener(this);
        // A horizontal, non-reversed layout. The end-of-list check in the scroll listener depends
        // on this layout manager's last visible position.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        listView.setLayoutManager(layoutManager);
        // With a change duration of zero, diff-dispatched item changes redraw at once instead of
        // cross-fading.
        listView.getItemAnimator().setChangeDuration(0);
        adapter = new AudienceAdapter(getContext(), new ArrayList<>());
        adapter.setOnRecyclerViewListener(this);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll movement restarts the 5-second quiet period that refreshUserList
                // checks.
                scroll_time = System.currentTimeMillis();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page when the last adapter item is visible. Example: with 20
                // items and position 19 visible, 19 + 1 == 20, so page 2 is requested. With an
                // empty adapter the last visible position is -1 (NO_POSITION), so -1 + 1 == 0
                // matches and fetchData resets to page 1.
                if (layoutManager.findLastVisibleItemPosition() + 1 == listView.getAdapter().getItemCount()) {
                    // The isLoading guard stops a second state change from firing a duplicate
                    // request before the first one answers.
                    if (!isLoading) {
                        isLoading = true;
                        fetchData(true);
                    }
                }
            }
        });

        TextView textView_debug = findViewById(R.id.tv_debug);
        textView_debug.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        textView_debug.setVisibility(GONE);
        // Opens the room rank dialog with the daily type argument. Casting the context to
        // AppCompatActivity requires this view to be inflated in an AppCompatActivity, or the tap
        // throws ClassCastException.
        findViewById(R.id.cl_rank).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                RoomRankListDialog roomRankListDialog = new RoomRankListDialog();
                Bundle bundle = new Bundle();
                bundle.putString("type", "day_type");
                roomRankListDialog.setArguments(bundle);
                roomRankListDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomRankListDialog");
            }
        });
        findViewById(R.id.iv_all).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                // Opens the invite-to-talk dialog for the current room, passing the room ID read
                // from RoomController at tap time.
                InviteToTalkDialog inviteToTalkDialog = new InviteToTalkDialog();
                Bundle bundle = new Bundle();
                bundle.putString("room_id", RoomController.getInstance().getRoomManager().getRoomId());
                inviteToTalkDialog.setArguments(bundle);
                inviteToTalkDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "voice_invite");
            }
        });

    }

    /**
     * Labels both levels as "Lv.N". A non-empty percent string is shown with a "%" and parsed as a
     * double, then truncated for the bar: "37.8" shows "37.8%" with progress 37. A non-numeric
     * string throws NumberFormatException. A null or empty percent leaves the previous label and
     * bar unchanged.
     */
    public void updateLiveLevel(int level, int next_liveLevel, String LiveLevelPercent) {
        if (liveLevelProgress == null) {
            return;
        }
        liveLevelFrom.setText("Lv." + level);
        liveLevelTo.setText("Lv." + next_liveLevel);
        if (!TextUtils.isEmpty(LiveLevelPercent)) {
            liveLevelPercent.setText(LiveLevelPercent + "%");
            double percent = Double.parseDouble(LiveLevelPercent);
            liveLevelProgress.setProgress((int) percent);
        }
    }

    /**
     * When the income preference is "1", shows the given income and writes it back into room
     * state, so a later setRoomInfo shows the same value. Otherwise it shows the fan rank title
     * with no number.
     */
    public void updateRoomMoney(String money) {
        if (PreferenceManager.getInstance().getShowGirlIncome().equals("1")) {
            jifenTitle.setText("积分：");
            textView_jifen_audience.setText(money);
            RoomStateInfo roomInfo = getRoomStateInfo();
            if (roomInfo != null) {
                roomInfo.setIncome(money);
            }
        } else {
            jifenTitle.setText("粉丝排行榜");
            textView_jifen_audience.setText("");
        }
    }

    /**
     * Copies room_show_club into room state only when both club fields are present. The anchor
     * always takes the new value, while other users take it only when the club state is "1". Room
     * state must already be loaded, because this method does not check it for null.
     */
    public void roomUpdate(RoomUpdate data) {
        if (data == null)
            return;
        if (data.getRoom_show_club() != null && data.getClub_data() != null) {
            String club_data_state = data.getClub_data().getState();
            if (!RoomController.getInstance().isAnchor() && "1".equals(club_data_state)) {
                getRoomStateInfo().setRoom_show_club(data.getRoom_show_club());
            } else if (RoomController.getInstance().isAnchor()) {
                getRoomStateInfo().setRoom_show_club(data.getRoom_show_club());
            }
        }
    }

    public void initTask(JSONObject roomInfo) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
            if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
            }
        }
    }

    /**
     * Requests three text fields, joined by '|', for the current room's uid. A response that
     * MySingleton does not treat as an error code goes to updateRank, and exceptions there are
     * caught and printed. Network errors are ignored.
     */
    private void initRank() {

        String url = ApiUtils.getApiUserInfo("room_province_day_rank_text|room_hour_rank_text|room_province_zone&uid=" + getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(context, response)) {
                        updateRank(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        // Timeout of 5000 ms, up to 3 retries, and a backoff multiplier of 1.0, so every retry
        // keeps the same 5-second timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    /**
     * Stores the raw string in room state before parsing it, so the state keeps the string even if
     * parsing fails. Parsing normalises the display, for example "0123" shows as "123". A
     * non-numeric value throws NumberFormatException and leaves the label unchanged.
     */
    public void updateAllOnline(String allOnlineUser) {
        if (allOnlineUser == null) {
            return;
        }
        if (getRoomStateInfo() != null) {
            getRoomStateInfo().setView_count(allOnlineUser);
        }
        int view_count = Integer.parseInt(allOnlineUser);
        tv_all_count.setText(String.valueOf(view_count));
    }

    /**
     * Fills the header from room state first, then shows the list and network area, then loads
     * page 1. fetchData(false) always resets page to 1, whatever an earlier session left in it.
     */
    public void initData() {
        setRoomInfo();
        findViewById(R.id.ll_network_status).setVisibility(VISIBLE);
        listView.setVisibility(VISIBLE);
        fetchData(false);
    }

    public void refreshFavInfo(boolean isFavAnchor) {
        if (do_Fav_bt != null) {
            // The follow button is hidden when the user already follows the anchor. The anchor
            // check below runs afterwards and overrides this for the anchor.
            do_Fav_bt.setVisibility(isFavAnchor ? GONE : VISIBLE);
            //当前用户是主播,隐藏按钮,主播不能关注自己
            if (RoomController.getInstance().isAnchor()) {
                do_Fav_bt.setVisibility(GONE);
            }
        }
    }

    /**
     * The online count is always updated. The pushed list itself is parsed only when more than
     * 5000 ms have passed since the last scroll: a scroll at t followed by a push at t+3s is
     * skipped, while a push at t+6s goes through. Lists for another room ID are dropped.
     */
    public void refreshUserList(int count, String data) {
        tv_online_count.setText(String.valueOf(count));
        if (System.currentTimeMillis() - scroll_time > TIME_REFRESH_SCROLL_INTERVAL) {
            ChatRoomMemberList memberList = JSON.parseObject(data, ChatRoomMemberList.class);
            if (memberList == null || !TextUtils.equals(memberList.getRoom_id(), getRoomId())) {
                return;
            }
            if (memberList.getData() != null) {
                // The parsed list travels in a Bundle as a Serializable, and the adapter is
                // updated in MyHandler.handleMessage on the handler's looper thread.
                Message message = Message.obtain();
                message.what = MESSAGE_WHAT_REFRESH_USER_LIST;
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", memberList);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    }

    public void clearData() {
        clearCache();
    }


    /**
     * A load-more request with a non-empty adapter advances the page and adds it to the query. For
     * example, page 1 becomes "&id=R&page=2". Every other call resets page to 1 and sends only the
     * room ID.
     */
    private void fetchData(final boolean isLoadMore) {
        String param = "&id=" + getRoomId();
        String durl;
        if (isLoadMore && adapter.getItemCount() > 0) {
            page++;
            param += "&page=" + page;

        } else {
            page = 1;
        }

        durl = ApiUtils.getApiRoomUserList(param);

        final FastJsonRequest<ChatRoomMemberList> request = new FastJsonRequest<>(durl, ChatRoomMemberList.class, new HttpListenerWithHeaders<ChatRoomMemberList>() {
            @Override
            public void onResponse(@Nullable ChatRoomMemberList response, Map<String, String> headers) {
                // The guard is cleared before the content checks, so an empty or null page still
                // allows the next scroll to load. Such a page leaves the list and count unchanged.
                isLoading = false;
                if (response != null && response.getData() != null && response.getData().size() > 0) {
                    // the first entry is the anchor when it matches the room id
                    if (page == 1 && TextUtils.equals(String.valueOf(response.getData().get(0).getId()), getRoomId())) {
                        response.getData().remove(0);
                    }
                    // Passes !isLoadMore so the adapter can tell a first-page load apart from a
                    // follow-on page.
                    adapter.refresh(!isLoadMore, response.getData());
                    //展示观众列表
                    ll_audience.setVisibility(VISIBLE);
                    // Uses the server's total count, which can differ from the number of rows
                    // loaded so far.
                    tv_online_count.setText(String.valueOf(response.getCount()));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                // Rolls back the page raised for this request, so a failed page 2 returns page to
                // 1 and the next scroll asks for page 2 again.
                if (isLoadMore && page > 1) {
                    page--;
                }
                error.printStackTrace();
            }
        });

        // Zero retries: a failed page is retried only by the next scroll to the end.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void clearCache() {
        adapter.clear();
    }

    /**
     * The bounds check ignores stale positions that a pushed refresh may have invalidated. The
     * popup gets the member's ID, nickname and avatar from the adapter's current list.
     */
    @Override
    public void onItemClick(int position) {
        if (position >= 0 && position < adapter.getItemCount()) {
            roomPresenter.getWidgetsHelper().showUserInfoPopWindow(String.valueOf(adapter.getList().get(position).getId()), adapter.getList().get(position).getNickname(),
                    adapter.getList().get(position).getAvatar());
        }
    }

    /**
     * Returning false leaves the long press unconsumed, so it takes no action here.
     */
    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_Fav:
                doFav();
                break;
            case R.id.linearLayout_jifen_audience:
            case R.id.cl_bean:
                // Nothing opens until room state is loaded, because the rank config is read from
                // it.
                if (getRoomStateInfo() == null) {
                    break;
                }
                Intent intent = new Intent(getContext(), RankActivity.class);
                intent.putExtra("from", 2);
                // Nothing opens until room state info is loaded. getRank_config() must return an
                // ArrayList at runtime or the cast throws.
                intent.putStringArrayListExtra("rank_config", (ArrayList<String>) getRoomStateInfo().getRank_config());
                getContext().startActivity(intent);
                break;
            case R.id.fansGroup:
                // An anchor without an active club sees the create dialog. That covers missing
                // club data, an empty name or state, or any state other than "1"; otherwise the
                // anchor dialog opens. Non-anchors always get the fan group dialog.
                if (RoomController.getInstance().isAnchor()) {
                    RoomStateInfo roomInfo = getRoomStateInfo();
                    if (roomInfo == null || roomInfo.getClub_data() == null || TextUtils.isEmpty(roomInfo.getClub_data().getName()) || TextUtils.isEmpty(roomInfo.getClub_data().getState())
                            || !roomInfo.getClub_data().getState().equals("1")) {
                        RoomFansGroupCreateDialog dialog1 = new RoomFansGroupCreateDialog();
                        dialog1.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomFansGroupCreateDialog");
                    } else {
                        RoomFansGroupAnchorDialog dialogAnchor = new RoomFansGroupAnchorDialog();
                        dialogAnchor.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomFansGroupAnchorDialog");
                    }
                } else {

                    RoomFansGroupDialog dialogFansGroup = new RoomFansGroupDialog();
                    dialogFansGroup.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomFansGroupDialog");
                }
                break;
            case R.id.imageView_header:
                // Shows the anchor's popup, using the room ID as the anchor's uid together with
                // the nickname and avatar from room state.
                if (getRoomStateInfo() != null)
                    roomPresenter.getWidgetsHelper().showUserInfoPopWindow(getRoomId(), getRoomStateInfo().getNickname(),
                            getRoomStateInfo().getAvatar());
                break;
            case R.id.room_user_fans_first:
                // Each slot opens a homepage only when the rank list has an entry at that index.
                // For example, with two fans the third slot does nothing.
                if (getFansRankList().size() > 0) {
                    intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", getFansRankList().get(0).getUid());
                    getContext().startActivity(intent);
                }
                break;
            case R.id.room_user_fans_second:
                if (getFansRankList().size() > 1) {
                    intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", getFansRankList().get(1).getUid());
                    getContext().startActivity(intent);
                }
                break;
            case R.id.room_user_fans_third:
                if (getFansRankList().size() > 2) {
                    intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", getFansRankList().get(2).getUid());
                    getContext().startActivity(intent);
                }
                break;
        }
    }

    /**
     * Requests the grade score for the current room's uid. Error codes and network errors are
     * reported through the presenter's activity, so setRoomPresenter must have run first.
     */
    public void updateGradeScore() {
        String url = ApiUtils.getApiUserInfo("live_grade_score&uid=" + getRoomId());

        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(roomPresenter.getActivity(), response)) {
                    response.optString("live_grade_score");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, volleyError -> MySingleton.showVolleyError(roomPresenter.getActivity(), volleyError));

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().addToRequestQueue(request);
    }


    /**
     * Shows the follow button only when room state says the anchor is not yet followed, and leaves
     * it as is when state is null. The anchor check runs last so the anchor never sees it.
     */
    public void setFav() {
        if (getRoomStateInfo() != null) {
            if (getRoomStateInfo().is_fav()) {
                do_Fav_bt.setVisibility(View.GONE);
            } else {
                do_Fav_bt.setVisibility(View.VISIBLE);
            }
        }
        //当前用户是主播,隐藏按钮,主播不能关注自己
        if (RoomController.getInstance().isAnchor()) {
            do_Fav_bt.setVisibility(View.GONE);
        }
    }

    /**
     * Returns before touching any view when room state is not loaded, and in that case initRank is
     * not requested either.
     */
    private void setRoomInfo() {
        RoomStateInfo roomInfo = getRoomStateInfo();
        if (roomInfo == null) {
            return;
        }
        if (roomInfo.is_fav()) {
            do_Fav_bt.setVisibility(View.GONE);
        } else {
            do_Fav_bt.setVisibility(View.VISIBLE);
        }
        // The nickname is shown with one trailing space appended.
        nick_name_tv.setText(roomInfo.getNickname() + " ");
        header_img_civ.setImageURI(OtherUtils.getFileUrl(roomInfo.getAvatar()));
        // Uses the same income-preference branch as updateRoomMoney, but reads the income from
        // room state instead of a passed value.
        if (PreferenceManager.getInstance().getShowGirlIncome().equals("1")) {
            jifenTitle.setText("积分:");
            textView_jifen_audience.setText(roomInfo.getIncome());
        } else {
            jifenTitle.setText("粉丝排行榜");
            textView_jifen_audience.setText("");
        }
        // Each call to setRoomInfo, and so each initData, sends a fresh rank request and stops the
        // application-wide PK time count.
        initRank();
        MyApplication.getInstance().stopPkTimeCount();
        //当前用户是主播,隐藏按钮,主播不能关注自己
        if (RoomController.getInstance().isAnchor()) {
            do_Fav_bt.setVisibility(View.GONE);
        }
    }

    public void initFansData(final long anchorUid) {

        // A uid of 0 is treated as no anchor, and no request is made.
        if (anchorUid == 0) {
            return;
        }
        // Asks for at most three entries, which matches the three avatar slots.
        String url = ApiUtils.getApiRankLast("&uid=" + anchorUid + "&limit=3");

        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Parsing errors, and any exception from setFansRank, are caught and printed,
                    // so the previous fan avatars stay as they were.
                    RankReceiveVip rankReceiveVip = JSON.parseObject(response.toString(), RankReceiveVip.class);
                    setFansRank(rankReceiveVip.getList());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public void setFansRank(List<User> rank) {
        // A null list keeps the previous fans and avatars, while an empty list clears all three.
        if (rank == null) {
            return;
        }
        // The list is refilled from scratch, and avatar slots past the new list's length are
        // cleared.
        getFansRankList().clear();
        for (int i = 0; i < rank.size(); i++) {
            if (i == 0) {
                mFansRank.add(rank.get(i));
                // The tag comparison skips reloading an avatar when the same string is already
                // shown in that slot, which avoids image flicker on repeated pushes.
                if (avator_first.getTag() == null || !avator_first.getTag().equals(rank.get(i).getAvatar())) {
                    avator_first.setImageURI(OtherUtils.getFileUrl(rank.get(i).getAvatar()));
                    avator_first.setTag(rank.get(i).getAvatar());
                }
            } else if (i == 1) {
                mFansRank.add(rank.get(i));
                if (avator_second.getTag() == null || !avator_second.getTag().equals(rank.get(i).getAvatar())) {
                    avator_second.setImageURI(OtherUtils.getFileUrl(rank.get(i).getAvatar()));
                    avator_second.setTag(rank.get(i).getAvatar());
                }
            } else if (i == 2) {
                mFansRank.add(rank.get(i));
                if (avator_third.getTag() == null || !avator_third.getTag().equals(rank.get(i).getAvatar())) {
                    avator_third.setImageURI(OtherUtils.getFileUrl(rank.get(i).getAvatar()));
                    avator_third.setTag(rank.get(i).getAvatar());
                }
            } else {
                // Entries past the third are ignored, because there are only three slots.
                break;
            }
        }
        if (rank.size() < 1) {
            avator_first.setImageURI((String) null);
            avator_first.setTag(null);
        }
        if (rank.size() < 2) {
            avator_second.setImageURI((String) null);
            avator_second.setTag(null);
        }
        if (rank.size() < 3) {
            avator_third.setImageURI((String) null);
            avator_third.setTag(null);
        }
    }

    /**
     * Creates the list lazily, so callers get an empty list instead of null even if initView has
     * not run.
     */
    private List<User> getFansRankList() {
        if (mFansRank == null) {
            mFansRank = new ArrayList<>();
        }
        return mFansRank;
    }

    /**
     * Follows the anchor by sending the room ID as the followed uid, the room and the creation
     * source ID. On status "ok" it hides the button, marks room state as followed and updates the
     * live and voice presenters' message lists. An error code "uid_or_token_err" is silent, while
     * other errors show err_msg in a toast. Any exception inside the callback is caught, and the
     * remaining steps are then skipped.
     */
    private void doFav() {
        String fuid = getRoomId();
        String created_in_id = fuid;
        String param = "&fuid=" + fuid + "&roomid=" + fuid + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + created_in_id;
        String url = ApiUtils.getApiUserFavCreate(param);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.followed));
                    do_Fav_bt.setVisibility(View.GONE);
                    if (getRoomStateInfo() != null) {
                        getRoomStateInfo().setIs_fav(true);
                    }
                    RoomController.getInstance().getBaseRoomHelper().removeShowFavAnchorDialogMsg();
                    RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().setFavOrFans(true);
                    RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getIv_fav().setVisibility(View.GONE);
                    getRoomStateInfo().getShow_club();
                    RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().setFavOrFans(true);
                } else {
                    final String errCode = response.getString("err_code");
                    final String errMsg = response.getString("err_msg");
                    if (errCode.equalsIgnoreCase("uid_or_token_err")) {
                    } else {
                        ToastUtils.getInstance().showToast(context, errMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, volleyError -> MySingleton.showVolleyError(context, volleyError));

        // Zero retries, so a follow request that times out is not sent again automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        MySingleton.getInstance().addToRequestQueue(request);

    }

    /**
     * The room ID doubles as the anchor's uid in this class: it is sent as uid and fuid and
     * compared against member IDs to find the anchor's entry.
     */
    private String getRoomId() {
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    /**
     * Re-parses the stored count to normalise it, so "007" shows as "7". A missing state or count
     * gives "0", and a non-numeric count throws NumberFormatException.
     */
    private String getAllOnlineUser() {
        return String.valueOf((getRoomStateInfo() != null && getRoomStateInfo().getView_count() != null) ? Integer.parseInt(getRoomStateInfo().getView_count()) : 0);
    }

    /**
     * Room state is read from the RoomController singleton on every call instead of being cached,
     * so each method sees the latest state and may see null before it is loaded.
     */
    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    public void updateRank(JSONObject response) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        PkRoomHelper pkRoomHelper;
        if (baseRoomHelper != null) {
            pkRoomHelper = baseRoomHelper.getPkRoomHelper();
            if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
            }
        }
    }

    /**
     * An inner class that applies pushed audience lists. It ignores them while a page load is in
     * flight, removes the anchor's own entry when it comes first, and clears the adapter when the
     * list is empty or missing.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_WHAT_REFRESH_USER_LIST) {
                if (isLoading) {
                    return;
                }
                if (msg.getData() != null && msg.getData().get("data") != null) {
                    ChatRoomMemberList chatRoomMemberList = (ChatRoomMemberList) msg.getData().getSerializable("data");
                    if (chatRoomMemberList != null && chatRoomMemberList.getData() != null && chatRoomMemberList.getData().size() > 0) {
                        if (TextUtils.equals(String.valueOf(chatRoomMemberList.getData().get(0).getId()), getRoomId())) {
                            chatRoomMemberList.getData().remove(0);
                        }
                        refreshAudienceList(chatRoomMemberList.getData());
                    } else {
                        adapter.clear();
                    }
                } else {
                    adapter.clear();
                }
                // A pushed snapshot replaces the whole list, so paging restarts. The next scroll
                // to the end moves page from 1 to 2.
                page = 1;
            }
        }
    }

    private void refreshAudienceList(List<ChatRoomMemberList.ChatRoomMember> list) {
        // Diffs the adapter's current list against the new one with move detection on. setList
        // runs before dispatch so the adapter already holds the new data when it is notified.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new LiveAudienceDiffCallback(adapter.getList(), list), true);
        adapter.setList(list);
        diffResult.dispatchUpdatesTo(adapter);
        if (listView != null) {
            try {
                // Scrolls back to the first member after each refresh. The cast to the fading list
                // type sits inside the try, so a RecyclerView of another class only skips the fade
                // reset.
                listView.scrollToPosition(0);
                ((HorizontalFadingRecyclerView) (listView)).onScrolledToTop();
            } catch (Exception e) {
            }
        }
    }

    /**
     * A confirmation popup whose yes button calls buyPk; the no button only dismisses it.
     */
    private void showBuyPkTip(String msg) {
        PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview3)
                .setTitle("提示")
                .setText(msg, true)
                .setYesText("确定")
                .setYesClickListener(v -> buyPk())
                .setNoText("取消")
                .show(context);
    }

    /**
     * Requests a PK purchase and shows a success toast unless MySingleton reports an error code.
     * Network errors are shown through MySingleton, and there are no retries.
     */
    private void buyPk() {
        String url = ApiUtils.pkBuy();
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        ToastUtils.getInstance().showToast("购买成功");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(context, volleyError);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the application-wide PK time count when this view leaves the window, the same call
        // that setRoomInfo makes.
        MyApplication.getInstance().stopPkTimeCount();
    }


    public void showCleanMode(boolean isClean) {
        // Passes the full screen width when entering clean mode and 0 when leaving it.
        int distance = isClean ? OtherUtils.getScreenWidth(getContext()) : 0;
        OtherUtils.showCleanModeAnimation(this, distance);
    }

    public void setCleanModeDistance(float distance) {
        // Sets the clean-mode offset directly, for example while following a gesture, instead of
        // animating it.
        OtherUtils.setCleanModeDistance(this, distance);
    }

    /**
     * Returns the view to its normal, non-clean state through OtherUtils.
     */
    public void resetCleanMode() {
        OtherUtils.resetCleanMode(this);
    }
}
