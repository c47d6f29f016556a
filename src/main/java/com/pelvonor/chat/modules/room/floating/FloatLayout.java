/*
 * Floating frame view that shows an icon and lets the user drag the window holding it. The owner
 * must call setParams with that window's layout params before the first move, because onTouchEvent
 * writes the new position into them and passes them to updateViewLayout. Each touch event is
 * consumed, and a press released within 100 ms counts as a click and shows a toast.
 */
package com.pelvonor.chat.modules.room.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * 自定义手势的View
 */
public class FloatLayout extends FrameLayout {
    /**
     * 窗口的管理类
     */
    private final WindowManager mWindowManager;

    /**
     * 需要移动的Params
     */
    private WindowManager.LayoutParams mWmParams;

    /**
     * Finger offset inside the view at ACTION_DOWN. It is subtracted from raw coordinates so that
     * the same point of the view stays under the finger.
     */
    private float mTouchStartX;

    private float mTouchStartY;

    private long startTime;

    private long endTime;

    /**
     * Set only on ACTION_UP and cleared on the next ACTION_DOWN.
     */
    private boolean isclick;
    private SimpleDraweeView civ_icon;
    private Context mContext;

    public FloatLayout(Context context) {
        this(context, null);
        mContext = context;
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Inflates float_layout with this frame as its parent.
        LayoutInflater.from(context).inflate(R.layout.float_layout, this);
        civ_icon = findViewById(R.id.civ_icon);
        // The initial image comes from the static FloatingLayer.ImageUrl.
        setImageUrl(FloatingLayer.ImageUrl);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startTime = System.currentTimeMillis();
                isclick = false;
                // 获取相对View的坐标，即以此View左上角为原点
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 获取相对View的坐标，即以此View左上角为原点
                float mMoveStartX = event.getX();
                float mMoveStartY = event.getY();
                // 如果移动量大于3才移动
                if (Math.abs(mTouchStartX - mMoveStartX) > 3 || Math.abs(mTouchStartY - mMoveStartY) > 3) {
                    // 更新浮动窗口位置参数
                    mWmParams.x = (int) (x - mTouchStartX);
                    mWmParams.y = (int) (y - mTouchStartY);
                    // 手动更新悬浮窗的位置
                    mWindowManager.updateViewLayout(this, mWmParams);
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                endTime = System.currentTimeMillis();
                // e.g. a press of 80 ms is a click, while one of 150 ms is not.
                if ((endTime - startTime) > 100) {
                    isclick = false;
                } else {
                    isclick = true;
                }

                break;
        }
        if (isclick) {
            Toast.makeText(MyApplication.applicationContext,"点击",Toast.LENGTH_LONG).show();
        }

        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    public void setParams(WindowManager.LayoutParams params) {
        mWmParams = params;
    }

    public void setImageUrl(String url) {
        if (civ_icon != null) {
            // Does nothing until civ_icon exists; the url is passed through OtherUtils.getFileUrl
            // first.
            civ_icon.setImageURI(OtherUtils.getFileUrl(url));
        }
    }

}
