/*
 * Plays one teen-mode film full screen. It takes the VIDEO_URL extra and resolves it to a cached
 * local file if one exists, otherwise to the remote file domain. The video plays on a loop in a
 * texture view sized to the screen. On a player error it sets result code REQUEST_CODE and goes
 * back, so the list screen shows a failure toast. The quit button opens AdolescentOpenActivity
 * with QUIT_PATTERN and finishes, and playback is stopped on back and on destroy.
 */
package com.pelvonor.chat.modules.adolescent.activity;

import android.app.Service;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.dating.R;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.base.RootActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.io.File;

public class AdolescentModelDetailsActivity extends BaseActivity {
    /**
     * Intent extra key holding the film's relative video path, which getFullUri resolves.
     */
    public static final String VIDEO_URL = "VIDEO_URL";
    private PLVideoTextureView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adolescent_model_details_activity);
        hideStatusBar();
        //初始化界面
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void onBackPressed() {
        // Playback is stopped before leaving, including when the error listener triggers the back
        // press.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onBackPressed();
    }

    private void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, the placeholder view is given the status-bar height, so the
            // content below it starts under the status bar.
            View statusView = findViewById(R.id.status_view);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) statusView.getLayoutParams();
            params.height = OtherUtils.getStatusBarHeight(this);
            statusView.setLayoutParams(params);
        }
        // FLAG_SECURE keeps this window's content out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        setWindowAttributes();
        setStatusBarIconAndTextStyle(RootActivity.StatusBarIconAndTextStyle.LIGHT);

        TitleBarLayout title_bar = findViewById(R.id.title_bar);
        title_bar.setOnBarClickListener(this);
        title_bar.setBarbackIcon(R.drawable.ic_title_back_white);

        int screenHeight;
        // getRealSize includes the system bars, so on Lollipop and later the video fills the full
        // physical height. Older versions use the display metrics height instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(point);
            screenHeight = point.y;
        } else {
            screenHeight = getResources().getDisplayMetrics().heightPixels;
        }

        videoView = (PLVideoTextureView) findViewById(R.id.videoView);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = screenHeight;
        videoView.setLayoutParams(layoutParams);
        AVOptions options = createAVOptions();
        videoView.setAVOptions(options);
        videoView.setDisplayAspectRatio(1);//适应屏幕
        videoView.setLooping(true);
        videoView.setBufferingIndicator(findViewById(R.id.loadingView));
        videoView.setVideoPath(getFullUri(getIntent().getStringExtra(VIDEO_URL)));//獲取影片uri
        videoView.start();
        // The result code is set before backing out, so AdolescentModelActivity.onActivityResult
        // sees REQUEST_CODE and shows the playback-failed toast.
        videoView.setOnErrorListener(errorCode -> {
            setResult(AdolescentModelActivity.REQUEST_CODE, new Intent());
            onBackPressed();
            return true;
        });

        findViewById(R.id.tv_quit_adolescent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //震动
                Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                vibrator.vibrate(30);
                Intent openIntent = new Intent(AdolescentModelDetailsActivity.this, AdolescentOpenActivity.class);
                openIntent.putExtra("QUIT_PATTERN", true);
                startActivity(openIntent);
                // Finishing removes this player, so back from the open screen does not return to
                // it.
                finish();
            }
        });
    }

    private String getFullUri(String uri) {
        // 获取视频缓存路径
        String filePath = AppHelper.getLBVideoCachePathDir() + File.separator + uri;
        boolean cacheFile = new File(filePath).exists();
        String fullUri = cacheFile ? "file://" + filePath : ApiUtils.getFileDomain() + uri;
        return fullUri;
    }

    private AVOptions createAVOptions() {
        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger("timeout", 10 * 1000);
        int codec = 2;
        options.setInteger("mediacodec", codec);
        options.setInteger("live-streaming", 0);
        options.setInteger("prefer-format", 2);
        options.setInteger("log-level", 5);
        return options;
    }
}
