/*
 * A full-screen FrameLayout that plays one video in a PLVideoTextureView, with a cover image,
 * loading view, media controller and settings panel over it. addView adopts a video view and
 * controller that already exist, while createView builds a new view, configures it and starts it.
 * startCurVideoView picks a cached file or a remote address for the video. show and dismiss choose
 * a transfer state from the TransferConfig to animate a TransferImage in or out, and transListener
 * then reveals the video root or clears the layout and calls the reset listener. apply,
 * setVideoUri and setOnLayoutResetListener must run before the methods that read those fields.
 */
package com.pelvonor.chat.modules.video;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.view.image.TransferImage;
import com.laolaiyue.dating.R;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.io.File;

public class VideoLayout extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    private View video_root, loadingView;
    private TransferImage transImage;
    private FrameLayout mFullScreenGroup;
    private MediaController mMediaController, mCurMediaController;
    private PlayConfigView mPlayConfigView;
    private GestureDetector mGestureDetector;

    private PLVideoTextureView mCurVideoView;

    private ImageView coverImage;
    private View stopPlayImage;

    private TransferConfig transConfig;
    private VideoPlayer videoPlayer;
    private Context context;
    private String videoUri, coverUri;
    private OnLayoutResetListener layoutResetListener; // 重置VideoLayout

    public VideoLayout(Context context) {
        super(context);
        this.context = context;
        create();
    }

    /**
     * For type 1 the video root is shown and the transfer image detached, and for type 2 the
     * layout is cleared through resetTransfer. With action 100 this happens whatever originPos is,
     * and with any other action only when originPos is 201.
     */
    private TransferImage.OnTransferListener transListener = new TransferImage.OnTransferListener() {
        @Override
        public void onTransferComplete(int type, int action, int originPos) {
            if (action == 100) {
                if (type == 1) {
                    video_root.setVisibility(View.VISIBLE);
                    removeFromParent(transImage);
                } else if (type == 2) {
                    resetTransfer();
                }
            } else {
                if (type == 1 && originPos == 201) {
                    video_root.setVisibility(View.VISIBLE);
                    removeFromParent(transImage);
                } else if (type == 2 && originPos == 201) {
                    resetTransfer();
                }
            }
        }
    };

    public void setVideoPlayer(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    /**
     * Called from the constructor, and it must inflate layout_video into this view before initView
     * looks up the children.
     */
    public void create() {
        LayoutInflater.from(context).inflate(R.layout.layout_video, this);
        initView();
    }

    private void initView() {
        FrameLayout root = (FrameLayout) findViewById(R.id.root);
        // Forces the root to the screen width and height reported by OtherUtils, overriding the
        // layout file's size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(OtherUtils.getScreenWidth(context),
                OtherUtils.getScreenHeight(context));
        root.setLayoutParams(params);

        video_root = findViewById(R.id.video_root);

        View topLayout = findViewById(R.id.top_layout);
        // Sizes the top layout to the status bar height from OtherUtils.
        topLayout.getLayoutParams().height = OtherUtils.getStatusBarHeight(context);

        mFullScreenGroup = (FrameLayout) findViewById(R.id.full_screen_group);
        mMediaController = (MediaController) findViewById(R.id.media_controller);
        mPlayConfigView = (PlayConfigView) findViewById(R.id.play_config_view);
        stopPlayImage = findViewById(R.id.cover_stop_play);
        // This id comes from another library's R class, so the inflated layout must contain a view
        // under that id.
        loadingView = findViewById(com.github.jdsjlzx.R.id.loading_view);

        TextView backView = (TextView) findViewById(R.id.tv_back);
        TextView moreView = (TextView) findViewById(R.id.tv_more);
        backView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.cover_image);
        coverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startCurVideoView();
            }
        });

        // Touches on the controller feed the gesture detector, and touches on the settings panel
        // are consumed, as onTouch shows.
        mMediaController.setOnTouchListener(this);
        mPlayConfigView.setOnTouchListener(this);

        // The context is cast to Activity, so a VideoLayout built with any other context throws a
        // ClassCastException here.
        mGestureDetector = new GestureDetector(new GestureControllerListener((Activity) context));
    }

    /**
     * 添加视频界面
     */
    public void addView(PLVideoTextureView videoTextureView, MediaController mediaController) {
        // A null view is ignored, and the view and controller in use stay as they were.
        if (videoTextureView == null) {
            return;
        }
        // Clearing the group first keeps exactly one video view in it.
        mFullScreenGroup.removeAllViews();
        mCurVideoView = videoTextureView;
        mFullScreenGroup.addView(videoTextureView);
        mCurMediaController = mediaController;
        mPlayConfigView.setVideoView(mCurVideoView);
        // Hides the settings panel whenever the controller appears, so the two are never shown
        // together.
        mCurMediaController.setOnShownListener(new MediaController.OnShownListener() {
            @Override
            public void onShown() {
                if (mPlayConfigView.getVisibility() == View.VISIBLE) {
                    mPlayConfigView.setVisibility(View.GONE);
                }
            }
        });
        // An adopted view that is already playing needs no loading or stop indicator, and any
        // other view shows both until playback renders.
        if (isCurVideoPlaying()) {
            loadingView.setVisibility(GONE);
            stopPlayImage.setVisibility(GONE);
        } else {
            loadingView.setVisibility(VISIBLE);
            stopPlayImage.setVisibility(VISIBLE);
        }
    }

    // 创建新界面
    public void createView() {
        // Order matters here: mCurMediaController must be set before setAVOptions hands it to the
        // view, and startCurVideoView needs videoUri already set.
        mFullScreenGroup.removeAllViews();
        mCurVideoView = new PLVideoTextureView(context);
        mFullScreenGroup.addView(mCurVideoView);
        mCurMediaController = mMediaController;
        mPlayConfigView.setVideoView(mCurVideoView);
        setAVOptions();
        startCurVideoView();
    }

    private void setAVOptions() {
        AVOptions avOptions = createAVOptions();
        mCurVideoView.setAVOptions(avOptions);
        mCurVideoView.setBufferingIndicator(loadingView);
        mCurVideoView.setMediaController(mCurMediaController);
        mCurVideoView.setDisplayAspectRatio(2);
        mCurVideoView.setLooping(true);
        // On the first rendered frame the cover, stop indicator and controller are hidden, so the
        // loading view stays up only until then.
        mCurVideoView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                if (what == PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START) {
                    coverImage.setVisibility(GONE);
                    stopPlayImage.setVisibility(GONE);
                    mCurMediaController.hide();
                }
            }
        });
        mCurMediaController.setOnShownListener(new MediaController.OnShownListener() {
            @Override
            public void onShown() {
                if (mPlayConfigView.getVisibility() == View.VISIBLE) {
                    mPlayConfigView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setVideoUri(String uri) {
        this.videoUri = uri;
    }

    public void setCoverUri(String uri) {
        this.coverUri = uri;
        // The cover image is loaded as soon as the URI is set.
        OtherUtils.displayImage(context, uri, coverImage);
    }

    public void apply(TransferConfig config) {
        transConfig = config;
    }

    public void setOnLayoutResetListener(OnLayoutResetListener listener) {
        layoutResetListener = listener;
    }

    private void resetTransfer() {
        // This removes every child of this layout, including the inflated views, and it needs a
        // reset listener set beforehand or the next line throws a NullPointerException.
        removeAllViews();
        layoutResetListener.onReset();
    }

    /**
     * Does nothing if the view has no parent.
     */
    private void removeFromParent(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    public TransferConfig getTransConfig() {
        return transConfig;
    }

    public TransferImage.OnTransferListener getTransListener() {
        return transListener;
    }

    public void show() {
        // transConfig must already have been given through apply, and the returned TransferImage
        // is kept so that dismiss can check its state.
        int position = transConfig.getNowThumbnailIndex();
        VideoTransferState state = getTransferState(position);
        transImage = state.createTransferIn(position);
    }

    /**
     * Remote thumbnails take precedence. When there are none, the source image at the position
     * decides: if the image loader already has it, the local state is used, otherwise the empty
     * state. For example, no thumbnails and a loaded image at position 0 gives
     * VideoLocalThumState.
     */
    VideoTransferState getTransferState(int position) {
        VideoTransferState state;

        if (!transConfig.isThumbnailEmpty()) {
            state = new VideoRemoteThumState(this);
        } else {

            String uri = transConfig.getSourceImageList().get(position);
            if (transConfig.getImageLoader().isLoaded(uri)) {
                state = new VideoLocalThumState(this);
            } else {
                state = new VideoEmptyThumState(this);
            }
        }

        return state;
    }

    public void dismiss(int position) {

        // While the current transfer image reports state 2, a further dismiss is ignored.
        if (transImage != null && transImage.getState() == 2) {
            return;
        }

        // INVISIBLE hides the video but keeps its space in the layout while the transfer-out runs.
        video_root.setVisibility(INVISIBLE);
        VideoTransferState state = getTransferState(position);
        transImage = state.transferOut(position);
    }

    private String getFullUri(String uri) {
        String filePath = AppHelper.getLBVideoCachePathDir() + File.separator + uri;

        File file = new File(filePath);
        if (file.exists())
            uri = "file://" + filePath;
        else
            uri = ApiUtils.getFileDomain() + uri;
        return uri;
    }

    /**
     * 开始当前视频
     */
    public void startCurVideoView() {        //开始播放视频
        // Requires mCurVideoView to have been set by addView or createView. The cover tap also
        // lands here, and the loading view stays visible until the rendering-start callback hides
        // the cover.
        mCurVideoView.setVideoPath(getFullUri(videoUri));
        mCurVideoView.start();
        loadingView.setVisibility(View.VISIBLE);
        stopPlayImage.setVisibility(GONE);
    }

    /**
     * 开始当前视频
     */
    public void restartCurVideoView() {        //开始播放视频
        // Resumes the current path without setting it again and leaves the loading view as it is.
        mCurVideoView.start();
        stopPlayImage.setVisibility(GONE);
    }

    /**
     * 当前视频是否在播放
     */
    public boolean isCurVideoPlaying() {
        // False before any video view has been set.
        return mCurVideoView != null && mCurVideoView.isPlaying();
    }

    /**
     * 暂停播放
     */
    public void pauseCurVideoView() {
        // Only the loading indicator is hidden, and the stop image keeps its current visibility.
        mCurVideoView.pause();
        loadingView.setVisibility(View.GONE);
    }

    private void resetConfig() {
        // Returns the view to no rotation, no mirroring and the aspect ratio that setAVOptions
        // sets.
        mCurVideoView.setRotation(0);
        mCurVideoView.setMirror(false);
        mCurVideoView.setDisplayAspectRatio(2);
    }

    /**
     * 停止视频回放，释放资源。
     */
    public void stopCurVideoView() {
        // The configuration is reset before playback stops, and then the cover and stop image come
        // back as they were before play.
        resetConfig();
        mCurVideoView.stopPlayback();
        loadingView.setVisibility(GONE);
        coverImage.setVisibility(VISIBLE);
        stopPlayImage.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The back tap dismisses the player only if one was set, and the more tap needs a
        // controller from addView or createView.
        switch (v.getId()) {
            case R.id.tv_back:
                if (videoPlayer != null) {
                    videoPlayer.dismiss();
                }
                break;
            case R.id.tv_more:
                mCurMediaController.hide();
                mPlayConfigView.setVisibility(VISIBLE);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.media_controller:
                mGestureDetector.onTouchEvent(event);
                break;
            case R.id.play_config_view:
                // consume touches so they do not reach the views below
                return true;
        }
        // Returning false lets the media controller handle its own touches after the gesture
        // detector has seen them.
        return false;
    }

    /**
     * Builds a new AVOptions on each call. The timeout is given as 10 * 1000, which is 10000, and
     * the other keys get fixed integers.
     */
    public static AVOptions createAVOptions() {
        AVOptions options = new AVOptions();
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("live-streaming", 0);
        options.setInteger("mediacodec", 0);
        options.setInteger("prefer-format", 2);
        options.setInteger("log-level", 5);

        return options;
    }

    /**
     * Called by resetTransfer after this layout's children have been removed.
     */
    interface OnLayoutResetListener {
        void onReset();
    }
}
