/*
 * Shows a user's private photos in a three-column grid, loaded page by page from the server, and
 * lets the viewer open, unlock, select, upload or delete them. onCreate reads the target uid and
 * an optional "type" extra, then getDataFromServer fills the shared datas list that
 * PrivatePhotoAdapter binds. Taps and long presses go through listeners that read the adapter
 * position stored as the thumbnail's tag. Own photos open directly or can be deleted. Other users'
 * photos may first need a server check and a paid unlock before the viewer opens. With "type" set,
 * a tap returns the chosen photo id to the caller instead.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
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
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView.Status;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PromptPayView;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PhotoListActivity extends BaseActivity {
    /**
     * Request code for PrivatePhotoViewerActivity; onActivityResult accepts only results carrying
     * this code.
     */
    private static final int TO_PHOTO_VIEWER_ACTIVITY_REQUEST_CODE = 0x200;

    LoadMoreRecyclerView recyclerView;
    /**
     * 1-based page number. The load-more listener increments it, and pull-to-refresh and a
     * successful upload reset it to 1. A failed load decrements it again so the same page is
     * retried next time.
     */
    int pageIndex = 1;
    SwipeRefreshLayout refreshLayout;

    /**
     * Backing list for the adapter, shared by every click, result and network handler; all of them
     * index it by adapter position.
     */
    private List<Photo> datas = new ArrayList<>();
    private PrivatePhotoAdapter adapter;
    /**
     * One square LayoutParams instance that every grid cell uses; its side is a third of the
     * screen width.
     */
    private RecyclerView.LayoutParams itemParams;
    /**
     * Image-processing query strings appended to file names. The blur variant adds blurring on top
     * of the same width resize.
     */
    private String noBlurSuffix, blurSuffix;
    private User user;
    private Typeface typeface;
    private View addButton;
    /**
     * True when the uid being shown is the signed-in user. It switches off blur and the lock,
     * enables delete and the add button, and routes taps straight to the viewer.
     */
    private boolean isMyPhotoList;
    private String uid;
    /**
     * Non-null "type" extra puts the screen in selection mode: the title changes, the add button
     * hides, and a tap returns a photo id instead of opening it.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate. Together with the empty status-bar overrides further
        // down, this leaves the top inset to the spacer view sized in initView.
        custom_status_bar = false;
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops this window's content from appearing in screenshots and on non-secure
        // displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        if (mainView != null) {
            mainView.setFitsSystemWindows(false);
        }
        setWindowAttributes();
        setContentView(R.layout.activity_photo_list2);
        typeface = Typeface.createFromAsset(getAssets(), "DINCondensedBold.woff.ttf");
        initView();

        Intent intent = getIntent();
        // The uid can arrive as a long, an int or a String extra. Each lookup is tried in that
        // order while the result is still 0, and any exception from a lookup is ignored.
        long uidLong = 0;
        try {
            uidLong = intent.getLongExtra("uid", 0);
        } catch (Exception e) {
        }
        if (uidLong == 0) {
            try {
                uidLong = intent.getIntExtra("uid", 0);
            } catch (Exception e) {
            }
        }
        // A numeric uid wins; only when both numeric lookups give 0 is the String extra read, so a
        // uid of "0" can only arrive as text.
        if (uidLong != 0) {
            uid = String.valueOf(uidLong);
        } else {
            uid = intent.getStringExtra("uid");
        }
        // Without a uid there is nothing to load, so the activity closes at once and skips the
        // rest of setup.
        if (uid == null || "".equals(uid)) {
            supportFinishAfterTransition();
            return;
        }
        isMyPhotoList = uid.equals(String.valueOf(PreferenceManager.getInstance().getUserId()));
        type = getIntent().getStringExtra("type");
        // The add button appears only on the user's own list and outside selection mode.
        addButton.setVisibility(isMyPhotoList && type == null ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.title)).setText(type == null ? R.string.private_photo : R.string.select_private_photo);
        // Starts the first page load with the refresh spinner showing; the load-more footer is
        // cleared so it cannot trigger a second request meanwhile.
        refreshLayout.setRefreshing(true);
        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
        getDataFromServer();
    }

    /**
     * Copies the like state, counts and seen flag that the viewer sends back onto the matching
     * list item, then redraws just that cell.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TO_PHOTO_VIEWER_ACTIVITY_REQUEST_CODE && data != null) {
            Photo record = (Photo) data.getSerializableExtra("photo");
            if (record != null) {
                int pos = data.getIntExtra("position", -1);
                // The returned position is checked against the current list size, because a
                // refresh or delete may have shortened the list while the viewer was open.
                if (pos >= 0 && pos < datas.size()) {
                    Photo photo = datas.get(pos);
                    photo.like = record.like;
                    photo.like_count = record.like_count;
                    photo.dislike_count = record.dislike_count;
                    photo.is_seen = record.is_seen;
                    adapter.notifyItemChanged(pos);
                }
            }
        }
    }

    /**
     * Requests page pageIndex of the photo list for uid and parses the whole response into a User
     * whose photo list is that page. The response counts as a failure when
     * MySingleton.showErrorCode returns true. The spinner and load-more state are reset on
     * success, on server error and on network error.
     */
    final void getDataFromServer() {
        String url = "photo_list&page=" + pageIndex;
        if (uid != null && !uid.isEmpty()) {
            url += "&uid=" + uid;
        }
        url = ApiUtils.getApiUserInfo(url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                user = JSON.parseObject(response.toString(), User.class);
                // The list is cleared only when page 1 arrives, so old items stay visible during a
                // pull-to-refresh until the new data replaces them.
                if (pageIndex == 1) {
                    datas.clear();
                }
                Status status = Status.STATUS_NORMAL;
                List<Photo> list = user.getPhoto_list();
                if (list != null) {
                    datas.addAll(list);
                    // A page shorter than 20 items is taken as the last one. For example, 12 items
                    // sets STATUS_NO_MORE_DATA, while exactly 20 keeps STATUS_NORMAL and allows
                    // another load-more.
                    if (list.size() < 20) {
                        status = Status.STATUS_NO_MORE_DATA;
                    }
                } else {
                    status = Status.STATUS_NO_MORE_DATA;
                }
                recyclerView.setStatus(status);
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
                adapter.notifyDataSetChanged();
            } else {
                // Undoes the increment made by the load-more listener so a later scroll asks for
                // the same page again; page 1 is never decremented.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
            }
        }, error -> {
            if (pageIndex > 1) {
                pageIndex--;
            }
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        // Volley retry policy: a 5000 ms initial timeout with up to 3 retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Routes a tap. Own photos open the plain viewer. Other users' photos open the
     * burn-after-reading viewer when MyApplication.seen_burn_switch is on, and otherwise go
     * through photoView's access check.
     */
    private void click(int position) {
        if (isMyPhotoList) {
            startPhotoViewerActivity(position);
        } else {
            if (MyApplication.seen_burn_switch) {
                startViewPrivatePhotoActivity(position);
            } else {
                photoView(position);
            }
        }
    }

    /**
     * Passes the URL of every loaded photo plus the tapped index (as "id"), so the viewer can page
     * through the whole list. The "uid" extra is always the signed-in user's id, whichever list is
     * shown.
     */
    private void startPhotoViewerActivity(int position) {
        ArrayList<String> photo_list = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            photo_list.add(OtherUtils.getFileUrl(datas.get(i).getFilename()));
        }
        Intent intent = new Intent(this, PhotoViewerActivity.class);
        intent.putExtra("id", position);
        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
        intent.putStringArrayListExtra("photo_list", photo_list);
        startActivity(intent);
    }

    /**
     * Opens the private viewer for a result. The photo object and its position are sent along so
     * that onActivityResult can write the like and seen changes back to the right cell.
     */
    private void startViewPrivatePhotoActivity(int position) {
        Photo photo = datas.get(position);
        String id = String.valueOf(photo.getId());
        Intent intent = new Intent(this, PrivatePhotoViewerActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("photo", photo);
        intent.putExtra("position", position);
        intent.putExtra("showLikeLayout", true);
        // The tapped cell's thumbnail becomes the shared element named "thumb" for the transition,
        // so this relies on the cell's view holder being laid out at that position.
        PrivatePhotoViewHolder photoViewHolder = (PrivatePhotoViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        Bundle activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this, photoViewHolder.thumbView, "thumb").toBundle();
        startActivityForResult(intent, TO_PHOTO_VIEWER_ACTIVITY_REQUEST_CODE, activityOptions);
    }

    /**
     * Asks the server whether the photo may be viewed, with a loading overlay shown. If the
     * returned photo is already seen ("1"), the viewer opens. Otherwise, or when no photo is
     * returned, the server's "dialog" object drives a prompt whose non-zero choice calls consume.
     * An "err_code" of "404" shows a not-found toast.
     */
    private void photoView(int position) {
        PopLoading.getInstance()
                .setText(getString(R.string.pop_loading))
                .show(this);
        String paramers = "&from=old&expand=price&id=" + datas.get(position).getId();
        String url = ApiUtils.getApiPhotoView(paramers);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                // The overlay is hidden first in the success path, and the error lambda hides it
                // too, so it never stays up after a reply.
                PopLoading.getInstance().hide(this);
                if (!MySingleton.showErrorCode(this, response)) {
                    if (response.has("photo")) {
                        Photo photo = JSONUtil.fromJSON(response.optString("photo"), Photo.class);
                        if (TextUtils.equals("1", photo.getIs_seen())) {
                            startPhotoViewerActivity(position);
                        } else {
                            JSONObject dialog = response.optJSONObject("dialog");
                            if (dialog != null) {
                                String message = dialog.optString("title");
                                String vipMessage = dialog.optString("vip_text");
                                // The prompt's title and VIP text come from the response; its VIP
                                // button opens RechargeActivity on pager page 1.
                                PromptPayView.Builder(this).setTitle("温馨提示").setMessage(message)
                                        .setNoLongerCheckBoxStatus(false, false)
                                        .setVipMessage(vipMessage).setOnOpenVipListener(() -> {
                                    Intent intent = new Intent(PhotoListActivity.this, RechargeActivity.class);
                                    intent.putExtra("pagerPosition", 1);
                                    startActivity(intent);
                                }).setOnSelectedListener((selectId, noLonger) -> {
                                    // Choice 0 closes the prompt without buying; any other choice
                                    // goes on to consume.
                                    if (selectId == 0) {
                                        return;
                                    }
                                    consume(position);
                                }).build().show();
                            }
                        }
                    } else {
                        JSONObject dialog = response.optJSONObject("dialog");
                        if (dialog != null) {
                            String message = dialog.optString("title");
                            String vipMessage = dialog.optString("vip_text");
                            PromptPayView.Builder(this).setTitle("温馨提示").setMessage(message)
                                    .setNoLongerCheckBoxStatus(false, false)
                                    .setVipMessage(vipMessage).setOnOpenVipListener(() -> {
                                Intent intent = new Intent(PhotoListActivity.this, RechargeActivity.class);
                                intent.putExtra("pagerPosition", 1);
                                startActivity(intent);
                            }).setOnSelectedListener((selectId, noLonger) -> {
                                if (selectId == 0) {
                                    return;
                                }
                                consume(position);
                            }).build().show();
                        }
                    }
                } else {
                    String error = response.optString("err_code");
                    if ("404".equals(error)) {
                        ToastUtils.getInstance().showToast(PhotoListActivity.this, getString(R.string.photo_404));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> PopLoading.getInstance().hide(this));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Sends the unlock request for the photo at position. On success it marks the item paid
     * locally, redraws that cell and opens the viewer without reloading the list.
     */
    private void consume(int position) {
        PopLoading.getInstance()
                .setText(getString(R.string.pop_loading))
                .show(this);
        String url = ApiUtils.getApiPhotoMai("&from=old&id=" + datas.get(position).getId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                PopLoading.getInstance().hide(this);
                if (!MySingleton.showErrorCode(this, response)) {
                    datas.get(position).setPay(1);
                    adapter.notifyItemChanged(position);
                    startPhotoViewerActivity(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> PopLoading.getInstance().hide(this));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds the screen. The spacer is sized to the status bar on API 19 and later. The add
     * button, pull-to-refresh and load-more listeners are wired, and the grid's cell size and
     * image suffixes are computed from the screen width.
     */
    private void initView() {
        if (Build.VERSION.SDK_INT >= 19) {
            View view = findViewById(R.id.space);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            layoutParams.height = OtherUtils.getStatusBarHeight(this);
            view.setLayoutParams(layoutParams);
        }
        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());
        addButton = findViewById(R.id.addButton);
        addButton.setOnClickListener(view -> {
            // Uploading is allowed straight away only when speed dating is idle. Otherwise the
            // dating session is ended first and the upload starts from that callback.
            if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                uploadPhoto();
            } else {
                SpeedDatingConstants.endDating(this, () -> uploadPhoto());
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xffff4d81, 0xffffa940, 0xff00ffff, 0xff0000ff);
        refreshLayout.setOnRefreshListener(() -> {
            // Refresh restarts paging at page 1 and clears the footer status before reloading.
            pageIndex = 1;
            recyclerView.setStatus(Status.STATUS_NONE);
            getDataFromServer();
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        // View type 0 is the only type the adapter returns, so the pool can keep up to 32 recycled
        // cells for it.
        recycledViewPool.setMaxRecycledViews(0, 32);
        recyclerView.setRecycledViewPool(recycledViewPool);
        // Cells are square and a third of the screen wide. On a 1080-pixel-wide screen this gives
        // 360 × 360 cells, and both suffixes request images 360 pixels wide.
        int size = getResources().getDisplayMetrics().widthPixels / 3;
        itemParams = new RecyclerView.LayoutParams(size, size);
        blurSuffix = "?x-oss-process=image/resize,w_" + itemParams.width + "/blur,r_50,s_24/format,jpg/interlace,1";
        noBlurSuffix = "?x-oss-process=image/resize,w_" + itemParams.width;
        adapter = new PrivatePhotoAdapter();
        recyclerView.setAdapter(adapter);
        // Each load-more advances the page before fetching; the failure paths in getDataFromServer
        // step it back.
        recyclerView.setOnLoaMoreListener(() -> {
            pageIndex++;
            getDataFromServer();
        });
    }

    /**
     * Lets the user pick photos, uploads them through UploadTaskManager, then registers the
     * uploaded file names with the server. The overlay shows from the start of the upload until
     * the create request finishes or fails.
     */
    private void uploadPhoto() {
        AppHelper.pickPhotos(this, 10, true, false, (selectedList, files) -> {
            if (selectedList != null && !selectedList.isEmpty()) {
                PopLoading.getInstance()
                        .setText("正在上传")
                        .show(PhotoListActivity.this);
                UploadTaskManager.getInstance().addTask(new UploadFileTask2(selectedList), new IUploadCallback() {
                    @Override
                    public void onSuccess(int requestCode, ArrayList<UploadFile> data) {
                        // An upload that reports success with no files is treated as a failure and
                        // stops before any create request is sent.
                        if (data == null || data.isEmpty()) {
                            PopLoading.getInstance().hide(PhotoListActivity.this);
                            ToastUtils.getInstance().showToast(PhotoListActivity.this, "上传文件失败");
                            return;
                        }
                        Map<String, String> map = new HashMap<>();
                        // File names are joined with "|" and each one is followed by a separator,
                        // so files a.jpg and b.jpg become "a.jpg|b.jpg|".
                        StringBuilder builder = new StringBuilder();
                        for (UploadFile item : data) {
                            builder.append(item.getFile_name()).append("|");
                        }
                        map.put("photos", builder.toString());
                        map.put("created_in", CreateInType.PHOTO_LIST_ACTIVITY.getValue());
                        String url = ApiUtils.getApiPhotoCreate();
                        NormalPostRequest normalPostRequest = new NormalPostRequest(url, response -> {
                            PopLoading.getInstance().hide(PhotoListActivity.this);
                            if (!MySingleton.showErrorCode(PhotoListActivity.this, response)) {
                                // After the server accepts the photos, the list reloads from page
                                // 1 with the spinner showing, so the new photos appear in the
                                // order the server returns them.
                                refreshLayout.setRefreshing(true);
                                recyclerView.setStatus(Status.STATUS_NONE);
                                pageIndex = 1;
                                getDataFromServer();
                                ToastUtils.getInstance().showToast(PhotoListActivity.this, "上传成功");
                            }
                        }, error -> {
                            PopLoading.getInstance().hide(PhotoListActivity.this);
                            MySingleton.showVolleyError(PhotoListActivity.this, error);
                        }, map);
                        normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                        MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
                    }

                    @Override
                    public void onFailure(int requestCode, int error, int responseCode) {
                        PopLoading.getInstance().hide(PhotoListActivity.this);
                        ToastUtils.getInstance().showToast(PhotoListActivity.this, "图片上传失败，请重新尝试");
                    }
                });
            }
        });
    }

    /**
     * Deletes the photo at the position captured when the long-press sheet opened. After the
     * server confirms, the item is removed from datas and the adapter is told which cells moved.
     */
    private void deletePhoto(final int position) {
        Photo photo = datas.get(position);
        final String photoId = photo.id + "";
        PopLoading.getInstance().setText("正在删除").show(PhotoListActivity.this);
        String paramers = "&id=" + photoId;
        String url = ApiUtils.getApiPhotoDelete(paramers);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            PopLoading.getInstance().hide(PhotoListActivity.this);
            if (!MySingleton.showErrorCode(this, response)) {
                datas.remove(position);
                adapter.notifyItemRemoved(position);
                // Cells after the removed one are rebound as well. Each thumbnail's tag holds the
                // position it was bound at, and without rebinding, taps on the shifted cells would
                // point at the wrong photos.
                if (position < datas.size()) {
                    adapter.notifyItemRangeChanged(position, datas.size());
                } else {
                    adapter.notifyItemChanged(position);
                }
                ToastUtils.getInstance().showToast(PhotoListActivity.this, "删除成功");
            }
        }, error -> {
            MySingleton.showVolleyError(PhotoListActivity.this, error);
            PopLoading.getInstance().hide(PhotoListActivity.this);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * The status-bar hooks below are left empty, so calls to them do nothing on this screen.
     */
    @Override
    public void hideStatusBar() {

    }

    @Override
    protected void initStatusBar() {

    }

    @Override
    public void setStatusBarColor(int color) {

    }

    @Override
    public void setStatusBarStyle(int type, boolean is_translucent, boolean is_dark_bg) {

    }

    @Override
    public void showStatusBar() {

    }

    /**
     * Reads the adapter position from the thumbnail's tag. In selection mode only a photo with
     * public_at > 0 can be chosen; its id goes back to the caller as a one-element "ids" int array
     * with RESULT_OK, and any other photo only shows a toast.
     */
    private View.OnClickListener onItemClickListener = view -> {
        int position = (int) view.getTag();
        if (type != null) {
            Photo photo = datas.get(position);
            if (photo.getPublic_at() > 0) {
                int[] ids = new int[]{photo.getId()};
                Intent intent = new Intent();
                intent.putExtra("ids", ids);
                setResult(RESULT_OK, intent);
                supportFinishAfterTransition();
            } else {
                ToastUtils.getInstance().showToast(this, "请选择已审核通过的照片");
            }
        } else {
            click(position);
        }
    };

    /**
     * Only the owner gets the delete sheet; its single item calls deletePhoto for the pressed
     * position.
     */
    private View.OnLongClickListener onItemLongClickListener = view -> {
        if (isMyPhotoList) {
            int position = (int) view.getTag();
            BSheetDialog.Builder(this)
                    .addItem(1, R.string.delete)
                    .setOnItemClickListener(id -> deletePhoto(position))
                    .build()
                    .show();
        }
        // Returning true consumes the long press in every case, so the tap listener does not also
        // fire.
        return true;
    };

    /**
     * Binds datas into square grid cells. It picks blurred or plain images, lock and burn badges,
     * and like/dislike counts from each photo's fields.
     */
    private class PrivatePhotoAdapter extends RecyclerView.Adapter<PrivatePhotoViewHolder> {
        private LayoutInflater inflater = LayoutInflater.from(PhotoListActivity.this);
        /**
         * One density-independent pixel rounded to the nearest pixel; at density 3.0 this is 3.5
         * truncated to 3 px.
         */
        private int itemPadding = (int) (1 * getResources().getDisplayMetrics().density + 0.5f);

        private Drawable likeDrawableNormal = ContextCompat.getDrawable(PhotoListActivity.this, R.drawable.good_mini_normal);
        private Drawable likeDrawablePressed;
        private Drawable dislikeDrawableNormal;
        private Drawable dislikeDrawablePressed;

        PrivatePhotoAdapter() {
            // Bounds are set once here because setCompoundDrawables draws a drawable only at its
            // own bounds.
            likeDrawableNormal.setBounds(0, 0, likeDrawableNormal.getMinimumWidth(), likeDrawableNormal.getMinimumHeight());
            likeDrawablePressed = ContextCompat.getDrawable(PhotoListActivity.this, R.drawable.good_mini_press);
            likeDrawablePressed.setBounds(0, 0, likeDrawablePressed.getMinimumWidth(), likeDrawablePressed.getMinimumHeight());

            dislikeDrawableNormal = ContextCompat.getDrawable(PhotoListActivity.this, R.drawable.dislike_normal);
            dislikeDrawableNormal.setBounds(0, 0, dislikeDrawableNormal.getMinimumWidth(), dislikeDrawableNormal.getMinimumHeight());
            dislikeDrawablePressed = ContextCompat.getDrawable(PhotoListActivity.this, R.drawable.dislike_press);
            dislikeDrawablePressed.setBounds(0, 0, dislikeDrawablePressed.getMinimumWidth(), dislikeDrawablePressed.getMinimumHeight());
        }

        @Override
        public PrivatePhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PrivatePhotoViewHolder(inflater.inflate(R.layout.private_photo_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(PrivatePhotoViewHolder holder, int position) {
            // Column index inside the three-column grid. Column 0 gets no left padding and column
            // 2 gets no right padding, so cells reach the screen edges; for example, position 5
            // gives 2, the right column.
            int type = position % 3;
            if (type == 0) {
                holder.itemView.setPadding(0, itemPadding, itemPadding, itemPadding);
            } else if (type == 2) {
                holder.itemView.setPadding(itemPadding, itemPadding, 0, itemPadding);
            } else {
                holder.itemView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            }
            Photo photo = datas.get(position);
            // Owners see the plain image and no lock; others see the blurred image with the lock
            // badge.
            if (isMyPhotoList) {
                holder.thumbView.setImageURI(OtherUtils.getFileUrl(photo.getFilename() + noBlurSuffix));
                holder.lockView.setVisibility(View.GONE);
            } else {
                holder.thumbView.setImageURI(OtherUtils.getFileUrl(photo.getFilename() + blurSuffix));
                holder.lockView.setVisibility(View.VISIBLE);
            }

            // The burn badge shows only for another user's photos while the switch is on. is_seen
            // "1" picks the burnt icon and label, any other value the burn-after-reading one.
            if (MyApplication.seen_burn_switch) {
                if (isMyPhotoList) {
                    holder.fenLayout.setVisibility(View.GONE);
                } else {
                    holder.fenLayout.setVisibility(View.VISIBLE);
                    boolean isSeen = TextUtils.equals("1", photo.getIs_seen());
                    if (isSeen) {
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

            // Photos with public_at > 0 show their counts. like 0 highlights neither icon, 1
            // highlights like, and any other value highlights dislike.
            if (photo.public_at > 0) {
                holder.likeCountView.setText(String.valueOf(photo.like_count));
                holder.dislikeCountView.setText(String.valueOf(photo.dislike_count));
                if (photo.like == 0) {
                    holder.likeCountView.setCompoundDrawables(likeDrawableNormal, null, null, null);
                    holder.dislikeCountView.setCompoundDrawables(dislikeDrawableNormal, null, null, null);
                } else if (photo.like == 1) {
                    holder.likeCountView.setCompoundDrawables(likeDrawablePressed, null, null, null);
                    holder.dislikeCountView.setCompoundDrawables(dislikeDrawableNormal, null, null, null);
                } else {
                    holder.likeCountView.setCompoundDrawables(likeDrawableNormal, null, null, null);
                    holder.dislikeCountView.setCompoundDrawables(dislikeDrawablePressed, null, null, null);
                }
                holder.likeCountView.setVisibility(View.VISIBLE);
                holder.dislikeCountView.setVisibility(View.VISIBLE);
                holder.checkingFlagView.setVisibility(View.GONE);
            } else {
                // Unapproved photos hide the counts as INVISIBLE rather than GONE, so the cell
                // layout keeps its space while the checking flag shows.
                holder.likeCountView.setVisibility(View.INVISIBLE);
                holder.dislikeCountView.setVisibility(View.INVISIBLE);
                holder.checkingFlagView.setVisibility(View.VISIBLE);
            }
            // Stores the bound position for the shared click and long-click listeners; it has to
            // be rebound whenever positions shift.
            holder.thumbView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    }

    /**
     * Holds one grid cell's views. It attaches the activity-level click and long-click listeners
     * to the thumbnail once, when the holder is created.
     */
    private class PrivatePhotoViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView thumbView;
        TextView likeCountView;
        TextView dislikeCountView;
        View checkingFlagView;
        View lockView;
        View fenLayout;
        ImageView iv_fen;
        TextView tv_fen;

        PrivatePhotoViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.thumb);
            thumbView.setOnClickListener(onItemClickListener);
            thumbView.setOnLongClickListener(onItemLongClickListener);
            fenLayout = itemView.findViewById(R.id.fenLayout);
            iv_fen = itemView.findViewById(R.id.iv_fen);
            tv_fen = itemView.findViewById(R.id.tv_fen);
            likeCountView = itemView.findViewById(R.id.likeCount);
            // Both count labels use the condensed font loaded in onCreate, so the adapter must be
            // created after that font is set.
            likeCountView.setTypeface(typeface);
            dislikeCountView = itemView.findViewById(R.id.dislikeCount);
            dislikeCountView.setTypeface(typeface);
            checkingFlagView = itemView.findViewById(R.id.checkingFlag);

            lockView = itemView.findViewById(R.id.lock);
            // Every cell shares the single square itemParams instance from initView.
            itemView.setLayoutParams(itemParams);
        }
    }
}
