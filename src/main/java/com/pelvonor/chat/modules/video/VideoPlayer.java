/*
 * Shows a cover image and then a video inside a transparent, full-screen dialog whose content is a
 * VideoLayout. The path starts at playVideo, which builds a TransferConfig with the cover as its
 * only source image. It then chains setters into a new instance, calls apply (which must come
 * before show) and then show. When the dialog appears, onShow either inserts a view and controller
 * passed in through setView, or lets the layout build its own. The back key calls dismiss, which
 * only starts the layout's hide animation; the dialog itself closes when the layout calls back
 * through onReset.
 */
package com.pelvonor.chat.modules.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.hitomi.tilibrary.loader.UniversalImageLoader;
import com.hitomi.tilibrary.style.index.CircleIndexIndicator;
import com.hitomi.tilibrary.style.progress.ProgressBarIndicator;
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.laolaiyue.dating.R;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own show, key and dismiss listener for the dialog, and as the reset listener the
 * layout calls when its hide finishes.
 */
public class VideoPlayer implements DialogInterface.OnShowListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener, VideoLayout.OnLayoutResetListener {

    private Context context; // 上下文
    private AlertDialog videoDialog; // 显示视频的Dialog
    private VideoLayout videoLayout; // 显示封面和视频
    private PLVideoTextureView videoView;
    private MediaController mediaController;

    /**
     * Set to true by setView and back to false by setVideoUri, so whichever of the two is called
     * last decides how onShow fills the layout and whether onDismiss stops playback.
     */
    private boolean isAddView = false;
    /**
     * Guards show, dismiss and apply so that repeated calls do nothing while the state is
     * unchanged.
     */
    private boolean shown = false; // 是否显示中
    private TransferConfig transConfig; // 图片配置信息
    private ImageView coverView;

    /**
     * The layout must exist before the dialog, because createDialog passes videoLayout to the
     * builder; with the order swapped the dialog would get a null view.
     */
    private VideoPlayer(Context context) {
        this.context = context;
        createLayout();
        createDialog();
    }

    /**
     * 快速进入页面播放视频
     *
     * @param context
     * @param thumbImg 视频播放页面的进入View
     * @param coverUri 封面图片路径
     * @param videoUri 视频播放路径
     */
    public static void playVideo(Context context, ImageView thumbImg, String coverUri, String videoUri) {
        // A single-entry list, so the cover is source index 0, which matches the one origin view
        // that fillOriginImages adds.
        List<String> imageList = new ArrayList<>();
        imageList.add(coverUri);
        TransferConfig config = TransferConfig.build()
                .setErrorPlaceHolder(R.drawable.loading_pic_default)
                .setMissPlaceHolder(R.drawable.loading_pic_default)
                .setSourceImageList(imageList)
                .setProgressIndicator(new ProgressPieIndicator())
                .setJustLoadHitImage(true)
                .create();
        // setCoverView must run before apply, since apply reads coverView through
        // fillOriginImages; apply must run before show, since apply is ignored once shown.
        getDefault(context)
                .setVideoUri(videoUri)
                .setCoverUri(coverUri)
                .setCoverView(thumbImg)
                .apply(config)
                .show();
    }

    /**
     * Returns a fresh instance on every call, each with its own dialog and layout.
     */
    public static VideoPlayer getDefault(Context context) {
        return new VideoPlayer(context);
    }

    private void createLayout() {
        videoLayout = new VideoLayout(context);
        videoLayout.setVideoPlayer(this); // 绑定 VideoPlayer
        videoLayout.setOnLayoutResetListener(this);
    }

    private void createDialog() {
        videoDialog = new AlertDialog.Builder(context)
                .setView(videoLayout)
                .create();

        // 设置窗口透明、全屏
        Window window = videoDialog.getWindow();
        // A transparent background and zero padding let the layout reach the window edges.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        // From Lollipop on, the translucent flags are cleared and content is laid out under
        // transparent system bars; on KitKat only a translucent status bar is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // 设置宽高
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        //设置监听
        videoDialog.setOnShowListener(this);
        videoDialog.setOnDismissListener(this);
        videoDialog.setOnKeyListener(this);
    }

    @SuppressLint("InlinedApi")
    private int getDialogStyle() {
        return Build.VERSION.SDK_INT > 19 ?
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen :
                android.R.style.Theme_Translucent_NoTitleBar;
    }

