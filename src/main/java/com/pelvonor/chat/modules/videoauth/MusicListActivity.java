/*
 * Shows a three-column grid of music entries fetched from the server, previews the tapped entry
 * and returns a chosen track's local file path to the calling screen. request() fills the adapter
 * from the response's "list" array. onMusicItemClick reuses a cached file or downloads it, then
 * plays it and links the player's audio session to the bar visualizer. The use button either
 * returns the cached path or downloads first through downLoadMusic, and it relies on mCurrentMusic
 * having been set by an earlier item tap. onPause stops both the gift-effect music and the preview
 * player.
 */
package com.pelvonor.chat.modules.videoauth;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.base.RootActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.divider.GridSpaceItemDecoration;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.videoauth.adapter.MusicListAdapter;
import com.pelvonor.chat.modules.videoauth.model.MusicEntity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.AudioPlayer;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * @描述：音乐列表
 */
public class MusicListActivity extends BaseActivity implements MusicListAdapter.OnMusicItemClickListener, View.OnClickListener {
    private TitleBarLayout mTitleBar;
    private LoadMoreRecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private MusicListAdapter mAdapter;

    private GiftEffectMusicManager mMusicManager;
    private View mViewBottom;
    private TextView mTvDesc, mTvTime;
    private SimpleDraweeView mSdvMusicCover;
    private MyBarVisualizer mBarVisualizer;
    private AudioPlayer mAudioPlayer;
    /**
     * Entry from the last item tap; onClick and downLoadMusic both rebuild the cache path from its
     * file value.
     */
    private MusicEntity mCurrentMusic;
    /**
     * True once the current entry's file is known to be in the cache, which lets the use button
     * skip the download.
     */
    private boolean mMusicDownloadSucceed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowAttributes();
        setStatusBarIconAndTextStyle(RootActivity.StatusBarIconAndTextStyle.LIGHT);
        setContentView(R.layout.music_list_activity);
        hideStatusBar();

        initView();

        mMusicManager = GiftEffectMusicManager.getInstance();

