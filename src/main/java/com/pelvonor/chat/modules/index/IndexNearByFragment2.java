/*
 * Shows a tabbed list of nearby users that is fetched from the server one page at a time, with a
 * separate cached list and page counter for each tab. innerLazyLoad reads the tabs from the
 * arguments and opens the picked tab through onTabChanged. For the "distance" tab onTabChanged may
 * first start location lookup; otherwise it goes to refreshData, which calls setStyle to swap in a
 * list or grid adapter and then either restores the cached rows or calls getDataFromServer. Both
 * adapters read the shared datas list, which is filled from cacheDatas. A mass-send mode collects
 * up to 20 users and sends them a text, private photo or video, while one MediaPlayer plays one
 * row's voice sign at a time.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BackTopView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.VoiceSign;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.me.widget.SendMessageView;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.TagUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.model.PrivatePhotoAction;
import com.tencent.qcloud.timchat.model.PrivateVideoAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The content view is inflated once and kept, so when the fragment recreates its view it returns
 * the same hierarchy with its adapters and state.
 */
public class IndexNearByFragment2 extends BaseFragment {
    private View contentView;
    /**
     * Holds the tabs read in innerLazyLoad; the tab adapter's positions index straight into this
     * list.
     */
    private List<MenuConfigModel.Children> tabs = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private BackTopView backTopView;
    private LoadMoreRecyclerView recyclerView;
    private TextView massView;
    /**
     * Only 0 (normal browsing) and 1 (choosing recipients) are ever assigned; row clicks and row
     * binding branch on it.
     */
    private int massViewState = 0;
    /**
     * Recipients chosen in mass-send mode; the row click listener stops adding at 20 entries.
     */
    private List<User> selectedItems = new ArrayList<>();

    private TabLayoutAdapter tabLayoutAdapter;
    /**
     * The one list both row adapters render; it is cleared and refilled from the current tab's
     * cache, never shared with it.
     */
    private List<NearListModel.NearBean> datas = new ArrayList<>();
    /**
     * Rows loaded so far for each tab, keyed by tab name; page 1 replaces a tab's list and later
     * pages append to it.
     */
    private Map<String, List<NearListModel.NearBean>> cacheDatas = new HashMap<>();
    /**
     * Page to request next for each tab, keyed by tab name; it starts at 1, is advanced by
     * load-more and is stepped back when a request fails.
     */
    private Map<String, Integer> cachePages = new HashMap<>();
    /**
     * Name of the selected tab; the value "distance" makes onTabChanged check location before
     * loading.
     */
    private String currentType;
    /**
     * "1" shows the mass-send button for the tab; any other value hides it.
     */
    private String currentMass;
    /**
     * "1" selects the single-column list and "2" the two-column grid; other values leave the
     * current adapter in place.
     */
    private String currentStyle;
    private MediaPlayer mediaPlayer;
    /**
     * Uid of the row whose voice sign is loading or playing, or empty when no voice sign is
     * active; the list adapter compares it to each row's uid.
     */
    private String playingId = "";
    private Typeface typeface;
    private static final int PERMISSION_REQUEST_CODE_LOCATE_DISTANCE = 101;

    /**
     * Both outcomes call refreshData, so the list still loads when no location fix is obtained.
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
     * Kept so the row adapters can inflate item layouts without needing a parent context.
     */
    private LayoutInflater inflater;

    /**
     * Loads the typeface on every call, but the layout is inflated and initView runs only the
     * first time; later calls return the cached contentView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.inflater = inflater;
        typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_index_near_by2, container, false);
            initView();
        }

        return contentView;
    }

    private void initView() {
        RecyclerView tabLayoutView = contentView.findViewById(R.id.tabLayout);
        // Puts 5dp on each side of every tab and widens the outer edge of the first and last tabs
        // to 12dp; for three tabs, position 0 gets 12/5, position 1 gets 5/5 and position 2 gets
        // 5/12, while a single tab gets 12 on both sides.
        tabLayoutView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int padding = ScreenUtil.dip2px(5);
            int firstLastPadding = ScreenUtil.dip2px(12);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(padding, 0, padding, 0);

                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.left = firstLastPadding;
                }
                if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = firstLastPadding;
                }
            }
        });
        tabLayoutView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        tabLayoutView.setAdapter(tabLayoutAdapter = new TabLayoutAdapter());

        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipeLayout);
        // Colours the refresh spinner cycles through, as ARGB values.
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        // A pull restarts the current tab at page 1 and clears any selection first, so the page-1
        // response replaces the tab's cache instead of appending to it.
        refreshLayout.setOnRefreshListener(() -> {
            cachePages.put(currentType, 1);
            resetMassView();
            getDataFromServer(currentType);
        });

        recyclerView = (LoadMoreRecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Advances the page only when the tab already has rows, so a tab with cached page 2 and 20
        // rows requests page 3, while an empty tab repeats its current page.
        recyclerView.setOnLoaMoreListener(() -> {
            Integer page = cachePages.get(currentType);
            if (page == null) {
                page = 1;
            }
            List<NearListModel.NearBean> data = cacheDatas.get(currentType);
            if (data != null && !data.isEmpty()) {
                page++;
                cachePages.put(currentType, page);
            }
            getDataFromServer(currentType);
        });

        massView = contentView.findViewById(R.id.mass);
        massView.setOnClickListener(v -> clickMassView());


        backTopView = contentView.findViewById(R.id.backTopView);
        // The back-to-top action reloads the same way as a pull but has to turn the spinner on
        // itself, because no swipe gesture started it.
        backTopView.setRecyclerView(recyclerView);
        backTopView.setOnBackTopListener(() -> {
            refreshLayout.setRefreshing(true);
            cachePages.put(currentType, 1);
            resetMassView();
            getDataFromServer(currentType);
        });
    }


    /**
     * Rebuilds the tab list and clears every tab cache, then resets each tab's page to 1. The last
     * tab whose pick is "1" becomes the selected one, and index 0 is used when none is marked; for
     * tabs [a, b(pick), c(pick)] tab c opens. The argument list must hold at least one tab,
     * because the tab at index pick is always read.
     */
    @Override
    protected void innerLazyLoad() {
        tabs.clear();
        cacheDatas.clear();
        Bundle arguments = getArguments();
        if (arguments != null) {
            List<MenuConfigModel.Children> list = (List<MenuConfigModel.Children>) arguments.getSerializable("tabs");
            if (list != null) {
                tabs.addAll(list);
                int pick = 0;

                for (int i = 0; i < tabs.size(); i++) {
                    MenuConfigModel.Children nearListTab = tabs.get(i);
                    boolean equals = TextUtils.equals(nearListTab.getPick(), "1");
                    if (equals) {
                        pick = i;
                    }
                    cacheDatas.put(nearListTab.getName(), new ArrayList<>());
                    cachePages.put(nearListTab.getName(), 1);
                }
                // The tab strip is refreshed before onTabChanged sets currentType, and the
                // highlight follows currentType whenever rows are bound.
                tabLayoutAdapter.notifyDataSetChanged();

                MenuConfigModel.Children children = tabs.get(pick);
                onTabChanged(children.getName(), children.getMass(), children.getStyle());
            }
        }
    }


