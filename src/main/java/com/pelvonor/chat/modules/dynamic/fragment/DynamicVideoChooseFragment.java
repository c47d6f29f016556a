/*
 * Lists local videos in a four-column grid and, when one is tapped, checks and prepares it before
 * opening a preview. Media loading starts lazily the first time the fragment becomes visible to
 * the user, and the results arrive in onVideoLoaded. A tap shows a loading popup and starts a
 * background thread. That thread reads the video's duration and file size, rejects the video
 * outside the allowed range, grabs a frame, rotates it by the video's rotate tag and writes it as
 * a JPEG thumbnail. The thread reports back only through MyHandler, which is created in
 * onCreateView on the UI thread, so hiding the popup, the toast and the preview launch all run
 * there. The "for_result" argument is passed unchanged to the preview screen.
 */
package com.pelvonor.chat.modules.dynamic.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.bean.ImageSet;
import com.renredex.imagepicker.bean.VideoItem;
import com.renredex.imagepicker.data.OnImagesLoadedListener;
import com.renredex.imagepicker.data.impl.LocalDataSource;
import com.renredex.imagepicker.ui.activity.CommonSelectedVideoPreviewActivity;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.divider.GridSpaceItemDecoration;
import com.pelvonor.chat.modules.dynamic.adapter.LocalVideoAdapter;
import com.pelvonor.chat.utils.ImageUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class DynamicVideoChooseFragment extends BaseFragment implements OnImagesLoadedListener, LocalVideoAdapter.OnLocalVideoItemClickListener {

    private View mContentView;

    private RecyclerView mRecyclerView;

    private LocalVideoAdapter mAdapter;

    /**
     * A new handler is created on every onCreateView. The background thread reads this field when
     * it finishes, so it posts to whichever handler is current at that moment.
     */
    private MyHandler mHandler;

    /**
     * Messages with this what carry a text in obj to show as a toast; any other what, including
     * the default 0, is treated as a finished VideoItem.
     */
    private static final int MSG_GET_COVER_FAIL = 1;

    private static final int MSG_GET_COVER_SUCCEED = 2;

    private boolean mIsForResult;

    /**
     * Guards loading so it happens once per fragment instance, even if visibility toggles
     * repeatedly.
     */
    private boolean mIsLoaded = false;

    public static DynamicVideoChooseFragment newInstance(boolean isForResult) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("for_result", isForResult);
        DynamicVideoChooseFragment fragment = new DynamicVideoChooseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsForResult = getArguments().getBoolean("for_result");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mHandler = new MyHandler(this);
        // The inflated view is reused across view recreations and detached from its old parent
        // first, since a view can have only one parent.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.dynamic_video_choose_fragment, container, false);
            setupView();
        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loading waits for the first visible-to-user call, so a page that is never shown does not
        // query media.
        if (isVisibleToUser && !mIsLoaded) {
            mIsLoaded = true;
            LocalDataSource localDataSource = new LocalDataSource(getActivity());
            localDataSource.restartProvideMediaItems(this, 1);
        }
    }

    private void setupView() {
        mRecyclerView = mContentView.findViewById(R.id.rv_video);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new GridSpaceItemDecoration(4, OtherUtils.dpToPx(2)));

        mAdapter = new LocalVideoAdapter(getContext(), new ArrayList<>());
        mAdapter.setOnLocalVideoItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onImagesLoaded(List<ImageSet> imageSetList) {

    }

    @Override
    public void onVideoLoaded(List<ImageItem> imageItems) {
        // A null or empty list leaves the grid as it was.
        if (imageItems != null && imageItems.size() > 0) {
            mAdapter.refresh(imageItems);
        }
    }

    @Override
    public void onLocalVideoItemClick(ImageItem imageItem) {
        // The popup stays up until the handler calls either toPreview or showGetCoverFailed.
        PopLoading.getInstance().show(getActivity());
        // The cast requires every item delivered by the video loader to be a VideoItem.
        new Thread(new GetVideoCoverRunnable(((VideoItem) imageItem))).start();
    }

    class GetVideoCoverRunnable implements Runnable {
        private VideoItem videoItem;

        public GetVideoCoverRunnable(VideoItem videoItem) {
            this.videoItem = videoItem;
        }

        @Override
        public void run() {
            FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
            int duration;
            long length;
            try {
                retriever.setDataSource(videoItem.path);
                // A missing or non-numeric tag makes Integer.valueOf or Long.valueOf throw, and
                // NumberFormatException is a RuntimeException, so these cases take the failure
                // path below just like a data-source error.
                duration = Integer.valueOf(retriever.extractMetadata("duration"));
                length = Long.valueOf(retriever.extractMetadata("filesize"));
            } catch (RuntimeException e) {
                Message failMsg = mHandler.obtainMessage(MSG_GET_COVER_FAIL);
                failMsg.obj = "视频封面获取失败";
                mHandler.sendMessage(failMsg);
                retriever.release();
                return;
            }
            // One failure message serves all the checks below; each failing check sends it once,
            // releases the retriever and returns.
            Message msg = mHandler.obtainMessage(MSG_GET_COVER_FAIL);
            // The duration bounds are inclusive: 5000 and 30000 pass, while 4999 and 30001 are
            // rejected.
            if (duration < 5000) {
                msg.obj = "视频长度不能小于5秒";
                mHandler.sendMessage(msg);
                retriever.release();
                return;
            }
            if (duration > 30000) {
                msg.obj = "视频长度不能大于30秒";
                mHandler.sendMessage(msg);
                retriever.release();
                return;
            }

            // 50 * 1024 * 1024 = 52,428,800 bytes; a file of exactly that size is accepted.
            if (length > 50 * 1024 * 1024) {
                msg.obj = "视频大小不能大于50M";
                mHandler.sendMessage(msg);
                retriever.release();
                return;
            }
            // Read while the retriever is still open; it is released only after the frame has been
            // taken.
            String extractMetadata = retriever.extractMetadata("rotate");
            Bitmap bitmap = retriever.getFrameAtTime();
            if (bitmap == null) {
                msg.obj = "视频封面获取失败";
                mHandler.sendMessage(msg);
                retriever.release();
                return;
            }
            retriever.release();
            // The cover size is taken from the frame before rotation, so for a video with a rotate
            // tag these are the unrotated width and height.
            videoItem.cover_h = bitmap.getHeight();
            videoItem.cover_w = bitmap.getWidth();
            // A missing rotate tag means no rotation.
            Bitmap scaleBitmap = ImageUtils.photoRotation(bitmap, extractMetadata == null ? 0 : Integer.valueOf(extractMetadata));
            saveThumbBitmap(scaleBitmap, videoItem);
            // Both bitmaps are recycled only after saveThumbBitmap has written the JPEG and queued
            // the handler message.
            scaleBitmap.recycle();
            bitmap.recycle();
        }
    }

    private void toPreview(VideoItem videoItem) {
        PopLoading.getInstance().hide(getActivity());
        Intent intent = new Intent(getContext(), CommonSelectedVideoPreviewActivity.class);
        intent.putExtra("for_result", mIsForResult);
        intent.putExtra("video", videoItem);
        startActivity(intent);
    }

    private void showGetCoverFailed(String msg) {
        PopLoading.getInstance().hide(getActivity());
        ToastUtils.getInstance().showToast(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    private void saveThumbBitmap(final Bitmap bitmap, VideoItem videoItem) {
        // The thumbnail is named by the current time in milliseconds inside the image cache
        // directory, and its path is stored on the item for the preview.
        videoItem.thumb = AppHelper.getLBImgCachePathDir() + File.separator + System.currentTimeMillis() + ".jpg";
        File file = new File(videoItem.thumb);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Written as JPEG at quality 80.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A new Message has what 0, so MyHandler routes it to toPreview with this VideoItem, which
        // now carries thumb, cover_w and cover_h.
        Message message = new Message();
        message.obj = videoItem;
        mHandler.sendMessage(message);
    }

    class SaveBitmap implements Runnable {
        private Bitmap bitmap;
        private String path;

        public SaveBitmap(String path, Bitmap bitmap) {
            this.path = path;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            saveBitmapToFile(bitmap);
        }

        private void saveBitmapToFile(Bitmap bitmap) {

        }
    }

    /**
     * Holds the fragment weakly so a pending message does not keep a destroyed fragment alive;
     * messages that arrive after the fragment has been collected are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<DynamicVideoChooseFragment> weak;

        public MyHandler(DynamicVideoChooseFragment activity) {
            weak = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weak.get() == null) {
                return;
            }
            // For failures obj is a String; otherwise it is the prepared VideoItem.
            if (msg.what == MSG_GET_COVER_FAIL) {
                weak.get().showGetCoverFailed(msg.obj.toString());
            } else {
                weak.get().toPreview((VideoItem) msg.obj);
            }
        }
    }


}
