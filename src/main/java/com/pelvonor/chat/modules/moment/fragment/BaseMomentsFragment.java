/*
 * Shows a paged, pull-to-refresh list of moments fetched from the server, optionally preceded by a
 * banner, and lets the user save or share the images of one moment. Arguments read in onCreate set
 * the tag, group and banner code that shape each request. initView wires refresh and load-more to
 * getDataFromServer, which tracks mCurrentPage and rolls it back when a later page fails. Sharing
 * runs from shareMoment to the bottom-sheet dialog to onClick, which records the target in
 * mShareTo and starts a one-at-a-time download queue that ends in pictureDownloadSuc. Subclasses
 * supply the layout, which must contain the view ids looked up in initView.
 */
package com.pelvonor.chat.modules.moment.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.laolaiyue.dating.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.PhotoBigViewerActivity;
import com.pelvonor.chat.modules.moment.MomentClickListener;
import com.pelvonor.chat.modules.moment.adapter.MomentsAdapter;
import com.pelvonor.chat.modules.moment.model.Moment;
import com.pelvonor.chat.modules.moment.model.MomentResponse;
import com.pelvonor.chat.modules.moment.model.MomentTag;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public abstract class BaseMomentsFragment extends BaseFragment implements MomentClickListener, View.OnClickListener {
    protected View mContentView;
    private MomentsAdapter mAdapter;

    private LoadMoreRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressBar;
    /**
     * One-based page number sent with each list request; refresh resets it to 1, load-more
     * increments it before requesting, and failed later pages step it back.
     */
    private int mCurrentPage = 1;
    private String mDataGroup;
    private String mBannerCode;

    private TextView mTvNoData;

    /**
     * Moment chosen in shareMoment; downloadPictures and tick read it later, so it must be set
     * before the dialog's buttons are handled.
     */
    private Moment mShareMoment;
    /**
     * Queue of image URLs still to fetch; download always takes the last entry and removes it once
     * that image is saved or given up on.
     */
    private List<String> mPhotosToDownload;
    private static final int MAX_RETRY_COUNT = 5;
    /**
     * Failed attempts for the image currently at the end of the queue; reset to zero whenever that
     * image finishes or is skipped.
     */
    private int mDownloadFailTryCount = 0;

    /**
     * Replaced by a fresh dialog on each share, so onClick always dismisses the most recently
     * shown one.
     */
    private BottomSheetDialog mShareDialog;
    private static final int SHARE_DOWNLOAD = 0;
    private static final int SHARE_TO_QQ = 1;
    private static final int SHARE_TO_QZONE = 2;
    private static final int SHARE_TO_WECHAT = 3;
    private static final int SHARE_TO_MOMENT = 4;
    private ArrayList<String> mLocalImgPaths;
    /**
     * Share target picked in onClick; download reads it to decide whether a cached file may be
     * reused, and pictureDownloadSuc reads it to decide on the save toast.
     */
    private int mShareTo = SHARE_DOWNLOAD;

    private MomentTag mMomentTag;

    /**
     * When true, initView calls lazyLoad right after the views are set up.
     */
    private boolean mInitFirst = false;

    /**
     * Copies optional arguments into fields; absent keys leave the defaults: no tag, no group, no
     * banner and no eager load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null){
            if (arguments.containsKey("init_first")){
                mInitFirst = arguments.getBoolean("init_first");
            }
            if (arguments.containsKey("tag")){
                mMomentTag = (MomentTag) arguments.getSerializable("tag");
            }
            if (arguments.containsKey("banner_code")){
                mBannerCode = arguments.getString("banner_code");
            }
            if (arguments.containsKey("data_group")){
                mDataGroup = arguments.getString("data_group");
            }
        }
    }

    /**
     * Inflates and initialises the view only once per fragment instance and returns the same view
     * on later calls, so the adapter and its items are kept when the fragment's view is created
     * again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null){
            mContentView = inflater.inflate(getLayoutId(), container, false);
            mLocalImgPaths = new ArrayList<>();
            initView();
        }else {
            //移除可能处于父视图的本身
            ViewGroup viewGroup = (ViewGroup) mContentView.getParent();
            // A view that still has a parent cannot be attached again, so it is detached from its
            // old container first.
            if (viewGroup != null){
                viewGroup.removeView(mContentView);
            }
        }
        return mContentView;
    }

    protected abstract int getLayoutId();

    protected abstract void setupView();

    /**
     * setupView runs before the lookups below so a subclass can prepare its own views first; the
     * layout must then provide tv_no_data, progress_bar, refreshlayout and recyclerview.
     */
    private void initView() {
        setupView();

        mTvNoData = mContentView.findViewById(R.id.tv_no_data);
        mProgressBar = mContentView.findViewById(R.id.progress_bar);

        mSwipeRefreshLayout = mContentView.findViewById(R.id.refreshlayout);
        mSwipeRefreshLayout.setColorSchemeColors(0xffff4d81, 0xffffa940, 0xff00ffff, 0xff0000ff);
        // Pull-to-refresh always restarts from page 1, which the response handler treats as a
        // replacement rather than an append.
        mSwipeRefreshLayout.setOnRefreshListener(()->{
            mCurrentPage = 1;
            getDataFromServer();
        });
        mSwipeRefreshLayout.setEnabled(true);

        mRecyclerView = mContentView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mAdapter = new MomentsAdapter(getContext(), new ArrayList<>(), null);
        mAdapter.setMomentClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // Load-more bumps the page before requesting; if that page fails, the handlers decrement
        // it so the next scroll asks for the same page again.
        mRecyclerView.setOnLoaMoreListener(()->{
            mCurrentPage++;
            getDataFromServer();
        });

        if (mInitFirst) lazyLoad();
    }

    /**
     * With a banner code the banner is fetched first and the list afterwards; otherwise the list
     * is fetched directly.
     */
    @Override
    protected void innerLazyLoad() {
        if (TextUtils.isEmpty(mBannerCode)){
            getDataFromServer();
        }else {
            getBannerFromServer();
        }
    }

    private void getBannerFromServer() {
        String api = "ad_list";
        if (!TextUtils.isEmpty(mBannerCode)) api = "ad_list&code=" + mBannerCode;
        String url = ApiUtils.getApiUserInfo(api);
        // Only the first banner in the response is shown; an empty or missing list leaves the
        // adapter's banner unchanged.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, jsonObject -> {
            if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                Ad_list ad_list = JSONUtil.fromJSON(jsonObject, Ad_list.class);
                List<Ad_list.AdListBean> ad_list1 = ad_list.getAd_list();
                if (ad_list1 != null && ad_list1.size() > 0){
                    mAdapter.refreshBanner(ad_list1.get(0));
                }
            }
            // The list request follows in both the success and the error handler, so a failed
            // banner never blocks the moments from loading.
            getDataFromServer();
        }, error -> {
            getDataFromServer();
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Builds the query from the current page plus the optional tag id and group, e.g. page 2 with
     * tag 5 and group g gives "&page=2&type_id=5&group=g".
     */
    private void getDataFromServer() {
        String newParams = "&page=" + mCurrentPage;
        if (mMomentTag != null){
            newParams += "&type_id=" + mMomentTag.getId();
        }
        if (!TextUtils.isEmpty(mDataGroup)){
            newParams += "&group=" + mDataGroup;
        }

        String url = ApiUtils.getMaterialContent(newParams);
        // Page captured at send time, so the handler can tell which page this response belongs to
        // even after mCurrentPage has moved on.
        final int requestPage = mCurrentPage;
        JsonObjectRequest request = new JsonObjectRequest(url, null, jsonObject -> {
            // A load-more that finished after a refresh is dropped.
            if (requestPage > 1 && requestPage != mCurrentPage) return;
            mRecyclerView.loadingComplete();
            mSwipeRefreshLayout.setRefreshing(false);
            mProgressBar.setVisibility(View.GONE);
            mTvNoData.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);

            // Starts as NONE, is chosen below from the outcome and is applied once at the end.
            LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NONE;
            if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                MomentResponse momentResponse = JSON.parseObject(jsonObject.toString(), MomentResponse.class);
                if (momentResponse != null){
                    List<Moment> moments = momentResponse.getInfo();
                    if (moments != null && moments.size() > 0){
                        mAdapter.refresh(requestPage == 1, moments);

                        // More than nine items counts as a full page with more to come: 10 items
                        // gives NORMAL, while 7 items gives NO_MORE_DATA and stops further
                        // load-more.
                        status = moments.size() > 9 ? LoadMoreRecyclerView.Status.STATUS_NORMAL : LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    } else if (requestPage == 1) {
                        // An empty first page shows the no-data text; an empty later page keeps
                        // status NONE and the existing items.
                        mTvNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (requestPage == 1){
                        status = LoadMoreRecyclerView.Status.STATUS_NONE;
                        mTvNoData.setVisibility(View.VISIBLE);
                    }else {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    }
                }
            } else {
                // When the server reports an error code, page 1 just clears the status, while a
                // later page is rolled back: failing on page 3 sets mCurrentPage to 2, and the
                // next load-more asks for 3 once more.
                if (requestPage == 1){
                    status = LoadMoreRecyclerView.Status.STATUS_NONE;
                } else {
                    mCurrentPage--;
                    status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                }
            }
            mRecyclerView.setStatus(status);
        }, error -> {
            mSwipeRefreshLayout.setRefreshing(false);
            // Any successful response hides the progress bar, so this branch swaps it for the
            // no-data text only when no earlier request has succeeded.
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.setVisibility(View.GONE);
                mTvNoData.setVisibility(View.VISIBLE);
            }
            // Unlike the success handler, this path does not compare requestPage, so it steps back
            // whatever page is current, never below 1.
            if (mCurrentPage > 1) mCurrentPage--;
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            mRecyclerView.loadingComplete();
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Each share button records its target and closes the dialog; every click other than cancel
     * then starts the download, whichever target was chosen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_cancel:
                mShareDialog.dismiss();
                break;
            case R.id.share_to_wechat:
                mShareTo = SHARE_TO_WECHAT;
                mShareDialog.dismiss();
                break;
            case R.id.share_to_moments:
                mShareTo = SHARE_TO_MOMENT;
                mShareDialog.dismiss();
                break;
            case R.id.share_to_qq:
                mShareTo = SHARE_TO_QQ;
                mShareDialog.dismiss();
                break;
            case R.id.share_to_qzone:
                mShareTo = SHARE_TO_QZONE;
                mShareDialog.dismiss();
                break;
            case R.id.share_save:
                mShareTo = SHARE_DOWNLOAD;
                mShareDialog.dismiss();
                break;
        }

        if (view.getId() != R.id.tv_cancel) downloadPictures();
    }

    /**
     * 下载图片的方法
     */
    private void downloadPictures() {
        if (mLocalImgPaths == null) mLocalImgPaths = new ArrayList<>();
        mLocalImgPaths.clear();
        // The paths list is cleared before this check, so a moment without images leaves it empty
        // and returns without showing the loading popup.
        if (mShareMoment == null || mShareMoment.getImage() == null || mShareMoment.getImage().size() == 0) return;
        PopLoading.getInstance().setText(mShareTo == SHARE_DOWNLOAD ? "图片保存中" : "加载中...").show(getActivity());
        if (mPhotosToDownload == null) {
            mPhotosToDownload = new ArrayList<>();
        }
        mPhotosToDownload.clear();

        // Copies the URLs into a separate list, so removing them from the queue leaves the
        // moment's own list untouched.
        for (int i = 0; i < mShareMoment.getImage().size(); i++) {
            mPhotosToDownload.add(mShareMoment.getImage().get(i));
        }
        download();
    }

    /**
     * Fetches one image per call, always the last URL in the queue, and continues through
     * downloadDone or the error handler, so images are processed from the end of the list
     * backwards and mLocalImgPaths ends up in reverse order.
     */
    private void download() {
        if (mPhotosToDownload == null || mPhotosToDownload.size() == 0) return;
        String url = mPhotosToDownload.get(mPhotosToDownload.size() - 1);
        // The name is the md5 of the URL plus ".jpg", so the same URL always maps to the same file
        // in the save directory.
        String fileName = OtherUtils.md5_code(url);
        String fullName = AppHelper.getSaveImagePathDir() + fileName + ".jpg";
        // Every target except SHARE_TO_MOMENT reuses an existing file at that path;
        // SHARE_TO_MOMENT always downloads again.
        if (mShareTo != SHARE_TO_MOMENT){
            File saveFile = new File(fullName);
            if (saveFile.exists()) {
                //已缓存过的 不需要下载
                downloadDone(fullName);
                return;
            }
        }

        OkHttpUtils.get()
                .url(OtherUtils.getFileUrl(url))
                .build()
                .execute(new FileCallBack(AppHelper.getSaveImagePathDir(), fileName + ".jpg") {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The check runs before the increment, so an image is retried while the
                        // count is 0 through 5: six retries, seven attempts in all, before it is
                        // skipped.
                        if (mDownloadFailTryCount <= MAX_RETRY_COUNT) {
                            mDownloadFailTryCount++;
                            download();
                        } else {
                            mDownloadFailTryCount = 0;
                            // A skipped image leaves the queue without adding a path, so it is
                            // left out of the media scan, and if every image fails mLocalImgPaths
                            // stays empty.
                            mPhotosToDownload.remove(mPhotosToDownload.size() - 1);
                            if (mPhotosToDownload.size() == 0) {
                                //所有图片下载完成
                                pictureDownloadSuc();
                            } else {
                                //还有图片未下载
                                download();
                            }
                        }
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        downloadDone(fullName);
                    }
                });
    }

    /**
     * Shared by the cache-hit path and the successful download: records the saved path, pops the
     * finished URL and either finishes or starts the next image.
     */
    private void downloadDone(String fullName){
        mDownloadFailTryCount = 0;
        mLocalImgPaths.add(fullName);
        mPhotosToDownload.remove(mPhotosToDownload.size() - 1);
        if (mPhotosToDownload.size() == 0) {
            //所有图片下载完成
            pictureDownloadSuc();
        } else {
            //还有图片未下载
            download();
        }
    }

    /**
     * 所有的图片下载成功
     */
    private void pictureDownloadSuc() {
        // Runs once the queue is empty, whether or not any image was saved.
        PopLoading.getInstance().hide(getActivity());
        refreshGrally();

        // Only the save target gets a toast, and an empty path list means every image failed.
        if (mShareTo == SHARE_DOWNLOAD) ToastUtils.getInstance().showToast(mLocalImgPaths.isEmpty() ? "图片保存失败" : "图片保存成功");
    }

    /**
     * 刷新相册
     */
    private void refreshGrally() {
        // Sends one scanner broadcast per saved file so the files become visible to the device's
        // media store.
        if (mLocalImgPaths != null) {
            for (String path : mLocalImgPaths) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File f = new File(path);
                Uri uri = Uri.fromFile(f);
                intent.setData(uri);
                getContext().sendBroadcast(intent);
            }
        }
    }

    /**
     * Called from the adapter's share action: remembers the moment and opens the target picker.
     */
    @Override
    public void shareMoment(Moment moment) {
        mShareMoment = moment;
        showShareDialog();
    }

    private void showShareDialog() {
        mShareDialog = new BottomSheetDialog(getContext());
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.share_layout, null);
        TextView tv_save = contentView.findViewById(R.id.tv_save);
        tv_save.setText("批量存图");
        mShareDialog.setContentView(contentView);

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.share_to_wechat).setOnClickListener(this);
        contentView.findViewById(R.id.share_to_moments).setOnClickListener(this);
        contentView.findViewById(R.id.share_to_qq).setOnClickListener(this);
        contentView.findViewById(R.id.share_to_qzone).setOnClickListener(this);
        contentView.findViewById(R.id.share_save).setOnClickListener(this);

        // The bottom sheet's container gets a transparent background so only the inflated layout's
        // own background shows.
        mShareDialog.getWindow().findViewById(com.fy.tablayout.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        mShareDialog.show();
    }

    /**
     * Sends a share-count request for the current moment and ignores both the response and any
     * error; returns early if no moment has been chosen.
     */
    public void tick() {
        if (mShareMoment == null) return;
        String url = ApiUtils.getMaterialShareNumber("&material_id=" + mShareMoment.getId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, jsonObject -> {

        }, error -> {

        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Copies the comment to the clipboard, then offers to launch the app whose package is
     * com.tencent.mm so the user can paste it there.
     */
    @Override
    public void copyComment(String comment) {
        OtherUtils.copyToClipboard(getContext(), comment);
        PopConfirmView.getInstance()
                .setTitle("提示")
                .setText("评论复制成功")
                .setYesText("去微信粘贴")
                .setYesClickListener(v->{
                    openWechat();
                })
                .setNoText("暂不粘贴")
                .show(getActivity());
    }

    /**
     * Loads the full image first while a loading popup is shown and opens the viewer only once it
     * has loaded; on failure the popup is hidden and a toast shown instead.
     */
    @Override
    public void onPictureClick(View v, String url) {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(getActivity());
        ImageLoader.getInstance().loadImage(OtherUtils.getFileUrl(url), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                PopLoading.getInstance().hide(getContext());
                ToastUtils.getInstance().showToast(getContext(), "图片加载失败");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                PopLoading.getInstance().hide(getContext());
                // Shared-element transition from the clicked view under the name "thumb".
                Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), v, "thumb").toBundle();
                Intent intent = new Intent(getContext(), PhotoBigViewerActivity.class);
                Photo photo = new Photo();
                photo.setFilename(url);
                intent.putExtra("photo", photo);
                intent.putExtra("showLikeLayout", false);
                intent.putExtra("public", true);
                intent.putExtra("can_download", true);
                // If starting with transition options throws, the viewer is opened again without
                // them.
                try {
                    startActivity(intent, options);
                }catch (Exception e){
                    startActivity(intent);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    private void openWechat(){
        Intent intent = getContext().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        startActivity(intent);
    }

    @Override
    protected void checkToReportShare() {

    }
}