    /**
     * Stores a view and controller for onShow to insert; a later setVideoUri turns this mode off
     * again.
     */
    public void setView(PLVideoTextureView videoView, MediaController mediaController) {
        this.videoView = videoView;
        this.mediaController = mediaController;
        this.isAddView = true;
    }

    public VideoPlayer setVideoUri(String videoUri) {
        videoLayout.setVideoUri(videoUri);
        this.isAddView = false;
        return this;
    }

    public VideoPlayer setCoverUri(String coverUri) {
        videoLayout.setCoverUri(coverUri);
        return this;
    }

    public VideoPlayer setCoverView(ImageView view) {
        //这里保存一下当前页面显示的小图的ImageView
        this.coverView = view;
        return this;
    }

    // 配置原始图片展示View
    private void fillOriginImages() {
        List<ImageView> list = new ArrayList<>();
        list.add(coverView); // 加入要预览的原始图片(预览图)
        transConfig.setOriginImageList(list); // 设置原始ImageView集合
    }

    // 配置数据检查
    private void checkConfig() {
        // Rejects an empty source list, then replaces out-of-range values with defaults; for
        // example, an index of -1 becomes 0, an offscreen limit of 0 becomes 1 and a duration of 0
        // becomes 300.
        if (transConfig.isSourceEmpty()) // 要预览的图片不能为空
            throw new IllegalArgumentException("the parameter sourceImageList can't be empty");
        transConfig.setNowThumbnailIndex((transConfig.getNowThumbnailIndex() < 0) ? 0 :transConfig.getNowThumbnailIndex()); // 设置默认预览图索引
        transConfig.setOffscreenPageLimit((transConfig.getOffscreenPageLimit() <= 0) ? 1 : transConfig.getOffscreenPageLimit()); // 设置默认最大缓存图片数
        transConfig.setDuration((transConfig.getDuration() <= 0) ? 300 : transConfig.getDuration()); // 设置默认的图片切换动画时长
        transConfig.setProgressIndicator((transConfig.getProgressIndicator() == null) ? new ProgressBarIndicator() : transConfig.getProgressIndicator()); // 设置默认的图片加载进度条
        transConfig.setIndexIndicator((transConfig.getIndexIndicator() == null) ? new CircleIndexIndicator() : transConfig.getIndexIndicator()); // 设置默认的图片页码指示器
        transConfig.setImageLoader((transConfig.getImageLoader() == null) ? UniversalImageLoader.with(context.getApplicationContext()) : transConfig.getImageLoader()); // 设置默认的图片加载器
    }

    // 应用配置数据
    public VideoPlayer apply(@NonNull TransferConfig config) {
        // Once the dialog is shown, a new config is ignored and the current one stays in use.
        if (!shown) {
            this.transConfig = config;
            fillOriginImages();
            checkConfig();
            videoLayout.apply(config);
        }
        return this;
    }

    // 显示VideoPlayer
    public void show() {
        if (shown) return;
        // 显示Dialog
        videoDialog.show();
        shown = true;
    }

    // 隐藏VideoPlayer
    public void dismiss() {
        if (!shown) return;
        // Starts the hide animation for the current thumbnail index instead of closing the dialog;
        // shown is cleared at once so a second back press does not start it again.
        videoLayout.dismiss(transConfig.getNowThumbnailIndex()); // 触发隐藏动画
        shown = false;
    }

    /**
     * Dialog初始化显示的时候会触发这个接口
     */
    @Override
    public void onShow(DialogInterface dialog) {
        // Runs after the dialog window is shown, so the layout is attached before its content is
        // created or added.
        if (isAddView) {
            videoLayout.addView(videoView, mediaController);
            videoLayout.show();
        } else {
            videoLayout.createView();
            videoLayout.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Playback is stopped only when the layout created the video view itself; a view supplied
        // through setView is left alone.
        if (!isAddView) {
            videoLayout.stopCurVideoView();
        }
    }

    /**
     * Dialog接收到按键事件的时候会触发这个接口
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled())
            dismiss();
        // Returning true consumes every key event, so the dialog's own back handling never cancels
        // it and dismissal goes only through dismiss.
        return true;
    }

    @Override
    public void onReset() {
        // The layout calls this when its hide completes; closing the dialog here in turn triggers
        // onDismiss.
        videoDialog.dismiss();
        shown = false;
    }

}
