/*
 * Keeps one process-wide overlay window holding a WTTextureView, gives that view to RoomApiManager
 * as its preview target, lets the user drag it and reports taps to a listener. The constructor
 * builds the view at a quarter of the screen width in a 9:16 portrait shape, gets the
 * WindowManager, prepares overlay layout params placed near the bottom-right, and installs the
 * touch handler. show attaches the window once and close detaches it, both guarded by isShow. The
 * touch handler moves the window inside the screen bounds and tells taps from drags by distance
 * and time. GetTokenRunnable is another way to attach: it waits for an activity's window token and
 * retries on a 100 ms Handler delay.
 */
package com.pelvonor.chat.modules.room.floating;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.torvalia.roomlibrary.RoomApiManager;
import com.benqu.wutasdk.view.WTTextureView;
import com.laolaiyue.dating.R;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

public class DatingFloatingLayer {

    /**
     * Tracks whether mPopView is attached; show and close check it so the view is not added twice
     * or removed while detached.
     */
    private boolean isShow = false;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * Bound to the Looper of the thread that first builds the singleton; delayed retries run
     * there.
     */
    private Handler mHandler = new Handler();
    private View mPopView;
    private GetTokenRunnable mGetTokenRunnable;
    private WTTextureView mWTTextureView;
    private int mPopWidth, mPopHeight;
    /**
     * Full screen size, used to keep drags inside the display.
     */
    private int mWidth, mHeight;
    private static DatingFloatingLayer sFloatingLayer;
    /**
     * Time of ACTION_DOWN, compared on ACTION_UP to decide whether the touch was a tap.
     */
    private BigDecimal mStartClickTime;
    private float mPrevX, mPrevY, mDownX, mDownY;
    public static String ImageUrl = "";
    private DatingLayerListener mListener;
    /**
     * Set once the finger strays more than 10 px from the down point, which suppresses the tap
     * callback for that gesture.
     */
    private boolean isMove = false;


    /**
     * initView must run before initLayoutParams, because the starting position there uses
     * mPopWidth and mPopHeight.
     */
    private DatingFloatingLayer(Context context) {
        initView(context);
        initWindowManager(context);
        initLayoutParams(context);
        initDrag();
    }

    /**
     * Double-checked locking builds the instance once; only the context from the first call is
     * used, and later contexts are ignored.
     */
    public static DatingFloatingLayer getInstance(Context context) {
        if (sFloatingLayer == null) {

            synchronized (DatingFloatingLayer.class) {

                if (sFloatingLayer == null) {

                    sFloatingLayer = new DatingFloatingLayer(context);

                }
            }
        }
        return sFloatingLayer;
    }


    private void initView(Context context) {
        mPopView = LayoutInflater.from(context).inflate(R.layout.dating_floating_layout, null);
        mWTTextureView = mPopView.findViewById(R.id.textureView);
        // On a 1080 px wide screen the view is 270 px wide and 270 * 16 / 9 = 480 px tall.
        mPopWidth = context.getResources().getDisplayMetrics().widthPixels / 4;
        mPopHeight = mPopWidth * 16 / 9;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mWTTextureView.getLayoutParams();
        layoutParams.width = mPopWidth;
        layoutParams.height = mPopHeight;
        mWTTextureView.setLayoutParams(layoutParams);
    }


