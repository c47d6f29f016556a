/*
 * Shows a paged, pull-to-refresh list of users from the server and lets the viewer open profiles,
 * start video calls, enter live rooms, play voice signatures, and pick up to 20 users for a mass
 * send of text, a private photo or a private video. innerLazyLoad passes the fragment arguments to
 * onTabChanged; for the distance tab it first gets a location fix, asking for permission if
 * needed, and then calls refreshData. refreshData rebuilds the adapter and either requests page 1
 * through getDataFromServer or shows the cached rows again. getDataFromServer merges rows into the
 * shared datas list, skipping duplicates, and both adapters read that list directly. Mass-send
 * state lives in massViewState and selectedItems, which the row click listener, select-all, the
 * send menu, resetMassView and the photo and video result handlers all read or change. A single
 * MediaPlayer together with playingId tracks the one voice signature that is loading or playing.
 */
package com.pelvonor.chat.modules.index;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BackTopView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.UserLiveStatusView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.VoiceSign;
import com.pelvonor.chat.model.event.MassEvent;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.me.widget.SendMessageView;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.modules.videoauth.AuthVideoPlayActivity;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.model.PrivatePhotoAction;
import com.tencent.qcloud.timchat.model.PrivateVideoAction;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The content view is inflated once and kept in a field, so the views that initView looks up stay
 * valid for the life of this instance even when onCreateView runs again.
 */
