/*
 * Shows a draggable floating bubble as a window attached to an Activity, through one shared
 * instance. show posts a GetTokenRunnable that polls the activity's decor view for a window token,
 * loads the images and adds the view through WindowManager; close removes it and reports onClose.
 * The touch listener moves the window by editing the shared mLayoutParams, clamped to the screen
 * size read at construction, and reports a short press without movement as onClick. isShow and
 * mGetTokenRunnable link show and close, so a pending show can be cancelled.
 */
package com.pelvonor.chat.modules.room.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.GlideApp;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.utils.OtherUtils;

import java.math.BigDecimal;

public class FloatingLayer {

    private FloatingLayerListener mListener;
    /**
     * Screen size from the first context's resources, read once at construction and used only to
     * clamp drags; it is never refreshed afterwards.
     */
    private int mWidth;     //屏幕宽度
    private int mHeight;    //屏幕高度

    private View mPopView;   //draw覆盖显示的View
    private WindowManager mWindowManager;   //windowManager
    private WindowManager.LayoutParams mLayoutParams;
    private float mPrevX;
    private float mPrevY;
    private float mDownX, mDownY;

    /**
     * Set true only after addView succeeds and false in close; show does nothing while it is true,
     * so the bubble is not added a second time.
     */
    private boolean isShow = false;
    private static FloatingLayer sFloatingLayer;
    private Handler mHandler = new Handler();
    private GetTokenRunnable mGetTokenRunnable;
    private boolean isMove = false;
    private BigDecimal mStartClickTime;

    /**
     * Image source read on each attach attempt and passed through OtherUtils.getFileUrl; set it
     * before show for the bubble to pick it up.
     */
    public static String ImageUrl = "";

    private FloatingLayer(Context context) {
        initView(context);      //初始化DrawView
        initWindowManager(context);     //初始化WindowManager
        initLayoutParams(context);      //初始化LayoutParams
        initDrag();                 //初始化拖动
    }

    /**
     * Builds the single instance lazily under a class lock; only the first call's context is used
     * (inflater, WindowManager, screen size), later calls ignore their argument.
     */
    public static FloatingLayer getInstance(Context context) {
        if (sFloatingLayer == null) {
            synchronized (FloatingLayer.class) {
                if (sFloatingLayer == null) {
                    sFloatingLayer = new FloatingLayer(context);
                }
            }
        }
        return sFloatingLayer;
    }

    /**
     * 初始化DrawView
     */
    private void initView(Context context) {
        mPopView = LayoutInflater.from(context).inflate(R.layout.float_layout, null);
    }

    /**
     * 初始化WindowManager
     *
     * @param context
     */
    private void initWindowManager(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 初始化LayoutParams
     *
     * @param context
     */
    private void initLayoutParams(Context context) {
        mWidth = context.getResources().getDisplayMetrics().widthPixels;
        mHeight = context.getResources().getDisplayMetrics().heightPixels;
        //整个控件区域是否响应点击事件
        int LayoutParamFlag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        // An attached-dialog window type needs the token of an application window, which is why
        // GetTokenRunnable fills in token before addView; WRAP_CONTENT sizes the window to the
        // bubble and TRANSLUCENT keeps its transparent parts see-through.
        mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG, LayoutParamFlag, PixelFormat.TRANSLUCENT);
        mLayoutParams.gravity = Gravity.START | Gravity.TOP;
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        int displayWidth = dm.widthPixels;
        int displayHeight = dm.heightPixels;
        // Start position: right edge minus OtherUtils.dpToPx(55) and dpToPx(16), bottom minus
        // dpToPx(220), taken from the default display's metrics rather than mWidth/mHeight; with
        // START|TOP gravity these are top-left offsets.
        mLayoutParams.x = displayWidth - OtherUtils.dpToPx(55) - OtherUtils.dpToPx(16);
        mLayoutParams.y = displayHeight - OtherUtils.dpToPx(220);
    }

