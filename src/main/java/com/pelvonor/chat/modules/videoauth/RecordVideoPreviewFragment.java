/*
 * Previews a recorded video on a looping player and, once the user confirms, either hands a local
 * result to the hosting activity or uploads the video to the server. Both confirm actions extract
 * a rotated cover frame on a worker thread, save it as a JPEG and post the result back through a
 * weakly held handler created on the main thread. The dynamic path passes the VideoItem straight
 * to RecordVideoActivity. The auth path uploads the cover and the video in parallel and counts
 * successes in isCompleted until that count equals mTaskNum. Only then is one form POST sent,
 * which creates a new video or updates the one whose id came in the arguments, and its outcome
 * goes to the activity.
 */
package com.pelvonor.chat.modules.videoauth;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.laolaiyue.dating.R;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.renredex.imagepicker.bean.VideoItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.encoder.GifEncodeUtil;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ImageUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class RecordVideoPreviewFragment extends BaseFragment {

    private static final int MSG_GET_COVER_FAIL = 1;//获取封面失败

    /**
     * Posted once the GIF is encoded; obj carries the GIF's file path.
     */
    private static final int MSG_GET_GIF_SUC = 2;

    /**
     * Packs the duration, the local file path and an optional server video id into the arguments;
     * an empty or absent id later selects the create request instead of the update request.
     */
    public static RecordVideoPreviewFragment newInstance(long duration, String path, String videoId) {
        Bundle args = new Bundle();
        args.putLong("duration", duration);
        args.putString("path", path);
        args.putString("video_id", videoId);
        RecordVideoPreviewFragment fragment = new RecordVideoPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View mContentView;
    private PLVideoTextureView mVideoView;
    private String mPath;
    private long mDuration;

    /**
     * The cover and video names are filled in by their upload callbacks and sent in the final
     * request; mUpdateVideoId holds the id taken from the arguments.
     */
    private String mServerVideoUrl, mServerCoverUrl, mServerGifUrl, mUpdateVideoId;
    private String mCoverPath;
    /**
     * Set by whichever confirm method ran, before the cover thread starts, and read when the cover
     * comes back to choose the dynamic or the auth path.
     */
    private boolean mIsDynamic;
    /**
     * Lets onResume restart only a player that onPause stopped, and not the one initView has just
     * started before the first resume.
     */
    private boolean mStoppedOnPause;

    private MyHandler mHandler;
    /**
     * mTaskNum is how many uploads must succeed before commitToServer sends the request;
     * isCompleted counts those successes.
     */
    private int mTaskNum = 2, isCompleted = 0;
    private static final int TASK_NUM_2 = 2;
    private static final int TASK_NUM_3 = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys fall back to 0 and empty strings, so an absent video id behaves like an
        // empty one and selects the create request.
        if (getArguments() != null) {
            mDuration = getArguments().getLong("duration", 0);
            mPath = getArguments().getString("path", "");
            mUpdateVideoId = getArguments().getString("video_id", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, so initView and the playback setup
        // run only once per fragment instance.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_record_video_preview, container, false);
            initView();
        }
        return mContentView;
    }

    public void onAuthVideoOkClick() {
        mIsDynamic = false;
        getCover();
    }

    public void onDynamicVideoOkClick() {
        mIsDynamic = true;
        getCover();
    }

    /**
     * The loading popup stays up until the dynamic result is handed over, or the cover step, an
     * upload or the final request ends. Frame extraction runs on a new thread so that decoding the
     * video does not block the main thread.
     */
    private void getCover() {
        PopLoading.getInstance().show(getActivity());

        VideoItem videoItem = new VideoItem();
        videoItem.path = mPath;
        videoItem.duration = mDuration;
        new Thread(new GetVideoCoverRunnable(videoItem)).start();
    }

    /**
     * 获取封面成功
     */
    private void getCoverSuc(VideoItem videoItem) {
        // Dynamic videos need only the local cover, so the popup is hidden here; the auth path
        // keeps it showing through the uploads and the request.
        if (mIsDynamic) {
            PopLoading.getInstance().hide(getActivity());
            ((RecordVideoActivity) requireActivity()).onDynamicVideoOk(videoItem);
        } else {
            toUpload(videoItem.thumb);//认证直接上传
        }
    }

    /**
     * A file that is missing or at most 51200 bytes skips the GIF upload and keeps the count at 2.
     * For example, a 40000-byte file goes straight to commitToServer, which sends only if both
     * other uploads have already finished. An 80000-byte file raises the count to 3 and starts the
     * GIF upload.
     */
    private void getGifSuc(String path) {
        int gifMaxLen = 50 * 1024;
        File file = new File(path);
        LogUtil.log("file length --> " + file.length());
        if (!file.exists() || file.length() <= gifMaxLen) {
            mTaskNum = TASK_NUM_2;
            commitToServer();
            return;
        }
        LogUtil.log("gif 存在");
        mTaskNum = TASK_NUM_3;
        uploadGif(path);
    }

    /**
     * Uses the same success test as the other uploads: a non-empty first entry with a non-empty
     * file name counts as one completed upload toward mTaskNum.
     */
    private void uploadGif(String path) {
        PopLoading.getInstance().show(getActivity());
        UploadFileTask2 task = new UploadFileTask2(path);
        UploadTaskManager.getInstance().addTask(task, new IUploadCallback() {
            @Override
            public void onSuccess(int tag, ArrayList<UploadFile> list) {
                if (list != null && !list.isEmpty() && list.get(0) != null && (list.get(0).getFile_name() != null && !list.get(0).getFile_name().isEmpty())) {
                    UploadFile uploadFileItem = list.get(0);
                    mServerGifUrl = uploadFileItem.getFile_name();
                    LogUtil.log("Gif --> " + mServerGifUrl);
                    uploadCompleted();
                } else {
                    PopLoading.getInstance().hide(getActivity());
                    showToast(getString(R.string.upload_fail));
                }
            }

            @Override
            public void onFailure(int tag, int code, int index) {
                PopLoading.getInstance().hide(getActivity());
                showToast(getString(R.string.upload_fail));
            }
        });
    }

    private void toUpload(String coverPath) {
        // Stored so that uploadFile can read it as the source of the cover upload.
        mCoverPath = coverPath;
        uploadFile();
    }

    /**
     * 获取封面失败
     */
    private void showGetCoverFailed() {
        PopLoading.getInstance().hide(getActivity());
        ToastUtils.getInstance().showToast(getString(R.string.get_video_cover));
    }

    private void initView() {
        mHandler = new MyHandler(this);
        mVideoView = mContentView.findViewById(R.id.videoView);
        int realHeight = OtherUtils.getRealHeight(getContext());//屏幕高度

        mVideoView = mContentView.findViewById(R.id.video_view);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mVideoView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = realHeight;
        mVideoView.setLayoutParams(layoutParams);

        // The options must be applied before setVideoPath so the player opens the file with them.
        mVideoView.setAVOptions(createAVOptions());
        mVideoView.setDisplayAspectRatio(2);
        mVideoView.setLooping(true);
        mVideoView.setBufferingIndicator(mContentView.findViewById(com.github.jdsjlzx.R.id.loading_view));
        // Player errors are only logged; playback is left as it is.
        mVideoView.setOnErrorListener(errorCode -> {
            LogUtil.log("errorCode --> " + errorCode);
            return true;
        });
        mVideoView.setVideoPath("file://" + mPath);
        mVideoView.start();
    }


    private AVOptions createAVOptions() {
        AVOptions options = new AVOptions();
        options.setInteger("timeout", 10 * 1000);
        //直播模式属性优化
        options.setInteger("live-streaming", 0);
        options.setInteger("mediacodec", 2);
        options.setInteger("prefer-format", 2);
        //日志等级
        options.setInteger("log-level", 5);
        return options;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null) {
            // After stopPlayback, resuming sets the path again before calling start instead of
            // just calling start.
            mVideoView.stopPlayback();
            mStoppedOnPause = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoView != null && mStoppedOnPause) {
            mStoppedOnPause = false;
            mVideoView.setVideoPath("file://" + mPath);
            mVideoView.start();
        }
    }

    /**
     * Both tasks are queued at once and may finish in either order. If the cover finishes first,
     * the count becomes 1 and nothing is sent; when the video finishes, the count becomes 2, which
     * matches the default mTaskNum, and the request goes out. A failure hides the popup and shows
     * a toast but adds nothing to the count, so that run never sends the request.
     */
    private void uploadFile() {
        //重置
        isCompleted = 0;
        PopLoading.getInstance().show(getActivity());
        //封面
        UploadFileTask2 task = new UploadFileTask2(mCoverPath);
        UploadTaskManager.getInstance().addTask(task, new IUploadCallback() {
            @Override
            public void onSuccess(int tag, ArrayList<UploadFile> list) {
                if (list != null && !list.isEmpty() && list.get(0) != null && (list.get(0).getFile_name() != null && !list.get(0).getFile_name().isEmpty())) {
                    UploadFile uploadFileItem = list.get(0);
                    mServerCoverUrl = uploadFileItem.getFile_name();
                    LogUtil.log("视频封面 --> " + mServerCoverUrl);
                    uploadCompleted();
                } else {
                    PopLoading.getInstance().hide(getActivity());
                    showToast(getString(R.string.upload_fail));
                }
            }

            @Override
            public void onFailure(int tag, int code, int index) {
                PopLoading.getInstance().hide(getActivity());
                showToast(getString(R.string.upload_fail));
            }
        });
        //视频
        UploadFileTask2 task1 = new UploadFileTask2(mPath, true);
        UploadTaskManager.getInstance().addTask(task1, new IUploadCallback() {
            @Override
            public void onSuccess(int tag, ArrayList<UploadFile> list) {
                if (list != null && !list.isEmpty() && list.get(0) != null && (list.get(0).getFile_name() != null && !list.get(0).getFile_name().isEmpty())) {
                    UploadFile uploadFileItem = list.get(0);
                    mServerVideoUrl = uploadFileItem.getFile_name();
                    LogUtil.log("视频 --> " + mServerVideoUrl);
                    uploadCompleted();
                } else {
                    PopLoading.getInstance().hide(getActivity());
                    showToast(getString(R.string.upload_fail));
                }
            }

            @Override
            public void onFailure(int tag, int code, int index) {
                PopLoading.getInstance().hide(getActivity());
                showToast(getString(R.string.upload_fail));
            }
        });
    }

    /**
     * Called from every successful upload callback; the count must go up before commitToServer
     * checks it.
     */
    private void uploadCompleted() {
        isCompleted++;
        commitToServer();
    }

    private void commitToServer() {
        // Sends nothing until the count matches exactly. Both branches send the cover name, the
        // video name and the duration as text (mDuration 15000 becomes "15000"); the update branch
        // also sends video_id and targets the update endpoint.
        if (isCompleted == mTaskNum) {
            Map<String, String> map = new HashMap<>();
            String url;
            if (TextUtils.isEmpty(mUpdateVideoId)) {
                map.put("cover_filename", mServerCoverUrl);
                map.put("filename", mServerVideoUrl);
                map.put("length", mDuration + "");
                url = ApiUtils.createVideo();
            } else {
                map.put("cover_filename", mServerCoverUrl);
                map.put("filename", mServerVideoUrl);
                map.put("length", mDuration + "");
                map.put("video_id", mUpdateVideoId);
                url = ApiUtils.updateVideo();
            }
            NormalPostRequest request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        PopLoading.getInstance().hide(getActivity());
                        // A true result from showErrorCode is reported to the activity as a
                        // failure; otherwise the activity receives the cover and video file names.
                        if (MySingleton.showErrorCode(getContext(), jsonObject)) {
                            ((RecordVideoActivity) requireActivity()).uploadFail();
                        } else {
                            ((RecordVideoActivity) requireActivity()).uploadSuc(mServerCoverUrl, mServerVideoUrl);
                        }
                    } catch (Exception e) {
                        // Any exception raised while handling the response, including one from the
                        // activity callbacks, is also reported as an upload failure.
                        e.printStackTrace();
                        ((RecordVideoActivity) requireActivity()).uploadFail();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    PopLoading.getInstance().hide(getActivity());
                    ((RecordVideoActivity) requireActivity()).uploadFail();
                }
            }, map);
            // Volley retry policy: a 5000 ms first timeout and up to 3 retries; with a backoff
            // multiplier of 1, each retry's timeout doubles.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
            MySingleton.getInstance().getRequestQueue().add(request);
        }
    }

    private void showToast(String tips) {
        // Posts the toast to the activity's UI thread, so callers do not have to be on it;
        // requireActivity throws if the fragment is no longer attached.
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.getInstance().showToast(tips);
            }
        });
    }

    //保存封面
    private void saveThumbBitmap(VideoItem videoItem, Bitmap bitmap) {
        // Names the JPEG after the current time in milliseconds, inside the image cache directory;
        // the path is stored on the item so it travels with the message.
        videoItem.thumb = AppHelper.getLBImgCachePathDir() + File.separator + System.currentTimeMillis() + ".jpg";
        File f = new File(videoItem.thumb);
        try {
            f.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // Writes the JPEG at quality 80. Each step catches and prints its own exception, so
            // the steps after it still run and the message is sent either way.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A new Message keeps what at 0, which matches neither constant, so MyHandler routes it to
        // getCoverSuc with the item as obj.
        Message msg = new Message();
        msg.obj = videoItem;
        mHandler.sendMessage(msg);
    }

    /**
     * Runs on the thread started by getCover; it works only on the item passed in and reports back
     * through mHandler.
     */
    class GetVideoCoverRunnable implements Runnable {
        private VideoItem videoItem;

        public GetVideoCoverRunnable(VideoItem videoItem) {
            this.videoItem = videoItem;
        }

        @Override
        public void run() {
            //获取视频封面
            FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
            // Obtained up front and sent from either early exit: the file is missing, or no frame
            // could be decoded.
            Message msg = mHandler.obtainMessage(MSG_GET_COVER_FAIL);
            File file = new File(videoItem.path);
            if (!file.exists()) {
                retriever.release();
                mHandler.sendMessage(msg);
                return;
            }
            retriever.setDataSource(videoItem.path);
            String rotation = retriever.extractMetadata("rotate");

            Bitmap frame = retriever.getFrameAtTime();
            if (null == frame) {
                mHandler.sendMessage(msg);
                retriever.release();
                return;
            }

            // Missing rotation metadata counts as 0 degrees. Width and height are read after the
            // rotation, so they describe the bitmap that gets saved.
            Bitmap bitmap = ImageUtils.photoRotation(frame, TextUtils.isEmpty(rotation) ? 0 : Integer.parseInt(rotation));
            videoItem.cover_w = bitmap.getWidth();
            videoItem.cover_h = bitmap.getHeight();

            // saveThumbBitmap writes the file and posts the success message before both bitmaps
            // are recycled here.
            saveThumbBitmap(videoItem, bitmap);
            bitmap.recycle();
            frame.recycle();
            retriever.release();
        }
    }

    /**
     * Does nothing for dynamic videos. The step is one twelfth of the duration (in milliseconds),
     * and frames are taken at steps 1 to 10; the factor of 1000 gives the retriever microseconds.
     * For a 12000 ms video the step is 1000 ms, giving frames at 1 s through 10 s.
     */
    private void createGifCover(FFmpegMediaMetadataRetriever retriever, int rotate) {
        if (mIsDynamic) {
            return;
        }
        String gifPath = AppHelper.getLBImgCachePathDir() + File.separator + System.currentTimeMillis() + ".gif";
        long duration = Long.parseLong(retriever.extractMetadata("duration"));

        List<Bitmap> bitmapList = new ArrayList<>();

        int gifDuration = 0;
        int startDuration = 1;
        int endDuration = 10;
        gifDuration = (int) (duration / 12L);
        for (int i = startDuration; i < endDuration + 1; i++) {
            Bitmap bitmap = retriever.getFrameAtTime(i * gifDuration * 1000, 3);
            bitmap = ImageUtils.photoRotation(bitmap, rotate);
            bitmapList.add(bitmap);
        }

        LogUtil.log("图片数量 --> " + bitmapList.size());
        // Frames are encoded into a time-named GIF in the cache directory and then recycled; the
        // GIF's path reaches getGifSuc through MSG_GET_GIF_SUC.
        GifEncodeUtil.encodeToGif(bitmapList, gifPath);
        for (Bitmap bitmap: bitmapList) {
            bitmap.recycle();
        }
        Message msg = mHandler.obtainMessage(MSG_GET_GIF_SUC);
        msg.obj = gifPath;
        mHandler.sendMessage(msg);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the fragment alive;
     * once the fragment has been collected, messages are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<RecordVideoPreviewFragment> weak;

        public MyHandler(RecordVideoPreviewFragment activity) {
            this.weak = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weak.get() == null) {
                return;
            }
            // A what of 1 reports the cover failure and 2 passes the GIF path on; any other value,
            // including the 0 from saveThumbBitmap, is treated as a saved cover carrying a
            // VideoItem.
            if (msg.what == MSG_GET_COVER_FAIL) {
                weak.get().showGetCoverFailed();
            } else if (msg.what == MSG_GET_GIF_SUC) {
                weak.get().getGifSuc(msg.obj.toString());
            } else {
                weak.get().getCoverSuc((VideoItem) msg.obj);
            }
        }
    }
}