    /**
     * Handles only the location request made by distanceType. Location lookup starts only if no
     * result was denied; otherwise the tab loads without a position.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_LOCATE_DISTANCE:
                boolean grantedAll = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        grantedAll = false;
                        break;
                    }
                }
                if (grantedAll) {
                    MyApplication.locHelper.start(locCallBack);
                } else {
                    refreshData();
                }
                break;
        }
    }


    /**
     * Stores the tab's name, mass flag and style first, because refreshData, setStyle and
     * getDataFromServer read these fields rather than taking arguments.
     */
    private void onTabChanged(String type, String mass, String style) {
        this.currentType = type;
        this.currentMass = mass;
        this.currentStyle = style;

        if (TextUtils.equals("distance", type)) {
            distanceType();
        } else {
            refreshData();
        }
    }

    /**
     * Location work runs only when ApiUtils.x or ApiUtils.y equals "0"; otherwise the tab loads at
     * once. Below API 23 permissions are granted at install time, so lookup starts directly. When
     * permission is missing and no activity is attached, nothing is requested and nothing loads.
     */
    private void distanceType() {
        if (TextUtils.equals("0", ApiUtils.x) || TextUtils.equals("0", ApiUtils.y)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    MyApplication.locHelper.start(locCallBack);
                } else if (getActivity() != null) {
                    String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                    requestPermissions(permissions, PERMISSION_REQUEST_CODE_LOCATE_DISTANCE);
                }
            } else {
                MyApplication.locHelper.start(locCallBack);
            }
        } else {
            refreshData();
        }
    }

    /**
     * Resets the back-to-top view, the mass-send button and the selection, then applies the tab's
     * style. An empty cache clears the list and, on the next looper turn, shows the spinner and
     * fetches page 1. A filled cache clears the list and then, on the next turn, refills it from
     * the cache and scrolls to the top. The posted block also calls setStyle, so the adapter it
     * notifies matches the tab's style.
     */
    private void refreshData() {
        backTopView.reset();
        massView.setVisibility(TextUtils.equals("1", currentMass) ? View.VISIBLE : View.GONE);
        resetMassView();
        List<NearListModel.NearBean> data = cacheDatas.get(currentType);
        setStyle(currentStyle);
        if (data == null || data.size() == 0) {
            cachePages.put(currentType, 1);
            datas.clear();
            recyclerView.getAdapter().notifyDataSetChanged();

            // The Handler is bound to the calling thread's looper, so this block runs after the
            // current message and the emptied list has been laid out first.
            new Handler().post(() -> {
                setStyle(currentStyle);
                recyclerView.getAdapter().notifyDataSetChanged();

                refreshLayout.setRefreshing(true);
                recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                getDataFromServer(currentType);
            });
        } else {
            datas.clear();
            recyclerView.getAdapter().notifyDataSetChanged();

            new Handler().post(() -> {
                setStyle(currentStyle);

                // Copies the cached rows; data is the cache list itself, so later pages appended
                // to the cache are not shown until datas is refilled from it.
                datas.addAll(data);
                // Fewer than 10 cached rows is treated as the last page; for example, 7 rows give
                // NO_MORE_DATA, while 10 give NORMAL and keep load-more active.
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

    /**
     * Every call installs a new adapter, so rows are always rebuilt with the holder type of the
     * chosen layout. Nulling the recycled pool drops holders of the other type. The grid
     * decoration is removed before it is added, because adding it twice would apply its offsets
     * twice. Style "1" removes it, so list rows get no grid spacing.
     */
    private void setStyle(String style) {
        if (TextUtils.equals("1", style)) {
            recyclerView.setRecycledViewPool(null);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.removeItemDecoration(decor);
            recyclerView.setAdapter(new NearListAdapter());
        } else if (TextUtils.equals("2", style)) {
            recyclerView.setRecycledViewPool(null);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            recyclerView.removeItemDecoration(decor);
            recyclerView.addItemDecoration(decor);
            recyclerView.setAdapter(new NearListAdapter2());
        }
    }


    /**
     * Requests the tab's current page and merges the reply into that tab's cache. The page is
     * copied into a final local so both callbacks can read it and, on failure, step the stored
     * page back by one; a failed page 3 returns to 2, while page 1 stays 1. The list on screen
     * changes only if the tab is still selected when the reply arrives; otherwise only the cache
     * is updated. The retry policy uses a 5000 ms timeout, up to 3 retries and a backoff
     * multiplier of 1.
     */
    private void getDataFromServer(String type) {
        Integer page = cachePages.get(type);
        if (page == null) {
            page = 1;
        }

        String url = ApiUtils.getApiUserInfo("near&page=" + page + "&type=" + type);
        Integer finalCurrentPage = page;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, jsonObject -> {
            if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                List<NearListModel.NearBean> data = cacheDatas.get(type);
                if (data == null) {
                    data = new ArrayList<>();
                    cacheDatas.put(type, data);
                }
                NearListModel model = JSONUtil.fromJSON(jsonObject, NearListModel.class);
                if (model.near != null) {
                    // Page 1 replaces the tab's rows, which is how pull-to-refresh and tab re-taps
                    // discard old results.
                    if (finalCurrentPage == 1) {
                        data.clear();
                    }
                    boolean success = false;
                    // List.contains uses NearBean.equals, which compares uid, so a user already in
                    // the cache is skipped; if page 2 returns 15 rows and 5 are already cached, 10
                    // are appended.
                    for (NearListModel.NearBean bean : model.near) {
                        if (!data.contains(bean)) {
                            data.add(bean);
                            success = true;
                        }
                    }
                    // When a page adds no new user, the list is scrolled up by 52dp, the same
                    // nudge used when a request fails.
                    if (!success) {
                        recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
                    }
                }
                // An empty page ends loading; otherwise fewer than 10 cached rows in total also
                // ends it, and 10 or more keeps load-more on. When near is absent the cache is
                // unchanged and only its size decides.
                if (model.near != null && model.near.size() == 0) {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                } else if (data.size() < 10) {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                } else {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                }
                if (type.equals(currentType)) {
                    this.datas.clear();
                    this.datas.addAll(data);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            } else {
                if (finalCurrentPage > 1) {
                    cachePages.put(type, finalCurrentPage - 1);
                }
                recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
            }
            // Both the success and the error path stop the spinner and the load-more footer, so a
            // new pull or load-more can start.
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        }, volleyError -> {
            if (finalCurrentPage > 1) {
                cachePages.put(type, finalCurrentPage - 1);
            }
            recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void playOrStopVoiceSign(String id, VoiceSign voiceSign, View v) {
        if (!"".equals(playingId)) {
            stopMediaPlayer();
            if (playingId.equals(id)) {
                playingId = "";
                v.setTag(null);
                recyclerView.getAdapter().notifyDataSetChanged();
                return;
            }
        }
        playingId = id;
        mediaPlayer = new MediaPlayer();
        boolean exception = false;
        try {
            Uri uri;
            if (voiceSign.path.startsWith("file://")) {
                uri = Uri.parse(voiceSign.path);
            } else {
                String fileDomain = ApiUtils.getFileDomain();
                uri = Uri.parse(fileDomain + voiceSign.path);
            }

            mediaPlayer.setDataSource(getContext(), uri, null);
        } catch (Exception e) {
            exception = true;
        }

        if (exception) {
            stopMediaPlayer();
            playingId = "";
            v.setTag(null);
            recyclerView.getAdapter().notifyDataSetChanged();
            ToastUtils.getInstance().showToast(getContext(), "网络错误，播放失败");
            return;
        }

        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            stopMediaPlayer();
            playingId = "";
            v.setTag(null);
            recyclerView.getAdapter().notifyDataSetChanged();
            ToastUtils.getInstance().showToast(getContext(), "网络错误，播放失败");
            return true;
        });

        // Playback starts only after the asynchronous prepare has finished; the tag then moves
        // from 1 to 2 so the row switches from the loading animation to the playing animation.
        mediaPlayer.setOnPreparedListener(mp -> {
            mediaPlayer.start();
            v.setTag(2);
            recyclerView.getAdapter().notifyDataSetChanged();
        });

        mediaPlayer.setOnCompletionListener(mp -> {
            stopMediaPlayer();
            playingId = "";
            v.setTag(null);
            recyclerView.getAdapter().notifyDataSetChanged();
        });

        try {
            mediaPlayer.prepareAsync();
            // Tag 1 is set right after prepareAsync is called, so the row shows the loading
            // animation while the audio loads.
            v.setTag(1);
            recyclerView.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            stopMediaPlayer();
            playingId = "";
            v.setTag(null);
            recyclerView.getAdapter().notifyDataSetChanged();
            ToastUtils.getInstance().showToast(getContext(), "网络错误，播放失败");
        }
    }

    /**
     * stop throws IllegalStateException when the player was never prepared or started; catching it
     * lets release still run. Setting the field to null makes repeated calls do nothing.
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

    @Override
    public void onDestroy() {
        stopMediaPlayer();
        playingId = "";
        super.onDestroy();
    }

    /**
     * In state 0 a tap enters selection mode with a count of zero. In state 1 a tap with nothing
     * selected returns to state 0, and a tap with recipients opens the send menu while staying in
     * state 1. The final notify shows or hides the row checkboxes to match the state.
     */
    private void clickMassView() {
        if (massViewState == 0) {
            massViewState = 1;
            massView.setText("群发(0)");
        } else if (massViewState == 1) {
            if (selectedItems.isEmpty()) {
                massViewState = 0;
                massView.setTextColor(getResources().getColor(R.color.black70));
                massView.setText("群发");
            } else {
                showPopMenu();
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Every reload path calls this before fetching, so a selection never carries over to a new set
     * of rows.
     */
    private void resetMassView() {
        massViewState = 0;
        selectedItems.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        massView.setTextColor(getResources().getColor(R.color.black70));
        massView.setText("群发");
    }

    /**
     * Builds a four-entry menu. The text entry opens SendMessageView, whose result callback
     * reloads page 1 and clears the selection. The photo and video entries open pickers with
     * request codes 111 and 112, which onActivityResult routes to photo and video. The last entry
     * does nothing.
     */
    private void showPopMenu() {
        PopMenuView popMenuView = PopMenuView.getInstance();
        popMenuView.setLineColor(R.color.gray_line);
        popMenuView.addMenu("发送文字消息", v -> {
                    SendMessageView sendMessageView = new SendMessageView(getActivity());
                    sendMessageView.setSendMessageResultCallBack(() -> {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(true);
                        }
                        cachePages.put(currentType, 1);
                        resetMassView();
                        getDataFromServer(currentType);
                    });
                    sendMessageView.show(getSelectedUidString(), selectedItems);
                    sendMessageView.showDialog();
                })
                .addMenu("发送私照", v -> {
                    Intent intent = new Intent(getActivity(), PhotoListActivity.class);
                    intent.putExtra("type", "select");
                    intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                    startActivityForResult(intent, 111);
                })
                .addMenu(OtherUtils.dpToPx(6), R.color.black, "发送视频", v -> {
                    Intent intent = new Intent(getActivity(), VideoListActivity.class);
                    intent.putExtra("type", "select");
                    intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                    startActivityForResult(intent, 112);
                })
                .addMenu(getResources().getString(R.string.cancel), v -> {
                })
                .show(getActivity());
    }

    /**
     * Joins the selected uids with commas and no trailing comma; uids 12, 34 and 56 give
     * "12,34,56", and an empty selection gives an empty string.
     */
    private String getSelectedUidString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < selectedItems.size(); i++) {
            User user = selectedItems.get(i);
            builder.append(user.getUid());
            builder.append(i + 1 == selectedItems.size() ? "" : ",");
        }

        return builder.toString();
    }

    /**
     * Linear search by uid; with at most 20 selected users it runs on every bind and click.
     */
    private boolean isSelected(int uid) {
        boolean isSelected = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getUid() == uid) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    /**
     * Removes only the first matching entry; addSelected is guarded by isSelected, so a uid
     * appears at most once.
     */
    private void removeSelected(int uid) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getUid() == uid) {
                selectedItems.remove(i);
                break;
            }
        }
        setChatNum();
    }

    /**
     * bean.uid must be a decimal integer string, because Integer.valueOf throws
     * NumberFormatException for anything else.
     */
    private void addSelected(NearListModel.NearBean bean) {
        User user = new User();
        user.setUid(Integer.valueOf(bean.uid));
        user.setAvatar(bean.avatar);
        user.setNickname(bean.nickname);
        selectedItems.add(user);
        setChatNum();
    }

    /**
     * Shows the selected count on the button, in pink when at least one user is chosen and in the
     * default dark colour at zero.
     */
    private void setChatNum() {
        int size = selectedItems.size();

        if (null != massView) {
            String text;
            if (size > 0) {
                text = "群发" + "(" + size + ")";
                massView.setTextColor(getResources().getColor(R.color.pink_1));
            } else {
                text = "群发" + "(0)";
                massView.setTextColor(getResources().getColor(R.color.black70));
            }
            massView.setText(text);
        }
    }

    /**
     * Handles only the picker results started from showPopMenu; a cancelled picker or a missing
     * intent sends nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 111:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        int[] ids = data.getIntArrayExtra("ids");
                        photo(ids);
                    }
                }
                break;
            case 112:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        int[] ids = data.getIntArrayExtra("ids");
                        video(ids);
                    }
                }
                break;
        }
    }

    /**
     * Sends only the first picked id, and only when it is positive. The reply lists the uids the
     * server accepted, and only selected users in that list get the in-app photo message; if 12,
     * 34 and 56 are selected and the reply holds ["12","56"], user 34 is skipped. The sends must
     * run before resetMassView, because resetMassView clears selectedItems. The request is tried
     * once, with no retries.
     */
    private void photo(int[] ids) {
        if (ids != null && ids.length > 0 && ids[0] > 0) {
            int photo_id = ids[0];
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", "private_photo");
                jsonObject.put("photo_id", photo_id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String uids = getSelectedUidString();
            if (TextUtils.isEmpty(uids)) {
                return;
            }

            // The content JSON is added as text to the URL, together with the comma-joined
            // recipients.
            String url = ApiUtils.getApiCoinGroup("&to_uid=" + uids + "&content=" + jsonObject + "");
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        String status = response.getString("status");
                        if ("ok".equals(status)) {
                            List<String> to_uids = JSON.parseArray(response.getString("to_uid"), String.class);
                            if (to_uids != null && to_uids.size() > 0) {
                                for (User user : selectedItems) {
                                    // The reply holds uids as strings, so each int uid is turned
                                    // into a string before the lookup.
                                    if (to_uids.contains(user.getUid() + "")) {
                                        PrivatePhotoAction.sendPhoto(getActivity(), user, photo_id);
                                    }
                                }
                                ToastUtils.getInstance().showToast(getActivity(), "消息发送成功");
                                if (refreshLayout != null) {
                                    refreshLayout.setRefreshing(true);
                                }
                                cachePages.put(currentType, 1);
                                resetMassView();
                                getDataFromServer(currentType);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                error.printStackTrace();
                ToastUtils.getInstance().showToast(getActivity(), "网络错误，发送失败");
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
            MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

    /**
     * Same flow as photo, with a private_video payload and PrivateVideoAction for the accepted
     * recipients: only the first positive id is sent, the request is tried once, and the sends run
     * before the selection is cleared.
     */
    private void video(int[] ids) {
        if (ids != null && ids.length > 0 && ids[0] > 0) {
            int video_id = ids[0];
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", "private_video");
                jsonObject.put("video_id", video_id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String uids = getSelectedUidString();
            if (TextUtils.isEmpty(uids)) {
                return;
            }

            String url = ApiUtils.getApiCoinGroup("&to_uid=" + uids + "&content=" + jsonObject + "");
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        String status = response.getString("status");
                        if ("ok".equals(status)) {
                            List<String> to_uids = JSON.parseArray(response.getString("to_uid"), String.class);
                            if (to_uids != null && to_uids.size() > 0) {
                                for (User user : selectedItems) {
                                    if (to_uids.contains(user.getUid() + "")) {
                                        PrivateVideoAction.sendVideo(getActivity(), user, video_id);
                                    }
                                }
                                ToastUtils.getInstance().showToast(getActivity(), "消息发送成功");
                                if (refreshLayout != null) {
                                    refreshLayout.setRefreshing(true);
                                }
                                cachePages.put(currentType, 1);
                                resetMassView();
                                getDataFromServer(currentType);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                error.printStackTrace();
                ToastUtils.getInstance().showToast(getActivity(), "网络错误，发送失败");
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
            MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

    // Two-column grid spacing: left column gets the wide outer margin on the left, right column on the right
    private RecyclerView.ItemDecoration decor = new RecyclerView.ItemDecoration() {
        // Vertical gap above each grid cell and the narrow inner gap; cells get no bottom offset,
        // so each cell's top offset forms the space between rows.
        int padding_2 = ScreenUtil.dip2px(2);
        int padding_12 = ScreenUtil.dip2px(12);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // With two spans of one column each, even adapter positions fall in the left column;
            // position 3 is odd and gets 2dp on the left and 12dp on the right.
            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                outRect.set(padding_12, padding_12, this.padding_2, 0);
            } else {
                outRect.set(padding_2, padding_12, this.padding_12, 0);
            }
        }
    };

    /**
     * Row holder for the list layout. It sets itself as the tag of each clickable view, so the one
     * shared onClickListener can find the row's data. Its data field is filled in
     * onBindViewHolder.
     */
    private class NearListViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView nicknameView;
        private TextView statusView;
        private TextView callView;
        private View gender_layout;
        private SimpleDraweeView sdv_gender;
        private TextView tv_age;
        private ImageView levelView;
        private TextView signView;
        private TextView distanceAndTimeView;

        private View voiceSignLayout;
        private SimpleDraweeView voiceSignIconView;

        private TextView voiceSignDurationView;

        private CheckBox cb_mass_message;

        private NearListModel.NearBean data;

        NearListViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(onClickListener);
            itemView.setTag(this);


            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            avatarView.setOnClickListener(onClickListener);
            avatarView.setTag(this);

            nicknameView = (TextView) itemView.findViewById(R.id.nickname);

            statusView = (TextView) itemView.findViewById(R.id.status);

            callView = (TextView) itemView.findViewById(R.id.call);
            callView.setOnClickListener(onClickListener);
            callView.setTag(this);

            gender_layout = itemView.findViewById(R.id.gender_layout);
            sdv_gender = itemView.findViewById(R.id.sdv_gender);
            tv_age = itemView.findViewById(R.id.tv_age);

            // Age and voice-sign duration use the typeface loaded in onCreateView; the holder is
            // created after that, so the field is already set.
            tv_age.setTypeface(typeface);

            levelView = (ImageView) itemView.findViewById(R.id.level);

            signView = (TextView) itemView.findViewById(R.id.sign);

            distanceAndTimeView = (TextView) itemView.findViewById(R.id.distanceAndTime);

            voiceSignLayout = itemView.findViewById(R.id.voiceSignLayout);
            voiceSignLayout.setTag(this);
            voiceSignLayout.setOnClickListener(onClickListener);
            voiceSignIconView = (SimpleDraweeView) itemView.findViewById(R.id.voiceSignPlayAnimation);
            voiceSignDurationView = (TextView) itemView.findViewById(R.id.voiceSignDuration);

            voiceSignDurationView.setTypeface(typeface);

            // The checkbox has no listener of its own; taps on the row check or uncheck it through
            // onClickListener in selection mode.
            cb_mass_message = (CheckBox) itemView.findViewById(R.id.cb_mass_message);
        }
    }

    /**
     * Row holder for the grid layout. Its avatar is made square at half the screen width minus
     * 28dp, which matches the 12 + 2 + 2 + 12 dp of horizontal decoration; on a 1080px screen
     * where 28dp is 84px, each side is (1080 - 84) / 2 = 498px.
     */
    private class NearListViewHolder2 extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView nicknameView;
        private TextView statusView;
        private View gender_layout;
        private SimpleDraweeView sdv_gender;
        private TextView tv_age;
        private ImageView levelView;
        private TextView signView;
        private TextView distanceAndTimeView;
        private NearListModel.NearBean data;

        NearListViewHolder2(View itemView) {
            super(itemView);
            itemView.setOnClickListener(onClickListener2);
            itemView.setTag(this);

            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            int width = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(28)) / 2;
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) avatarView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width;
            avatarView.setLayoutParams(layoutParams);
            avatarView.setOnClickListener(onClickListener2);
            avatarView.setTag(this);

            statusView = (TextView) itemView.findViewById(R.id.status);

            gender_layout = itemView.findViewById(R.id.gender_layout);
            tv_age = itemView.findViewById(R.id.tv_age);

            tv_age.setTypeface(typeface);

            sdv_gender = itemView.findViewById(R.id.sdv_gender);
            levelView = (ImageView) itemView.findViewById(R.id.level);

            distanceAndTimeView = (TextView) itemView.findViewById(R.id.distanceAndTime);

            nicknameView = (TextView) itemView.findViewById(R.id.nickname);

            signView = (TextView) itemView.findViewById(R.id.sign);

            // Kept as a local because only its click is needed; no other code reads this view
            // after the holder is built.
            TextView callView = (TextView) itemView.findViewById(R.id.call);
            callView.setOnClickListener(onClickListener2);
            callView.setTag(this);
        }
    }

    /**
     * In selection mode every tagged view of a row toggles the row, and a 21st user is refused
     * with a toast. Otherwise the handler branches on the view id. The avatar opens the homepage.
     * Call starts a video chat, first ending speed dating when its state is not idle. The voice
     * layout toggles the voice sign. Any other tap joins the user's voice room when in_room is set
     * and not "0", and otherwise opens the homepage.
     */
    private View.OnClickListener onClickListener = v -> {
        NearListViewHolder holder = (NearListViewHolder) v.getTag();
        if (massViewState == 1) {
            if (isSelected(Integer.valueOf(holder.data.uid))) {
                holder.cb_mass_message.setChecked(false);
                removeSelected(Integer.valueOf(holder.data.uid));
            } else if (selectedItems.size() < 20) {
                holder.cb_mass_message.setChecked(true);
                addSelected(holder.data);
            } else {
                ToastUtils.getInstance().showToast(getActivity(), "一次最多可以选20个");
            }
        } else {
            switch (v.getId()) {
                case R.id.avatar:
                    // The homepage is started from the activity, with request code 1, so its
                    // result goes to the activity and not to this fragment's onActivityResult.
                    getActivity().startActivityForResult(new Intent(getActivity(), HomepageActivity.class)
                            .putExtra("uid", Integer.parseInt(holder.data.uid))
                            .putExtra("avatar", holder.data.avatar)
                            .putExtra("nickname", holder.data.nickname), 1);
                    break;
                case R.id.call:
                    if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                        AVChatController.getInstance().startVideoChat(getActivity(), String.valueOf(holder.data.uid), CreateInType.AVCHAT.getValue(), null);
                    } else {
                        SpeedDatingConstants.endDating(getActivity(), () -> AVChatController.getInstance().startVideoChat(getActivity(), String.valueOf(holder.data.uid), CreateInType.AVCHAT.getValue(), null));
                    }
                    break;
                case R.id.voiceSignLayout:
                    playOrStopVoiceSign(holder.data.uid, holder.data.voice_sign, holder.voiceSignIconView);
                    break;
                default:
                    if (holder.data.in_room != null && !holder.data.in_room.isEmpty() && !"0".equals(holder.data.in_room)) {
                        RoomController.getInstance().setRoom_cover(holder.data.room_cover);
                        RoomController.getInstance().setRoom_enter_cover(holder.data.room_enter_cover);
                        RoomController.getInstance().startVoiceRoom(getContext(), holder.data.in_room);
                    } else {
                        getActivity().startActivityForResult(new Intent(getActivity(), HomepageActivity.class)
                                .putExtra("uid", Integer.parseInt(holder.data.uid))
                                .putExtra("avatar", holder.data.avatar)
                                .putExtra("nickname", holder.data.nickname), 1);
                    }
                    break;
            }
        }
    };

    /**
     * Grid rows have no selection mode: the call view starts a video chat, and any other tap joins
     * the voice room or opens the homepage, following the same rules as onClickListener.
     */
    private View.OnClickListener onClickListener2 = v -> {
        NearListViewHolder2 holder = (NearListViewHolder2) v.getTag();
        if (v.getId() == R.id.call) {
            if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                AVChatController.getInstance().startVideoChat(getActivity(), String.valueOf(holder.data.uid), CreateInType.AVCHAT.getValue(), null);
            } else {
                SpeedDatingConstants.endDating(getActivity(), () -> AVChatController.getInstance().startVideoChat(getActivity(), String.valueOf(holder.data.uid), CreateInType.AVCHAT.getValue(), null));
            }
        } else {
            if (holder.data.in_room != null && !holder.data.in_room.isEmpty() && !"0".equals(holder.data.in_room)) {
                RoomController.getInstance().setRoom_cover(holder.data.room_cover);
                RoomController.getInstance().setRoom_enter_cover(holder.data.room_enter_cover);
                RoomController.getInstance().startVoiceRoom(getContext(), holder.data.in_room);
            } else {
                getActivity().startActivityForResult(new Intent(getActivity(), HomepageActivity.class)
                        .putExtra("uid", Integer.parseInt(holder.data.uid))
                        .putExtra("avatar", holder.data.avatar)
                        .putExtra("nickname", holder.data.nickname), 1);
            }
        }
    };

    /**
     * The whole tab item is a CheckBox; its button drawable is removed so only the text and
     * background show, and the checked state drives the selected look.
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
     * Horizontal tab strip built from tabs. Tapping a tab switches to it, or reloads it when it is
     * already selected, and then redraws every tab so the highlight follows currentType.
     */
    private class TabLayoutAdapter extends RecyclerView.Adapter<TabViewHolder> {
        private int leftRightPadding = ScreenUtil.dip2px(10);
        private int topBottomPadding = ScreenUtil.dip2px(4);

        @NonNull
        @Override
        public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CheckBox checkBox = new CheckBox(getContext());
            // Bottom padding is 5/4 of the top padding, so 4dp on top becomes about 5dp underneath
            // after integer truncation.
            checkBox.setPadding(leftRightPadding, topBottomPadding, leftRightPadding, (int) (topBottomPadding / 4f * 5));
            checkBox.setMinHeight(0);
            checkBox.setMinWidth(0);
            checkBox.setGravity(Gravity.CENTER);
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            checkBox.setFocusable(true);
            checkBox.setClickable(true);
            // The tag holds the position stored in onBindViewHolder. Tapping another tab switches
            // tabs. Tapping the current tab restarts it at page 1 and scrolls to the top.
            // notifyDataSetChanged then rebinds every tab, which also resets the checked state the
            // CheckBox toggled for itself on the tap.
            checkBox.setOnClickListener(v -> {
                int position = (int) v.getTag();
                MenuConfigModel.Children children = tabs.get(position);
                String name = children.getName();
                if (!name.equals(currentType)) {
                    onTabChanged(name, children.getMass(), children.getStyle());
                } else {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(true);
                    }
                    cachePages.put(currentType, 1);
                    resetMassView();
                    getDataFromServer(currentType);
                    recyclerView.smoothScrollToPosition(0);
                }
                notifyDataSetChanged();
            });
            return new TabViewHolder(checkBox);
        }

        /**
         * Styles each tab from its label through TagUtils; only the tab whose name equals
         * currentType is checked and drawn with fake bold text.
         */
        @Override
        public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
            MenuConfigModel.Children children = tabs.get(position);
            holder.contentView.setText(children.getLabel());
            holder.contentView.setBackground(TagUtils.getTagBackgroundDrawable(children.getLabel()));
            holder.contentView.setTextColor(TagUtils.getTagColors(children.getLabel()));
            holder.contentView.setTag(position);

            if (children.getName().equals(currentType)) {
                holder.contentView.setChecked(true);
                holder.contentView.getPaint().setFakeBoldText(true);
            } else {
                holder.contentView.setChecked(false);
                holder.contentView.getPaint().setFakeBoldText(false);
            }
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }
    }

    /**
     * Adapter for the single-column list. The two URIs point at local drawable resources that
     * Fresco animates: the loading animation while preparing and the playing animation during
     * playback.
     */
    private class NearListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Uri loadingAnimationUri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.loading_white_8s)).build();
        private Uri playAnimationUri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.playing_voice_sign_anim)).build();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new NearListViewHolder(inflater.inflate(R.layout.index_near_by_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NearListViewHolder) {
                NearListViewHolder holder1 = (NearListViewHolder) holder;
                NearListModel.NearBean data = datas.get(position);
                holder1.data = data;

                holder1.avatarView.setImageURI(OtherUtils.getFileUrl(data.avatar));

                holder1.nicknameView.setText(data.nickname);

                holder1.gender_layout.setBackgroundResource(data.gender == 2 ? R.drawable.me_gender_box_girl_bg : R.drawable.me_gender_box_boy_bg);
                holder1.tv_age.setText(String.valueOf(data.age));
                holder1.sdv_gender.setImageResource(data.gender == 2 ? R.drawable.icon_female : R.drawable.icon_male);

                holder1.signView.setText(data.sign);

                // A user in a room shows the room status text in place of the call button.
                if (!"0".equals(data.in_room) && data.in_room != null && !data.in_room.isEmpty()) {
                    holder1.statusView.setText(data.in_room_text);
                    holder1.statusView.setVisibility(View.VISIBLE);
                    holder1.callView.setVisibility(View.GONE);
                } else {
                    holder1.statusView.setVisibility(View.GONE);
                    holder1.callView.setVisibility(View.VISIBLE);
                }

                // The distance text is shown when present, with the city used when it is empty.
                holder1.distanceAndTimeView.setText(getString(R.string.distance_and_time, TextUtils.isEmpty(data.distance_text) ? data.city : data.distance_text, data.last_online_at_text));

                // Only a voice sign with status 2 is shown. duration is divided by 1000 with
                // integer division, so 15800 becomes "15s", where the format's trailing s follows
                // the number.
                if (data.voice_sign != null && data.voice_sign.status == 2) {
                    holder1.voiceSignDurationView.setText(String.format("%1$ss", String.valueOf(data.voice_sign.duration / 1000)));
                    // The active row picks its animation from the icon's tag: 2 selects the
                    // playing animation, and 1 or a missing tag, where the cast fails and status
                    // stays 0, selects loading. Passing the old controller lets Fresco reuse it.
                    // Every other row is reset to the static play icon.
                    if (playingId.equals(data.uid)) {
                        int status = 0;
                        try {
                            status = (int) holder1.voiceSignIconView.getTag();
                        } catch (Exception e) {
                        }
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(status == 2 ? playAnimationUri : loadingAnimationUri).setAutoPlayAnimations(true).setOldController(holder1.voiceSignIconView.getController()).build();
                        holder1.voiceSignIconView.setController(controller);
                    } else {
                        holder1.voiceSignIconView.setController(null);
                        holder1.voiceSignIconView.setImageResource(R.drawable.icon_yyqm_play);
                    }
                    holder1.voiceSignLayout.setVisibility(View.VISIBLE);
                } else {
                    holder1.voiceSignIconView.setController(null);
                    holder1.voiceSignIconView.setImageBitmap(null);
                    holder1.voiceSignLayout.setVisibility(View.GONE);
                }

                // The checkbox state is always restored from the selection, because holders are
                // recycled. In selection mode the status and call views are hidden so the checkbox
                // takes their place.
                holder1.cb_mass_message.setChecked(isSelected(Integer.valueOf(data.uid)));
                if (massViewState == 0) {
                    holder1.cb_mass_message.setVisibility(View.GONE);
                } else {
                    holder1.statusView.setVisibility(View.GONE);
                    holder1.callView.setVisibility(View.GONE);
                    holder1.cb_mass_message.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * Adapter for the two-column grid; it draws each card from room_cover and not avatar, and it
     * has no voice-sign or selection handling.
     */
    private class NearListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new NearListViewHolder2(inflater.inflate(R.layout.index_near_by_list_item2, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NearListViewHolder2) {
                NearListViewHolder2 holder1 = (NearListViewHolder2) holder;
                NearListModel.NearBean data = datas.get(position);
                holder1.data = data;

                holder1.avatarView.setImageURI(OtherUtils.getFileUrl(data.room_cover));

                // Users in a room show their room text; all others show a fixed waiting label.
                if (!"0".equals(data.in_room) && data.in_room != null && !data.in_room.isEmpty()) {
                    holder1.statusView.setText(data.in_room_text);
                } else {
                    holder1.statusView.setText("等待接通");
                }

                holder1.gender_layout.setBackgroundResource(data.gender == 2 ? R.drawable.me_gender_box_girl_bg : R.drawable.me_gender_box_boy_bg);
                holder1.tv_age.setText(String.valueOf(data.age));
                holder1.sdv_gender.setImageResource(data.gender == 2 ? R.drawable.icon_female : R.drawable.icon_male);

                holder1.distanceAndTimeView.setText(getString(R.string.distance_and_time2, TextUtils.isEmpty(data.distance_text) ? data.city : data.distance_text, data.last_online_at_text));

                holder1.nicknameView.setText(data.nickname);

                holder1.signView.setText(data.sign);
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * Response shape for the nearby list. JSONUtil.fromJSON fills these public fields from the
     * reply, and near stays null when the reply has no list.
     */
    public static class NearListModel {
        public List<NearBean> near;

        public static class NearBean {
            public String uid;
            public String nickname;
            public String avatar;
            public String sign;
            public String city;
            public String distance_text;
            public String last_online_at_text;
            public int age;
            public int live_level;
            public int wealth_level;
            public String in_room;
            public String in_room_text;
            public int gender;
            public VoiceSign voice_sign;
            public String room_cover;
            public String room_enter_cover;

            /**
             * Equality, and hashCode with it, depends only on uid, which lets getDataFromServer
             * drop users a later page repeats even when their other fields differ.
             */
            @Override
            public boolean equals(Object obj) {
                if (obj instanceof NearBean) {
                    NearBean bean = (NearBean) obj;
                    return uid.equals(bean.uid);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode() {
                return uid == null ? 0 : uid.hashCode();
            }
        }
    }
}