    /**
     * 初始化移动
     */
    private void initDrag() {
        mPopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false in every case, so the listener only watches the gesture and leaves
                // the event to the view's own handling.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        isMove = false;
                        mPrevX = mDownX = event.getRawX();
                        mPrevY = mDownY = event.getRawY();
                        mStartClickTime = BigDecimal.valueOf(System.currentTimeMillis());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Delta since the previous event, not since DOWN, so the bubble follows
                        // the finger step by step; adding the float to the int x and y drops the
                        // fraction.
                        float tempX = event.getRawX() - mPrevX;
                        float tempY = event.getRawY() - mPrevY;
                        // 更新浮动窗口位置参数
                        mLayoutParams.x += tempX;
                        mLayoutParams.y += tempY;
                        mPrevX = event.getRawX();
                        mPrevY = event.getRawY();
                        // Horizontally the whole bubble stays on screen: with mWidth 1080 and a
                        // 150 px wide view, x stays in 0..930. The bottom limit leaves twice the
                        // view's height free, e.g. mHeight 1920 and height 150 give y at most
                        // 1620.
                        if (mLayoutParams.x < 0)
                            mLayoutParams.x = 0;
                        if (mLayoutParams.x > mWidth - mPopView.getWidth())
                            mLayoutParams.x = mWidth - mPopView.getWidth();
                        if (mLayoutParams.y < 0)
                            mLayoutParams.y = 0;
                        if (mLayoutParams.y > mHeight - mPopView.getHeight() * 2)
                            mLayoutParams.y = mHeight - mPopView.getHeight() * 2;

                        // 更新悬浮球控件位置
                        try {
                            mWindowManager.updateViewLayout(mPopView, mLayoutParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Moving more than 10 px from the down point in any direction marks the
                        // gesture as a drag.
                        if (Math.abs(event.getRawX() - mDownX) > 10 | Math.abs(event.getRawY() - mDownY) > 10) {
                            isMove = true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap needs no drift over 10 px, under 200 ms from DOWN, and a listener:
                        // a 150 ms press that drifts 4 px fires onClick, a 250 ms press or a 12 px
                        // drift does not.
                        BigDecimal end = BigDecimal.valueOf(System.currentTimeMillis());
                        // 按下到抬起不足200毫秒且未移动时视为点击
                        if (!isMove && Math.abs(end.subtract(mStartClickTime).floatValue()) < 200f && mListener != null) {
                            mListener.onClick();
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 显示
     */
    public void show(Activity activity) {
        // A pending attempt for an earlier activity is cancelled and replaced, so only the latest
        // activity is tried, with a fresh count of attempts.
        if (!isShow) {
            if (mGetTokenRunnable != null)
                mHandler.removeCallbacks(mGetTokenRunnable);
            mGetTokenRunnable = new GetTokenRunnable(activity);
            mHandler.post(mGetTokenRunnable);
        }
    }

    /**
     * 关闭悬浮球
     */
    public void close() {
        try {
            // Cancels any pending show; otherwise does nothing unless shown. The listener hears
            // onClose before the view is removed.
            if (mGetTokenRunnable != null)
                mHandler.removeCallbacks(mGetTokenRunnable);
            if (isShow) {
                isShow = false;
                if (mListener != null) {
                    mListener.onClose();
                }
                if (mGetTokenRunnable != null)
                    mHandler.removeCallbacks(mGetTokenRunnable);
                mWindowManager.removeViewImmediate(mPopView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FloatingLayer setListener(FloatingLayerListener listener) {
        if (sFloatingLayer != null) {
            mListener = listener;
        }
        return sFloatingLayer;
    }

    /**
     * Attaches the bubble to the given activity, rerunning every 100 ms until its decor view has a
     * window token: at most 10 attempts, the first run plus 9 reposts, so the last comes about 900
     * ms after the first.
     */
    class GetTokenRunnable implements Runnable {
        private Activity mActivity;
        int count = 0;

        public GetTokenRunnable(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void run() {
            if (mActivity == null) {
                return;
            }
            IBinder windowToken = null;
            //获取windowToke
            try {
                windowToken = mActivity.getWindow().getDecorView().getWindowToken();

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (windowToken != null) {
                try {
                    //设置windowToken，并添加该悬浮球
                    mLayoutParams.token = windowToken;
                    // 圆形图片
                    SimpleDraweeView civ_icon = mPopView.findViewById(R.id.civ_icon);
                    civ_icon.setImageURI(OtherUtils.getFileUrl(ImageUrl));
                    ImageView iv_float_online = mPopView.findViewById(R.id.iv_float_online);
                    GlideApp.with(MyApplication.applicationContext).asGif().load(R.drawable.online).into(iv_float_online);
                    // Once a token is found, the finally block releases the activity whether
                    // addView ran, was skipped or threw, so no further retry happens; the layer is
                    // marked shown only after addView succeeds.
                    if (!mActivity.isFinishing()) {
                        mWindowManager.addView(mPopView, mLayoutParams);
                        isShow = true;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mActivity = null;
                }
            }
            // Reached when no token was found or attaching threw; the token is cleared and another
            // attempt is posted while fewer than 10 have failed.
            count++;
            mLayoutParams.token = null;
            if (count < 10 && mLayoutParams != null) {
                mHandler.postDelayed(mGetTokenRunnable, 100);
            }
        }
    }

    public interface FloatingLayerListener {
        void onShow();

        void onClose();

        void onClick();
    }

}