public class NearByFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for the location permission request; onRequestPermissionsResult acts only on
     * results that carry it.
     */
    private static final int PERMISSION_REQUEST_CODE_LOCATE_DISTANCE = 118;

    private LayoutInflater inflater;
    private Typeface typeface;

    private View contentView;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private BackTopView backTopView;
    private TextView selecteAllView;
    private TextView massView;

    /**
     * Rows shown by whichever adapter is installed. Both adapters index into this list directly,
     * so every change to it must be followed by a notify call on the recycler view's adapter.
     * NearBean equality is by uid, which getDataFromServer relies on to skip duplicates.
     */
    private List<NearListModel.NearBean> datas = new ArrayList<>();

    /**
     * Uid of the row whose voice signature is loading or playing, and empty when nothing is
     * playing; playOrStopVoiceSign compares it with the tapped uid to choose between stopping and
     * switching.
     */
    private String playingId = "";
    private MediaPlayer mediaPlayer;

    /**
     * Page number sent to the server, starting at 1. A refresh sets it to 1, load-more increments
     * it before the request, and a failed request steps it back, never below 1.
     */
    private int mPageIndex = 1;
    /**
     * Size of datas just before a later page is appended; used as the start position for
     * notifyItemRangeInserted.
     */
    private int mPageLoadMoreStart;

    private View massContianer;

    /**
     * Set by onTabChanged from the arguments. currentType decides which list of the response is
     * used, and currentMass equal to "1" lets refreshData show the mass container.
     */
    private String currentType, currentMass, currentStyle;
    /**
     * Read together with currentMass in refreshData to decide whether the mass container is
     * visible.
     */
    private boolean mToogleQunfa = true;

    /**
     * Stores the three values under the keys that innerLazyLoad reads back. Any of them may be
     * null; the TextUtils.equals checks then simply fail to match.
     */
    public static NearByFragment newInstance(String type_name, String mass, String style) {
        Bundle args = new Bundle();
        args.putString("type_name", type_name);
        args.putString("mass", mass);
        args.putString("style", style);
        NearByFragment fragment = new NearByFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        // The typeface is created on every call, even when the cached view is reused;
        // NearListViewHolder applies it to the voice duration text, so it must exist before any
        // row holder is built.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");

        // Views are inflated and wired only once; a later call returns the same view, so listeners
        // and list state carry over.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_near_by, container, false);
            initView();
        }
        return contentView;
    }

    private void initView() {
        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(-45695, -22208, -16711681, -16776961);
        // Pull-to-refresh leaves mass mode, clears the selection and reloads from page 1. datas is
        // cleared only when the page-1 response arrives, so the old rows stay visible until then.
        refreshLayout.setOnRefreshListener(() -> {
            resetMassView();
            mPageIndex = 1;
            getDataFromServer(currentType);
        });

        recyclerView = contentView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The index is incremented before the request; onErrorResponse steps it back, so the next
        // attempt asks for the same page again. Example: on page 2, reaching the end asks for 3;
        // if that fails the index returns to 2.
        recyclerView.setOnLoaMoreListener(() -> {
            mPageIndex++;
            getDataFromServer(currentType);
        });

        massContianer = contentView.findViewById(R.id.mass_container);

        massView = contentView.findViewById(R.id.mass);
        massView.setVisibility(View.GONE);
        massView.setOnClickListener(v -> clickMassView());

        selecteAllView = contentView.findViewById(R.id.tv_mass_selecte_all);
        selecteAllView.setOnClickListener(this);

        backTopView = contentView.findViewById(R.id.backTopView);
        backTopView.setRecyclerView(recyclerView);
        // A back-to-top tap reloads like pull-to-refresh, but it has to turn the spinner on itself
        // because no swipe started it.
        backTopView.setOnBackTopListener(new BackTopView.OnBackTopListener() {
            @Override
            public void onBackTop() {
                refreshLayout.setRefreshing(true);
                resetMassView();
                mPageIndex = 1;
                getDataFromServer(currentType);
            }
        });

        // Holds the cancel and send buttons of mass mode, which are routed to onClick below.
        mViewMassLayout = contentView.findViewById(R.id.rl_mass_layout);
        contentView.findViewById(R.id.fl_mass_cancle).setOnClickListener(this);
        contentView.findViewById(R.id.fl_mass_go).setOnClickListener(this);
    }

    @Override
    protected void innerLazyLoad() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            onTabChanged(bundle.getString("type_name"), bundle.getString("mass"), bundle.getString("style"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If either location permission is denied, the list loads at once without a fix. If both
        // are granted a fix is started, and its callback refreshes on success and on failure
        // alike.
        if (requestCode == PERMISSION_REQUEST_CODE_LOCATE_DISTANCE) {
            boolean allGranted = true;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                MyApplication.locHelper.start(locCallBack);
            } else {
                refreshData();
            }
        }
    }

    /**
     * Only the "distance" type needs coordinates before loading; every other type goes straight to
     * refreshData.
     */
    private void onTabChanged(String newType, String mass, String style) {
        currentType = newType;
        currentMass = mass;
        currentStyle = style;

        if (TextUtils.equals("distance", newType)) {//附近
            distanceType();
        } else {
            refreshData();
        }
    }

    private void distanceType() {
        // An ApiUtils.x or ApiUtils.y equal to "0" is taken as no known position, so a fix is
        // requested first; with a known position the list loads directly.
        if (TextUtils.equals("0", ApiUtils.x) || TextUtils.equals("0", ApiUtils.y)) {
            // Runtime permission checks exist only from Android 6.0 (API 23). Below that,
            // permissions are granted at install, so the fix starts without asking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED) {
                    MyApplication.locHelper.start(locCallBack);
                } else {
                    // The permission request is sent only while the fragment is attached to an
                    // activity; when it is detached, nothing is loaded on this path.
                    if (getActivity() != null) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE_LOCATE_DISTANCE);
                    }
                }
            } else {
                MyApplication.locHelper.start(locCallBack);
            }
        } else {
            refreshData();
        }
    }

    /**
     * Both outcomes end in refreshData, so the list loads whether or not a fresh position was
     * obtained.
     */
    private LocHelper.LocCallBack locCallBack = new LocHelper.LocCallBack() {
        @Override
        public void locComplete() {
            refreshData();
        }

        @Override
        public void locFailed() {
            refreshData();
        }
    };

    /**
     * Rebuilds the adapter for the current style, then either fetches page 1 when no rows are held
     * or puts the held rows back without a network call. datas is copied before it is cleared, and
     * the rest of the work is posted to the current thread's looper so it runs after the emptied
     * list has been notified.
     */
    private void refreshData() {
        // The back-to-top control is reset only while it is showing.
        if (backTopView != null && backTopView.getVisibility() == View.VISIBLE) {
            backTopView.reset();
        }
        // The mass container is visible only when mToogleQunfa is set and currentMass is "1";
        // otherwise it is removed from layout.
        massContianer.setVisibility(mToogleQunfa && TextUtils.equals("1", currentMass) ? View.VISIBLE : View.GONE);
        resetMassView();

        List<NearListModel.NearBean> cacheDatas = new ArrayList<>(datas);

        setStyle(currentStyle);

        // No rows yet: the spinner is shown and page 1 is requested. The load-more status is set
        // to none until the response sets it from the page size.
        if (cacheDatas == null || cacheDatas.size() == 0) {
            datas.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
            new Handler().post(() -> {
                setStyle(currentStyle);
                recyclerView.getAdapter().notifyDataSetChanged();

                refreshLayout.setRefreshing(true);
                recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                getDataFromServer(currentType);
            });
        } else {
            // Rows already loaded: the copy is restored and the list scrolls to the top. Fewer
            // than 10 rows means no further page is offered; for example 7 rows give
            // STATUS_NO_MORE_DATA, while 10 or more give STATUS_NORMAL.
            datas.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
            new Handler().post(() -> {
                setStyle(currentStyle);

                datas.addAll(cacheDatas);
                if (datas.size() == 0) {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                } else if (datas.size() < 10) {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                } else {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(0);
            });
        }
    }

    private void setStyle(String style) {
        if (TextUtils.equals("1", "1")) {//list
            // A new recycled view pool means holders built by the previous adapter are not handed
            // to the new one.
            recyclerView.setRecycledViewPool(null);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // The list layout uses no spacing decoration, so any decoration left from the grid
            // layout is removed.
            recyclerView.removeItemDecoration(decor);
            recyclerView.setAdapter(new NearListAdapter());
        } else if (TextUtils.equals("2", "1")) {//grid
            recyclerView.setRecycledViewPool(null);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            recyclerView.removeItemDecoration(decor);
            // Removing before adding means repeated calls never stack the grid offsets.
            recyclerView.addItemDecoration(decor);
            recyclerView.setAdapter(new NearListAdapter2());
        }
    }

    /**
     * Spacing for a two-column grid. Even adapter positions, the left column, get 12dp on the
     * outer left and 2dp toward the middle; odd positions get the mirror image. Every cell gets
     * 12dp above and nothing below. Example: position 3 is odd, so outRect becomes (2dp, 12dp,
     * 12dp, 0), and the gap between columns adds up to 4dp.
     */
    private RecyclerView.ItemDecoration decor = new RecyclerView.ItemDecoration() {
        // Pixel sizes are computed once, when the decoration object is created.
        int padding_2 = ScreenUtil.dip2px(2);
        int padding_12 = ScreenUtil.dip2px(12);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            if (position % 2 == 0) {
                outRect.set(padding_12, padding_12, padding_2, 0);
            } else {
                outRect.set(padding_2, padding_12, padding_12, 0);
            }
        }
    };

    /**
     * Requests page mPageIndex and merges the reply into datas. The page is captured in page when
     * the call is made, so the reply is handled as that page even if mPageIndex changes before it
     * returns. The URL does not depend on type; type only chooses the list taken from the reply:
     * "hot" takes dating_list, anything else takes new_user_list.
     */
    private void getDataFromServer(final String type) {
        final Integer page = mPageIndex;
        String url = ApiUtils.getApiUserInfo("new_user_list&page=" + mPageIndex);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // When MySingleton.showErrorCode returns true, parsing is skipped and the list is
                // only scrolled back by 52dp before the indicators are cleared.
                if (!MySingleton.showErrorCode(getContext(), response)) {
                    NearListModel model = JSONUtil.fromJSON(response, NearListModel.class);
                    boolean hasChange = false;
                    List<NearListModel.NearBean> newData = new ArrayList<>();
                    if ("hot".equals(type)) {
                        model.near = model.dating_list;
                    } else {
                        model.near = model.new_user_list;
                    }
                    if (model.near != null) {
                        // Page 1 replaces all rows; a later page first records the current size as
                        // the start of the inserted range.
                        if (page == 1) {
                            datas.clear();
                        } else {
                            mPageLoadMoreStart = datas.size();
                        }
                        // Rows whose uid is already listed are skipped, because NearBean.equals
                        // compares uid, so overlap between pages does not show a user twice.
                        // Example: page 2 returns uids 5, 6 and 7 while 5 came on page 1, so only
                        // 6 and 7 are appended.
                        for (NearListModel.NearBean item : model.near) {
                            if (!datas.contains(item)) {
                                datas.add(item);
                                newData.add(item);
                                hasChange = true;
                            }
                        }
                        // When every returned row was a duplicate, the list is scrolled back by
                        // 52dp, the same step used for errors.
                        if (!hasChange) {
                            recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
                        }
                    }

                    // A missing list is treated as an empty page, so the status below ends paging.
                    if (model.near == null) {
                        model.near = new ArrayList<>();
                    }
                    // The size of the returned page decides the load-more status, not the size of
                    // datas: 0 to 9 rows end paging, and 10 or more keep it open. Example: a full
                    // 10-row page keeps STATUS_NORMAL, so reaching the end asks for the next page.
                    if (model.near != null && model.near.size() == 0) {
                        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                    } else if (model.near.size() < 10) {
                        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                    } else {
                        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    }
                    // Page 1 refreshes everything; a later page notifies only the appended range.
                    // Example: 20 rows before and 23 after gives an insert of 3 items at position
                    // 20.
                    if (page == 1) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    } else {
                        recyclerView.getAdapter().notifyItemRangeInserted(mPageLoadMoreStart, datas.size() - mPageLoadMoreStart);
                    }
                } else {
                    recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
                }
                // Both the success and the error-code path stop the refresh spinner and the
                // load-more indicator.
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Undoes the increment made by load-more. The floor of 1 stops a failed page-1
                // request from leaving the index at 0.
                mPageIndex--;
                if (mPageIndex < 1) {
                    mPageIndex = 1;
                }
                recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
            }
        });
        // Timeout of 5000 ms with up to 3 retries and Volley's default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Shared by the whole row, the avatar, the call button and the voice-sign area of list rows.
     * Each of these views carries its NearListViewHolder as its tag, and that is how the bound row
     * is found. In mass mode any of these taps toggles selection of the row instead of doing its
     * normal action.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NearListViewHolder tag = (NearListViewHolder) view.getTag();
            if (massViewState == 1) { //齐发
                // Selection is keyed by the integer value of uid, so uid must parse as an int.
                if (isSelected(Integer.valueOf(tag.data.uid))) {
                    tag.cb_mass_message.setChecked(false);
                    removeSelected(Integer.valueOf(tag.data.uid));
                } else {
                    // Once 20 users are selected, further additions are refused with a toast;
                    // deselecting has no limit.
                    if (selectedItems.size() >= 20) {
                        ToastUtils.getInstance().showToast(getActivity(), "一次最多可以选20个");
                        return;
                    }
                    tag.cb_mass_message.setChecked(true);
                    addSelected(tag.data);
                }
            } else {
                switch (view.getId()) {
                    // Opens the profile through the host activity with request code 1, passing
                    // uid, avatar and nickname.
                    case R.id.avatar:
                        //进入主页
                        getActivity().startActivityForResult(new Intent(getActivity(), HomepageActivity.class).putExtra("uid", Integer.parseInt(tag.data.uid)).putExtra("avatar", tag.data.avatar).putExtra("nickname", tag.data.nickname), 1);
                        break;
                    case R.id.voiceSignLayout:
                        NearListModel.NearBean bean = tag.data;
                        playOrStopVoiceSign(bean.uid, bean.voice_sign, tag.voiceSignIconView);
                        break;
                    case R.id.call:
                        // The call starts directly only when speed dating is idle. Otherwise a
                        // callback that starts the call is passed to
                        // SpeedDatingConstants.endDating.
                        if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                            AVChatController.getInstance().startVideoChat(getActivity(), String.valueOf(tag.data.uid), CreateInType.AVCHAT.getValue(), null);
                        } else {
                            SpeedDatingConstants.endDating(getActivity(), () -> AVChatController.getInstance().startVideoChat(getActivity(), String.valueOf(tag.data.uid), CreateInType.AVCHAT.getValue(), null));
                        }
                        break;

                    default:
                        // A non-empty in_room other than "0" means the user is in a live room; its
                        // cover and entrance animation are handed to RoomController before the
                        // room is started. Any other value opens the profile.
                        if (tag.data.in_room != null && !tag.data.in_room.isEmpty() && !"0".equals(tag.data.in_room)) {
                            //进入直播间
                            RoomController.getInstance().setRoom_cover(tag.data.room_cover);
                            RoomController.getInstance().setRoom_enter_cover(tag.data.room_enter_cover);
                            RoomController.getInstance().startVoiceRoom(getContext(), tag.data.in_room);
                        } else {
                            //进入主页
                            getActivity().startActivityForResult(new Intent(getActivity(), HomepageActivity.class).putExtra("uid", Integer.parseInt(tag.data.uid)).putExtra("avatar", tag.data.avatar).putExtra("nickname", tag.data.nickname), 1);
                        }
                }
            }
        }
    };

    /**
     * Plays the row's verification video; the bean's id field is passed, not uid.
     */
    private View.OnClickListener onClickPlayVideo = v -> {
        NearListViewHolder tag = (NearListViewHolder) v.getTag();
        AuthVideoPlayActivity.play(v.getContext(), String.valueOf(tag.data.id), tag.data.auth_video_filename);
    };

    /**
     * Click handler for grid rows. It has no mass selection, avatar branch or voice handling: the
     * call button behaves as in the list, and any other tagged view enters the live room or opens
     * the profile.
     */
    private View.OnClickListener onClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NearListViewHolder2 tag = (NearListViewHolder2) view.getTag();
            switch (view.getId()) {
                case R.id.call:
                    if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                        AVChatController.getInstance().startVideoChat(getActivity(), String.valueOf(tag.data.uid), CreateInType.AVCHAT.getValue(), null);
                    } else {
                        SpeedDatingConstants.endDating(getActivity(), () -> AVChatController.getInstance().startVideoChat(getActivity(), String.valueOf(tag.data.uid), CreateInType.AVCHAT.getValue(), null));
                    }
                    break;

                default:
                    if (tag.data.in_room != null && !tag.data.in_room.isEmpty() && !"0".equals(tag.data.in_room)) {
                        //进入直播间
                        RoomController.getInstance().setRoom_cover(tag.data.room_cover);
                        RoomController.getInstance().setRoom_enter_cover(tag.data.room_enter_cover);
                        RoomController.getInstance().startVoiceRoom(getContext(), tag.data.in_room);
                    } else {
                        //进入主页
                        getActivity().startActivityForResult(new Intent(getActivity(), HomepageActivity.class).putExtra("uid", Integer.parseInt(tag.data.uid)).putExtra("avatar", tag.data.avatar).putExtra("nickname", tag.data.nickname), 1);
                    }
            }
        }
    };

    private abstract class BaseNearListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public void refresh(boolean hasChange) {
            if (hasChange) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Binds datas into the list row layout; rows are created with the fragment's inflater.
     */
    private class NearListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Uri loadingAnimationUri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.loading_white_8s)).build();
        private Uri playAnimationUri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.playing_voice_sign_anim)).build();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NearListViewHolder(inflater.inflate(R.layout.index_near_by_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NearListViewHolder) {
                NearListViewHolder holder1 = (NearListViewHolder) holder;
                // holder.data is replaced on every bind, so listeners that read the holder through
                // the view tag act on the row currently shown, not on the row the holder was built
                // for.
                NearListModel.NearBean model = datas.get(position);
                holder1.data = model;
                holder1.mGenderAndAgeView.setData(String.valueOf(model.gender), String.valueOf(model.age));
                holder1.mSdvCountryFlag.setImageURI(OtherUtils.getFileUrl(model.country_flag));
                holder1.avatarView.setImageURI(OtherUtils.getFileUrl(model.avatar));
                holder1.nicknameView.setText(model.nickname);
                holder1.genderAndAgeView.setData("" + model.gender, "" + model.age);
                holder1.signView.setText(model.sign);
                // The checkbox state is recomputed from selectedItems on every bind, which is why
                // selection changes notify the whole adapter.
                holder1.cb_mass_message.setChecked(isSelected(Integer.valueOf(model.uid)));

                // The online dot is hidden only when is_online is exactly "0". The parseInt on the
                // next line requires is_online to be numeric.
                holder1.mOnlineStatus.setVisibility(TextUtils.equals(model.is_online, "0") ? View.GONE : View.VISIBLE);
                holder1.mUserLiveStatusView.setOnlineStatus(Integer.parseInt(model.is_online), model.last_online_at_text);
                // A new listener is attached on each bind so that it closes over this row's model;
                // it is constructed with 1000.
                holder1.mUserLiveStatusView.setOnClickListener(new NoDoubleClickListener(1000) {
                    @Override
                    public void onNoDoubleClick(View v) {
                        String inRoomId = model.in_room;
                        if (!TextUtils.isEmpty(inRoomId) && !"0".equals(inRoomId)) {
                            // The room is entered only when no video chat is active and speed
                            // dating is idle; otherwise a long toast is shown.
                            if (AVChatController.getInstance().mAvChatStatus == AVChatController.AVChatStatus.eAVChatIdle && MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                                RoomController.getInstance().setRoom_cover(model.room_cover);
                                RoomController.getInstance().setRoom_enter_cover(model.room_enter_cover);
                                // in_room goes through Long.valueOf and back to a String, so it
                                // must be numeric, and leading zeros are dropped: "007" becomes
                                // "7".
                                RoomController.getInstance().startVoiceRoom(getContext(), String.valueOf(Long.valueOf(model.in_room)));
                            } else {
                                ToastUtils.getInstance().showToast(getContext(), getContext().getString(R.string.you_are_dating_now), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * Binds datas into the grid cell layout used with decor and a two-column GridLayoutManager.
     */
    private class NearListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NearListViewHolder2(inflater.inflate(R.layout.index_near_by_list_item2, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NearListViewHolder2) {
                NearListViewHolder2 holder1 = (NearListViewHolder2) holder;
                NearListModel.NearBean model = datas.get(position);
                holder1.data = model;
                // The cell image shows the live room cover, not the avatar.
                holder1.avatarView.setImageURI(OtherUtils.getFileUrl(model.room_cover));
                // Uses the same in-room test as the click handlers: a non-empty value other than
                // "0" shows in_room_text, and anything else shows the fixed waiting label.
                if (!"0".equals(model.in_room) && model.in_room != null && !model.in_room.isEmpty()) {
                    holder1.statusView.setText(model.in_room_text);
                } else {
                    holder1.statusView.setText("等待接通");
                }

                holder1.gender_layout.setData(String.valueOf(model.gender), String.valueOf(model.age));

                holder1.levelView.setLiveLevel(model.live_level);
                // Shows distance_text when it is present and falls back to city when it is empty
                // or null.
                holder1.distanceAndTimeView.setText(TextUtils.isEmpty(model.distance_text) ? model.city : model.distance_text);

                holder1.tv_chat_price.setText(model.video_chat_price_text);

                // noble_level counts from 1: level n uses ImageRes.imageNoble[n - 1], so level 1
                // maps to index 0. A null value or "0" hides the badge.
                if (model.noble_level != null && !TextUtils.equals("0", model.noble_level)) {
                    holder1.iv_noble_level.setVisibility(View.VISIBLE);
                    holder1.iv_noble_level.setImageResource(ImageRes.imageNoble[Integer.valueOf(model.noble_level) - 1]);
                } else {
                    holder1.iv_noble_level.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * Tab切换button
     */
    private class TabViewHolder extends RecyclerView.ViewHolder {
        private CheckBox contentView;

        TabViewHolder(View itemView) {
            super(itemView);
            contentView = (CheckBox) itemView;
            contentView.setButtonDrawable(null);
        }
    }

    /**
     * list布局 item
     */
    private class NearListViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView, mSdvCountryFlag;
        private View mOnlineStatus;
        private UserLiveStatusView mUserLiveStatusView;
        private GenderAndAgeView mGenderAndAgeView;
        private TextView nicknameView, statusView;
        private TextView callView;
        private LevelView levelView;
        private TextView signView;
        private TextView distanceAndTimeView;
        private View voiceSignLayout;
        private TextView voiceSignDurationView;
        private CheckBox cb_mass_message;
        private ImageView iv_noble_level;
        private GenderAndAgeView genderAndAgeView;
        private SimpleDraweeView voiceSignIconView;

        /**
         * The bean bound most recently by onBindViewHolder; the click listeners reach it through
         * the view tag.
         */
        private NearListModel.NearBean data;

        private ImageView mIv_video_auth;
        private TextView mTv_video_auth;

        private ConstraintLayout mDistanceLayout;
        private TextView mTvDistance;
        private TextView mTvCity;

        private TextView mTvAge;
        private TextView mTvHeight;
        private TextView mTvWeight;
        private TextView mTvPhotoCount;
        private TextView mTvTag;

        NearListViewHolder(View itemView) {
            super(itemView);
            // Every clickable child gets both onClickListener and this holder as its tag, because
            // the listener recovers the row only through view.getTag().
            itemView.setOnClickListener(onClickListener);
            itemView.setTag(this);
            avatarView = itemView.findViewById(R.id.avatar);
            mOnlineStatus = itemView.findViewById(R.id.online_status);
            mUserLiveStatusView = itemView.findViewById(R.id.user_status_view);
            mGenderAndAgeView = itemView.findViewById(R.id.gender_age_view);
            mSdvCountryFlag = itemView.findViewById(R.id.sdv_country_flag);
            avatarView.setOnClickListener(onClickListener);
            avatarView.setTag(this);
            nicknameView = itemView.findViewById(R.id.nickname);
            statusView = itemView.findViewById(R.id.status);
            callView = itemView.findViewById(R.id.call);
            callView.setOnClickListener(onClickListener);
            callView.setTag(this);
            levelView = itemView.findViewById(R.id.level);
            signView = itemView.findViewById(R.id.sign);
            distanceAndTimeView = itemView.findViewById(R.id.distanceAndTime);
            voiceSignLayout = itemView.findViewById(R.id.voiceSignLayout);
            voiceSignLayout.setTag(this);
            voiceSignLayout.setOnClickListener(onClickListener);
            voiceSignIconView = itemView.findViewById(R.id.voiceSignPlayAnimation);
            voiceSignDurationView = itemView.findViewById(R.id.voiceSignDuration);
            // Uses the typeface field loaded in onCreateView, which runs before any holder is
            // created.
            voiceSignDurationView.setTypeface(typeface);
            cb_mass_message = itemView.findViewById(R.id.cb_mass_message);

            genderAndAgeView = itemView.findViewById(R.id.gender_layout);
            iv_noble_level = itemView.findViewById(R.id.iv_noble_level);

            mIv_video_auth = itemView.findViewById(R.id.iv_video_auth);
            // The verification-video icon has its own listener, so a tap on it does not reach the
            // row's mass-select handling.
            mIv_video_auth.setTag(this);
            mIv_video_auth.setOnClickListener(onClickPlayVideo);
            mTv_video_auth = itemView.findViewById(R.id.tv_video_auth);

            mDistanceLayout = itemView.findViewById(R.id.distance_layout);
            mTvDistance = itemView.findViewById(R.id.tv_distance);
            mTvCity = itemView.findViewById(R.id.tv_city);

            mTvAge = itemView.findViewById(R.id.tv_user_age);
            mTvHeight = itemView.findViewById(R.id.tv_height);
            mTvWeight = itemView.findViewById(R.id.tv_weight);
            mTvPhotoCount = itemView.findViewById(R.id.tv_photo_count);
            mTvTag = itemView.findViewById(R.id.tv_tag);
        }
    }

    private class NearListViewHolder2 extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView statusView;
        private GenderAndAgeView gender_layout;
        private TextView distanceAndTimeView;
        private TextView nicknameView;
        private LevelView levelView;
        private TextView signView;
        private TextView tv_chat_price;
        private ImageView iv_noble_level;

        private NearListModel.NearBean data;

        NearListViewHolder2(View itemView) {
            super(itemView);

            // Grid cells route clicks to onClickListener2, which reads this holder from the tag in
            // the same way.
            itemView.setOnClickListener(onClickListener2);
            itemView.setTag(this);

            avatarView = itemView.findViewById(R.id.avatar);

            // The square cell is half of the screen width minus 28dp, which matches decor's 12 + 2
            // + 2 + 12 = 28dp of horizontal spacing across two columns. Example: a 1080 px wide
            // screen at density 3 gives (1080 - 84) / 2 = 498 px for width and height.
            int width = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(28)) / 2;
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) avatarView.getLayoutParams();
            params.width = width;
            params.height = width;
            avatarView.setLayoutParams(params);

            avatarView.setOnClickListener(onClickListener2);
            avatarView.setTag(this);
            statusView = itemView.findViewById(R.id.status);
            gender_layout = itemView.findViewById(R.id.gender_layout);
            distanceAndTimeView = itemView.findViewById(R.id.distanceAndTime);
            nicknameView = itemView.findViewById(R.id.nickname);
            levelView = itemView.findViewById(R.id.level);
            signView = itemView.findViewById(R.id.sign);
            tv_chat_price = itemView.findViewById(R.id.tv_chat_price);
            TextView callView = itemView.findViewById(R.id.call);
            callView.setOnClickListener(onClickListener2);
            callView.setTag(this);

            iv_noble_level = itemView.findViewById(R.id.iv_noble_level);

        }
    }

    /**
     * Filled from the whole response by JSONUtil.fromJSON. getDataFromServer overwrites near with
     * dating_list or new_user_list, so any value the response carries for near is replaced.
     */
    public static class NearListModel {
        public List<NearBean> near;
        public List<NearBean> dating_list;
        public List<NearBean> new_user_list;

        public static class NearBean {
            public String uid;
            public int gender;
            public int age;
            public String sign;
            public String avatar;
            public String nickname;
            public String detail_weight;
            public String detail_height;
            public String is_video_auth;
            public String auth_video_filename;
            public String city;
            public String distance_text;

            public String created_at_text;
            public VoiceSign voice_sign;
            public String is_online;
            public String last_online_at_text;
            public int wealth_level;
            public int live_level;

            public String noble_level;

            //直播间信息
            public String in_room;
            public String in_room_text;

            public String dating_tag_text;
            public String video_chat_price_text;

            public String room_cover; // 直播间封面图
            public String room_enter_cover;//直播间入场动画
            public String id;

            public List<Tag> tag_list;
            public int open_photo_count;
            public String country_flag;

            @Override
            public boolean equals(Object o) {
                if (o instanceof NearBean) {
                    return this.uid.equals(((NearBean) o).uid);
                }
                return false;
            }

            @Override
            public int hashCode() {
                return uid == null ? 0 : uid.hashCode();
            }
        }
    }

    /*
     * 发私照、视频
     * */

    private void toggleMass(boolean isShow) {
        // Mass-mode visibility is passed on only when the host is a MainActivity; when hosted
        // elsewhere or detached, the call does nothing.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.toggleMass(isShow);
        }
    }

    /**
     * Users picked for a mass send, stored as User objects with uid, avatar and nickname. The
     * click handler and selecteAll cap it at 20; resetMassView and hide empty it.
     */
    private List<User> selectedItems = new ArrayList<>();
    private View mViewMassLayout;
    /**
     * 0 means taps do their normal action; 1 means taps on list rows select or deselect users.
     */
    private int massViewState = 0;

    /**
     * Enters mass mode only from state 0. A call made while already in state 1 just rebinds the
     * rows.
     */
    public void clickMassView() {
        if (massViewState == 0) {
            massViewState = 1;
            massView.setText("我要群发");
            mViewMassLayout.setVisibility(View.VISIBLE);
            backTopView.toggle(false);
            toggleMass(true);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Returns to normal mode: clears the selection, hides the mass panels and select-all, tells
     * MainActivity, and rebinds so checkboxes clear. Every reload path calls it first, so a
     * selection does not survive a refresh.
     */
    private void resetMassView() {
        massViewState = 0;
        selectedItems.clear();
        massView.setText("我要群发");
        mViewMassLayout.setVisibility(View.GONE);
        selecteAllView.setVisibility(View.GONE);
        toggleMass(false);
        backTopView.toggle(true);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Leaves mass mode only when it is active, which avoids the MainActivity call and the rebind
     * otherwise.
     */
    public void restoreMassView() {
        if (massViewState != 0) {
            resetMassView();
        }
    }

    /**
     * MediaPlayer.stop can throw IllegalStateException when the player is in a state where
     * stopping is not allowed, for example after a failed setDataSource. It is caught so release
     * still runs and the field is cleared.
     */
    private void stopMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Toggles a voice signature. Tapping the row that is already playing stops it; tapping another
     * row stops the current one and starts the new one. The icon view's tag records the phase: 1
     * while preparing, 2 once started, and null when idle; each change rebinds the list.
     */
    private void playOrStopVoiceSign(String tagId, VoiceSign voiceSign, View voiceSignIconView) {
        // 关闭之前播放的
        if (!"".equals(playingId)) {
            stopMediaPlayer();
            // The same uid was tapped again, so this tap only stops playback.
            if (playingId.equals(tagId)) {
                playingId = "";
                voiceSignIconView.setTag(null);
                recyclerView.getAdapter().notifyDataSetChanged();
                return;
            }
        }

        playingId = tagId;

        mediaPlayer = new MediaPlayer();
        boolean hasErrorOnSetSource = false;
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(voiceSign.path.startsWith("file://") ? voiceSign.path : ApiUtils.getFileDomain() + voiceSign.path), null);
        } catch (Exception e) {
            hasErrorOnSetSource = true;
        }
        if (hasErrorOnSetSource) {// 错误提示 - 并不走播放逻辑
            stopMediaPlayer();
            playingId = "";
            voiceSignIconView.setTag(null);
            recyclerView.getAdapter().notifyDataSetChanged();
            ToastUtils.getInstance().showToast(getContext(), "网络错误，播放失败");
            return;
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        mediaPlayer.setOnErrorListener((mediaPlayer1, i, i1) -> {
            stopMediaPlayer();
            playingId = "";
            voiceSignIconView.setTag(null);
            recyclerView.getAdapter().notifyDataSetChanged();
            ToastUtils.getInstance().showToast(getContext(), "网络错误，播放失败");
            return true;
        });
        // Playback begins only after the asynchronous preparation finishes; the tag then moves
        // from 1 to 2.
        mediaPlayer.setOnPreparedListener(mediaPlayer1 -> {
            mediaPlayer.start();
            voiceSignIconView.setTag(2);
            recyclerView.getAdapter().notifyDataSetChanged();
        });
        mediaPlayer.setOnCompletionListener(mediaPlayer1 -> {
            stopMediaPlayer();
            playingId = "";
            voiceSignIconView.setTag(null);
            recyclerView.getAdapter().notifyDataSetChanged();
        });

        try {
            // prepareAsync returns at once; the tag is set to 1 to mark preparing, and the
            // prepared or error listener completes the transition.
            mediaPlayer.prepareAsync();
            voiceSignIconView.setTag(1);
            recyclerView.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            stopMediaPlayer();
            playingId = "";
            voiceSignIconView.setTag(null);
            recyclerView.getAdapter().notifyDataSetChanged();
            ToastUtils.getInstance().showToast(getContext(), "网络错误，播放失败");
        }
    }

    /**
     * Request codes for the photo and video pickers, matched in onActivityResult.
     */
    private static final int RESULT_PHOTO = 111;
    private static final int RESULT_VIDEO = 112;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_mass_cancle:
                resetMassView();
                break;
            case R.id.fl_mass_go:
                sendClick();
                break;
            case R.id.tv_mass_selecte_all:
                selecteAll();
                break;
        }
    }

    private void sendClick() {

        // Sending only does something in mass mode; with nothing selected a toast asks the user to
        // choose recipients.
        if (massViewState == 1) { //齐发
            if (selectedItems.isEmpty()) {
                ToastUtils.getInstance().showToast("请选择要群发的人");
            } else {
                showPopMenu();
            }
        }
    }

    /**
     * Menu actions: the text entry opens SendMessageView with the comma-joined uids and, once it
     * reports success, resets and reloads. The photo and video entries open pickers in select mode
     * over the current user's own media and return through onActivityResult. The last entry has an
     * empty action.
     */
    private void showPopMenu() {
        PopMenuView instance = PopMenuView.getInstance();
        instance.setLineColor(R.color.gray_line);
        instance.addMenu("发送文字消息", v -> {
            SendMessageView sendMessageView = new SendMessageView(getActivity());
            sendMessageView.setSendMessageResultCallBack(() -> {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
                resetMassView();
                mPageIndex = 1;
                getDataFromServer(currentType);
            });
            sendMessageView.show(getSelectedUidString(), selectedItems);
            sendMessageView.showDialog();
        }).addMenu("发送私照", v -> {
            Intent intent = new Intent(getActivity(), PhotoListActivity.class);
            intent.putExtra("type", "select");
            intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
            // The fragment's own startActivityForResult is used, so the result comes back to this
            // fragment's onActivityResult.
            startActivityForResult(intent, RESULT_PHOTO);
        }).addMenu(OtherUtils.dpToPx(6), R.color.black, "发送视频", v -> {
            Intent intent = new Intent(getActivity(), VideoListActivity.class);
            intent.putExtra("type", "select");
            intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
            startActivityForResult(intent, RESULT_VIDEO);
        }).addMenu(getResources().getString(R.string.cancel), v -> {
        }).show(getActivity());
    }

    /**
     * Joins uids in selection order with commas and no trailing comma; for example 12, 40 and 7
     * give "12,40,7". An empty selection gives an empty string, which photo and video treat as
     * nothing to send.
     */
    private String getSelectedUidString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectedItems.size(); i++) {
            sb.append(selectedItems.get(i).getUid());
            sb.append((i + 1) == selectedItems.size() ? "" : ",");
        }
        return sb.toString();
    }

    /**
     * Linear scan by integer uid; the list holds at most 20 entries.
     */
    private boolean isSelected(int uid) {
        boolean isSelected = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            User viewer = selectedItems.get(i);
            if (viewer.getUid() == uid) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    /**
     * Removes only the first match; callers check isSelected before adding, so one entry per uid
     * is expected.
     */
    private void removeSelected(int uid) {
        for (int i = 0; i < selectedItems.size(); i++) {
            User viewer = selectedItems.get(i);
            if (viewer.getUid() == uid) {
                selectedItems.remove(i);
                break;
            }
        }
    }

    /**
     * Copies uid, avatar and nickname into a new User. It does no duplicate check itself, and uid
     * must parse as an int.
     */
    private void addSelected(NearListModel.NearBean data) {
        User viewer = new User();
        viewer.setUid(Integer.valueOf(data.uid));
        viewer.setAvatar(data.avatar);
        viewer.setNickname(data.nickname);
        selectedItems.add(viewer);
    }

    /**
     * Adds rows in list order, skipping ones already chosen, until 20 are selected. Example: with
     * 15 already chosen and 30 rows listed, the first 5 unselected rows are added.
     */
    private void selecteAll() {
        if (datas == null || datas.size() == 0) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            if (selectedItems.size() < 20) {
                if (!isSelected(Integer.valueOf(datas.get(i).uid))) {
                    addSelected(datas.get(i));
                }
            } else {
                break;
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Clears mass mode like resetMassView, but it does not notify MainActivity and does not change
     * the mass container; onMassEvent uses it.
     */
    private void hide() {
        massViewState = 0;
        selectedItems.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        massView.setText("我要群发");
        selecteAllView.setVisibility(View.GONE);
        mViewMassLayout.setVisibility(View.GONE);
        backTopView.toggle(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both picker results carry an int array under "ids"; photo and video use only its first
        // element.
        switch (requestCode) {
            case RESULT_PHOTO:
                if (Activity.RESULT_OK == resultCode && data != null) {
                    int[] photoids = data.getIntArrayExtra("ids");
                    photo(photoids);
                }
                break;
            case RESULT_VIDEO:
                if (Activity.RESULT_OK == resultCode && data != null) {
                    int[] videoids = data.getIntArrayExtra("ids");
                    video(videoids);
                }
                break;
            default:
                break;
        }
    }

    private void photo(int[] photoids) {
        // Only the first id is sent; a null or empty array, or a first id of 0 or less, sends
        // nothing.
        if (photoids == null || photoids.length <= 0 || photoids[0] <= 0) {
            return;
        }

        final int id = photoids[0];

        JSONObject content = new JSONObject();
        try {
            // The content becomes a JSON object with type "private_photo" and the photo id, and
            // its string form is placed in the query.
            content.put("type", "private_photo");
            content.put("photo_id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String toUid = getSelectedUidString();
        if (TextUtils.isEmpty(toUid)) {
            return;
        }
        String url = ApiUtils.getApiCoinGroup("&to_uid=" + toUid + "&content=" + content);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        // On status "ok", to_uid lists the recipients the server accepted, and
                        // only those users get the chat message. Example: if 3, 5 and 9 are
                        // selected and to_uid is ["3","9"], the photo goes to 3 and 9 only.
                        if ("ok".equals(response.getString("status"))) {
                            List<String> to_uids = JSON.parseArray(response.getString("to_uid"), String.class);
                            if (to_uids != null && to_uids.size() > 0) {
                                for (User user : selectedItems) {
                                    if (to_uids.contains(String.valueOf(user.getUid()))) {
                                        PrivatePhotoAction.sendPhoto(getActivity(), user, id);
                                    }
                                }
                                // The toast, the reset of mass mode and the reload happen only
                                // when the accepted list is non-empty.
                                ToastUtils.getInstance().showToast(getActivity(), "消息发送成功");
                                if (refreshLayout != null) {
                                    refreshLayout.setRefreshing(true);
                                }
                                resetMassView();
                                mPageIndex = 1;
                                getDataFromServer(currentType);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // No retries: a send that times out is not sent again by Volley.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    private void video(int[] videoids) {
        // Mirrors photo for the video picker: the first id is sent with type "private_video", and
        // only accepted recipients get the message.
        if (videoids == null || videoids.length <= 0 || videoids[0] <= 0) {
            return;
        }

        final int id = videoids[0];

        JSONObject content = new JSONObject();
        try {
            content.put("type", "private_video");
            content.put("video_id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String toUid = getSelectedUidString();
        if (TextUtils.isEmpty(toUid)) {
            return;
        }
        String url = ApiUtils.getApiCoinGroup("&to_uid=" + toUid + "&content=" + content);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        if ("ok".equals(response.getString("status"))) {
                            List<String> to_uids = JSON.parseArray(response.getString("to_uid"), String.class);
                            if (to_uids != null && to_uids.size() > 0) {
                                for (User user : selectedItems) {
                                    if (to_uids.contains(String.valueOf(user.getUid()))) {
                                        PrivateVideoAction.sendVideo(getActivity(), user, id);
                                    }
                                }
                                ToastUtils.getInstance().showToast(getActivity(), "消息发送成功");
                                if (refreshLayout != null) {
                                    refreshLayout.setRefreshing(true);
                                }
                                resetMassView();
                                mPageIndex = 1;
                                getDataFromServer(currentType);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // EventBus throws EventBusException when the subscriber is already registered; the
            // exception is ignored so that repeated resumes are harmless.
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so MassEvent is received
        // only while the fragment is resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // The player is released and playingId cleared before the fragment goes away, so no audio
        // keeps playing.
        stopMediaPlayer();
        playingId = "";
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMassEvent(MassEvent event) {
        try {
            if (massViewState == 1) {
                hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
