/*
 * Drives the chat room's header panel: the anchor's avatar, name and follow button, the income or
 * fan-rank label, online counts, a paged horizontal audience list, the top three fan avatars, the
 * sign-in button, the live-level bar, and the anchor's PK match and invite controls. All room
 * facts come from the shared RoomController room manager (room id, RoomStateInfo), and several
 * methods write back into that state (income, view count, follow flag, check-in flag, PK state),
 * which later reads here and elsewhere depend on. The audience list is fed two ways: fetchData
 * pages it over HTTP when the user scrolls to the end, and refreshUserList posts chat-message
 * snapshots through MyHandler, which replace the list and reset paging. initView creates every
 * view and the handler, so the other public methods need it to have run first. All network calls
 * go through the MySingleton Volley queue, whose callbacks update the views.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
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
import com.pelvonor.chat.model.PkConn;
import com.pelvonor.chat.model.RankReceiveVip;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.RoomUpdate;
import com.pelvonor.chat.model.SignSuccessBean;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.captcha.CaptchaListener;
import com.pelvonor.chat.modules.chatroom.adapter.AudienceAdapter;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.chatroom.module.RoomActivityList;
import com.pelvonor.chat.modules.chatroom.widget.callback.LiveAudienceDiffCallback;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.rank.RankActivity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.PkRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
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

public class RoomUserList extends CustomBaseViewLinear implements AudienceAdapter.OnRecyclerViewListener, View.OnClickListener {
    public static final String REVIEWING = "0";
    public static final String REVIEW_FAIL = "-1";
    public static final String REVIEW_PASS = "1";
    /**
     * A res: URI whose path is the numeric drawable id, the form that image views such as
     * SimpleDraweeView can load from app resources.
     */
    private static final Uri WAITING_URI = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.sand_clock)).build();
    private RecyclerView listView;
    private AudienceAdapter adapter;
    private LinearLayout ll_audience;
    /**
     * Guards the paged fetch. The scroll listener sets it before fetchData(true), and both
     * fetchData callbacks clear it. While it is true, MyHandler also ignores chat snapshots so
     * they cannot overwrite a page being appended.
     */
    private boolean isLoading = false;
    /**
     * Time in ms of the user's last scroll movement. refreshUserList ignores member snapshots that
     * arrive within TIME_REFRESH_SCROLL_INTERVAL of it, so the list is not replaced under the
     * user's finger.
     */
    private long scroll_time = 0;
    /**
     * Last audience page requested. It is raised before an appending fetch, lowered again if that
     * fetch fails, and set back to 1 by a first-page fetch and by every handler refresh.
     */
    private int page = 1;
    /**
     * Created in initView with the no-argument Handler constructor, so it posts to the looper of
     * the thread that ran initView.
     */
    private Handler handler;
    private TextView tv_online_count;
    private TextView tv_all_count;
    private ImageView mTask;
    private TextView liveLevelFrom;
    private TextView liveLevelTo;
    private TextView liveLevelPercent;
    private ProgressBar liveLevelProgress;
    private View liveLevelLayout;
    /**
     * Must be set before any audience item click, header click or updateGradeScore, since those
     * dereference it without a null check.
     */
    private LiveRoomPresenter liveRoomPresenter;
    private SimpleDraweeView header_img_civ;
    private TextView nick_name_tv;
    private TextView jifenTitle;
    private TextView textView_jifen_audience;
    private SimpleDraweeView user_sign_in;
    private ButtonView do_Fav_bt;
    private ImageView mPk;
    private LottieAnimationView viewPkWaiting;
    private View viewPkContainer;
    private ConstraintLayout mPkInviteLayout;
    private ImageView mPkInviteAvatar;
    private TextView mPkInviteName;
    private TextView mPkInviteAccept;
    private RoomActivityList roomActivityList;

    /**
     * If initView runs while the superclass constructor is still running, the fields with explicit
     * initializers (isLoading, page, scroll_time, signVisibility, format) are assigned after it
     * returns. Fields without initializers keep what initView set.
     */
    public RoomUserList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In GMT+0, formatting a millisecond value such as 90000 with HH:mm:ss gives 00:01:30
        // whatever the device zone is. A local zone would add its offset to the hours.
        format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    }

    public void setLiveRoomPresenter(LiveRoomPresenter presenter) {
        this.liveRoomPresenter = presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_user_list;
    }

    @Override
    protected void initView() {
        // 在这里执行findViewById操作
        handler = new MyHandler();
        mFansRank = new ArrayList<>();
        header_img_civ = (SimpleDraweeView) findViewById(R.id.imageView_header);
        nick_name_tv = (TextView) findViewById(R.id.textView_nickname);
        tv_online_count = findViewById(R.id.tv_online_count);
        // createFromAsset throws a RuntimeException if the font file is missing from assets, which
        // would abort initView. Each of the two counters loads its own Typeface from the same
        // file.
        tv_online_count.setTypeface(Typeface.createFromAsset(tv_online_count.getContext().getAssets(), "DINCondensedBold.woff.ttf"));
        tv_all_count = findViewById(R.id.tv_all_count);
        tv_all_count.setTypeface(Typeface.createFromAsset(tv_all_count.getContext().getAssets(), "DINCondensedBold.woff.ttf"));
        jifenTitle = (TextView) findViewById(R.id.jifenTitle);
        textView_jifen_audience = (TextView) findViewById(R.id.textView_jifen_audience);
        avator_first = findViewById(R.id.room_user_fans_first_avator);
        avator_second = findViewById(R.id.room_user_fans_second_avator);
        avator_third = findViewById(R.id.room_user_fans_third_avator);
        user_sign_in = findViewById(R.id.user_sign_in);
        mTask = findViewById(R.id.room_task);

        avator_first_layout = findViewById(R.id.room_user_fans_first);
        avator_second_layout = findViewById(R.id.room_user_fans_second);
        avator_third_layout = findViewById(R.id.room_user_fans_third);

        liveLevelLayout = findViewById(R.id.room_live_level_layout);
        liveLevelFrom = findViewById(R.id.room_live_level_from);
        liveLevelTo = findViewById(R.id.room_live_level_to);
        liveLevelPercent = findViewById(R.id.room_live_level_percent);
        liveLevelProgress = findViewById(R.id.room_live_level_progress);
        mPk = findViewById(R.id.room_pk);
        viewPkContainer = findViewById(R.id.fl_pk_container);
        viewPkWaiting = findViewById(R.id.room_pk_waiting);
        mPkInviteLayout = findViewById(R.id.pk_invite_layout);
        mPkInviteAvatar = findViewById(R.id.pk_avatar);
        mPkInviteName = findViewById(R.id.pk_name);
        mPkInviteAccept = findViewById(R.id.pk_accept);
        do_Fav_bt = (ButtonView) findViewById(R.id.button_Fav);
        ll_audience = findViewById(R.id.ll_audience);
        listView = (RecyclerView) findViewById(R.id.listView_audience);
        // Shows the room state's view_count, or "0" when room state is not loaded yet. A
        // non-numeric view_count throws NumberFormatException here.
        tv_all_count.setText(getAllOnlineUser());

        header_img_civ.setOnClickListener(this);
        do_Fav_bt.setOnClickListener(this);
        mPkInviteAccept.setOnClickListener(this);
        mPk.setOnClickListener(this);
        mTask.setOnClickListener(this);
        avator_first_layout.setOnClickListener(this);
        avator_second_layout.setOnClickListener(this);
        avator_third_layout.setOnClickListener(this);
        listView.setHasFixedSize(true);

        findViewById(R.id.linearLayout_jifen_audience).setOnClickListener(this);
        findViewById(R.id.cl_bean).setOnClickListener(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        listView.setLayoutManager(layoutManager);
        // Zero change duration means rows updated by the periodic diff refreshes swap instantly
        // instead of cross-fading.
        listView.getItemAnimator().setChangeDuration(0);
        // Starts with an empty list. Members arrive later from fetchData or from MyHandler.
        adapter = new AudienceAdapter(getContext(), new ArrayList<ChatRoomMemberList.ChatRoomMember>());
        adapter.setOnRecyclerViewListener(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires on every scroll delta, so scroll_time always holds the most recent
                // movement, not the start of the gesture.
                scroll_time = System.currentTimeMillis();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more check on any scroll state change. With 20 items and the last visible
                // position at 19, 19 + 1 == 20 triggers fetchData(true) for the next page.
                // isLoading stops a second request while one is still in flight.
                if (layoutManager.findLastVisibleItemPosition() + 1 == listView.getAdapter().getItemCount()) {
                    if (!isLoading) {
                        isLoading = true;
                        fetchData(true);
                    }
                }
            }
        });

        TextView tv_debug = findViewById(R.id.tv_debug);
        tv_debug.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_debug.setVisibility(View.GONE);

        activityList = findViewById(R.id.activity_list);
        // The cast requires this view to be inflated with an Activity as its context; a wrapping
        // context throws ClassCastException here.
        roomActivityList = new RoomActivityList(((Activity) getContext()), activityList);

        findViewById(R.id.cl_rank).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                RoomRankListDialog dialog = new RoomRankListDialog();
                Bundle bundle = new Bundle();
                bundle.putString("type", "day_type");
                dialog.setArguments(bundle);
                dialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomRankListDialog");
            }
        });

        findViewById(R.id.iv_all).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                InviteToTalkDialog dialog = new InviteToTalkDialog();
                Bundle bundle = new Bundle();
                // The invite dialog gets the current room id as its only argument. The show call
                // below requires the hosting activity to be a BaseRoomActivity.
                bundle.putString("room_id", RoomController.getInstance().getRoomManager().getRoomId());
                dialog.setArguments(bundle);
                dialog.show(((BaseRoomActivity) getContext()).getSupportFragmentManager(), "live_invite");
            }
        });

    }

    /**
     * The null check on the progress bar lets callers reach this before initView. The percent is
     * parsed as a double and truncated for the bar: "45.8" shows "45.8%" and progress 45. An empty
     * percent leaves the old text and bar unchanged, and a non-numeric one throws
     * NumberFormatException after its text has been set.
     */
    public void updateLiveLevel(int liveLevel, int nextLevel, String percent) {
        if (liveLevelProgress == null) {
            return;
        }
        liveLevelFrom.setText("Lv." + liveLevel);
        liveLevelTo.setText("Lv." + nextLevel);
        if (!TextUtils.isEmpty(percent)) {
            liveLevelPercent.setText(percent + "%");
            double progress = Double.parseDouble(percent);
            liveLevelProgress.setProgress((int) progress);
        }
    }

    /**
     * When the show-income preference is "1", the income is shown and written back into the room
     * state, so a later setRoomInfo shows the same figure. Otherwise the other title is shown and
     * the value is blanked.
     */
    public void updateRoomMoney(String income) {
        if (PreferenceManager.getInstance().getShowGirlIncome().equals("1")) {
            jifenTitle.setText("积分：");
            textView_jifen_audience.setText(income);
            RoomStateInfo roomStateInfo = getRoomStateInfo();
            if (roomStateInfo != null) {
                roomStateInfo.setIncome(income);
            }
        } else {
            jifenTitle.setText("粉丝排行榜");
            textView_jifen_audience.setText("");
        }
    }


    /**
     * The condition reduces to: the caller is the anchor, or the club state is "1". An audience
     * member in a room whose club state is "0" therefore never gets room_show_club copied into
     * room state. Nothing changes when either room_show_club or club data is null.
     */
    public void roomUpdate(RoomUpdate roomUpdate) {
        if (roomUpdate == null) {//房间更新对象不能为空
            return;
        }
        if (roomUpdate.getRoom_show_club() == null) {
        } else if (roomUpdate.getClub_data() != null) {
            String state = roomUpdate.getClub_data().getState();
            if (RoomController.getInstance().isAnchor() || (!RoomController.getInstance().isAnchor() && ("1".equals(state)))) {
                getRoomStateInfo().setRoom_show_club(roomUpdate.getRoom_show_club());
            }
        }
    }

    public void initTask(JSONObject response) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
            if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
                return;
            }
        }
    }

    /**
     * Only ever shows the button. Hiding it is left to a successful check-in in initSign or to
     * hideSignView. Each call installs a fresh click listener. A null room state throws inside the
     * try and is caught, so the button simply stays as it was.
     */
    private void initSignIn() {
        try {
            if ("1".equals(getRoomStateInfo().getRoom_show_check_in())) {
                user_sign_in.setVisibility(VISIBLE);
                user_sign_in.setOnClickListener(new NoDoubleClickListener(300) {
                    @Override
                    public void onNoDoubleClick(View v) {
                        OtherUtils.clickAnimation(user_sign_in);
                        PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2).setTitle(getContext().getString(R.string.sign_in)).setText(getContext().getString(R.string.will_get_diamond_rewards)).setNoText(getContext().getString(R.string.cancel)).setYesText(getContext().getString(R.string.confirm)).setYesClickListener(new NoDoubleClickListener(1000) {
                            @Override
                            public void onNoDoubleClick(View v) {
                                // Empty captcha values make initSign send only the room id. The
                                // captcha branch calls it again with real values.
                                initSign("", "", "", "", "");
                            }
                        }).show(getContext());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRank() {
        // Asks for several user-info fields in one request, keyed on the room id. The response
        // goes to updateRank unless showErrorCode reports an error.
        String path = ApiUtils.getApiUserInfo("room_province_day_rank_text|room_hour_rank_text|room_province_zone&uid=" + getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(path, null, new Response.Listener<JSONObject>() {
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
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Volley's DefaultRetryPolicy adds timeout × multiplier to the timeout after each failure.
        // With 5000 ms, 3 retries and multiplier 1, the attempts time out at 5, 10, 20 and 40 s,
        // about 75 s in the worst case. Failures are ignored.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Performs the room check-in. Captcha fields are appended only when appid is non-empty, so the
     * first call from the confirm dialog sends just the room id.
     */
    private void initSign(String appid, String ticket, String randstr, String route, String key) {
        String path = "&id=" + getRoomId();
        if (!TextUtils.isEmpty(appid)) {
            path += "&c_id=" + appid + "&c_route=" + route + "&c_key=" + key + "&c_ticket=" + ticket + "&c_rand=" + randstr;
        }
        String postUrl = ApiUtils.getApiRoomCheckIn(path);

        JsonObjectRequest request = new JsonObjectRequest(postUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Success is any response without a status, with status "ok", or without
                    // err_code. The else-if below is the exact complement, so every parsed
                    // response takes one branch; for example {"status":"fail"} with no err_code is
                    // handled as a success.
                    if (!response.has("status") || response.getString("status").equals("ok") || !response.has("err_code")) {
                        SignSuccessBean successBean = com.alibaba.fastjson.JSON.parseObject(response.toString(), SignSuccessBean.class);
                        new RoomSignInDialog(context, successBean).show();
                        // Clearing the check-in flag stops showSignView from bringing the button
                        // back after PK mode ends.
                        getRoomStateInfo().setRoom_show_check_in("0");
                        user_sign_in.setVisibility(GONE);
                    } else if (response.has("status") && !response.getString("status").equals("ok") && response.has("err_code")) {
                        // The server supplies route and key in err_msg_detail. After the captcha
                        // succeeds, initSign runs again with the captcha's appid, ticket and
                        // randstr plus the same route and key. If the server asks for a captcha
                        // again, the cycle repeats.
                        if ("need_captcha".equalsIgnoreCase(response.getString("err_code"))) {
                            JSONObject jsonObject = response.getJSONObject("err_msg_detail");
                            final String route = jsonObject.getString("route");
                            final String key = jsonObject.getString("key");
                            MySingleton.getInstance().showTCaptchaDialog(context, "", route, key, new CaptchaListener() {
                                @Override
                                public void onSuccess(String appid, String ticket, String randstr) {
                                    initSign(appid, ticket, randstr, route, key);
                                }
                            });
                        } else {
                            MySingleton.showErrorCode(context, response);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
            }
        });
        // No retries, so each confirmation sends at most one check-in request.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public RoomActivityList getRoomActivityList() {
        return roomActivityList;
    }

    /**
     * The activity strip found in initView; RoomActivityList was built on the same view.
     */
    private View activityList;

    public View getActivityList() {
        return activityList;
    }

    /**
     * Writes the raw string into room state before parsing, so a non-numeric value is stored and
     * then throws NumberFormatException. Parsing normalises the display; for example "007" is
     * shown as 7.
     */
    public void updateAllOnline(String data) {
        if (data != null) {
            if (getRoomStateInfo() != null) {
                getRoomStateInfo().setView_count(data);
            }
            int totalCount = Integer.parseInt(data);
            tv_all_count.setText(String.valueOf(totalCount));
        }
    }

    public void hideWhileParty() {
        viewPkContainer.setVisibility(GONE);
        getActivityList().setVisibility(GONE);
    }

    /**
     * Voice rooms hide the network status row and the audience list and fetch nothing. Every other
     * room type shows both and loads the first page.
     */
    public void initData() {
        setRoomInfo();
        if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
            findViewById(R.id.ll_network_status).setVisibility(GONE);
            listView.setVisibility(GONE);
        } else {
            findViewById(R.id.ll_network_status).setVisibility(VISIBLE);
            listView.setVisibility(VISIBLE);
            fetchData(false);
        }
    }

    /**
     * The anchor check runs after the fav check, so the anchor never sees the follow button
     * whatever is_fav is.
     */
    public void refreshFavInfo(boolean is_fav) {
        if (do_Fav_bt != null) {
            do_Fav_bt.setVisibility(is_fav ? GONE : VISIBLE);
            if (RoomController.getInstance().isAnchor()) {
                do_Fav_bt.setVisibility(GONE);
            }
        }
    }

    /**
     * The count from the chat message is shown at once, but the member list is applied only when
     * the last scroll is more than 5 s old. With a scroll at 10000 ms, a message at 13000 ms is
     * dropped and one at 15001 ms is applied. Snapshots for another room id are ignored, and the
     * list travels to MyHandler as a Serializable in a Bundle.
     */
    public void refreshUserList(int countFromChatMsg, String data) {
        tv_online_count.setText(countFromChatMsg + "");
        if (System.currentTimeMillis() - scroll_time > TIME_REFRESH_SCROLL_INTERVAL) {
            ChatRoomMemberList chatRoomMemberList = com.alibaba.fastjson.JSON.parseObject(data, ChatRoomMemberList.class);

            if (chatRoomMemberList != null && TextUtils.equals(chatRoomMemberList.getRoom_id(), getRoomId())) {
                if (chatRoomMemberList.getData() != null) {
                    Message message = Message.obtain();
                    message.what = MESSAGE_WHAT_REFRESH_USER_LIST;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", chatRoomMemberList);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        }
    }

    public void clearData() {
        clearCache();
    }

    private static final int MESSAGE_WHAT_REFRESH_USER_LIST = 0x3e8;
    //时间间隔
    private static final int TIME_REFRESH_SCROLL_INTERVAL = 5 * 1000;
    /**
     * An append raises page only when the adapter already has items. Otherwise it reloads page 1
     * without a page parameter. For example, page 1 with items loaded becomes page 2 and sends
     * "&page=2"; if that request fails, page drops back to 1.
     */
    private void fetchData(final boolean append) {
        String path = "&id=" + getRoomId();
        if (append && adapter.getItemCount() > 0) {
            page++;
            path += "&page=" + page;
        } else {
            page = 1;
        }
        String postUrl = ApiUtils.getApiRoomUserList(path);

        FastJsonRequest<ChatRoomMemberList> request = new FastJsonRequest<>(postUrl, ChatRoomMemberList.class, new HttpListenerWithHeaders<ChatRoomMemberList>() {
            @Override
            public void onResponse(ChatRoomMemberList response, Map<String, String> headers) {
                isLoading = false;
                if (response != null && response.getData() != null && response.getData().size() > 0) {
                    // On the first page, a leading member whose id equals the room id is removed,
                    // so the anchor does not appear in their own audience row.
                    if (page == 1 && TextUtils.equals(String.valueOf(response.getData().get(0).getId()), getRoomId())) {
                        response.getData().remove(0);
                    }
                    // The first argument is true for a first-page load and false for an appended
                    // page. An empty or null page leaves both the list and the count untouched,
                    // but isLoading is still cleared above.
                    adapter.refresh(!append, response.getData());
                    tv_online_count.setText(String.valueOf(response.getCount()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                // Undoes the increment made before the request, so the next scroll retries the
                // same page. page > 1 keeps a first-page failure at 1.
                if (append && page > 1) {
                    page--;
                }
                error.printStackTrace();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void clearCache() {
        adapter.clear();
    }

    @Override
    public void onItemClick(int position) {
        // Ignores positions outside the adapter's current list, which can shrink between layout
        // and click after a refresh.
        if (position < 0 || position >= adapter.getItemCount()) return;
        liveRoomPresenter.getWidgetsHelper().showUserInfoPopWindow(String.valueOf(adapter.getList().get(position).getId()), adapter.getList().get(position).getNickname(), adapter.getList().get(position).getAvatar());
    }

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
            // The anchor gets the management dialog only when the club has a non-empty name and
            // state "1"; any other club data gets the creation dialog. Non-anchors always get the
            // member dialog.
            case R.id.fansGroup:
                if (RoomController.getInstance().isAnchor()) {
                    RoomStateInfo info = getRoomStateInfo();
                    if (info != null && info.getClub_data() != null && !TextUtils.isEmpty(info.getClub_data().getName()) && !TextUtils.isEmpty(info.getClub_data().getState()) && info.getClub_data().getState().equals("1")) {
                        new RoomFansGroupAnchorDialog().show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomFansGroupAnchorDialog");
                    } else {
                        new RoomFansGroupCreateDialog().show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomFansGroupCreateDialog");
                    }
                } else {
                    new RoomFansGroupDialog().show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomFansGroupDialog");
                }
                break;
            case R.id.imageView_header:
                if (getRoomStateInfo() != null) {
                    liveRoomPresenter.getWidgetsHelper().showUserInfoPopWindow(getRoomId(), getRoomStateInfo().getNickname(), getRoomStateInfo().getAvatar());
                }
                break;
            case R.id.room_pk:
                OtherUtils.clickAnimation(mPk);
                // RoomController's matching flag is set by updatePkImage. While matching, the tap
                // offers to cancel; otherwise it opens the PK helper's invite dialog when both
                // helpers exist.
                if (RoomController.getInstance().isMatchingPk()) {
                    //处于匹配状态，取消匹配？
                    PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2).setTitle(context.getString(R.string.tip)).setText(context.getString(R.string.cancel_pk_matching)).setYesClickListener(new NoDoubleClickListener(1000) {
                        @Override
                        public void onNoDoubleClick(View v) {
                            cancelMatching();
                        }
                    }).show(context);

                } else {//pk配置选择
                    BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                    if (baseRoomHelper != null) {
                        PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
                        if (pkRoomHelper != null) {
                            pkRoomHelper.showInvitePKDialog();
                        }
                    }
                }
                break;
            case R.id.room_task:
                // The task dialog opens only when the context is an AppCompatActivity; otherwise
                // the tap does nothing.
                if (getContext() instanceof AppCompatActivity) {
                    new RoomTaskFragmentDialog().show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "");
                }
                break;
            case R.id.linearLayout_jifen_audience:
            case R.id.cl_bean:
                if (getRoomStateInfo() == null) {
                    break;
                }
                Intent intent1 = new Intent(getContext(), RankActivity.class);
                // The "from" extra is set to 2 for launches from this panel.
                intent1.putExtra("from", 2);
                // Nothing opens until room state is loaded; rank_config must be an ArrayList
                // instance, or this cast throws.
                intent1.putStringArrayListExtra("rank_config", (ArrayList<String>) getRoomStateInfo().getRank_config());
                getContext().startActivity(intent1);
                break;
            case R.id.room_user_fans_first:
                // The size checks match setFansRank, which fills mFansRank only for the slots it
                // filled, so a tap on an empty avatar slot does nothing.
                if (getFansRankList().size() > 0) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", getFansRankList().get(0).getUid());
                    getContext().startActivity(intent);
                }
                break;
            case R.id.room_user_fans_second:
                if (getFansRankList().size() > 1) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", getFansRankList().get(1).getUid());
                    getContext().startActivity(intent);
                }
                break;
            case R.id.room_user_fans_third:
                if (getFansRankList().size() > 2) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", getFansRankList().get(2).getUid());
                    getContext().startActivity(intent);
                }
                break;
            case R.id.pk_accept:
                acceptPk();
                break;
        }
    }

    private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * Uses the presenter's activity for both error reporting paths, so setLiveRoomPresenter must
     * have been called first. Like initRank, it retries up to 3 times with doubling timeouts.
     */
    public void updateGradeScore() {
        String apiPath = ApiUtils.getApiUserInfo("live_grade_score&uid=" + getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(apiPath, null, response -> {
            try {
                if (!MySingleton.showErrorCode(liveRoomPresenter.getActivity(), response)) {
                    response.optString("live_grade_score");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(liveRoomPresenter.getActivity(), error));

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Same visibility rule as refreshFavInfo, but read from room state. With no room state, the
     * button keeps its current visibility unless the caller is the anchor.
     */
    public void setFav() {
        if (getRoomStateInfo() != null) {
            if (getRoomStateInfo().is_fav()) {
                do_Fav_bt.setVisibility(GONE);
            } else {
                do_Fav_bt.setVisibility(VISIBLE);
            }
        }
        if (RoomController.getInstance().isAnchor()) {
            do_Fav_bt.setVisibility(GONE);
        }
    }

    /**
     * PK button states used by updatePkImage and stored in RoomStateInfo. setRoomInfo treats every
     * stored value other than STATUS_NORMAL as matching, so a stored 0 also shows the matching
     * animation.
     */
    public final static int STATUS_MATCHING = 1;
    public final static int STATUS_NORMAL = 2;

    /**
     * Acts only for the anchor. It also sets RoomController's matching flag, which decides what a
     * tap on the PK button does. Any status other than the two constants is ignored. The matching
     * branch shows and plays the waiting animation without changing the button image.
     */
    public void updatePkImage(int status) {
        if (RoomController.getInstance().isAnchor()) {
            RoomStateInfo roomStateInfo = getRoomStateInfo();
            if (status == STATUS_NORMAL) {
                RoomController.getInstance().setMatchingPk(false);
                mPk.setImageResource(R.drawable.room_pk_icon);
                if (roomStateInfo != null) {
                    roomStateInfo.setPkState(STATUS_NORMAL);
                }
                viewPkWaiting.setVisibility(GONE);
                viewPkWaiting.pauseAnimation();
            } else if (status == STATUS_MATCHING) {
                RoomController.getInstance().setMatchingPk(true);
                viewPkWaiting.setVisibility(VISIBLE);
                if (roomStateInfo != null) {
                    roomStateInfo.setPkState(STATUS_MATCHING);
                }
                viewPkWaiting.playAnimation();
            }
        }
    }

    /**
     * Order matters here. Sign-in and rank are set up first. Then any pending PK invite is stopped
     * and cleared through updateInvitePkTime(0), which may show the PK container for the anchor.
     * The anchor block below then decides the container's final visibility, hiding it in party
     * rooms or when show_pk is not 1.
     */
    private void setRoomInfo() {
        RoomStateInfo roomStateInfo = getRoomStateInfo();
        if (roomStateInfo != null) {
            if (roomStateInfo.is_fav()) {
                do_Fav_bt.setVisibility(GONE);
            } else {
                do_Fav_bt.setVisibility(VISIBLE);
            }
            // The nickname is shown with a trailing space appended.
            this.nick_name_tv.setText(roomStateInfo.getNickname() + " ");
            header_img_civ.setImageURI(OtherUtils.getFileUrl(roomStateInfo.getAvatar()));
            if (PreferenceManager.getInstance().getShowGirlIncome().equals("1")) {
                jifenTitle.setText("积分:");
                textView_jifen_audience.setText(roomStateInfo.getIncome());
            } else {
                jifenTitle.setText("粉丝排行榜");
                textView_jifen_audience.setText("");
            }
            initSignIn();
            initRank();
            MyApplication.getInstance().stopPkTimeCount();
            updateInvitePkTime(0);
            if (RoomController.getInstance().isAnchor()) {
                this.do_Fav_bt.setVisibility(GONE);
                if (roomStateInfo.getShow_pk() == 1 && !"party".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                    viewPkContainer.setVisibility(VISIBLE);
                    updatePkImage(roomStateInfo.getPkState() == STATUS_NORMAL ? STATUS_NORMAL : STATUS_MATCHING);
                } else {
                    viewPkContainer.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Accepts the invite held in RoomController. The request names the inviter's uid as to_uid.
     * The response split is the same as in initSign: success stops the countdown and hides the
     * invite, and need_buy offers a purchase with the server's message. Network errors leave the
     * invite on screen. Nothing is sent when there is no pending invite or it has no sender.
     */
    private void acceptPk() {
        PkConn pkConn = RoomController.getInstance().getPkConn();
        if (pkConn != null && pkConn.getFrom_user() != null) {
            String post = "&to_uid=" + pkConn.getFrom_user().getUid();
            post += "&origin=skill";
            String postUrl = ApiUtils.pkAccept(post);
            JsonObjectRequest request = new JsonObjectRequest(postUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (!response.has("status") || response.getString("status").equals("ok") || !response.has("err_code")) {
                            MyApplication.getInstance().stopPkTimeCount();
                            mPkInviteLayout.setVisibility(GONE);
                        } else if (response.has("status") && !response.getString("status").equals("ok") && response.has("err_code")) {
                            String errCode = response.getString("err_code");
                            String errMsg = "";
                            if (response.has("err_msg")) {
                                errMsg = response.getString("err_msg");
                            }
                            if ("need_buy".equalsIgnoreCase(errCode)) {
                                showBuyPkTip(errMsg);
                            } else {
                                MySingleton.showErrorCode(context, response);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(request);
        }
    }

    /**
     * A non-zero timeOut refreshes the invite countdown: avatar and name are filled only when the
     * layout is not yet visible, while the accept text is rewritten on every call. For example, 5
     * puts 5 into the pk_answer_accept format. A timeOut of 0 drops the pending invite and, for an
     * anchor with show_pk 1 who is not in PK mode, shows the PK button again.
     */
    public void updateInvitePkTime(long timeOut) {
        if (timeOut != 0) {
            PkConn pkConn = RoomController.getInstance().getPkConn();
            if (pkConn != null && mPkInviteLayout.getVisibility() != VISIBLE) {
                OtherUtils.glideLoadCircleImage(pkConn.getFrom_user().getAvatar(), mPkInviteAvatar, getContext());
                mPkInviteName.setText(pkConn.getFrom_user().getNickname());
                mPkInviteLayout.setVisibility(VISIBLE);
            }
            mPkInviteAccept.setText(String.format(getResources().getString(R.string.pk_answer_accept), timeOut));

            // The PK button stays hidden while an invite is showing, so matching and accepting
            // cannot be started together.
            viewPkContainer.setVisibility(GONE);
        } else {
            RoomController.getInstance().setPkConn(null);
            mPkInviteLayout.setVisibility(GONE);
            if (RoomController.getInstance().isAnchor()) {
                RoomStateInfo roomStateInfo = getRoomStateInfo();
                if (roomStateInfo != null && roomStateInfo.getShow_pk() == 1) {
                    BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                    if (baseRoomHelper != null) {
                        PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
                        if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
                            return;
                        }
                    }
                    viewPkContainer.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * A uid of 0 is ignored. The limit of 3 matches the three avatar slots. If the response has no
     * list, bean.getList() is null and setFansRank returns without clearing anything. Network
     * errors are ignored.
     */
    public void initFansData(long uid) {
        if (uid == 0) return;
        String path = "&uid=" + uid + "&limit=" + 3;
        String url = ApiUtils.getApiRankLast(path);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    RankReceiveVip bean = com.alibaba.fastjson.JSON.parseObject(response.toString(), RankReceiveVip.class);
                    setFansRank(bean.getList());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private SimpleDraweeView avator_first;
    private SimpleDraweeView avator_second;
    private SimpleDraweeView avator_third;
    private RelativeLayout avator_first_layout;
    private RelativeLayout avator_second_layout;
    private RelativeLayout avator_third_layout;
    private List<User> mFansRank;

    /**
     * Each slot's tag holds the avatar string it last loaded, so an unchanged avatar is not sent
     * to setImageURI again and does not reload. Entries beyond the third stop the loop. An empty
     * list clears all three slots and mFansRank, while a null list changes nothing.
     */
    public void setFansRank(List<User> list) {
        if (list == null) return;
        getFansRankList().clear();
        // With a list of two, mFansRank has size 2 and the third slot is cleared. Taps on that
        // slot do nothing because onClick checks the size.
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                mFansRank.add(list.get(i));
                if (avator_first.getTag() == null || !avator_first.getTag().equals(list.get(i).getAvatar())) {
                    avator_first.setImageURI(OtherUtils.getFileUrl(list.get(i).getAvatar()));
                    avator_first.setTag(list.get(i).getAvatar());
                }
            } else if (i == 1) {
                mFansRank.add(list.get(i));
                if (avator_second.getTag() == null || !avator_second.getTag().equals(list.get(i).getAvatar())) {
                    avator_second.setImageURI(OtherUtils.getFileUrl(list.get(i).getAvatar()));
                    avator_second.setTag(list.get(i).getAvatar());
                }
            } else if (i == 2) {
                mFansRank.add(list.get(i));
                if (avator_third.getTag() == null || !avator_third.getTag().equals(list.get(i).getAvatar())) {
                    avator_third.setImageURI(OtherUtils.getFileUrl(list.get(i).getAvatar()));
                    avator_third.setTag(list.get(i).getAvatar());
                }
            } else {
                break;
            }
        }
        if (list.size() < 1) {
            avator_first.setImageURI((String) null);
            avator_first.setTag(null);
        }
        if (list.size() < 2) {
            avator_second.setImageURI((String) null);
            avator_second.setTag(null);
        }
        if (list.size() < 3) {
            avator_third.setImageURI((String) null);
            avator_third.setTag(null);
        }
    }

    /**
     * Lazily recreates the list when mFansRank is still null, for example if setFansRank or
     * onClick runs before initView.
     */
    private List<User> getFansRankList() {
        if (mFansRank == null) {
            mFansRank = new ArrayList<>();
        }
        return mFansRank;
    }

    /**
     * The room id is used as the followed user's id as well as the room and origin ids. After an
     * "ok", each step below runs in order inside the try, so a null helper, presenter or room
     * state throws at that step and is caught, and only the earlier steps take effect. A
     * uid_or_token_err response shows no toast; other errors toast err_msg.
     */
    private void doFav() {
        String roomid = getRoomId();
        String apiPath = ApiUtils.getApiUserFavCreate("&fuid=" + roomid + "&roomid=" + roomid + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + roomid);
        JsonObjectRequest request = new JsonObjectRequest(apiPath, null, response -> {
            try {
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.followed));
                    do_Fav_bt.setVisibility(GONE);
                    if (getRoomStateInfo() != null) {
                        getRoomStateInfo().setIs_fav(true);
                    }
                    RoomController.getInstance().getBaseRoomHelper().removeShowFavAnchorDialogMsg();
                    RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().setFavOrFans(true);
                    RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getIv_fav().setVisibility(GONE);
                    getRoomStateInfo().getShow_club();
                    RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().setFavOrFans(true);
                } else {
                    String errCode = response.getString("err_code");
                    String errMsg = response.getString("err_msg");
                    if (errCode.equalsIgnoreCase("uid_or_token_err")) {
                    } else {
                        ToastUtils.getInstance().showToast(context, errMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(context, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private String getRoomId() {
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    /**
     * Returns "0" when room state or view_count is missing; a non-numeric count throws
     * NumberFormatException.
     */
    private String getAllOnlineUser() {
        return String.valueOf(getRoomStateInfo() != null && getRoomStateInfo().getView_count() != null ? Integer.parseInt(getRoomStateInfo().getView_count()) : 0);
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * updatePkImage(STATUS_NORMAL) also clears the anchor's matching flag and state. hideSignView
     * records whether the sign-in button was showing, so switchLiveMode can restore it.
     */
    public void switchPkMode() {
        getActivityList().setVisibility(GONE);
        hideSignView();
        updatePkImage(STATUS_NORMAL);
        viewPkContainer.setVisibility(GONE);
        mPkInviteLayout.setVisibility(GONE);
        mTask.setVisibility(GONE);
    }

    /**
     * Expects room state to be loaded. showSignView brings sign-in back only if it was visible
     * before the switch and check-in is still pending. For an anchor with show_pk 1, the PK button
     * returns only in rooms of type "live".
     */
    public void switchLiveMode() {
        getActivityList().setVisibility(VISIBLE);
        getRoomActivityList().showActivityList();
        showSignView();
        if (RoomController.getInstance().isAnchor() && getRoomStateInfo().getShow_pk() == 1) {
            updatePkImage(STATUS_NORMAL);
            if ("live".equals(getRoomStateInfo().getRoom_type())) {
                viewPkContainer.setVisibility(VISIBLE);
            } else {
                viewPkContainer.setVisibility(GONE);
            }
        }
    }

    /**
     * Inner class, so it reads this view's adapter, isLoading and page directly. Refreshes are
     * skipped entirely while a paged fetch is running. A message with no data, or with an empty
     * member list, clears the adapter. A leading member whose id equals the room id is removed
     * before the diff.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_REFRESH_USER_LIST:
                    if (!isLoading) {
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
                        // A chat snapshot replaces any pages already loaded, so the next scroll to
                        // the end asks for page 2 again.
                        page = 1;//每次刷新时候初始化page的值
                    }
                    break;
            }
        }
    }

    /**
     * pk_type 3 sends origin=skill; any other type sends an empty origin. The room state is set to
     * matching here as well, because updatePkImage changes state only for the anchor. The response
     * split is the same as in acceptPk, including the need_buy purchase offer.
     */
    public void startMatching(int pk_type) {
        String post = "&origin=";
        post += pk_type == 3 ? "skill" : "";
        String postUrl = ApiUtils.pkJoinSeason(post);

        JsonObjectRequest request = new JsonObjectRequest(postUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!response.has("status") || response.getString("status").equals("ok") || !response.has("err_code")) {
                        updatePkImage(STATUS_MATCHING);
                        RoomStateInfo roomStateInfo = getRoomStateInfo();
                        if (roomStateInfo != null) {
                            roomStateInfo.setPkState(STATUS_MATCHING);
                        }
                    } else if (response.has("status") && !response.getString("status").equals("ok") && response.has("err_code")) {
                        String errCode = response.getString("err_code");
                        String errMsg = "";
                        if (response.has("err_msg")) {
                            errMsg = response.getString("err_msg");
                        }
                        if ("need_buy".equalsIgnoreCase(errCode)) {
                            showBuyPkTip(errMsg);
                        } else {
                            MySingleton.showErrorCode(context, response);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Confirming the tip calls buyPk. The original match or accept is not retried, so the user has
     * to tap again after buying.
     */
    private void showBuyPkTip(String err_msg) {
        String title = "提示";
        String confirm = "确定";
        String cancel = "取消";
        PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview3).setTitle(title).setText(err_msg, true).setYesText(confirm).setYesClickListener(v -> {
            buyPk();
        }).setNoText(cancel).show(context);
    }

    /**
     * Success shows a toast only when showErrorCode reports no error; network failures are shown
     * through showVolleyError.
     */
    private void buyPk() {
        String postUrl = ApiUtils.pkBuy();

        JsonObjectRequest request = new JsonObjectRequest(postUrl, null, new Response.Listener<JSONObject>() {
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
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Cancels with origin=season. The button and room state return to normal only when the server
     * reports no error; network failures leave the matching state as it was.
     */
    public void cancelMatching() {
        String postUrl = ApiUtils.pkCancel();
        postUrl += "&origin=season";

        JsonObjectRequest request = new JsonObjectRequest(postUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        updatePkImage(STATUS_NORMAL);
                        RoomStateInfo roomStateInfo = getRoomStateInfo();
                        if (roomStateInfo != null) {
                            roomStateInfo.setPkState(STATUS_NORMAL);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Stops the app-wide PK countdown when this view leaves the window, so no invite countdown
     * keeps running for a view that is gone.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MyApplication.getInstance().stopPkTimeCount();
    }

    /**
     * Passes the screen width as the target when entering clean mode and 0 when leaving it.
     */
    public void showCleanMode(boolean isCleanModel) {
        OtherUtils.showCleanModeAnimation(this, isCleanModel ? OtherUtils.getScreenWidth(getContext()) : 0);
    }

    public void setCleanModeDistance(float deltaX) {
        OtherUtils.setCleanModeDistance(this, deltaX);
    }

    public void resetCleanMode() {
        OtherUtils.resetCleanMode(this);
    }

    /**
     * The diff must be calculated while the adapter still holds the old list, before setList
     * replaces it. detectMoves is true, so reordered members dispatch moves instead of remove and
     * insert pairs. The diff runs on the handler's thread.
     */
    private void refreshAudienceList(List<ChatRoomMemberList.ChatRoomMember> newMemberList) {
        //比较结果diffResult
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new LiveAudienceDiffCallback(adapter.getList(), newMemberList), true);

        //设置新数据
        adapter.setList(newMemberList);

        //调用diffResult.dispatchUpdatesTo（）方法，传入RecyclerView的适配器，将改变刷新到Adapter中
        diffResult.dispatchUpdatesTo(adapter);
        if (listView != null) {
            try {
                // Any exception here is swallowed, including a ClassCastException when listView is
                // not a HorizontalFadingRecyclerView, so the list stays scrolled to the start.
                listView.scrollToPosition(0);
                ((HorizontalFadingRecyclerView) listView).onScrolledToTop();
            } catch (Exception e) {
            }
        }
    }

    public void onRoomIn() {
        RoomStateInfo room = RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    public void onRoomOut() {
        RoomStateInfo room = RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    public void updateRank(JSONObject response) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
            if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
                return;
            }
        }
    }

    /**
     * Records the visibility it found before hiding. A second call in a row records GONE, and a
     * later showSignView then leaves the button hidden.
     */
    public void hideSignView() {
        if (user_sign_in != null) {
            int visibility = user_sign_in.getVisibility();
            signVisibility = visibility;
            if (visibility != GONE) {
                user_sign_in.setVisibility(GONE);
            }
        }
    }

    /**
     * Starts as VISIBLE so showSignView works before any hideSignView; the check-in flag still has
     * to be "1".
     */
    private int signVisibility = VISIBLE;

    /**
     * The check-in flag check stops the button from returning after initSign has completed the
     * check-in and set the flag to "0".
     */
    public void showSignView() {
        if (user_sign_in != null && signVisibility == VISIBLE && "1".equals(getRoomStateInfo().getRoom_show_check_in())) {
            user_sign_in.setVisibility(VISIBLE);
        }
    }

    /**
     * An invite is ignored while a PK is running, when it lacks a sender or a recipient, or when
     * the recipient uid does not match the logged-in user id. An accepted invite is stored in
     * RoomController, where acceptPk and updateInvitePkTime read it, and the app countdown starts
     * from its timeout.
     */
    public void handleInvitePk(String pkConnData) {
        if (pkConnData == null) {
            return;
        }
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
            if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
                return;
            }
        }
        PkConn pkConn = com.alibaba.fastjson.JSON.parseObject(pkConnData, PkConn.class);
        if (pkConn == null || pkConn.getTo_user() == null || pkConn.getFrom_user() == null) {
            return;
        }
        if (!TextUtils.equals(pkConn.getTo_user().getUid(), String.valueOf(PreferenceManager.getInstance().getUserId()))) {
            return;
        }

        mPkInviteLayout.setVisibility(VISIBLE);
        // Cancels and detaches any running entrance animation, so a repeated invite restarts the
        // animation instead of continuing the old one.
        if (mPkInviteLayout.getAnimation() != null) {
            mPkInviteLayout.getAnimation().cancel();
            mPkInviteLayout.clearAnimation();
            mPkInviteLayout.setAnimation(null);
        }
        RoomController.getInstance().setPkConn(pkConn);
        mPkInviteLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pk_invite_ani));
        OtherUtils.glideLoadCircleImage(pkConn.getFrom_user().getAvatar(), mPkInviteAvatar, getContext());
        mPkInviteName.setText(pkConn.getFrom_user().getNickname());
        mPkInviteAccept.setText(String.format(getResources().getString(R.string.pk_answer_accept), pkConn.getTimeout()));

        viewPkContainer.setVisibility(GONE);
        MyApplication.getInstance().startPkTimeCount(pkConn.getTimeout());
    }

}
