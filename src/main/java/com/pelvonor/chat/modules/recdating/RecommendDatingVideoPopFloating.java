/*
 * Singleton that shows a recommended video-chat popup as an attached-dialog window over the
 * current activity. show or showOnResume post a GetTokenRunnable, which polls the activity's decor
 * view for a window token every 100 ms for up to ten attempts, then adds the inflated view through
 * WindowManager. isShow tracks whether an add was attempted. close removes the view, and
 * closeOnResume also tells the embedded RecommendDatingView to hide. All timing runs on a
 * main-looper Handler.
 */
package com.pelvonor.chat.modules.recdating;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.avchat.PopVideoChatHelper;
import com.pelvonor.chat.modules.avchat.model.RoomPopVideoChat;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

public class RecommendDatingVideoPopFloating {
    /**
     * Shared instance built from the first Context passed in. Later contexts are ignored.
     */
    private static RecommendDatingVideoPopFloating mInstance;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * Guards against double posting and double removal. show and showOnResume only post while it
     * is false, and close only removes while it is true.
     */
    private boolean isShow = false;
    /**
     * Kept across activity switches so that showOnResume can reattach the same popup.
     */
    private RoomPopVideoChat roomPopVideoChat;
    private View mPopView;


    /**
     * initWindowManager must run before initLayoutParams, because the layout step reads display
     * metrics from mWindowManager.
     */
    private RecommendDatingVideoPopFloating(Context context) {
        initView(context);
        initWindowManager(context);
        initLayoutParams(context);
    }

    public static RecommendDatingVideoPopFloating getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RecommendDatingVideoPopFloating.class) {
                if (mInstance == null) {
                    mInstance = new RecommendDatingVideoPopFloating(context);
                }
            }
        }
        return mInstance;
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private GetTokenRunnable mGetTokenRunnable;
    private boolean mIsHide = false;
    public void setHide(boolean isHide) {
        mIsHide = isHide;
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mPopView = inflater.inflate(R.layout.floating_pop_video, null);
    }

    private void initWindowManager(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * TYPE_APPLICATION_ATTACHED_DIALOG needs a parent window token, which is left empty here and
     * filled in by GetTokenRunnable.
     */
    private void initLayoutParams(Context context) {
        mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS // 可显示在状态栏之上
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, // 不允许WindowManager获取焦点
                PixelFormat.TRANSLUCENT); // 支持透明
        // 做适配
        mLayoutParams.gravity = Gravity.TOP | Gravity.START;
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Places the popup's left edge so its 212dp width ends 16dp from the right. For example,
        // on a 1080 px screen where those convert to 636 and 48 px, x is 396.
        mLayoutParams.x = screenWidth - OtherUtils.dpToPx(212) - OtherUtils.dpToPx(16);//212dp 宽度 16dp margin
        mLayoutParams.y = OtherUtils.dpToPx(50);
    }

    /**
     * Retries until the activity's window has a token, because addView with this window type needs
     * one.
     */
    class GetTokenRunnable implements Runnable {
        private Activity mActivity;
        private int count = 0;

        public GetTokenRunnable(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void run() {
            // mActivity is nulled after a success path, so any later run of this instance does
            // nothing.
            if (mActivity == null) {
                return;
            }
            IBinder token = null;
            try {
                token = mActivity.getWindow().getDecorView().getWindowToken();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fresh data is only bound when the view's countdown is at 0, so reattaching on resume
            // keeps a countdown that is still running. The view is not added if the activity is
            // finishing, yet the finally block still marks it shown and drops the activity
            // reference.
            if (token != null) { // 如果拿到token则取消自己，并且让容器移到队列
                try {
                    mLayoutParams.token = token;
                    RecommendDatingView popDatingView = (RecommendDatingView) mPopView.findViewById(R.id.pop_dating_view);
                    if (popDatingView.getDelayTime() == 0) {
                        popDatingView.bindData(roomPopVideoChat);
                    }
                    if (!mActivity.isFinishing()) {
                        mWindowManager.addView(mPopView, mLayoutParams);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mActivity = null;
                    isShow = true;
                }
            }
            // 如果容器没有初始化完成则发送一个handler消息在0.1秒后重试
            ++count;
            mLayoutParams.token = null;//防止token不为空而crash
            if (count < 10) {
                mHandler.postDelayed(mGetTokenRunnable, 100);
            }
        }
    }

    /**
     * Closes instead of reattaching when the pop data is invalid or missing, or when the embedded
     * view's countdown has reached 0. Otherwise it re-polls for a token on the newly resumed
     * activity while keeping the existing data.
     */
    public void showOnResume(Activity activity) {
        if (PopVideoChatHelper.checkIsInvalidate() || roomPopVideoChat == null||((RecommendDatingView) mPopView.findViewById(R.id.pop_dating_view)).getDelayTime() == 0) {
            closeOnResume();
            return;
        }
        if (!isShow) {
            if (mGetTokenRunnable != null) {
                mHandler.removeCallbacks(mGetTokenRunnable);
            }
            mGetTokenRunnable = new GetTokenRunnable(activity);
            mHandler.post(mGetTokenRunnable);
        }
    }

    /**
     * Refuses, and removes any shown popup, while a room exists, the app is in the background or
     * the user is in a room. The new data is only stored when nothing is currently shown.
     */
    public void show(Activity activity, RoomPopVideoChat roomPopVideoChat) {
        if (MyApplication.getInstance().getExistRoom() || !OtherUtils.isAppOnForeground() || RoomController.getInstance().isInRoom()) {
            close();
            return;
        }
        if (!isShow) {
            if (mGetTokenRunnable != null) {
                mHandler.removeCallbacks(mGetTokenRunnable);
            }
            this.roomPopVideoChat = roomPopVideoChat;
            mGetTokenRunnable = new GetTokenRunnable(activity);
            mHandler.post(mGetTokenRunnable);
        }
    }

    /**
     * removeViewImmediate detaches the view synchronously. Any exception, such as the view never
     * having been added, is printed and ignored.
     */
    public void close(){
        try {
            if (isShow) {
                isShow = false;
                if (mGetTokenRunnable != null) {
                    mHandler.removeCallbacks(mGetTokenRunnable);
                }
                mWindowManager.removeViewImmediate(mPopView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides removing the window, this lets the embedded view react to the invalidated state. The
     * null check guards that call.
     */
    private void closeOnResume(){
        close();
        if(mPopView != null){
            ((RecommendDatingView) mPopView.findViewById(R.id.pop_dating_view)).hideWhileIsInvalidate();
        }
    }
}
