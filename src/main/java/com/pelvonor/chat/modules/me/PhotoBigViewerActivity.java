/*
 * Shows a single photo full screen from a Serializable "photo" extra, with optional like and
 * dislike controls and an optional save on long press. The image is loaded through Universal Image
 * Loader; when the cached file name marks it as a GIF it plays in a GifImageView, otherwise the
 * bitmap goes into a zoomable PhotoView. Like and dislike send Volley requests, copy the returned
 * counts and state into the same Photo object and redraw the controls. On back the possibly
 * changed Photo and its "position" go back to the caller as the result. Saving downloads the file
 * with OkHttpUtils into the app's image folder and then asks the media scanner to index it.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.chrisbanes.photoview.PhotoView;
import com.laolaiyue.dating.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.base.RootActivity;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class PhotoBigViewerActivity extends BaseActivity implements View.OnLongClickListener {
    private Photo photo;
    private int position;
    private boolean showLikeLayout;
    private Typeface typeface;
    private TextView likeCountView;
    private TextView dislikeCountView;
    private SimpleDraweeView likeStatusView;
    private ImageView dislikeStatusView;
    private PhotoView photoView;
    private GifImageView gifImageView;
    //是否可以保存图片
    private boolean mCanDownload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the flag already holds its value while the base
        // activity runs its own creation.
        custom_status_bar = false;
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        Intent intent = getIntent();
        photo = (Photo) intent.getSerializableExtra("photo");
        position = intent.getIntExtra("position", 0);
        showLikeLayout = intent.getBooleanExtra("showLikeLayout", false);
        if (intent.hasExtra("can_download")) {
            mCanDownload = intent.getBooleanExtra("can_download", false);
        } else {
            mCanDownload = false;
        }

        // Without a photo there is nothing to show; the activity finishes before setContentView,
        // so no views or loads are set up.
        if (photo == null) {
            supportFinishAfterTransition();
            return;
        }

        if (mainView != null) {
            mainView.setFitsSystemWindows(false);
        }
        setWindowAttributes();
        setStatusBarIconAndTextStyle(RootActivity.StatusBarIconAndTextStyle.DARK);

        setContentView(R.layout.photo_bg_viewer_activity);

        // The font is loaded before initView because initView applies it to both count labels.
        typeface = Typeface.createFromAsset(getAssets(), "DINCondensedBold.woff.ttf");

        initView();
        // initData needs the view fields that initView assigns, so the two must run in this order.
        initData();
    }

    @Override
    public void onBackPressed() {
        // Returns the Photo with any like changes made here, plus the position it had in the
        // caller, so the caller can update that entry.
        Intent data = new Intent();
        data.putExtra("photo", photo);
        data.putExtra("position", position);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    private void initData() {

        // The file name is resolved to a full URL; the loaded bitmap and its disk-cached file are
        // both used once loading completes.
        ImageLoader.getInstance().loadImage(OtherUtils.getFileUrl(photo.getFilename()), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                File file = null;
                try {
                    // A failure reading the disk cache leaves file null, which sends the image
                    // down the plain bitmap path.
                    file = ImageLoader.getInstance().getDiskCache().get(imageUri);
                } catch (Exception e) {
                }
                // GIFs are detected only from the cached file name containing ".gif" or "_gif".
                // Other images go to the zoomable PhotoView. If decoding the GIF throws, the
                // loaded bitmap is shown in the PhotoView instead.
                if (file != null && file.exists() && (file.getName().contains(".gif") || file.getName().contains("_gif"))) {
                    try {
                        GifDrawable gifDrawable = new GifDrawable(file);
                        gifImageView.setImageDrawable(gifDrawable);
                        gifDrawable.start();
                        gifImageView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        photoView.setImageBitmap(loadedImage);
                    }
                } else {
                    photoView.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // Without showLikeLayout the whole like block is hidden and the like views are never
        // filled.
        if (!showLikeLayout) {
            findViewById(R.id.likeLayout).setVisibility(View.GONE);
        } else {
            likeCountView.setText(String.valueOf(photo.like_count));
            dislikeCountView.setText(String.valueOf(photo.dislike_count));
            // like 1 means liked (filled thumb), 2 means disliked (filled tread), and any other
            // value shows both icons unselected.
            switch (photo.like) {
                case 1:
                    // Clearing the Fresco controller drops any animation controller, so the static
                    // drawable set next is what shows.
                    likeStatusView.setController(null);
                    likeStatusView.setImageResource(R.drawable.fabulous_press);
                    dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                    break;
                case 2:
                    likeStatusView.setController(null);
                    likeStatusView.setImageResource(R.drawable.fabulous_normal);
                    dislikeStatusView.setImageResource(R.drawable.tread_press);
                    break;
                default:
                    likeStatusView.setController(null);
                    likeStatusView.setImageResource(R.drawable.fabulous_normal);
                    dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                    break;
            }
        }
    }

    private void initView() {

        // On API 19 and above the status_bar spacer gets the real status bar height so the
        // controls sit below it.
        if (Build.VERSION.SDK_INT >= 19) {
            View status_bar = findViewById(R.id.status_bar);
            ConstraintLayout.LayoutParams status_bar_layoutParams = (ConstraintLayout.LayoutParams) status_bar.getLayoutParams();
            status_bar_layoutParams.height = OtherUtils.getStatusBarHeight(this);
            status_bar.setLayoutParams(status_bar_layoutParams);
        }
        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());

        photoView = (PhotoView) findViewById(R.id.photoView);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        likeCountView = (TextView) findViewById(R.id.likeCount);
        likeCountView.setTypeface(typeface);
        likeStatusView = (SimpleDraweeView) findViewById(R.id.likeStatusView);
        dislikeCountView = (TextView) findViewById(R.id.dislikeCount);
        dislikeCountView.setTypeface(typeface);
        dislikeStatusView = (ImageView) findViewById(R.id.dislikeStatusView);
        findViewById(R.id.likeClickView).setOnClickListener(v -> like());
        findViewById(R.id.dislikeClickView).setOnClickListener(v -> dislike());
        // Only the PhotoView gets the long-press listener; the GIF view has none.
        photoView.setOnLongClickListener(this);
    }

    private void like() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);

        // The photo id is appended as a query parameter, e.g. id 42 gives "&id=42".
        String url = ApiUtils.getApiPhotoLike("&id=" + photo.id);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {

                    // The success path runs only when showErrorCode returns false; otherwise the
                    // stored photo and the views keep their old values.
                    if (!MySingleton.showErrorCode(PhotoBigViewerActivity.this, response)) {
                        // optInt falls back to the current value, so a field missing from the
                        // response leaves that count or state unchanged.
                        photo.like_count = response.optInt("like_count", photo.like_count);
                        photo.dislike_count = response.optInt("dislike_count", photo.dislike_count);
                        photo.like = response.optInt("like", photo.like);
                        // like 1 plays the like animation and any other value plays the cancel
                        // animation. Each is a drawable loaded by id through a res: URI with
                        // autoplay, reusing the old controller.
                        if (photo.like == 1) {
                            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.like_animation)).build()).setAutoPlayAnimations(true).setOldController(likeStatusView.getController()).build();
                            likeStatusView.setController(draweeController);
                        } else {
                            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.cancel_like_animation)).build()).setAutoPlayAnimations(true).setOldController(likeStatusView.getController()).build();
                            likeStatusView.setController(draweeController);
                        }
                        // The dislike icon is set back to unselected whatever the result, since
                        // this response comes from a like action.
                        dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                        likeCountView.setText(String.valueOf(photo.like_count));
                        dislikeCountView.setText(String.valueOf(photo.dislike_count));
                    }
                    // The loading popup is hidden on both success and error, so it never stays on
                    // screen after a request ends.
                    PopLoading.getInstance().hide(this);
                }, error -> {
            PopLoading.getInstance().hide(this);
            MySingleton.showVolleyError(this, error);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void dislike() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);

        String url = ApiUtils.getApiPhotoDislike("&id=" + photo.id);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    if (!MySingleton.showErrorCode(PhotoBigViewerActivity.this, response)) {
                        photo.like_count = response.optInt("like_count", photo.like_count);
                        photo.dislike_count = response.optInt("dislike_count", photo.dislike_count);
                        photo.like = response.optInt("like", photo.like);
                        // Only state 2 shows the pressed tread; any other value leaves it
                        // unselected.
                        if (photo.like == 2) {
                            dislikeStatusView.setImageResource(R.drawable.tread_press);
                        } else {
                            dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                        }
                        // The like icon is reset to its static unselected image, removing any like
                        // animation controller still attached.
                        likeStatusView.setController(null);
                        likeStatusView.setImageResource(R.drawable.fabulous_normal);
                        likeCountView.setText(String.valueOf(photo.like_count));
                        dislikeCountView.setText(String.valueOf(photo.dislike_count));
                    }
                    PopLoading.getInstance().hide(this);
                }, error -> {
            PopLoading.getInstance().hide(PhotoBigViewerActivity.this);
            MySingleton.showVolleyError(PhotoBigViewerActivity.this, error);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.photoView:
                // Without download permission the press is ignored and no dialog appears.
                if (!mCanDownload) {
                    return false;
                }
                // The confirm popup's yes button calls download().
                PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview).setTitle("提示").setText("是否保存图片").setYesText("保存").setYesClickListener(v -> download()).show(this);
                break;
            default:
                break;
        }
        // Always returns false, so the long press is never reported as consumed, even after the
        // dialog is shown.
        return false;
    }

    private void download() {
        // A missing photo or an empty file name ends the save before any request is made.
        if (photo == null || TextUtils.isEmpty(photo.getFilename())) {
            return;
        }
        String url = photo.getFilename();
        // The file name is the current time in milliseconds, so a value such as 123456789 gives
        // "123456789.jpg" in the save folder.
        String fileName = "" + System.currentTimeMillis();
        // fullName is built from the same folder and name passed to FileCallBack, so the toast and
        // the scan below refer to the file actually written.
        final String fullName = AppHelper.getSaveImagePathDir() + fileName + ".jpg";

        OkHttpUtils.get()
                .url(OtherUtils.getFileUrl(url))
                .build()
                .execute(new FileCallBack(AppHelper.getSaveImagePathDir(), fileName + ".jpg") {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only a toast is shown on failure; no retry is made.
                        ToastUtils.getInstance().showToast("下载失败，请重新尝试");
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        ToastUtils.getInstance().showToast("保存成功：" + fullName);
                        // The scan runs only after the file has been fully written.
                        downloadDone(fullName);
                    }
                });
    }

    private void downloadDone(String filePath) {
        // The media scanner broadcast with the file URI lets the gallery find the new image.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(filePath));
        intent.setData(contentUri);
        sendBroadcast(intent);
    }

    /**
     * The status bar hooks are overridden with empty bodies, so the base class's status bar
     * handling leaves this full-screen layout alone.
     */
    @Override
    protected void initStatusBar() {

    }

    @Override
    public void setStatusBarColor(int color) {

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
}
