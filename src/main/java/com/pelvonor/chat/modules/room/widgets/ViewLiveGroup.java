/*
 * Hosts a live video area that switches between a small floating window the user can drag and a
 * layout that fills its parent. Each constructor reads the screen width, screen height and status
 * bar height once, and drags are clamped with these values. The drag handler, the setters and
 * winDisplayView share positionX and positionY, so returning to the small window restores the last
 * dragged or set position. Drags are honoured only while isDraggable is on: changeViewToWindow
 * sets it and changeViewToFullScreen clears it. A touch released within 100 ms is passed on as a
 * click.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvonor.chat.utils.OtherUtils;

public class ViewLiveGroup extends FrameLayout {
    /**
     * Last top-left corner of the floating window in the parent's coordinates. Dragging writes it,
     * and winDisplayView reads it.
     */
    private float positionY;
    private float positionX;
    private boolean isDraggable;
    private int screenHeight;
    private int screenWidth;
    private int statusBarHeight;

    /**
     * 是否为点击事件 0.1s动作默认单击
     */
    private boolean isClick;
    private long startTime;
    /**
     * 本次触摸是否已开始拖动
     */
    private boolean isMoving;
    /**
     * 记录每个TouchEvent事件的起始X坐标
     */
    private float mTouchStartX;

    /**
     * 记录每个TouchEvent事件的起始Y坐标
     */
    private float mTouchStartY;

    public ViewLiveGroup(Context context) {
        super(context);
        statusBarHeight = OtherUtils.getStatusBarHeight(getContext());
        screenWidth = OtherUtils.getScreenWidth(getContext());
        screenHeight = OtherUtils.getScreenHeight(getContext());
    }

    public ViewLiveGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        statusBarHeight = OtherUtils.getStatusBarHeight(getContext());
        screenWidth = OtherUtils.getScreenWidth(getContext());
        screenHeight = OtherUtils.getScreenHeight(getContext());

    }

    public ViewLiveGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        statusBarHeight = OtherUtils.getStatusBarHeight(getContext());
        screenWidth = OtherUtils.getScreenWidth(getContext());
        screenHeight = OtherUtils.getScreenHeight(getContext());
    }

    public void init() {
        // Sizes the window at ratio 19:6 and applies the stored position, then moves it to the
        // left edge at two thirds of the screen height. Integer division means a 1920 px screen
        // gives y = 640 × 2 = 1280. This position is not written back to positionX/positionY.
        winDisplayView(this, 19, 6);
        setX(0);
        setY((screenHeight / 3) * 2);
    }

    public void setPositionX(float x) {
        positionX = x;
    }

    public void setPositionY(float y) {
        positionY = y;
    }


    public void setDraggable(boolean draggable) {
        //可移动类型
        isDraggable = draggable;
    }

    /**
     * 切换大屏展示
     */
    public void changeViewToFullScreen() {
        setDraggable(false);
        splitDisplayView(this);
    }

    /**
     * 切换小屏
     */
    public void changeViewToWindow() {
        setDraggable(true);
        winDisplayView(this, 16, 9);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The method returns false when dragging is off or no child is visible, which includes
        // having no children at all. The touch is then not consumed here.
        if (!isDraggable) {
            return false;
        }
        //没有可见的子视图时不处理
        boolean isClose = true;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == VISIBLE) {
                isClose = false;
                break;
            }
        }
        if (isClose) {
            return false;
        }
        //取当前触摸的X坐标
        int x = (int) event.getRawX();
        //取当前触摸的Y坐标
        int y = (int) event.getRawY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                isClick = false;
                isMoving = false;
                // The down event records the start time and the touch offset inside the view, and
                // resets both flags so each gesture starts as neither a click nor a drag.
                startTime = System.currentTimeMillis();
                //取触摸事件的X起始点坐标
                mTouchStartX = event.getX();
                //取触摸事件的Y起始点坐标
                mTouchStartY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float xS = event.getX();
                float yS = event.getY();
                // The view starts moving once the finger has travelled more than 5 px on either axis
                // from the down point, and then follows every move until the touch ends.
                if (isMoving || Math.abs(mTouchStartX - xS) > 5 || Math.abs(mTouchStartY - yS) > 5) {
                    isMoving = true;
                    // x is a screen coordinate, while mTouchStartX is the offset inside the view,
                    // so subtracting keeps the grabbed point under the finger. The left edge is
                    // then clamped to 0..screenWidth-width. Example: screen 1080, width 270, raw x
                    // 1100, offset 100 gives 1000, which is clamped to 810.
                    float x2 = x - mTouchStartX;
                    if (x2 <= 0) {
                        x2 = 0;
                    }
                    if (x2 >= screenWidth - getWidth()) {
                        x2 = screenWidth - getWidth();
                    }
                    positionX = x2;
                    setX(x2);
                    // The top is clamped between the status bar height and screenHeight minus the
                    // view height, so the window stays below the status bar and above the bottom
                    // edge.
                    float y2 = y - mTouchStartY;
                    if (y2 <= statusBarHeight) {
                        y2 = statusBarHeight;
                    }
                    if (y2 >= screenHeight - getHeight()) {
                        y2 = screenHeight - getHeight();
                    }
                    positionY = y2;
                    setY(y2);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only the time between down and up decides this; movement is not checked here.
                if (System.currentTimeMillis() - startTime > 100) {
                    //当点击时间大于单击时间则判定为长按
                    isClick = false;
                } else {
                    //触摸时间较短判定为单击
                    isClick = true;
                }
                break;
        }
        // On a click, callOnClick runs this view's OnClickListener and the method returns false.
        // Otherwise it returns true, so this view keeps receiving the rest of the gesture.
        if (isClick) {
            callOnClick();
            return false;
        }
        return true;
    }


    /****
     * 小屏展示
     * @param view 悬浮视图
     * @param widthRatio 窗口显示比例
     * @param heightRatio 窗口显示比例
     */
    private void winDisplayView(View view, int widthRatio, int heightRatio) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();

        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        } else {
            return;
        }

        // Width is a quarter of the display width, and height = widthRatio × width / heightRatio
        // in integer math. A 1080 px display gives width 270, so 16:9 yields 480 and 19:6 yields
        // 855.
        int width = dm.widthPixels / 4;
        int height = widthRatio * width / heightRatio;//窗口显示比例
        // The layout params class is chosen to match the parent's type, because a parent expects
        // its own params subclass. A view without a parent gets plain ViewGroup params.
        ViewParent parent = view.getParent();
        if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            view.setLayoutParams(layoutParams);
        } else if (parent instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            view.setLayoutParams(layoutParams);
        } else if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            view.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
            view.setLayoutParams(layoutParams);
        }

        view.setX(positionX);
        view.setY(positionY);
    }

    /****
     * 充满父窗体展示
     * @param view 悬浮视图
     */
    private void splitDisplayView(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
        } else if (parent instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
        } else if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
        }
        // Full-screen placement resets the visible offset to 0,0 but leaves positionX/positionY as
        // they were, so changeViewToWindow can put the window back where it was.
        view.setX(0);
        view.setY(0);
    }
}
