/*
 * Shows one user's videos in a three-column grid, fetched from the server one page at a time.
 * onCreate works out the user id and mode from the intent, then getDataFromServer fills the shared
 * datas list that PrivateVideoAdapter binds, with pageIndex tracking paging. Tapping a cell either
 * returns the chosen video id (picker mode, when a "type" extra is present) or loads the cover and
 * opens a player whose result is written back into datas. On the user's own list, a long press
 * deletes a video and the add button runs a chain: recorder, duplicate check in uploadFile, cover
 * screen, then a reload of page 1.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends BaseActivity {

    /**
     * Request code for the player; its result carries the updated like and seen state that
     * onActivityResult copies back into the list.
     */
    private static final int TO_VIDEO_PLAYER_ACTIVITY_REQUEST_CODE = 512;

    /**
     * Request codes for the recorder and the cover screen; onActivityResult dispatches on these
     * values.
     */
    public static final int VIDEO_RECORDER = 110;
    public static final int SET_COVER_REQ_CODE = 111;

    /**
     * Resolved in onCreate from a long, int or string extra; a null or empty value finishes the
     * activity before any request is made.
     */
    private String uid;
    /**
     * Only whether this is null is read: non-null switches the screen into picker mode, where a
     * tap returns a video id instead of playing it.
     */
    private String type;

    /**
     * Square cell size shared by every holder, one third of the screen width, built in initView.
     */
    private RecyclerView.LayoutParams itemParams;

    private Typeface typeface;
    /**
     * Page number starting at 1: load-more increments it, refresh and the cover result reset it to
     * 1, and a failed request steps it back so the same page is asked for again.
     */
    private int pageIndex = 1;
    /**
     * Query suffixes appended to each cover file name, built in initView from the cell width; the
     * blurred one is used for other users' lists.
     */
    private String blurSuffix;
    private String noBlurSuffix;
    /**
     * The last parsed server response; it holds the video lists and the coin balance that buyVideo
     * updates.
     */
    private User user;
    /**
     * Chooses between the public and private list fields, the title, the six-video upload cap and
     * which player opens.
     */
    private boolean mIsVideoShow;
    /**
     * Backing list for the adapter; the positions stored in cell tags and sent to the player index
     * into it.
     */
    private List<Video> datas = new ArrayList<>();
    /**
     * True when the uid equals the logged-in user's id; it enables delete, upload, unblurred
     * covers and hides the like layout in the player.
     */
    private boolean isMyVideoList;
    private View addButton;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private PrivateVideoAdapter adapter;

    /**
     * The position comes from the thumb's tag set in onBindViewHolder. In picker mode, only a
     * video with public_at > 0 is accepted, and it is returned as a one-element "ids" array with
     * RESULT_OK; any other video only shows a toast.
     */
    private View.OnClickListener onItemClickListener = v -> {
        int position = (Integer) v.getTag();
        if (type != null) {
            Video video = datas.get(position);
            if (video.getPublic_at() > 0) {
                int[] ids = new int[]{video.getId()};
                Intent data = new Intent();
                data.putExtra("ids", ids);
                setResult(RESULT_OK, data);
                supportFinishAfterTransition();
            } else {
                ToastUtils.getInstance().showToast(VideoListActivity.this, "请选择已审核通过的私密视频");
            }
        } else {
            viewVideo(position);
        }
    };

    /**
     * A delete sheet is offered only on the user's own list. Returning true consumes the long
     * press in every case, so the tap listener does not also fire afterwards.
     */
    private View.OnLongClickListener onItemLongClickListener = v -> {
        if (isMyVideoList) {
            int position = (Integer) v.getTag();
            BSheetDialog.Builder(this).addItem(1, R.string.delete).setOnItemClickListener(id -> {
                deleteVideo(position);
            }).build().show();
        }
        return true;
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        custom_status_bar = false;

        super.onCreate(savedInstanceState);

        // FLAG_SECURE stops screenshots and screen recording of this window and blanks it in the
        // recent-apps view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        if (mainView != null) {
            mainView.setFitsSystemWindows(false);
        }
        setWindowAttributes();
        setContentView(R.layout.activity_video_list);

        // Loaded before initView because each view holder applies this typeface to its count views
        // in its constructor.
        typeface = Typeface.createFromAsset(getAssets(), "DINCondensedBold.woff.ttf");

        // Must run before the intent handling below, which uses addButton, refreshLayout and
        // recyclerView.
        initView();

        Intent intent = getIntent();
        mIsVideoShow = intent.getBooleanExtra("is_video_show", false);
        // The uid extra may be passed as a long, an int or a string
        long l = 0;
        // If the extra was stored as an int, getLongExtra returns the default 0, so the int lookup
        // follows. For example, int 42 gives 0 here and then 42 from getIntExtra, so uid becomes
        // "42". A string "42" gives 0 from both lookups and is read as a string. A numeric 0 also
        // falls through to the string lookup.
        try {
            l = intent.getLongExtra("uid", 0);
        } catch (Exception ignored) {
        }
        if (l == 0) {
            try {
                l = intent.getIntExtra("uid", 0);
            } catch (Exception ignored) {
            }
        }
        if (l != 0) {
            uid = String.valueOf(l);
        } else {
            uid = intent.getStringExtra("uid");
        }

        if (uid == null || "".equals(uid)) {
            supportFinishAfterTransition();
            return;
        }

        // Compared as strings, so a uid that arrived as a long, an int or text all match the same
        // stored user id.
        isMyVideoList = uid.equals(String.valueOf(PreferenceManager.getInstance().getUserId()));
        type = getIntent().getStringExtra("type");

        // Uploading is offered only on the user's own list outside picker mode.
        addButton.setVisibility(isMyVideoList && type == null ? View.VISIBLE : View.GONE);

        TextView titleView = (TextView) findViewById(R.id.title);
        if (type == null) {
            titleView.setText(R.string.private_video);
        } else {
            titleView.setText(R.string.select_private_video);
        }
        // This second block decides the final title: in browse mode it depends on mIsVideoShow,
        // and in picker mode it is the selection title.
        if (type == null) {
            titleView.setText(mIsVideoShow ? R.string.video_show : R.string.private_video);
        } else {
            titleView.setText(R.string.select_private_video);
        }
        // setRefreshing(true) only shows the spinner and does not call the refresh listener, so
        // the first page is requested directly here.
        refreshLayout.setRefreshing(true);
        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
        getDataFromServer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned video's like state, counts and seen flag are copied into the existing item
        // rather than replacing it. The position is bounds-checked first, because the list may
        // have been refreshed while the player was open.
        if (requestCode == TO_VIDEO_PLAYER_ACTIVITY_REQUEST_CODE) {
            if (data == null) {
                return;
            }
            Video video = (Video) data.getSerializableExtra("video");
            if (video == null) {
                return;
            }
            int position = data.getIntExtra("position", -1);
            if (position < 0 || position >= datas.size()) {
                return;
            }
            Video video1 = datas.get(position);
            video1.like = video.like;
            video1.like_count = video.like_count;
            video1.dislike_count = video.dislike_count;
            video1.is_seen = video.is_seen;
            adapter.notifyItemChanged(position);
        } else if (requestCode == VIDEO_RECORDER) {
            if (data == null || data.getExtras() == null) {
                return;
            }
            if (data.getExtras().getString("local_path") != null) {
                uploadFile(data.getExtras().getString("local_path"));
            } else {
                Intent intent = new Intent(this, VideoSetCoverActivity.class);
                intent.putExtra("path", data.getExtras().getString("path"));
                intent.putExtra("is_video_show", mIsVideoShow);
                startActivityForResult(intent, SET_COVER_REQ_CODE);
            }
        } else if (requestCode == SET_COVER_REQ_CODE) {
            pageIndex = 1;
            refreshLayout.setRefreshing(true);
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
        }
    }

    /**
     * Before anything is uploaded, the server is asked whether a file with the name that
     * UploadFileTask2.getFileName derives from the path already exists. If "exist" is 0, the cover
     * screen opens with the local path; any other value shows a toast; if the key is absent,
     * nothing happens. The retry policy uses a 5000 ms timeout, 3 retries and a backoff multiplier
     * of 1.0.
     */
    private void uploadFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            ToastUtils.getInstance().showToast(VideoListActivity.this, "文件不存在或已被损坏");
            return;
        }
        String url = ApiUtils.getApiFileCheck("&path=" + UploadFileTask2.getFileName("user", path));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response1 -> {
            if (MySingleton.showErrorCode(VideoListActivity.this, response1)) {
                return;
            }
            if (response1.has("exist")) {
                int flag = response1.optInt("exist");
                if (flag == 0) {
                    Intent intent = new Intent(VideoListActivity.this, VideoSetCoverActivity.class);
                    intent.putExtra("local_path", path);
                    intent.putExtra("is_video_show", mIsVideoShow);
                    startActivityForResult(intent, SET_COVER_REQ_CODE);
                } else {
                    ToastUtils.getInstance().showToast(VideoListActivity.this, "已经上传过了，请勿重复上传");
                }
            }
        }, error -> MySingleton.showVolleyError(VideoListActivity.this, error));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * One request returns the gender, coins and one video list field. For example, page 2 of a
     * private list for uid 42 gives "gender|coins|video_list&page=2&uid=42".
     */
    private void getDataFromServer() {
        String params = "gender|coins|";
        params += mIsVideoShow ? "public_video_list" : "video_list";
        params += "&page=" + pageIndex;
        if (uid != null && !uid.isEmpty()) {
            params += "&uid=" + uid;
        }
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest2 = new JsonObjectRequest(url, null, response -> {
            // A server error code is handled like a network error: pageIndex steps back unless it
            // is already 1, and both loading indicators stop.
            if (MySingleton.showErrorCode(VideoListActivity.this, response)) {
                if (pageIndex > 1) {
                    pageIndex -= 1;
                }
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
                return;
            }
            // The whole response is parsed as a User, and the list field is picked by
            // mIsVideoShow.
            user = JSON.parseObject(response.toString(), User.class);
            // Page 1 clears the list first, so a refresh replaces the items instead of appending
            // duplicates.
            if (pageIndex == 1) {
                datas.clear();
            }
            LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
            List<Video> tempList;
            if (mIsVideoShow) {
                tempList = user.getPublic_video_list();
            } else {
                tempList = user.getVideo_list();
            }
            if (tempList != null) {
                datas.addAll(tempList);
                // A page with fewer than 20 items, or no list at all, ends paging. For example, 20
                // items keep load-more active, while 7 items set STATUS_NO_MORE_DATA.
                if (tempList.size() < 20) {
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                }
            } else {
                status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
            }
            recyclerView.setStatus(status);
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
            // A full notify is used because page 1 may have replaced every item.
            adapter.notifyDataSetChanged();
        }, error -> {
            if (pageIndex > 1) {
                pageIndex -= 1;
            }
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        jsonObjectRequest2.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest2);
    }

    private void viewVideo(final int position) {
        toVideoViewerActivity(position);
    }

    /**
     * Pays for the video by id. On success, it sets the coin balance from the returned coin_log,
     * marks the video as paid, redraws its cell and opens the viewer. The viewer path hides the
     * loading popup once the cover load has finished or failed.
     */
    private void buyVideo(final int position) {
        final Video video = datas.get(position);
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String apiUrl = ApiUtils.getApiVideoPay("&id=" + video.getId());
        JsonObjectRequest videoPayRequest = new JsonObjectRequest(apiUrl, null, response -> {
            if (MySingleton.showErrorCode(VideoListActivity.this, response)) {
                PopLoading.getInstance().hide(VideoListActivity.this);
                return;
            }
            Coin_log coin_log = JSON.parseObject(response.opt("coin_log").toString(), Coin_log.class);
            if (coin_log == null) return;
            user.setCoins(coin_log.getHas_coins());
            video.setPay(1);
            adapter.notifyItemChanged(position);
            toVideoViewerActivity(position);
        }, error -> {
            MySingleton.showVolleyError(VideoListActivity.this, error);
            PopLoading.getInstance().hide(VideoListActivity.this);
        });
        // Zero retries, so a payment request is not sent again after a timeout.
        videoPayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(videoPayRequest);
    }

    /**
     * The cover is fetched first, and the player opens only once it has loaded; a failed load
     * hides the popup and shows a toast instead. The player opens with a shared-element transition
     * from the cell's thumb, named "cover".
     */
    private void toVideoViewerActivity(int position) {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        Video video = datas.get(position);
        String url = OtherUtils.getFileUrl(video.getCover_filename());
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                PopLoading.getInstance().hide(VideoListActivity.this);
                ToastUtils.getInstance().showToast(VideoListActivity.this, "图片加载失败");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                PopLoading.getInstance().hide(VideoListActivity.this);
                PrivateVideoViewHolder viewHolder = (PrivateVideoViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(VideoListActivity.this, viewHolder.thumbView, "cover").toBundle();
                Intent intent;
                boolean isSelf = TextUtils.equals(uid, "" + PreferenceManager.getInstance().getUserId());
                // Another user's private list opens PrivateVideoPlayerActivity; the user's own
                // list, or any video-show list, opens VideoPlayerActivity.
                if (!mIsVideoShow && !isSelf) {
                    intent = new Intent(VideoListActivity.this, PrivateVideoPlayerActivity.class);
                } else {
                    intent = new Intent(VideoListActivity.this, VideoPlayerActivity.class);
                }
                intent.putExtra("video", video);
                // The position is sent so the returned video can be matched back to its item in
                // onActivityResult.
                intent.putExtra("position", position);
                intent.putExtra("showLikeLayout", !isMyVideoList);
                startActivityForResult(intent, TO_VIDEO_PLAYER_ACTIVITY_REQUEST_CODE, options);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * The status-bar hooks of BaseActivity are no-ops here; initView instead sizes a toolbar
     * backdrop to cover the status bar area.
     */
    @Override
    public void setStatusBarColor(int id) {

    }

    @Override
    public void setStatusBarStyle(int color, boolean transparent_bg, boolean font_dark_color) {

    }

    @Override
    public void showStatusBar() {

    }

    @Override
    public void hideStatusBar() {

    }

    @Override
    protected void initStatusBar() {

    }

    private void initView() {
        // On KitKat and later, the toolbar background is set to the status bar height, so it fills
        // the area behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View background = findViewById(R.id.toolbar_background);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) background.getLayoutParams();
            params.height = OtherUtils.getStatusBarHeight(this);
            background.setLayoutParams(params);
        }

        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());

        addButton = findViewById(R.id.addButton);
        addButton.setOnClickListener(v -> {
            // Recording starts right away only while speed dating is idle; otherwise endDating
            // runs first and starts the upload in its callback. On the video-show list, the upload
            // is refused when exactly 6 items are loaded.
            if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                if (mIsVideoShow) {
                    if (datas.size() == 6) {
                        ToastUtils.getInstance().showToast("最多可以上传6个视频");
                        return;
                    } else {
                        uploadVideo();
                    }
                } else {
                    uploadVideo();
                }
            } else {
                SpeedDatingConstants.endDating(VideoListActivity.this, () -> uploadVideo());
            }

        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(0xffff4d81, 0xffffa940, 0xff00ffff, 0xff0000ff);
        // Pull-to-refresh restarts from page 1 and resets the footer status before loading.
        refreshLayout.setOnRefreshListener(() -> {
            pageIndex = 1;
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
        });

        recyclerView = (LoadMoreRecyclerView) findViewById(R.id.recycler_view);
        // Three columns; the recycled pool for view type 0, the adapter's only type, holds up to
        // 32 cells.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        recycledViewPool.setMaxRecycledViews(0, 4 * 8);
        recyclerView.setRecycledViewPool(recycledViewPool);

        // Example: a screen 1080 px wide gives 360 px square cells, and the covers are requested
        // at a width of 360.
        int widthSize = getResources().getDisplayMetrics().widthPixels / 3;
        itemParams = new RecyclerView.LayoutParams(widthSize, widthSize);
        blurSuffix = "?x-oss-process=image/resize,w_" + itemParams.width + "/blur,r_50,s_24/format,jpg/interlace,1";
        noBlurSuffix = "?x-oss-process=image/resize,w_" + itemParams.width;
        adapter = new PrivateVideoAdapter();
        recyclerView.setAdapter(adapter);
        // The page number is advanced before the request; getDataFromServer steps it back if the
        // request fails.
        recyclerView.setOnLoaMoreListener(() -> {
            pageIndex++;
            getDataFromServer();
        });
    }

    /**
     * Creates an empty temporary .mp4 in the video cache directory and passes its path to the
     * recorder. The result arrives in onActivityResult under VIDEO_RECORDER. If the file cannot be
     * created, a toast is shown and no recording starts.
     */
    private void uploadVideo() {
        try {
            File file = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir()));
            BeautyCaptureVideoActivity.start(VideoListActivity.this, file.getAbsolutePath(), VIDEO_RECORDER, "");
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.getInstance().showToast(VideoListActivity.this, "无法创建视频文件，请检查存储空间");
        }
    }

    /**
     * The position is the one captured at the long press. The item leaves datas only after the
     * server confirms, and the following cells are rebound so their tags match their new
     * positions. For example, removing position 2 of 5 shifts the old positions 3 and 4 down to 2
     * and 3.
     */
    private void deleteVideo(final int position) {
        Video video = datas.get(position);
        PopLoading.getInstance().setText("正在删除").show(this);
        String url = ApiUtils.getApiVideoDelete("&id=" + video.id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            PopLoading.getInstance().hide(VideoListActivity.this);
            if (MySingleton.showErrorCode(VideoListActivity.this, response)) {
                return;
            }
            datas.remove(position);
            adapter.notifyItemRemoved(position);
            if (position < datas.size()) {
                adapter.notifyItemRangeChanged(position, datas.size());
            } else {
                adapter.notifyItemChanged(position);
            }
            ToastUtils.getInstance().showToast(VideoListActivity.this, "删除成功");
        }, error -> {
            MySingleton.showVolleyError(VideoListActivity.this, error);
            PopLoading.getInstance().hide(VideoListActivity.this);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Binds datas into square grid cells with a single view type. The four like and dislike
     * drawables are loaded once here, and their bounds are set, because setCompoundDrawables draws
     * a drawable using its own bounds.
     */
    private class PrivateVideoAdapter extends RecyclerView.Adapter<PrivateVideoViewHolder> {

        private LayoutInflater inflater;
        private Drawable likeDrawableNormal;
        private Drawable likeDrawablePressed;
        private Drawable dislikeDrawableNormal;
        private Drawable dislikeDrawablePressed;
        private int itemPadding;

        PrivateVideoAdapter() {
            inflater = LayoutInflater.from(VideoListActivity.this);
            // One dp rounded to pixels. For example, a density of 2.75 gives 3.25, which truncates
            // to 3 px.
            itemPadding = (int) (getResources().getDisplayMetrics().density * 1 + 0.5f);
            likeDrawableNormal = ContextCompat.getDrawable(VideoListActivity.this, R.drawable.good_mini_normal);
            likeDrawableNormal.setBounds(0, 0, likeDrawableNormal.getMinimumWidth(), likeDrawableNormal.getMinimumHeight());
            likeDrawablePressed = ContextCompat.getDrawable(VideoListActivity.this, R.drawable.good_mini_press);
            likeDrawablePressed.setBounds(0, 0, likeDrawablePressed.getMinimumWidth(), likeDrawablePressed.getMinimumHeight());
            dislikeDrawableNormal = ContextCompat.getDrawable(VideoListActivity.this, R.drawable.dislike_normal);
            dislikeDrawableNormal.setBounds(0, 0, dislikeDrawableNormal.getMinimumWidth(), dislikeDrawableNormal.getMinimumHeight());
            dislikeDrawablePressed = ContextCompat.getDrawable(VideoListActivity.this, R.drawable.dislike_press);
            dislikeDrawablePressed.setBounds(0, 0, dislikeDrawablePressed.getMinimumWidth(), dislikeDrawablePressed.getMinimumHeight());
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public PrivateVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PrivateVideoViewHolder(inflater.inflate(R.layout.private_video_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(PrivateVideoViewHolder holder, int position) {
            // Padding depends on the column: the left column has no left padding, the right column
            // has no right padding, and the middle column is padded on both sides. For example,
            // position 5 has mod 2, so it is in the right column.
            int mod = position % 3;
            if (mod == 0) {
                holder.itemView.setPadding(0, itemPadding, itemPadding, itemPadding);
            } else if (mod == 2) {
                holder.itemView.setPadding(itemPadding, itemPadding, 0, itemPadding);
            } else {
                holder.itemView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            }


            Video video = datas.get(position);

            // The user's own covers are loaded unblurred; other users' covers get the blur suffix.
            if (isMyVideoList) {
                holder.thumbView.setImageURI(OtherUtils.getFileUrl(video.getCover_filename() + noBlurSuffix));
            } else {
                holder.thumbView.setImageURI(OtherUtils.getFileUrl(video.getCover_filename() + blurSuffix));
            }
            // The length is divided by 1000 before formatting, and a length of 0 or less shows
            // "00:00".
            holder.timeView.setText(video.getLength() > 0 ? OtherUtils.getTimeStr2(video.getLength() / 1000) : "00:00");

            // The burn badge appears only when the global switch is on and the list belongs to
            // another user; an is_seen value of "1" selects the burned image and label.
            if (MyApplication.seen_burn_switch) {
                if (isMyVideoList) {
                    holder.fenLayout.setVisibility(View.GONE);
                } else {
                    holder.fenLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.equals("1", video.getIs_seen())) {
                        holder.iv_fen.setImageResource(R.drawable.fen_xiaohui);
                        holder.tv_fen.setText("已焚毁");
                    } else {
                        holder.iv_fen.setImageResource(R.drawable.fen_huo);
                        holder.tv_fen.setText("阅后即焚");
                    }
                }
            } else {
                holder.fenLayout.setVisibility(View.GONE);
            }

            // A video with public_at > 0 shows its like and dislike counts; any other video shows
            // the checking flag instead. A like value of 0 highlights neither icon, 1 highlights
            // like, and any other value highlights dislike.
            if (video.public_at > 0) {
                holder.likeCountView.setText(String.valueOf(video.like_count));
                holder.dislikeCountView.setText(String.valueOf(video.dislike_count));

                if (video.like == 0) {
                    holder.likeCountView.setCompoundDrawables(likeDrawableNormal, null, null, null);
                    holder.dislikeCountView.setCompoundDrawables(dislikeDrawableNormal, null, null, null);
                } else if (video.like == 1) {
                    holder.likeCountView.setCompoundDrawables(likeDrawablePressed, null, null, null);
                    holder.dislikeCountView.setCompoundDrawables(dislikeDrawableNormal, null, null, null);
                } else {
                    holder.likeCountView.setCompoundDrawables(likeDrawableNormal, null, null, null);
                    holder.dislikeCountView.setCompoundDrawables(dislikeDrawablePressed, null, null, null);
                }

                holder.likeCountView.setVisibility(View.VISIBLE);
                holder.dislikeCountView.setVisibility(View.VISIBLE);
                holder.checkingFlagView.setVisibility(View.GONE);

                // On the video-show list, the counts and the live background stay hidden even for
                // public videos.
                if (mIsVideoShow) {
                    holder.likeCountView.setVisibility(View.INVISIBLE);
                    holder.dislikeCountView.setVisibility(View.INVISIBLE);
                    holder.liveBg.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.likeCountView.setVisibility(View.INVISIBLE);
                holder.dislikeCountView.setVisibility(View.INVISIBLE);
                holder.checkingFlagView.setVisibility(View.VISIBLE);
            }

            // The click and long-click listeners read this tag to find the item, so it must be
            // reset on every bind.
            holder.thumbView.setTag(position);

        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * Each holder gets the shared tap and long-press listeners once, when it is created; the
     * position is supplied later through the thumb's tag. Every cell uses the shared square layout
     * params.
     */
    private class PrivateVideoViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView thumbView;
        TextView timeView;
        TextView likeCountView;
        TextView dislikeCountView;
        View liveBg;
        View checkingFlagView;

        View fenLayout;
        ImageView iv_fen;
        TextView tv_fen;

        PrivateVideoViewHolder(View itemView) {
            super(itemView);

            thumbView = (SimpleDraweeView) itemView.findViewById(R.id.thumb);
            thumbView.setOnClickListener(onItemClickListener);
            thumbView.setOnLongClickListener(onItemLongClickListener);
            timeView = (TextView) itemView.findViewById(R.id.time);
            likeCountView = (TextView) itemView.findViewById(R.id.likeCount);
            likeCountView.setTypeface(typeface);
            dislikeCountView = (TextView) itemView.findViewById(R.id.dislikeCount);
            dislikeCountView.setTypeface(typeface);
            liveBg = itemView.findViewById(R.id.live_bg);
            checkingFlagView = itemView.findViewById(R.id.checkingFlag);

            fenLayout = itemView.findViewById(R.id.fenLayout);
            iv_fen = (ImageView) itemView.findViewById(R.id.iv_fen);
            tv_fen = (TextView) itemView.findViewById(R.id.tv_fen);

            itemView.setLayoutParams(itemParams);
        }
    }
}