        request();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.setBarTitle("选择音乐");
        mTitleBar.setBarbackIcon(R.drawable.ic_title_back_white);
        mTitleBar.setBarTitleColor(ContextCompat.getColor(this, R.color.white));
        // On API 19 and later the title bar's top margin is set to the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ConstraintLayout.LayoutParams layoutParam = (ConstraintLayout.LayoutParams) mTitleBar.getLayoutParams();
            layoutParam.topMargin = ScreenUtil.getStatusBarHeight(this);
            mTitleBar.setLayoutParams(layoutParam);
        }

        mRecyclerView = findViewById(R.id.rv_music);
        mLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        GridSpaceItemDecoration gridSpaceItemDecoration = new GridSpaceItemDecoration(3, OtherUtils.dpToPx(11));
        mRecyclerView.addItemDecoration(gridSpaceItemDecoration);
        mAdapter = new MusicListAdapter(this, new ArrayList<>());
        mAdapter.setOnMusicItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // No paging is done, because request() loads the whole list in one call.
        mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);

        initBottomView();
    }

    private void initBottomView() {
        mViewBottom = findViewById(R.id.cl_bottom);
        mTvDesc = findViewById(R.id.tv_desc);
        mTvTime = findViewById(R.id.tv_time);
        mSdvMusicCover = findViewById(R.id.sdv_music_cover);
        findViewById(R.id.tv_use).setOnClickListener(this);

        mBarVisualizer = findViewById(R.id.barvisualizer);
        mAudioPlayer = new AudioPlayer();
    }

    @Override
    public void onMusicItemClick(int position, MusicEntity musicEntity) {
        // Cleared first so that a pending or failed download never leaves the previously tapped
        // track marked as ready.
        mMusicDownloadSucceed = false;
        mCurrentMusic = musicEntity;

        mViewBottom.setVisibility(View.VISIBLE);
        mSdvMusicCover.setImageURI(OtherUtils.getFileUrl(musicEntity.getCover()));
        mTvDesc.setText(musicEntity.getName());
        mTvTime.setText("");

        // The cache file name is the MD5 of the entry's file value; downLoadMusic and onClick
        // build the same name, so all three paths find the same file.
        String filePath = AppHelper.getLBAudioCachePathDir() + File.separator + OtherUtils.md5_code(musicEntity.getFile());

        // A cached copy plays at once, with no loading dialog and no network call.
        if (new File(filePath).exists()) {
            mMusicDownloadSucceed = true;
            startPlayingAudio(filePath);
            return;
        }

        PopLoading.getInstance().setText("下载中..").show(this);
        // Downloads into the cache directory under the MD5 name; success marks the track ready and
        // plays it, and failure leaves the flag false so the use button will try again.
        OkHttpUtils.get().url(OtherUtils.getFileUrl(musicEntity.getFile()))
                .build().execute(new FileCallBack(AppHelper.getLBAudioCachePathDir(), OtherUtils.md5_code(musicEntity.getFile())) {
            @Override
            public void onError(Call call, Exception e, int i) {
                mMusicDownloadSucceed = false;
                ToastUtils.getInstance().showToast("音乐下载失败，请重新尝试");
                PopLoading.getInstance().hide(MusicListActivity.this);
            }

            @Override
            public void onResponse(File file, int i) {
                mMusicDownloadSucceed = true;
                startPlayingAudio(file.getAbsolutePath());
                PopLoading.getInstance().hide(MusicListActivity.this);
            }
        });
    }

    /**
     * Runs when the use button is pressed before the preview download has succeeded; on success it
     * returns the file to the caller instead of playing it.
     */
    private void downLoadMusic() {
        PopLoading.getInstance().setText("下载中..").show(this);
        OkHttpUtils.get().url(OtherUtils.getFileUrl(mCurrentMusic.getFile()))
                .build().execute(new FileCallBack(AppHelper.getLBAudioCachePathDir(), OtherUtils.md5_code(mCurrentMusic.getFile())) {
            @Override
            public void onError(Call call, Exception e, int i) {
                PopLoading.getInstance().hide(MusicListActivity.this);
                ToastUtils.getInstance().showToast("音乐下载失败，请重新尝试");
            }

            @Override
            public void onResponse(File file, int i) {
                PopLoading.getInstance().hide(MusicListActivity.this);
                doUse(file.getAbsolutePath());
            }
        });
    }

    /**
     * Hands the path back under the "music_path" extra with RESULT_OK and closes the screen.
     */
    private void doUse(String musicPath) {
        Intent intent = new Intent();
        intent.putExtra("music_path", musicPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Completion hides the visualizer and preparation shows the duration text; both callbacks
     * null-check their views.
     */
    private void startPlayingAudio(String musicPath) {
        mAudioPlayer.play(this, musicPath, new AudioPlayer.AudioPlayerEvent() {
            @Override
            public void onCompleted() {
                if (mBarVisualizer != null)
                    mBarVisualizer.hide();
            }

            @Override
            public void onPrepared(String duration) {
                if (mTvTime != null)
                    mTvTime.setText(duration);
            }
        });

        // A session id of -1 leaves the visualizer unlinked, so the preview still plays without
        // bars.
        int audioSessionId = mAudioPlayer.getAudioSessionId();
        if (audioSessionId != -1) {
            mBarVisualizer.setAudioSessionId(audioSessionId);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_use) {
            // With a ready file the path is rebuilt from mCurrentMusic and returned at once;
            // otherwise the file is downloaded first.
            if (mMusicDownloadSucceed) {
                String musicPath = AppHelper.getLBAudioCachePathDir() + File.separator + OtherUtils.md5_code(mCurrentMusic.getFile());
                doUse(musicPath);
            } else {
                downLoadMusic();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops both sources of sound when the screen loses focus, so nothing keeps playing behind
        // the next screen.
        if (mMusicManager != null) {
            mMusicManager.stop();
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
        }
    }

    /**
     * 获取音乐列表
     */
    private void request() {
        // The list is parsed and shown with refresh(true, ...) only when MySingleton.showErrorCode
        // returns false; a parse exception is printed and the list stays unchanged.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ApiUtils.getMusicListUrl(), null, response -> {
            try {
                if (!MySingleton.showErrorCode(MusicListActivity.this, response)) {
                    List<MusicEntity> musicEntityList = JSON.parseArray(response.optString("list"), MusicEntity.class);
                    mAdapter.refresh(true, musicEntityList);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }, error -> {
            error.printStackTrace();
            ToastUtils.getInstance().showToast("音乐列表加载失败，请重新尝试");
        });
        // Volley retry: 5000 ms first timeout, up to 3 retries, and each retry adds the current
        // timeout times 1.0. The attempts therefore wait 5 s, 10 s, 20 s and 40 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