    private void initWindowManager(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private void initLayoutParams(Context context) {
        mWidth = context.getResources().getDisplayMetrics().widthPixels;
        mHeight = context.getResources().getDisplayMetrics().heightPixels;
        mLayoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
        mLayoutParams.gravity = Gravity.START | Gravity.TOP;
        // API 26 and above require the overlay type; older releases use the system alert type, and
        // both depend on the overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        int mScreenHeight = dm.heightPixels;
        // Starts near the bottom-right: on a 1080x1920 screen at density 3, x = 1080 - 270 - 48 =
        // 762 and y = 1920 - 480 = 1440.
        mLayoutParams.x = mScreenWidth-mPopWidth-dpToPx(16);
        mLayoutParams.y = mScreenHeight-mPopHeight ;
    }

    private void initDrag() {
        mPopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        isMove = false;
                        mPrevX = mDownX = event.getRawX();
                        mPrevY = mDownY = event.getRawY();
                        mStartClickTime = BigDecimal.valueOf(System.currentTimeMillis());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Deltas are measured from the previous event, not the down point, so each
                        // move shifts the window by the increment since the last one.
                        float dx = event.getRawX() - mPrevX;
                        float dy = event.getRawY() - mPrevY;
                        // Compound assignment truncates the float delta into the int position.
                        mLayoutParams.x += dx;
                        mLayoutParams.y += dy;
                        mPrevX = event.getRawX();
                        mPrevY = event.getRawY();
                        // The position is clamped to [0, screen size minus the view's measured
                        // size] on each axis, so the window cannot be dragged off screen.
                        if (mLayoutParams.x < 0) {
                            mLayoutParams.x = 0;
                        }

                        if (mLayoutParams.x > mWidth - mPopView.getWidth()) {
                            mLayoutParams.x = mWidth - mPopView.getWidth();
                        }


                        if (mLayoutParams.y < 0) {
                            mLayoutParams.y = 0;
                        }
                        if (mLayoutParams.y > mHeight - mPopView.getHeight()) {
                            mLayoutParams.y = mHeight - mPopView.getHeight();
                        }


                        try {
                            // Caught because the update throws when the view is not attached to
                            // the window manager.
                            mWindowManager.updateViewLayout(mPopView, mLayoutParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (Math.abs(event.getRawX() - mDownX) > 10f || Math.abs(event.getRawY() - mDownY) > 10f)
                            isMove = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        // Both timestamps are system milliseconds, so their difference is elapsed
                        // wall time in ms.
                        BigDecimal endClickTime = BigDecimal.valueOf(System.currentTimeMillis());
                        // A tap means no drag was flagged and under 200 ms passed since
                        // ACTION_DOWN.
                        if (!isMove && Math.abs(endClickTime.subtract(mStartClickTime).floatValue()) < 200) {
                            if (mListener != null)
                                mListener.onClick();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // also runs after this listener.
                return false;
            }

        });
    }

    /**
     * Any pending token retry is cancelled before adding, so it cannot attach the same view a
     * second time.
     */
    public void show(Activity activity) {

        if (!isShow) {
            if (mGetTokenRunnable != null) {
                mHandler.removeCallbacks(mGetTokenRunnable);
            }
            mWindowManager.addView(mPopView, mLayoutParams);
            // The preview target is set only after the view is in the window, each time show
            // actually attaches it.
            RoomApiManager.setPreviewView(mWTTextureView);
            isShow = true;
        }
    }


    public void close() {
        try {
            if (isShow) {
                // The flag is cleared before removal, so even if removal throws the layer counts
                // as hidden and the next show adds the view again.
                isShow = false;
                mWindowManager.removeViewImmediate(mPopView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the singleton so calls can be chained after getInstance.
     */
    public DatingFloatingLayer setListener(DatingLayerListener listener) {
        if (sFloatingLayer != null) {
            mListener = listener;
        }
        return sFloatingLayer;
    }

    private int dpToPx(int dp) {
        // Uses system display density; 16 dp at density 3 gives 48 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Holds the activity weakly so a pending retry does not keep a finished activity alive.
     */
    class GetTokenRunnable implements Runnable {
        private WeakReference<Activity> mActivity;
        int count = 0;

        public GetTokenRunnable(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (mActivity == null)
                return;
            IBinder windowToken = null;
            try {
                // If the activity has been collected, get() returns null, the exception is caught
                // and the token stays null, which leads to a retry.
                windowToken = mActivity.get().getWindow().getDecorView().getWindowToken();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (windowToken != null) {
                try {
                    mLayoutParams.token = windowToken;
                    // The finally block runs even after the return, so the activity reference is
                    // dropped and isShow is set true whether or not the view was added.
                    if (!mActivity.get().isFinishing())
                        mWindowManager.addView(mPopView, mLayoutParams);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mActivity = null;
                    isShow = true;
                }
            }
            // no token yet, or adding the view failed: retry a limited number of times
            count++;
            // A stale token is cleared before retrying; since count must stay below 10, there are
            // at most ten runs, about 100 ms apart.
            mLayoutParams.token = null;
            if (count < 10 && mLayoutParams != null) {
                mHandler.postDelayed(mGetTokenRunnable, 100);
            }
        }
    }


    /**
     * Only onClick is invoked from this class, on a tap over the overlay.
     */
    public interface DatingLayerListener {
        void onClick();

        void onShow();

        void onClose();
    }
}
